/*
 * Shows a topic's items in a horizontal list, with a background image and a poster image behind
 * it. Once the window is attached, posted setup wires the list and starts one of two requests on a
 * background thread, chosen by the Intent extras. Results arrive through RequestComplete or
 * RequestError, which fill the adapter or show the empty message on the UI thread. Item selection
 * adjusts the parent layout's padding near the list ends and preloads items, using the direction
 * recorded by dispatchKeyEvent. Scroll callbacks move the two images by translation on non-TV
 * devices.
 */
package com.jalronor.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.BitmapBlur;
import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.Utility;
import com.jalronor.android.DomainStats;
import com.jalronor.android.ApiClient;
import com.jalronor.android.TransferDispatcher;
import com.jalronor.android.adapter.TopicAdapter;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.MListItemData;
import com.jalronor.android.model.Topic;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MRHorizontalListView;
import com.jalronor.android.DimenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TopicContentListActivity
	extends MRBaseActivity
	implements android.widget.AdapterView.OnItemSelectedListener, AsyncRequest, com.jalronor.android.view.widget.MRHorizontalListView.OnScrollListener
{
	private LinearLayout topicParentLayout;
	private TopicAdapter listAdapter;
	/**
	 * Item count above which onItemSelected adjusts padding and preloads; it is also the position
	 * where moving right clears the padding.
	 */
	private final int visibleCount = 5;
	/**
	 * The two request codes tell RequestComplete which response type arrived: a Topic object or a
	 * plain item list.
	 */
	private final int topicRequestCode = 1001;
	private final int topicIdRequestCode = 1002;
	/**
	 * Set in loadTopicItems and used by onScrolled as the translation per scroll unit.
	 */
	int itemWidth = 0;
	/**
	 * Holds the result read in onPause until the next onResume, then goes back to -1.
	 */
	private int savedFocusPosition = -1;
	private int lastScrollPosition =  0;
	
	/**
	 * Updated on every right or left key event; other keys keep the last direction.
	 */
	boolean movingRight  = false;
	ImageView topicBgView;
	ImageView topicPosterView;
	
	int pendingPosition = 0;
	int pendingOffset   = 0;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topiccontentlist_activity);
	}
	
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Setup only runs when a handler exists. Without one, listAdapter stays null and the
		// null-guarded methods below do nothing.
		if (handler != null)
		{
			handler.post(new Runnable() {
				
				@Override
				public final void run()
				{
					View bgLayout = (View)findViewById(R.id.topicBgLayout);
					bgLayout.setFocusable(false);
					View posterLayout = (View)findViewById(R.id.topicposterLayout);
					posterLayout.setFocusable(false);
					final MRHorizontalListView listView = (MRHorizontalListView)findViewById(R.id.topicitem_listview);
					listView.setOnKeyListener(new View.OnKeyListener() {
						
						@Override
						public final boolean onKey(View v, int keyCode, KeyEvent event) {
							boolean result = false;
							// Only key-down of Enter or centre clicks the selected view and
							// consumes the event. Key-up and other keys fall through to the list.
							if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
								View selectedView = listView.getSelectedView();
								if (selectedView != null) {
									selectedView.performClick();
								}
								result = true;
							}
							return result;
						}
					});
					// A null tag means no selection has been seen yet, so onItemSelected ignores
					// the first selection after setup.
					listView.setTag(null);
					listAdapter = new TopicAdapter();
					listView.setItemAdapter(listAdapter);
					listView.setOnItemSelectedListener(TopicContentListActivity.this);
					listView.setOnScrollListener(TopicContentListActivity.this);
					listView.requestFocus();
					topicParentLayout = (LinearLayout)findViewById(R.id.topicilist_parent);
					if (!Utility.isTV()) {
						topicParentLayout.setPadding(0, 0, 0, 0);
					}
					
					topicBgView = (ImageView)findViewById(R.id.topicBg);
					topicPosterView = (ImageView)findViewById(R.id.topicposter);
					View emptyMessageView = (View)findViewById(R.id.emptyMessage);
					emptyMessageView.setVisibility(View.GONE);
					showLoading();
					final Intent intent = getIntent();
					
					// The request runs off the UI thread. When both extras are present, "topic"
					// wins; a missing id becomes 0.
					Utility.runInBackgroundOnNewCachedThreadPool(new Runnable() {
						public void run() {
							int topic = 0;
							if (intent.hasExtra("topic")) {
								topic = intent.getIntExtra("topic", 0);
								ApiClient.requestTopicNav(AppConfig.getTopicUrl(topic, 0), TopicContentListActivity.this, topicRequestCode);
							} else {
								topic = intent.getIntExtra("topicId", 0);
								ApiClient.requestTopicsItemList(AppConfig.getTopicUrl(topic), TopicContentListActivity.this, Integer.valueOf(topicIdRequestCode), true);
							}
							DomainStats.trackCounts("ViewTopic", new String[]{"topic"}, new String[]{String.valueOf(topic)});
						}
					});
					
					// The images from the Intent show at once, and a Topic response can later
					// replace them.
					TopicContentListActivity.this.loadTopicBg(intent.getStringExtra("topicBg"), topicBgView);
					TopicContentListActivity.this.loadTopicPoster(intent.getStringExtra("topicPosterImg"), topicPosterView);
					String arg = null;
					if (intent.hasExtra("arg")) {
						arg = intent.getStringExtra("arg");
					}
					// A non-empty "arg" extra is passed on to the dispatcher after setup.
					if (!Utility.stringIsEmpty(arg)) {
						TransferDispatcher.dispatch(TopicContentListActivity.this, new TransferData(arg));
					}
				}
			});
		}
	}

	/**
	 * hideLoading runs on the calling thread, which may be a request callback thread. The view
	 * changes are posted to the UI thread.
	 */
	private void loadTopicItems(final List<MListItemData> items)
	{
		hideLoading();
		Utility.runInUIThread(new Runnable() {
			@Override
			public final void run() {
				View emptyMessageView = (View)findViewById(R.id.emptyMessage);

				if (items != null && items.size() > 0) {
					emptyMessageView.setVisibility(View.GONE);
				    // For example, if dp_138 resolves to 276 px and there are 4 items, itemWidth
				    // is 69. A null or empty list leaves itemWidth unchanged and shows the empty
				    // message.
				    itemWidth = (int) (getResources().getDimension(R.dimen.dp_138) / items.size());
					if (listAdapter != null) {
						// Preloads up to the last index, then hands the adapter its own copy of
						// the list.
						TopicAdapter.preloadRange(items.size()-1);
						listAdapter.setItems(new ArrayList<Object>(items));
					}
				} else {
					emptyMessageView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	protected void onPause()
	{
		super.onPause();
		// Only acts when items were loaded, so onResume has a saved position to compare.
		if (listAdapter != null && listAdapter.getCount() > 0)
		{
			ImageLoader2.getInstance().pause();
			View listView = findViewById(R.id.topicitem_listview);
			savedFocusPosition = ImageLoader2.getInstance().isLoadingFor(listView);
		}
	}
	
	protected void onResume()
	{
		super.onResume();
		if (listAdapter != null && listAdapter.getCount() > 0)
		{
			// Passes the full int range and 8. The last argument is true only when the value saved
			// in onPause was 0.
			DimenUtil.applyLayout(listAdapter, Integer.MIN_VALUE, Integer.MAX_VALUE, 8, savedFocusPosition==0);
		}
		savedFocusPosition = -1;
	}
	
	@Override
	protected void onDestroy()
	{
		// Releases the adapter and clears animations. The nulled fields turn later onScrolled
		// calls into no-ops through the null checks in animateTranslationX.
		super.onDestroy();
		if (listAdapter != null)
		{
			listAdapter.release();
			listAdapter = null;
		}
		topicParentLayout = null;
		if (null != topicBgView)
			topicBgView.clearAnimation();
		topicBgView = null;
		if (null != topicPosterView)
			topicPosterView.clearAnimation();
		topicPosterView = null;
	}
	
	@Override
	public void RequestComplete(Object requestCode, Object data)
	{
		// Callbacks that arrive after destruction are dropped. Null data is treated as an error
		// with code 0 and no message. requestCode must be an Integer for the comparisons.
		if (isActivityDestroyed())
			return;
		if (null != data)
		{
			if (topicIdRequestCode == (Integer)requestCode)
				loadTopicItems( (ArrayList<MListItemData>)data);
			else if (topicRequestCode == (Integer)requestCode)
			{
				// A Topic response carries its own image names, which replace those from the
				// Intent on the UI thread.
				final Topic topic = (Topic)data;
				
				loadTopicItems(topic.items);
				Utility.runInUIThread(new Runnable() {
					
					@Override
					public final void run() {
						loadTopicBg(topic.topicBg, topicBgView);
						loadTopicPoster(topic.topicPosterImg, topicPosterView);
					}
				});
			}
		} else
			RequestError(requestCode, 0, null);
	}
	
	@Override
	public void RequestError(Object requestCode, int errorCode, String message)
	{
		// Hides loading and reports the error code, then shows the empty message on the UI thread.
		if (isActivityDestroyed())
			return;
		hideLoading();
		DimenUtil.showError(errorCode);
		Utility.runInUIThread(new Runnable()
		{
			public void run()
			{
				View emptyMessageView = (View)findViewById(R.id.emptyMessage);
				emptyMessageView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(android.view.KeyEvent event)
	{
		// Both down and up events update the direction, so it holds until the opposite key
		// arrives.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
			movingRight = true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
			movingRight = false;
		}
		return super.dispatchKeyEvent(event);
	}
	
	public void onItemSelected(final AdapterView<?> parent, final View view, int position, long id)
	{
		
		if (parent.getTag() == null) { // 刚开始只响应一次
			parent.setTag("TopicHorizationListView");
		} else {
			// With 10 items, selecting position 0 with no left padding adds dp_107 of left padding
			// and scrolls to 0. Selecting position 9 with no right padding adds right padding and
			// scrolls to that child. Moving right onto position 5 clears the padding and scrolls
			// by half the view's width 100 ms later.
			if (listAdapter != null && listAdapter.getCount() > visibleCount) {
				if (position == 0 && topicParentLayout != null && topicParentLayout.getPaddingLeft() == 0) {
					topicParentLayout.setPadding((int)getResources().getDimension(R.dimen.dp_107), 0, 0, 0);
					((MRHorizontalListView)parent).scrollToOffset(0);
				} else if (listAdapter != null && position == (listAdapter.getCount()-1)
						&& topicParentLayout != null && topicParentLayout.getPaddingRight() == 0)
				{
					topicParentLayout.setPadding(0, 0, (int)getResources().getDimension(R.dimen.dp_107), 0);
					((MRHorizontalListView)parent).scrollToChild(view);
				} else if (movingRight && position == visibleCount && topicParentLayout != null && topicParentLayout.getPaddingLeft() >= 0)
				{
					topicParentLayout.setPadding(0, 0, 0, 0);
					if (null != handler)
					{
						handler.postDelayed(new Runnable() {
							
							@Override
							public final void run() {
								if (null != view)
									((MRHorizontalListView)parent).scrollToOffset(view.getWidth() / 2);
							}
						}, 100);
					}
				}
				// Moving left onto position 10-1-5=4 clears the padding again.
				if (listAdapter != null && !movingRight && position > 0 && position == listAdapter.getCount()-1-visibleCount
						&& topicParentLayout != null && topicParentLayout.getPaddingRight() >= 0)
				{
					topicParentLayout.setPadding(0, 0, 0, 0);
				}
			}
			// After any selection except the first, the preload runs 100 ms later, up to the
			// list's last visible position at that moment.
			if (null != handler)
				handler.postDelayed(new Runnable() {
					
					@Override
					public final void run() {
						if (listAdapter != null && listAdapter.getCount() > visibleCount)
						{
							MRHorizontalListView listView = (MRHorizontalListView) findViewById(R.id.topicitem_listview);
							TopicAdapter.preloadRange(listView.getLastVisiblePosition());
						}
					}
				}, 100);
		}
	}

	public void onNothingSelected(AdapterView<?> parent)
	{

	}

	/**
	 * Only views tagged by the image loaders, which happens after a bitmap is shown, are animated.
	 * The translation is absolute, so each call replaces the previous target.
	 */
	private static void animateTranslationX(final ImageView layout, final float offset)
	{
		if (null != layout && layout.getTag() != null)
		{
			ViewPropertyAnimator currentAnimator = layout.animate();
			
			currentAnimator.setInterpolator(new DecelerateInterpolator());
			currentAnimator.setDuration(500);
			currentAnimator.translationX(offset);
			currentAnimator.start();
		}
	}

	// Parallax on non-TV devices: the background moves at half the poster's rate
	@Override
	public final void onScrolled(int scrollX)
	{
		// Either direction sets the same targets and records scrollX. With itemWidth 69 and
		// scrollX 2, the background goes to -(69/2)*2 = -68 by integer division and the poster to
		// -138.
		if (!Utility.isTV())
		{
			if (scrollX - lastScrollPosition >= 0)
			{
				animateTranslationX(topicBgView, - (itemWidth / 2) * scrollX);
				animateTranslationX(topicPosterView, - (itemWidth) * scrollX);
				lastScrollPosition = scrollX;
			} else {
				animateTranslationX(topicBgView, - (itemWidth / 2) * scrollX);
				animateTranslationX(topicPosterView, - (itemWidth) * scrollX);
				lastScrollPosition = scrollX;
			}
		}
	}

	/**
	 * Clears the image and tag first, so a missing name or path leaves the view transparent and
	 * excluded from animation. A cached file is decoded on the calling thread; otherwise it is
	 * downloaded in the background and decoded on the UI thread if the activity is still alive.
	 */
	private void loadTopicBg(final String iconName, final ImageView bgView)
	{
		if (null == bgView)
			return;
		bgView.setImageResource(R.color.color_transparent);
		bgView.setTag(null);
		if (Utility.stringIsEmpty(iconName))
			return;
		final String iconPath = WebVideo.getIconPath(iconName);
		if (Utility.stringIsEmpty(iconPath))
			return;
		if (new File(iconPath).exists())
		{
			Bitmap bitmap;
			bitmap = BitmapBlur.loadBitmap(iconPath);
			if (null != bitmap)
			{
				bgView.setImageBitmap(bitmap);
				((BitmapDrawable)bgView.getDrawable()).setAntiAlias(true);
				bgView.setTag(1);
			}
		} else {
			Utility.runInBackgroundAsync(new Runnable()
			{
				@Override
				public final void run()
				{
					try
					{
						ImageLoader2.downloadToFile(iconName, iconPath);
						if (!isActivityDestroyed())
						{
							Utility.runInUIThread(new Runnable() {
								
								@Override
								public final void run() {
									// The path is derived again from the name after the download
									// writes the file.
									Bitmap bitmap = BitmapBlur.loadBitmap(WebVideo.getIconPath(iconName));
									if (null != bgView && null != bitmap)
									{
										bgView.setImageBitmap(bitmap);
										((BitmapDrawable)bgView.getDrawable()).setAntiAlias(true);
										bgView.setTag(1);
									}
								}
							});
						}
					} catch (OutOfMemoryError e)
					{
						System.gc();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Follows the same steps as loadTopicBg, but for the poster view, whose tag also enables its
	 * parallax animation.
	 */
	private void loadTopicPoster(final String iconName, final ImageView posterView)
	{
		if (null == posterView)
			return;
		posterView.setImageResource(R.color.color_transparent);
		posterView.setTag(null);
		if (Utility.stringIsEmpty(iconName))
			return;
		final String iconPath = WebVideo.getIconPath(iconName);
		if (Utility.stringIsEmpty(iconPath))
			return;
		if (new File(iconPath).exists())
		{
			Bitmap bitmap;
			bitmap = BitmapBlur.loadBitmap(iconPath);
			if (null != bitmap)
			{
				posterView.setImageBitmap(bitmap);
				((BitmapDrawable)posterView.getDrawable()).setAntiAlias(true);
				posterView.setTag(1);
			}
		} else {
			Utility.runInBackgroundAsync(new Runnable()
			{
				@Override
				public final void run()
				{
					try
					{
						ImageLoader2.downloadToFile(iconName, iconPath);
						if (!isActivityDestroyed())
						{
							Utility.runInUIThread(new Runnable()
							{
								@Override
								public final void run()
								{
									Bitmap bitmap = BitmapBlur.loadBitmap(WebVideo.getIconPath(iconName));
									if (null != posterView && null != bitmap)
									{
										posterView.setImageBitmap(bitmap);
										((BitmapDrawable)posterView.getDrawable()).setAntiAlias(true);
										posterView.setTag(1);
									}
								}
							});
						}
					} catch (OutOfMemoryError e)
					{
						System.gc();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}
}
