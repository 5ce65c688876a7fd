package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.jalronor.android.TvHost;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.ProgramsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Keys of the on-screen pad write the query; the results are the catalog's matches, paged. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SearchActivityTest {
	@Test
	public void keysWriteAndDeleteLettersAndOpenAResultOfTheSecondPage() throws Exception {
		TvHost host = TvHost.start();
		try {
			// answer the boot question, the Search button; from Keyboard down to B and on to W, then X
			host.press("ENTER", "UP", "ENTER", "DOWN", "DOWN", "DOWN", "DOWN", "RIGHT", "RIGHT", "RIGHT", "ENTER", "RIGHT", "ENTER");
			SearchActivity activity = (SearchActivity) host.top();
			EditText input = activity.findViewById(R.id.InputEditText);
			assertEquals("WX", input.getText().toString());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.EmptyMessage).getVisibility());
			// up over R, L and F to Clear; Del beside it removes the X
			host.press("UP", "UP", "UP", "UP", "LEFT", "ENTER");
			assertEquals("W", input.getText().toString());
			ProgramsListView results = activity.findViewById(R.id.SearchResultRecyclerView);
			assertEquals(20, results.getAdapter().getRealItemCount());
			// over Clear to the Videos tab, into the grid of three columns and down to its eighth row
			host.press("RIGHT", "RIGHT", "DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "DOWN", "DOWN");
			assertEquals(25, results.getAdapter().getRealItemCount());
			assertTrue(results.getRecyclerView().isFocused());
			assertEquals(21, results.getRecyclerView().getSelectedPosition());
			// ENTER opens the highlighted result of the second page: Wild Coast 22
			host.press("ENTER");
			assertEquals(922, host.top().getIntent().getIntExtra("webVideoId", 0));
		} finally {
			host.stop();
		}
	}
}
