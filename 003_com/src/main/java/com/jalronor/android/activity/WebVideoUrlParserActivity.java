package com.jalronor.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ApiClient;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.ParsePlayItem;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.UrlParserItem;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoCollection;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.model.WebVideoUrlParserManager;
import com.jalronor.android.v2.R;

import java.util.ArrayList;

/**
 * Plays the video of a web page: the page (a UrlParserItem, a page URL, or the sources of an
 * episode) goes through the parser plugin, and the play URLs found, best definition first, go to
 * the player. The callers set the item and its source in the static fields before starting it.
 */
public class WebVideoUrlParserActivity extends MRBaseActivity {
	/** The video played, set by TransferDispatcher. */
	public static WebVideoItem webVideoItem;
	/** A UrlParserItem or a page URL, set by TransferDispatcher; null to ask for the episode's sources. */
	public static Object parseSource;
	/** The same two, as SearchResultView sets them. */
	public static WebVideoItem pendingVideoItem;
	public static UrlParserItem pendingParserItem;

	private TextView messageView, pageUrlView, prepareView;
	private WebVideoItem videoItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webvideourlparser_activity);
		messageView = (TextView) findViewById(R.id.webvideourlparser_message);
		pageUrlView = (TextView) findViewById(R.id.webvideourlparser_pageurl);
		prepareView = (TextView) findViewById(R.id.webvideourlparser_prepare);
		videoItem = pendingVideoItem != null ? pendingVideoItem : webVideoItem;
		Object source = pendingParserItem != null ? pendingParserItem : parseSource;
		pendingVideoItem = null;
		pendingParserItem = null;
		webVideoItem = null;
		parseSource = null;
		if (videoItem == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.webvideourlparser_title)).setText(videoItem.videoTitle);
		if (source instanceof UrlParserItem) {
			parse((UrlParserItem) source);
		} else if (source != null) {
			parse(new UrlParserItem(videoItem.videoTitle, String.valueOf(source)));
		} else {
			prepareView.setText(R.string.webvideourlparser_prepare_title);
			requestSourceList(videoItem.videoId, videoItem.collectionId, videoItem.episodeId, new AsyncRequest() {
				@Override
				public void RequestComplete(Object requestData, Object result) {
					@SuppressWarnings("unchecked")
					final ArrayList<UrlParserItem> items = (ArrayList<UrlParserItem>) result;
					Utility.runInUIThread(new Runnable() {
						@Override
						public void run() {
							if (items != null && !items.isEmpty())
								parse(items.get(0));
							else
								showFailure(getString(R.string.webvideourlparser_getsource_failed));
						}
					});
				}

				@Override
				public void RequestError(Object requestData, int errorCode, String error) {
					Utility.runInUIThread(new Runnable() {
						@Override
						public void run() {
							showFailure(getString(R.string.webvideourlparser_getsource_failed));
						}
					});
				}
			});
		}
	}

	/**
	 * Asks for the source list of an episode; done gets its pages (an ArrayList of UrlParserItem,
	 * null for an answer that is no text), or the request's error.
	 */
	public static void requestSourceList(int videoId, int collectionId, int episodeId, final AsyncRequest done) {
		ApiClient.requestSourceInfo(AppConfig.getSourceInfoUrl(videoId, collectionId, episodeId), new AsyncRequest() {
			@Override
			public void RequestComplete(Object requestData, Object result) {
				// the answer comes as its raw text, from the server or the cache
				done.RequestComplete(requestData, result instanceof String ? UrlParserItem.parserUrlParser(JsonUtil.getJsonObject((String) result)) : null);
			}

			@Override
			public void RequestError(Object requestData, int errorCode, String error) {
				done.RequestError(requestData, errorCode, error);
			}
		}, null, false);
	}

	/**
	 * Parses the page in the background through WebVideoUrlParserManager, as the catalogue episode's
	 * play item or else as a ParsePlayItem; its known media sources are played after the parsed ones.
	 */
	private void parse(final UrlParserItem item) {
		pageUrlView.setText(item.mPageUrl);
		prepareView.setText(R.string.webvideourlparser_urlparsing);
		Utility.runInBackground(new Runnable() {
			@Override
			public void run() {
				final PlayItem playItem;
				if (videoItem.videoId > 0) {
					// a catalogue episode plays as itself, from where its history left it, and
					// its position goes back to the history
					WebVideoPlayItem episode = new WebVideoPlayItem(videoItem);
					episode.getIParseSources().add(item);
					WebPlayHistory history = WebPlayHistory.getHistory(videoItem.videoId, videoItem.collectionId, videoItem.number);
					if (history != null) {
						episode.position = history.position;
						episode.duration = history.duration;
					}
					playItem = episode;
				} else {
					ParsePlayItem page = new ParsePlayItem(videoItem.videoTitle, item.mPageUrl, item.mSiteName, item.mSiteUrl,
							getIntent().getIntExtra("playerType", 0), getIntent().getIntExtra("stereoType", 0));
					// the page's own item, with the media already known for it
					page.getIParseSources().set(0, item);
					playItem = page;
				}
				String failure = null;
				try {
					WebVideoUrlParserManager.parse(playItem);
				} catch (ParserException e) {
					failure = e.getMessage();
				}
				final String message = failure;
				Utility.runInUIThread(new Runnable() {
					@Override
					public void run() {
						if (isActivityDestroyed())
							return;
						if (playItem.getCurrentSource() == null) {
							showFailure(message != null ? message : getString(R.string.webvideourlparser_failed));
						} else if (playItem instanceof WebVideoPlayItem) {
							playSeason((WebVideoPlayItem) playItem);
						} else {
							play(playItem);
						}
					}
				});
			}
		});
	}

	/**
	 * Plays the episode with its season, a play list that starts at it as the detail screen builds
	 * it (the other episodes find their sources when they open); a season that the detail screen
	 * has not listed is loaded first. Just the episode without one.
	 */
	private void playSeason(final WebVideoPlayItem episode) {
		WebVideo video = WebVideoContext.shareInstance.getCurrentWebVideo();
		WebVideoInfo info = video == null || video.id != videoItem.videoId ? null : video.getVideoInfo();
		final WebVideoCollection season = info == null || info.isSingle() ? null : info.getNavById(videoItem.collectionId);
		if (season == null || season.getCollection() != null) {
			PlayList list = new PlayList();
			WebVideoActivity.fillPlayList(list, season == null ? null : season.getCollection(), episode);
			play(list);
			return;
		}
		WebVideoContext.shareInstance.getEpisodeList(info, season, new WebVideoContext.OnLoadContextListener() {
			@Override
			public void OnLoadSuccess(Object object) {
				Utility.runInUIThread(new Runnable() {
					@Override
					public void run() {
						playSeason(episode);
					}
				});
			}

			@Override
			public void OnLoadError(int error, String msg) {
				Utility.runInUIThread(new Runnable() {
					@Override
					public void run() {
						play(episode);
					}
				});
			}
		}, false);
	}

	private void play(Object item) {
		if (isActivityDestroyed())
			return;
		ObserverManager.getInstance().notify("notify_playactivity_begin", null, item);
		finish();
	}

	private void showFailure(String message) {
		prepareView.setVisibility(View.GONE);
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(message);
	}
}
