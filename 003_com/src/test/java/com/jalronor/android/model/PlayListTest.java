package com.jalronor.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayListTest {
    private static WebVideoPlayItem episode(int eid, int number) {
        return new WebVideoPlayItem(new WebVideoItem(5, 50, eid, number, "Show", null, "E" + number, null, null));
    }

    @Test
    public void startPositionFollowsInsertsAndEpisodeIds() {
        PlayList list = new PlayList();
        WebVideoPlayItem e1 = episode(11, 1), e2 = episode(12, 2), e3 = episode(13, 3);
        list.add(e1);
        list.add(e2);
        list.setStartPos(1);
        list.add(0, e3);
        assertSame(e2, list.getStartItem());
        list.setCurrentPos(7);
        assertSame(e2, list.getCurrentItem());
        assertEquals(0, list.getPosByEid(13));
        assertEquals(-1, list.getPosByEid(99));
        assertEquals("Show E2", e2.getTitle());
    }

    @Test
    public void sourcesSwitchThePathPlayed() {
        PlayItem item = new PlayItem();
        PlaySource a = new PlaySource(), b = new PlaySource();
        a.url = "http://a/1.m3u8";
        b.url = "http://b/1.m3u8";
        item.addSource(a);
        item.addSource(b);
        item.setSourceIndex(1);
        assertEquals("http://b/1.m3u8", item.videoPath);
        item.setSourceUrl("http://a/1.m3u8");
        assertSame(a, item.getCurrentSource());
        assertTrue(item.isURL());
        item.setDecodeType(1);
        assertEquals(1, item.getDecodeType());
    }

    @Test
    public void vodPlayListPositionsRunThroughAllEntries() throws Exception {
        WebVideoPlayList playList = WebVideoPlayList.parserWebVideoPlayList(new JSONObject("{id:3,title:'P',tabTags:'All/A',items:["
                + "{id:31,tags:'A',episodes:[{vid:5,cid:50,eid:1,number:1},{vid:5,cid:50,eid:2,number:2}]},"
                + "{id:32,title:'clip',media:[{pageUrl:'http://site/p.html',siteName:'s'}]}]}"));
        assertEquals(2, playList.getTabTags().size());
        assertEquals(3, playList.getPlayCount());
        assertEquals(2, playList.getPos(1, 0));
        playList.setCurrentPos(2);
        assertEquals(1, playList.getIndex());
        assertEquals(0, playList.getSubIndex());
        assertTrue(playList.getCurrentItem() instanceof ParsePlayItem);
        assertEquals(2, ((WebVideoPlayItem) playList.getItem(1)).getEpisodeId());
        assertEquals(31, playList.getPlayList(0).getId());
        assertEquals("A", playList.getPlayList(0).tags.get(0));
    }

    @Test
    public void parsedSourcesPickSiteAndDefinition() throws Exception {
        ParsePlayItem item = new ParsePlayItem(new JSONObject("{title:'x',media:["
                + "{mediaUrl:'http://s1/sd.mp4',siteName:'one',vd:1},{mediaUrl:'http://s2/hd.mp4',siteName:'two',vd:2},"
                + "{mediaUrl:'http://s1/hd.mp4',siteName:'one',vd:2},{pageUrl:'http://s3/page.html',siteName:'three'}]}"));
        assertEquals(1, item.getIParseSources().size());
        item.setSourceUrlWithSiteNameAndVd("one", 2, true, false, false);
        assertEquals("http://s1/hd.mp4", item.videoPath);
        item.setSourceUrlWithSiteNameAndVd("two", 1, false, true, false);
        assertEquals("http://s2/hd.mp4", item.videoPath);
        item.setSourceUrlWithSiteNameAndVd("none", 9, true, false, false);
        assertEquals("http://s1/sd.mp4", item.videoPath);
    }
}
