package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListAdapter;

import com.jalronor.android.model.MListItemData;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MRHorizontalListView;
import com.jalronor.stub.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land")
public class TopicContentListActivityTest {

    @Test
    public void topicShowsItsItemsInOrder() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicContentListActivity.class)
                    .putExtra("topic", 501);
            TopicContentListActivity activity = Robolectric.buildActivity(TopicContentListActivity.class, intent).setup().get();
            ProgramListActivityTest.settle();
            MRHorizontalListView list = (MRHorizontalListView) activity.findViewById(R.id.topicitem_listview);
            ListAdapter adapter = list.getAdapter();
            assertEquals(5, adapter.getCount());
            assertEquals(adapter.getCount(), list.getChildCount());
            assertEquals("River Run", ((MListItemData) adapter.getItem(0)).title);
            // ENTER on the selected first item opens that video's detail screen
            list.requestFocus();
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            ProgramListActivityTest.settle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WebVideoActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
