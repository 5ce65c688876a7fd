package com.jalronor.android.activity;

import static com.jalronor.android.activity.WebVideoActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.ListView;

import com.jalronor.android.TvHost;
import com.jalronor.android.action.ActionRouter;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.UserMessage;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.UserMessageListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The message inbox. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
	public void pushedMessageIsListedOpenedByKeysMarkedReadAndItsActionRuns() throws Exception {
		TvHost host = TvHost.start();
		try {
			host.press("ENTER");
			// a push message comes; its action adds video 201 to the favourites
			Bundle push = new Bundle();
			push.putInt("opt", 6);
			push.putString("Title", "New season");
			push.putString("Desc", "Episode 1 is out");
			push.putString("Behavior", "{\"opt\":4,\"vid\":201,\"isFavorite\":true}");
			ActionRouter.routeBundle(host.top(), push);
			waitUntil(() -> UserMessage.getUnReadMessageCounts() == 1);

			// the inbox is on the signed-in user's page, below its buttons
			host.press("DOWN", "DOWN", "ENTER");
			UserActivityTest.bindOnThePhone();
			final ListView list = ((UserMessageListView) host.top().findViewById(R.id.UserMessageListView)).getListView();
			waitUntil(() -> list.isShown());
			assertEquals("New season", ((UserMessage) list.getItemAtPosition(0)).getTitle());
			host.press("DOWN", "ENTER");
			assertEquals(0, UserMessage.getUnReadMessageCounts());
			// OK on the message runs its action
			assertEquals(R.id.DialogButton1, host.focused().getId());
			host.press("ENTER");
			waitUntil(() -> MyFavorite.getFavoriteByWebVideoId(201, VideoDataType.WebVideo) != null);
		} finally {
			host.stop();
		}
	}
}
