package com.jalronor.android.view.player;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.player.BasePlayer;
import com.belnovio.android.player.OnPlayerEventListener;
import com.belnovio.android.player.PlayerConst;
import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.WebVideoUrlParserActivity;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.PlayListProvider;
import com.jalronor.android.model.PlaySource;
import com.jalronor.android.model.UrlParserItem;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.model.WebVideoSource;
import com.jalronor.android.model.WebVideoSourceOrder;
import com.jalronor.android.model.WebVideoUrlParserManager;
import com.jalronor.android.partner.YoukuPartner;

import java.util.ArrayList;

/**
 * The app's one player presenter: it keeps the play list and its current item, makes the player
 * for the item's source, puts
 * the player's view into the PlayerView, and moves through the list as items end. The controls
 * (PlayerController) show what it reports.
 */
public class PlayerController2 implements OnPlayerEventListener, MRObserver {
	/** Keys that the presenter takes before the controls. */
	public interface KeyHandler {
		boolean dispatchKey(KeyEvent event);
	}

	private static PlayerController2 instance;

	private final Context context;
	private final PlayerCallback callback;
	private final PlayerView playerView;
	private final PlayerEventHandler handler;
	private PlayerControls controls;
	private PlayListProvider playList;
	private PlayItem parsing;
	private BasePlayer player;
	private View sdkPlayerView;
	private int startPosition;
	/** The picture's shape: 1 the video's own size, 2 its shape fitted to the screen, 3 the whole screen. */
	private int aspectMode = 2;
	private boolean paused;
	private boolean closing;
	private boolean released;
	private boolean shown;

	/** While the presenter closes, the keys go nowhere. */
	private final KeyHandler keyHandler = new KeyHandler() {
		@Override
		public boolean dispatchKey(KeyEvent event) {
			return closing;
		}
	};

	public PlayerController2(Context context, PlayerCallback callback, PlayerView playerView) {
		this.context = context;
		this.callback = callback;
		this.playerView = playerView;
		this.handler = new PlayerEventHandler(this);
		instance = this;
		ObserverManager.getInstance().addObserver("notify_playevent", this);
	}

	/** The presenter made last, null once it is released. */
	public static PlayerController2 getInstance() {
		return instance;
	}

	/** Takes a play item or a play list; the controls show what plays. */
	public void setPlaySource(Object item, PlayerControls controls) {
		this.controls = controls;
		if (item instanceof PlayItem) {
			PlayList list = new PlayList();
			list.add((PlayItem) item);
			list.setCurrentPos(0);
			playList = list;
		} else if (item instanceof PlayListProvider) {
			playList = (PlayListProvider) item;
		} else {
			playList = null;
		}
	}

	/** The controls that show what plays from now on. */
	public void setControls(PlayerControls controls) {
		this.controls = controls;
	}

	public PlayListProvider getPlayList() {
		return playList;
	}

	/** Whether the list is a play list of web videos (the ads ask for it by its id). */
	public boolean isWebVideoPlayList() {
		return playList instanceof WebVideoPlayList;
	}

	/** Whether a live channel plays (it is not paused under an overlay). */
	public boolean isLive() {
		return getPlayItem() instanceof LiveChannel;
	}

	/** Plays list from its current item. */
	public void play(PlayListProvider list) {
		playList = list;
		play();
	}

	/** Plays the item at pos of the list. */
	public void playAt(int pos) {
		if (playList != null && pos >= 0 && pos < playList.getPlayCount()) {
			playList.setCurrentPos(pos);
			play();
		}
	}

	/** Whether a player is open. */
	public boolean hasPlayback() {
		return player != null;
	}

