package com.jalronor.android.view.player;

import android.content.Context;
import android.media.AudioManager;

import com.belnovio.android.util.Utility;

/**
 * Shows the music volume on the player controls after a volume key.
 */
public final class PlayerControlHelper {
	private static final PlayerControlHelper instance = new PlayerControlHelper();

	public static PlayerControlHelper getInstance() {
		return instance;
	}

	public void updateVolume() {
		PlayerController controller = PlayerController.current();
		if (controller == null) {
			return;
		}
		AudioManager audio = (AudioManager) Utility.getContext().getSystemService(Context.AUDIO_SERVICE);
		controller.showVolume(audio.getStreamVolume(AudioManager.STREAM_MUSIC), audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	}
}
