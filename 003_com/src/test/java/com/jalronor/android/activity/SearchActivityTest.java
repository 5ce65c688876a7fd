package com.jalronor.android.activity;

import static com.jalronor.android.activity.WebVideoActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.jalronor.android.model.MListItemData;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.ProgramsListView;
import com.jalronor.stub.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Keys of the on-screen pad write the query; the results are the catalog's matches. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	private ReplacementServer server;

	@Before
	public void startServer() throws Exception {
		server = ReplacementServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Focuses the key as the D-pad would and presses CENTER on it. */
	private static void press(SearchActivity activity, int keyId) {
		activity.findViewById(keyId).requestFocus();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
	}

	@Test
	public void typedLettersShowMatchesAndAMissShowsTheEmptyMessage() throws Exception {
		final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final ProgramsListView results = (ProgramsListView) activity.findViewById(R.id.SearchResultRecyclerView);
		press(activity, R.id.InputCharR);
		press(activity, R.id.InputCharX);
		assertEquals("RX", ((EditText) activity.findViewById(R.id.InputEditText)).getText().toString());
		waitUntil(() -> activity.findViewById(R.id.EmptyMessage).getVisibility() == View.VISIBLE);

		activity.onClearPressed();
		press(activity, R.id.InputCharR);
		waitUntil(() -> results.getAdapter() != null && results.getAdapter().getRealItemCount() == 6);
		assertEquals("River Run", ((MListItemData) results.getAdapter().getItemAt(0)).title);

		// ENTER on the first result opens its detail screen
		results.getRecyclerView().getLayoutManager().findViewByPosition(0).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebVideoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(101, detail.getIntExtra("webVideoId", 0));
	}
}
