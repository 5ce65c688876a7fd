/*
 * Binds one recycler tile to either a list item or a search result, choosing the tile's image size
 * and text layout by the view type given at construction. The constructor looks up the child views
 * once and scales the image box and title width. bind stores the data object and fills the title,
 * badge, description and thumbnail. needsImageLoad and refreshImage read the thumbnail URL back
 * from that stored object. Thumbnails go through the shared ImageLoader2 instance, and a long
 * click is passed to an optional position filter.
 */
package com.jalronor.android.tile;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.plugin.ITVSearchResultItem;
import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.Utility;
import com.jalronor.android.model.MListItemData;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MoliRecyclerView;
import com.jalronor.android.DimenUtil;
import com.jalronor.android.holder.ClickableHolder;

import org.json.JSONObject;

public final class ListItemViewHolder extends ClickableHolder {
	/**
	 * Drives both the size table in the constructor and the branch taken in bind: 0 binds an
	 * ITVSearchResultItem, while 1 to 4 bind an MListItemData.
	 */
	private int viewType; //0--搜索结果
	private ImageView thumbView, angleView;
	private View bgView;
	private TextView titleView, descView, authorView;
	private RelativeLayout imageLayout;
	/**
	 * Last non-null object passed to bind; it stays null until then, and needsImageLoad and
	 * refreshImage take the thumbnail URL from it.
	 */
	private Object item;

