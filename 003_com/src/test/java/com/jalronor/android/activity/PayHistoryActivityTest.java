package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.jalronor.android.TvHost;
import com.jalronor.android.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The purchase history, from a category's navigation by keys: empty while nothing is paid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PayHistoryActivityTest {
	@Test
	public void theMoviesPurchasesEntryShowsAnEmptyHistory() throws Exception {
		TvHost host = TvHost.start();
		try {
			// the Movies tab's category tile, then its navigation's last entry, Purchases
			host.press("ENTER", "RIGHT", "DOWN", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "ENTER", "DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "ENTER");
			assertEquals(PayHistoryActivity.class, host.top().getClass());
			assertEquals(View.VISIBLE, host.top().findViewById(R.id.EmptyView).getVisibility());
			assertEquals(View.GONE, host.top().findViewById(R.id.HistoryListView).getVisibility());
		} finally {
			host.stop();
		}
	}
}
