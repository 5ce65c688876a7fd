package com.belnovio.android.player;

import android.content.Context;
import android.os.Message;
import android.view.SurfaceView;

import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;

/**
 * A player of one source. Its events go out as notify_playevent messages through ObserverManager;
 * while the player is open, its listener gets the messages that it sent and those sent with no
 * sender (e.g. the network codes 507/508), but not those of other players.
 */
public abstract class BasePlayer {
	protected BasePlaySource _playSource;
	protected OnPlayerEventListener _playerEventListener;
	public SurfaceView _videosurface;
	public int _videoWidth;
	public int _videoHeight;
	public float _videoSAR = 1.0f;

	private final MRObserver eventObserver = new MRObserver() {
		@Override
		public void notify(String key, Object sender, Object data) {
			if (_playerEventListener != null && (sender == null || sender == BasePlayer.this))
				_playerEventListener.handleMessage(data);
		}
	};

	public BasePlayer(Context context, BasePlaySource source, OnPlayerEventListener listener) {
		_playSource = source;
		_playerEventListener = listener;
		ObserverManager.getInstance().addObserver("notify_playevent", eventObserver);
	}

	/**
	 * Makes the player for a url: M4KEPlayer when useNative is set, else SystemPlayer.
	 */
	public static BasePlayer Create(Context context, String url, String title, int startPosition, boolean isLive,
			boolean useNative, OnPlayerEventListener listener, boolean isMusic, int bufferMode, boolean loop,
			String tempPath, boolean preload, Object extra) {
		BasePlaySource source = new BasePlaySource();
		source.url = url;
		if (useNative)
			return new M4KEPlayer(context, source, startPosition, listener);
		return new SystemPlayer(context, source, startPosition, listener);
	}

	protected void sendEvent(String notification, Object sender, Message msg) {
		ObserverManager.getInstance().notify(notification, sender, msg);
	}

	/**
	 * Called once the surface of the player is in place, just before Play.
	 */
	public void setPlayer(BasePlayer player) {
	}

	/**
	 * The native media handle that the events of a native player carry; 0 for a player without one.
	 */
	public int getMediaHandle() {
		return 0;
	}

	public String getRealFilename() {
		return _playSource == null ? null : _playSource.url;
	}

	public void SetPreloadingHandle(int handle) {
	}

	public void newReconnectLiveSource() {
	}

	public abstract void Play();

	public abstract void Pause();

	/**
	 * Stops the player's events reaching its listener and tells the listener that the player closed.
	 */
	public void Close() {
		ObserverManager.getInstance().removeObserver(eventObserver);
		if (_playerEventListener != null)
			_playerEventListener.onPlayerClose();
	}

	public abstract void Seek(int position);

	public abstract int GetPos();

	public abstract int GetDuration();

	public abstract int GetPlayerType();

	public abstract int GetPlayerState();

	public abstract boolean isMusic();

	public abstract String getMInfo();

	public abstract String getMState();
}
