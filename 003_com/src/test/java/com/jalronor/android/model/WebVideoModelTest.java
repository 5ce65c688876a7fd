package com.jalronor.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebVideoModelTest {
    @Test
    public void detailNavsAndEpisodeOrder() throws Exception {
        WebVideoInfo info = WebVideoInfo.parseJson(new JSONObject("{id:7,title:'T',navs:["
                + "{id:70,title:'S1',items:[{eid:1,number:1},{eid:2,number:2},{eid:3,number:3}]},{id:71,title:'S2'}],"
                + "lastEpisode:{cid:71,eid:9,number:9},offline:{message:'gone',label:'off'}}"));
        assertEquals(70, info.getWebVideoCollection().getCollectionId());
        info.setCurrentNavById(99);
        assertEquals(70, info.getWebVideoCollection().getCollectionId());
        WebVideoItem second = info.getItemByNumber(2);
        assertEquals(7, second.videoId);
        assertEquals(70, second.collectionId);
        assertEquals(71, info.getLastEpisodeWebVideoCollection().getCollectionId());
        assertTrue(info.isVideoOffline());
        // descending display turns the loaded list around, and back
        WebVideoItemCollection items = info.getCurrentWebVideoItemCollection();
        items.setOrder(0);
        assertEquals(3, items.getItems().get(0).number);
        items.setOrder(1);
        assertEquals(1, items.getItems().get(0).number);
        info.setCurrentNavById(71);
        assertNull(info.getItemByNumber(2));
        // an episode list answered in descending order comes out newest first
        WebVideoItemCollection loaded = (WebVideoItemCollection) WebVideoItemCollection.parseJson(
                new JSONObject("{id:71,vid:7,order:0,items:[{eid:4,number:1},{eid:5,number:2}]}"));
        assertEquals(2, loaded.getItems().get(0).number);
        assertEquals(71, loaded.getItems().get(0).collectionId);
    }

    @Test
    public void listPagesDropEntriesWithoutId() throws Exception {
        WebVideoList list = (WebVideoList) WebVideoList.parseJson(new JSONObject(
                "{video_list:{videos:[{id:1,title:'a',thumbnail:'t.png'},{title:'no id'},{vid:3,imageUrl:'i.png',updateTime:10}]}}"));
        assertEquals(2, list.videos.size());
        assertEquals("t.png", list.videos.get(0).icon);
        assertEquals(3, list.videos.get(1).id);
        assertEquals(10000L, list.videos.get(1).updateTime.getTime());
    }

    @Test
    public void filterGroupsBuildTheListQuery() throws Exception {
        @SuppressWarnings("unchecked")
        ArrayList<FilterCondition> filters = (ArrayList<FilterCondition>) FilterCondition.parseJson(new JSONObject(
                "{filters:[{display:'Genre',pn:'genre',items:[{display:'All',pk:''},{display:'Action',pk:'action'},{pk:'x'}]},"
                + "{display:'Year',pn:'year',items:[{display:'All',pk:''},{display:'2015',pk:'2015'}]}]}"));
        assertEquals(2, filters.get(0).getConditionItems().size());
        WebVideoCondition action = filters.get(0).getConditionItems().get(1);
        assertEquals(1, action.id);
        assertEquals("genre", action.paramName);
        ArrayList<WebVideoCondition> chosen = new ArrayList<WebVideoCondition>();
        chosen.add(filters.get(1).getConditionItems().get(1));
        chosen.add(filters.get(0).getConditionItems().get(0));
        chosen.add(action);
        WebVideoCondition.sortWebVideoCondition(chosen, true);
        assertEquals("genre=action&year=2015", WebVideoCondition.getQueryString(chosen));
        assertEquals("Action / 2015", WebVideoCondition.getQueryValueString(chosen));
        assertFalse(action.equals(filters.get(0).getConditionItems().get(0)));
    }
}
