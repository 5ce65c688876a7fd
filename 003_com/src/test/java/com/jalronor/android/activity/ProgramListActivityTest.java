package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.jalronor.android.TvHost;
import com.jalronor.android.adapter.ProgramListAdapter;
import com.jalronor.android.adapter.ProgramsAdapter;
import com.jalronor.android.model.MListItemData;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.ProgramsListView;
import com.jalronor.android.view.widget.MoliRecyclerView;
import com.jalronor.stub.ReplacementServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ProgramListActivityTest {

    /** Lets the main looper and the app's request threads run. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void keysOpenTheHighlightedVideoAndMoveThroughCategoriesAndFilter() throws Exception {
        TvHost host = TvHost.start();
        try {
            // answer the boot question, the Movies tab, its category tile
            host.press("ENTER", "RIGHT", "DOWN", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "ENTER");
            ProgramListActivity activity = (ProgramListActivity) host.top();
            ProgramListAdapter adapter = ((ProgramsListView) activity.findViewById(R.id.ProgramsListView)).getAdapter();
            assertEquals(4, adapter.getRealItemCount());
            // into the grid and one to the right: the highlighted cell is the one ENTER opens
            host.press("RIGHT", "RIGHT");
            MoliRecyclerView grid = ((ProgramsListView) activity.findViewById(R.id.ProgramsListView)).getRecyclerView();
            assertTrue(grid.isFocused());
            assertTrue(grid.findViewHolderForAdapterPosition(1).itemView.isSelected());
            host.press("ENTER");
            assertEquals(104, host.top().getIntent().getIntExtra("webVideoId", 0));
            // back, left past the first cell to the navigation: its third entry, Comedy
            host.press("BACK", "LEFT", "LEFT", "DOWN", "DOWN", "ENTER");
            assertEquals(1, adapter.getRealItemCount());
            assertEquals("Last Laugh", ((MListItemData) adapter.getItemAt(0)).title);
            // Filter: its popup's Genre Comedy with Year 2026 matches nothing, with 2024 Last Laugh
            host.press("DOWN", "DOWN", "ENTER", "DOWN", "DOWN", "ENTER", "RIGHT", "DOWN", "DOWN", "DOWN", "ENTER");
            assertEquals(0, adapter.getRealItemCount());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.EmptyMessageView).getVisibility());
            host.press("UP", "UP", "ENTER");
            assertEquals(1, adapter.getRealItemCount());
            assertEquals("Last Laugh", ((MListItemData) adapter.getItemAt(0)).title);
        } finally {
            host.stop();
        }
    }

    @Test
    public void gridNearItsEndLoadsTheNextPage() throws Exception {
        TvHost.loadGraphicsOnMainThread();
        ReplacementServer server = ReplacementServer.start();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramListActivity.class)
                    .putExtra("categoryId", 4)
                    .putExtra("itemType", ProgramsAdapter.ProgramType.WebVideos.ordinal());
            ProgramListActivity activity = Robolectric.buildActivity(ProgramListActivity.class, intent).setup().get();
            settle();
            ProgramListAdapter adapter = ((ProgramsListView) activity.findViewById(R.id.ProgramsListView)).getAdapter();
            // the first page (20) fills fewer than five rows of five, so the second page (5) follows
            assertEquals(25, adapter.getRealItemCount());
            assertEquals("Wild Coast 21", ((MListItemData) adapter.getItemAt(20)).title);
        } finally {
            server.stop();
        }
    }
}
