package com.jalronor.stub;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement of the video sites that the page parsers (com.belnovio.videoparser) read, for runs
 * and tests; ReplacementServer hands it their hosts. Each page and API answer is built from the ids
 * in the request, in the shape that the parser reads, so the parser's own extraction runs on it.
 * Play URLs point back at the site hosts, which answer media paths with an empty 200.
 */
final class SiteReplacement {
    private static final String[] DOMAINS = {"fun.tv", "funshion.com", "tucao.tv", "tangdou.com", "bokecc.com",
            "people.com.cn", "sohu.com", "soku.com"};

    private SiteReplacement() {
    }

    static boolean serves(String host) {
        for (String domain : DOMAINS) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /** The answer's text, or null for a path the site does not have. */
    static String answer(String host, String path, Map<String, String> q) {
        if (path.matches(".*\\.(mp4|flv)")) {
            return "";
        }
        if (host.endsWith("fun.tv") || host.endsWith("funshion.com")) {
            return funTv(host, path);
        } else if (host.endsWith("tucao.tv")) {
            return tucao(host, path, q);
        } else if (host.endsWith("tangdou.com") || host.endsWith("bokecc.com")) {
            return tangdou(path, q);
        } else if (host.endsWith("people.com.cn")) {
            return people(host, path, q);
        } else if (host.endsWith("sohu.com")) {
            return sohu(host, path, q);
        }
        return soku(path);
    }

    /** Play pages /vplay/g-{mid}[.v-{vid}], the episode panel, play infos and the play-address query. */
    private static String funTv(String host, String path) {
        String mid = group("[mg]-(\\d+)", path);
        String vid = group("v-(\\d+)", path);
        if (path.startsWith("/vplay/")) {
            return mid == null ? "<html></html>" : "<html><script>var vplay = {mediaid: " + mid + "};"
                    + (vid == null ? "" : " vplay.videoid = " + vid + ";") + "</script></html>";
        } else if (path.startsWith("/ajax/vod_panel/")) {
            StringBuilder videos = new StringBuilder();
            for (int n = 1; n <= 3; n++) {
                videos.append(n > 1 ? "," : "").append("{\"number\":\"").append(n).append("\",\"videoid\":\"")
                        .append(Long.parseLong(group("/(\\d+)", path)) * 100 + n).append("\"}");
            }
            return "{\"data\":{\"videos\":[" + videos + "]}}";
        } else if (path.startsWith("/ajax/new_playinfo/")) {
            String id = group("/(\\d+)/", path);
            StringBuilder infos = new StringBuilder();
            for (String clarity : new String[] {"tv", "dvd"}) {
                String hash = hash(id + clarity);
                // the parser drops the last character of the hash
                infos.append(infos.length() > 0 ? "," : "").append("{\"clarity\":\"").append(clarity)
                        .append("\",\"filename\":\"").append(id).append('_').append(clarity).append(".mp4\",\"vf\":\"")
                        .append(id).append("\",\"hashid\":\"").append(hash).append("0\",\"token\":\"tk")
                        .append(hash).append("\"}");
            }
            return "{\"data\":{\"playinfos\":[" + infos + "]}}";
        } else if (path.startsWith("/query/v1/mp4/")) {
            return "{\"return\":\"succ\",\"playlist\":[{\"urls\":[\"http://" + host + "/play/v1/mp4/"
                    + group("/(\\w+)\\.json", path) + ".mp4\"]}]}";
        }
        return null;
    }

    /** Play pages /play/h{key}/ with two parts (each vid ends at a "|"), and the play-address API. */
    private static String tucao(String host, String path, Map<String, String> q) {
        String key = group("^/play/h(\\d+)/", path);
        if (key != null) {
            return "<html><ul><li>" + key + "_ type=tudou&vid=" + key + "1|**type=tudou&vid=" + key + "2|</li></ul></html>";
        } else if (path.equals("/api/playurl")) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><video><durl><url><![CDATA[http://" + host + "/media/"
                    + q.get("type") + "/" + q.get("vid") + ".flv]]></url></durl></video>";
        }
        return null;
    }

    /** Video pages with a number, and the play-info XML by definition. */
    private static String tangdou(String path, Map<String, String> q) {
        if (path.equals("/servlet/playinfo")) {
            String file = "http://ch1.cch1.play.bokecc.com/flvs/" + q.get("uid") + "/" + q.get("vid");
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><config><UPID>" + q.get("uu") + "</UPID><video>"
                    + "<quality desp=\"普通\"><copy playurl=\"" + file + "_1.mp4?t=1\"/></quality>"
                    + "<quality desp=\"高清\"><copy playurl=\"" + file + "_3.mp4?t=1\"/></quality></video></config>";
        }
        String n = group("(\\d+)\\D*$", path);
        return n == null ? null : "<html><script>var player = {video_add: 'http://p.bokecc.com/player?vid=V" + n
                + "&siteid=S" + n + "', vid: 'V" + n + "'};</script></html>";
    }

    /** Article pages with a number, and the player's play address as a callback. */
    private static String people(String host, String path, Map<String, String> q) {
        if (path.equals("/getXML.php")) {
            return q.get("callback") + "('http://" + host + "/media/" + q.get("path") + ".mp4', '" + q.get("path") + "');";
        }
        String n = group("(\\d+)\\D*$", path);
        return n == null ? null : "<html><script>showPlayer({id:\"v" + n + "\",width:640});</script></html>";
    }

    /**
     * Video pages n{vid}.shtml (album vid / 10), and album pages of ten videos each; a page
     * without a number has no ids.
     */
    private static String sohu(String host, String path, Map<String, String> q) {
        String album = group("^/v4/album/videos/(\\d+)\\.json$", path);
        if (album != null) {
            int page = Integer.parseInt(q.get("page"));
            int size = Integer.parseInt(q.get("page_size"));
            StringBuilder videos = new StringBuilder();
            for (int i = (page - 1) * size; i < Math.min(page * size, 10); i++) {
                long vid = Long.parseLong(album) * 10 + i;
                String media = "http://" + host + "/media/" + vid;
                videos.append(videos.length() > 0 ? "," : "").append("{\"vid\":").append(vid)
                        .append(",\"url_nor\":\"").append(media).append("_nor.mp4?vid=").append(vid)
                        .append("\",\"url_high\":\"").append(media).append("_high.mp4?vid=").append(vid)
                        .append("\",\"url_super\":\"").append(media).append("_super.mp4?vid=").append(vid).append("\"}");
            }
            return "{\"status\":200,\"data\":{\"count\":10,\"videos\":[" + videos + "]}}";
        }
        String vid = group("(\\d+)\\D*$", path);
        return vid == null ? "<html></html>" : "<html><script>var vid=\"" + vid + "\"; var playlistId=\""
                + Long.parseLong(vid) / 10 + "\";</script></html>";
    }

    /** Search pages /search_video/q_{keyword}: one result, a video page numbered from the keyword. */
    private static String soku(String path) {
        String keyword = group("^/search_video/q_(.+)$", path);
        return keyword == null ? null : "<html><div class=\"sk_result\"><ul class=\"clearfix\"><li><a href=\"http://tv.sohu.com/s/n"
                + Math.abs(keyword.hashCode() % 100000) + ".shtml\">" + keyword + "</a></li></ul></div></html>";
    }

    private static String group(String regex, String s) {
        Matcher matcher = Pattern.compile(regex).matcher(s);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String hash(String s) {
        return UUID.nameUUIDFromBytes(s.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
