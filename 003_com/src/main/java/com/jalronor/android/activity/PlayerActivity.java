/*
 * Full-screen, landscape video screen that links a PlayerController2 presenter to the layout's
 * PlayerView and PlayerController overlay. It feeds the presenter a play item either at once or
 * through a background playlist fetch that PlayerActivity$2 completes. Key events pass through the
 * Player UI plugin, the presenter's key handler, the controller and, for source type 5,
 * YoukuPartner before default handling. Back usually needs two presses within 2100 ms, then stops
 * playback and finishes 100 ms later. Lifecycle callbacks go to the plugin and presenter, and a
 * static instance points at the live activity.
 */
package com.jalronor.android.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.belnovio.android.plugin.BaseUIPlugin;
import com.belnovio.android.plugin.IPlayerUIPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.plugin.UIPluginManager;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.PlayerLauncher;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.partner.YoukuPartner;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.player.PlayerCallback;
import com.jalronor.android.view.player.PlayerController;
import com.jalronor.android.view.player.PlayerController2;
import com.jalronor.android.view.player.PlayerControlHelper;
import com.jalronor.android.view.player.PlayerView;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends MRBaseActivity implements PlayerCallback {
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points here, so destroying an
	 * older activity does not wipe a newer one.
	 */
	private static PlayerActivity instance = null;

	/**
	 * Overlay from the layout. PlayerActivity$2 reads it, and it is null after onDestroy.
	 */
	PlayerController controller = null;
	/**
	 * Owns playback. Every use checks it for null because onDestroy stops, releases and clears it.
	 */
	PlayerController2 presenter = null;
	private int sdkVersion;

	int pendingRequests = 0;
	boolean paused = false;

	private final String logTag = "BelnoVioActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utility.LogD("Trace", "PlayerActivity onCreate");
		Utility.LogD(logTag, "onCreate");
		instance = this;
		super.onCreate(savedInstanceState);
		try {
			// Sensor landscape needs API 9, hence SDK above 8; any exception is swallowed and the
			// default orientation stays.
			sdkVersion = Build.VERSION.SDK_INT;
			if (sdkVersion > 8) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		} catch (Exception e) {
		}
		final Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Utility.LogD("Trace", "PlayerActivity setContentView");			
		// Both layouts must provide the PlayerView and the two PlayerController ids that are
		// looked up and cast below.
		if (AppConfig.isVrMode()) {
			setContentView(R.layout.player_vr_activity);
		} else {
			setContentView(R.layout.player_activity);
		}
		
		// The presenter is built first so that setPlayer can hand it to the controller; the sub
		// controller is the second PlayerController in the same layout.
		presenter = new PlayerController2(this, this, (PlayerView) findViewById(R.id.PlayerView));
		controller = (PlayerController) findViewById(R.id.PlayerController);
		controller.setSubController((PlayerController) findViewById(R.id.PlayerController2));
		controller.setPlayer(presenter);
		// The 'preparing' notice travels as a Message: arg1 holds the gravity (bottom) and obj
		// holds the text.
		Message openMsg = Message.obtain();
		openMsg.arg1 = Gravity.BOTTOM;
		openMsg.obj = getString(R.string.player_preparing);
		controller.postMessage(openMsg, 10);

		// A positive playlistId fetches the list in the background, and playback later starts from
		// PlayerActivity$2. Otherwise the item comes from the "PlayItem" extra or, without it,
		// from PlayerLauncher.
		final int playlistId = getIntent().getIntExtra("playlistId", 0);
		if (playlistId > 0) {	//播放列表后台获取
			Utility.runInBackground(new PlayerActivity$1(this, playlistId));
		} else {
			Bundle bundle = getIntent().getExtras();
			Object playItem = null;
			if (bundle != null && bundle.containsKey("PlayItem"))
				playItem = bundle.getSerializable("PlayItem");
			else
				playItem = PlayerLauncher.getInstance().getLaunchData();
			if (presenter != null)
				presenter.setPlaySource(playItem, controller);
			// The return also skips the saved-position restore, the observer notifications and the
			// plugin's onActivityCreate.
			if (!presenter.hasPlayItem()) { // 无可播放内容，直接finish
				finish();
				return;
			}
		}

		// The key matches onSaveInstanceState, which writes it only when the presenter has
		// playback.
		if (savedInstanceState != null) {
			presenter.setStartPosition(savedInstanceState.getInt("position")); // 从保存的位置恢复
		}
		
		ObserverManager.getInstance().notify("notify_suspendrefreshmediainfothread", null, null);//停止刷新MediaInfo线程
		// onDestroy sends this same notification again.
		ObserverManager.getInstance().notify("notify_activityend_fromouter", null, null);
		Utility.LogD("Trace", "PlayerActivity onCreate completed");	
        // The plugin is told last, once the presenter and controller are wired.
        BaseUIPlugin plugin = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
        if(plugin != null) {
        	plugin.onActivityCreate(this);
        }
	}

	public final PlayerController getController() {
		return this.controller;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Utility.LogD("Trace", "PlayerActivity onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
		// Only gaining focus reaches the presenter; losing focus only calls super.
		if (!hasFocus)
			return;
		if (presenter != null) {
			presenter.onWindowFocused();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * True from a first back press until the timer clears it 2100 ms later or hideRunnable runs;
	 * while it is true, the next back press exits.
	 */
	private boolean exitToastShown = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Utility.LogD("Trace", String.format("PlayerActivity onKeyDown %d %d", event.getKeyCode(), event.getAction()));
		boolean result = true;
		switch (keyCode) {
		// These key-downs are consumed with no action and never reach super; BACK and MENU do
		// their work in onKeyUp.
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			break;
		
		// super applies the volume change, and updateVolume is posted 10 ms later so it runs after
		// that.
		case KeyEvent.KEYCODE_VOLUME_UP: //按下音量加键-24
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						PlayerControlHelper.getInstance().updateVolume();
					}
				}, 10);
			}
			result = super.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN: //按下音量减键-25
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						PlayerControlHelper.getInstance().updateVolume();
					}
				}, 10);
			}
			result = super.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_VOLUME_MUTE: //按下静音键-164
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						PlayerControlHelper.getInstance().updateVolume();
					}
				}, 10);
			}
			result = super.onKeyDown(keyCode, event);
			break;
		// Toggles on the controller's state: command 1001 while playing, 1000 otherwise.
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			if (controller != null) {
				if (controller.isPlaying()) {
					controller.sendCommand(1001, null);
				} else {
					controller.sendCommand(1000, null);
				}
			}
			break;
			
		// Next and previous share command 1005, with true for next and false for previous.
		case KeyEvent.KEYCODE_MEDIA_NEXT://下一个视频-87
			if (controller != null) {
				controller.sendCommand(1005, true);	
			}
			break;
			
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS://上一个视频-88
			if (controller != null) {
				controller.sendCommand(1005, false);	
			}
			break;
			
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// This runs before onKeyDown and onKeyUp, so a key consumed by any handler here never
		// reaches them.
		BaseUIPlugin plugin = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
		if(plugin != null && plugin.handleKeyEvent(event)) {			
			return true;
		}
		if(presenter != null && presenter.getKeyHandler() != null && presenter.getKeyHandler().dispatchKey(event)) {
			return true;
		}
		if(controller != null && controller.handleKeyEvent(event))
			return true;
		// YoukuPartner is asked only when the source type is 5 and playback is running.
		if (presenter != null && presenter.getSourceType() == 5 && presenter.isPlaying()) {
			YoukuPartner.getInstance();
			if (YoukuPartner.handleKeyEvent(presenter.getCurrentSource(), event)) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		// Back is always consumed; the plugin, then the controller, may take it before the exit
		// step.
		case KeyEvent.KEYCODE_BACK:
			do {
				BaseUIPlugin plugin = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
				if(plugin != null && plugin.onBackPressed()) {
					return true;
				}
				
				// A null controller, or one that handles back itself, ends the key here with no
				// exit step.
				if (controller == null || controller.handleBackKey()) {
					return true;
				}
				
				// The exit step is skipped while the activity is finishing or when the plugin says
				// it will finish the activity.
				if (handler != null && !isFinishing() && (plugin == null || !plugin.willActivityFinish()) ){	
					// A hideRunnable still in the queue is removed, so at most one exit is
					// pending.
					handler.removeCallbacks(hideRunnable);
					// The first press shows the tip and arms the flag, and a daemon Timer clears
					// it after 2100 ms. For example, a second press at 1.5 s exits, while one at 3
					// s shows the tip again. In VR mode or the Market_Heijing channel, the first
					// press exits.
					if (!exitToastShown && !AppConfig.isVrMode() && !"Market_Heijing".equals(AppConfig.getMarketChannel())) {
						exitToastShown = true;
						showMessage(getString(R.string.player_exit_toasttip));
						Timer timer = new Timer(true);
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								exitToastShown = false;
							}							
						}, 2000 + 100);
					} else {
						// On the exiting press the current toast is cancelled before hideRunnable
						// is posted.
						if (toast != null) {
							toast.cancel();
							toast = null;
						}
						handler.post(hideRunnable);
					}
				}
			} while (false);
			break;
		case KeyEvent.KEYCODE_MENU:
			if (controller != null)
				controller.toggleMenu();
			break;
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}
	
	/**
	 * Stops playback at once and resets the flag, then finishes 100 ms later unless the activity
	 * is already finishing.
	 */
	private Runnable hideRunnable = new Runnable(){
		@Override
		public void run() {
			exitToastShown = false;
			if (presenter != null) {
				presenter.stop();	
			}
			if (handler != null && !isFinishing()) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
					
				}, 100);
			}
		}
	};

	/**
	 * Null before any onCreate and after the live activity's onDestroy.
	 */
	public static PlayerActivity getInstance() {
		return instance;
	}

	/** Closes the player and keeps the item's position, as before the screen finishes. */
	public void stopPlayback() {
		if (presenter != null) {
			presenter.stop();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		Utility.LogD(logTag, "onDestroy");
        BaseUIPlugin plugin = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
        if(plugin != null) {
        	plugin.onActivityDestory();
        }
		// The controller is released through the static releaseAll, and only when this activity
		// still holds one.
		if (controller != null) {
			PlayerController.releaseAll();
			controller = null;
		}
		// Stop comes before release. Clearing the field makes PlayerActivity$2 and the lifecycle
		// methods skip the presenter afterwards.
		if (presenter != null) {
			presenter.stop();
			presenter.release();
			presenter = null;
		}
		Utility.LogD("Trace", "PlayerActivity onDestroy");
				
		ObserverManager.getInstance().notify("notify_playactivity_end", null, null);
		ObserverManager.getInstance().notify("notify_activityend_fromouter", null, null);
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	@Override
	public void finish() {
		Utility.LogD(logTag, "finish");
		super.finish();
	}
	
	@Override
	protected void onStop() {
		Utility.LogD(logTag, "onStop");
        BaseUIPlugin plugin = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
        if(plugin != null) {
        	plugin.onActivityStop();
        }
		
		super.onStop();
		Utility.LogD("Trace", "PlayerActivity onStop");
	}

	@Override
	protected void onPause() {
		Utility.LogD(logTag, "onPause");
        // The plugin hears of the pause before super.onPause and before the decision below between
        // finishing and pausing.
        BaseUIPlugin plugin = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
        if(plugin != null) {
        	plugin.onActivityPause();
        }
		
		super.onPause();
		Utility.LogD("Trace", "PlayerActivity onPause");
		// Otherwise the presenter is paused and the activity stays.
		if (Utility.getContextSize() == 1 && Utility.getCurrentContext() == this) {
			finish(); //直接从后台关闭PlayerActivity
		} else {
			if(presenter != null)
				presenter.onActivityPause(this);
		}
	}

	@Override
	protected void onResume() {
		Utility.LogD(logTag, "onResume");
        BaseUIPlugin plugin = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
        if(plugin != null) {
        	plugin.onActivityResume();
        }
		
		super.onResume();
		Utility.LogD("Trace", "PlayerActivity onResume");
		if (presenter != null) {
			presenter.onActivityResume(this);
		}
	}

	@Override
	protected void onStart() {
		Utility.LogD(logTag, "onStart");
        BaseUIPlugin plugin = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
        if(plugin != null) {
        	plugin.onActivityStart();
        }
		
		super.onStart();
		Utility.LogD("Trace", "PlayerActivity onStart");
		if (presenter != null) {
			if (presenter != null) {
				presenter.onActivityStart(this);
			}
		}
	}

	@Override
	protected void onRestart() {
		Utility.LogD(logTag, "onRestart");
        BaseUIPlugin plugin = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
        if(plugin != null) {
        	plugin.onActivityRestart();
        }
		
		Utility.LogD("Trace", "PlayerActivity onRestart");
		super.onRestart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Utility.LogD("Trace", "PlayerActivity onSaveInstanceState");
		// Without playback the key is absent, and the getInt in onCreate then returns 0.
		if (presenter != null && presenter.hasPlayback())
			outState.putInt("position", presenter.getCurrentPosition());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Returning false keeps the options menu closed; the MENU key toggles the controller's menu in
	 * onKeyUp instead.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * A plugin whose onPlayerEnd returns true takes over the end of playback; otherwise observers
	 * hear that the list completed and the activity finishes.
	 */
	@Override
	public final void onPlaybackEnded() {
		IPlayerUIPlugin plugin = PluginFactory.single().getPlayerUIPlugin();
		if(plugin != null && plugin.onPlayerEnd()) {
			return;
		}
		
		ObserverManager.getInstance().notify("notify_fliptopic_playwebvideolist_complete", null, null);
		this.finish();
	}

	@Override
	public final boolean showLoadingPopup() {
		return true;
	}
}
