/*
 * Runs the home screen of a TV-oriented app. onCreate lays out the fixed top bar, registers for
 * ObserverManager notifications and installs the focus and touch handlers. onAppPrepared loads
 * home data on a background thread, and applyHomeData binds it to the center view, releases the
 * splash screen and schedules liveStartRunnable. When the config allows, liveStartRunnable adds a
 * small live player to the bottom-right of the screen. onPause tears that player down through
 * showLoadingPopup, and onResume schedules it again. Change flags set in notify are consumed by
 * refreshUserInfo, while dispatchKeyEvent and the focus interceptor route D-pad focus among the
 * user button, the search button, the center area and the inline player.
 */
package com.jalronor.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.common.AppType;
import com.belnovio.android.common.BuildType;
import com.belnovio.android.log.LogUtil;
import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.BitmapBlur;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.PreferenceHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.TransferDispatcher;
import com.jalronor.android.AppInitializer;
import com.jalronor.android.AppLifecycle;
import com.jalronor.android.CacheCleaner;
import com.jalronor.android.DomainStats;
import com.jalronor.android.HomeDataRefresher;
import com.jalronor.android.WxAuthManager;
import com.jalronor.android.NetworkStateHolder;
import com.jalronor.android.Updater;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.CIBNLiveChannel;
import com.jalronor.android.model.HomeData;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.homedata.HomeDataCache;
import com.jalronor.android.holder.TileView;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.AutoSwitchRelativeLayout;
import com.jalronor.android.view.ExitPopup;
import com.jalronor.android.view.HomeCenterView;
import com.jalronor.android.view.HomeTabListView;
import com.jalronor.android.view.HomeTileScrollView;
import com.jalronor.android.view.MemoryMonitor;
import com.jalronor.android.view.NetworkStatusView;
import com.jalronor.android.view.SplashView;
import com.jalronor.android.view.TempFocusableView;
import com.jalronor.android.view.TopStatusView;
import com.jalronor.android.view.player.OverlayPlayerController;
import com.jalronor.android.view.player.PlayerCallback;
import com.jalronor.android.view.player.PlayerController2;
import com.jalronor.android.view.player.PlayerView;
import com.jalronor.android.view.widget.SearchFocusRelativeLayout;
import com.jalronor.android.BootStartupPrompt;
import com.jalronor.android.DimenUtil;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Handed to homeCenterView.setListener in onCreate, and registered with ObserverManager under
 * eight notification keys that are all removed again in onDestroy.
 */
public class HomeActivity extends MRBaseActivity implements MRObserver, HomeDataCache.RequestListener {
	
    /**
     * The focus interceptor switches the descendant focusability of the top, center and bottom
     * containers so that focus can or cannot leave the center row.
     */
    private RelativeLayout homeTopContainer, homeCenterContainer, homeBottomContainer, userHeaderContainer;
	ImageView userHeaderImage, searchIcon;
	TextView userNameText, searchHint;
	View userHeaderBox;
	LinearLayout searchBtnLayout, userBtn;
	HomeCenterView homeCenterView;
	TempFocusableView tempFocusableView;
	/**
	 * Stays set from SplashView.show in onCreate until notify_splashview_hide clears it. While it
	 * is set and not detached, the back key is swallowed and the exit popup is held back.
	 */
	SplashView splashView = null;
	
	private FrameLayout rootView;
	private TopStatusView topStatusView;
    private NetworkStatusView networkStatusView;
    private ImageView bgImage;
    private ImageView logoImage;
    private ObjectAnimator logoAnimator;
    private AutoSwitchRelativeLayout switchView;
    /**
     * Last animated logo angle, kept up to date by the animator's update listener, so that
     * startLogoRotation resumes the spin from where it stopped.
     */
    private float logoRotation;
    
	/**
	 * Only a resume that follows a real pause refreshes user info and restarts the inline player,
	 * so the first onResume after onCreate skips both.
	 */
	private boolean paused = false;
	/**
	 * These three flags are set by notify while the screen may be in the background.
	 * refreshUserInfo consumes them and refreshes the matching tile group.
	 */
	private boolean historyChanged = false;
	private boolean favoriteChanged = false;
	private boolean lastLiveChanged = false;
	/**
	 * Becomes true after the first applyHomeData. It decides whether the config value 2 opens live
	 * at startup, and whether hiding the splash must show the loading view.
	 */
	private boolean homeDataLoaded = false;

