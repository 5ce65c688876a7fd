package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.jalronor.android.adapter.ProgramListAdapter;
import com.jalronor.android.adapter.ProgramsAdapter;
import com.jalronor.android.model.MListItemData;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.NavigationView;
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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land")
public class ProgramListActivityTest {

    /** Lets the main looper and the app's request threads run. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void categoryListsItsVideosAndNavAndFilterNarrowThem() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramListActivity.class)
                    .putExtra("categoryId", 1)
                    .putExtra("itemType", ProgramsAdapter.ProgramType.WebVideos.ordinal());
            ProgramListActivity activity = Robolectric.buildActivity(ProgramListActivity.class, intent).setup().get();
            settle();
            ProgramListAdapter adapter = ((ProgramsListView) activity.findViewById(R.id.ProgramsListView)).getAdapter();
            // "All" is preselected: every video of the category
            assertEquals(4, adapter.getRealItemCount());
            // the second entry is the genre "Action"
            ((NavigationView) activity.findViewById(R.id.NavigationLayout)).selectItem(1);
            settle();
            assertEquals(2, adapter.getRealItemCount());
            assertEquals("Iron Harbor", ((MListItemData) adapter.getItemAt(0)).title);
            assertEquals("River Run", ((MListItemData) adapter.getItemAt(1)).title);
            // ENTER on the focused grid opens the selected video's detail screen
            MoliRecyclerView grid = ((ProgramsListView) activity.findViewById(R.id.ProgramsListView)).getRecyclerView();
            grid.requestFocus();
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            settle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WebVideoActivity.class.getName(), next.getComponent().getClassName());
            // the last entry opens the filter popup; its year column picks 2026
            NavigationView nav = (NavigationView) activity.findViewById(R.id.NavigationLayout);
            nav.selectItem(nav.getItemCount() - 1);
            settle();
            ViewGroup columns = null;
            for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
                View found = WindowManagerGlobal.getInstance().getRootView(name).findViewById(R.id.webvideofiltercondition_content);
                if (found != null) columns = (ViewGroup) found;
            }
            ListView years = (ListView) columns.getChildAt(1).findViewById(R.id.condition_listview);
            years.performItemClick(years.getChildAt(3), 3, 3);
            settle();
            assertEquals(2, adapter.getRealItemCount());
            assertEquals("Night Train", ((MListItemData) adapter.getItemAt(0)).title);
            assertEquals("Iron Harbor", ((MListItemData) adapter.getItemAt(1)).title);
        } finally {
            server.stop();
        }
    }

    @Test
    public void gridNearItsEndLoadsTheNextPage() throws Exception {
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
