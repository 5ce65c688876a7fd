package com.jalronor.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belnovio.android.net.util.HttpRequest;
import com.jalronor.android.AppInfo;
import com.jalronor.android.UserSession;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.context.AppContext;
import com.jalronor.android.sync.UserDataSync;
import com.jalronor.stub.ReplacementServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Play list history, exercise records and the cloud copy of the user's data (webvideo.db). */
@RunWith(RobolectricTestRunner.class)
public class UserDataTest {
	private ReplacementServer server;
	private final Locale locale = Locale.getDefault();

	@Before
	public void start() throws Exception {
		server = ReplacementServer.start();
		AppContext.getInstance().prepareApp();
		UserSession.saveUserInfo(new JSONObject("{\"id\":\"u8\",\"sessionId\":\"s8\"}"));
	}

	@After
	public void stop() {
		server.stop();
		Locale.setDefault(locale);
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.getAsBoolean());
	}

	/** The server's copy of a user's data. */
	private static String serverData(String user, String token) {
		return String.valueOf(HttpRequest.httpRequestString(AppConfig.getUserDataUrl(UserDataType.Getall, user, token)));
	}

	@Test
	public void playListHistoryKeepsOnePositionPerEpisode() {
		VodPlayListHistory.insertHistory(601, 1, 201101, 30000, 600000, false);
		VodPlayListHistory.insertHistory(601, 1, 201102, 5000, 500000, false);
		// the player saves again before it knows the length: the length stays
		VodPlayListHistory.insertHistory(601, 1, 201101, 90000, 0, false);
		assertEquals(90000, VodPlayListHistory.getHistory(601, 1, 201101).position);
		assertEquals(600000, VodPlayListHistory.getHistory(601, 1, 201101).duration);
		assertEquals(5000, VodPlayListHistory.getHistory(601, 1, 201102).position);
		assertEquals(2, VodPlayListHistory.getHistoryList(601).size());
	}

	@Test
	public void exerciseRecordIsStoredAndSent() throws Exception {
		// on a TV whose language writes decimals with a comma
		Locale.setDefault(Locale.GERMANY);
		Map<String, Object> record = new HashMap<String, Object>();
		record.put("LightExerciseId", 7);
		record.put("LightExerciseTitle", "Neck's stretch");
		record.put("Trace", "1,2,3");
		record.put("Duration", 300);
		record.put("Times", 12);
		record.put("Calorie", 4.5f);
		record.put("PlayTime", 1700000000);
		InvokeMethod.insertLightExerciseHistory(record);
		final String clientData = AppInfo.getClientId();
		waitUntil(() -> serverData(clientData, "").contains("Neck's stretch"));
		ArrayList<HashMap<String, Object>> stored = InvokeMethod.getLightExerciseHistory();
		assertEquals(1, stored.size());
		assertEquals("Neck's stretch", stored.get(0).get("LightExerciseTitle"));
		assertEquals(12, InvokeMethod.toJSONObject(stored.get(0)).getInt("Times"));
	}

	@Test
	public void favouritesAndHistoryGoUpAndComeBackDown() throws Exception {
		MyFavorite.insertFavorite(601, 1000, VideoDataType.VodPlayList);
		VodPlayListHistory.insertHistory(601, 1, 201101, 30000, 600000);
		WebPlayHistory.insertHistory(202, "http://v/202.mp4", 60000, 600000, 1, 2, 202102, "Who's there", null, null);
		waitUntil(() -> {
			String data = serverData("u8", "s8");
			return data.contains("\"fav_pl\":[{\"TopicId\":601") && data.contains("\"EpisodeId\":201101") && data.contains("\"VideoId\":202");
		});

		UserDataSync.clearLocalData();
		assertEquals(null, MyFavorite.getAllFavorites(VideoDataType.VodPlayList));
		final Object[] result = new Object[1];
		UserDataSync.downloadAll(new UserDataSync.ResultCallback() {
			@Override
			public void onResult(Object answer) {
				result[0] = answer;
			}
		});
		waitUntil(() -> result[0] != null);
		assertEquals(601, MyFavorite.getAllFavorites(VideoDataType.VodPlayList).get(0).getId());
		assertEquals("Rainy Day", WebVideoPlayList.getVodPlayListById(601).getTitle());
		assertEquals(30000, VodPlayListHistory.getHistory(601, 1, 201101).position);
		WebPlayHistory history = WebPlayHistory.getHistory(202);
		assertEquals(60000, history.position);
		assertEquals("Who's there", history.episodeTitle);
		assertEquals("Cold Case Files", WebVideo.getWebVideoById(202).name);
	}
}