	/** Whether the screen shows this presenter's player (the home screen's preview window). */
	public boolean isShown() {
		return shown;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	public boolean isClosing() {
		return closing;
	}

	public boolean isReleased() {
		return released;
	}

	public boolean hasPlayItem() {
		return getPlayItem() != null;
	}

	public PlayItem getPlayItem() {
		return playList == null ? null : playList.getCurrentItem();
	}

	/** Where the next item starts, in ms; else the item's own position. */
	public void setStartPosition(int position) {
		startPosition = position;
	}

	/** Opens the current item. */
	public void play() {
		PlayItem item = getPlayItem();
		if (item == null) {
			return;
		}
		closePlayer();
		closing = false;
		paused = false;
		PlaySource source = item.getCurrentSource();
		if (source == null && Utility.stringIsEmpty(item.videoPath) && item instanceof WebVideoUrlParserManager.IUrlParserManagerSource) {
			if (parsing != item) {
				parsing = item;
				findSources(item);
			}
			return;
		}
		int start = startPosition > 0 ? startPosition : item.position;
		startPosition = 0;
		if (source != null && source.getPlayerType() == 5) {
			player = YoukuPartner.createPlayer(context, source, start, this);
			YoukuPartner.setTrack(player, aspectMode);
			YoukuPartner.attachActivity(player, context instanceof Activity ? (Activity) context : null);
		} else {
			String url = source != null ? source.url : item.videoPath;
			player = BasePlayer.Create(context, url, item.title, start, false, item.getDecodeType() == 1, this, false, 0, false, null, false, null);
		}
		if (controls != null) {
			controls.onItemOpened(item, callback.showLoadingPopup());
		}
		player.Play();
	}

	/**
	 * An item that has only pages to play from: an episode without pages first gets its source
	 * list, as the URL-parser screen does; then the pages are parsed.
	 */
	private void findSources(final PlayItem item) {
		final ArrayList<IParseSource> pages = ((WebVideoUrlParserManager.IUrlParserManagerSource) item).getIParseSources();
		if (!pages.isEmpty() || !(item instanceof WebVideoPlayItem)) {
			parse(item);
			return;
		}
		WebVideoPlayItem episode = (WebVideoPlayItem) item;
		WebVideoUrlParserActivity.requestSourceList(episode.getWebVideoId(), episode.getCollectionId(), episode.getEpisodeId(), new AsyncRequest() {
			@SuppressWarnings("unchecked")
			@Override
			public void RequestComplete(Object requestData, Object result) {
				if (result != null) {
					pages.addAll((ArrayList<UrlParserItem>) result);
				}
				parse(item);
			}

			@Override
			public void RequestError(Object requestData, int errorCode, String error) {
				parse(item);
			}
		});
	}

	/** Parses the item's pages off the main thread, then opens it if it is still the one to play. */
	private void parse(final PlayItem item) {
		Utility.runInBackground(new Runnable() {
			@Override
			public void run() {
				int error = 6;
				try {
					WebVideoUrlParserManager.parse(item);
				} catch (ParserException e) {
					error = e.getCode();
				}
				final int code = error;
				Utility.runInUIThread(new Runnable() {
					@Override
					public void run() {
						if (parsing == item) {
							parsing = null;
						}
						if (item != getPlayItem() || closing || released) {
							return;
						}
						if (item.getCurrentSource() != null) {
							play();
						} else {
							onPlayerError(code);
						}
					}
				});
			}
		});
	}

	/** The window is shown: the first item opens now. */
	public void onWindowFocused() {
		if (player == null && !closing) {
			play();
		}
	}

	public KeyHandler getKeyHandler() {
		return keyHandler;
	}

	/** The player type of the current source (5 = the SDK partner player). */
	public int getSourceType() {
		PlayItem item = getPlayItem();
		PlaySource source = item == null ? null : item.getCurrentSource();
		return source == null ? 0 : source.getPlayerType();
	}

	public boolean isPlaying() {
		return player != null && !paused;
	}

	public boolean isPaused() {
		return paused;
	}

	/** Whether a player is open and the presenter is not closing. */
	public boolean isActive() {
		return player != null && !closing;
	}

	public BasePlayer getCurrentSource() {
		return player;
	}

	public PlayerHandler getPlayerHandler() {
		return handler;
	}

	public void pause() {
		if (player != null && !paused) {
			paused = true;
			player.Pause();
			if (controls != null) {
				controls.onPlayStateChanged(false);
			}
		}
	}

	public void resume() {
		if (player != null && paused) {
			paused = false;
			player.Play();
			if (controls != null) {
				controls.onPlayStateChanged(true);
			}
		}
	}

	public void seekTo(int position) {
		if (player != null) {
			player.Seek(Math.max(0, position));
		}
	}

	public int getCurrentPosition() {
		return player == null ? 0 : player.GetPos();
	}

	public int getDuration() {
		return player == null ? 0 : player.GetDuration();
	}

	/** The picture's shape from now on: 1 the video's own size, 2 its shape fitted to the screen, 3 the whole screen. */
	public void setAspectMode(int mode) {
		aspectMode = mode;
		YoukuPartner.setTrack(player, mode);
		onSetVideoAspect(player);
	}

	/** Plays the current item again from where it is, with that decoder (1: the native one). */
	public void setDecodeType(int decodeType) {
		PlayItem item = getPlayItem();
		if (item != null && player != null) {
			item.setDecodeType(decodeType);
			replay();
		}
	}

	/**
	 * Plays the current item in that definition: the SDK player changes it itself; else the item's
	 * source of that definition plays, of the same site when it has one.
	 */
	public void setDefinition(VideoDefinition definition) {
		PlayItem item = getPlayItem();
		if (getSourceType() == 5) {
			YoukuPartner.setDefinition(player, definition);
		} else if (item != null) {
			playSource(WebVideoSourceOrder.getPlaySourceWithVD(item.getSources(), siteName(item), definition.ordinal()));
		}
	}

	/** Plays the current item from a source of that site, of the same definition when it has one. */
	public void setSiteName(String siteName) {
		PlayItem item = getPlayItem();
		if (item != null && item.getCurrentSource() != null) {
			playSource(WebVideoSourceOrder.getPlaySourceWithSiteName(item.getSources(), siteName, item.getCurrentSource().vd));
		}
	}

	private static String siteName(PlayItem item) {
		PlaySource source = item.getCurrentSource();
		return source instanceof WebVideoSource ? ((WebVideoSource) source).getSiteName() : null;
	}

	/** The current item goes on from where it is with source, unless that one plays already. */
	private void playSource(PlaySource source) {
		PlayItem item = getPlayItem();
		if (source != null && source != item.getCurrentSource() && player != null) {
			item.setSourceIndex(item.getSources().indexOf(source));
			replay();
		}
	}

	private void replay() {
		startPosition = getCurrentPosition();
		play();
	}

	/** Opens the next (forward) or the previous item of the list; false at either end. */
	public boolean switchItem(boolean forward) {
		int index = indexOfCurrent() + (forward ? 1 : -1);
		if (playList == null || index < 0 || index >= playList.getPlayCount()) {
			return false;
		}
		playAt(index);
		return true;
	}

	private int indexOfCurrent() {
		if (playList == null) {
			return -1;
		}
		PlayItem current = playList.getCurrentItem();
		for (int i = 0; i < playList.getPlayCount(); i++) {
			if (playList.getItem(i) == current) {
				return i;
			}
		}
		return -1;
	}

	/** Keeps the current item's position and closes the player. */
	public void stop() {
		closing = true;
		PlayItem item = getPlayItem();
		if (item != null && player != null) {
			item.position = player.GetPos();
			item.duration = player.GetDuration();
			if (item instanceof WebVideoPlayItem) {
				WebVideoPlayItem w = (WebVideoPlayItem) item;
				WebPlayHistory.insertHistory(w.getWebVideoId(), w.videoPath, w.position, w.duration, w.getCollectionId(),
						w.getEpisode(), w.getEpisodeId(), w.getEpisodeTitle(), w.getEpisodeDesc(), w.getPaidContentString());
				// the history list shows the videos whose row is stored
				WebVideo video = WebVideoContext.shareInstance.getCurrentWebVideo();
				if (video != null && video.id == w.getWebVideoId())
					WebVideo.insert(video);
				if (playList instanceof WebVideoPlayList) {
					// a play list keeps the position per entry and episode
					WebVideoPlayList list = (WebVideoPlayList) playList;
					PlayList entry = list.getPlayList(list.getIndex());
					int entryId = entry == null ? 0 : entry.getId();
					VodPlayListHistory.insertHistory(list.getId(), entryId, w.getEpisodeId(), w.position, w.duration);
					ObserverManager.getInstance().notify("notify_fliptopic_playhistory_update", null,
							VodPlayListHistory.getHistory(list.getId(), entryId, w.getEpisodeId()));
				}
				ObserverManager.getInstance().notify("notify_webvideoplayposition_changed", w.getEpisode(), 0);
			}
		}
		closePlayer();
		callback.onPlayerStop();
	}

	public void release() {
		stop();
		released = true;
		ObserverManager.getInstance().removeObserver(this);
		handler.removeCallbacksAndMessages(null);
		if (instance == this) {
			instance = null;
		}
	}

	private void closePlayer() {
		if (player != null) {
			BasePlayer closed = player;
			player = null;
			YoukuPartner.detachActivity(closed, context instanceof Activity ? (Activity) context : null);
			closed.Close();
		}
		playerView.removeSurfaceView();
		if (sdkPlayerView != null) {
			playerView.removeView(sdkPlayerView);
			sdkPlayerView = null;
		}
	}

	public void onActivityStart(Activity activity) {
	}

	public void onActivityPause(Activity activity) {
		pause();
	}

	public void onActivityResume(Activity activity) {
		resume();
	}

	/** The SDK player's own view, shown in the PlayerView. */
	public void setPlayerView(View view) {
		sdkPlayerView = view;
		playerView.addView(view, -1, -1);
	}

	/** The player shows its first picture. */
	public void onPlayerStarted() {
		if (controls != null) {
			controls.onPlayStateChanged(true);
		}
	}

	@Override
	public void onCreateSurfaceView(SurfaceView surfaceView) {
		playerView.addSurfaceView(surfaceView);
	}

	@Override
	public void onPlayerPlay(BasePlayer player, String url) {
		if (player == this.player && !paused) {
			handler.sendHandlerMessage(1000, null);
		}
	}

	@Override
	public void onPlayerPause() {
	}

	@Override
	public void onPlayerClose() {
	}

	/** Lays the video's surface out in the picture's shape, once the video's size is known. */
	@Override
	public void onSetVideoAspect(final BasePlayer player) {
		if (player == null || player != this.player || player._videosurface == null || player._videoWidth <= 0 || player._videoHeight <= 0) {
			return;
		}
		int width = playerView.getWidth();
		int height = playerView.getHeight();
		if (width <= 0 || height <= 0) {
			playerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					onSetVideoAspect(player);
				}
			}, 500);
			return;
		}
		float ratio = player._videoWidth * player._videoSAR / player._videoHeight;
		LinearLayout.LayoutParams params;
		if (aspectMode == 1) {
			params = new LinearLayout.LayoutParams((int) (player._videoWidth * player._videoSAR), player._videoHeight);
		} else if (aspectMode == 3) {
			params = new LinearLayout.LayoutParams(width, height);
		} else if ((float) width / height > ratio) {
			params = new LinearLayout.LayoutParams((int) (ratio * height), height);
		} else {
			params = new LinearLayout.LayoutParams(width, (int) (width / ratio));
		}
		player._videosurface.setLayoutParams(params);
	}

	@Override
	public void onPlayerError(int errorCode) {
		if (controls != null) {
			controls.onPlayError(errorCode);
		}
	}

	@Override
	public void handleMessage(Object message) {
		if (!(message instanceof Message) || player == null) {
			return;
		}
		Message msg = (Message) message;
		if (msg.arg1 == PlayerConst.PLAYEVENT_COMPLETE) {
			if (!switchItem(true)) {
				stop();
				callback.onPlaybackEnded();
			}
		} else if (msg.arg1 == PlayerConst.PLAYEVENT_ERROR) {
			onPlayerError(msg.arg2);
		}
	}

	/** The players' events ("notify_playevent"), from the current player only. */
	@Override
	public void notify(String key, Object sender, Object data) {
		if (sender == null || sender == player) {
			handleMessage(data);
		}
	}
}
