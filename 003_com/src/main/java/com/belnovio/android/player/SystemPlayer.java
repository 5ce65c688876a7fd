package com.belnovio.android.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belnovio.android.util.Utility;

/**
 * The player over android.media.MediaPlayer. It prepares the source at once, hands its SurfaceView
 * to the listener, starts at the given position once prepared and plays when Play was asked for.
 */
public class SystemPlayer extends BasePlayer implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
	private static boolean unavailable = false;
	private MediaPlayer mediaPlayer;
	private int startPosition;
	private boolean prepared = false;
	private boolean playPending = false;
	private boolean closed = false;

	public SystemPlayer(Context context, BasePlaySource source, int startPosition, OnPlayerEventListener listener) {
		super(context, source, listener);
		this.startPosition = startPosition;
		try {
			mediaPlayer = new MediaPlayer();
		} catch (Throwable e) {
			unavailable = true;
			postError(-1);
			return;
		}
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		try {
			mediaPlayer.setDataSource(source.url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			postError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
			return;
		}
		if (listener != null) {
			_videosurface = new SurfaceView(context);
			_videosurface.getHolder().addCallback(this);
			listener.onCreateSurfaceView(_videosurface);
		}
	}

	/**
	 * True once the system could not make a MediaPlayer: callers then take the native player.
	 */
	public static boolean isUnavailable() {
		return unavailable;
	}

	private void postError(final int errorCode) {
		Utility.postInUIThread(new Runnable() {
			public void run() {
				if (!closed && _playerEventListener != null)
					_playerEventListener.onPlayerError(errorCode);
			}
		}, 0);
	}

	private void sendPlayEvent(int event, int arg2) {
		Message msg = new Message();
		msg.arg1 = event;
		msg.arg2 = arg2;
		sendEvent("notify_playevent", this, msg);
	}

	@Override
	public void Play() {
		if (prepared && !closed) {
			mediaPlayer.start();
		} else {
			playPending = true;
		}
	}

	@Override
	public void Pause() {
		playPending = false;
		if (prepared && !closed && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			if (_playerEventListener != null)
				_playerEventListener.onPlayerPause();
		}
	}

	@Override
	public void Close() {
		if (closed)
			return;
		super.Close();
		closed = true;
		sendPlayEvent(PlayerConst.PLAYEVENT_CLOSE, 0);
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Throwable e) {
			}
			mediaPlayer.release();
		}
		_videosurface = null;
	}

	@Override
	public void Seek(int position) {
		if (prepared && !closed)
			mediaPlayer.seekTo(position);
	}

	@Override
	public int GetPos() {
		return prepared && !closed ? mediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public int GetDuration() {
		return prepared && !closed ? mediaPlayer.getDuration() : 0;
	}

	@Override
	public int GetPlayerType() {
		return 1;
	}

	@Override
	public int GetPlayerState() {
		return prepared && !closed && mediaPlayer.isPlaying() ? 1 : 0;
	}

	/**
	 * A source with no picture.
	 */
	@Override
	public boolean isMusic() {
		return prepared && _videoWidth == 0 && _videoHeight == 0;
	}

	@Override
	public String getMInfo() {
		return null;
	}

	@Override
	public String getMState() {
		return null;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (closed)
			return;
		prepared = true;
		_videoWidth = mp.getVideoWidth();
		_videoHeight = mp.getVideoHeight();
		if (startPosition > 0)
			mp.seekTo(startPosition);
		if (_playerEventListener != null) {
			_playerEventListener.onPlayerPlay(this, _playSource.url);
			_playerEventListener.onSetVideoAspect(this);
		}
		sendPlayEvent(PlayerConst.PLAYEVENT_STARTED, 0);
		if (playPending)
			mp.start();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		_videoWidth = width;
		_videoHeight = height;
		if (_playerEventListener != null)
			_playerEventListener.onSetVideoAspect(this);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		sendPlayEvent(PlayerConst.PLAYEVENT_COMPLETE, mp.getDuration());
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (_playerEventListener != null)
			_playerEventListener.onPlayerError(what);
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			sendPlayEvent(PlayerConst.PLAYEVENT_BUFFERING, -1);
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			sendPlayEvent(PlayerConst.PLAYEVENT_BUFFERING, 100);
		}
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		sendPlayEvent(PlayerConst.PLAYEVENT_SEEKCOMPLETE, 0);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!closed)
			mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (!closed)
			mediaPlayer.setDisplay(null);
	}
}
