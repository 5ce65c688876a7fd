package com.belnovio.videoparser;

import static com.belnovio.android.model.VideoDefinition.VideoDefinition_HD;
import static com.belnovio.android.model.VideoDefinition.VideoDefinition_HD2;
import static com.belnovio.android.model.VideoDefinition.VideoDefinition_SD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;
import com.jalronor.android.model.ParsePlayItem;
import com.jalronor.android.model.WebVideoSource;
import com.jalronor.android.model.WebVideoUrlParserManager;
import com.jalronor.stub.ReplacementServer;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each parser turns a page of its site, served by the replacement server, into play URLs by
 * definition; the page goes the app's way, as a ParsePlayItem through WebVideoUrlParserManager to
 * the parser that the parser plugin finds for it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoParserTest {
    private static final String SOHU_SUFFIX = "&prod=app&sver=5.0.1&cv=5.0.1&pt=8";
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

    /** The page's play URLs by definition, as the app gets them: its ParsePlayItem parsed by WebVideoUrlParserManager. */
    private static HashMap<VideoDefinition, String> parse(String url) {
        ParsePlayItem item = new ParsePlayItem("t", url);
        WebVideoUrlParserManager.parse(item);
        HashMap<VideoDefinition, String> urls = new HashMap<VideoDefinition, String>();
        for (int i = 0; ; i++) {
            item.setSourceIndex(i);
            if (item.sourceIndex != i)
                return urls;
            WebVideoSource source = (WebVideoSource) item.getCurrentSource();
            urls.put(source.getParseResolution(), source.url);
        }
    }

    private static int errorCode(String url) {
        try {
            parse(url);
        } catch (ParserException e) {
            return e.getCode();
        }
        fail("no error for " + url);
        return 0;
    }

    @Test
    public void funTvFindsTheEpisodeVideoAndProbesItsPlayUrls() {
        // media 12, episode 2: the episode panel gives video 1202, whose play infos give tv and dvd
        HashMap urls = parse("http://www.fun.tv/vplay/g-12.e-2/");
        String sd = (String) urls.get(VideoDefinition_SD);
        String hd = (String) urls.get(VideoDefinition_HD);
        assertEquals(2, urls.size());
        assertTrue(sd, sd.matches("http://jobsfe\\.funshion\\.com/play/v1/mp4/\\w{32}\\.mp4\\?user=web_2\\.0\\.1\\.3&token=\\S+&vf=1202"));
        assertTrue(hd, hd.endsWith("&vf=1202"));
        assertNotEquals(sd, hd);
    }

    @Test
    public void tucaoReadsThePartOfTheAnchor() {
        HashMap urls = parse("http://www.tucao.tv/play/h4011/#2");
        assertEquals("http://api.tucao.tv/media/tudou/40112.flv", urls.get(VideoDefinition_SD));
        assertEquals("http://api.tucao.tv/media/tudou/40112.flv", urls.get(VideoDefinition_HD));
        // no part in the anchor: part 1
        assertEquals("http://api.tucao.tv/media/tudou/40111.flv", parse("http://www.tucao.tv/play/h4011/").get(VideoDefinition_SD));
    }

    @Test
    public void tucaoPartBeyondThePageFailsWithItsCode() {
        // the page lists two parts
        assertEquals(8, errorCode("http://www.tucao.tv/play/h4011/#3"));
    }

    @Test
    public void tangdouReadsThePlayInfoXmlOnTheRewrittenHost() {
        HashMap urls = parse("http://www.tangdou.com/v/77.html");
        String sd = (String) urls.get(VideoDefinition_SD);
        assertEquals(2, urls.size());
        assertTrue(sd, sd.matches("http://ch1\\.c120\\.play\\.bokecc\\.com/flvs/S77/V77_1\\.mp4\\?t=1&upid=[0-9A-F]{32}&pt=0&pi=1"));
        assertTrue(((String) urls.get(VideoDefinition_HD2)).contains("/V77_3.mp4?t=1&upid="));
    }

    @Test
    public void peopleReadsThePlayerIdAndTheCallback() {
        HashMap urls = parse("http://v.people.com.cn/n/2014/0101/c1-55.html");
        assertEquals("http://tvplayer.people.com.cn/media/v55.mp4", urls.get(VideoDefinition_SD));
    }

    @Test
    public void sohuAndItsSubdomainsFindTheVideoInItsAlbum() {
        HashMap urls = parse("http://tv.sohu.com/20140101/n123.shtml");
        assertEquals(3, urls.size());
        assertEquals("http://api.tv.sohu.com/media/123_nor.mp4?vid=123" + SOHU_SUFFIX, urls.get(VideoDefinition_SD));
        assertEquals("http://api.tv.sohu.com/media/123_high.mp4?vid=123" + SOHU_SUFFIX, urls.get(VideoDefinition_HD));
        assertEquals("http://api.tv.sohu.com/media/123_super.mp4?vid=123" + SOHU_SUFFIX, urls.get(VideoDefinition_HD2));
        assertEquals("http://api.tv.sohu.com/media/456_nor.mp4?vid=456" + SOHU_SUFFIX,
                parse("http://17173.tv.sohu.com/v/n456.shtml").get(VideoDefinition_SD));
        assertEquals("http://api.tv.sohu.com/media/789_nor.mp4?vid=789" + SOHU_SUFFIX,
                parse("http://my.tv.sohu.com/us/1/789.shtml").get(VideoDefinition_SD));
    }

    @Test
    public void sokuHandsTheFirstResultToItsSiteParser() {
        String sd = (String) parse("http://www.soku.com/search_video/q_abc").get(VideoDefinition_SD);
        assertTrue(sd, sd.matches("http://api\\.tv\\.sohu\\.com/media/(\\d+)_nor\\.mp4\\?vid=\\1" + SOHU_SUFFIX));
    }

    @Test
    public void aPageNoParserTakesFailsWithNoParser() {
        assertEquals(7, errorCode("http://www.example.com/v/1.html"));
    }

    @Test
    public void failuresGiveTheirCodes() {
        assertEquals(6, errorCode("http://www.fun.tv/about/"));
        assertEquals(8, errorCode("http://tv.sohu.com/"));
        assertEquals(8, errorCode("http://www.tucao.tv/about/"));
    }
}