	/**
	 * The player, its inflated view and the shadow are created together by liveStartRunnable and
	 * released together by showLoadingPopup, so all three are either set or null.
	 */
	private PlayerController2 innerPlayer = null;
	View innerPlayerView = null;
	ImageView playerShadow = null;
	/**
	 * Set when the inline player is clicked. If the player is then rebuilt while the flag is still
	 * set, the new view takes focus and the flag is cleared.
	 */
	boolean pendingFocus = false;
	/**
	 * While true, a touch on the inline player only reveals the channel title. Once it is false,
	 * each later touch performs a click, which opens the player full screen.
	 */
	boolean touchToShowTitle = true;
	/**
	 * Builds and starts the inline live player when config_innerlive is 1. Any other value routes
	 * to showLoadingPopup, which removes an existing player instead.
	 */
	Runnable liveStartRunnable = new Runnable() {

		@Override
		public void run() {
			if (handler == null)
				return;
			// Drops any other queued copy of this runnable, so that several posts made close
			// together build at most one player.
			handler.removeCallbacks(liveStartRunnable);
			boolean open_live = AppConfig.getConfigInt("config_innerlive", 0) == 1;
			if (open_live) {
				// Does nothing if a player already exists, if there is no root view, or if the
				// activity is paused. This stops a late post from stacking a second player or
				// playing in the background.
				if (innerPlayer != null || innerPlayerView != null
						|| rootView == null || paused)
					return;
				LiveChannel channel = LiveChannelManager.getInstance().getFirstChannel(-96);
				if (channel != null) {
					if (channel instanceof CIBNLiveChannel) {
						//CIBN频道时改用默认频道
						channel = LiveChannelManager.getInstance().getDefaultChannel();
					}
					// getDefaultChannel may itself return null, and then no player is built.
					if (channel == null) return;
					//播放器容器布局
					innerPlayerView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.playerview_home_layout, null);
					innerPlayerView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							//直接全屏打开播放器
							pendingFocus = true;
							// The view is parked in tempFocusableView before the full-screen
							// dispatch, and pendingFocus makes a rebuilt player take focus when
							// the screen comes back.
							tempFocusableView.focusOn(innerPlayerView);
							TransferDispatcher.dispatchWithSource(HomeActivity.this, new TransferData(TileData.TileDataType.Live.ordinal(), -96), "overlay", null);
						}
					});
					innerPlayerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View view, boolean hasFocus) {
							if (innerPlayerView == null) return;
							View channelTitle = innerPlayerView.findViewById(R.id.ChannelTitle);
							if (channelTitle == null) return;
							if (hasFocus) {
								//获得焦点时显示频道标题
								channelTitle.setVisibility(View.VISIBLE);
								if (playerShadow != null) {
									playerShadow.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
								}
								//到时间后频道标题自动隐藏
								innerPlayerView.removeCallbacks(hideTitleRunnable);
								// Hides the title again after 5000 ms. The callback is removed
								// first so that repeated focus changes do not stack several hide
								// timers.
								innerPlayerView.postDelayed(hideTitleRunnable, 5000);
							} else {
								//失去焦点隐藏频道标题
								channelTitle.setVisibility(View.INVISIBLE);
								if (playerShadow != null) {
									playerShadow.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
								}
								innerPlayerView.removeCallbacks(hideTitleRunnable);
							}
						}
					});
					innerPlayerView.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View view, MotionEvent event) {
							// Only ACTION_DOWN is consumed. Moves and ups return false, so a
							// single press counts once.
							boolean consumed = false;
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								consumed = true;
								if (touchToShowTitle) {
									//首次触摸显示频道标题
									if (innerPlayerView.findViewById(R.id.ChannelTitle) != null) {
										innerPlayerView.findViewById(R.id.ChannelTitle).setVisibility(View.VISIBLE);
										innerPlayerView.postDelayed(hideTitleRunnable, 5000);
									}
									touchToShowTitle = false;
								} else {
									//第二次点击跳转全屏
									innerPlayerView.performClick();
								}
							}
							return consumed;
						}
					});
					
					// The player is 384 x 216 dp (16:9), placed 30 dp from the bottom and right
					// edges. The shadow starts at the same size and is enlarged below.
					int smallWidth = DimenUtil.dp(384);
					int smallHeight = DimenUtil.dp(216);
					int smallBottomMargin = DimenUtil.dp(30);
					int smallRightMargin = DimenUtil.dp(30);
					int smallShadowWidth = DimenUtil.dp(384);
					int smallShadowHeight = DimenUtil.dp(216);
					int smallShadowBottomMargin = DimenUtil.dp(30);
					int smallShadowRightMargin = DimenUtil.dp(30);
					
					FrameLayout.LayoutParams playerLayoutParmas = new FrameLayout.LayoutParams(smallWidth, smallHeight, Gravity.BOTTOM|Gravity.RIGHT);
					playerLayoutParmas.bottomMargin = smallBottomMargin;
					playerLayoutParmas.rightMargin = smallRightMargin;
					
					// The shadow is added before the player, and a FrameLayout draws later
					// children on top, so the shadow sits underneath the video.
					if (rootView != null) {
						playerShadow = new ImageView(HomeActivity.this);
						playerShadow.setVisibility(View.INVISIBLE);
						if (Build.VERSION.SDK_INT >= 16) {
							playerShadow.setBackground(getResources().getDrawable(R.drawable.overlayview_shadow));
						} else {
							playerShadow.setBackgroundDrawable(getResources().getDrawable(R.drawable.overlayview_shadow));
						}
						// The shadow grows by its drawable's padding and its margins shrink by the
						// same amount, so the padded border surrounds the player. With 10 px
						// padding on every side, a 1152 x 648 px player gets a 1172 x 668 px
						// shadow with 80 px margins instead of 90 px.
						smallShadowWidth += playerShadow.getPaddingLeft() + playerShadow.getPaddingRight();
						smallShadowHeight += playerShadow.getPaddingTop() + playerShadow.getPaddingBottom();
						smallShadowBottomMargin -= playerShadow.getPaddingBottom();
						smallShadowRightMargin -= playerShadow.getPaddingRight();
						FrameLayout.LayoutParams shadowLayoutParams = new FrameLayout.LayoutParams(smallShadowWidth, smallShadowHeight, Gravity.BOTTOM|Gravity.RIGHT);
						shadowLayoutParams.bottomMargin = smallShadowBottomMargin;
						shadowLayoutParams.rightMargin = smallShadowRightMargin;
						rootView.addView(playerShadow, shadowLayoutParams);
					}
					rootView.addView(innerPlayerView, playerLayoutParmas);

					final PlayerView playerView = (PlayerView)innerPlayerView.findViewById(R.id.PlayerView);
					final OverlayPlayerController ctrler = (OverlayPlayerController)innerPlayerView.findViewById(R.id.PlayerController);
					// The callback ignores stop events and never claims the back key, so back
					// handling stays with this activity's onBackPressed.
					innerPlayer = new PlayerController2(HomeActivity.this, new PlayerCallback() {

						@Override
						public void onPlayerStop() {}

						@Override
						public boolean isBackHandled() {return false;}
					}, playerView);
					ctrler.setPlayer(innerPlayer);
					if (innerPlayerView.findViewById(R.id.ChannelTitle) != null) {
						((TextView)innerPlayerView.findViewById(R.id.ChannelTitle)).setText(Utility.checkNullString(channel.title));
					}
					// The source and controller must be set before play(). setShown(true) then
					// marks the player as visible, which the exit-popup handling in notify checks.
					innerPlayer.setPlaySource(channel, ctrler);
					innerPlayer.play();
					innerPlayer.setShown(true);
					if (pendingFocus) {
						innerPlayerView.requestFocus();
						pendingFocus = false;
					}
				}
			} else {
				// With the inline player disabled, this removes any player left from an earlier
				// config value.
				showLoadingPopup();
			}
		}
	};
	/**
	 * Posted 5000 ms after the title is shown. It hides the title only while the player view still
	 * exists and is visible.
	 */
	Runnable hideTitleRunnable = new Runnable() {
		@Override
		public void run() {
			if (innerPlayerView != null && innerPlayerView.getVisibility() == View.VISIBLE) {
				if (innerPlayerView.findViewById(R.id.ChannelTitle) != null) {
					innerPlayerView.findViewById(R.id.ChannelTitle).setVisibility(View.INVISIBLE);
				}
			}
		}
	};
    
	/**
	 * Tracks whether MemoryMonitor was started, so that start and stop are each called once per
	 * change of the config value.
	 */
	private boolean memoryInfoShown = false;
	/**
	 * Time of the last accepted key-down, used for the 200 ms throttle in dispatchKeyEvent. Each
	 * key-up resets it to 0.
	 */
	private long lastKeyTime = 0;
	/**
	 * Screen rectangle of the inline player, stored as {left, top} and {right, bottom}. It is
	 * captured on the first focus notification while the player is visible and reused for the
	 * overlap tests after that.
	 */
	private ArrayList<int[]> focusBounds = null;
	
	/**
	 * Scales a focused view to 1.1x around its center over 50 ms and back to 1.0x when focus is
	 * lost. API 14 and up use ViewPropertyAnimator. Older versions use a ScaleAnimation that keeps
	 * its end state through fill-after.
	 */
	private static void scaleOnFocus(View view, boolean focused) {
		if (view != null) {
			if (focused) {
				// Moves the view to the end of its parent's drawing order, so the enlarged view
				// overlaps its siblings instead of being covered by them.
				view.bringToFront();
				if (Build.VERSION.SDK_INT >= 14) {
					view.animate().scaleX(1.1f).scaleY(1.1f).setDuration(50).start();
				} else {
					view.clearAnimation();
					ScaleAnimation animation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
							Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					animation.setDuration(50);
					animation.setFillAfter(true);
					view.startAnimation(animation);
				}
			} else if (Build.VERSION.SDK_INT >= 14) {
				view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(50).start();
			} else {
				view.clearAnimation();
				ScaleAnimation animation = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(50);
				animation.setFillAfter(true);
				view.startAnimation(animation);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		
		homeTopContainer = (RelativeLayout)findViewById(R.id.HomeTopContainer);
		homeCenterContainer = (RelativeLayout)findViewById(R.id.HomeCenterContainer);
		homeBottomContainer = (RelativeLayout)findViewById(R.id.HomeBottomContainer);
		rootView = (FrameLayout)findViewById(R.id.RootView);
		topStatusView = (TopStatusView)findViewById(R.id.TopStatusView);
		searchBtnLayout = (LinearLayout)findViewById(R.id.SearchBtnLayout);
		searchIcon = (ImageView)findViewById(R.id.SearchIcon);
		searchHint = (TextView)findViewById(R.id.SearchHint);
		networkStatusView = (NetworkStatusView)findViewById(R.id.WiFiImageView);
		// The splash view is shown at once. It stays until notify_splashview_hide arrives, after
		// applyHomeData has called onIndexReady.
		splashView = SplashView.show(this);

		bgImage = (ImageView)findViewById(R.id.HomeBgImage);
		homeCenterView = (HomeCenterView)findViewById(R.id.HomeCenterView);
		homeCenterView.setListener(this);
		userBtn = (LinearLayout)findViewById(R.id.UserBtn);
		switchView = (AutoSwitchRelativeLayout)findViewById(R.id.SwitchView);
		logoImage = (ImageView) findViewById(R.id.Logo1);
		tempFocusableView = (TempFocusableView)findViewById(R.id.TempFocusableView);
		userHeaderContainer = (RelativeLayout)findViewById(R.id.UserHeaderContainer);
		userHeaderImage = (ImageView)findViewById(R.id.UserHeaderImage);
		userHeaderBox = findViewById(R.id.UserHeaderBox);
		userNameText = (TextView)findViewById(R.id.UserNameText);
		
		// On devices that are not TVs, the top and bottom containers never pass focus to their
		// children, so D-pad focus stays in the center. Touch still reaches those children through
		// the touch listener below.
		if (!Utility.isTV()) {
			homeTopContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			homeBottomContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
		
		// dimens
		int userHeaderWidth = DimenUtil.dp(105);
		int userHeaderHeight = DimenUtil.dp(105);
		int userImageLeftMargin = DimenUtil.dp(48);
		int userImageBottomMargin = DimenUtil.dp(6);
		int searchBtnWidth = DimenUtil.dp(366);
		int searchBtnHeight = DimenUtil.dp(72);
		int searchBtnTopMargin = DimenUtil.dp(30);
		int logoTopMargin = DimenUtil.dp(38);
		int logoRightMargin = DimenUtil.dp(90);
		int tileScrollViewTopMargin = DimenUtil.dp(16);
		// The top status view is padded 38 dp from the top and 90 dp from the right, which keeps
		// it clear of the screen edges.
		topStatusView.setPadding(0, logoTopMargin, logoRightMargin, 0);
		
		RelativeLayout.LayoutParams userBtnParams = (RelativeLayout.LayoutParams)userBtn.getLayoutParams();
		userBtnParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		userBtnParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		userBtnParams.setMargins(userImageLeftMargin, 0, 0, userImageBottomMargin);
		userBtn.setLayoutParams(userBtnParams);
		
		RelativeLayout.LayoutParams searchParams = (RelativeLayout.LayoutParams)searchBtnLayout.getLayoutParams();
		searchParams.width = searchBtnWidth;
		searchParams.height = searchBtnHeight;
		searchParams.topMargin = searchBtnTopMargin;
		searchBtnLayout.setLayoutParams(searchParams);
		
		// Starts the avatar at the unfocused 90 dp size. The 105 dp box around it is sized next.
		setUserHeaderSize(false);
		if (userHeaderBox != null) {
			RelativeLayout.LayoutParams userHeaderImageParams = (RelativeLayout.LayoutParams)userHeaderBox.getLayoutParams();
			userHeaderImageParams.width = userHeaderWidth;
			userHeaderImageParams.height = userHeaderHeight;
			userHeaderBox.setLayoutParams(userHeaderImageParams);
		}
		
		RelativeLayout.LayoutParams tileScrollViewParams = (RelativeLayout.LayoutParams)homeCenterView.getLayoutParams();
		tileScrollViewParams.topMargin = tileScrollViewTopMargin;
		homeCenterView.setLayoutParams(tileScrollViewParams);
		
		// Every key registered here is handled in notify. The registrations are removed together
		// by removeObserver in onDestroy.
		ObserverManager.getInstance().addObserver("notify_myfavorite_changed", this);
		ObserverManager.getInstance().addObserver("notify_webvideoplayhistory_changed", this);
		ObserverManager.getInstance().addObserver("notify_webvideoplayposition_changed", this);
		ObserverManager.getInstance().addObserver("notify_homeViewFocus_changed", this);
		ObserverManager.getInstance().addObserver("notify_lastlivechannel_changed", this);
		ObserverManager.getInstance().addObserver("notify_homedata_changed", this);
		ObserverManager.getInstance().addObserver("notify_exitpup_show", this);
		ObserverManager.getInstance().addObserver("notify_splashview_hide", this);
		
		//init listener
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks are told apart by view id, so the same listener serves both the user
				// button and the search button.
				switch (v.getId()) {
				case R.id.UserBtn:
		    		startActivity(new Intent(HomeActivity.this, UserActivity.class));
					break;
				case R.id.SearchBtnLayout:
		    		startActivity(new Intent(HomeActivity.this, SearchActivity.class));
					break;
				}
			}
		};
		// The user button gets the avatar resize and the name-box toggle. Any other view, which in
		// practice is only the search button, gets the scale animation and its icon and hint
		// marked selected.
		View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v == userBtn) {
					setUserHeaderSize(hasFocus);
					if (userHeaderBox != null) {
						// The box toggles between states. Gaining focus while logged in with the
						// box hidden shows it. When the box is already visible, for example when
						// focus is lost, it is hidden. Logged-out users therefore never see it
						// appear.
						if (WxAuthManager.isLoggedIn() && userHeaderBox.getVisibility() != View.VISIBLE) {
							userHeaderBox.setVisibility(View.VISIBLE);
						} else if (userHeaderBox.getVisibility() == View.VISIBLE) {
							userHeaderBox.setVisibility(View.GONE);
						}
					}
					if (userHeaderContainer != null) {
						userHeaderContainer.setSelected(hasFocus);
					}
					if (userNameText != null) {
						userNameText.setSelected(hasFocus);
					}
				} else {
					scaleOnFocus(v, hasFocus);
					
					if (searchIcon != null) {
						searchIcon.setSelected(hasFocus);
					}
					if (searchHint != null) {
						searchHint.setSelected(hasFocus);
					}
				}
			}
		};
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On ACTION_UP the button is focused before it is clicked, so touch goes through
				// the same focus visuals as the remote.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (v == searchBtnLayout) {
						searchBtnLayout.requestFocus();
						searchBtnLayout.performClick();
						return true;
					} else if (v == userBtn) {
						userBtn.requestFocus();
						userBtn.performClick();
						return true;
					}
				}
				return false;
			}
		};
		
		if (searchBtnLayout != null) {
			searchBtnLayout.setOnClickListener(clickListener);
			searchBtnLayout.setOnFocusChangeListener(focusChangeListener);
			searchBtnLayout.setOnTouchListener(touchListener);
		}
		if (userBtn != null) {
			userBtn.setOnClickListener(clickListener);
			userBtn.setOnFocusChangeListener(focusChangeListener);
			userBtn.setOnTouchListener(touchListener);
		}
		if (homeCenterView != null) {
			//聚焦控制
			homeCenterView.setFocusSearchInterceptor(new SearchFocusRelativeLayout.FocusSearchInterceptor() {

				@Override
				public View search(View focused, int direction) {
					// The center view's own proposal is the default answer, and the branches below
					// may replace it.
					View proposed = homeCenterView.search(focused, direction);
					// While moving left or right inside the center, the top and bottom containers
					// block their children, so a sideways move cannot jump out of the row.
					if (DimenUtil.isDescendant(homeCenterContainer, focused)
							&& (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT)) {
						if (homeTopContainer != null) {
							homeTopContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
						}
						if (homeBottomContainer != null) {
							homeBottomContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
						}
						if (homeCenterContainer != null) {
							homeCenterContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
						}
					} else {
						// For vertical moves, or moves that start outside the center, the top and
						// bottom containers accept focus again.
						if (homeTopContainer != null) {
							homeTopContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
						}
						if (homeBottomContainer != null) {
							homeBottomContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
						}
						// Only a downward move that would leave the center area while the inline
						// player is showing is redirected.
						if (DimenUtil.isDescendant(homeCenterContainer, focused)
								&& !DimenUtil.isDescendant(homeCenterContainer, proposed) && direction == View.FOCUS_DOWN) {
							if (innerPlayerView != null && innerPlayerView.getVisibility() == View.VISIBLE && focused != null) {
								int itemRightPos[] = new int[2];
								focused.getLocationOnScreen(itemRightPos);
								// Uses the horizontal midpoint of the focused item. On a 1920 px
								// screen, an item at x=1200 that is 300 px wide has its midpoint
								// at 1350, which is more than 960, so focus goes to the player. A
								// midpoint at 500 sends focus to the user button instead.
								int itemX = itemRightPos[0] + focused.getWidth() / 2;
								boolean focusOnPlayer = itemX > DimenUtil.screenWidth() / 2;
								if (focusOnPlayer) {
									//如果本来就在右边内嵌播放器，跳到播放器上
									moveInnerPlayer(false);
									innerPlayerView.requestFocus();
									// The player has already requested focus directly, so no
									// proposed view is returned.
									proposed = null;
								} else {
									//左边的话跳到用户按钮
									proposed = userBtn;
								}
							}
						}
					}
					
					return proposed;
				}
			});
		}
	}
	
	/**
	 * The avatar is 104 dp square when focused and 90 dp when not. Both sizes fit inside the 105
	 * dp header box set in onCreate.
	 */
	private void setUserHeaderSize(boolean hasFocus) {
		// dimens
		int userImageWidth = hasFocus ? DimenUtil.dp(104) : DimenUtil.dp(90);
		int userImageHeight = hasFocus ? DimenUtil.dp(104) : DimenUtil.dp(90);

		if (userHeaderImage != null) {
			RelativeLayout.LayoutParams userHeaderImageParams = (RelativeLayout.LayoutParams)userHeaderImage.getLayoutParams();
			userHeaderImageParams.width = userImageWidth;
			userHeaderImageParams.height = userImageHeight;
			userHeaderImage.setLayoutParams(userHeaderImageParams);
		}
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (tempFocusableView != null) {
			// Attaching tempFocusableView to the center view lets the inline player's click
			// listener park focus there later.
			tempFocusableView.attach(homeCenterView);
		}
		if (switchView != null) {
			switchView.show();
		}
        // Starts the spin here and again in each onResume, because onPause cancels the animator.
        startLogoRotation();
	}
	
	@Override
	protected final void onAppPrepared() {
		// The login state may already be known when this runs, so the header is refreshed before
		// home data arrives.
		refreshUserInfo();
		if (handler != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (isDestroyed()) return;
					// The loading view is shown only when no splash is covering the screen.
					// Otherwise it appears later from notify_splashview_hide if data has still not
					// arrived.
					if (splashView == null) showLoading();
					Utility.runInBackground(new Runnable() {

						@Override
						public void run() {
							if (isDestroyed()) return;
							// Both callbacks reach applyHomeData, where a failed or non-HomeData
							// result is passed as null. The splash still finishes in that case,
							// but no tiles are bound.
							HomeDataCache.getInstance().requestHomeData(new AsyncRequest() {
								
								@Override
								public void RequestComplete(Object r1, Object r2) {
									if (isDestroyed()) return;
									if (r2 != null && r2 instanceof HomeData) {
										applyHomeData((HomeData)r2);
									} else {
										applyHomeData(null);
									}
								}
								
								@Override
								public void RequestError(Object r1, int errorCode, String errorHint) {
									if (isDestroyed()) return;
									DimenUtil.reportError(errorCode);
									applyHomeData(null);
								}
							}, 0, false);
						}
					});
				}
			});
		}
		// Does the startup bookkeeping on a plain thread: it records the resume timestamp, tracks
		// the index page view and marks the app as started. isDestroyed is checked between stages
		// so that a closed screen stops the chain.
		new Thread(new Runnable() {
			public void run() {
				
				if (isDestroyed()) return;
				PreferenceHelper.put(getApplicationContext(), "shared_jalronor", "key_umeng_resumed", DimenUtil.getTimestamp());
				DomainStats.trackPageView("index", null, null, null);
				
				// Both config changes are written by flushConfig before the favorites check runs.
				AppConfig.setConfig("config_upgrade_next", String.valueOf(false));
				//标记应用已经启动
				AppConfig.setStarted(true);
				
				AppConfig.flushConfig();
				//检查我的收藏视频状态
				WebVideoContext.shareInstance.checkMyFavoritUpgrade();
				
				if (isDestroyed()) return;
				// 后台延时初始化
				Utility.runInBackgroundAsync(new Runnable() {
					
					@Override
					public void run() {
						if (isDestroyed()) return;
						DimenUtil.init();
						AppInitializer.initLater();
						CacheManager.deleteCache("test", CacheManager.CacheType.Image);
						//下载直播列表
						LiveChannelManager.getInstance().downloadLiveChannel();
						//后台检查更新
						if (AppConfig.getBuildType() != BuildType.Official && Utility.getAppType() != AppType.MoliTVCIBN) {
							Updater.check(null);
						}
						//发送统计信息
						LogUtil.sendLog(10);
						//检查网络是否正常
						try {
				            // Resolves a well-known public host first. Only if that works is the
				            // app's own server host resolved, so an Error_DNS event means the
				            // server name failed while general DNS worked.
				            boolean isNetWorkNormal = true;
				            try {
				            	InetAddress.getByName("www.baidu.com");
				            } catch (UnknownHostException e) {
				            	isNetWorkNormal = false;
				            	e.printStackTrace();
				            }
				            if (isNetWorkNormal) {
				            	try {
									InetAddress.getByName(AppConfig.getServerHost());
								} catch (UnknownHostException e) {
									AnalyticsHelper.onEvent(HomeActivity.this, "Error_DNS");
									e.printStackTrace();
								}
				            }
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});
				
				if (isDestroyed()) return;
				AppLifecycle.startServices();
			}
		}).start();
		// The superclass is called only after the data request and the startup thread have been
		// queued.
		super.onAppPrepared();
	}
	@Override
	protected void onResume() {
		if (paused) {
			paused = false;
			refreshUserInfo();
			if (handler != null) {
				// A delay of 0 queues the build after the current message, so the player is
				// created once onResume and the superclass's resume work have finished.
				handler.postDelayed(liveStartRunnable, 0);
			}
		}
		if (networkStatusView != null) {
			networkStatusView.startListening();
		}
		if (switchView != null) {
			switchView.resume();
		}
		startLogoRotation();
		//内存监控只在测试和debug版本显示
		if (Utility.DEBUG || AppConfig.getBuildType() == BuildType.Beta) {
			if (!AppConfig.getConfigBoolean("config_memory_information", true)) {
				if (!memoryInfoShown) {
					MemoryMonitor.start();
					memoryInfoShown = true;
				}
			} else if (memoryInfoShown){
				MemoryMonitor.stop();
				memoryInfoShown = false;
			}
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		paused = true;
		if (networkStatusView != null) {
			networkStatusView.stopListening();
		}
		if (switchView != null) {
			switchView.cancelSwitch();
		}
		if (logoAnimator != null) {
			logoAnimator.cancel();
	    }
		// Releases the inline player and removes its views, so no video plays behind another
		// screen. onResume builds a new one because paused is now true.
		showLoadingPopup();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		ObserverManager.getInstance().removeObserver(this);
		if (switchView != null) {
			switchView.release();
		}
		if (logoAnimator != null) {
			logoAnimator.end();
			logoAnimator = null;
			if (logoImage != null) {
				logoImage.clearAnimation();
			}
	    }
		// Resets the saved angle, so the next spin starts from 0 degrees.
		logoRotation = 0;
		DimenUtil.release();
		//立刻发出并清理日志
		DomainStats.flush(true);
		//清空过时文件
		CacheCleaner.clean();
		//如果是登录状态，就清除token
		if (AppConfig.isLoggedIn()) {
			AppConfig.setLoggedIn(false);
			AppConfig.setToken("");
		}
		AppConfig.setConfig("config_lastquittime", String.valueOf(System.currentTimeMillis()));
		super.onDestroy();
		// After super.onDestroy, if the app is in the background and no current context remains,
		// analytics is told about the kill and the process ends itself.
		if (AppLifecycle.isBackground()) {
			if(Utility.getCurrentContext() == null) {
				AnalyticsHelper.onKillProcess(this);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}
	
	/**
	 * Can be called from the background request callback or from notify, so all view work is
	 * posted to the handler. Only the homeDataLoaded flag and hideLoading run directly on the
	 * calling thread.
	 */
	private void applyHomeData(final HomeData homeData) {
		// Only the first home data opens live; later refreshes must not open it again.
		final boolean live = !homeDataLoaded && AppConfig.getConfigInt("config_innerlive", 0) == 2;
		if (handler != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					// The live value is captured before homeDataLoaded is set below, so only the
					// first call can open live. The splash is released 2000 ms later, behind the
					// live screen.
					if (live) {
						//启动时直接打开直播
			    		TransferDispatcher.dispatchWithSource(HomeActivity.this, new TransferData(TileData.TileDataType.Live.ordinal(), -96), "start", null);
						if (handler != null && splashView != null) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (splashView != null) {
										splashView.onIndexReady();
									}
								}
							}, 2000);
						}
					} else {
						// The splash is released after 2000 ms, and the inline player is scheduled
						// 2000 ms after that, about 4 s after the data arrives. When splashView is
						// already null, this branch schedules nothing.
						if (splashView != null) {
							splashView.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (splashView != null) {
										splashView.onIndexReady();
									}
									if (handler != null) {
										handler.postDelayed(liveStartRunnable, 2000);
									}
								}
							}, 2000);
						}
					}
				}
			});
		}
		homeDataLoaded = true;
		hideLoading();
		// With null data the splash timing above still runs, but the center view keeps what it had
		// and no refresh is started.
		if (homeData != null) {
			if (handler != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (tempFocusableView != null) {
							// The temporary focus holder is reset before rebinding, so a view
							// parked there does not point into replaced tiles.
							tempFocusableView.reset();
						}
						if (homeCenterView != null) {
							homeCenterView.bindData(homeData);
						}
					}
				});
				
			}
			// Called only for non-null data, which includes refreshes that arrive through
			// notify_homedata_changed.
			HomeDataRefresher.refresh(this);
		}
	}
	
	/**
	 * Releases the inline player and removes its views. The pending start is cancelled first, so a
	 * queued liveStartRunnable cannot build a new player right after this teardown.
	 */
	private void showLoadingPopup() {
		if (handler != null) {
			handler.removeCallbacks(liveStartRunnable);
		}
		// release() is skipped when the player reports it is already released. In both cases the
		// reference is cleared, so liveStartRunnable's null check lets it build again.
		if (innerPlayer != null && !innerPlayer.isReleased()) {
			innerPlayer.release();
			innerPlayer = null;
		} else if (innerPlayer != null) {
			innerPlayer = null;
		}
		if (innerPlayerView != null) {
			ViewGroup parent = (ViewGroup)innerPlayerView.getParent();
			if (parent != null) {
				parent.removeView(innerPlayerView);
			}
			innerPlayerView = null;
		}
		if (playerShadow != null) {
			ViewGroup parent = (ViewGroup)playerShadow.getParent();
			if (parent != null) {
				parent.removeView(playerShadow);
			}
			playerShadow = null;
		}
	}
	
	@Override
	public final Object handleAction(int action, Object poster, Object arg) {
		boolean result = false;
		if (action == 1 || action == 2) {
			if (poster != null && (poster instanceof HomeTileScrollView || poster instanceof HomeTabListView)) {
				if (homeCenterView != null) {
					homeCenterView.onTabFocus(poster);
				}
				if (arg != null && arg instanceof TileView) {
					TileData tileData = ((TileView)arg).tileData;
					if (tileData != null) {
						tileData.handleData(this, "tile");
					}
					result = true;
				}
			}
		}
		// Unhandled actions return null rather than false. Only a TileView argument from a tile
		// or tab list counts as handled.
		return result ? true : null;
	}
	
	@Override
	public void onBackPressed() {
		if (innerPlayerView != null && innerPlayerView.isFocused()) {
			if (homeCenterView != null) {
				View view = homeCenterView.getLastFocusView();
				if (view != null) {
					if (homeCenterView.getCurrentTile() != null) {
						homeCenterView.getCurrentTile().focusTo(view);
					}
					view.requestFocus();
					return;
				}
			}
		}
		// getCurrentFocus may be null here, and handling that case is left to onChildFocusRequest.
		if (homeCenterView != null && homeCenterView.onChildFocusRequest(getCurrentFocus())) {
			//播放器移回底部
			moveInnerPlayer(false);
			return;
		}
		//启动画面结束后才显示退出弹窗
		if (splashView == null || splashView.isDetached()) {
			ExitPopup.show(this);
		}
		return;	
	}
	
	/**
	 * Restarts the endless logo spin: one full turn every 10000 ms at constant speed.
	 */
	private void startLogoRotation() {
	    if (logoAnimator != null && logoAnimator.isRunning()) {
	    	logoAnimator.cancel();
	    }
	    // Animates from logoRotation - 360 to logoRotation. After stopping at 90 degrees, it runs
	    // from -270 to 90. Both ends show the same angle, so each repeat and each restart continue
	    // without a jump.
	    logoAnimator = ObjectAnimator.ofFloat(logoImage, "Rotation", logoRotation - 360, logoRotation);
	    logoAnimator.setDuration(10000);
	    logoAnimator.setRepeatCount(ObjectAnimator.INFINITE);
	    logoAnimator.setInterpolator(new LinearInterpolator());
	    logoAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	        @Override
	        public void onAnimationUpdate(ValueAnimator animation) {
	            logoRotation = (Float) animation.getAnimatedValue();
	        }
	    });
	    logoAnimator.start();
	}
	
	private void refreshUserInfo() {
		if (WxAuthManager.isLoggedIn()) {
			if (handler != null) {
				// The logged-in branch is posted to the handler because its view updates may run
				// off the UI thread. The logged-out branch updates the views directly.
				handler.post(new Runnable() {

					@Override
					public void run() {
						hideLoading();
						
						String userIconUrl = NetworkStateHolder.getUserAvatarUrl();
						if (userHeaderImage != null) {
							userHeaderImage.setImageURI(Uri.parse(userIconUrl));
						}
						
						// The display name comes from the weixin_user preferences. A missing name
						// shows as an empty string.
						SharedPreferences sharedPreferences = getSharedPreferences("weixin_user", Context.MODE_PRIVATE);
						String name = sharedPreferences.getString("name", "");
						if (userNameText != null) {
							userNameText.setText(name);
						}
						
						// When the user button already has focus, its focus listener will not fire
						// again, so the name box is shown here.
						if (userBtn != null && userBtn.isFocused()) {
							if (userHeaderBox != null) {
								userHeaderBox.setVisibility(View.VISIBLE);
							}
						}
					}
				});
			}
		} else {
			if (userHeaderImage != null) {
				userHeaderImage.setImageDrawable(null);
			}
			if (userNameText != null) {
				userNameText.setText(getResources().getString(R.string.user_login));
			}
			
			if (userHeaderBox != null) {
				userHeaderBox.setVisibility(View.GONE);
			}
		}
		// Each change flag is cleared before its tile group is refreshed, using the keys -99, -98
		// and -96 that are passed to dispatchData.
		if (historyChanged) {
			historyChanged = false;
			applyTileData(-99);
		}
		if (favoriteChanged) {
			favoriteChanged = false;
			applyTileData(-98);
		}
		if (lastLiveChanged) {
			lastLiveChanged = false;
			applyTileData(-96);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Handles key-downs first: the back key is blocked during the splash, key-downs are
		// throttled, and D-pad moves are redirected from the user button, the search button and
		// the inline player. Anything not consumed goes to the superclass.
		int eventCode = event.getAction();
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK && splashView != null && !splashView.isDetached()) {
			//启动画面未结束前拦截返回键
			return true;
		}
		switch (eventCode) {
		case KeyEvent.ACTION_DOWN:
			//方向键各个位移动画
			long currentTime = System.currentTimeMillis();
			// A key-down less than 200 ms after the last accepted one is dropped. If a key is held
			// with repeats every 50 ms, only about every fourth repeat passes. A key-up resets the
			// timer, so a fresh press always passes.
			if (currentTime - lastKeyTime < 200) {
				//连续按键太快只处理最初的
				return true;
			}
			lastKeyTime = currentTime;
			View currentFocus = getCurrentFocus();
			if (currentFocus == userBtn) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					// Moving right from the user button goes to a visible inline player first. Up,
					// or right with no player, returns to the center's last focused view.
					if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && innerPlayerView != null && innerPlayerView.getVisibility() == View.VISIBLE) {
						//如果有内嵌播放器，焦点应该跳到播放器上
						innerPlayerView.requestFocus();
						return true;
					} else if (homeCenterView != null) {
						View lastFoucus = homeCenterView.getLastFocusView();
						if (lastFoucus != null && homeCenterView.getCurrentTile() != null) {
							//如果中间区域切换过则优先跳转到上次退出的位置
							homeCenterView.getCurrentTile().focusTo(lastFoucus);
						}
						if (lastFoucus != null) {
							lastFoucus.requestFocus();
							return true;
						}
					}
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					animateFocusShift(userBtn, keyCode);
					return true;
				}
			}
			if (currentFocus == searchBtnLayout) {
				// Up from the search button is an edge and only plays the nudge. The other
				// directions are offered to the center view's key navigation first.
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					animateFocusShift(searchBtnLayout, keyCode);
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					if (homeCenterView != null) {
						if (homeCenterView.onKeyNavigate(keyCode)) {
							return true;
						}
					}
				}
			}
			if (innerPlayerView != null && currentFocus == innerPlayerView) {
				// The player sits at the bottom-right corner, so down and right are consumed with
				// no move. Up returns to the center's last focus, and left goes to the user button
				// if it can take focus.
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					if (homeCenterView != null) {
						View lastFoucus = homeCenterView.getLastFocusView();
						if (lastFoucus != null) {
							if (homeCenterView.getCurrentTile() != null) {
								homeCenterView.getCurrentTile().focusTo(lastFoucus);
							}
							lastFoucus.requestFocus();
							return true;
						}
					}
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					if (userBtn != null && userBtn.isFocusable()) {
						userBtn.requestFocus();
						return true;
					}
				}
			}
			break;
		case KeyEvent.ACTION_UP:
			//方向键移动后重置按键时间，允许按键动画
			lastKeyTime = 0;
			break;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Nudges the view by a fraction of its own size: 3% of its width to the left, or 10% of its
	 * height up or down. The move takes 75 ms and then reverses. Any other key code leaves all
	 * deltas at zero.
	 */
	private static void animateFocusShift(View view, int keyCode) {
		if (view != null) {
			float fromXDelta = 0.0f;
			float toXDelta = 0.0f;
			float fromYDelta = 0.0f;
			float toYDelta = 0.0f;
			
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				toXDelta = -0.03f;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				toYDelta = -0.1f;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				toYDelta = 0.1f;
			}
			
			view.clearAnimation();
			Animation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, fromXDelta,
					Animation.RELATIVE_TO_SELF, toXDelta,
					Animation.RELATIVE_TO_SELF, fromYDelta,
					Animation.RELATIVE_TO_SELF, toYDelta
					);
			animation.setDuration(75);
			animation.setRepeatCount(1);
			animation.setRepeatMode(Animation.REVERSE);
			animation.setFillAfter(true);
			view.startAnimation(animation);
		}
	}
	
	@SuppressWarnings({ "unchecked" })
	public void notify(String aNotification, Object aSender, Object aData) {
		if ("notify_myfavorite_changed".equals(aNotification)) {
			favoriteChanged = true;
		} else if ("notify_webvideoplayposition_changed".equals(aNotification)
				|| "notify_webvideoplayhistory_changed".equals(aNotification)) {
			historyChanged = true;
		} else if ("notify_homeViewFocus_changed".equals(aNotification)) {
			// The data is a list of two int arrays, {left, top} and {right, bottom}, in screen
			// coordinates. Anything else is ignored, and so is any event when no player is
			// visible.
			if (aData != null && aData instanceof ArrayList<?>) {
				ArrayList<int[]> newFocusBounds = (ArrayList<int[]>)aData;
				if (newFocusBounds.size() == 2 && innerPlayerView != null && innerPlayerView.getVisibility() == View.VISIBLE) {
					//如果当前的聚焦控件与播放器窗口重叠则上移播放器
					if (newFocusBounds != null) {
						int innerLeft;
						int innerTop;
						int innerRight;
						int innerBottom;
						int left;
						int top;
						int right;
						int bottom;
						
						// The player rectangle is measured from its current screen location and
						// stored once. Later notifications reuse it instead of measuring again.
						if (focusBounds == null) {
							if (innerPlayerView != null && innerPlayerView.getVisibility() == View.VISIBLE) {
								int window_xy[] = new int[2];
								innerPlayerView.getLocationOnScreen(window_xy);
								
								innerLeft = window_xy[0];
								innerTop = window_xy[1];
								innerRight = innerLeft + innerPlayerView.getWidth();
								innerBottom = innerTop + innerPlayerView.getHeight();
								
								focusBounds = new ArrayList<int[]>();
								focusBounds.add(window_xy);
								focusBounds.add(new int[]{innerRight, innerBottom});
							} else {
								focusBounds = null;
							}
						}
						if (focusBounds != null) {
							if (focusBounds.size() == 2) {
								// 检查和播放器窗口冲突
								int leftTopXY[] = focusBounds.get(0);
								int rightBottomXY[] = focusBounds.get(1);
								
								int newLeftTopXY[] = newFocusBounds.get(0);
								int newRightBottomXY[] = newFocusBounds.get(1);
								
								if (newLeftTopXY != null && newRightBottomXY != null && leftTopXY != null && rightBottomXY != null) {
									innerLeft = leftTopXY[0];
									innerTop = leftTopXY[1];
									innerRight = rightBottomXY[0];
									innerBottom = rightBottomXY[1];
									
									left = newLeftTopXY[0];
									top = newLeftTopXY[1];
									right = newRightBottomXY[0];
									bottom = newRightBottomXY[1];
									
									// The rectangles overlap when the intersection is not empty.
									// Example: the player spans x 1506 to 1890 and y 834 to 1050,
									// and the focus spans x 1400 to 1600 and y 700 to 900. This
									// gives x 1506 to 1600 and y 834 to 900, which overlaps, so
									// the player is moved. Rectangles that share only an edge also
									// count, because of the <=.
									int overlapLeft = Math.max(left, innerLeft);
									int overlapTop = Math.max(top, innerTop);
									int overlapRight = Math.min(right, innerRight);
									int overlapBottom = Math.min(bottom, innerBottom);
									
									if (overlapLeft <= overlapRight && overlapTop <= overlapBottom) {
										moveInnerPlayer(true);
									} else {
										moveInnerPlayer(false);
									}
								}
							}
						}
					}
				}
			}
		} else if ("notify_lastlivechannel_changed".equals(aNotification)) {
			lastLiveChanged = true;
		} else if ("notify_homedata_changed".equals(aNotification)) {
			// The data is cast directly to HomeData. A null value is ignored, so a refresh without
			// data keeps the current tiles.
			HomeData homeData = (HomeData)aData;
			if (homeData != null) {
				applyHomeData(homeData);
			}
		} else if ("notify_exitpup_show".equals(aNotification)) {
			//退出确认弹窗显示或关闭时处理播放器
			PlayerController2 ctrler = PlayerController2.getInstance();
			// Acts only on the shared controller with a Boolean value. When the value is false and
			// the controller is not shown, playback is stopped.
			if (ctrler != null && aData != null && aData instanceof Boolean) {
				if ((Boolean)aData) {
					if (ctrler.isShown()) ctrler.setShown(true);
				} else if (!ctrler.isShown()) {
					ctrler.stop();
				}
			}
		} else if ("notify_splashview_hide".equals(aNotification)) {
			// From here on the back key opens the exit popup. If data is still loading, the
			// loading view now takes the splash's place.
			splashView = null;
			// after a fresh install, the question whether to start with the TV
			BootStartupPrompt.showBootStartupDialog(this);
			if (!homeDataLoaded) showLoading();
		}
	}
	private void applyTileData(Object key) {
		if (homeCenterView != null) {
			// The key is passed through to the center view unchanged, and the center view decides
			// which tiles it refreshes.
			homeCenterView.dispatchData(key);
		}
	}
	/**
	 * Sets the player's bottom margin to -108 dp when top is true, or restores the 30 dp used at
	 * creation. Nothing happens unless the player view exists and is visible. The shadow keeps its
	 * own layout.
	 */
	private void moveInnerPlayer(boolean top) {
		if (innerPlayerView != null && innerPlayerView.getVisibility() == View.VISIBLE) {
			FrameLayout.LayoutParams playerLayoutParmas = (FrameLayout.LayoutParams)innerPlayerView.getLayoutParams();
			if (top) {
				//移到顶部
				playerLayoutParmas.bottomMargin = DimenUtil.dp(-108);
			} else {
				//移到底部
				playerLayoutParmas.bottomMargin = DimenUtil.dp(30);
			}
			innerPlayerView.setLayoutParams(playerLayoutParmas);
		}
	}
	@Override
	public final Bitmap getSnapshot() {
		View targetView = findViewById(android.R.id.content);
		long start = System.currentTimeMillis();
		// Draws the content view at 1/20 scale. A 1920 x 1080 view gives a 96 x 54 bitmap, and the
		// 0.05 canvas scale makes the full view fit it.
		Bitmap bmp = Bitmap.createBitmap((int)(targetView.getMeasuredWidth() / 20.0f), (int)(targetView.getMeasuredHeight() / 20.0f), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.scale(0.05f, 0.05f);
		targetView.draw(canvas);
		if (innerPlayerView != null && innerPlayerView.getVisibility() == View.VISIBLE) {
			// The canvas is already scaled, so translating by the player's full-size position
			// lines up the thumbnail background with where the player sits on screen.
			canvas.translate(innerPlayerView.getLeft(), innerPlayerView.getTop());
			innerPlayerView.findViewById(R.id.ThumbBgView).draw(canvas);
		}
		Utility.LogD("Debug", "snapshot: " + (System.currentTimeMillis() - start));
		// The blurred copy is returned, and the small source bitmap is recycled once the blur has
		// been made from it.
		Bitmap newBmp = BitmapBlur.blur(bmp);
		newBmp.setHasAlpha(true);
		bmp.recycle();
		Utility.LogD("Debug", "snapshot: " + (System.currentTimeMillis() - start));
		return newBmp;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining window focus closes any exit popup, so the home screen is never left with a
		// stale popup after returning.
		if (hasFocus) {
			ExitPopup.dismiss();
		}
	}
}
