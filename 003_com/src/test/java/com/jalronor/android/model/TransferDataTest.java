package com.jalronor.android.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransferDataTest {
    @Test
    public void jsonValuesKeepUrlsAndTurnNumbersToInts() throws Exception {
        TransferData url = new TransferData(new JSONObject("{type:11,value:'http://host/v.mp4',title:'v'}"));
        assertEquals("http://host/v.mp4", url.value);
        assertEquals(-98, new TransferData(new JSONObject("{type:5,value:'-98'}")).value);
        MListItemData plain = new MListItemData(new JSONObject("{id:1,title:'no payload'}"));
        assertEquals(false, plain.handleData(null, null, null));
    }
}