	public ListItemViewHolder(View itemView, MoliRecyclerView.ItemFocusListener clickListener, final int type) {
		super(itemView, clickListener);

		viewType = type;

		if (itemView != null) {
			thumbView = (ImageView) itemView.findViewById(R.id.ThumbImageView);
			angleView = (ImageView) itemView.findViewById(R.id.AngleImageView);
			bgView = itemView.findViewById(R.id.BgView);
			titleView = (TextView) itemView.findViewById(R.id.TitleTextView);
			descView = (TextView) itemView.findViewById(R.id.DescTextView);
			authorView = (TextView) itemView.findViewById(R.id.AuthorTextView);

			imageLayout = (RelativeLayout) itemView.findViewById(R.id.ImageLayout);
			if (imageLayout != null) {
				// Design sizes are scaled by DimenUtil.scaleSize: type 1 is a 240x360 portrait
				// tile, types 2 to 4 a 414x204 wide tile, and type 0 a 246x183 search tile.
				int w = 0;
				int h = 0;
				if (viewType == 1) {
					w = 240;
					h = 360;
				} else if (viewType == 3 || viewType == 4 || viewType == 2) {
					w = 414;
					h = 204;
				} else if (viewType == 0) {
					w = 246;
					h = 183;
				}
				if (w == 0) return;
				// The params objects are edited in place, and the title gets the same scaled width
				// as the image so it lines up under it.
				RelativeLayout.LayoutParams imageLayoutlp = (RelativeLayout.LayoutParams) imageLayout.getLayoutParams();
				imageLayoutlp.width = DimenUtil.scaleSize(w);
				imageLayoutlp.height = DimenUtil.scaleSize(h);
				if (titleView != null) {
					RelativeLayout.LayoutParams titleViewlp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
					titleViewlp.width = DimenUtil.scaleSize(w);
				}
			}
			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (longClickListener != null) {
						// getPosition is read at click time, so the filter receives the tile's
						// current position rather than the one at construction.
						return longClickListener.accept(getPosition());
					}
					return false;
				}
			});
		}
	}

	//data: 0--搜索结果--ITVSearchResultItem类型，1--MListItemData类型
	public void bind(int index, ViewGroup parent, Object data) {
		// Null data leaves the previous binding and the stored item untouched.
		if (data == null) return;
		item = data;
		ITVSearchResultItem resultItem = null;

		if (this.viewType == 1 || this.viewType == 2 || this.viewType == 3 || this.viewType == 4) {
			if (item == null || parent == null) return;
			MListItemData dataItem = null;
			if (item instanceof MListItemData) {
				dataItem = (MListItemData) item;
			}
			if (dataItem == null) return;
			if (angleView != null) {
				// Cleared first so a recycled holder does not keep the badge of its previous item.
				angleView.setImageResource(0);
				// The new-item badge wins over the video type icon; an icon id of 0 or less means
				// no icon, and the badge view is hidden.
				if (dataItem.isNew) {
					angleView.setVisibility(View.VISIBLE);
					angleView.setImageResource(R.drawable.icon_new);
				} else {
					int vdid = DimenUtil.getVideoTypeIcon(dataItem.vd);
					if (vdid > 0) {
						angleView.setVisibility(View.VISIBLE);
						angleView.setImageResource(vdid);
					} else {
						angleView.setVisibility(View.GONE);
					}
				}
			}
			if (titleView != null) {
				// When key indices are present the title is built as a spannable by the item,
				// otherwise the plain title is shown.
				if (dataItem.keyIndex != null && dataItem.keyIndex.length > 0) {
					titleView.setText(dataItem.getNameSpannableString(titleView.getContext()));
				} else {
					titleView.setText(dataItem.title);
				}
			}
			// Only type 1 shows the label, with the background strip visible behind it; an empty
			// label hides both.
			if (viewType == 1) {
				if (descView != null) {
					if (Utility.stringIsEmpty(dataItem.label)) {
						descView.setVisibility(View.GONE);
						if (bgView != null) bgView.setVisibility(View.GONE);
					} else {
						descView.setVisibility(View.VISIBLE);
						descView.setText(dataItem.label);
						if (bgView != null) bgView.setVisibility(View.VISIBLE);
					}
				}
			} else if (viewType == 3) {
				if (bgView != null) bgView.setVisibility(View.GONE);
			} else if (viewType == 4) {
				if (bgView != null) bgView.setVisibility(View.GONE);
			} else {
				if (bgView != null) bgView.setVisibility(View.GONE);
			}
			if (thumbView != null) loadImage(parent, dataItem.imgUrl, thumbView, index);
		} else if (this.viewType == 0 && data instanceof ITVSearchResultItem) {
			resultItem = (ITVSearchResultItem) data;
			// Source and duration come from optional extra-info keys; a missing key leaves the
			// empty string.
			JSONObject extInfo = resultItem.getExtraInfo();
			String from = "";
			String duration = "";
			try {
				if (extInfo != null && extInfo.length() > 0) {
					if (extInfo.has("srcShortUrlExt")) {
						from = extInfo.getString("srcShortUrlExt");
					}
					if (extInfo.has("duration")) {
						duration = extInfo.getString("duration");
					}
				}
			} catch (Exception e) {
			}
			String title = resultItem.getTitle();
			if (authorView != null) {
				authorView.setText(from);
				authorView.setVisibility(View.VISIBLE);
			}
			if (descView != null) {
				descView.setText(duration);
				descView.setVisibility(View.VISIBLE);
			}
			if (titleView != null) {
				titleView.setText(title);
				titleView.setVisibility(View.VISIBLE);
			}
			if (bgView != null) {
				// The strip shows when any of the three texts is non-empty, so a result with only
				// a title still gets it.
				bgView.setVisibility((!TextUtils.isEmpty(from) || !TextUtils.isEmpty(duration) || !TextUtils.isEmpty(title)) ? View.VISIBLE : View.GONE);
			}
			if (thumbView != null) {
				loadImage(parent, resultItem.getPic(), thumbView, index);
			}
		}
	}

	/**
	 * Tags the image with url plus index and skips the request only when index is 0 and the tag
	 * already matches, so every other position always requests again. For example "a.jpg" at index
	 * 3 gives the tag "a.jpg3". The argument before the bitmap config is 1 on screens wider than
	 * 1280 pixels that are not low-end devices, otherwise 2, and the placeholder drawable is
	 * passed along.
	 */
	private static void loadImage(ViewGroup parent, String url, ImageView image, int index) {
		if (image == null) return;
		String tag = url + index;
		boolean loaded = !(index == 0 && tag.equals(image.getTag()));
		if (loaded) {
			image.setTag(tag);
			ImageLoader2 imageLoader = ImageLoader2.getInstance();
			imageLoader.loadImage(parent, image, url, WebVideo.getIconPath(url), index, R.drawable.programslist_item_default_bg, true, (DimenUtil.getScreenWidth() > 1280 && !DimenUtil.isLowEndDevice()) ? 1 : 2, Bitmap.Config.RGB_565);
		}
	}

	@Override
	public boolean needsImageLoad() {
		if (item == null) return false;
		String url = "";
		if (item instanceof MListItemData) {
			MListItemData dataItem = (MListItemData) item;
			url = dataItem.imgUrl;
		} else if (item instanceof ITVSearchResultItem) {
			ITVSearchResultItem resultItem = (ITVSearchResultItem) item;
			url = resultItem.getPic();
		}
		ImageLoader2 imageLoader = ImageLoader2.getInstance();
		boolean loaded = imageLoader.isImageLoaded(thumbView, url);
		return !loaded;
	}

	/**
	 * Repeats the thumbnail load for the stored item with the current position as index, so at
	 * position 0 an unchanged tag means no new request.
	 */
	public void refreshImage(ViewGroup parent) {
		if (item == null) return;
		String url = "";
		if (item instanceof MListItemData) {
			MListItemData dataItem = (MListItemData) item;
			url = dataItem.imgUrl;
		} else if (item instanceof ITVSearchResultItem) {
			ITVSearchResultItem resultItem = (ITVSearchResultItem) item;
			url = resultItem.getPic();
		}
		if (thumbView != null) loadImage(parent, url, thumbView, getPosition());
	}

	/**
	 * Without a filter, onLongClick returns false and the long click is not consumed.
	 */
	public void setLongClickListener(MoliRecyclerView.PositionFilter longClickListener) {
		this.longClickListener = longClickListener;
	}

	private MoliRecyclerView.PositionFilter longClickListener = null;
}
