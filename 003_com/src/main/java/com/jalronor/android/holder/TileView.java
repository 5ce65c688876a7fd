/*
 * Binds a TileData record onto an inflated tile layout and handles the tile's click, touch and
 * focus. The constructor finds the child views and installs listeners. bind fills in the text,
 * badge and overlay, and loadIcon then requests the icon and background images once data is bound.
 * Loader callbacks apply a bitmap only when its key still matches the current tileData, so late
 * results for a reused tile are dropped. Focus changes store the state in fields and post
 * scaleRunnable to animate the focused view. clear resets the holder for reuse by TileViewCache.
 */
package com.jalronor.android.holder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovio.android.context.ActivityContextManager;
import com.belnovio.android.context.BaseActivityContext;
import com.belnovio.android.util.ImageDownloader;
import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.Utility;
import com.jalronor.android.BitmapRecycler;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.v2.R;
import com.jalronor.android.DimenUtil;

public final class TileView implements View.OnClickListener {

	/**
	 * Called only with true: scaleRunnable notifies it after bringing the view to front, and it is
	 * never called on focus loss.
	 */
	public interface FocusListener {
		void onFocusChanged(boolean hasFocus);
	}

	/**
	 * onTileClicked comes from onClick, only while itemView is focusable. The focus callbacks run
	 * inside the focus-change listener, before the scale animation is posted.
	 */
	public interface TileActionListener {
		void onTileClicked(TileView view);

		void onFocusGained();

		void onFocusLost();
	}

	public View itemView;
	public TileData tileData;
	/**
	 * Set in the new-UI branch of loadIcon to the image string with imageSize appended, for
	 * example "a.png" and 200 give "a.png200". The load callbacks match on tileData.image instead.
	 */
	public String imageKey;
	public ImageView bgImageView, bgDescImageView;
	public TextView angleView;

	public View dividerView;

	private View descTitleBgView;
	private ImageView iconView;
	private TextView titleView;
	private TextView descView;
	private TextView countView;
	private ImageView bgView;
	private View overlayView;

	/**
	 * Height passed to the image loader; it stays 0 until setImageSize is called.
	 */
	private int imageSize;
	/**
	 * Set by bind and by the full (non-lite) bindLocalRecord; loadIcon does nothing until it is
	 * true.
	 */
	private boolean dataBound = false;
	/**
	 * loadIcon returns early while this is true; clear resets it.
	 */
	private boolean imageLoaded = false;
	private TileActionListener listener;
	private FocusListener focusListener = null;

