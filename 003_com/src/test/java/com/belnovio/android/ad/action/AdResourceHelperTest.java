package com.belnovio.android.ad.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belnovio.android.LoopbackServer;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.log.LogUtil;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdResourceHelperTest {
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        Utility.setContext(RuntimeEnvironment.getApplication());
        server = new LoopbackServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cachesImageUnderMd5OfUrlAndDownloadsItOnce() {
        String url = server.url("/ok/a.png");
        String path = AdResourceHelper.downloadImage(url);
        assertEquals(new File(BaseSetting.getAdResFolder(), MD5Util.getMD5String(url)).getAbsolutePath(), path);
        assertEquals("image", Utility.readFile(path));
        assertEquals(path, AdResourceHelper.downloadImage(url));
        assertEquals(1, server.requests.size());

        assertNull(AdResourceHelper.downloadImage(server.url("/missing.png")));
        assertEquals(1, new File(BaseSetting.getAdResFolder()).list().length);
    }

    @Test
    public void sendsLogWithArgumentsAndKeepsFailedLogAsFileUntilResent() throws Exception {
        AdResourceHelper.sendLog(server.url("/ok/log?a=1"), true);
        server.awaitRequests(1);
        assertTrue(server.requests.get(0).startsWith("/ok/log?a=1&uuid=" + BaseSetting.getMyUUID() + "&"));

        String failing = server.url("/down?b=2");
        AdResourceHelper.sendLog(failing, false);
        server.awaitRequests(2);
        File folder = new File(BaseSetting.getAdLogFolder());
        for (int i = 0; i < 100 && folder.list().length == 0; i++) Thread.sleep(20);
        File[] kept = folder.listFiles();
        assertEquals(1, kept.length);
        assertEquals(failing, Utility.readFile(kept[0].getAbsolutePath()));

        Utility.saveFile(kept[0].getAbsolutePath(), server.url("/ok/again"));
        LogUtil.sendLog(10);
        server.awaitRequests(3);
        for (int i = 0; i < 100 && kept[0].exists(); i++) Thread.sleep(20);
        assertEquals("/ok/again", server.requests.get(2));
        assertFalse(kept[0].exists());
    }

    @Test
    public void clearsOnlyFilesOlderThan15Days() {
        File old = new File(BaseSetting.getAdResFolder(), "old");
        File fresh = new File(BaseSetting.getAdResFolder(), "fresh");
        Utility.saveFile(old.getAbsolutePath(), "x");
        Utility.saveFile(fresh.getAbsolutePath(), "x");
        old.setLastModified(System.currentTimeMillis() - 16L * 24 * 3600 * 1000);
        fresh.setLastModified(System.currentTimeMillis() - 14L * 24 * 3600 * 1000);
        AdResourceHelper.clearExpiredCache();
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }

    @Test
    public void taobaoActionsShowDownloadedImageAndSendTheirLog() throws Exception {
        TaobaoImageAction image = new TaobaoImageAction(new JSONObject()
                .put("atype", 2).put("url", server.url("/ok/i.png")).put("log", server.url("/ok/il")));
        TaobaoDataAction data = new TaobaoDataAction(new JSONObject().put("atype", 3)
                .put("url", server.url("/missing.png")).put("qrurl", server.url("/ok/qr")));
        assertFalse(image.isReady());
        image.prepare();
        data.prepare();
        assertTrue(image.isReady());
        assertEquals("image", Utility.readFile(image.localPath));
        assertFalse(data.isReady());

        image.execute();
        server.awaitRequests(3);
        assertTrue(server.requests.get(2).startsWith("/ok/il?uuid="));
    }

    @Test
    public void slotPreparesItsActionsAndImagesOnlyOnce() throws Exception {
        AdSlot slot = new AdSlot(new JSONObject().put("act_ok", new JSONObject().put("atype", 2).put("url", server.url("/ok/t.png")))
                .put("resources", new org.json.JSONArray().put(new JSONObject().put("type", 0).put("image", server.url("/ok/r.png")))));
        slot.prepare();
        assertTrue(slot.okAction.isReady());
        assertTrue(slot.getResource(0).isReady());
        new File(((AdImageResource) slot.getResource(0)).localPath).delete();
        slot.prepare();
        assertFalse(slot.getResource(0).isReady());
        assertEquals(2, server.requests.size());
    }
}
