package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalronor.android.TvHost;
import com.jalronor.android.model.MListItemData;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.CustomGridView;
import com.jalronor.android.view.widget.MRListView;
import com.jalronor.android.view.widget.TabHorizontalListView;
import com.jalronor.stub.ReplacementServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The detail screen fills its panels from the replacement server's catalog; an episode is chosen by keys. */
@RunWith(RobolectricTestRunner.class)
public class WebVideoActivityTest {
	private ReplacementServer server;

	@Before
	public void startServer() throws Exception {
		server = ReplacementServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets background requests answer and the main looper run their results. */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.getAsBoolean());
	}

	static WebVideoActivity open(int videoId) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebVideoActivity.class).putExtra("webVideoId", videoId);
		final WebVideoActivity activity = Robolectric.buildActivity(WebVideoActivity.class, intent).setup().get();
		waitUntil(() -> activity.getInfoView() != null && !activity.isLoadingShowing());
		return activity;
	}

	@Test
	public void panelsShowInfoRelatedVideosAndAlbums() throws Exception {
		final WebVideoActivity activity = open(201);
		assertEquals("Quiet Street", ((TextView) activity.findViewById(R.id.Title)).getText().toString());
		final CustomGridView infoRelated = (CustomGridView) activity.findViewById(R.id.WebVideoInfoRelatedList);
		waitUntil(() -> infoRelated.getItemCount() > 0);
		// the other video of the category, then the "more" tile
		assertEquals(202, ((MListItemData) infoRelated.getItem(0)).id);


		activity.showTab(R.string.videoinfo_recommend);
		waitUntil(() -> activity.relatedVideoGrid != null && activity.relatedVideoGrid.getItemCount() == 1);
		assertEquals(202, ((MListItemData) activity.relatedVideoGrid.getItem(0)).id);

		activity.showTab(R.string.videoinfo_relatedalbum);
		waitUntil(() -> activity.relatedAlbumGrid != null && activity.relatedAlbumGrid.getItemCount() == 1);
		assertEquals("Rainy Day", ((MListItemData) activity.relatedAlbumGrid.getItem(0)).title);

		// action 4 toggles the favourite
		activity.handleAction(4);
		waitUntil(() -> MyFavorite.getFavoriteByWebVideoId(201, VideoDataType.WebVideo) != null);
		assertNotNull(MyFavorite.getFavoriteByWebVideoId(201, VideoDataType.WebVideo));

		// action 1 plays the next episode: the first one, handed on to be resolved and played
		activity.handleAction(1);
		waitUntil(() -> WebVideoUrlParserActivity.webVideoItem != null);
		assertEquals(201, WebVideoUrlParserActivity.webVideoItem.videoId);
		assertEquals(1, WebVideoUrlParserActivity.webVideoItem.number);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
	public void theEpisodesPanelByKeysPlaysTheChosenEpisode() throws Exception {
		TvHost host = TvHost.start();
		try {
			// Quiet Street from the home screen, its Episodes button: season 1's two episodes
			host.press("ENTER", "DOWN", "RIGHT", "ENTER", "RIGHT", "ENTER");
			WebVideoActivity detail = (WebVideoActivity) host.top();
			assertSame(detail.episodeGrid.getGridView(), host.focused());
			assertEquals(2, detail.episodeGrid.getGridView().getChildCount());
			assertTrue(detail.episodeGrid.getGridView().getChildAt(1).getWidth() > 0);
			// LEFT to the side list, season 2, back into the grid: its first one is episode 3, Autumn
			host.press("LEFT", "DOWN", "ENTER", "RIGHT", "ENTER");
			WebVideoPlayItem played = (WebVideoPlayItem) ((PlayerActivity) host.top()).presenter.getPlayItem();
			assertEquals(2012, played.getCollectionId());
			assertEquals("Autumn", played.title);
		} finally {
			host.stop();
		}
	}

	@Test
	public void starPanelListsTheStarsVideos() throws Exception {
		final WebVideoActivity activity = open(202);
		activity.showSearchStar("Lin Wei");
		assertTrue(activity.isSearchStarShown());
		final CustomGridView videos = (CustomGridView) activity.findViewById(R.id.VideoListView);
		waitUntil(() -> videos.getItemCount() > 0);
		// Lin Wei acts in River Run, Night Train, Iron Harbor and Cold Case Files
		assertEquals(4, videos.getItemCount());
		activity.hideSearchStar();
		waitUntil(() -> !activity.isSearchStarShown());
	}

	@Test
	public void starPanelShowsItsVideosAgainAfterTheAlbumTab() throws Exception {
		final WebVideoActivity activity = open(202);
		activity.showSearchStar("Lin Wei");
		final CustomGridView videos = (CustomGridView) activity.findViewById(R.id.VideoListView);
		waitUntil(() -> videos.getItemCount() > 0);
		final TabHorizontalListView tabs = (TabHorizontalListView) activity.findViewById(R.id.searchstar_tag_tabview);
		final View empty = activity.findViewById(R.id.SearchStarEmptyView);
		final MRListView albums = (MRListView) activity.findViewById(R.id.SearchStarAlbumTagListView);
		// the album tab, until its answer is in; then back to the star's videos, which are not asked for again
		tabs.selectItem(1);
		waitUntil(() -> albums.getVisibility() == View.VISIBLE && (empty.getVisibility() == View.VISIBLE || albums.getListAdapter().getCount() > 0));
		tabs.selectItem(0);
		waitUntil(() -> videos.getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(4, videos.getItemCount());
		assertTrue(empty.getVisibility() != View.VISIBLE);
	}
}
