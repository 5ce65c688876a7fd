package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalronor.android.TvHost;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class FlipTopicActivityTest {

    @Test
    public void playListShowsItsTabsAndEntriesAndAnEntrysEpisodes() throws Exception {
        TvHost host = TvHost.start();
        try {
            // answer the boot question; the Featured tab's fifth tile: the play list Rainy Day
            host.press("ENTER", "DOWN", "RIGHT", "RIGHT", "RIGHT", "RIGHT", "ENTER");
            FlipTopicActivity activity = (FlipTopicActivity) host.top();
            // its tabs: All, then the tags of its entries
            ViewGroup tabs = activity.findViewById(R.id.fliptopic_tag_tabview).findViewById(R.id.TabContainer);
            assertEquals(2, tabs.getChildCount());
            assertEquals("All", ((TextView) tabs.getChildAt(0).findViewById(R.id.tag)).getText().toString());
            // one entry per video: Night Train (1 episode), Quiet Street (2 episodes)
            ListView entries = (ListView) activity.findViewById(R.id.fliptopicListView);
            assertEquals(2, entries.getAdapter().getCount());
            assertEquals("Quiet Street", ((PlayList) entries.getAdapter().getItem(1)).title);
            // right from Play to the entries, down onto the entry with several items: its episodes open
            host.press("RIGHT", "DOWN");
            assertEquals(1, entries.getSelectedItemPosition());
            ListView episodes = (ListView) activity.findViewById(R.id.fliptopicEpisodeListView);
            assertEquals(View.VISIBLE, episodes.getVisibility());
            assertEquals(2, episodes.getAdapter().getCount());
            assertEquals(activity.activePlayList.getPlayList(1).get(0), (PlayItem) episodes.getAdapter().getItem(0));
        } finally {
            host.stop();
        }
    }
}
