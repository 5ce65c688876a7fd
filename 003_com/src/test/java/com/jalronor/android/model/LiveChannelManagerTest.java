package com.jalronor.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belnovio.android.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveChannelManagerTest {
    @Test
    public void categoriesPlayListsAndLastWatchedChannel() {
        Utility.setContext(RuntimeEnvironment.getApplication());
        Utility.saveFile(LiveChannelManager.getDataFilePath(), "{default:'b',channels:["
                + "{channelId:'a',title:'A',category:'1',list:[{url:'http://live/a1',priority:5},{url:'http://live/a2',priority:1}]},"
                + "{channelId:'b',title:'B',category:'1,2',list:[{url:'http://live/b'}]},"
                + "{channelId:'c',title:'C',category:'2',partner:'cibn',list:[{url:'http://live/c'}]},"
                + "{channelId:'d',title:'D',category:'2',list:[]}]}");
        LiveChannelManager manager = LiveChannelManager.getInstance();
        manager.refresh();
        assertEquals(null, manager.getLiveChannel("d"));
        assertTrue(manager.getLiveChannel("c") instanceof CIBNLiveChannel);
        // the stream of the lowest priority is played first
        assertEquals("http://live/a2", manager.getLiveChannel("a").videoPath);
        LiveChannel first = manager.getFirstChannel(2);
        assertEquals("b", first.channelId);
        assertEquals(2, first.cid);
        PlayList list = manager.getPlayList(first);
        assertEquals(2, list.getPlayCount());
        assertSame(first, list.getCurrentItem());
        assertSame(first, manager.getFirstChannel(-96));
        assertEquals("B", LiveChannelManager.getLastSavedLiveChannelTitle());
        assertEquals("b", manager.getFirstChannel(-91).channelId);
    }
}
