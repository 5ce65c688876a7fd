package com.jalronor.android;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import com.belnovio.android.context.BaseAppContext;
import com.jalronor.android.context.AppContext;
import com.jalronor.android.partner.YoukuPartner;

/**
 * The application: creates the app context, starts push and the player launcher, and owns the
 * key tone that the screens play on each key press.
 */
public final class JalroNorApp extends Application {
	private final KeyTonePlayer keyTonePlayer = new KeyTonePlayer();

	/**
	 * Plays the system's key click for a key press while enabled.
	 */
	public final class KeyTonePlayer {
		private boolean enabled = true;

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public void play(int keyCode) {
			if (enabled) {
				((AudioManager) getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		BaseAppContext.setAppContext(new AppContext(this));
		PushHelper.getInstance().init(this);
		PlayerLauncher.getInstance();
		YoukuPartner.init(this);
	}

	public KeyTonePlayer getKeyTonePlayer() {
		return keyTonePlayer;
	}
}
