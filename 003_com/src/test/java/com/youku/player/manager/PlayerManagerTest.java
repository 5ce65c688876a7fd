package com.youku.player.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.youku.player.YoukuVideoPlayer;
import com.youku.player.entity.LanguageBean;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.entity.VideoInfoUPS;
import com.youku.player.manager.datasource.DataSource;
import com.youku.player.manager.datasource.PlayAdInfoListener;
import com.youku.player.manager.datasource.PlayItem;
import com.youku.upsplayer.module.Stream;
import com.youku.upsplayer.module.VideoInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's engine asks its data source for the video, picks a stream and plays it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {
	private final List<Integer> states = new ArrayList<Integer>();

	private static Stream stream(String type, String url) {
		Stream stream = new Stream();
		stream.stream_type = type;
		stream.m3u8_url = url;
		return stream;
	}

	private PlayerManager managerAnswering(final PlayInfo playInfo, VideoInfoUPS info) {
		Application app = RuntimeEnvironment.getApplication();
		YoukuVideoPlayer.initialization(app, new PlayDataParams(app, Site.YOUKU, "30", "test"),
				false, false, false, false);
		final PlayItem item = new PlayItem(new PlayItemBuilder("v1"), info);
		PlayerManager manager = PlayerManager.getInstance();
		manager.init(app);
		PlayEventDispatcher.getInstance().clearListeners();
		PlayEventDispatcher.getInstance().addPlayEventListener(new PlayEvent.PlayEventListener() {
			public void onProgress(int msgId, int extra) {
				if (msgId == 8388865) {
					states.add(extra);
				}
			}
			public void onBufferUpdate(int msgId, int detail, int extra) { }
			public void onStateChanged(int state, boolean isPlaying, int codeMode) { }
			public void onPrepared(boolean hardware, int reason, int cause) { }
			public void onError(int what) { }
		});
		manager.setDataSource(new DataSource() {
			private CallBack callBack;
			public void setPlayerCallback(CallBack callBack) { this.callBack = callBack; }
			public void request(int type, Bundle bundle) { callBack.onPlayInfo(playInfo); }
			public PlayItem getCurrentItem() { return item; }
			public LanguageBean getLanguage() { return null; }
			public void setLanguage(LanguageBean language) { }
			public void getPlayAdImage(PlayAdInfoListener listener) { }
			public boolean isNextExist() { return false; }
			public void release() { }
		});
		manager.pause(); // PlayerManager's pause() plays
		shadowOf(Looper.getMainLooper()).idle();
		return manager;
	}

	@Test
	public void playsThePreferredStreamOfTheDataSourcesVideo() {
		VideoInfoUPS info = new VideoInfoUPS();
		info.videoInfo = new VideoInfo();
		info.videoInfo.vid = "v1";
		info.videoInfo.stream = new Stream[] {stream("flvhd", "http://127.0.0.1/sd.m3u8"),
				stream("mp4hd2", "http://127.0.0.1/hd2.m3u8")};

		PlayerManager manager = managerAnswering(PlayInfo.fromVideoInfo(info), info);

		assertEquals("http://127.0.0.1/hd2.m3u8", manager.getPlayInfo().urls.getSelectedResult().config.path);
		assertTrue(states.toString(), states.contains(8912898));
		manager.release();
	}

	@Test
	public void playsALocalFileThroughTheFallbackStream() {
		PlayerManager manager = managerAnswering(PlayInfo.fromUrl("/sdcard/movie.mp4", "movie"), null);

		assertEquals("/sdcard/movie.mp4", manager.getPlayInfo().urls.getSelectedResult().config.path);
		assertTrue(states.toString(), states.contains(8912898));
		manager.release();
	}
}