	/**
	 * The focus listener writes these and scaleRunnable reads them when it runs later, so the
	 * animation follows the latest focus state rather than the state at post time.
	 */
	private View focusedView;
	private boolean focused;
	// Scales the focused tile up so that its height grows by 20 scaled pixels, and back down when focus is lost
	private Runnable scaleRunnable = new Runnable() {

		@Override
		public final void run() {
			View view = TileView.this.focusedView;
			boolean bFocused = TileView.this.focused;
			if (view == null)
				return;
			int height = view.getHeight();
			// Factor that adds scaleSize(20) pixels to the height. If scaleSize(20) returns 20 and
			// the view is 200 high, sx = 220 / 200 = 1.1.
			float sx = (DimenUtil.scaleSize(20) + height) * 1.0f / height;
			if (bFocused) {
				// Brings the tile to the front so the enlarged tile draws over its neighbours.
				view.bringToFront();
				view.invalidate();
				if (focusListener != null) focusListener.onFocusChanged(bFocused);
				// From API 14 the property animator is used; older releases use a ScaleAnimation
				// pivoting on the centre, with fillAfter so the scale stays after the 50 ms run.
				if (Build.VERSION.SDK_INT >= 14) {
					view.animate().scaleX(sx).scaleY(sx).setDuration(50).start();
				} else {
					view.clearAnimation();
					ScaleAnimation animation = new ScaleAnimation(1, sx, 1, sx, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					animation.setDuration(50);
					animation.setFillAfter(true);
					view.startAnimation(animation);
				}
			} else {
				// Reverses the enlargement. The older branch starts from sx because a view
				// animation never changed the view's real scale properties.
				if (Build.VERSION.SDK_INT >= 14) {
					view.animate().scaleX(1).scaleY(1).setDuration(50).start();
				} else {
					view.clearAnimation();
					ScaleAnimation animation = new ScaleAnimation(sx, 1, sx, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					animation.setDuration(50);
					animation.setFillAfter(true);
					view.startAnimation(animation);
				}
				// Refreshes the drawable state so state-list drawables redraw for the unfocused
				// state.
				view.refreshDrawableState();
			}
		}
	};

	/**
	 * The ready and loaded paths both go to onIconLoaded; the third argument is the key checked
	 * against tileData.icon.
	 */
	private ImageLoader2.LoadCallback iconLoadCallback = new ImageLoader2.LoadCallback() {

		@Override
		public void onImageReady(String key, Bitmap bitmap, String imageKey) {
			onIconLoaded(bitmap, imageKey);
		}

		@Override
		public void onImageLoaded(String key, Bitmap bitmap, String imageKey) {
			onIconLoaded(bitmap, imageKey);
		}
	};

	/**
	 * Both paths go to onBackgroundLoaded, which checks the key against tileData.image.
	 */
	private ImageLoader2.LoadCallback bgLoadCallback = new ImageLoader2.LoadCallback() {

		@Override
		public void onImageLoaded(String key, Bitmap bitmap, String imageKey) {
			onBackgroundLoaded(bitmap, imageKey);
		}

		@Override
		public void onImageReady(String key, Bitmap bitmap, String imageKey) {
			onBackgroundLoaded(bitmap, imageKey);
		}
	};

	/**
	 * A null view leaves every child field null and installs no listeners. Ids missing from the
	 * layout also give null fields, which is why later methods null-check each view.
	 */
	public TileView(View view) {
		itemView = view;
		if (view != null) {
			descTitleBgView = view.findViewById(R.id.DescTitleBgView);
			iconView = (ImageView)view.findViewById(R.id.TileIconImageView);
			titleView = (TextView)view.findViewById(R.id.TileTitleTextView);
			descView = (TextView)view.findViewById(R.id.TileDescTextView);
			countView = (TextView)view.findViewById(R.id.TileCountTextView);
			angleView = (TextView)view.findViewById(R.id.AngleTextView);
			bgImageView = (ImageView)view.findViewById(R.id.BgImageView);
			bgDescImageView = (ImageView)view.findViewById(R.id.BgDescImageView);
			overlayView = view.findViewById(R.id.OverlayView);
			dividerView = view.findViewById(R.id.TileDividerLineView);
			bgView = (ImageView)view.findViewById(R.id.TileBgView);
		}
		if (this.itemView != null) {
			itemView.setOnClickListener(this);
			itemView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touch handling applies only to new-UI tiles. It returns false, so the click
					// and focus handling still run.
					if (tileData != null && tileData.isNewVersionUI) {
						int action = event.getAction();
						if (overlayView != null) {
							if (action == MotionEvent.ACTION_DOWN)
								overlayView.setVisibility(View.GONE);
							else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE || action == MotionEvent.ACTION_UP) {
								// Rebuilds the overlay as a layerColor bitmap with the tile's size
								// and corner radii. When layerColor is 0 the existing overlay
								// background is kept.
								if (tileData != null && tileData.layerColor != 0)
									ImageDownloader.setBackgroundBitmap(overlayView, TileData.getColorBitmap(tileData.colorOrientation, tileData.layerColor, tileData.layerColor, tileData.width, tileData.height, tileData.radii, 0, 0));
								overlayView.setVisibility(View.VISIBLE);
							}
						}
					}
					return false;
				}

			});
			itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public final void onFocusChange(View v, boolean hasFocus) {
					if (descView != null)
						descView.setSelected(hasFocus);
					if (overlayView != null) {
						if (tileData != null && tileData.layerColor != 0)
							ImageDownloader.setBackgroundBitmap(overlayView, TileData.getColorBitmap(tileData.colorOrientation, tileData.layerColor, tileData.layerColor, tileData.width, tileData.height, tileData.radii, 0, 0));
						// The overlay is hidden while the tile is focused and shown otherwise,
						// matching the touch handling.
						overlayView.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
					}
					focusedView = v;
					focused = hasFocus;
					if (listener != null) {
						if (hasFocus)
							listener.onFocusGained();
						else
							listener.onFocusLost();
					}
					// Removing the runnable before posting keeps at most one pending run, so rapid
					// focus changes animate only to the last state.
					TileView.this.itemView.removeCallbacks(scaleRunnable);
					TileView.this.itemView.post(scaleRunnable);
				}
			});
		}
	}

	public final void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	public final void setListener(TileActionListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(View v) {
		if (listener != null && itemView.isFocusable())
			listener.onTileClicked(TileView.this);
	}

	private BaseActivityContext getActivityContext() {
		// The inflating context must be an Activity; any other context makes the cast throw
		// ClassCastException.
		return itemView != null ? ActivityContextManager.getContext((Activity)itemView.getContext()) : null;
	}

	public final void bind(TileData data) {
		// Null data is ignored and the previous binding is kept.
		if (data == null) return;
		tileData = data;
		if (tileData.isNewVersionUI) {
			if (tileData == null) return;
			if (titleView != null) {
				titleView.setText(Utility.checkNullString(tileData.title));
				titleView.setVisibility(View.VISIBLE);
			}
			if (descView != null) {
				// An empty subtitle hides the description and the divider, and hides bgImageView
				// through updateBgImageVisibility.
				if (Utility.stringIsEmpty(tileData.subTitle)) {
					descView.setVisibility(View.GONE);
					updateBgImageVisibility(tileData, false);
					if (dividerView != null) dividerView.setVisibility(View.GONE);
				}
				else {
					descView.setVisibility(View.VISIBLE);
					descView.setText(tileData.subTitle);
					updateBgImageVisibility(tileData, true);
					if (dividerView != null) dividerView.setVisibility(View.VISIBLE);
				}
			}
			if (angleView != null) {

				if (!Utility.stringIsEmpty(tileData.angle)) {
					angleView.setText(tileData.angle);
					angleView.setVisibility(View.VISIBLE);
					// Badge background: the eight radii are the x and y radii of the four corners,
					// all scaleSize(24), filled with angleColor. setBackgroundDrawable is used
					// below API 16.
					int r = DimenUtil.scaleSize(24);
					ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(new float[] {
							r, r, r, r, r, r, r, r
					}, null, null));
					shape.getPaint().setColor(tileData.angleColor);
					if (Build.VERSION.SDK_INT < 16)
						angleView.setBackgroundDrawable(shape);
					else
						angleView.setBackground(shape);
				} else
					angleView.setVisibility(View.GONE);
			}
			if (overlayView != null) {
				if (tileData != null && tileData.layerColor != 0)
					ImageDownloader.setBackgroundBitmap(overlayView, TileData.getColorBitmap(tileData.colorOrientation, tileData.layerColor, tileData.layerColor, tileData.width, tileData.height, tileData.radii, 0, 0));
				// Sets the starting overlay visibility from the current focus, because an already
				// focused view gets no new focus callback.
				overlayView.setVisibility(itemView.isFocused() ? View.GONE : View.VISIBLE);
			}
			dataBound = true;
		} else {
			// The equals calls autobox the literal to Integer, so only an Integer value of -98,
			// -99 or -96 matches. The lite local-record bind sets only the texts; the background
			// and dataBound are handled below.
			if (data.transferData != null && (data.transferData.value.equals(-98) || data.transferData.value.equals(-99))) {
				bindLocalRecord(data.transferData.value, true);
			} else if (data.transferData != null && data.transferData.value.equals(-96)) {
				bindLastLiveChannel();
			} else {
				if (descView != null) {
					if (Utility.stringIsEmpty(tileData.subTitle))
						descView.setVisibility(View.GONE);
					else {
						descView.setText(tileData.subTitle);
						descView.setVisibility(View.VISIBLE);
					}
				}
				if (titleView != null) {
					if (Utility.stringIsEmpty(tileData.title))
						titleView.setVisibility(View.GONE);
					else {
						titleView.setText(tileData.title);
						titleView.setVisibility(View.VISIBLE);
					}
				}
			}
			// Background choice: with an image, a translucent white placeholder until loadIcon
			// fetches it; else a startColor-to-endColor gradient; else the default bitmap.
			if (tileData.hasImage() && bgView != null)
				bgView.setBackgroundColor(bgView.getContext().getResources().getColor(R.color.color_white_alpha_alpha10));
			else if (tileData.startColor != 0 && bgView != null) {
				ImageDownloader.setBackgroundBitmap(bgView, TileData.getColorBitmap(tileData.colorOrientation, tileData.startColor, tileData.endColor, tileData.width, tileData.height));
			}
			else if (bgView != null) {
				ImageDownloader.setBackgroundBitmap(bgView, TileData.getDefaultBackgroundBitmap(tileData));
			}
			dataBound = true;
		}
	}

	/**
	 * Visibility of views other than the description and title is left as it was. focusListener
	 * and imageSize survive the reset.
	 */
	public final void clear() {
		if (descView != null) {
			descView.setText("");
			descView.setVisibility(View.GONE);
		}
		if (countView != null) {
			countView.setText("");
		}
		if (titleView != null) {
			titleView.setText("");
			titleView.setVisibility(View.GONE);
		}
		if (iconView != null) {
			iconView.setImageDrawable(null);
		}
		if (bgView != null) {
			bgView.setBackgroundResource(0);
		}
		// The listener is dropped so a recycled tile cannot call back to its previous owner.
		// Removing the tile from BitmapRecycler drops its background association there.
		tileData = null;
		listener = null;
		dataBound = false;
		imageLoaded = false;
		BitmapRecycler.recycle(this);
	}

	/**
	 * viewName is passed through to ImageLoader2.loadImage with each request.
	 */
	public final void loadIcon(String viewName) {
		if (tileData == null) return;
		if (!dataBound) return;
		if (imageLoaded) return;
		if (tileData.isNewVersionUI) {
			if (bgView != null) {
				// Without an image, a non-zero startColor gives the bitmap built by
				// getBackgroundBitmap with no source image; otherwise the default background is
				// used.
				if (Utility.stringIsEmpty(tileData.image))
					if (tileData.startColor != 0)
						ImageDownloader.setBackgroundBitmap(bgView, TileData.getBackgroundBitmap(null, tileData));
					else
						ImageDownloader.setBackgroundBitmap(bgView, TileData.getDefaultBackgroundBitmap(tileData));
				else {
					imageKey = tileData.image + imageSize;
					// The default background stays as a placeholder until the requested image
					// arrives.
					ImageDownloader.setBackgroundBitmap(bgView, TileData.getDefaultBackgroundBitmap(tileData));
					requestImage(viewName, tileData.image, WebVideo.getIconPath(tileData.image), imageSize, bgLoadCallback);
				}
			}
		} else {
			// Local-record tiles show their resource icon only when no record image exists; the
			// record image itself is loaded through requestImage below.
			if (tileData.transferData != null && (tileData.transferData.value.equals(-98) || tileData.transferData.value.equals(-99))) {
				if (iconView != null) {
					if (Utility.stringIsEmpty(tileData.image)) {
						iconView.setVisibility(View.VISIBLE);
						iconView.setImageResource(tileData.iconId);
					}
					else
						iconView.setVisibility(View.INVISIBLE);
				}
			}
			else if (iconView != null) {
				if (!Utility.stringIsEmpty(tileData.icon)) {
					String key = tileData.icon;
					String url = WebVideo.getIconPath(tileData.icon);
					int height = imageSize;
					ImageLoader2.LoadCallback callback = iconLoadCallback;
					// A cached bitmap is applied at once. When getActivityContext is null nothing
					// is loaded and the icon is left unchanged.
					if (getActivityContext() != null) {
						if (getActivityContext().getLruCache(key) != null)
							onIconLoaded(getActivityContext().getLruCache(key), key);
						else {
							// sampleSize is 1 only on screens wider than 1280 px that are not
							// low-end, otherwise 2. A width of exactly 1280 gives 2 because the
							// test is strict.
							int sampleSize = 2;
							if (DimenUtil.getScreenWidth() > 1280 && !DimenUtil.isLowEndDevice()) sampleSize = 1;
							ImageLoader2.getInstance().loadImage(viewName, key, url, height, callback, sampleSize, Bitmap.Config.RGB_565);
						}
					}
				} else {
					// With no icon string, the iconId resource is shown if it is non-zero;
					// otherwise the icon is hidden but keeps its space.
					if (tileData.iconId != 0) {
						iconView.setImageResource(tileData.iconId);
						iconView.setVisibility(View.VISIBLE);
					} else
						iconView.setVisibility(View.INVISIBLE);
				}
			}
			if (bgView != null) {
				if (!Utility.stringIsEmpty(tileData.image))
					requestImage(viewName, tileData.image, WebVideo.getIconPath(tileData.image), imageSize, bgLoadCallback);
			}
		}
	}

	private void onIconLoaded(Bitmap bitmap, String key) {
		// Results whose key differs from the current tileData.icon are ignored, which drops late
		// results for a reused tile. A null bitmap hides the icon.
		if (tileData != null && tileData.icon != null)
			if (tileData.icon.equals(key)) {
				if (iconView != null) {
					if (bitmap != null) {
						iconView.setImageBitmap(bitmap);
						iconView.setVisibility(View.VISIBLE);
						if (getActivityContext() != null) getActivityContext().putToLruCache(key, bitmap);
					} else iconView.setVisibility(View.INVISIBLE);
				}
			}
	}

	/**
	 * A cache hit goes straight to onBackgroundLoaded whatever callback is passed; the callback is
	 * used only when the image is loaded.
	 */
	private void requestImage(String viewName, String key, String url, int height, ImageLoader2.LoadCallback callback) {
		if (getActivityContext() != null) {
			if (getActivityContext().getLruCache(key) != null)
				onBackgroundLoaded(getActivityContext().getLruCache(key), key);
			else {
				int sampleSize = 2;
				if (DimenUtil.getScreenWidth() > 1280 && !DimenUtil.isLowEndDevice()) sampleSize = 1;
				ImageLoader2.getInstance().loadImage(viewName, key, url, height, callback, sampleSize, Bitmap.Config.RGB_565);
			}
		}
	}

	private void onBackgroundLoaded(Bitmap bitmap, String key) {
		if (tileData != null && tileData.image != null)
			if (tileData.image.equals(key)) {
				// The original bitmap, not the derived bmp, goes into the LRU cache below, so a
				// cache hit derives it again.
				Bitmap bmp = TileData.getBackgroundBitmap(bitmap, tileData);
				Animation animation = AnimationUtils.loadAnimation(this.itemView.getContext(), android.R.anim.fade_in);
				// When getBackgroundBitmap returns the same bitmap, it fades into bgDescImageView.
				// Otherwise the derived bitmap becomes bgView's background and is registered in
				// BitmapRecycler.
				if (bmp != null && bmp == bitmap && bgDescImageView != null) {
					bgDescImageView.setImageBitmap(bitmap);
					bgDescImageView.startAnimation(animation);
				} else if (bgView != null) {
					ImageDownloader.setBackgroundBitmap(bgView, bmp);
					bgView.startAnimation(animation);
					BitmapRecycler.add(this, bmp);
				}

				if (getActivityContext() != null) getActivityContext().putToLruCache(key, bitmap);
			}
	}

	/**
	 * An Integer -96 binds the last live channel. Any other non-null value gets a full
	 * local-record bind, in which every value other than -98 takes the -99 branch.
	 */
	public final void bindValue(Object value) {
		if (value != null && value instanceof Integer && ((Integer)value).intValue() == -96)
			bindLastLiveChannel();
		else if (value != null)
			bindLocalRecord(value, false);
	}

	/**
	 * Needs a bound tileData. tileData.image is cleared first and then taken from the record's
	 * icon, so it stays null when no record exists.
	 */
	private void bindLocalRecord(Object value, boolean liteDataOnly) {
		if (value != null && tileData != null) {
			String desc = null;
			WebVideo video = null;
			int countInt = 0;
			int titleId = 0;
			tileData.image = null;

			if (value.equals(-98)) {
				video = WebVideo.getLocalRecordWebVideoInfo(-98);
				if (video == null) {
					desc = Utility.getContext().getString(R.string.label_no_myfavorite);
				}
				titleId = R.string.localrecordvideolist_myfavoite_title;
			} else {
				video = WebVideo.getLocalRecordWebVideoInfo(-99);
				if (video == null) {
					desc = Utility.getContext().getString(R.string.label_no_playhistory);
				}
				titleId = R.string.localrecordvideolist_recently_title;
			}
			if (video != null) {
				countInt = video.episodeCount;
				if (Utility.stringIsEmpty(video.label)) {
					desc = Utility.checkNullString(video.name);
				} else {
					// Label in full-width parentheses: name "A" and label "B" give "A（B）".
					desc = Utility.checkNullString(video.name) + "（" + video.label + "）";
				}
				tileData.image = video.icon;
			}
			if (descTitleBgView != null)
				descTitleBgView.setVisibility(Utility.stringIsEmpty(desc) || Utility.stringIsEmpty(tileData.image) ? View.GONE : View.VISIBLE);
			if (descView != null) {
				descView.setVisibility(View.VISIBLE);
				descView.setText(Utility.checkNullString(desc));
			}

			if (countView != null) {
				countView.setVisibility(View.VISIBLE);
				// Counts of 100 or more show as "99+" with extra right padding of scaleSize(15).
				// For example, 150 gives "99+" and 42 gives "42".
				if (countInt >= 100)
					countView.setPadding(0, 0, DimenUtil.scaleSize(15), 0);
				else
					countView.setPadding(0, 0, 0, 0);
				countView.setText(countInt >= 100 ? getSpannableString(countInt) : String.valueOf(countInt));
			}

			if (titleView != null) {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(titleId);
			}

			// The full bind marks the data bound and starts image loading itself; the lite bind
			// leaves that to bind and loadIcon.
			if (liteDataOnly == false) {
				dataBound = true;
				if (iconView != null) {
					if (Utility.stringIsEmpty(tileData.image)) {
						iconView.setVisibility(View.VISIBLE);
						iconView.setImageResource(tileData.iconId);
					} else
						iconView.setVisibility(View.INVISIBLE);
				}
				if (bgView != null) {
					if (Utility.stringIsEmpty(tileData.image)) {
						if (tileData.startColor != 0)
							ImageDownloader.setBackgroundBitmap(bgView, TileData.getColorBitmap(tileData.colorOrientation, tileData.startColor, tileData.endColor, tileData.width, tileData.height));
						else
							ImageDownloader.setBackgroundBitmap(bgView, TileData.getDefaultBackgroundBitmap(tileData));
					} else {
						ImageDownloader.setBackgroundBitmap(bgView, TileData.getDefaultBackgroundBitmap(tileData));
						// The loader tag here is the class's simple name, "TileView".
						requestImage(getClass().getSimpleName(), tileData.image, WebVideo.getIconPath(tileData.image), imageSize, bgLoadCallback);
					}
				}
			}
		}
	}

	private void bindLastLiveChannel() {
		String channelTitle = LiveChannelManager.getLastSavedLiveChannelTitle();
		if (titleView != null) {
			// The title is hidden only when both the saved channel title and tileData.title are
			// empty. When the channel title is empty the tile's own title is shown instead of the
			// formatted string.
			if (Utility.stringIsEmpty(channelTitle) && (tileData == null || Utility.stringIsEmpty(tileData.title)))
				titleView.setVisibility(View.GONE);
			else {
				String desc = String.format(titleView.getContext().getResources().getString(R.string.format_lastlivechannel), channelTitle);
				titleView.setText(Utility.stringIsEmpty(channelTitle) ? tileData.title : desc);
				titleView.setVisibility(View.VISIBLE);
			}
		}
		if (descView != null) {
			if (tileData != null && !Utility.stringIsEmpty(tileData.subTitle)) {
				descView.setText(tileData.subTitle);
				descView.setVisibility(View.VISIBLE);
			} else
				descView.setVisibility(View.GONE);
		}
	}

	private void updateBgImageVisibility(TileData data, boolean hasSubTitle) {
		if (bgImageView != null) {
			// bgImageView shows only for the Desc_bottom style and only when there is a subtitle.
			if (data.style == TileData.TileStyle.Desc_bottom.getValue())
				bgImageView.setVisibility(hasSubTitle ? View.VISIBLE : View.GONE);
			else
				bgImageView.setVisibility(View.GONE);
		}
	}

	public final void setFocusListener(FocusListener listner) {
		focusListener = listner;
	}

	/**
	 * Always builds "99+"; both spans cover index 2 to 3, the '+' character, which is
	 * superscripted and sized to scaleSize(30).
	 */
	private SpannableString getSpannableString(int count) {
		SpannableString sp = new SpannableString("99+");
		sp.setSpan(new SuperscriptSpan(), 2, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		sp.setSpan(new AbsoluteSizeSpan(DimenUtil.scaleSize(30)), 2, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return sp;
	}
}
