/*
 * Hosts a Cocos2d-x native UI inside an Android activity and connects it to Java scene objects
 * held by SceneManager. onCreate sends resource paths, the time string, an optional start image
 * and the build type to the native side before super.onCreate builds the GL view. It then
 * registers the natives, creates MainHandler and starts getReady, which prepares app state on a
 * worker thread, starts more setup in the background and shows the IndexScene. Native callbacks
 * look up a BaseScene by sceneKey, using the running scene when the key is negative. Back-key
 * handling queries native state on the GL thread and shows dialogs or toasts on the UI thread.
 */
package com.jalronor.android.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.smartbar.ui.compat.SmartBarDecorator;
import com.smartbar.ui.compat.SmartBarDetector;
import com.belnovio.android.ad.action.AdImageResource;
import com.belnovio.android.ad.action.AdScene;
import com.belnovio.android.common.AppType;
import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.common.BuildType;
import com.belnovio.android.log.LogUtil;
import com.belnovio.android.model.AppInvoke;
import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.player.VrSystemPlayer;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.CacheManager.CacheType;
import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.MainThreadHandler;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.PreferenceHelper;
import com.belnovio.android.util.Utility;
import com.belnovio.android.util.VideoListManager;
import com.jalronor.android.AppContentProvider;
import com.jalronor.android.AppInitializer;
import com.jalronor.android.AppLifecycle;
import com.jalronor.android.CacheCleaner;
import com.jalronor.android.CommonService;
import com.jalronor.android.DomainStats;
import com.jalronor.android.PlayerLauncher;
import com.jalronor.android.JalroNorApp;
import com.jalronor.android.PushHelper;
import com.jalronor.android.UpgradeChecker;
import com.jalronor.android.Updater;
import com.jalronor.android.ad.AdCache;
import com.jalronor.android.context.AppContext;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.AppState;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.scene.IndexScene;
import com.jalronor.android.scene.BaseScene;
import com.jalronor.android.scene.SearchScene;
import com.jalronor.android.scene.SceneManager;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.SplashView;
import com.jalronor.android.view.widget.DialogBuilder;
import com.jalronor.android.DimenUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Implements MRObserver so ObserverManager can deliver "notify_time_changed" to notify(), which
 * passes the new time string to the native layer.
 */
public class Cocos2dRootActivity extends Cocos2dxActivity implements MRObserver {
	/**
	 * Message codes for MainHandler. handleMessage acts on TASK_CLOSEPROGRESSBAR, TASK_PLAYERBEGIN
	 * and TASK_SHOWMESSAGE, and any other code goes to its default branch.
	 */
	private static final int TASK_CHECKWIFI_STATUE = 20;
	public static final int TASK_CLOSEPROGRESSBAR = 6;
	public static final int TASK_HIDESTARTLAYOUT = 26;
	public static final int TASK_IMAGELOADER = 27;
	public static final int TASK_KEEPSCREENOFF = 23;
	public static final int TASK_KEEPSCREENON = 22;
	public static final int TASK_LOOP_COMPLETE = 0;
	public static final int TASK_PLAYERBEGIN = 4;
	public static final int TASK_READY = 25;
	public static final int TASK_REFRESHMEDIAINFOTHREAD = 3;
	public static final int TASK_SHOWFILELIST = 2;
	public static final int TASK_SHOWMESSAGE = 7;
	public static final int TASK_SHOWUPGRADE = 12;
	/**
	 * Static, so it spans activity instances in the process. onCreate clears it and the first step
	 * of onDestroy sets it. onCrashReport reports it as "Destory". Unlike _isDestoryed, it is
	 * already true while onDestroy is still running.
	 */
	private static boolean _destoryed = false;
    
