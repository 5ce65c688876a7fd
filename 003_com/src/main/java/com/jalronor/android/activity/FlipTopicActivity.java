/*
 * Shows one video playlist by id: header text, author and tag chips, a tab strip that splits the
 * playlist into per-tag groups, a topic list with an expandable episode list, and an optional
 * small embedded player that can grow to fill the screen. onAttachedToWindow reads the id from the
 * intent, openPlayList requests it with playlistRequestCode, and RequestComplete builds the whole
 * screen on the inherited handler and, when the embedded player is enabled, calls startPlayback.
 * Chip clicks open a tag-search panel whose results arrive in pages, with request code 0 for the
 * first page and 1 for each later one, tracked by pageIndex and pageCount. ObserverManager
 * notifications from the lists and the player drive the episode list, highlighting, history and
 * selection refreshes. onKeyDown and onKeyUp route D-pad focus between the views, using flags such
 * as playNowFocused to remember where focus came from.
 */
package com.jalronor.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.player.PlayerStatus;
import com.belnovio.android.stat.ResultCode;
import com.belnovio.android.stat.EventType;
import com.belnovio.android.util.BitmapBlur;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.CacheManager.CacheType;
import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.BitmapRecycler;
import com.jalronor.android.DomainStats;
import com.jalronor.android.ApiClient;
import com.jalronor.android.adapter.FlipTopicEpisodeAdapter;
import com.jalronor.android.adapter.FlipTopicPlayListAdapter;
import com.jalronor.android.adapter.FlipTopicTagResultAdapter;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.FlipTopicEpisodeListView;
import com.jalronor.android.view.FlipTopicListView;
import com.jalronor.android.view.FlipTopicOverlayView;
import com.jalronor.android.view.FlipTopicTagResultListView;
import com.jalronor.android.view.NavigationView;
import com.jalronor.android.view.WebVideoInfoButton;
import com.jalronor.android.view.player.OverlayPlayerController;
import com.jalronor.android.view.player.PlayerCallback;
import com.jalronor.android.view.player.PlayerController;
import com.jalronor.android.view.player.PlayerController2;
import com.jalronor.android.view.player.PlayerControlHelper;
import com.jalronor.android.view.player.PlayerControls;
import com.jalronor.android.view.player.PlayerView;
import com.jalronor.android.view.widget.DialogBuilder;
import com.jalronor.android.view.widget.TabHorizontalListView;
import com.jalronor.android.DimenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements three callbacks: RequestComplete and RequestError from AsyncRequest, notify from
 * MRObserver, and playFirstItem and showLoadingPopup from PlayerCallback.
 */
public class FlipTopicActivity extends MRBaseActivity implements AsyncRequest, MRObserver, PlayerCallback {
	/**
	 * Request code for the playlist load. It must differ from 0 and 1, which RequestComplete
	 * treats as first and next search pages.
	 */
	private final int playlistRequestCode = 1000;
	
	FlipTopicListView topicListView = null;
	RelativeLayout leftRectLayout = null;
	TextView titleView;
	TextView descriptionView;
	TextView authorView;
	TextView tagsView;
	TextView tagDetailTitle;
	boolean isFavorite;
	
	WebVideoPlayList topicPlayList;
	ArrayList<VodPlayListHistory> historyList;
	TabHorizontalListView authorTabs;
	TabHorizontalListView tagsTabs;
	private FlipTopicPlayListAdapter listAdapter;
	WebVideoInfoButton favoriteButton;
	WebVideoInfoButton playNowButton;
	ImageView thumbnailView;
	ImageView shadowView;
	private ImageView buttonShadowView;
	private FlipTopicOverlayView overlayView;
	
	/**
	 * Playlist that topicListView shows and the player plays: the full topic after a load, or one
	 * of the tagPlayListMap groups after slidePage.
	 */
	WebVideoPlayList activePlayList = null;
	FlipTopicEpisodeListView episodeListView;
	/**
	 * Maps a tab name to its group of sub-playlists. It is cleared and rebuilt on every playlist
	 * load.
	 */
	HashMap<String, WebVideoPlayList> tagPlayListMap = new HashMap<String, WebVideoPlayList>();
	/**
	 * Tab names that ended up with a group, in server order. Positions here match tagTabs
	 * positions, which slidePage relies on.
	 */
	ArrayList<String> tabTags = new ArrayList<String>();
	
	FlipTopicTagResultListView tagResultListView;
	View tagSearchLayout;
	
	NavigationView tagNavigationView;
	private ImageView topicBackImage;
	private FlipTopicEpisodeAdapter episodeAdapter;
	private FlipTopicTagResultAdapter tagResultAdapter;
	/**
	 * Next search page to request, starting at 1. With pageCount still 0 before the first page
	 * arrives, the check 1 > 0 makes load-more return early.
	 */
	int pageIndex = 1;
	int pageSize = 30;
	/**
	 * Total pages, computed from the first page's "total" field as ceil(total / pageSize).
	 */
	int pageCount;
	ArrayList<String> tagsList;
	ArrayList<String> authorList;
	String currentTag;
	/**
	 * True when the search panel was opened from a tag chip, false from an author chip. It picks
	 * the load-more URL and which chip row gets focus back in hideTagSearch.
	 */
	boolean fromTags;
	
	/**
	 * Set when Left from the topic list moves focus to the overlay, so that Right from the overlay
	 * then returns to the topic list rather than the tag strip.
	 */
	private boolean overlayToListFlag;
	private boolean tagsFocusFlag;
	private boolean authorsFocusFlag;
	private boolean tagFocusFlag;
	/**
	 * Records whether Up left from the play button (true) or the favorite button (false), so Down
	 * comes back to the same button.
	 */
	private boolean playNowFocused;
	
	private PlayerController2 playerPresenter = null;
	private ViewGroup playerLayout;
	private OverlayPlayerController overlayPlayer;
	private PlayerController playerController;
	TabHorizontalListView tagTabs;
	RelativeLayout listContainer;
	/**
	 * Index of the tab whose group is shown. slidePage compares the new index with it to pick the
	 * slide direction.
	 */
	private int tagSlidePosition;
	/**
	 * Set once a playlist has been drawn. It lets onResume and hideTagSearch refresh the selection
	 * and lets onStart restart playback.
	 */
	boolean resumePending;
	/**
	 * When false there is no embedded player, and every play action broadcasts
	 * notify_playactivity_begin with activePlayList instead.
	 */
	boolean overlayEnabled = true;
	/**
	 * Id of the playlist last opened. A search result passes it on as the "fromvalue" extra.
	 */
	int currentPlayListId;
	private boolean exitToastShown;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A config value of 1 (also the default) turns on the embedded player, together with
		// fullscreen and keep-screen-on window flags.
		overlayEnabled = AppConfig.getConfigInt("config_overlay_enable", 1) == 1;
		if (overlayEnabled) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		setContentView(R.layout.fliptopic_layout);
		// Registers for every key that notify handles. onDestroy removes the registration.
		ObserverManager.getInstance().addObserver("notify_fliptopic_show_episode_listview", this);
		ObserverManager.getInstance().addObserver("notify_fliptopic_hide_episode_listview", this);
		ObserverManager.getInstance().addObserver("notify_fliptopic_listview_high_light_single", this);
		ObserverManager.getInstance().addObserver("notify_fliptopic_listview_restore_all_opacity", this);
		ObserverManager.getInstance().addObserver("notify_fliptopic_playitem_recent", this);
		ObserverManager.getInstance().addObserver("notify_fliptopic_playhistory_update", this);
		ObserverManager.getInstance().addObserver("notify_fliptopic_playwebvideolist_complete", this);
		ObserverManager.getInstance().addObserver("notify_fliptopic_currentplayitem_changed", this);
		ObserverManager.getInstance().addObserver("notify_fliptopic_readytoplay", this);
		
