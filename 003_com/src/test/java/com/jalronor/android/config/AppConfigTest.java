package com.jalronor.android.config;

import static org.junit.Assert.assertEquals;

import com.belnovio.android.util.Utility;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoItemCollection;
import com.jalronor.android.model.WebVideoList;
import com.jalronor.stub.ReplacementServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        Utility.setContext(RuntimeEnvironment.getApplication());
        server = ReplacementServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static JSONObject fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void urlBuildersGetCatalogAnswersThatTheParsersRead() throws Exception {
        // R.array.serverdomain[0] through the proxy: a channel's page filtered by genre, newest first.
        String url = AppConfig.getWebVideoListUrl(1, AppConfig.getWebVideoListBaseUrl(), "genre=action", 1, 1);
        WebVideoList list = (WebVideoList) WebVideoList.parseJson(fetch(url));
        assertEquals(2, list.videos.size());
        assertEquals(104, list.videos.get(0).id);

        // serverdomain_set points every URL at this machine directly: a detail, then its second season.
        AppConfig.setConfig("serverdomain_set", "127.0.0.1:" + server.getPort());
        WebVideoInfo info = WebVideoInfo.parseJson(fetch(AppConfig.getWebVideoInfoUrl(201)));
        assertEquals("Quiet Street", info.title);
        int season = info.getWebVideoCollections().get(1).getCollectionId();
        WebVideoItemCollection episodes = (WebVideoItemCollection) WebVideoItemCollection.parseJson(fetch(AppConfig.getEpisodeListUrl(season)));
        assertEquals("Winter", episodes.getItems().get(1).title);
    }

    @Test
    public void updateSettingsStoresValuesAndThePluginsOfThisBuild() {
        AppConfig.updateSettings("{\"setting_version\":4,\"startad_interval\":\"60\",\"upgrade\":{\"version\":9},"
                + "\"plugin\":[{\"name\":\"uiplugin\",\"version\":7,\"url\":\"u7\"},"
                + "{\"name\":\"dataplugin\",\"version\":8,\"url\":\"u8\",\"minAppVersion\":2000000000}]}");
        AppConfig.updateSettings(null);
        AppConfig.updateSettings("not json");
        assertEquals(4, AppConfig.getConfigInt("setting_version"));
        assertEquals(60, AppConfig.getConfigInt("startad_interval", 0));
        assertEquals(7, AppConfig.getConfigInt("plugin_version_uiplugin"));
        assertEquals("u7", AppConfig.getConfig("plugin_url_uiplugin"));
        assertEquals("", AppConfig.getConfig("plugin_url_dataplugin"));
        assertEquals("", AppConfig.getConfig("upgrade"));
    }
}
