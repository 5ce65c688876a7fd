package com.belnovio.android.player;

import android.content.Context;
import android.os.Message;

import com.belnovio.android.util.Utility;

/**
 * Stand-in for the player over the native M4KE decoder engine, which is not here. It plays
 * nothing: once made it sends a play error (305) saying so, and position and duration stay 0.
 */
public class M4KEPlayer extends BasePlayer {
	private boolean closed = false;

	public M4KEPlayer(Context context, BasePlaySource source, int startPosition, OnPlayerEventListener listener) {
		super(context, source, listener);
		Utility.postInUIThread(new Runnable() {
			public void run() {
				if (closed)
					return;
				Message msg = new Message();
				msg.arg1 = PlayerConst.PLAYEVENT_ERROR;
				msg.arg2 = -1;
				msg.obj = new String[]{"M4KE", "no native decoder"};
				sendEvent("notify_playevent", M4KEPlayer.this, msg);
			}
		}, 0);
	}

	@Override
	public void Play() {
	}

	@Override
	public void Close() {
		closed = true;
		super.Close();
	}

	@Override
	public void Pause() {
	}

	@Override
	public void Seek(int position) {
	}

	@Override
	public int GetPos() {
		return 0;
	}

	@Override
	public int GetDuration() {
		return 0;
	}

	@Override
	public int GetPlayerType() {
		return 2;
	}

	@Override
	public int GetPlayerState() {
		return 0;
	}

	@Override
	public boolean isMusic() {
		return false;
	}

	@Override
	public String getMInfo() {
		return null;
	}

	@Override
	public String getMState() {
		return null;
	}
}
