package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;
import com.jalronor.android.TvHost;
import com.jalronor.android.adapter.ProgramListAdapter;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.context.AppContext;
import com.jalronor.android.model.MListItemData;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.NavigationView;
import com.jalronor.android.view.ProgramsListView;
import com.jalronor.stub.ReplacementServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The user tab's "play history" (-99) and "favourites" (-98) tiles open the local record list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land")
public class LocalRecordVideoListActivityTest {
	private ReplacementServer server;

	@Before
	public void startServer() throws Exception {
		server = ReplacementServer.start();
		AppContext.getInstance().prepareApp();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Clicks the user tile of the home data and builds the screen it starts. */
	private static LocalRecordVideoListActivity openTile(int value) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TileData tile = new TileData(new JSONObject("{id:1,title:'mine',layout:'1,2,0,0',type:"
				+ TileData.TileDataType.User.ordinal() + ",tag:" + value + "}"), 0);
		tile.handleData(app, "home");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(value, intent.getIntExtra("categoryId", 0));
		LocalRecordVideoListActivity activity = Robolectric.buildActivity(LocalRecordVideoListActivity.class, intent).setup().get();
		ProgramListActivityTest.settle();
		return activity;
	}

	private static ProgramListAdapter list(LocalRecordVideoListActivity activity) {
		return ((ProgramsListView) activity.findViewById(R.id.VideosListView)).getAdapter();
	}

	@Test
	public void historyListsPlayedVideosThenPlayedPlayLists() throws Exception {
		// an episode of Cold Case Files was played, and an entry of the play list Rainy Day
		MyFavorite.insertFavoriteByVid(202, true, false);
		WebVideoActivityTest.waitUntil(() -> MyFavorite.getFavoriteByWebVideoId(202, VideoDataType.WebVideo) != null);
		WebPlayHistory.insertHistory(202, "http://v/202.mp4", 60000, 600000, 1, 2, 202102, "E2", null, null);
		WebVideoPlayList.insert(WebVideoPlayList.parseWebVideoPlayList(HttpRequest.httpRequestString(AppConfig.getPlayListUrl(new Integer[] { 601 }))).get(0));
		VodPlayListHistory.insertHistory(601, 1, 201101, 30000, 600000);

		LocalRecordVideoListActivity activity = openTile(-99);
		assertEquals(2, ((NavigationView) activity.findViewById(R.id.NavigationLayout)).getItemCount());
		assertEquals(1, list(activity).getRealItemCount());
		assertEquals("Cold Case Files", ((MListItemData) list(activity).getItemAt(0)).title);
		// MENU on the list, which keeps the focus from its cells, opens the selected entry's menu
		((ProgramsListView) activity.findViewById(R.id.VideosListView)).getRecyclerView().requestFocus();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		ProgramListActivityTest.settle();
		assertEquals("Cold Case Files", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogTitleText)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();

		((NavigationView) activity.findViewById(R.id.NavigationLayout)).selectItem(1);
		ProgramListActivityTest.settle();
		assertEquals(1, list(activity).getRealItemCount());
		assertEquals("Rainy Day", ((MListItemData) list(activity).getItemAt(0)).title);
		// an entry opens its play list
		((ProgramsListView) activity.findViewById(R.id.VideosListView)).getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(FlipTopicActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(601, opened.getIntExtra("playlistId", 0));
	}

	@Test
	public void favouritesListThePlayListFavouredOnItsScreenAndReloadWhenItIsRemoved() throws Exception {
		FlipTopicActivity playList = Robolectric.buildActivity(FlipTopicActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FlipTopicActivity.class).putExtra("playlistId", 601)).setup().get();
		ProgramListActivityTest.settle();
		playList.findViewById(R.id.btn_favorite).performClick();
		// and a video favoured on its detail screen
		WebVideoActivityTest.open(201).handleAction(4);
		WebVideoActivityTest.waitUntil(() -> MyFavorite.getFavoriteByWebVideoId(201, VideoDataType.WebVideo) != null);

		LocalRecordVideoListActivity activity = openTile(-98);
		assertEquals(1, list(activity).getRealItemCount());
		assertEquals("Quiet Street", ((MListItemData) list(activity).getItemAt(0)).title);
		((NavigationView) activity.findViewById(R.id.NavigationLayout)).selectItem(1);
		ProgramListActivityTest.settle();
		assertEquals(1, list(activity).getRealItemCount());
		assertEquals("Rainy Day", ((MListItemData) list(activity).getItemAt(0)).title);

		// a long press on the entry (a touch screen), then "remove"
		ProgramsListView videos = (ProgramsListView) activity.findViewById(R.id.VideosListView);
		Utility.onTouchORKeyEvent(true);
		videos.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performLongClick();
		ProgramListActivityTest.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton1).performClick();
		ProgramListActivityTest.settle();
		assertNull(MyFavorite.getFavoriteByWebVideoId(601, VideoDataType.VodPlayList));
		assertEquals(0, list(activity).getRealItemCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
	public void menuDeletesARecordThenAllAndRemovesFavouritesByKeys() throws Exception {
		TvHost host = TvHost.start();
		try {
			host.press("ENTER");
			// two videos were favoured and played
			for (int vid : new int[] {201, 202}) {
				MyFavorite.insertFavoriteByVid(vid, true, false);
				WebVideoActivityTest.waitUntil(() -> MyFavorite.getFavoriteByWebVideoId(vid, VideoDataType.WebVideo) != null);
				WebPlayHistory.insertHistory(vid, "http://v/" + vid + ".mp4", 60000, 600000, 1, 1, vid * 1000 + 101, "E1", null, null);
			}
			// the My tab's history tile: the navigation holds the focus on its chosen tab, Videos
			host.press("RIGHT", "RIGHT", "RIGHT", "RIGHT", "DOWN", "ENTER");
			LocalRecordVideoListActivity activity = (LocalRecordVideoListActivity) host.top();
			assertEquals(R.id.NavScrollView, host.focused().getId());
			assertEquals(2, list(activity).getRealItemCount());
			// MENU on the list: delete this record, then delete all
			host.press("RIGHT", "MENU", "ENTER");
			assertEquals(1, list(activity).getRealItemCount());
			host.press("MENU", "RIGHT", "ENTER");
			assertEquals(0, list(activity).getRealItemCount());
			assertTrue(activity.findViewById(R.id.EmptyMessageView).isShown());

			// the favourites, removed one by one
			host.press("BACK", "DOWN", "ENTER");
			activity = (LocalRecordVideoListActivity) host.top();
			assertEquals(-98, activity.getIntent().getIntExtra("categoryId", 0));
			String first = ((MListItemData) list(activity).getItemAt(0)).title;
			host.press("RIGHT", "MENU", "ENTER");
			assertEquals(1, list(activity).getRealItemCount());
			assertNotEquals(first, ((MListItemData) list(activity).getItemAt(0)).title);
			host.press("MENU", "ENTER");
			assertEquals(0, list(activity).getRealItemCount());
			assertNull(MyFavorite.getAllFavorites(VideoDataType.WebVideo));
			assertTrue(activity.findViewById(R.id.EmptyMessageView).isShown());
		} finally {
			host.stop();
		}
	}
}
