/*
 * Shows the detail screen for one web video and lets the user swap the right-hand area between an
 * info panel and three grids that are inflated on first use: episodes of one collection, related
 * videos and related albums. Clicks on the left widget are routed by the clicked view's tag, and
 * most panel switches slide the visible panel out with a 150 ms TranslateAnimation, then show the
 * next panel from that animation's end callback. Data is fetched from WebVideoContext through
 * Utility.runInBackground, and every result reaches the views through Utility.runInUIThread.
 * loadVideoInfo runs from onAppPrepared, from switchVideo or after a new intent, and builds or
 * refreshes webVideo before binding the info view. playEpisode and playItem turn an episode choice
 * into a play list announced through ObserverManager, or into a TransferDispatcher call. Fields
 * such as webVideoId, selectedItemTag and mRequestViewFlag carry the screen's state across these
 * animations and asynchronous loads.
 */
package com.jalronor.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.BitmapBlur;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.TransferDispatcher;
import com.jalronor.android.DomainStats;
import com.jalronor.android.adapter.EpisodeListAdapter;
import com.jalronor.android.adapter.WebVideoInfoRelatedAdapter;
import com.jalronor.android.adapter.WebVideoRelatedAlbumAdapter;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.MListItemData;
import com.jalronor.android.model.MTextData;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoCollection;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.model.WebVideoItemCollection;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.partner.PaidContent;
import com.jalronor.android.partner.PaidContent2;
import com.jalronor.android.partner.PaidContentManager;
import com.jalronor.android.partner.SponsoredContent;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.SearchStarView;
import com.jalronor.android.view.WebVideoInfoView;
import com.jalronor.android.view.WebVideoLeftWidget;
import com.jalronor.android.view.widget.CustomGridView;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebVideoActivity extends MRBaseActivity implements MRObserver
{
	/**
	 * Id of the video this screen shows; 0 means none. onCreate finishes the activity when it
	 * stays at or below 0. Asynchronous results are compared against it, so a response for a video
	 * the user has already left is dropped.
	 */
	int webVideoId = 0;
	/**
	 * Model of the shown video. It is set to null whenever the id changes, which tells
	 * loadVideoInfo to rebuild it from the fetched info rather than reuse a model left in the
	 * shared context.
	 */
	private WebVideo webVideo;
	/**
	 * Each stub is set to null right after it is inflated, so each panel is inflated at most once;
	 * a null stub means the matching view field already holds the inflated panel.
	 */
	private ViewStub infoViewStub = null;
	private ViewStub relatedVideoStub = null;
	private ViewStub episodeListStub = null;
	private ViewStub relatedAlbumStub = null;
	/**
	 * These grids stay null until first shown, so every access outside their own setup checks for
	 * null first.
	 */
	CustomGridView relatedVideoGrid = null;
	CustomGridView episodeGrid = null;
	CustomGridView relatedAlbumGrid = null;
	WebVideoLeftWidget leftWidget = null;
	private WebVideoInfoView infoView = null;
	private TextView titleText = null;
	private TextView updateNumText = null;
	private SearchStarView searchStarView;
	/**
	 * Set by notify when the shown video's play position changes, and consumed once in onResume to
	 * refresh the play buttons and the episode history marks.
	 */
	private boolean playPositionChanged = false;
	/**
	 * View that held focus when the star panel opened; hideSearchStar gives focus back to it.
	 */
	private View savedFocus = null;
	/**
	 * True once the info view has been bound for the current id; reset at the start of each load.
	 * The detail click only hides the loading indicator when this is set, and the TV back handling
	 * needs it too.
	 */
	private boolean dataLoaded = false;
	/**
	 * Tag of the left-widget episode item whose collection the grid shows, or -1 for detail and
	 * the related panels. A click with the same tag is ignored, and comparing a new tag with it
	 * picks the slide direction.
	 */
	private int selectedItemTag = -1;
	/**
	 * Set to 0 when the episode grid comes in after the old panel slid up and 1 after it slid
	 * down; loadVideoInfo resets it to -1.
	 */
	int selectedGridIndex = -1;
	/**
	 * Set to 0 or 1 before the related video grid is shown, depending on which panel was visible
	 * when the switch began.
	 */
	int pendingGridType = -1;
	/**
	 * True when the intent carried fromusercmd. Its negation is passed as the last argument of the
	 * WebVideoContext loads, and when set, loadVideoInfo clears info.mInfo before binding.
	 */
	boolean fromUserCommand = false;
	/**
	 * Value of the arg extra, dispatched through TransferDispatcher after the info loads unless
	 * autoPlay is set. It is cleared after that load, on pause and on destroy, so it fires at most
	 * once.
	 */
	private String pendingArg = null;
	/**
	 * True when the autoPlay extra parses to 1; the next load then starts playEpisode(-1) once and
	 * clears it.
	 */
	private boolean autoPlay = false;
	/**
	 * Keeps hideSearchStar from starting a second slide-out while one is running.
	 */
	private boolean searchStarHiding = false;
	// 0: idle, 1: next view requested, -1: previous view requested, 99: waiting before the next request
	private int mRequestViewFlag = 0;
	/**
	 * Posted with a delay to reset mRequestViewFlag to 0. After a first press it allows a second
	 * press within 3 seconds to act; after an action, the flag sits at 99 for 1 second, blocking
	 * further requests.
	 */
	private Runnable mRequestViewRunnable = new Runnable() {
		@Override
		public void run() {
			mRequestViewFlag = 0;
		}
	};

	/**
	 * Resolves which video to show. The webVideoId extra wins; if it differs from the context's
	 * current video, that video is dropped from the context. Without the extra, the context
	 * video's id is used. Example: extra 42 with context video 7 leaves webVideo null and id 42;
	 * no extra with context video 7 gives id 7. If neither yields a positive id, the activity
	 * finishes without building views. No data is fetched here; the first load waits for
	 * onAppPrepared.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webvideo_layout);
		
		webVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
		webVideoId = 0;
		// The restored marker comes from onSaveInstanceState, so a recreated activity does not
		// dispatch the launching arg a second time.
		if (getIntent().hasExtra("arg") && (savedInstanceState==null || !savedInstanceState.containsKey("restored")))
			pendingArg = getIntent().getStringExtra("arg");
		
		if (getIntent().hasExtra("fromusercmd"))
			fromUserCommand = true;
		
		if (getIntent().hasExtra("webVideoId"))
			webVideoId = getIntent().getIntExtra("webVideoId", 0);
		
		if (webVideoId > 0 && webVideo!=null && webVideo.id!=webVideoId) {
			webVideo = null;
			WebVideoContext.shareInstance.setCurrentWebVideo(null);
		}
		else if (webVideoId <= 0 && webVideo!=null)
			webVideoId = webVideo.id;
		
		if (webVideoId <= 0) {
			finish();
		}
		else
		{
			if (getIntent().hasExtra("autoPlay"))
				autoPlay = (Utility.parseInt(getIntent().getExtras().get("autoPlay"), 0) == 1);
			
			titleText = (TextView)findViewById(R.id.Title);
			updateNumText = (TextView)findViewById(R.id.UpdateNumTxt);
			
			leftWidget = (WebVideoLeftWidget)findViewById(R.id.LeftWidget);
			// Tag -1 selects detail, -3 related videos, -4 related albums, and any other tag is a
			// collection index for the episode grid. The first matching visible panel in each
			// branch decides which slide runs.
			leftWidget.setItemClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if ((Integer)v.getTag() == -1) { // Detail
						
						// While the first info load is still running, the loading indicator is
						// left in place.
						if (dataLoaded)
							hideLoading();
						
						selectedItemTag = -1;
						
						// Blocks focus from entering the left widget's children during the
						// transition, unless the widget already holds focus. The end callbacks and
						// the load callbacks set FOCUS_AFTER_DESCENDANTS again.
						if (!leftWidget.hasFocus())
							leftWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
						
						if (relatedVideoGrid!=null && relatedVideoGrid.getVisibility()==View.VISIBLE) {
							relatedVideoGrid.setVisibility(View.GONE);
							
							// Moves the grid down by its own bottom coordinate, pushing it out
							// below before the info view drops in.
							TranslateAnimation ani2 = new TranslateAnimation(0, 0, 0, relatedVideoGrid.getBottom());
							ani2.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// Clearing the animation removes the fill-after offset, so the
									// grid sits at its layout position the next time it is shown.
									relatedVideoGrid.clearAnimation();
									
									if (episodeGrid != null)
										episodeGrid.setVisibility(View.GONE);
									
									if (relatedAlbumGrid!=null)
										relatedAlbumGrid.setVisibility(View.GONE);
									
									infoView.setVisibility(View.VISIBLE);
									// Starts the info view above its place, offset by its bottom
									// coordinate, and slides it down to rest.
									TranslateAnimation ani = new TranslateAnimation(0, 0, -infoView.getBottom(), 0);
									ani.setAnimationListener(new AnimationListener() {

										@Override
										public void onAnimationStart(
												Animation animation) {
										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
											infoView.clearAnimation();
											// On TV, focus moves to the play button only when the
											// user has not moved into the left widget during the
											// slide; only then is the widget's focusability
											// restored.
											if (!leftWidget.hasFocus() && Utility.isTV()) {
												infoView.getPlayButton().requestFocus();
												leftWidget.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
											}
										}
										
									});
									ani.setDuration(150);
									ani.setFillAfter(true);
									infoView.startAnimation(ani);
								}
								
							});
							ani2.setDuration(150);
							ani2.setFillAfter(true);
							relatedVideoGrid.startAnimation(ani2);
						}
						else if (episodeGrid!=null && episodeGrid.getVisibility()==View.VISIBLE) {
							episodeGrid.setVisibility(View.GONE);
							TranslateAnimation ani2 = new TranslateAnimation(0, 0, 0, episodeGrid.getBottom());
							ani2.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									episodeGrid.clearAnimation();
									if (relatedVideoGrid != null)
										relatedVideoGrid.setVisibility(View.GONE);
									if (relatedAlbumGrid != null)
										relatedAlbumGrid.setVisibility(View.GONE);
									infoView.setVisibility(View.VISIBLE);
									TranslateAnimation ani = new TranslateAnimation(0, 0, -infoView.getBottom(), 0);
									ani.setAnimationListener(new AnimationListener() {

										@Override
										public void onAnimationStart(
												Animation animation) {
										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
											infoView.clearAnimation();
											if (!leftWidget.hasFocus() && Utility.isTV()) {
												infoView.getPlayButton().requestFocus();
												leftWidget.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
											}
										}
										
									});
									ani.setDuration(150);
									ani.setFillAfter(true);
									infoView.startAnimation(ani);
								}
				
							});
							ani2.setDuration(150);
							ani2.setFillAfter(true);
							episodeGrid.startAnimation(ani2);
						}
						else if (relatedAlbumGrid!=null && relatedAlbumGrid.getVisibility()==View.VISIBLE) {
							relatedAlbumGrid.setVisibility(View.GONE);
							
							TranslateAnimation ani2 = new TranslateAnimation(0, 0, 0, relatedAlbumGrid.getBottom());
							ani2.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									relatedAlbumGrid.clearAnimation();
									
									if (relatedVideoGrid != null)
										relatedVideoGrid.setVisibility(View.GONE);
									if (episodeGrid != null)
										episodeGrid.setVisibility(View.GONE);
									infoView.setVisibility(View.VISIBLE);
									TranslateAnimation ani = new TranslateAnimation(0, 0, -infoView.getBottom(), 0);
									ani.setAnimationListener(new AnimationListener() {

										@Override
										public void onAnimationStart(
												Animation animation) {
										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
											infoView.clearAnimation();
											if (!leftWidget.hasFocus() && Utility.isTV()) {
												infoView.getPlayButton().requestFocus();
												leftWidget.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
											}
										}
										
									});
									ani.setDuration(150);
									ani.setFillAfter(true);
									infoView.startAnimation(ani);
								}
				
							});
							ani2.setDuration(150);
							ani2.setFillAfter(true);
							relatedAlbumGrid.startAnimation(ani2);
						}
						else if (infoView!=null && infoView.getVisibility()!=View.VISIBLE) {
							
							// No grid is visible but the info view is hidden, for example before
							// the first grid was shown, so the info view slides straight in.
							infoView.setVisibility(View.VISIBLE);
							TranslateAnimation ani = new TranslateAnimation(0, 0, -infoView.getBottom(), 0);
							ani.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									infoView.clearAnimation();
								
									if (!leftWidget.hasFocus() && Utility.isTV()) {
										infoView.getPlayButton().requestFocus();
										leftWidget.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
									}
									
								}
								
							});
							ani.setDuration(150);
							ani.setFillAfter(true);
							infoView.startAnimation(ani);
						}
					}
					else if ((Integer)v.getTag() == -2) {
						
					}
					else if ((Integer)v.getTag() == -3) // Related videos
					{
						// Related videos: whichever panel is visible slides away and
						// showRelatedVideos runs when that animation ends, hiding the other grids
						// first.
						selectedItemTag = -1;
						if (!leftWidget.hasFocus())
							leftWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
						if (infoView!=null && infoView.getVisibility()==View.VISIBLE) {
							// Marks that the related grid is entered from the info or episode
							// panel, both of which slide upward.
							pendingGridType = 0;
							infoView.setVisibility(View.GONE);
							TranslateAnimation ani2 = new TranslateAnimation(0, 0, 0, -infoView.getBottom());
							ani2.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									infoView.clearAnimation();
									if (episodeGrid != null)
										episodeGrid.setVisibility(View.GONE);
									if (relatedAlbumGrid != null)
										relatedAlbumGrid.setVisibility(View.GONE);
									// showRelatedVideos returns early when the loading indicator
									// is showing, so a click during a load only hides the info
									// view.
									showRelatedVideos(webVideoId);
								}
								
							});
							ani2.setDuration(150);
							ani2.setFillAfter(true);
							infoView.startAnimation(ani2);
						}
						else if (episodeGrid!=null && episodeGrid.getVisibility()==View.VISIBLE) {
							
							pendingGridType = 0;
							episodeGrid.setVisibility(View.GONE);
							TranslateAnimation ani2 = new TranslateAnimation(0, 0, 0, -episodeGrid.getBottom());
							ani2.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									episodeGrid.clearAnimation();
									infoView.setVisibility(View.GONE);
									if (relatedAlbumGrid != null)
										relatedAlbumGrid.setVisibility(View.GONE);
									showRelatedVideos(webVideoId);
								}
								
							});
							ani2.setDuration(150);
							ani2.setFillAfter(true);
							episodeGrid.startAnimation(ani2);
							
						}
						else if (relatedAlbumGrid!=null && relatedAlbumGrid.getVisibility()==View.VISIBLE) {
							// Coming from the album grid, the old panel slides down instead of up,
							// and pendingGridType records 1 instead of 0.
							pendingGridType = 1;
							relatedAlbumGrid.setVisibility(View.GONE);
							TranslateAnimation ani2 = new TranslateAnimation(0, 0, 0, relatedAlbumGrid.getBottom());
							ani2.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									relatedAlbumGrid.clearAnimation();
									infoView.setVisibility(View.GONE);
									
									if (episodeGrid != null)
										episodeGrid.setVisibility(View.GONE);
									showRelatedVideos(webVideoId);
								}	
								
							});
							ani2.setDuration(150);
							ani2.setFillAfter(true);
							relatedAlbumGrid.startAnimation(ani2);
						}
					}
					else if ((Integer)v.getTag() == -4) // RelatedAlbum
					{
						// Related albums: same pattern as related videos, with showRelatedAlbums
						// called after the visible panel slides out.
						selectedItemTag = -1;
						if (!leftWidget.hasFocus())
							leftWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
						if (infoView!=null && infoView.getVisibility()==View.VISIBLE) {
							infoView.setVisibility(View.GONE);
							TranslateAnimation ani2 = new TranslateAnimation(0, 0, 0, -infoView.getBottom());
							ani2.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									infoView.clearAnimation();
									if (episodeGrid != null)
										episodeGrid.setVisibility(View.GONE);
									if (relatedVideoGrid != null)
										relatedVideoGrid.setVisibility(View.GONE);
									showRelatedAlbums(webVideoId);
								}
								
							});
							ani2.setDuration(150);
							ani2.setFillAfter(true);
							infoView.startAnimation(ani2);
						}
						else if (episodeGrid!=null && episodeGrid.getVisibility()==View.VISIBLE) {
							episodeGrid.setVisibility(View.GONE);
							TranslateAnimation ani2 = new TranslateAnimation(0, 0, 0, -episodeGrid.getBottom());
							ani2.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									episodeGrid.clearAnimation();
									infoView.setVisibility(View.GONE);
									if (relatedVideoGrid != null)
										relatedVideoGrid.setVisibility(View.GONE);
									showRelatedAlbums(webVideoId);
								}
							});
							ani2.setDuration(150);
							ani2.setFillAfter(true);
							episodeGrid.startAnimation(ani2);
						}
						else if (relatedVideoGrid!=null && relatedVideoGrid.getVisibility()==View.VISIBLE) {
							relatedVideoGrid.setVisibility(View.GONE);
							
							TranslateAnimation ani2 = new TranslateAnimation(0, 0, 0, -relatedVideoGrid.getBottom());
							ani2.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									relatedVideoGrid.clearAnimation();
									infoView.setVisibility(View.GONE);
									if (episodeGrid != null)
										episodeGrid.setVisibility(View.GONE);
									showRelatedAlbums(webVideoId);
								}
								
							});
							ani2.setDuration(150);
							ani2.setFillAfter(true);
							relatedVideoGrid.startAnimation(ani2);
						}
					}
					else // EpisodeItem
					{
						// The tag here is an index into the video's collections, handed to
						// playEpisodeGridInline.
						final int tag = (Integer)v.getTag();
						
						// Clicking the collection already shown does nothing, and selectedItemTag
						// is set before each slide starts, so repeated clicks during the animation
						// are also ignored.
						if (tag != selectedItemTag) {
							
							if (!leftWidget.hasFocus())
								leftWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
							if (infoView!=null && infoView.getVisibility()==View.VISIBLE) {
								selectedItemTag = tag;
								selectedGridIndex = 0;
								infoView.setVisibility(View.GONE);
								TranslateAnimation ani2 = new TranslateAnimation(0, 0, 0, -infoView.getBottom());
								ani2.setAnimationListener(new AnimationListener() {

									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										infoView.clearAnimation();
										playEpisodeGridInline(tag);
									}
									
								});
								ani2.setDuration(150);
								ani2.setFillAfter(true);
								infoView.startAnimation(ani2);
							}
							else if (relatedVideoGrid!=null && relatedVideoGrid.getVisibility()==View.VISIBLE) {
								selectedItemTag = tag;
								selectedGridIndex = 1;
								final TranslateAnimation ani2 = new TranslateAnimation(0, 0, 0, relatedVideoGrid.getBottom());
								ani2.setAnimationListener(new AnimationListener() {

									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										relatedVideoGrid.setVisibility(View.GONE);
										infoView.setVisibility(View.GONE);
										if (relatedAlbumGrid != null)
											relatedAlbumGrid.setVisibility(View.GONE);
									
										relatedVideoGrid.clearAnimation();
										playEpisodeGridInline(tag);
									}
									
								});
								ani2.setDuration(150);
								ani2.setFillAfter(true);
								relatedVideoGrid.startAnimation(ani2);
							}
							else if (relatedAlbumGrid!=null && relatedAlbumGrid.getVisibility()==View.VISIBLE) {
								selectedItemTag = tag;
								selectedGridIndex = 1;
								final TranslateAnimation ani2 = new TranslateAnimation(0, 0, 0, relatedAlbumGrid.getBottom());
								ani2.setAnimationListener(new AnimationListener() {

									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										relatedAlbumGrid.setVisibility(View.GONE);
										infoView.setVisibility(View.GONE);
										if (relatedVideoGrid != null)
											relatedVideoGrid.setVisibility(View.GONE);
									
										relatedAlbumGrid.clearAnimation();
										playEpisodeGridInline(tag);
									}
									
								});
								ani2.setDuration(150);
								ani2.setFillAfter(true);
								relatedAlbumGrid.startAnimation(ani2);
							}
							else if (episodeGrid!=null && episodeGrid.getVisibility()==View.VISIBLE) {
								
								// A higher collection index slides the current grid up and a lower
								// one slides it down. Example: with collection 2 shown, clicking 4
								// slides up and sets selectedGridIndex 0; clicking 1 slides down
								// and sets it to 1.
								if (tag > selectedItemTag) {
									selectedItemTag = tag;
									selectedGridIndex = 0;
									final TranslateAnimation ani2 = new TranslateAnimation(0, 0, 0, -episodeGrid.getBottom());
									ani2.setAnimationListener(new AnimationListener() {

										@Override
										public void onAnimationStart(Animation animation) {
										}

										@Override
										public void onAnimationRepeat(Animation animation) {
										}

										@Override
										public void onAnimationEnd(Animation animation) {
											if (relatedVideoGrid != null)
												relatedVideoGrid.setVisibility(View.GONE);
											if (relatedAlbumGrid != null)
												relatedAlbumGrid.setVisibility(View.GONE);
											infoView.setVisibility(View.GONE);
											
											episodeGrid.clearAnimation();

											playEpisodeGridInline(tag);
										}
										
									});
									ani2.setDuration(150);
									ani2.setFillAfter(true);
									episodeGrid.startAnimation(ani2);
								}								
								else {
									selectedItemTag = tag;
									selectedGridIndex = 1;
									final TranslateAnimation ani2 = new TranslateAnimation(0, 0, 0, episodeGrid.getBottom());
									ani2.setAnimationListener(new AnimationListener() {

										@Override
										public void onAnimationStart(Animation animation) {
										}

										@Override
										public void onAnimationRepeat(Animation animation) {
										}

										@Override
										public void onAnimationEnd(Animation animation) {
											if (relatedVideoGrid != null)
												relatedVideoGrid.setVisibility(View.GONE);
											infoView.setVisibility(View.GONE);
											
											episodeGrid.clearAnimation();
											
											playEpisodeGridInline(tag);
										}
										
									});
									ani2.setDuration(150);
									ani2.setFillAfter(true);
									episodeGrid.startAnimation(ani2);
								}
								
							}
						}
					}
				}
				
			});
			
			// Stubs are only looked up here; each is inflated when its panel is first needed.
			infoViewStub = (ViewStub)findViewById(R.id.WebVideoInfoViewStub);
			episodeListStub = (ViewStub)findViewById(R.id.EpisodeListViewStub);
			relatedVideoStub = (ViewStub)findViewById(R.id.RelatedVideoListViewStub);
			relatedAlbumStub = (ViewStub)findViewById(R.id.RelatedAlbumListViewStub);
			
			// Registration pairs with removeObserver in onDestroy; notify only reacts to this one
			// event.
			ObserverManager.getInstance().addObserver("notify_webvideoplayposition_changed", this);
		}
	}
	
	/**
	 * Safe to call repeatedly: after the first inflation the stub is null and the call does
	 * nothing. The info view gets the left widget as its shadow view.
	 */
	private void inflateInfoView() {
		if (infoViewStub != null)
		{
			infoView = (WebVideoInfoView)infoViewStub.inflate();
			infoViewStub = null;
			infoView.setShadowView(leftWidget);
		}
	}

	/**
	 * Called on a background thread with the fetched albums; the grid update and the loading
	 * indicator change are posted to the UI thread. If the grid does not exist, only the indicator
	 * is hidden.
	 */
	private void onRelatedAlbumsLoaded(final List albums) {
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				if (relatedAlbumGrid != null) {
					relatedAlbumGrid.setData(albums);
					relatedAlbumGrid.setDataLoading(false);
					// the panel is in: LEFT may go back to the left widget
					leftWidget.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				}
			}
		});
	}

	/**
	 * Called on a background thread, with all arguments null after a failed fetch, which empties
	 * the grid and ends its loading state. The adapter then receives the collection's history
	 * list, the video's latest history and the newest episode, so it can mark watched and new
	 * items.
	 */
	private void onEpisodeListLoaded(final List<WebVideoItem> items, final ArrayList<WebPlayHistory> historyList,
			final WebPlayHistory history, final WebVideoItem lastUpdateEpisode) {
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				if (episodeGrid != null) {
					episodeGrid.setData(items);
					episodeGrid.setDataLoading(false);
					leftWidget.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
					if (episodeGrid.getAdapter() != null)
						((EpisodeListAdapter)episodeGrid.getAdapter()).updateData(historyList, history, lastUpdateEpisode, true);
				}
			}
		});
	}

	/**
	 * Same hand-off as onRelatedAlbumsLoaded, for the related video grid.
	 */
	private void onRelatedVideosLoaded(final List videos) {
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				if (relatedVideoGrid != null) {
					relatedVideoGrid.setData(videos);
					relatedVideoGrid.setDataLoading(false);
					leftWidget.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				}
			}
		});
	}

	/**
	 * Returns without changes when the id is not the shown video, the grid is already visible, or
	 * the loading indicator is up. This drops calls from animation callbacks that finish after a
	 * switch or while another load is running.
	 */
	private void showRelatedVideos(final int videoId) {
		Utility.LogD("CustomGridView", "getRelatedData");
		if (videoId <= 0 || videoId!=webVideoId || (relatedVideoGrid!=null && relatedVideoGrid.getVisibility()==View.VISIBLE) || isLoadingShowing())
			return;
		
		if (episodeGrid != null)
			episodeGrid.setVisibility(View.GONE);
		if (relatedAlbumGrid != null)
			relatedAlbumGrid.setVisibility(View.GONE);

		// First use inflates and configures the grid. setGridLayout runs before setAdapter because
		// the adapter is built from the item width, item height and column count the grid reports.
		if (relatedVideoStub != null) {
			relatedVideoGrid = (CustomGridView)relatedVideoStub.inflate();
			relatedVideoStub = null;
			relatedVideoGrid.setLeftView(leftWidget);
			relatedVideoGrid.setGridLayout(getResources().getDimensionPixelSize(R.dimen.dp_200), getResources().getDimensionPixelSize(R.dimen.dp_312),
					getResources().getDimensionPixelSize(R.dimen.dp_16), getResources().getDimensionPixelSize(R.dimen.dp_160), getResources().getDimensionPixelSize(R.dimen.dp_240));
			relatedVideoGrid.setAdapter(new WebVideoInfoRelatedAdapter(relatedVideoGrid.getItemWidth(), relatedVideoGrid.getItemHeight(), relatedVideoGrid.getNumColumns()));
			relatedVideoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(
						AdapterView<?> parent,
						View view, int position,
						long id) {
					// A related item replaces this screen's content in place, through switchVideo
					// with source videoinfo_related.
					MListItemData videoInfo = (MListItemData)relatedVideoGrid.getItem(position);
					if (videoInfo!=null) {
						switchVideo(videoInfo.id, "videoinfo_related");
					}
				}
			});
			// onEndReached is left empty, so the grid never requests more items.
			relatedVideoGrid.setAdapterListener(new CustomGridView.AdapterListener() {

				@Override
				public void onEndReached() {
				}
			});
		}
		// The grid is shown and emptied with its loading state on before the fetch starts, so old
		// rows never appear for the new video.
		relatedVideoGrid.setVisibility(View.VISIBLE);
		relatedVideoGrid.requestFocus();
		relatedVideoGrid.setData(null);
		relatedVideoGrid.setDataLoading(true);
		showLoading();
		
		Utility.runInBackground(new Runnable() {

			@Override
			public void run() {
				// The fetch blocks this background thread; onRelatedVideosLoaded moves the result
				// back to the UI thread.
				onRelatedVideosLoaded(WebVideoContext.shareInstance.getRelatedWebVideos(videoId));
			}
		});
	}

	/**
	 * Videos whose info carries PaidContent2 never show related albums.
	 */
	private void showRelatedAlbums(final int videoId) {
		if (webVideo != null && webVideo.getVideoInfo()!=null && webVideo.getVideoInfo().paidContent != null && (webVideo.getVideoInfo().paidContent instanceof PaidContent2))
			return;
		if (videoId <= 0 || videoId!=webVideoId || (relatedAlbumGrid!=null && relatedAlbumGrid.getVisibility()==View.VISIBLE) || isLoadingShowing())
			return;
		
		if (episodeGrid != null)
			episodeGrid.setVisibility(View.GONE);
		if (relatedVideoGrid != null)
			relatedVideoGrid.setVisibility(View.GONE);

		if (relatedAlbumStub != null) {
			relatedAlbumGrid = (CustomGridView)relatedAlbumStub.inflate();
			relatedAlbumStub = null;
			relatedAlbumGrid.setLeftView(leftWidget);
			relatedAlbumGrid.setGridLayout(getResources().getDimensionPixelSize(R.dimen.dp_310), getResources().getDimensionPixelSize(R.dimen.dp_208),
					getResources().getDimensionPixelSize(R.dimen.dp_16), getResources().getDimensionPixelSize(R.dimen.dp_275), getResources().getDimensionPixelSize(R.dimen.dp_136));
			relatedAlbumGrid.setAdapter(new WebVideoRelatedAlbumAdapter(relatedAlbumGrid.getItemWidth(), relatedAlbumGrid.getItemHeight(), relatedAlbumGrid.getNumColumns()));
			relatedAlbumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(
						AdapterView<?> parent,
						View view, int position, long id) {
					MListItemData video = (MListItemData)relatedAlbumGrid.getItem(position);
					if (video!=null) {
						// An album item handles its own navigation through handleData, given this
						// activity, the source name and the current video id.
						video.handleData(WebVideoActivity.this, "videoinfo_relatedalbum", webVideoId);
					}
				}
			});
			relatedAlbumGrid.setAdapterListener(new CustomGridView.AdapterListener() {

				@Override
				public void onEndReached() {
				}
			});
		}
		
		relatedAlbumGrid.setVisibility(View.VISIBLE);
		relatedAlbumGrid.setData(null);
		relatedAlbumGrid.setDataLoading(true);
		showLoading();
		
		Utility.runInBackground(new Runnable() {

			@Override
			public void run() {
				onRelatedAlbumsLoaded(WebVideoContext.shareInstance.getRelatedAlbums(videoId));
			}
		});
	}

	/**
	 * Shows the episode grid for the collection at the given index. Nothing happens, and no
	 * loading indicator appears, when the info has no current collection or the index falls
	 * outside getWebVideoCollections.
	 */
	private void playEpisodeGridInline(int index) {
		Utility.LogD("CustomGridView", "getEpisodeList");
		if (webVideo == null || webVideo.getVideoInfo() == null || webVideo.getVideoInfo().getWebVideoCollection() == null)
			return;
		
		final WebVideoInfo videoInfo = webVideo.getVideoInfo();
		if (index < 0 || index >= videoInfo.getWebVideoCollections().size())
			return;
		
		final WebVideoCollection collection = videoInfo.getWebVideoCollections().get(index);
		if (collection == null)
			return;
		
		// The indicator shown here is hidden by onEpisodeListLoaded, on success and on error.
		showLoading();
		if (relatedVideoGrid != null)
			relatedVideoGrid.setVisibility(View.GONE);
		if (relatedAlbumGrid != null)
			relatedAlbumGrid.setVisibility(View.GONE);
		
		if (episodeListStub != null) {
			episodeGrid = (CustomGridView)episodeListStub.inflate();
			episodeListStub = null;
			episodeGrid.setLeftView(leftWidget);
			episodeGrid.setGridLayout(getResources().getDimensionPixelSize(R.dimen.dp_236), getResources().getDimensionPixelSize(R.dimen.dp_156),
					getResources().getDimensionPixelSize(R.dimen.dp_16), getResources().getDimensionPixelSize(R.dimen.dp_204), getResources().getDimensionPixelSize(R.dimen.dp_124));
			episodeGrid.setAdapter(new EpisodeListAdapter(episodeGrid.getItemWidth(), episodeGrid.getItemHeight(), episodeGrid.getNumColumns()));
			episodeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(
						AdapterView<?> parent,
						View view, int position,
						long id) {
					WebVideoItem item = (WebVideoItem)episodeGrid.getItem(position);
					if (item != null)
						playEpisode(item.number);
				}
			});
			episodeGrid.setAdapterListener(new CustomGridView.AdapterListener() {

				@Override
				public void onEndReached() {
				}
			});
		}
		episodeGrid.setVisibility(View.VISIBLE);
		episodeGrid.requestFocus();
		episodeGrid.setData(null);
		episodeGrid.setDataLoading(true);
		
		Utility.runInBackground(new Runnable() {

			@Override
			public void run() {
				// A collection's episodes are fetched on its first use; this runs again once they
				// are in.
				if (collection.getCollection() == null) {
					// show captures this Runnable so the success callback can run it again, and
					// the second pass then reads the fetched items.
					final Runnable show = this;
					WebVideoContext.shareInstance.getEpisodeList(videoInfo, collection, new WebVideoContext.OnLoadContextListener() {
						@Override
						public void OnLoadSuccess(Object result) {
							show.run();
						}

						@Override
						public void OnLoadError(int error, String msg) {
							// A failed fetch still calls onEpisodeListLoaded, so the spinner and
							// the grid's loading state do not stay on.
							onEpisodeListLoaded(null, null, null, null);
						}
					}, !fromUserCommand);
					return;
				}
				// Making this collection current is what lets getCurrentWebVideoItemCollection
				// return its items on the next line.
				videoInfo.setCurrentNavById(collection.getCollectionId());
				WebVideoItemCollection itemCollection = videoInfo.getCurrentWebVideoItemCollection();
				ArrayList<WebVideoItem> items = (itemCollection == null ? null : itemCollection.getItems());
				// History for this collection and the video's latest play record feed the
				// adapter's watched marks.
				ArrayList<WebPlayHistory> historyList = WebPlayHistory.getHistoryList(videoInfo.id, collection.getCollectionId());
				WebPlayHistory history = WebPlayHistory.getHistory(videoInfo.id);
				onEpisodeListLoaded(items, historyList, history, videoInfo.lastUpdateEpisode);
			}
		});
	}
	
	/**
	 * Resets arg and fromusercmd from the new intent. A different positive webVideoId clears the
	 * current video and posts loadVideoInfo to handler, so the load runs after this callback
	 * returns; the same id leaves the screen as it is.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		pendingArg = null;
		fromUserCommand = false;
		if (intent.hasExtra("arg"))
			pendingArg = intent.getStringExtra("arg");
		
		if (intent.hasExtra("fromusercmd"))
			fromUserCommand = true;
		
		if (intent.hasExtra("webVideoId")) {
			int _webVideoId = intent.getIntExtra("webVideoId", 0);
			if (_webVideoId > 0 && _webVideoId != webVideoId) {
				webVideo = null;
				WebVideoContext.shareInstance.setCurrentWebVideo(null);
				webVideoId = _webVideoId;
				
				if (handler != null) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							loadVideoInfo(webVideoId);
						}
					});
				}
			}
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read in onCreate to skip the launching arg after recreation.
		outState.putBoolean("restored", true);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		// Clears the search video id in the shared context, drops any undelivered arg and stops
		// play position notifications.
		WebVideoContext.shareInstance.setVideoIdFromSearch(0);
		pendingArg = null;
		ObserverManager.getInstance().removeObserver(this);
		super.onDestroy();
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * The first info load for the id resolved in onCreate happens here rather than in onCreate.
	 */
	@Override
	protected final void onAppPrepared() {
		loadVideoInfo(webVideoId);
		super.onAppPrepared();
	}
	@Override
	protected void onPause() {
		// An arg not yet dispatched is dropped once the screen leaves the foreground.
		pendingArg = null;
		super.onPause();
	}
	
	/**
	 * Runs three steps: rechecks authorization for PaidContent2 videos opened with needAuth,
	 * republishes this screen's video as the context's current one, and, if the play position
	 * changed while away, refreshes play buttons and episode history marks.
	 */
	@Override
	protected void onResume() 
	{
		if (getIntent()!=null && webVideo != null && webVideo.getVideoInfo()!=null && webVideo.getVideoInfo().paidContent!=null && (webVideo.getVideoInfo().paidContent instanceof PaidContent2) &&
				getIntent().getBooleanExtra("needAuth", false)) {
			// The partner's authorized flag is always updated, but the info view's buttons are
			// refreshed on the UI thread only when authorization succeeded.
			PaidContentManager.getInstance().checkAuthorization((PaidContent2)webVideo.getVideoInfo().paidContent, new PaidContentManager.PartnerStateListener() {
				@Override
				public void onAuthorizeResult(PaidContent2 partner, boolean isAuthorized) {
					if (partner != null) {
						partner.setAuthorized(isAuthorized);
					}
					
					if (isAuthorized && infoView != null) {
						Utility.runInUIThread(new Runnable() {
							@Override
							public void run() {
								if (infoView != null) {
									infoView.refreshPlayButtons();
									infoView.refreshEpisodeButton();
									infoView.refreshFavButton();
								}
							}
						});
					}
				}
			});
		}
		
		if (webVideo != null) {
			// Other screens may change the context's current video, so it is set back to this one
			// on return.
			WebVideoContext.shareInstance.setCurrentWebVideo(webVideo);
		}

		// The flag is cleared before the work starts, so one change triggers one refresh.
		if (playPositionChanged) {
			playPositionChanged = false;

			Utility.runInBackground(new Runnable() {
				@Override
				public void run() {
					if (webVideo != null && webVideo.getVideoInfo()!=null) {
						Utility.runInUIThread(new Runnable() {

							@Override
							public void run() {
								if (infoView != null)
									infoView.refreshPlayButtons();
								
							}
						});
						// History is read on the background thread and only the adapter update
						// runs on the UI thread.
						WebVideoCollection collection = webVideo.getVideoInfo().getWebVideoCollection();
						if (collection!=null) {
							final ArrayList<WebPlayHistory> historyList = WebPlayHistory.getHistoryList(webVideoId, collection.getCollectionId());
							final WebPlayHistory now = WebPlayHistory.getHistory(webVideoId);
							final WebVideoItem lastUpdateEpisode = webVideo.getVideoInfo().lastUpdateEpisode;
							Utility.runInUIThread(new Runnable() {

								@Override
								public void run() {
									if (episodeGrid != null && episodeGrid.getAdapter() != null)
										((EpisodeListAdapter)episodeGrid.getAdapter()).updateData(historyList, now, lastUpdateEpisode, true);
								}
							});
						}
					}
				}
			});
		}
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Ignores non-positive ids and the id already shown. For related clicks, the data plugin is
	 * queried with key 10009 and the current id, and the related view is tracked only when it
	 * returns Boolean true. The source and the previous id are written into the intent, where
	 * loadVideoInfo reads them for page tracking; webVideo is cleared so the load rebuilds it.
	 */
	public final void switchVideo(int videoId, String from) {
		if (videoId > 0 && videoId != webVideoId) {
			
			if ("videoinfo_related".equals(from)) {
				IDataPlugin _pluginData = PluginFactory.single().getDataPlugin();
				if (_pluginData != null) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", webVideoId);
					Object timed = _pluginData.getData(10009, map);	
					if (timed != null && timed instanceof Boolean && (Boolean)timed) {
						DomainStats.trackWithType("ViewVideoRelated", String.format("%d_%d", webVideoId, videoId));
					}
				}
			}
			
			getIntent().putExtra("from", Utility.checkNullString(from));
			getIntent().putExtra("fromvalue", String.valueOf(webVideoId));
			
			webVideo = null;
			WebVideoContext.shareInstance.setCurrentWebVideo(null);
			webVideoId = videoId;
			loadVideoInfo(webVideoId);
		}
	}
	public final int getWebVideoId() 
	{
		return webVideoId;
	}
	/**
	 * Tracks the view, resets selection state, shows loading and fetches the info on a background
	 * thread. A success is used only when info.id equals webVideoId at that moment, so a response
	 * for an earlier video is dropped after a fast switch.
	 */
	private void loadVideoInfo(final int videoId) {
		
		if (videoId > 0)
		{	
			DomainStats.trackPageView("videoinfo", Integer.valueOf(webVideoId), getIntent().getStringExtra("from"), getIntent().getStringExtra("fromvalue"));
			DomainStats.trackCounts("ViewVideo", new String[]{"video"}, new String[]{String.valueOf(videoId)});
			
			dataLoaded = false;
			selectedItemTag = -1;
			selectedGridIndex = -1;
			showLoading();
			Utility.runInBackground(new Runnable(){

				@Override
				public void run() {
					WebVideoContext.shareInstance.getWebVideoInfo(videoId, new WebVideoContext.OnLoadContextListener() {

						@Override
						public void OnLoadSuccess(Object result) {
							if (result !=null && (result instanceof WebVideoInfo)) {
								final WebVideoInfo info = (WebVideoInfo)result;
								if (info.id == webVideoId)
								{	
									if (isLoadingShowing())
										hideLoading();
									
									final WebVideoItem lastEpisode = info.lastUpdateEpisode;
									// Passes the newest episode's collection id and number to
									// deletePlayHistoryByMaxNumber before the screen is built.
									if (lastEpisode!=null)
										WebPlayHistory.deletePlayHistoryByMaxNumber(lastEpisode.collectionId, lastEpisode.number);
									
									// webVideo is null after a switch, a new intent or an id
									// mismatch in onCreate. It is rebuilt from the info, and
									// AppConfig.getVideoIconUrl supplies the icon when imgUrl is
									// empty.
									if (webVideo == null) { // Reload
										webVideo = new WebVideo();
										webVideo.id = info.id;
										webVideo.icon = (Utility.stringIsEmpty(info.imgUrl) ? AppConfig.getVideoIconUrl(webVideo.id) : info.imgUrl);
										webVideo.label = info.label;
										webVideo.name = info.title;
										webVideo.videoDefinition = info.vd;
										
										MyFavorite favorite = MyFavorite.getFavoriteByWebVideoId(webVideoId, VideoDataType.WebVideo);
										webVideo.isFavorited = (favorite!=null);
										WebVideoContext.shareInstance.setCurrentWebVideo(webVideo);
									}
									
									// A model kept from the context is also given the fresh info
									// and favorite state here.
									if (webVideo != null) {
										webVideo.setVideoInfo(info);
										MyFavorite favorite = MyFavorite.getFavoriteByWebVideoId(webVideoId, VideoDataType.WebVideo);
										webVideo.isFavorited = (favorite!=null);
									}
									
									Utility.runInUIThread(new Runnable(){
										@Override
										public void run() {
											// Checked again on the UI thread because webVideoId
											// can change between the background callback and this
											// post.
											if (info!=null && info.id==webVideoId && webVideo!=null && webVideo.id == webVideoId)
											{
												if (fromUserCommand)
													info.mInfo = null;
												
												if (episodeGrid != null)
													episodeGrid.setVisibility(View.GONE);
												if (relatedVideoGrid != null)
													relatedVideoGrid.setVisibility(View.GONE);
												if (relatedAlbumGrid != null)
													relatedAlbumGrid.setVisibility(View.GONE);
												
												// Every completed load hides all grids and returns
												// to the info panel, whichever panel was open
												// before.
												inflateInfoView();
												infoView.clearAnimation();
												infoView.setVisibility(View.VISIBLE);
												if (titleText!=null)
													titleText.setText(info.title);
												if (updateNumText!=null) {
													updateNumText.setText(info.label);
												}
												
												boolean vodPlaylistMode = false;
												if (Utility.stringIsEmpty(webVideo.icon))
													webVideo.icon = AppConfig.getVideoIconUrl(webVideo.id);
												
												leftWidget.loadPoster(webVideo.icon);
												// PaidContent2 videos switch the left widget into
												// playlist mode.
												if (webVideo.getVideoInfo().paidContent!=null && (webVideo.getVideoInfo().paidContent instanceof PaidContent2))
													vodPlaylistMode = true;
												leftWidget.setVodPlaylistMode(vodPlaylistMode);
												
												// Videos with several collections give the left
												// widget their collection list; a single video in
												// playlist mode resets the widget's item limit
												// instead.
												if (!info.isSingle()) {
													ArrayList<String> navTitles = new ArrayList<String>();
													ArrayList<WebVideoCollection> collections = info.getWebVideoCollections();
													if (collections!=null)
													{
														for (int i=0; i<collections.size(); i++)
															navTitles.add(collections.get(i).getTitle());
														leftWidget.setEpisodes(collections);
													}
												} else if (vodPlaylistMode) {
													leftWidget.resetItemLimit();
												}
												
												final WebVideo _webVideo = webVideo;
												// This second inflateInfoView call does nothing,
												// since the stub is already null.
												inflateInfoView();
												infoView.setVisibility(View.VISIBLE);
												if (_webVideo!=null)
													infoView.bindVideo(_webVideo);
												dataLoaded = true;
													
												// autoPlay takes precedence over a pending arg, and
												// both are cleared so neither acts on a later
												// reload.
												if (autoPlay) {
													playEpisode(-1);
												}
												else if (!Utility.stringIsEmpty(pendingArg)) {
													TransferDispatcher.dispatch(WebVideoActivity.this, new TransferData(pendingArg));
												}
												
												pendingArg = null;
												autoPlay = false;
											}
										}
									});
								}
							}
						}

						@Override
						public void OnLoadError(int errorCode, String message) {
							// On failure the indicator is hidden and DimenUtil shows the error
							// code; the previous content stays on screen.
							if (isLoadingShowing())
								hideLoading();
							DimenUtil.showError(errorCode);
						}
					}, !fromUserCommand);
				}
			});
		}
	}
	
	public final WebVideoInfoView getInfoView() {
		return infoView;
	}

	public final void showRecommendTab() {
		leftWidget.selectTabByRes(R.string.videoinfo_recommend);
	}
	/**
	 * Maps a collection id to its left-widget index, falling back to the first collection when the
	 * id is unknown; single videos are ignored.
	 */
	public final void selectNavItem(int navId) {
		
		if (webVideo != null && webVideo.getVideoInfo()!=null 
					&& !webVideo.getVideoInfo().isSingle())
		{
			int pageIndex = 0;		
			pageIndex = webVideo.getVideoInfo().getNavIndexById(navId);
			if (pageIndex < 0)
				pageIndex = 0;
			leftWidget.selectEpisode(pageIndex);
		}
	}
	
	public final void showTab(int resId) {
		leftWidget.selectTabByRes(resId);
	}
	/**
	 * Action codes: 1 plays the next item, 2 the newest episode, 5 goes through playEpisode(-3), 3
	 * opens the episode tab, 4 toggles the favorite, and 6 starts authorization for PaidContent2
	 * videos. Any other code does nothing.
	 */
	public final void handleAction(int action) {
		
		if (action == 1)
			playEpisode(-1);
		else if (action == 2)
			playEpisode(-2);
		else if (action == 3)
		{
			if (leftWidget != null)
				leftWidget.selectTabByRes(R.string.videoinfo_episode);
		}
		else if (action == 4)
		{
			if (webVideo!=null)
				setFavorited(!webVideo.isFavorited);
		}
		else if (action == 5)
			playEpisode(-3);
		else if (action == 6) {
			if (webVideo!= null && webVideo.getVideoInfo()!=null && webVideo.getVideoInfo().paidContent!=null) {
				if (webVideo.getVideoInfo().paidContent instanceof PaidContent2) {
					final PaidContent2 info = (PaidContent2)webVideo.getVideoInfo().paidContent;
					DomainStats.trackActionPairsInto(DomainStats.PAID_PAY_CLICK_EVENT, new String[]{"vid"}, new String[]{String.valueOf(webVideo.id)}, info.getLogParams());
					PaidContentManager.getInstance().authorize(WebVideoActivity.this, info, "0", webVideo.id, null);
				} else {
					final PaidContent info = webVideo.getVideoInfo().paidContent;
				}
			}
		}
	}
	/**
	 * Expects webVideo to be set. Adding stores the video and a favorite record with the current
	 * time. Removal only happens when a record exists, and is followed by WebVideo.checkWebVideo.
	 * Observers are told only when the state actually changed.
	 */
	public final void setFavorited(boolean favorited) {
		boolean _notifyEvent = false;
		if (favorited != webVideo.isFavorited) 
		{
			if (!webVideo.isFavorited) {
				DomainStats.trackCounts("FavVideo", new String[]{"video"}, new String[]{String.valueOf(webVideo.id)});
				WebVideo.insert(webVideo);
				MyFavorite.insertFavorite(webVideo.id, System.currentTimeMillis(), VideoDataType.WebVideo);
				webVideo.isFavorited = true;
				_notifyEvent = true;
			} else {
				MyFavorite mfavo = MyFavorite.getFavoriteByWebVideoId(webVideo.id, VideoDataType.WebVideo);
				if (mfavo != null) {
					MyFavorite.deleteFavorite(webVideo.id, VideoDataType.WebVideo);
					WebVideo.checkWebVideo(webVideo.id);
					webVideo.isFavorited = false;
					_notifyEvent = true;
				}
			}
			if (infoView!=null)
				infoView.refreshFavButton();
			
			if (_notifyEvent) {
				ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
			}
		}
	}
	
	/**
	 * number selects what to play: -1 the info's next play item, -2 the newest episode, -3 a paid
	 * next item or else firstEpisode or else recommond, and 0 or more the episode with that
	 * number. Offline videos only show their message. If nothing is found, the current item is set
	 * to null and nothing plays.
	 */
	final void playEpisode(int number)
	{
		WebVideo _webVideo = webVideo;
		if (_webVideo==null || _webVideo.getVideoInfo()==null)
			return;
		final WebVideoInfo info = _webVideo.getVideoInfo();
		
		if (info.isVideoOffline()) {
			showMessage(info.getVideoOfflineMessage());
			return;
		}
		
		WebVideoItem playItem = null;
		WebVideoCollection navNeedSet = null;
		if (number == -1) 
		{
			playItem = info.getNextPlayItemCocos2d(false);
			if (playItem!=null)
				navNeedSet = info.getNavById(playItem.collectionId);
		}
		else if (number == -2) {
			if (info.lastUpdateEpisode != null) {
				playItem = info.lastUpdateEpisode;
				navNeedSet = info.getLastEpisodeWebVideoCollection();
			}
		} else if (number == -3) {
			// For -3, a next item from a multi-collection video is kept only when it carries paid
			// content.
			if (!info.isSingle()) {
				playItem = info.getNextPlayItemCocos2d(false);
				if (playItem != null && playItem.paidContent == null)
					playItem = null;
			}
			
			if (playItem == null) {
				if (info.firstEpisode != null)
					playItem = info.firstEpisode;
			}
			if (playItem == null) {
				if (info.recommond != null)
					playItem = info.recommond;
			}
			
			if (playItem!=null) {
				info.setCurrentNavById(playItem.collectionId);
				navNeedSet = info.getNavById(playItem.collectionId);
			}
		} else {
			playItem = info.getItemByNumber(number);
			if (playItem!=null) {
				navNeedSet = info.getNavById(playItem.collectionId);
			}
		}
		info.setCurrentItem(playItem);
		
		if (playItem!=null) {
			// Single videos get an empty episode title; the video title, video id and, when a
			// collection is found, its id are always written onto the item.
			if (info.isSingle())
				playItem.title = "";
			playItem.setVideoTitle(info.title);
			playItem.videoId = info.id;
			if (navNeedSet!=null) {
				playItem.collectionId = navNeedSet.getCollectionId();
				String navTitle = navNeedSet.getTitle();
				// The collection title is copied only for multi-collection videos and only when
				// non-empty.
				if (!info.isSingle() && !Utility.stringIsEmpty(navTitle))
					playItem.collectionTitle = navTitle;
			}
			
			// When the item's paid content matches the video's, it plays at once. Otherwise
			// authorization is checked in the background for PaidContent2, or the item is played
			// directly for SponsoredContent. Items without their own paid content use the video's,
			// and free videos are dispatched as an Episode tile.
			if (playItem.paidContent != null) {
				if (playItem.paidContent.matches(info.paidContent)) {
					playItem(_webVideo, playItem, playItem.paidContent);
				} else {

					showLoading();
					final WebVideoItem item = playItem;
					final WebVideo video = _webVideo;
					Utility.runInBackground(new Runnable() {
						@Override
						public void run() {
							if (item.paidContent instanceof PaidContent2) {
								PaidContent2 paidContent = (PaidContent2)item.paidContent;
								PaidContentManager.getInstance().checkAuthorization(paidContent, new PaidContentManager.PartnerStateListener() {
									@Override
									public void onAuthorizeResult(PaidContent2 partner, boolean isAuthorized) {
										((PaidContent2)item.paidContent).setAuthorized(isAuthorized);
										Utility.runInUIThread(new Runnable() {
											@Override
											public void run() {
												hideLoading();
												playItem(video, item, item.paidContent);
											}
										});
									}
								});
							} else if (item.paidContent instanceof SponsoredContent) {
								final PaidContent info = item.paidContent;
								Utility.runInUIThread(new Runnable() {
									@Override
									public void run() {
										hideLoading();
										playItem(video, item, item.paidContent);
									}
								});
							}
						}
					});
				}
			} else {
				if (info.paidContent != null) {
					playItem(_webVideo, playItem, info.paidContent);
				} else {
					TransferDispatcher.dispatch(this, new TransferData(TileData.TileDataType.Episode.ordinal(), playItem));
				}
			} 
		}
	}

	/**
	 * Does nothing when the given video is no longer the screen's current one, for example when an
	 * authorization result returns after switchVideo. An authorized item resumes from its play
	 * history. An unauthorized PaidContent2 without trial starts authorization and stops.
	 * Multi-collection videos send a play list of the current collection, otherwise the single
	 * item is sent.
	 */
	private void playItem(final WebVideo webVideo, WebVideoItem playItem, PaidContent content) {
		if (webVideo == this.webVideo) {
			if (content instanceof  PaidContent2) {
				PaidContent2 paidContent = (PaidContent2)content;
				WebVideoPlayItem _playItem = new WebVideoPlayItem(playItem, content);
				if (paidContent.isAuthorized()) {
					WebPlayHistory _history = WebPlayHistory.getHistory(_playItem.getWebVideoId(), _playItem.getCollectionId(), _playItem.getEpisode());
					if (_history != null) {
						_playItem.position = _history.position;
						_playItem.duration = _history.duration;
					}
				} else if (!paidContent.isTrialAllowed()) {
					PaidContentManager.getInstance().authorize(WebVideoActivity.this, paidContent, "0", playItem.videoId, null);
					return;
				}
				PlayList playlist = new PlayList();

				WebVideoInfo _videoInfo = webVideo.getVideoInfo();

				if (_videoInfo != null && !_videoInfo.isSingle()) {
					WebVideoItemCollection _collection = _videoInfo.getCurrentWebVideoItemCollection();
					if (_collection != null && _collection.getItems() != null && _collection.getItems().size() > 0) {
						fillPlayList(playlist, _collection, _playItem);
					}
				}

				DomainStats.trackActionPairsInto(DomainStats.PAID_PLAY_CLICK_EVENT, new String[]{"vid"}, new String[]{String.valueOf(webVideo.id)}, paidContent.getLogParams());
				// The notification carries the play list when it has entries and the single play
				// item otherwise.
				ObserverManager.getInstance().notify("notify_playactivity_begin", null, playlist.size() > 0 ? playlist : _playItem);
			} else if (content instanceof SponsoredContent) {
				SponsoredContent paidContent = (SponsoredContent)content;
				WebVideoPlayItem _playItem = new WebVideoPlayItem(playItem, content);
				if (paidContent.isAuthorized()) {
					WebPlayHistory _history = WebPlayHistory.getHistory(_playItem.getWebVideoId(), _playItem.getCollectionId(), _playItem.getEpisode());
					if (_history != null) {
						_playItem.position = _history.position;
						_playItem.duration = _history.duration;
					}
				}
				PlayList playlist = new PlayList();

				WebVideoInfo _videoInfo = webVideo.getVideoInfo();
				if (_videoInfo != null && !_videoInfo.isSingle()) {
					WebVideoItemCollection _collection = _videoInfo.getCurrentWebVideoItemCollection();
					if (_collection != null && _collection.getItems() != null && _collection.getItems().size() > 0) {
						fillPlayList(playlist, _collection, _playItem);
					}
				}

				// Same flow as the PaidContent2 branch, except an unauthorized sponsored item
				// still plays, just without its history position.
				DomainStats.trackActionPairsInto("VoolePaidPlayClick", new String[]{"vid"}, new String[]{String.valueOf(webVideo.id)}, paidContent.getLogParams());
				ObserverManager.getInstance().notify("notify_playactivity_begin", null, playlist.size() > 0 ? playlist : _playItem);
			}
		}
	}

	/**
	 * Stamps every collection item with the given item's video and collection fields. Items are
	 * walked in reverse when getOrder is 0, and forward otherwise. The matching episode is
	 * represented by the given item, keeping its position; the others are wrapped with the same
	 * partner. Example: numbers 1, 2, 3, order 0 and episode 2 give 3, item, 1 with start 1. For
	 * episode 5, the item is prepended: item, 3, 2, 1 with start 0.
	 */
	static void fillPlayList(PlayList list, WebVideoItemCollection collection, WebVideoPlayItem item) {
		if (list == null || item == null)
			return;
		boolean isAdded = false;
		if (collection != null && collection.getItems() != null && collection.getItems().size() > 0) {
			ArrayList<WebVideoItem> collectionItems = collection.getItems();
			for (WebVideoItem item2 : collectionItems) {
				item2.videoId = item.getWebVideoId();
				item2.videoTitle = item.getVideoTitle();
				item2.collectionId = item.getCollectionId();
				item2.collectionTitle = item.getCollectionTitle();
			}
			if (collection.getOrder() == 0) {
				for (int i = collectionItems.size() - 1; i >= 0; --i) {
					WebVideoItem webVideoItem = collectionItems.get(i);
					if (webVideoItem.number == item.getEpisode()) {
						list.add(item);
						item.setWebVideoItem(webVideoItem);
						isAdded = true;
					} else {
						WebVideoPlayItem playItem = new WebVideoPlayItem(webVideoItem);
						playItem.partner = item.partner;
						list.add(playItem);
					}
				}
			} else {
				for (WebVideoItem webVideoItem : collectionItems) {
					if (webVideoItem != null) {
						if (webVideoItem.number == item.getEpisode()) {
							list.add(item);
							item.setWebVideoItem(webVideoItem);
							isAdded = true;
						} else {
							WebVideoPlayItem playItem = new WebVideoPlayItem(webVideoItem);
							playItem.partner = item.partner;
							list.add(playItem);
						}
					}
				}
			}
		}

		// The requested episode may not be in the collection; it is then put first so the list
		// still starts with it.
		if (!isAdded)
			list.add(0, item);

		list.setStartPos(list.indexOf(item));
	}

	/**
	 * Only the play position event for the video this screen shows is handled; the flag waits for
	 * onResume.
	 */
	@Override
	public void notify(final String noti, Object data, Object object)
	{
		if ("notify_webvideoplayposition_changed".equals(noti)) {
			WebVideo _webVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
			if (_webVideo != null && _webVideo.id == webVideoId)
				playPositionChanged = true;
		}
	}
	/**
	 * True from the moment the panel is created until its slide-out finishes.
	 */
	public final boolean isSearchStarShown() {
		return (searchStarView != null);
	}
	
	/**
	 * Builds a unique name list from directors, then actors, and opens the star panel on the tab
	 * for name. It does nothing when the panel is open, the name is empty or not in the list.
	 * Example: directors A and actors B, A, C give A, B, C, so name C selects tab 2.
	 */
	public final void showSearchStar(String name) {
		if (searchStarView == null && !Utility.stringIsEmpty(name)) {
			final WebVideoInfo info = (webVideo==null ? null : webVideo.getVideoInfo());
			if (info!=null) {
				final ArrayList<String> names = new ArrayList<String>();
				if (info.directors!=null) { 
					for (MTextData textData:info.directors) {
						if (!names.contains(textData.text))
							names.add(textData.text);
					}
				}
				if (info.actors!=null) {
					for (MTextData textData:info.actors) {
						if (!names.contains(textData.text))
							names.add(textData.text);
					}
				}
				final int index = names.indexOf(name);
				if (index >= 0) {
					FrameLayout content = (FrameLayout)findViewById(android.R.id.content);
					if (content!=null) {
						savedFocus= getCurrentFocus();
						searchStarView = (SearchStarView)LayoutInflater.from(this).inflate(R.layout.searchstar_layout, null);
						// Tab data is set 50 ms later, after the view has been added below, and
						// only if the panel has not been closed in the meantime.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (searchStarView != null) {
									searchStarView.setTabData(names, index);
									searchStarView.requestFocus();
								}
							}
						}, 50);
						content.addView(searchStarView, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
						searchStarView.setLoadStateListener(new SearchStarView.LoadStateListener() {

							@Override
							public void onLoadStart() {
								if (!isLoadingShowing()) {
									showLoading();
								}
							}

							@Override
							public void onLoadEnd() {
								// The star panel reports from its request thread; the views change
								// on the UI thread.
								Utility.runInUIThread(new Runnable() {
									@Override
									public void run() {
								if (isLoadingShowing()) {
									hideLoading();
								}
								if (isSearchStarShown()) {
									// RELATIVE_TO_SELF from 1 to 0 slides the panel in from one
									// panel width to the right.
									TranslateAnimation ani2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0,
										TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
									ani2.setDuration(100);
									searchStarView.startAnimation(ani2);
								}
									}
								});
							}
							
						});
					}
				}
			}
		}
	}
	
	/**
	 * Slides the panel out to the right over 100 ms. When the slide ends, focus goes back to the
	 * saved view if it is still shown, otherwise to the play button, and then the panel is
	 * removed. searchStarView stays set until then, so back presses during the slide hit the
	 * searchStarHiding guard.
	 */
	public final void hideSearchStar() {
		if (searchStarView == null || searchStarHiding)
			return;
		
		searchStarHiding = true;
		searchStarView.clearAnimation();
		TranslateAnimation ani2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		ani2.setDuration(100);
		ani2.setFillAfter(true);
		ani2.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				searchStarHiding = false;
				if (searchStarView != null) {
					searchStarView.clearAnimation();
					FrameLayout content = (FrameLayout)findViewById(android.R.id.content);
					if (content!=null) {
						if (savedFocus!=null) {
							if (savedFocus.isShown())
								savedFocus.requestFocus();
							else if (infoView!=null && infoView.isShown())
								infoView.getPlayButton().requestFocus();
							savedFocus = null;
						}
						content.removeView(searchStarView);
						searchStarView = null;
					}
				}
			}
			
		});
		searchStarView.startAnimation(ani2);
	}
	
	/**
	 * Works in two presses. The first shows a tip naming the next title and arms flag 1 for 3
	 * seconds; a second press within that window moves on and holds flag 99 for 1 second. Nothing
	 * is armed while the album grid is visible, or while the related grid is visible for a
	 * PaidContent2 video. Moves are: info to episodes or recommend, one collection to the next,
	 * related videos to related albums.
	 */
	public final void requestNextEpisode() {
		if (handler!=null && webVideo!=null && webVideo.getVideoInfo()!=null && !isLoadingShowing() && leftWidget!=null && !leftWidget.isProgrammaticClick()) {
			if (mRequestViewFlag == 0) {
				if (((webVideo.getVideoInfo().paidContent instanceof PaidContent2) && relatedVideoGrid!=null && relatedVideoGrid.getVisibility()==View.VISIBLE) || (relatedAlbumGrid!=null && relatedAlbumGrid.getVisibility()==View.VISIBLE)
						|| ((relatedVideoGrid != null && relatedVideoGrid.getVisibility()==View.VISIBLE) && (webVideo.getVideoInfo().paidContent instanceof PaidContent2))) 
					return;
				Utility.LogD("CustomGridView", "requestNextView mRequestViewFlag=" + mRequestViewFlag);
				mRequestViewFlag = 1;
				handler.postDelayed(mRequestViewRunnable, 3000);
				showMessage(getString((Utility.isTV()?R.string.movetonextepisodetipstv:R.string.movetonextepisodetipsphone), leftWidget.getCurrentTitle()));
			}
			else if (mRequestViewFlag == 1)
			{
				handler.removeCallbacks(mRequestViewRunnable);
				mRequestViewFlag = 99;
				handler.postDelayed(mRequestViewRunnable, 1000);
				Utility.LogD("CustomGridView", "requestNextView mRequestViewFlag=" + mRequestViewFlag);
				
				final WebVideoInfo info = webVideo.getVideoInfo();
				if (infoView!=null && infoView.getVisibility()==View.VISIBLE)
					leftWidget.selectTabByRes(leftWidget.hasEpisodes() ? R.string.videoinfo_episode : R.string.videoinfo_recommend);
				else if (episodeGrid!=null && episodeGrid.getVisibility()==View.VISIBLE) {
					// Example: current collection at index 2 and a collection at 3 gives 3. With
					// no next collection, the index becomes -1 and the recommend tab opens; an
					// index that ends at 0 also opens recommend.
					int pageIndex = -1;
					WebVideoCollection collection = info.getWebVideoCollection();
					if (collection != null) {
						pageIndex = info.getNavIndexById(collection.getCollectionId());
						if (info.getWebVideoCollection(pageIndex + 1) != null)
							pageIndex++;
						else
							pageIndex = -1;
					}
					if (pageIndex > 0)
						leftWidget.selectEpisode(pageIndex);
					else
						leftWidget.selectTabByRes(R.string.videoinfo_recommend);
				} else if (relatedVideoGrid!=null && relatedVideoGrid.getVisibility()==View.VISIBLE)
					leftWidget.selectTabByRes(R.string.videoinfo_relatedalbum);
			}
		}
	}
	
	/**
	 * Same two-press scheme as requestNextEpisode, moving backward and refused while the info
	 * panel shows. Related videos go to the last collection or to detail, one collection goes to
	 * the previous one, and related albums go to recommend.
	 */
	public final void requestPreviousEpisode() {
		if (handler!=null && !isLoadingShowing() && leftWidget!=null && !leftWidget.isProgrammaticClick()) {
			if (mRequestViewFlag == 0) {
				if (infoView!=null && infoView.getVisibility()==View.VISIBLE)
					return;
				mRequestViewFlag = -1;
				handler.postDelayed(mRequestViewRunnable, 3000);
				showMessage(getString((Utility.isTV()?R.string.movetonextepisodetipstv:R.string.movetonextepisodetipsphone), leftWidget.getPreviousTitle()));
			}
			else if (mRequestViewFlag == -1 && webVideo!=null && webVideo.getVideoInfo()!=null)
			{
				handler.removeCallbacks(mRequestViewRunnable);
				mRequestViewFlag = 99;  
				handler.postDelayed(mRequestViewRunnable, 1000);
				final WebVideoInfo info = webVideo.getVideoInfo();
				if (relatedVideoGrid!=null && relatedVideoGrid.getVisibility()==View.VISIBLE) {
					if (leftWidget.hasEpisodes())
						leftWidget.selectEpisode(info.getNavCount()-1);
					else
						leftWidget.selectTabByRes(R.string.videoinfo_detail);
				} else if (episodeGrid!=null && episodeGrid.getVisibility()==View.VISIBLE) {
					int pageIndex = -1;
					WebVideoCollection collection = info.getWebVideoCollection();
					if (collection != null) {
						pageIndex = info.getNavIndexById(collection.getCollectionId());
						if (info.getWebVideoCollection(pageIndex - 1) != null)
							pageIndex--;
						else
							pageIndex = -1;
					}
					// Example: with collection 0 shown, index -1 has no collection, so the index
					// becomes -1 and the detail tab opens.
					if (pageIndex >= 0)
						leftWidget.selectEpisode(pageIndex);
					else
						leftWidget.selectTabByRes(R.string.videoinfo_detail);
				} else if (relatedAlbumGrid!=null && relatedAlbumGrid.getVisibility()==View.VISIBLE)
					leftWidget.selectTabByRes(R.string.videoinfo_recommend);
			}
		}
	}
	
	public final View getLeftWidget()
	{
		return leftWidget;
	}

	/**
	 * An open star panel closes first. On TV, with data loaded and a grid showing, the first back
	 * press moves focus into the left widget and the next selects detail. Otherwise the default
	 * back handling runs.
	 */
	@Override
	public void onBackPressed() {
		if (searchStarView != null) 
		{
			hideSearchStar();
		}
		else if (Utility.isTV() && infoView!=null && infoView.getVisibility()!=View.VISIBLE && dataLoaded)
		{
			if (!leftWidget.hasFocus()) {
				leftWidget.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				leftWidget.requestFocus();
			}
			else {
				hideLoading();
				leftWidget.selectDetail();
			}
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Draws the content view at one twentieth of its measured size, for example 1920 by 1080 into
	 * 96 by 54, and returns a blurred copy from BitmapBlur. Each measured side must be at least 20
	 * px, because createBitmap rejects a zero width or height.
	 */
	@Override
	public final Bitmap getSnapshot() {
		View view = findViewById(android.R.id.content);
		long begin = System.currentTimeMillis();
		float scale = 20.0f;
		Bitmap bitmap = Bitmap.createBitmap((int)(view.getMeasuredWidth()/scale), (int)(view.getMeasuredHeight()/scale), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		c.scale(1.0f/scale, 1.0f/scale);
		view.draw(c);
		Utility.LogD("Debug", "snapshot: " + (System.currentTimeMillis() - begin));
		Bitmap blurred = BitmapBlur.blur(bitmap);
		// setHasAlpha exists only from API 12, so older devices skip this call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			blurred.setHasAlpha(true);
		}
		bitmap.recycle();
		Utility.LogD("Debug", "snapshot: " + (System.currentTimeMillis() - begin));
		return blurred;
	}
}
