package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;

import com.jalronor.android.TvHost;
import com.jalronor.android.view.widget.MoliRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The home screen's Pages tab by keys from the launcher: a server page's grid, filled from its
 * data URL, moves by the D-pad and opens the selected item.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HomePagesTabTest {
	@Test
	public void aServerPagesGridMovesByKeysAndEnterOpensTheSelectedItem() throws Exception {
		TvHost host = TvHost.start();
		try {
			host.press("ENTER", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "DOWN", "ENTER");
			assertEquals(CustomActivity.class, host.top().getClass());
			// topic 502's page: its title, then its three tiles; the grid keeps the focus
			MoliRecyclerView grid = (MoliRecyclerView) host.focused();
			assertEquals(4, grid.getAdapter().getItemCount());
			host.press("RIGHT");
			assertEquals(1, grid.getSelectedPosition());
			host.press("ENTER");
			assertEquals(WebVideoActivity.class, host.top().getClass());
			assertEquals(301, host.top().getIntent().getIntExtra("webVideoId", 0));
		} finally {
			host.stop();
		}
	}
}
