package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.v2.R;
import com.jalronor.stub.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land")
public class FlipTopicActivityTest {

    @Test
    public void playListShowsItsEntriesAndAnEntrysEpisodes() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlipTopicActivity.class)
                    .putExtra("playlistId", 601);
            FlipTopicActivity activity = Robolectric.buildActivity(FlipTopicActivity.class, intent).setup().get();
            ProgramListActivityTest.settle();
            ListView entries = (ListView) activity.findViewById(R.id.fliptopicListView);
            // one entry per video: Night Train (1 episode), Quiet Street (2 episodes)
            assertEquals(2, entries.getAdapter().getCount());
            assertEquals("Quiet Street", ((PlayList) entries.getAdapter().getItem(1)).title);
            // moving down the focused column onto the entry with several items opens its episodes
            entries.requestFocus();
            entries.setSelection(0);
            ProgramListActivityTest.settle();
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
            ProgramListActivityTest.settle();
            assertEquals(1, entries.getSelectedItemPosition());
            ListView episodes = (ListView) activity.findViewById(R.id.fliptopicEpisodeListView);
            assertEquals(View.VISIBLE, episodes.getVisibility());
            assertEquals(2, episodes.getAdapter().getCount());
            assertEquals(activity.activePlayList.getPlayList(1).get(0), (PlayItem) episodes.getAdapter().getItem(0));
        } finally {
            server.stop();
        }
    }
}