    /**
     * Non-null from showProgressBarView until closeProgressBarNow dismisses it.
     * isProgressBarShowing also requires the popup to be on screen.
     */
    private PopupWindow _progressDialog;
    private AppInvoke _appInvoke;
    protected Toast _toast;
    /**
     * Created in onCreate after super.onCreate and nulled in onDestroy, so every method that posts
     * through it checks for null first and drops the work when it is absent.
     */
    public MainThreadHandler MainHandler;
    /**
     * Set only as the last step of onDestroy. The background steps in getReady and the UI runnable
     * in OnNativeEvent poll it through isDestoryed.
     */
    private boolean _isDestoryed = false;
    /**
     * At most one track is held. newAudioTrack stops, flushes and releases the old one before
     * making a new one, and NativeNofify codes 301, 304 and 305 release it.
     */
    private AudioTrack _mAudioTrack = null;
    public boolean COCO2D_VIDEOLIST = true;
    private boolean _isPaused = false;
    /**
     * Start time for the 20-second back-key grace period in dispatchKeyEvent and for the duration
     * log in getReady.
     */
    private long _indexStartTime = 0;
    /**
     * Set by terminateProcess, so onDestroy logs the Quit event as "normal" instead of "destory".
     */
    private boolean _terminated = false;
    /**
     * Extras from onNewIntent, kept until the next onResume hands them to SceneManager.resume and
     * clears them.
     */
    private Bundle _newBundle = null;
    /**
     * Stays -1 until the runnable posted in onCreate runs on the GL thread.
     */
    private long _glThreadId = -1;
    private SplashView mSplashView = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utility.LogD("my", "onCreate " + toString() + " " + getTaskId());
        _destoryed = false;
        _indexStartTime = System.currentTimeMillis();
        // setActivity needs a provider. The cast assumes that any Default set earlier is an
        // AppContentProvider.
        if (BaseContentProvider.Default == null) {
            BaseContentProvider.Default = new AppContentProvider();
        }
        ((AppContentProvider) BaseContentProvider.Default).setActivity(this);
        SceneManager sceneManager = SceneManager.instance;
        // onActivityStatus receives a lifecycle code: 1 create, 2 start, 3 restart, 4 resume, 5
        // pause, 6 stop, 7 destroy.
        AppContext.getInstance().onActivityStatus(this, 1);
        ((JalroNorApp) getApplication()).getKeyTonePlayer().setEnabled(AppConfig.getConfigBoolean("config_keytone", true));
        SceneManager.instance.setActivity(this);
        // These native calls are made before super.onCreate, which builds the GL view through
        // onCreateView, so the native side already has its paths and time string.
        InitResPath(AppConfig.getResPath(), 0, AppConfig.getAppLogPath());
        SetTimeString(DimenUtil.getTimeString());
        // Copies three images from the assets into the resource path so native code can load them
        // by file path.
        Utility.copyAssets(this, "start.jpg", Utility.combinePath(AppConfig.getResPath(), "start.jpg"), false);
        Utility.copyAssets(this, "vr_exit.png", Utility.combinePath(AppConfig.getResPath(), "vr_exit.png"), false);
        Utility.copyAssets(this, "vr_focus.png", Utility.combinePath(AppConfig.getResPath(), "vr_focus.png"), false);
        // SmartBar styling applies only on API 11 and above, when a SmartBar is detected and the
        // config flag is on (default true). It comes before super.onCreate so the theme reaches
        // the window.
        if (Build.VERSION.SDK_INT >= 11 && SmartBarDetector.hasSmartBar()
                && AppConfig.getConfigBoolean("config_smartbar_enable", true)) {
            setTheme(R.style.Theme_MoliSmartBar);
            SmartBarDecorator.apply(getWindow());
        }
        try {
            // The startup ad image is set only for native version codes in the half-open range
            // [201507070, 201609020). Newer versions use SplashView instead. Catching Throwable
            // also covers linkage errors from the native call, so startup goes on.
            if (SceneManager.instance.getVersionCode() >= 201507070 && SceneManager.instance.getVersionCode() < 201609020) {
                AdImageResource startupAd = AdCache.loadAdIntoCache(AdScene.Startup);
                if (startupAd != null) {
                    SetStartImage(startupAd.localPath);
                }
            }
        } catch (Throwable e) {
        }
        try {
            if (SceneManager.instance.getVersionCode() >= 201507310) {
                // Passes the enum ordinal, so the native side depends on the declaration order of
                // BuildType.
                SetBuildType(AppConfig.getBuildType().ordinal());
            }
        } catch (Throwable e) {
        }
        super.onCreate(savedInstanceState);
        Register();
        MainHandler = new MainThreadHandler() {
            @Override
            public final void handleMessage(Message msg) {
                Cocos2dRootActivity.this.handleMessage(msg);
            }
        };
        CookieSyncManager.createInstance(this);
        // Built from this activity here and rebuilt from the new extras in onNewIntent. onDestroy
        // uses it to send the callback bundle.
        _appInvoke = new AppInvoke(this);
        getReady();
        // Paired with removeObserver in onDestroy. notify() forwards the time string to
        // SetTimeString.
        ObserverManager.getInstance().addObserver("notify_time_changed", this);
        Intent i = new Intent(getApplicationContext(), CommonService.class);
        i.setAction("wakeup");
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every onCreate,
        // so setInexactRepeating replaces the earlier alarm instead of adding one.
        PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // Trigger time is elapsed time since boot, so 5*1000 = 5000 ms is normally already past
        // and the first wakeup comes as soon as the system allows. It then repeats roughly every
        // 15*60*1000 = 900000 ms (15 minutes) and may wake the device.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 5 * 1000, 15 * 60 * 1000, pi);
        PushHelper.getInstance().notifyAppStart();
        // Records the GL thread id for isInGLThread. Until this runnable runs, isInGLThread
        // returns true on any thread.
        runOnGLThread(new Runnable(){
            @Override
            public void run() {
            	_glThreadId = Thread.currentThread().getId();
            }});
        // Newer native versions show a Java splash view instead of the native start image.
        // onIndexReady removes it.
        if (SceneManager.instance.getVersionCode() >= 201609020) {
        	mSplashView = SplashView.show(this);
        }
    }
    
    /**
     * Called when the index is ready. The splash work is posted to the main thread. The inner
     * check and the nulling make it one-shot, so a second call after dismissal does nothing.
     */
    public void onIndexReady() {
    	if (MainHandler != null && mSplashView != null) {
            MainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mSplashView != null) {
						mSplashView.onIndexReady();
						mSplashView = null;
					}
				}
            });
    	}
    }
    
    /**
     * True on the GL thread, and on any thread before _glThreadId is recorded (-1).
     */
    public boolean isInGLThread() {
    	Utility.LogD("my", "_glThreadId=" + _glThreadId);
    	return Thread.currentThread().getId() == _glThreadId || _glThreadId == -1;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Utility.LogD("my", "Cocos2dRootActivity onNewIntent");
        // Drops every existing scene. The new extras are not applied here; the next onResume
        // passes them to SceneManager.resume.
        SceneManager.instance.clearScenes();
        _newBundle = intent.getExtras();
        _appInvoke = new AppInvoke(_newBundle);
    }
    
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dView(this);
        // 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        return glSurfaceView;
    }
    
	public void OnNativeEvent(int event, int arg1, int arg2, int sceneKey) {
		String msg = "code=" + event + ", tag=" + arg1 + ",type=" + arg2 + ",sceneKey=" + sceneKey;
		Utility.LogD("test", msg);
		// 25: VR mode changed
		if (event == 25) {
			// VR mode turns on only when arg1 is 1; any other value turns it off.
			AppConfig.setVrMode((arg1==1));
            // Window flags must change on the UI thread. The isDestoryed check skips the change
            // once onDestroy has finished, and any failure is only printed.
            Utility.runInUIThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isDestoryed()) {
                            if (AppConfig.isKeepScreenOn()) {
                                getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            } else {
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
			// arg2 == 1 refreshes the index scene. When arg1 and arg2 are both 0 on the
			// "Market_VR" channel, native versions from 201607060 get SetRenderMode(1).
			if (arg2 == 1) {
				IndexScene sceneIndex = SceneManager.instance.getIndexScene();
				if (sceneIndex != null) {
					sceneIndex.refresh();
				}				
			} else if (arg2 == 0 && arg1 == 0 && "Market_VR".equals(AppConfig.getMarketChannel())) {
			    if (SceneManager.instance.getVersionCode() >= 201607060) {
			        SetRenderMode(1);
			    }
			}
		} else {
			// A negative key means the currently running scene. If that lookup is also negative,
			// or no scene exists for the key, the event is dropped.
			if (sceneKey < 0) {
				sceneKey = SceneManager.instance.GetRunningSceneKey();
			}
			if (sceneKey >= 0) {
				BaseScene scene = SceneManager.instance.getScene(sceneKey);
				if (scene != null) {
					// 7: back pressed
					if (event == 7) {
						SceneManager.instance.closeScene(sceneKey);
					} else {
						scene.handleAction(event, arg1, arg2);
					}
				}
			}
		}
	}
	
	/**
	 * Same scene resolution as OnNativeEvent, but the string payload goes to handleListData.
	 */
	public void OnNativeEventData(int sceneKey, int event, int arg1, String data) {
		// 23: ad log from native side
		if (event == 23) {
			LogUtil.sendAdLog(data);
		} else {
			if (sceneKey < 0) {
				sceneKey = SceneManager.instance.GetRunningSceneKey();
			}
			if (sceneKey >= 0) {
				BaseScene scene = SceneManager.instance.getScene(sceneKey);
				if (scene != null) {
					scene.handleListData(event, arg1, data);
				}
			}
		}
	}
	
	/**
	 * Process.setThreadPriority(int) changes the calling thread, so this adjusts whichever native
	 * thread makes the call.
	 */
	public void setThreadPriority(int priority) {
		android.os.Process.setThreadPriority(priority);
	}
	
    /**
     * Flushes state, then sends a "Crash" analytics event with the library type and the static
     * _destoryed flag, signals process kill, cleans the cache and enables stats upload. The native
     * report file is deleted only when its path is non-empty.
     */
    public void onCrashReport(String soReportFile) {
        DimenUtil.flushState();
        HashMap<String, String> claims = new HashMap<String, String>();
        claims.put("Crash", "native");
        claims.put("LibType", Utility.getLibType().name());
        claims.put("Destory", String.valueOf(_destoryed));
        AnalyticsHelper.onEvent(this, "Crash", claims);
        AnalyticsHelper.onKillProcess(this);
        CacheCleaner.clean();
        DomainStats.setUploadEnabled(true);
        if (!Utility.stringIsEmpty(soReportFile)) {
            CacheCleaner.deleteFile(new File(soReportFile));
        }
    }

	public AudioTrack newAudioTrack(int streamType, int packType, int defaultPackSize) {
		// stop and release existed audio track
		if (null != _mAudioTrack) {
			_mAudioTrack.stop();
			_mAudioTrack.flush();
			_mAudioTrack.release();
			_mAudioTrack = null;
		}
		// packType 2 selects stereo; any other value selects mono.
		int packType_local = 0;
		if (packType == 2) {
			packType_local = AudioFormat.CHANNEL_OUT_STEREO;
		} else {
			packType_local = AudioFormat.CHANNEL_OUT_MONO;
		}
		// streamType is passed as the sample rate of the AudioTrack; zero or negative values fall
		// back to 44100.
		if (streamType <= 0) {
			streamType = 44100;
		}
		int minBufSize = AudioTrack.getMinBufferSize(streamType, packType_local, AudioFormat.ENCODING_PCM_16BIT);
		int size_local = defaultPackSize;
		// The buffer is at least defaultPackSize * packType bytes and is then doubled. Example:
		// packs of 4096 in stereo give at least 8192, so a smaller system minimum becomes 8192 and
		// the track gets 16384 bytes.
		if (minBufSize < size_local * packType) {
			minBufSize = size_local * packType;
		}
		try {
			// Returns null when construction throws. A failing play() is ignored, so the returned
			// track may not be playing.
			_mAudioTrack = new AudioTrack(3, streamType, packType_local, AudioFormat.ENCODING_PCM_16BIT, minBufSize*2, AudioTrack.MODE_STREAM);
		} catch (Exception e) {
			_mAudioTrack = null;
		}
		if (null != _mAudioTrack) {
			try {
				_mAudioTrack.play();
			} catch (Exception e) {
			}
		}
		return _mAudioTrack;
	}
	
	public VrSystemPlayer newVrSystemPlayer(String url, String title) {
		BasePlaySource source = new BasePlaySource();
		source.url = url;
		// Only the URL goes into the play source, and the player is built on the context from
		// Utility.getContext().
		VrSystemPlayer player = new VrSystemPlayer(Utility.getContext(), source, null);
		return player;
	}
	
    public String getCachePath() {
        return CacheManager.getCacheDir(CacheType.Image);
    }

    /**
     * Resolves the scene like the event callbacks and returns its getSortMode result for pageSize,
     * or 0 when no scene resolves.
     */
    public int getPageSize(int sceneKey, int pageSize) {
        if (sceneKey < 0) {
        	sceneKey = SceneManager.instance.GetRunningSceneKey();
        }
        if (sceneKey >= 0) {
            BaseScene scene = SceneManager.instance.getScene(sceneKey);
            if (scene != null) {
                return scene.getSortMode(pageSize);
            }
        }
        return 0;
    }
    
    /**
     * Native request for image data, resolved to a scene like the other callbacks and forwarded to
     * its loadImage.
     */
    public void onRequestData(int sceneKey, long requestID, int requestType, int requestArg, int type, int index,
            int size, String info) {
        if (Utility.DEBUG) {
            Utility.LogD("Debug", String.format("onRequestData sceneKey=%d, key=%d, context=%d, type=%d, value=%d, arg1=%d, arg2=%s", sceneKey, requestID, requestType, type, index, size, info));
        }
        if (sceneKey < 0) {
        	sceneKey = SceneManager.instance.GetRunningSceneKey();
        }
        if (sceneKey >= 0) {
            BaseScene scene = SceneManager.instance.getScene(sceneKey);
            if (scene != null) {
                scene.loadImage(requestID, requestType, requestArg, type, index, size, info);
            }
        }
    }

    /**
     * Runs startup off the UI thread. It first saves a resume timestamp, prepares AppContext,
     * records the page view and state, then checks favourites. It then starts a background job
     * and, in parallel, marks Ready_End and shows the IndexScene. isDestoryed is checked before
     * each phase, so an activity destroyed meanwhile stops further work.
     */
    public void getReady() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isDestoryed()) {
                	PreferenceHelper.save(getApplicationContext(),
                			"shared_jalronor", "key_umeng_resumed", DimenUtil.getTimestamp());
                    AppContext.getInstance().prepareApp();
                    DomainStats.trackPageView("index", (Object) null, (String) null, (Object) null);
                    DomainStats.trackWithType("AppState", DimenUtil.state.name());
                    DimenUtil.setState(AppState.RootActivity_Ready_Start);
                    WebVideoContext.shareInstance.checkMyFavoritUpgrade();
                    if (!isDestoryed()) {
                        Utility.runInBackgroundAsync(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestoryed()) {
                                    // Clears the pending-upgrade flag and marks the upgrade as
                                    // checked before refreshConfig reloads the configuration.
                                    AppConfig.setConfig("config_upgrade_next", String.valueOf(false));
                                    AppConfig.setUpgradeChecked(true);
                                    AppConfig.refreshConfig();
                                    DimenUtil.init();
                                    AppInitializer.initLater();
                                    CacheManager.deleteCache("test", CacheType.Image);
                                    LiveChannelManager.getInstance().downloadLiveChannel();
                                    // The update check is skipped for Official builds and for one
                                    // specific AppType.
                                    if (AppConfig.getBuildType() != BuildType.Official && Utility.getAppType() != AppType.MoliTVCIBN) {
                                        Updater.check((UpgradeChecker.Callback) null);
                                    }
                                    LogUtil.sendLog(10);
                                    // a DNS failure on the backup host only counts when a public host resolves
                                    boolean isNetworkOK = true;
                                    try {
                                        try {
                                            InetAddress.getByName("www.baidu.com");
                                        } catch (UnknownHostException e) {
                                            e.printStackTrace();
                                            isNetworkOK = false;
                                        }
                                        // If the public host lookup fails, no DNS error event is
                                        // sent.
                                        if (isNetworkOK) {
                                            try {
                                                InetAddress.getByName(AppConfig.getBackupHost());
                                            } catch (UnknownHostException e) {
                                                AnalyticsHelper.onEvent(Cocos2dRootActivity.this, "Error_DNS");
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        });
                        // Ready_End is set as soon as the background job is scheduled, not when it
                        // finishes, so IndexScene creation may overlap that job.
                        DimenUtil.setState(AppState.RootActivity_Ready_End);
                        Utility.LogD("my", "duration = " + (System.currentTimeMillis()-_indexStartTime));
                        if (!isDestoryed()) {
                        	Intent intent = getIntent();
                            // Uses the launching intent's extras, which may be null, and starts
                            // the services only after the scene is shown.
                            IndexScene scene = new IndexScene(Cocos2dRootActivity.this, intent!=null ? intent.getExtras() : null);
                            SceneManager.instance.showScene(scene);
                            AppLifecycle.startServices();
                        }
                    }
                }
            }
        });
        thread.start();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
	protected void onResume() {
		super.onResume();
		AppContext.getInstance().onActivityStatus(this, 4);
		AnalyticsHelper.onResume(this);
		// Cookie sync runs only while the activity is in the foreground; onPause stops it.
		CookieSyncManager.getInstance().startSync();
		_isPaused = false;
		ImageLoader2.getInstance().resume();
		if (COCO2D_VIDEOLIST) {
			VideoListManager.getInstance().refresh();
		}
		
		// Passes the extras from onNewIntent once. Clearing them makes later resumes pass null.
		SceneManager.instance.resume(_newBundle);
		_newBundle = null;
	}

    @Override
    protected void onPause() {
        // The flag and the scene pause are set before super.onPause, so isPaused is already true
        // while the pause is in progress.
        _isPaused = true;
        SceneManager.instance.pause();
        super.onPause();
        AppContext.getInstance().onActivityStatus(this, 5);
        AnalyticsHelper.onPause(this);
        CookieSyncManager.getInstance().stopSync();
    }

    public boolean isPaused() {
    	return _isPaused;
    }
    
    @Override
    protected void onStart() {
        if (Utility.DEBUG) {
            ObserverManager.getInstance().log();
        }
        super.onStart();
        AppContext.getInstance().onActivityStatus(this, 2);
    }

    @Override
    protected void onStop() {
        // Schedules a close 100 ms later through MainHandler before the activity stops.
        closeProgressBar();
        super.onStop();
        AppContext.getInstance().onActivityStatus(this, 6);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AppContext.getInstance().onActivityStatus(this, 3);
    }

    /**
     * Teardown order matters. The progress popup is closed at once because MainHandler is cleared
     * next, which also drops any pending toasts, delayed closes and queued messages.
     */
    @Override
    protected void onDestroy() {
        _destoryed = true;
        Utility.LogD("my", "onDestroy");
        ObserverManager.getInstance().removeObserver(this);
        DimenUtil.flushState();
        AnalyticsHelper.onEvent(this, "Quit", _terminated ? "normal" : "destory");
        SceneManager.instance.destroy();
        closeProgressBarNow();
        if (MainHandler != null) {
            MainHandler.removeCallbacksAndMessages(null);
            MainHandler = null;
        }
        DomainStats.setUploadEnabled(true);
        CacheCleaner.clean();
        // When shouldReset is true, the login state and user token are cleared before the quit
        // time is stored.
        if ((AppConfig.shouldReset())) {
            AppConfig.setLoggedIn(false);
            AppConfig.setUserToken("");
        }
        AppConfig.setConfig("config_lastquittime", String.valueOf(System.currentTimeMillis()));
        super.onDestroy();
        AppContext.getInstance().onActivityStatus(this, 7);
        if (_appInvoke != null) {
            Bundle bundle = new Bundle();
            bundle.putString("app", Utility.getAppType().name());
            _appInvoke.invokeCallback(this, bundle);
        }
        // When the app is in the background and no current context remains, the process is killed
        // right after the callback is sent.
        if (AppLifecycle.isBackground() && Utility.getCurrentContext() == null) {
            AnalyticsHelper.onKillProcess(this);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        _isDestoryed = true;
    }
	
	public boolean isDestoryed() {
		return _isDestoryed;
	}

    private Dialog _quitDialog = null;
    private boolean _backKeyPressed = false;
    private Toast _quitToast = null;

    /**
     * Left empty so the default back action never finishes the activity. dispatchKeyEvent decides
     * what back does.
     */
    @Override
    public void onBackPressed() {
    }
    
    /**
     * Runs in stages. The GL thread skips the request while scenes are busy and stops if native
     * BackToTab handled it. The "Market_Heijing" channel quits at once through Destory. Other
     * channels get a confirmation dialog on the UI thread, rechecked there because state can
     * change between thread hops.
     */
    private void confirmQuitDialogTip() {
        if (_quitDialog == null || !_quitDialog.isShowing()) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (SceneManager.instance.isBusy()) {
                        return;
                    }
                    if (BackToTab()) {
                        return;
                    } else {
                        if ("Market_Heijing".equals(AppConfig.getMarketChannel())) {
                            try {
                                Destory();
                            } catch (Throwable e) {
                            }
                            return;
                        } else {
                            Utility.runInUIThread(new Runnable() {
                                @Override
                                public void run() {
        
                                    if (_quitDialog == null || !_quitDialog.isShowing()) {
                                        _quitDialog = new DialogBuilder(Cocos2dRootActivity.this, R.layout.dialog_simple_layout)
                                        .setTitle(getString(R.string.exit_tip_title, getString(R.string.app_name)))
                                        .setButton(R.id.DialogButton1, R.string.ok, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Destory is always invoked on the GL thread;
                                                // failures are swallowed.
                                                runOnGLThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            Destory();
                                                        } catch (Throwable e) {
                                                        }
                                                    }
                                                });
                                                
                                            }
                                        }).setButton(R.id.DialogButton2, R.string.cancel, null)
                                        .createDialog(null);
                                        Utility.showDialog(_quitDialog);
                                    }
        
                                }
                            });
                        }
                    }
                }
                
            });
        }
    }
    
	/**
	 * Two-press quit. The first call schedules a toast and returns false. _backKeyPressed becomes
	 * true only once the UI runnable has shown the toast. A daemon Timer resets it after 2000 ms,
	 * so a second call inside that window cancels the toast and returns true.
	 */
	private boolean confirmQuit() {
		if (!_backKeyPressed) {
		    runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (SceneManager.instance.isBusy()) {
                        return;
                    }
                    if (BackToTab()) {
                        return;
                    }
                    Utility.runInUIThread(new Runnable() {
                        @Override
                        public void run() {
                            disMissToast();
                            TextView view = (TextView) LayoutInflater.from(Cocos2dRootActivity.this).inflate(R.layout.toasttextview_layout, null);
                            view.setText(getString(R.string.exit_msg, getString(R.string.app_name)));
                            _quitToast = new Toast(getApplicationContext());
                            _quitToast.setView(view);
                            _quitToast.setDuration(Toast.LENGTH_SHORT);
                            // Places the toast at the bottom, 120 pixels above the edge.
                            _quitToast.setGravity(Gravity.BOTTOM, 0, 120);
                            _quitToast.show();
                            _backKeyPressed = true;
                            new Timer(true).schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    _backKeyPressed = false;
                                }
                            }, 2000);
                        }
                    });
                }
            });
            return false;
		} 
		if (_quitToast != null) {
			_quitToast.cancel();
			_quitToast = null;
		}
		return true;
	}
	
    private boolean _searInputDisplay = false;
    private boolean _backKeyDown = false;
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key-down plays a key tone; D-pad keys also mark the input as non-touch.
        if (event.getAction()==KeyEvent.ACTION_DOWN) {
            ((JalroNorApp)getApplication()).getKeyTonePlayer().play(event.getKeyCode());
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
        		|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            Utility.onTouchORKeyEvent(false);
        }
        BaseScene scene = SceneManager.instance.getCurrentScene();
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	_backKeyDown = true;
        } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	// A back UP without a DOWN seen by this activity is consumed, so only a full press and
        	// release here can quit or navigate.
        	if (!_backKeyDown) {
        		return true;
        	}
        	_backKeyDown = false;
            PlayerActivity player = PlayerActivity.getInstance();
            if (player != null && player.isFinishing()) {
                return true;
            } else if (scene == null) {
                // ignore back key during the first 20 seconds while the index scene is not ready
                if ((System.currentTimeMillis() - _indexStartTime) < 20 * 1000) {
                    return true;
                }
            } else {
                if (scene instanceof IndexScene) {
                    confirmQuitDialogTip();
                    return true;
                } else if (scene != null && scene.isWaiting()) {
                    return true;
                } else if (scene != null && scene.handlesBackKey() && !canSceneHandleBackKey()) {
                	runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Destory();
                            } catch (Throwable e) {
                            }
                        }
                    });
                	return true;
                }
            }
        }
        
        if (scene != null) {
            if (scene instanceof SearchScene && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The assignment remembers that the IME was accepting text, so the Enter DOWN goes
                // to default dispatch and the matching UP is consumed. Neither reaches
                // scene.handleKey.
                if (_searInputDisplay || (imm != null && (_searInputDisplay = imm.isAcceptingText()))) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        _searInputDisplay = false;
                        return true;
                    } else {
                        return super.dispatchKeyEvent(event);
                    }
                }
            }
            scene.handleKey(event.getKeyCode(), event.getAction());
        }
        // Cleared on every other path so the flag never lasts past one Enter press.
        _searInputDisplay = false;
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * Asks native code only when the native version is 201610270 or newer. Older versions, or a
     * failing call, yield false.
     */
    private boolean canSceneHandleBackKey() {
        boolean enable = false;
        try {
            if (SceneManager.instance.getVersionCode() >= 201610270) {
                enable = CanHandleBackKey();
            }
        } catch (Throwable e) {
        }
        return enable;
    }
    
    /**
     * Public entry for shutting down the native layer; the call is queued to the GL thread and any
     * failure is swallowed.
     */
    public void finishCocos2d() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Destory();
                } catch (Throwable e) {
                }
            }
        });
    }

	private void showProgressBarView() {
        // The popup covers the whole root view. Failures while showing it or starting the spinner
        // are ignored.
        View view = findViewById(android.R.id.content).getRootView();
        // Must run on the main thread because it inflates views and shows a PopupWindow;
        // showProgressBar makes sure of that.
        if (view != null) {
            View popupView = LayoutInflater.from(this).inflate(R.layout.refresh_popup, null, false);
            _progressDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            _progressDialog.setContentView(popupView);
            try {
                _progressDialog.showAtLocation(view, Gravity.CENTER, 0, 0);
                Animation operatingAnim = AnimationUtils.loadAnimation(this, R.animator.popup_loading);
                operatingAnim.setInterpolator(new LinearInterpolator());
                operatingAnim.setRepeatCount(Animation.INFINITE);
                popupView.findViewById(R.id.PopupLoading).startAnimation(operatingAnim);
            } catch (Exception e) {
                
            } 
        } 
    }
	
	public void showProgressBar() {
		// Cancels a pending delayed close first. Example: closeProgressBar schedules a close 100
		// ms out; a showProgressBar within those 100 ms removes it, so the popup stays.
		if (MainHandler != null)
			MainHandler.removeCallbacks(closeProgressBarRunnable);
		if (isFinishing() || isProgressBarShowing()) {
			return;
		}
        // Off the main thread the popup is posted at the front of the queue. With no MainHandler,
        // nothing is shown.
        if (Looper.myLooper() != Looper.getMainLooper()) {
        	if (MainHandler != null) {
	        	MainHandler.postAtFrontOfQueue(new Runnable() {
					@Override
					public void run() {
						showProgressBarView();
					}	        		
	        	});
        	}
        } else {
        	showProgressBarView();
        }
    } 
	
	public void closeProgressBar() {
		closeProgressBarDelayed(100);
	}
	
	/**
	 * Without a positive delay or a MainHandler the popup closes at once on the calling thread.
	 */
	public void closeProgressBarDelayed(long delay) {
		if (!isProgressBarShowing()) {
			return;
		}
		if (delay > 0 && MainHandler != null) {
			MainHandler.postDelayed(closeProgressBarRunnable, delay);
		} else {
			closeProgressBarNow();
		}
	}
	
	/**
	 * A single shared instance, so removeCallbacks in showProgressBar can find and cancel it.
	 */
	private final Runnable closeProgressBarRunnable = new Runnable() {
		@Override
		public void run() {
			closeProgressBarNow();
		}
	};

	public void closeProgressBarNow() {
		try {
			if (_progressDialog != null) {
				_progressDialog.dismiss();
				_progressDialog = null;
			}
		} catch (Exception e) {
		}
	}
	
	public boolean isProgressBarShowing() {
		return (_progressDialog != null && _progressDialog.isShowing());
	}

	/**
	 * Posted with a 10 ms delay and reuses one Toast. BOTTOM and TOP get an 80-pixel offset; any
	 * other position is centered. Nothing is shown when MainHandler is null, and display errors
	 * are swallowed.
	 */
	public void showMessage(String msg, int position) {
		if (MainHandler != null) {
			final String message = msg;
			final int grivity = position;
			MainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
						TextView view = (TextView) inflater.inflate(R.layout.toasttextview_layout, null);
						view.setText(message);
						if (_toast == null) {
							_toast = new Toast(getApplicationContext());
						}
						_toast.setView(view);
						_toast.setDuration(Toast.LENGTH_SHORT);
						if (grivity == Gravity.BOTTOM) {
							_toast.setGravity(Gravity.BOTTOM, 0, 80);
						} else if (grivity == Gravity.TOP) {
							_toast.setGravity(Gravity.TOP, 0, 80);
						} else {
							_toast.setGravity(Gravity.CENTER, 0, 0);
						}
						_toast.show();
					} catch (Throwable e) {
					}
				}
				
			}, 10);
		}
	}
	
    /**
     * Cancels on the main thread and nulls the toast, so the next showMessage creates a fresh one.
     */
    public void disMissToast() {
        if (MainHandler == null || _toast == null) return;
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (_toast != null) {
                    _toast.cancel();
                    _toast = null;
                }
            }
        });
    }

    /**
     * All three overloads drop the message when MainHandler is null, before onCreate or after
     * onDestroy.
     */
    public void SendMessage(Message msg) {
        if (MainHandler != null) {
            MainHandler.sendMessage(msg);
        }
    }
	
	public void SendMessage(int id) {
		if (MainHandler != null) {
			MainHandler.sendEmptyMessage(id);
		}
	}
	
    public void SendMessage(int id, long delay) {
        if (MainHandler != null) {
            MainHandler.sendEmptyMessageDelayed(id, delay);
        }
    }
	
    public void handleMessage(Message msg) {
        switch (msg.what) {

            case TASK_CLOSEPROGRESSBAR: {
                closeProgressBar();
                break;
            }

            case TASK_PLAYERBEGIN: {
                PlayerLauncher.getInstance().launchPlay(msg.obj);
                break;
            }

            case TASK_SHOWMESSAGE: {
                // Reads the text from the "arg1" key of the data bundle; null or empty text shows
                // nothing.
                Bundle b = msg.getData();
                String message = b.getString("arg1");
                if (message != null && !message.isEmpty()) {
                    showMessage(message, Gravity.CENTER);
                }
                break;
            }

            default: {
                break;
            }
        }
    }
	
	public void NativeNofify(int sceneKey, int msg, int value) {
		switch (msg) {
		// 315: tab changed on the index scene
		case 315:
			IndexScene scene = SceneManager.instance.getIndexScene();
			if (scene != null) {
				scene.notifyNative(value);
			}
			break;
		// 301, 304, 305: music cleared, ended or stopped
		case 301:
		case 304:
		case 305:
			// Releases the track with the same stop, flush and release order as newAudioTrack.
			if (null != _mAudioTrack) {
				_mAudioTrack.stop();
				_mAudioTrack.flush();
				_mAudioTrack.release();
				_mAudioTrack = null;
			}
			break;
			
		default:
			break;
		}
	}

    @Override
    public void terminateProcess() {
        // Marks the quit as normal for the Quit event that onDestroy logs when finish() leads to
        // it.
        _terminated = true;
        Utility.LogD("my", "terminateProcess");
        finish();
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Marks the input as touch before normal dispatch.
        Utility.onTouchORKeyEvent(true);
        BaseScene scene = SceneManager.instance.getCurrentScene(); 
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void notify(String name, Object sender, Object data) {
        // Only this notification with non-empty String data reaches the native side; every other
        // name or payload is ignored.
        if (name.equals("notify_time_changed") && data != null && data instanceof String) {
            String time = (String) data;
            if (!Utility.stringIsEmpty(time)) {
                SetTimeString(time);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View view = findViewById(android.R.id.content);
        if (view != null) {
            // Reports whether the content view is in touch mode at the moment the window is
            // attached.
            Utility.isViewInTouchMode(view.isInTouchMode());
        }
    }
    
    /**
     * Every call to Destory in this class goes through runOnGLThread.
     */
    private native boolean Destory();
    private native boolean Register();
    private native void SetTimeString(String time);
    private native void InitResPath(String resPath, int market, String logPath);
    private native void SetBuildType(int buildType);
    private native void SetStartImage(String imagePath);
    
    //JAVA调用Cocos2d的方法
    public native void UpdateNetSignal(int signal);
    public native boolean LoadScene(String sceneName, String param, int type, int sceneKey);
    public native boolean LoadSceneWithOpenScene(String sceneName, String param, int type, int openType, String openScene, int sceneKey);
    public native boolean LoadSceneWithOpenSceneTitle(String sceneName, String param, int type, int openType, String openScene, String title, int sceneKey);
    public native boolean ReloadScene(String sceneName, String param, int type, int sceneKey);
    public native boolean LoadUserData(String userData);
    
    public native void ShowNewTab(int pos, int msgCount);
    /**
     * Called from the UI thread through canSceneHandleBackKey, unlike BackToTab, which is only
     * called from GL-thread runnables.
     */
    public native boolean CanHandleBackKey();
    private native boolean BackToTab();

    public native void ShowVRBtn(int isVR);
    
    public native void ShowIndexProgress(String msg);   
    public native void HideIndexProgress();
    
    public native void InitLiveOverlay(int width, int height, int visible);
    public native int PlayLiveOverlay(String url);
    public native int PlayLiveOverlayWithHeader(String url, String headers);
    public native void ShowLiveOverlay();
    public native void HideLiveOverlay();
    public native void StopLiveOverlay(int cache);
    public native void SetLiveOverlayTitle(String title);
    public native int GetVersion();

    public native void BackToHome();
    
    public native void HideTile(int sceneKey, int hide);
    public native void UpdateTileContent(int sceneKey, int index, int id, String title, String content, String image, int locked, int index2);
    public native boolean SetLabelText(int sceneKey, int index, String title);
    /**
     * OnNativeEvent passes 1 here when VR mode is switched off on the "Market_VR" channel.
     */
    public native void SetRenderMode(int noVR);
}
