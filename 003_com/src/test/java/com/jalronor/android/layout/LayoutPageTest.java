package com.jalronor.android.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.stub.ReplacementServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A server layout document becomes a view tree whose clicks run their view scripts. */
@RunWith(RobolectricTestRunner.class)
public class LayoutPageTest {
	private static Activity activity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Utility.setContext(activity);
		return activity;
	}

	@Test
	public void documentBuildsEveryChildAndReadsItsInstructions() {
		LayoutLoader page = new LayoutLoader(activity(), "<?moli cache=\"0\"?><FrameLayout android:layout_width=\"960px\">"
				+ "<TextView android:text=\"first\"/><TextView android:text=\"last\" android:focusable=\"true\" moli:focused=\"true\"/></FrameLayout>");
		assertEquals(2, ((ViewGroup) page.getRootView()).getChildCount());
		assertEquals("last", ((TextView) page.getFirstFocusView()).getText().toString());
		assertFalse(page.isCacheEnabled());
	}

	@Test
	public void clickRunsItsScriptAndReturnFalseKeepsTheLinkClosed() {
		Activity activity = activity();
		LayoutLoader page = new LayoutLoader(activity, "<FrameLayout>"
				+ "<Button android:id=\"@+id/stay\" moli:goto=\"moli://app.example/metro\" moli:onClick=\"return false\"/>"
				+ "<Button android:id=\"@+id/close\" moli:onClick=\"close()\"/></FrameLayout>");
		activity.setContentView(page.getRootView());
		page.getRootView().findViewById(LayoutParser.getViewId("@+id/stay")).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		page.getRootView().findViewById(LayoutParser.getViewId("@+id/close")).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gridTakesItsItemsFromItsDataUrlAndKeysFollowTheSelectedOne() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		try {
			Activity activity = activity();
			// topic 502's page: its title and three tiles, each an item laid over the grid's Button template
			LayoutLoader page = new LayoutLoader(activity, "<FrameLayout><RecyclerView android:id=\"grid\" moli:spanCount=\"4\""
					+ " moli:dataUrl=\"http://api.jalronor.example/api/page?topic=502\"><Button android:text=\"cell\"/></RecyclerView></FrameLayout>");
			activity.setContentView(page.getRootView());
			RecyclerView grid = activity.findViewById(LayoutParser.getViewId("grid"));
			for (int i = 0; i < 100 && grid.getAdapter().getItemCount() == 0; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
			assertEquals(4, grid.getAdapter().getItemCount());
			// the grid keeps the focus: RIGHT moves to the first tile, ENTER follows its moli:goto (video 301)
			grid.requestFocus();
			for (int code : new int[] {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER}) {
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			}
			assertTrue(grid.isFocused());
			assertEquals(301, shadowOf(activity).getNextStartedActivity().getIntExtra("webVideoId", 0));
		} finally {
			server.stop();
		}
	}
}
