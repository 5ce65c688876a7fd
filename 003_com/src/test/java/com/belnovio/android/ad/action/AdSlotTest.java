package com.belnovio.android.ad.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belnovio.android.common.BaseContentProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSlotTest {
    private static final String SLOT = "{adid:7, left:5, gravity:17, log:'http://h/slot',"
            + " act_click:{atype:0, url:'http://h/page', log:'http://h/click', act_ok:{atype:2, url:'http://h/t.png', log:'http://h/tl'}},"
            + " act_ok:{atype:3, url:'http://h/p.png', title:'Tea', price1:'9', price2:'19', qrurl:'http://h/qr'},"
            + " resources:[{type:0, resid:'r1', duration:5, url:'http://h/1.png', act_click:{atype:1}},"
            + " {type:1, duration:10, url:'http://h/v.mp4', mode:2}, {type:4, duration:99}, 3]}";

    @After
    public void tearDown() {
        BaseContentProvider.Default = null;
    }

    @Test
    public void buildsResourcesAndActionsFromJson() throws Exception {
        AdSlot slot = new AdSlot(new JSONObject(SLOT));
        assertEquals(7, slot.adId);
        assertEquals(5, slot.left);
        assertEquals(1, slot.times);
        assertEquals(2, slot.resources.size());
        AdImageResource image = (AdImageResource) slot.resources.get(0);
        assertEquals("http://h/1.png", image.imageUrl);
        assertEquals("r1", image.resId);
        assertNull(image.clickAction);
        AdVideoResource video = (AdVideoResource) slot.resources.get(1);
        assertEquals("http://h/v.mp4", video.url);
        assertEquals(2, video.mode);

        UrlAction click = (UrlAction) slot.clickAction;
        assertEquals(AdAction.AdActionType.Url, click.type);
        assertEquals("http://h/page", click.url);
        assertEquals("http://h/click", click.log);
        assertEquals(AdAction.AdActionType.TaobaoImage, click.okAction.type);
        TaobaoDataAction ok = (TaobaoDataAction) slot.okAction;
        assertEquals("Tea", ok.title);
        assertEquals("19", ok.price2);
        assertEquals("http://h/qr", ok.qrUrl);
    }

    @Test
    public void totalDurationCountsEveryResourceTimesRepeats() throws Exception {
        AdSlot slot = new AdSlot(new JSONObject(SLOT));
        assertEquals(15, slot.getTotalDuration());
        slot.times = 3;
        assertEquals(45, slot.getTotalDuration());
        slot.times = 0;
        assertEquals(15, slot.getTotalDuration());
        assertEquals(1, slot.times);
    }

    @Test
    public void appFactoryTakesOverNestedActions() throws Exception {
        final AdAction moli = new AdAction() {
            @Override
            public void execute() {
            }
        };
        BaseContentProvider.Default = new BaseContentProvider() {
            @Override
            public AdActionFactory getCustomAdActionFactory() {
                return new AdActionFactory() {
                    @Override
                    public AdAction createAction(JSONObject jsonObject) {
                        return jsonObject != null && jsonObject.optInt("atype") == 1 ? moli : super.createAction(jsonObject);
                    }
                };
            }
        };
        AdSlot slot = new AdSlot(new JSONObject(SLOT));
        assertTrue(slot.resources.get(0).clickAction == moli);
        assertTrue(slot.clickAction instanceof UrlAction);
    }
}