		topicListView = (FlipTopicListView) findViewById(R.id.fliptopicListView);
		shadowView = (ImageView) findViewById(R.id.fliptopic_btn_shadow);
		buttonShadowView = (ImageView) findViewById(R.id.fliptopic_btn_ShadowView);
		favoriteButton = (WebVideoInfoButton) findViewById(R.id.btn_favorite);
		// Both buttons share one shadow view. RequestComplete later centres shadowView under the
		// play button.
		favoriteButton.bindShadow(buttonShadowView);
		playNowButton = (WebVideoInfoButton) findViewById(R.id.btn_play_now);
		playNowButton.bindShadow(buttonShadowView);
		playNowButton.setContent(R.drawable.fliptopic_playbtn, getString(R.string.webvideoinfo_option_toplay), null, 0);
		thumbnailView = (ImageView) findViewById(R.id.fliptopic_thumbnail);
		titleView = (TextView) findViewById(R.id.fliptopic_title);
		descriptionView = (TextView) findViewById(R.id.fliptopic_description);
		authorView = (TextView) findViewById(R.id.fliptopic_author);
		tagsView = (TextView) findViewById(R.id.fliptopic_tags);
		leftRectLayout = (RelativeLayout) findViewById(R.id.left_rect);
		listContainer = (RelativeLayout) findViewById(R.id.fliplistview_container);
		tagTabs = (TabHorizontalListView) findViewById(R.id.fliptopic_tag_tabview);
		tagTabs.setItemMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_68), getResources().getDimensionPixelSize(R.dimen.dp_68), R.layout.fliptopic_tag_tabitem_view_layout);
		episodeListView = (FlipTopicEpisodeListView) findViewById(R.id.fliptopicEpisodeListView);
		overlayView = (FlipTopicOverlayView) findViewById(R.id.OverlayContainer);
		tagsTabs = (TabHorizontalListView) findViewById(R.id.fliptopic_tagsView);
		tagsTabs.setShadowImages();
		tagsTabs.setItemMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_20), getResources().getDimensionPixelSize(R.dimen.dp_20), R.layout.topic_tag_tabitem_view_layout);
		authorTabs = (TabHorizontalListView)findViewById(R.id.fliptopic_authorView);
		authorTabs.setItemMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_20), getResources().getDimensionPixelSize(R.dimen.dp_20), R.layout.topic_tag_tabitem_view_layout);
		listAdapter = new FlipTopicPlayListAdapter();
		topicListView.bindAdapter(listAdapter);
		episodeAdapter = new FlipTopicEpisodeAdapter();
		episodeListView.bindAdapter(episodeAdapter);
		// The play button holds initial focus, and the D-pad routes in onKeyDown start from it.
		playNowButton.requestFocus();
		playerLayout = (ViewGroup) findViewById(R.id.PlayerLayout);
		
		topicBackImage = (ImageView) findViewById(R.id.TopicBackImageView);
		// The back image is shown only on non-TV devices, where a click on it closes the tag
		// search panel.
		topicBackImage.setVisibility(Utility.isTV() ? View.INVISIBLE : View.VISIBLE);
		tagNavigationView = (NavigationView) findViewById(R.id.FlipTopicTagListView);
		int itemWidth = dimenToPixel(R.dimen.dp_196);
		int itemHeight = dimenToPixel(R.dimen.dp_40);
		dimenToPixel(R.dimen.dp_180);
		tagNavigationView.setItemLayout(itemWidth, itemHeight, dimenToPixel(R.dimen.dp_60), 
								        dimenToPixel(R.dimen.dp_68), dimenToPixel(R.dimen.dp_4), dimenToPixel(R.dimen.dp_4), dimenToPixel(R.dimen.dp_4));
		tagResultListView = (FlipTopicTagResultListView) findViewById(R.id.FliptopicTagDetailListView);
		tagResultAdapter = new FlipTopicTagResultAdapter(this);
		tagResultListView.bindAdapter(tagResultAdapter);
		tagSearchLayout = findViewById(R.id.TagSerachLayout);
		tagSearchLayout.setOnClickListener(null);
		tagDetailTitle = (TextView) findViewById(R.id.FliptopicTagDetaiTitle);
		
		if (playerLayout != null)
			overlayPlayer = (OverlayPlayerController) playerLayout.findViewById(R.id.PlayerController);
		
		// Consumes every key on the episode list. Only Left on non-TV moves focus, to the topic
		// list; on TV, Left is handled by onKeyDown through the focused view.
		episodeListView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_LEFT:
						if (!Utility.isTV()) {
							topicListView.requestFocus();
							return true;
						}
						
						break;					
					}
				}
				return true;
			}			
		});

		// The player area, the play button and the overlay share one action: go fullscreen when
		// the embedded player is on, otherwise broadcast. setPlayerFullscreen does nothing until a
		// player exists.
		playerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (overlayEnabled) {
					setPlayerFullscreen(true);
				} else {
					ObserverManager.getInstance().notify("notify_playactivity_begin", null, activePlayList);
				}
			}
		});
		playNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (overlayEnabled) {
					setPlayerFullscreen(true);
				} else {
					ObserverManager.getInstance().notify("notify_playactivity_begin", null, activePlayList);
				}
			}
		});
		// isFavorite comes from the MyFavorite lookup in RequestComplete. Each click flips it,
		// updates storage and the button, and then broadcasts notify_myfavorite_changed.
		favoriteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (topicPlayList != null) {
			        if (isFavorite) {
			        	MyFavorite.deleteFavorite(topicPlayList.getId(), VideoDataType.VodPlayList);
			        	WebVideoPlayList.checkVodPlayList(topicPlayList.getId());
			        	favoriteButton.setContent(R.drawable.videoinfo_favorite,getString(R.string.webvideoinfo_add_attention), null, 0);
			        	isFavorite = false;
			        } else {
			        	DomainStats.trackCounts("FavVodPlayList", new String[]{"playListId"}, new String[]{String.valueOf(topicPlayList.getId())});
			        	MyFavorite.insertFavorite(topicPlayList.getId(), System.currentTimeMillis(), VideoDataType.VodPlayList);
			        	WebVideoPlayList.insert(topicPlayList);
			        	favoriteButton.setContent(R.drawable.videoinfo_favorite_aready,getString(R.string.webvideoinfo_cancel_attention), null, 0);
			        	isFavorite = true;	        	    	
			        }
					ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
				}
			}
		});
		overlayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utility.isTV())
					playNowButton.requestFocus();
				if (overlayEnabled) {
					setPlayerFullscreen(true);
				} else {
					ObserverManager.getInstance().notify("notify_playactivity_begin", null, activePlayList);
				}
	        }
		});

		// On TV the focused row is used instead of the position argument. getPos gets the row with
		// episode 0, and its result becomes the current position before playback.
		topicListView.setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (activePlayList != null) {
					activePlayList.setCurrentPos(activePlayList.getPos(Utility.isTV() ? topicListView.getFocusedPosition() : position, 0));
					if (overlayEnabled) {
						startPlayback();
					} else {
						ObserverManager.getInstance().notify("notify_playactivity_begin", null, activePlayList);
					}
				}
			}			
		});
		// The row is the playlist index that the episode list is showing, and the episode is the
		// focused one on TV or the clicked one elsewhere.
		episodeListView.setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (activePlayList != null) {
					activePlayList.setCurrentPos(activePlayList.getPos(episodeListView.getPlayListIndex(), Utility.isTV() ? episodeListView.getFocusedPosition()	: position));
					if (overlayEnabled) {
						startPlayback();
					} else {
						ObserverManager.getInstance().notify("notify_playactivity_begin", null, activePlayList);
					}
				}
			}
		});
		// Stops once pageIndex is past pageCount, for example at page 3 of 2. Request code 1 makes
		// RequestComplete append the results instead of replacing them.
		tagResultAdapter.setLoadMoreListener(new FlipTopicTagResultAdapter.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				if(pageIndex > pageCount)
					return;
				
				Utility.runInUIThread(new Runnable() {
					
					@Override
					public void run() {
						showLoading();
					}
				});
				String url = "";
				if(fromTags)
					url = AppConfig.getTagSearchUrl(currentTag, pageIndex, pageSize);
				else
					url = AppConfig.getAuthorSearchUrl(currentTag, pageIndex, pageSize);
				ApiClient.requestString(url, FlipTopicActivity.this, 1);
			}
		});
		// Runs when a navigation item is chosen. It resets paging to page 1 and requests the first
		// page with code 0, choosing the tag URL if the name is in tagsList, else the author URL.
		// A name in neither list sends no request.
		tagNavigationView.setFocusSearchInterceptor(new NavigationView.ItemTagListener() {

			@Override
			public void onTagSelected(Object tag) {
				if (tag == null || !(tag instanceof String))
					return;
				String tagName = (String) tag;

				if (Utility.stringIsEmpty(tagName))
					return;
				pageIndex = 1;
				pageCount = 0;
				currentTag = tagName;
				tagDetailTitle.setText(currentTag);
				String url = "";
				if(tagsList != null && tagsList.contains(currentTag))
					url = AppConfig.getTagSearchUrl(currentTag, pageIndex, pageSize);
				else if(authorList != null && authorList.contains(currentTag))
					url = AppConfig.getAuthorSearchUrl(currentTag, pageIndex, pageSize);
				if (!Utility.stringIsEmpty(url)) {
					showLoading();
					ApiClient.requestString(url, FlipTopicActivity.this, 0);
				}
			}
		});
		// Items that are not playlists are ignored. The intent extras are set before openPlayList,
		// which reads them for its page-view stat. The panel closes even when the id is not
		// positive.
		tagResultListView.setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (tagResultListView.getResultItem(position) == null || !(tagResultListView.getResultItem(position) instanceof WebVideoPlayList))
					return;
				int playListId = ((WebVideoPlayList) tagResultListView.getResultItem(position)).getId();
				if (playListId > 0) {//判断播放列表的id有效性
					getIntent().putExtra("from", "vodplaylist_search");
					getIntent().putExtra("fromvalue", String.valueOf(currentPlayListId));
					openPlayList(playListId);
				}
				tagSearchLayout.setVisibility(View.GONE);
			}
		});
		// Both chip rows open the search panel through their own listener classes, which write
		// this activity's fields directly.
		tagsTabs.setOnItemClickListener(new FlipTopicTagClickListener(this));

		authorTabs.setOnItemClickListener(new FlipTopicAuthorClickListener(this));
		
		if (!Utility.isTV()) {
			topicBackImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideTagSearch();
				}
			});
		}
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Loads the playlist named by the "playlistId" extra once the window is attached. Ids of 0
		// or less are ignored, and "fromSearch" only adds a stat.
		Intent intent = getIntent();
		
		boolean fromSearch = intent.getBooleanExtra("fromSearch", false);
		if (intent.hasExtra("playlistId")) {
			int playListId = intent.getIntExtra("playlistId", 0);
			if (playListId > 0) {
				if (fromSearch) {
					DomainStats.trackCounts("ViewVodPlayListFromSearch", new String[]{"playListId"}, new String[]{String.valueOf(playListId)});
				}
				openPlayList(playListId);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Before the first playlist has loaded there is nothing to refresh.
		if (resumePending) {
			refreshPlayListView();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters first so that no notification reaches views that are being released below.
		ObserverManager.getInstance().removeObserver(this);
		// Stops and releases the player, then detaches it from both controllers so that neither
		// holds the released instance.
		if (playerPresenter != null) {
			playerPresenter.stop();
			playerPresenter.release();
			playerPresenter = null;
			if (overlayPlayer != null)
				overlayPlayer.setPlayer((PlayerController2) null);
			if (playerController != null)
				playerController.setPlayer((PlayerController2) null);
		}
		// Views are nulled after release. Runnables that are still queued, such as those in
		// refreshPlayListView, check for null before using them.
		if (topicListView != null) {
			topicListView.release();
			topicListView = null;
		}
		if (episodeListView != null) {
			episodeListView.release();
			episodeListView = null;
		}
		activePlayList = null;
		resumePending = false;
		hideLoading();
		super.onDestroy();
	}

	/**
	 * Records the id and sends stats that use the intent's "from" extras. It then shows loading on
	 * the handler and sends the request in the background, checking isDestroyed at each hop. The
	 * reply reaches RequestComplete under playlistRequestCode.
	 */
	private void openPlayList(final int playListId) {
		currentPlayListId = playListId;
		DomainStats.trackPageView("vodplaylist", Integer.valueOf(playListId), getIntent().getStringExtra("from"), getIntent().getStringExtra("fromvalue"));
		DomainStats.trackCounts("ViewVodPlayList", new String[]{"playListId"}, new String[]{String.valueOf(playListId)});
		
		if (handler != null)
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isDestroyed()) return;
				showLoading();
				Utility.runInBackground(new Runnable() {
					@Override
					public void run() {
						if (isDestroyed()) return;
						ApiClient.requestWebVideoPlayList(AppConfig.getPlayListUrl(playListId), FlipTopicActivity.this, playlistRequestCode);
					}
				});
			}
		});
	}
	
	/**
	 * A higher index slides the list out to the left, a lower one slides it out to the right, and
	 * an equal or negative index does nothing. When the out-animation ends, the tab's group
	 * replaces activePlayList, selection and scroll reset, and the in-animation runs. For example,
	 * going from tab 0 to tab 2 slides out right-to-left and then shows tabTags.get(2).
	 */
	public final void slidePage(final int position) {
		if (position > tagSlidePosition) {
			// tagSlidePosition is updated before the animation, so a quick second selection
			// compares against the new tab.
			tagSlidePosition = position;
			AnimationSet leftoutAnimL = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.fliptopic_listviewcontainer_right_to_left_out_anim);
			leftoutAnimL.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation paramAnimation) {
					
				}
				@Override
				public void onAnimationRepeat(Animation paramAnimation) {
					
				}
				@Override
				public void onAnimationEnd(Animation paramAnimation) {
					Utility.runInUIThread(new Runnable() {
						public void run() {
							if (tabTags.size() > 0) {
								activePlayList = tagPlayListMap.get(tabTags.get(position));
								topicListView.setData(activePlayList, historyList);
								topicListView.selectItem(0);
								topicListView.isReady = true;
								topicListView.selectedIndex = 0;
								topicListView.isHighlighted = false;
						
								episodeListView.resetScroll();
								topicListView.resetScroll();
							}

							AnimationSet rightinAnimL = (AnimationSet) AnimationUtils.loadAnimation(FlipTopicActivity.this, R.anim.fliptopic_listviewcontainer_right_to_left_in_anim);
							listContainer.startAnimation(rightinAnimL);
						}
					});
				}
			});
			listContainer.startAnimation(leftoutAnimL);
		} else if (position >= 0 && position < tagSlidePosition) {
			tagSlidePosition = position;
			
			AnimationSet leftoutAnimR = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.fliptopic_listviewcontainer_left_to_right_out_anim);
			leftoutAnimR.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation paramAnimation) {
					
				}
				@Override
				public void onAnimationRepeat(Animation paramAnimation) {
					
				}
				@Override
				public void onAnimationEnd(Animation paramAnimation) {
					Utility.runInUIThread(new Runnable() {
						public void run() {
							if (tabTags.size() > 0) {
								activePlayList = tagPlayListMap.get(tabTags.get(position));
								topicListView.setData(activePlayList, historyList);
								topicListView.selectItem(0);
								topicListView.isReady = true;
								topicListView.selectedIndex = 0;
								topicListView.isHighlighted = false;
								episodeListView.resetScroll();
								topicListView.resetScroll();
							}

							AnimationSet leftinAnimR = (AnimationSet) AnimationUtils.loadAnimation(FlipTopicActivity.this, R.anim.fliptopic_listviewcontainer_left_to_right_in_anim);
							listContainer.startAnimation(leftinAnimR);
						}
					});
				}
			});
			listContainer.startAnimation(leftoutAnimR);
		}
	}
	
	/**
	 * Does nothing for an empty url, a null view or a missing cache path. A cached file is loaded
	 * at once. Otherwise the file is downloaded in the background and then loaded on the handler.
	 * Every bitmap shown is registered with BitmapRecycler for this activity.
	 */
	public final void loadThumbnail(final String url, final ImageView imageView) {
		
		if (imageView == null || Utility.stringIsEmpty(url))
			return;
		final String localPath = CacheManager.getCacheFile(url, CacheManager.CacheType.Image);
		if (!Utility.stringIsEmpty(localPath)) {
			File localFile = new File(localPath);
			if (localFile.exists()) {
				Bitmap bitmap = BitmapBlur.load(localPath);
				if (bitmap != null) {
					BitmapRecycler.add(this, bitmap);
					imageView.setImageBitmap(bitmap);
				}
			} else {
				Utility.runInBackgroundAsync(new Runnable() {
					@Override
					public void run() {
						try {
							ImageLoader2.downloadToFile(url, localPath);
							if (!isDestroyed() && handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										Bitmap bitmap = BitmapBlur.load(CacheManager.getCacheFile(url, CacheType.Image));
										if (imageView != null && bitmap != null) {
											BitmapRecycler.add(FlipTopicActivity.this, bitmap);
											imageView.setImageBitmap(bitmap);
										}
									}
								});
							}
						} catch (OutOfMemoryError e) {
							System.gc();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	
	@Override
	public void RequestComplete(Object requestType, Object object) {
		if (isDestroyed()) return;
		
		if (object != null && ((Integer) requestType) == playlistRequestCode) {
			if (object instanceof WebVideoPlayList) {
				final WebVideoPlayList webVideoPlayList = (WebVideoPlayList) object;
				if (handler != null)
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The views may already be null if onDestroy ran before this posted
							// runnable.
							if (topicListView == null || authorView == null
									|| descriptionView == null || tagsView == null
									|| leftRectLayout == null || titleView == null
									|| webVideoPlayList == null)
								return;
								
							leftRectLayout.setVisibility(View.VISIBLE);
							topicListView.setVisibility(View.VISIBLE);
							RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) shadowView.getLayoutParams();
							// Centres the shadow under the play button. For example, left 100,
							// width 200 and shadow width 40 give 100 + 100 - 20 = 180.
							int left = playNowButton.getLeft() + playNowButton.getWidth() / 2 - shadowView.getWidth() / 2;
							params.leftMargin = left;
							shadowView.setLayoutParams(params);
							
							hideLoading();
							
							String title = webVideoPlayList.getTitle();
							titleView.setText(title);

							String desc = webVideoPlayList.getDesc();
							descriptionView.setText(desc);

							// Authors are split on "/", so "A/B" gives [A, B]. An empty string
							// gives an empty list and hides the author label. Tags below follow
							// the same rule.
							String author = webVideoPlayList.getAuthor().trim();
							authorList = new ArrayList<String>();
							if (!Utility.stringIsEmpty(author)) {
								String[] isplit = author.split("/");
								for (String item : isplit) {
									authorList.add(item);
								}
							}
							authorTabs.setTabs(authorList);
							if (authorList.size() > 0)
								authorView.setVisibility(View.VISIBLE);
							else
								authorView.setVisibility(View.GONE);

							String tags = webVideoPlayList.getTags().trim();
							tagsList = new ArrayList<String>();
							if (!Utility.stringIsEmpty(tags)) {
								String[] isplit = tags.split("/");
								for (String item : isplit) {
									tagsList.add(item);
								}
							}
							tagsTabs.setTabs(tagsList);
							if (tagsList.size() > 0)
								tagsView.setVisibility(View.VISIBLE);
							else
								tagsView.setVisibility(View.GONE);
							
							if (webVideoPlayList != null)
								topicPlayList = webVideoPlayList;
							if(MyFavorite.getFavoriteByWebVideoId(topicPlayList.getId(), VideoDataType.VodPlayList) != null) {
								favoriteButton.setContent(R.drawable.videoinfo_favorite_aready,getString(R.string.webvideoinfo_cancel_attention), null, 0);
								isFavorite = true;  				
							} else {
								favoriteButton.setContent(R.drawable.videoinfo_favorite,getString(R.string.webvideoinfo_add_attention), null, 0);
							    isFavorite = false;
						    }
							
							/*历史记录*/
							historyList = VodPlayListHistory.getHistoryList(webVideoPlayList.getId());
							if (historyList == null)
								historyList = new ArrayList<VodPlayListHistory>();
							
							/*选集标签处理*/
							tabTags = webVideoPlayList.getTabTags();
							tagPlayListMap.clear();
							String all = getString(R.string.fliptopic_alltag);
							if (tabTags.contains(all))
								tagPlayListMap.put(all, webVideoPlayList);
							for (int nIndex = 0; nIndex < webVideoPlayList.getPlayListCount(); nIndex++) {
								PlayList pl = webVideoPlayList.getPlayList(nIndex);
								ArrayList<String> playListTags = pl.tags;
								if (playListTags.size() > 0) {
									for (String tag : playListTags) {
										if (tabTags.contains(tag)) {
											if (tagPlayListMap.containsKey(tag)) {
												WebVideoPlayList plv = tagPlayListMap.get(tag);
												plv.addPlayList(pl);
											} else {
												WebVideoPlayList wpl = new WebVideoPlayList();
												wpl.setId(topicPlayList.getId());
												wpl.setTitle(tag + "-" + webVideoPlayList.getTitle());
												wpl.addPlayList(pl);
												tagPlayListMap.put(tag, wpl);
											}
										}
									}
								}
							}
							// Keeps only the tabs that received a group, in their original order,
							// so Y in the example above is dropped.
							ArrayList<String> storeList = new ArrayList<String>();
							for (String tag : tabTags) {
								if (tagPlayListMap.containsKey(tag))
									storeList.add(tag);
							}
							
							tabTags.clear();
							tabTags.addAll(storeList);
							
							// With tabs, the list moves up under the strip. Selecting tab 0 is
							// posted so that it runs after setTabs. It calls slidePage(0), which
							// does nothing while tagSlidePosition is 0.
							if (tabTags.size() > 0) {
								tagTabs.setVisibility(View.VISIBLE);
								tagTabs.setTabs(tabTags);
								RelativeLayout.LayoutParams rlLayout = (RelativeLayout.LayoutParams) listContainer.getLayoutParams();
								rlLayout.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_12);
								listContainer.setLayoutParams(rlLayout);
								tagTabs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									@Override
									public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
										slidePage(position);
									}
									@Override
									public void onNothingSelected(AdapterView<?> parent) {

									}
								});
								tagTabs.post(new Runnable() {
									@Override
									public void run() {
										tagTabs.selectItem(0);
									}
								});
							} else {
								// Without tabs, the strip is cleared and hidden and the list gets
								// a larger top margin.
								tagTabs.setTabs((ArrayList<String>) null);
								tagTabs.setVisibility(View.GONE);
								RelativeLayout.LayoutParams rlLayout = (RelativeLayout.LayoutParams) listContainer.getLayoutParams();
								rlLayout.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_70);
								listContainer.setLayoutParams(rlLayout);
							}			
								
							// The full playlist is always drawn first, and a tab only swaps in its
							// group through slidePage.
							topicListView.setData(webVideoPlayList, historyList);
							activePlayList = webVideoPlayList;
							loadThumbnail(webVideoPlayList.getThumbnail(), thumbnailView);
							// Marks the screen as loaded, then starts autoplay when the embedded
							// player is on.
							resumePending = true;
							if (overlayEnabled) startPlayback();
						}
					});
				return;
			}
		} else {
			// Next page: the results are appended. Loading is reset on the UI thread after
			// pageIndex moves on, so a redraw in between cannot ask for the same page again.
			if(((Integer) requestType) == 1 && object != null && (object instanceof String)){
				final ArrayList<WebVideoPlayList> results = WebVideoPlayList.parseWebvideoPlayListFromSearchJson((String) object);
				Utility.runInUIThread(new Runnable() {
					public void run() {
						pageIndex++;
						tagResultListView.appendResults(results);
						tagResultAdapter.resetLoading();
						hideLoading();
					}
				});
				return;
			}
			if(((Integer) requestType) == 0 && object != null && (object instanceof String)){
				JSONObject json = JsonUtil.getJsonObject((String) object);
				if(json != null){
					int totalCount = JsonUtil.getJsonInt(json, "total", 0);
					// Ceiling division. Total 61 gives 61 % 30 = 1, so 2 + 1 = 3 pages. Total 60
					// gives 2, and total 0 gives 0, so load-more stops at once.
					pageCount = totalCount % pageSize == 0 ? totalCount / pageSize : (totalCount / pageSize) + 1;
				}
				final ArrayList<WebVideoPlayList> results = WebVideoPlayList.parseWebvideoPlayListFromSearchJson((String) object);
				Utility.runInUIThread(new Runnable() {
					public void run() {
						pageIndex++;
						// A first page replaces the old results and selects the first row.
						// pageIndex then becomes 2.
						tagResultListView.setResults(results);
						tagResultListView.selectItem(0);
						// A new first page clears a load-more left pending by the previous tag.
						tagResultAdapter.resetLoading();
						hideLoading();
					}
				});
				return;
			}
		}
		// Anything not handled above is reported as error code 2.
		RequestError(requestType, 2, null);
	}

	@Override
	public void RequestError(Object requestType, final int ErrorCode, String Message) {
		if (isDestroyed()) return;
		if (((Integer) requestType) == 1)
			tagResultAdapter.resetLoading();
		if (handler != null) {
			handler.post(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				DimenUtil.showError(ErrorCode);
			}
		});
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Search and Menu are swallowed here. Menu in fullscreen is handled in onKeyUp.
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Volume keys keep their default handling. The volume display is refreshed 10 ms
			// later, after that handling has run.
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						PlayerControlHelper.getInstance().updateVolume();
					}
				}, 10);
			}
			return super.onKeyDown(keyCode, event);
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						PlayerControlHelper.getInstance().updateVolume();
					}
				}, 10);
			}
			return super.onKeyDown(keyCode, event);
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						PlayerControlHelper.getInstance().updateVolume();
					}
				}, 10);
			}
			return super.onKeyDown(keyCode, event);
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			// Media keys act only while the fullscreen controller is visible, and are consumed
			// either way. The command sent depends on isPlaying; next and previous send 1005 with
			// true and false.
			if (playerController != null && playerController.getVisibility() == View.VISIBLE) {
				if (playerController.isPlaying()) {
					playerController.sendCommand(1001, null);
				} else {
					playerController.sendCommand(1000, null);
				}
			}
			return true;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			if (playerController != null && playerController.getVisibility() == View.VISIBLE) {
				playerController.sendCommand(1005, true);
			}
			return true;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			if (playerController != null && playerController.getVisibility() == View.VISIBLE) {
				playerController.sendCommand(1005, false);
			}
			return true;
		case KeyEvent.KEYCODE_MENU:
			return true;
		case KeyEvent.KEYCODE_BACK:
			// Back in fullscreen is consumed on key-down so that onKeyUp can handle it.
			if (playerController != null && playerController.getVisibility() == View.VISIBLE) {
				return true;
			}
			break;
		}

		// On TV with the embedded player visible, Up from the play button goes to the tag chips,
		// then the author chips, then the overlay, and remembers the button. Right clears the
		// flags and enters the topic list.
		if (playNowButton.hasFocus()) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP && playerPresenter != null && playerLayout.getVisibility() == View.VISIBLE && Utility.isTV()) {
				playNowFocused = true;
				if (!tagsTabs.isEmpty())
					tagsTabs.requestFocus();
				else if (!authorTabs.isEmpty())
					authorTabs.requestFocus();
				else {
					overlayView.bringToFront();
					overlayView.requestFocus();
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				tagsFocusFlag = authorsFocusFlag = tagFocusFlag = false;
				topicListView.requestFocus();
				return true;
			}
		}
		// Same Up route from the favorite button, remembering that the favorite button was the
		// origin.
		if (favoriteButton.hasFocus() && keyCode == KeyEvent.KEYCODE_DPAD_UP && playerPresenter != null && playerLayout.getVisibility() == View.VISIBLE && Utility.isTV()) {
			playNowFocused = false;
			if (!tagsTabs.isEmpty())
				tagsTabs.requestFocus();
			else if (!authorTabs.isEmpty())
				authorTabs.requestFocus();
			else {
				overlayView.bringToFront();
				overlayView.requestFocus();
			}
			return true;
		}
		// From the overlay, Right goes to the topic list or the tag strip depending on
		// overlayToListFlag. Down goes to the author chips, the tag chips, or the remembered
		// button. Left and Up are consumed.
		if (overlayView.hasFocus()) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				tagsFocusFlag = authorsFocusFlag = false;
				if (!tagTabs.isEmpty()) {
					tagFocusFlag = true;
					if (overlayToListFlag)
						topicListView.requestFocus();
					else
						tagTabs.requestFocus();
				} else {
					tagFocusFlag = true;
					topicListView.requestFocus();
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				if (!authorTabs.isEmpty())
					authorTabs.requestFocus();
				else if (!tagsTabs.isEmpty())
					tagsTabs.requestFocus();
				else if (playNowFocused)
					playNowButton.requestFocus();
				else
					favoriteButton.requestFocus();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP)
				return true;
		}
		// Moves focus without an early return. The method still consumes the key through the final
		// return.
		if (tagTabs.hasFocus() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			topicListView.requestFocus();
		} else if (topicListView.hasFocus() && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (authorsFocusFlag && !authorTabs.isEmpty())
				authorTabs.requestFocus();
			else if (tagsFocusFlag && !tagsTabs.isEmpty())
				tagsTabs.requestFocus();
			else if (playerPresenter != null && playerLayout.getVisibility() == View.VISIBLE && Utility.isTV()) {
				if (tagFocusFlag) {
					overlayToListFlag = true;
					overlayView.requestFocus();
				} else
					playNowButton.requestFocus();
			} else
				playNowButton.requestFocus();
		} else if (episodeListView.hasFocus() && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			topicListView.requestFocus();
		} else {
			// The tag chips sit below the author chips, so Up goes to the authors or the overlay
			// and Down returns to the remembered button.
			if (tagsTabs.hasFocus()) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					if (!authorTabs.isEmpty())
						authorTabs.requestFocus();
					else {
						overlayView.bringToFront();
						overlayView.requestFocus();
					}
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					if (playNowFocused)
						playNowButton.requestFocus();
					else
						favoriteButton.requestFocus();
					return true;
				}
			}
			if (authorTabs.hasFocus()) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP && playerPresenter != null && playerLayout.getVisibility() == View.VISIBLE && Utility.isTV()) {
					overlayView.bringToFront();
					overlayView.requestFocus();
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					if (!tagsTabs.isEmpty())
						tagsTabs.requestFocus();
					else if (playNowFocused)
						playNowButton.requestFocus();
					else
						favoriteButton.requestFocus();
					return true;
				}
			}
			// Inside the search panel, Right moves to the results only when there are any, and
			// Left stops at the navigation column.
			if (tagNavigationView.hasFocus()) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					if(tagResultListView.getResultCount() > 0)
						tagResultListView.requestFocus();
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
					return true;
			}
			// Keys not routed above go to the default handling. Routed keys are consumed by the
			// final return.
			if (tagResultListView.hasFocus() && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (tagNavigationView.getScrollView() != null)
					tagNavigationView.getScrollView().requestFocus();
			} else
				return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	@Override
	public void notify(final String key, Object param1, final Object param2) {
		// Notifications are ignored once the activity is finishing. The work is moved onto the UI
		// thread or the inherited handler before it touches views.
		if (isFinishing())
			return;
		if ("notify_fliptopic_show_episode_listview".equals(key)) {
			// param2 is parsed as the playlist row whose episodes are shown.
			if (param2 != null) {
				Utility.runInUIThread(new Runnable() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						episodeListView.setData(activePlayList, Utility.parseInt(param2), historyList);
						episodeListView.selectItem(episodeListView.selectedIndex);
						episodeListView.showList(true, true);
						topicListView.onEpisodeListShown();
					}
				});
			}
		} else if ("notify_fliptopic_hide_episode_listview".equals(key)) {
			Utility.runInUIThread(new Runnable() {
				@Override
				public void run() {
					episodeListView.isReady = false;
					episodeListView.selectedIndex = 0;
					episodeListView.showList(false, true);
				}
			});
		} else if ("notify_fliptopic_listview_high_light_single".equals(key)) {
			// Highlight changes are delayed by 100 ms.
			if (handler != null)
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						topicListView.setHighlightSingle(true);
					}
				}, 100);
		} else if ("notify_fliptopic_listview_restore_all_opacity".equals(key)) {
			if (handler != null)
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						topicListView.setHighlightSingle(false);
					}
				}, 100);
		} else if ("notify_fliptopic_playitem_recent".equals(key)) {
			if (param2 != null) {
				refreshPlayListView();
			}
		} else if ("notify_fliptopic_playhistory_update".equals(key)) {
			if (param2 != null) {
				if (handler != null)
					handler.post(new Runnable() {
						@Override
						public void run() {
							addHistory(param2);
						}
					});
			}		
		} else if ("notify_fliptopic_playwebvideolist_complete".equals(key)) {
			// After the whole list finishes, the index resets to the first row and episode and
			// focus returns to the play button.
			if (playNowButton != null)
				playNowButton.requestFocus();
			if (activePlayList != null)
				activePlayList.setIndex(0, 0);
		} else if ("notify_fliptopic_currentplayitem_changed".equals(key)) {
			// The new label is what onKeyUp compares against to turn Back into the exit sequence.
			if (handler != null && playerPresenter != null && param2 != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						playNowButton.setContent(R.drawable.fliptopic_fullscreen, getString(R.string.fliptopic_fullscreen_play), null, 0);
						refreshPlayListView();
					}
				});
			}
		} else if ("notify_fliptopic_readytoplay".equals(key)) {
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Replaces the color_black_50 background that startPlayback set while the
						// player was loading.
						playerLayout.setBackgroundColor(getResources().getColor(R.color.color_black));
					}
				});
			}
		}
	}

	/**
	 * Nested posts let work already queued on the handler, such as setData in RequestComplete, run
	 * first. If the current row has more than one episode, it opens that row's episode list and
	 * selects the current episode; otherwise it only selects the row. A third post refreshes both
	 * selections once those changes are applied, and each hop rechecks fields that onDestroy may
	 * have nulled.
	 */
	private void refreshPlayListView() {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (handler == null) return;
					handler.post(new Runnable() {
						@SuppressLint("NewApi")
						@Override
						public void run() {
							if (activePlayList == null || topicListView == null || episodeListView == null || handler == null) return;
							PlayList pl = activePlayList.getPlayList(activePlayList.getIndex());
							if(pl != null) {
								if (pl.size() > 1) {
									episodeListView.selectedIndex = activePlayList.getSubIndex();
									episodeListView.isReady = false;
									topicListView.selectItem(activePlayList.getIndex());
									topicListView.onEpisodeListShown();
									episodeListView.showList(true, false);
									episodeListView.setData(activePlayList, activePlayList.getIndex(), historyList);
									episodeListView.selectItem(activePlayList.getSubIndex());
								} else {
									topicListView.selectItem(activePlayList.getIndex());
								}
								if (handler != null)
								handler.post(new Runnable() {
									public void run() {
										if (handler == null) return;
										if (episodeListView != null) {
											episodeListView.refreshSelection();
											if (episodeListView.getVisibility() == View.VISIBLE)
												episodeListView.isReady = true;
										}
										if (topicListView != null)
											topicListView.refreshSelection();
									}
								});
							}
						}
					});
				}
			});
		}
	}
	
	/**
	 * Accepts only a VodPlayListHistory for the active playlist's id. An entry whose id, itemId
	 * and episodeId all match an existing one is skipped, and other types are ignored.
	 */
	public final void addHistory(Object param) {
		if (historyList == null || param == null)
			return;
		VodPlayListHistory history = null;
		if (param instanceof VodPlayListHistory) {
			VodPlayListHistory vh = (VodPlayListHistory) param;
			if (activePlayList != null && activePlayList.getId() == vh.id) {
				for (VodPlayListHistory h : historyList) {
					if (h.id == vh.id && h.itemId == vh.itemId && h.episodeId == vh.episodeId)
						return;
				}
				history = vh;
			} else
				return;			
		}
		if (history != null)
			historyList.add(history);
	}
	
	@Override
	public final void playFirstItem() {
		// If the open player is already on the first item, it replays the list in place. Otherwise
		// startPlayback runs, creating the player if needed. Either way the position resets to 0
		// first.
		if (activePlayList != null) {
			boolean isPlaying = overlayEnabled && playerPresenter != null && !playerPresenter.isClosing() && activePlayList.getItem(0) != null && activePlayList.getItem(0).equals(activePlayList.getCurrentItem());
			
			activePlayList.setCurrentPos(0);

			if (overlayEnabled) {
				if (isPlaying && playerPresenter != null && !playerPresenter.isClosing())
					playerPresenter.play(activePlayList);
				else
					startPlayback();
			} else {
				ObserverManager.getInstance().notify("notify_playactivity_begin", null, activePlayList);
			}
		}
	}
	
	@Override
	public final boolean showLoadingPopup() {
		return false;
	}
	
	/**
	 * Needs an existing player. If the player area is still hidden, entering fullscreen starts
	 * playback instead. Sizing uses the content view and is skipped until it has a non-zero width
	 * and height.
	 */
	private void setPlayerFullscreen(boolean fullscreen) {
		if (playerPresenter == null || playerLayout == null)
			return;
		if (fullscreen) {
			// Background views stop taking clicks while fullscreen so they cannot trigger it
			// again. Leaving fullscreen turns clicks back on.
			setPlayerClickable(false);
			if (playerLayout.getVisibility() != View.VISIBLE) {
				startPlayback();
			} else {
				View v = findViewById(android.R.id.content);
				if (v != null) {
					int width = v.getWidth();
					int height = v.getHeight();
					if (width > 0 && height > 0) {
						playerLayout.setBackgroundColor(getResources().getColor(R.color.color_black));
						// The fullscreen controller is inflated once and reused. Player controls
						// move between it and the overlay controller.
						if (playerController == null) {
							playerController = (PlayerController) LayoutInflater.from(this).inflate(R.layout.playerui_layout, null);
							playerController.setPlayer(playerPresenter);
							playerLayout.addView(playerController, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						}
						playerController.setVisibility(View.VISIBLE);
						overlayPlayer.setVisibility(View.GONE);
						RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) playerLayout.getLayoutParams();
						layoutParam.setMargins(0, 0, 0, 0);
						layoutParam.width = width;
						layoutParam.height = height;
						playerLayout.setLayoutParams(layoutParam);
						overlayPlayer.setSize(width, height);
						playerPresenter.setControls((PlayerControls) playerController);
					}
				}
			}
		} else {
			setPlayerClickable(true);
			// A player paused in fullscreen resumes when the embedded size returns. The embedded
			// size is 488 x 275 dp, 104 dp from the top.
			if (playerPresenter != null && playerPresenter.isPaused()) {
				playerPresenter.resume();
				playerController.onPlayStateChanged(true);
			}
			playerController.setVisibility(View.GONE);
			overlayPlayer.setVisibility(View.VISIBLE);
			int width = getResources().getDimensionPixelSize(R.dimen.dp_488);
			int height = getResources().getDimensionPixelSize(R.dimen.dp_275);
			int marginTop = getResources().getDimensionPixelSize(R.dimen.dp_104);
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(width, height);
			layout.topMargin = marginTop;
			playerLayout.setLayoutParams(layout);
			overlayPlayer.setSize(width, height);
			playerPresenter.setControls((PlayerControls) overlayPlayer);
		}
	}
	
	private void setPlayerClickable(boolean clickable) {
		if (playerLayout != null)
			playerLayout.setClickable(clickable);
		if (playNowButton != null)
			playNowButton.setClickable(clickable);
		if (overlayView != null)
			overlayView.setClickable(clickable);
		if (favoriteButton != null)
			favoriteButton.setClickable(clickable);
	}
	
	final void startPlayback() {
		if (playerLayout == null || activePlayList == null) 
			return;
		// When checkNetwork fails but checkRealNetwork passes, a dialog is shown; with no network
		// at all a message is shown. Either way nothing plays.
		if (!Utility.checkNetwork()) {
			if (Utility.checkRealNetwork()) {
				Utility.postInUIThread(new Runnable() {
					@Override
					public void run() {
						if (Utility.getCurrentContext() == null)
							return;
						Utility.showDialog(
								new DialogBuilder(Utility.getCurrentContext(), 
								R.layout.dialog_simple_layout)
								.setTitle(R.string.dialog_network_title)
								.setContent(R.string.toast_allow3g)
								.setButton(R.id.DialogButton1, R.string.ok, null)
								.createDialog((View.OnClickListener) null));
					}
				}, 0);
			} else
				DimenUtil.showNoNetwork();
			return;
		}
		if (playerLayout == null || activePlayList == null)
			return;
		
			if (playerLayout.getVisibility() != View.VISIBLE)
				playerLayout.setBackgroundColor(getResources().getColor(R.color.color_black_50));
			playerLayout.setVisibility(View.VISIBLE);
			// The first call creates the player from the start item, records a WillPlay stat and
			// wires the player to both controllers. Later calls reuse the player. A null start
			// item leaves the area visible with nothing playing.
			if (playerPresenter == null) {
				PlayItem playItem = activePlayList.getStartItem();
				if (playItem != null) {
					DomainStats.trackPlaySession(playItem.getSessionId(), EventType.WillPlay, ResultCode.Play_VodPlayList, playItem, activePlayList);
					playerPresenter = new PlayerController2(this, this, (PlayerView) playerLayout.findViewById(R.id.PlayerView));
					overlayPlayer.setPlayer(playerPresenter);
					if (playerController != null)
						playerController.setPlayer(playerPresenter);
					playerPresenter.setPlaySource(activePlayList, overlayPlayer);
					playerPresenter.play();
				}
			} else {
				playerPresenter.play(activePlayList);
			}			
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && playerPresenter != null) {
			playerPresenter.onWindowFocused();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The player's key handler sees keys first, then the visible fullscreen controller. Only
		// unhandled keys reach onKeyDown and onKeyUp.
		if ((playerPresenter != null) && (playerPresenter.getKeyHandler() != null) 
				&& playerPresenter.getKeyHandler().dispatchKey(event)) {
			return true;
		} else if (playerController != null && playerController.getVisibility() == View.VISIBLE
				&& playerController.handleKeyEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (playerPresenter != null) {
			playerPresenter.onActivityPause(this);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Returning with a live player only forwards the start. If the player is closing and a
		// playlist is loaded, the reference is dropped and detached, fullscreen is undone, and
		// playback restarts after 500 ms unless a player was created in the meantime.
		if (playerPresenter != null && !playerPresenter.isClosing()) {
			playerPresenter.onActivityStart(this);
		} else if (resumePending) {
			if (handler != null) {
				playerPresenter = null;
				
				if (overlayPlayer != null)
					overlayPlayer.setPlayer((PlayerController2) null);
				if (playerController != null)
					playerController.setPlayer((PlayerController2) null);
				
				if (playerController != null && playerController.getVisibility() == View.VISIBLE) {
					setPlayerClickable(true);
					playerController.setVisibility(View.GONE);
					overlayPlayer.setVisibility(View.VISIBLE);
					int width = getResources().getDimensionPixelSize(R.dimen.dp_488);
					int height = getResources().getDimensionPixelSize(R.dimen.dp_275);
					int marginTop = getResources().getDimensionPixelSize(R.dimen.dp_104);
					RelativeLayout.LayoutParams rl = new android.widget.RelativeLayout.LayoutParams(width, height);
					rl.topMargin = marginTop;
					playerLayout.setLayoutParams(rl);
					overlayPlayer.setSize(width, height);
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (playerPresenter == null)
							startPlayback();
					}
				}, 500);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (playerPresenter != null && playerPresenter.hasPlayback()) {
			// Saves the playback position only when there is playback.
			outState.putInt("position", playerPresenter.getCurrentPosition());
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is handled in this order: on TV, leave the results for the navigation column; then
		// close the search panel; then let the fullscreen controller handle it, or leave
		// fullscreen. With a player whose button reads fullscreen_play, the buttons use the
		// two-press exit and other areas step focus back toward the buttons.
		case KeyEvent.KEYCODE_BACK:
			if (Utility.isTV() && tagResultListView.hasFocus() && tagNavigationView.getScrollView() != null) {
				tagNavigationView.getScrollView().requestFocus();
				return true;
			}
				
			if(hideTagSearch())
				return true;
			
			if (playerController != null && playerController.getVisibility() == View.VISIBLE) {
				if (!playerController.handleBackKey())
					setPlayerFullscreen(false);
				return true;
			} else if (Utility.isTV() && playerPresenter != null && playNowButton.getLabel().equals(getString(R.string.fliptopic_fullscreen_play))) {
				if (playNowButton.hasFocus() || favoriteButton.hasFocus()) {
					handleExitPress();
					return true;
				} else if (authorTabs.hasFocus() || tagsTabs.hasFocus()) {
					if (playNowFocused)
						playNowButton.requestFocus();
					else
						favoriteButton.requestFocus();
					return true;
				} else if (topicListView.hasFocus()) {
					if (!tagTabs.isEmpty())
						tagTabs.requestFocus();
					else
						playNowButton.requestFocus();
					return true;
				} else if (overlayView.hasFocus() || tagTabs.hasFocus()) {
					playNowButton.requestFocus();
					return true;
				}
			} else if (!Utility.isTV() && playerPresenter != null &&
					playNowButton.getLabel().equals(getString(R.string.fliptopic_fullscreen_play))) {
				handleExitPress();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			if (playerController != null && playerController.getVisibility() == View.VISIBLE) {
				playerController.toggleMenu();
				return true;
			}
			break;
		}

		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Returns true only if the panel was open. It restores focus to the chip row the search came
	 * from, resumes the player that the chip listeners paused, refreshes the selection and clears
	 * the results.
	 */
	final boolean hideTagSearch() {
		if (tagSearchLayout.getVisibility() == View.VISIBLE) {
			tagSearchLayout.setVisibility(View.GONE);
			if(fromTags)
				tagsTabs.requestFocus();
			else
				authorTabs.requestFocus();
			
			if (PlayerController2.getInstance() != null) {
				PlayerController2.getInstance().resume();
			}
			if (resumePending) {
				refreshPlayListView();
			}
			tagResultAdapter.resetLoading();
			tagResultAdapter.clear();
			
			hideLoading();
			return true;
		}
		
		return false;
	}
	
	/**
	 * The first press shows a message and arms exitToastShown, which a daemon timer clears after
	 * 2100 ms. A second press inside that window cancels the toast and finishes. removeCallbacks
	 * keeps only one finishRunnable queued.
	 */
	private void handleExitPress() {
		if (handler == null) return;
		handler.removeCallbacks(finishRunnable);
		if (!exitToastShown) {
			exitToastShown = true;
			showMessage(getString(R.string.player_exit_toasttip));
			Timer timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					exitToastShown = false;
				}
			}, 2100);
		} else {
			if (toast != null) {
				toast.cancel();
				toast = null;
			}
			handler.post(finishRunnable);
		}
	}

	/**
	 * Stops the player, then finishes 100 ms later unless the activity is already finishing.
	 */
	private Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			exitToastShown = false;
			if (playerPresenter != null)
				playerPresenter.stop();
			if (handler == null || isFinishing()) return;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					FlipTopicActivity.this.finish();
				}
			}, 100);
		}
	};
	
	private int dimenToPixel(int id) {
		return getResources().getDimensionPixelSize(id);
	}
}
