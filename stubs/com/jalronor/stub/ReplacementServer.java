package com.jalronor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Replacement server for runs and tests, standing in for every outside host the app calls over
 * http: one in-process HTTP server on a loopback port, reached through the JVM's proxy settings
 * (http.proxyHost/http.proxyPort), that answers by the request's Host header and path.
 * <ul>
 * <li>The app's own API (any host not named below, e.g. the R.array.serverdomain hosts): a
 * catalog replacement that builds each answer from stubs/catalog.json (categories, videos with
 * seasons and episodes, topics, play lists, stars, live channels, settings, home tabs); lists are
 * filtered, paged and searched, details come from the item asked for. User data (favourites,
 * history, exercise records) is kept in memory per user.</li>
 * <li>Sign-in service (open.signin.example): a plain stand-in that turns the code it gets into
 * tokens and accepts every token.</li>
 * <li>Ad and statistics hosts, and the API's getad.aspx: a plain stand-in that answers with an
 * empty body (no ad).</li>
 * <li>Video-site hosts read by the parsers: SiteReplacement's pages; the catalog's live stream
 * hosts (SITE_HOSTS) have no streams (404).</li>
 * </ul>
 * Paths and answer shapes follow AppConfig's URL builders and the app's parsers.
 */
public final class ReplacementServer {
    private static final String SIGNIN_HOST = "open.signin.example";
    private static final String[] AD_HOSTS = {"ad.example", "adserver.example", "adserver-test.example",
            "v.api.amgmedia.cn", "vtest.api.amgmedia.cn", "s.p.stats.example", "api2.tv.example"};
    /** Hosts of the catalog's live streams. */
    private static final String[] SITE_HOSTS = {"live.site.example", "live2.site.example"};
    private static final int PAGE_SIZE = 20;

    private final HttpServer server;
    private final JsonObject catalog;
    private final Map<String, JsonObject> userData = new HashMap<String, JsonObject>();
    private final List<String> boundCodes = new ArrayList<String>();

    private ReplacementServer(HttpServer server, JsonObject catalog) {
        this.server = server;
        this.catalog = catalog;
    }

    /**
     * Starts the server on a free loopback port, reading stubs/catalog.json under the working
     * folder, and points the JVM's http proxy at it.
     */
    public static ReplacementServer start() throws IOException {
        JsonObject catalog = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "catalog.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final ReplacementServer replacement = new ReplacementServer(httpServer, catalog);
        httpServer.createContext("/", exchange -> replacement.handle(exchange));
        httpServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "ReplacementServer");
            thread.setDaemon(true);
            return thread;
        }));
        httpServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(replacement.getPort()));
        return replacement;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Stops the server and clears the proxy settings. */
    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            String host = hostHeader.contains(":") ? hostHeader.substring(0, hostHeader.indexOf(':')) : hostHeader;
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            Object answer;
            if (SIGNIN_HOST.equals(host)) {
                answer = signIn(path, query);
            } else if (contains(AD_HOSTS, host) || path.endsWith("/getad.aspx")) {
                // no ad to show; tracking and statistics calls just succeed
                answer = "";
            } else if (SiteReplacement.serves(host)) {
                answer = SiteReplacement.answer(host, path, query);
            } else if (contains(SITE_HOSTS, host)) {
                answer = null;
            } else if (path.startsWith("/img/")) {
                answer = image(path);
            } else {
                answer = api(path, query, new String(body, StandardCharsets.UTF_8), "http://" + hostHeader);
            }
            if ("/api/videos".equals(path) || "/api/flip/list".equals(path)) {
                // the data version of list answers, which the client's WebRequest compares with its &time-label=
                exchange.getResponseHeaders().set("time-label", catalog.get("version").getAsString());
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                // not image/png: for that type the JDK's URLConnection.getContent() gives an image
                // source, where Android (and the app's avatar download) gets the stream
                send(exchange, 200, "application/octet-stream", (byte[]) answer);
            } else {
                send(exchange, 200, answer instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8",
                        answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /* ---------- the app's API ---------- */

    private Object api(String path, Map<String, String> q, String body, String base) {
        switch (path) {
        case "/api/index":
            return home(base);
        case "/api/setting":
            return settings(intParam(q, "version", 0), base);
        case "/api/serverlist":
            return base + "/api/setting?version=0\r\n" + base + "/api/index\r\n";
        case "/api/live":
            JsonObject live = new JsonObject();
            live.addProperty("version", catalog.get("version").getAsString());
            live.add("default", all("live").get(0).getAsJsonObject().get("channelId"));
            live.add("channels", catalog.getAsJsonArray("live"));
            return live;
        case "/api/videos":
            return q.containsKey("ids") ? videosByIds(q.get("ids"), base) : videoList(q, base);
        case "/api/video":
            JsonObject video = find("videos", intParam(q, "id", 0));
            return video == null ? null : videoInfo(video, base);
        case "/api/episodes":
            return collection(intParam(q, "collection", 0), base);
        case "/api/episode":
            return episodeById(intParam(q, "id", 0), base);
        case "/api/media":
            return media(intParam(q, "id", 0));
        case "/api/related":
            return related(intParam(q, "id", 0), intParam(q, "n", PAGE_SIZE), base);
        case "/api/related/playlists":
            return relatedPlaylists(intParam(q, "id", 0), base);
        case "/api/recommend":
            return page(sortedByHot(all("videos"), base), q, "videos");
        case "/api/search":
            return search(q, base);
        case "/api/nav":
            return nav(intParam(q, "category", 0));
        case "/api/filter":
            return filters(intParam(q, "channel", 0));
        case "/api/list":
            return page("playlist".equals(q.get("type")) ? playlistItems(all("playlists"), base) : topicItems(base), q, "list");
        case "/api/topic":
            return topic(intParam(q, "id", 0), q, base);
        case "/api/page":
            return pageDocument(find("topics", intParam(q, "topic", 0)), base);
        case "/api/playlist":
            return q.containsKey("ids") ? playlists(q.get("ids"), base) : playlist(find("playlists", intParam(q, "id", 0)), base);
        case "/api/flip/list":
            // the scene's list: page flip of category list, filtered by the nav's query
            Map<String, String> flip = parseQuery(q.get("nav"));
            flip.put("category", q.get("list"));
            flip.put("p", q.get("flip"));
            return videoList(flip, base);
        case "/api/flip/partner":
            // partners' content (e.g. purchases) has no catalog here
            return page(new JsonArray(), q, "videos");
        case "/api/flip/groups":
            return nav(intParam(q, "list", 0));
        case "/api/flip/images":
            JsonObject images = new JsonObject();
            JsonArray top = sortedByHot(filter(all("videos"), "category", q.get("list")), base);
            images.add("image_list", page(top, Map.of("size", "3"), "videos").get("videos"));
            return images;
        case "/api/user/data":
            return userDataOperation(q.get("op"), q.get("uid"), body);
        case "/api/user/restore":
            JsonObject restore = new JsonObject();
            restore.add("result", userStore(q.get("uuid")));
            return restore;
        case "/api/user/sports":
            JsonArray sports = userStore(q.get("client")).getAsJsonArray("sports");
            sports.addAll(JsonParser.parseString(body).getAsJsonArray());
            return code(0);
        case "/api/user/login":
            return profile(q.get("openid"), base);
        case "/api/user/profile":
            return profile(q.get("uid"), base);
        case "/api/qrcode":
            JsonObject qrcode = new JsonObject();
            String bindCode = bindCode(q.get("uuid"));
            qrcode.addProperty("status", "0");
            qrcode.addProperty("code", bindCode);
            // the image of the code to scan; the phone then opens /bind?code=
            qrcode.addProperty("url", base + "/img/qrcode/" + bindCode + ".png");
            return qrcode;
        case "/api/qrcode/status":
            // 0 with the user once the phone bound this device's code (used up then), else "waiting"
            String shownCode = bindCode(q.get("uuid"));
            synchronized (boundCodes) {
                return boundCodes.remove(shownCode) ? profile("bind-" + shownCode, base) : code(4007);
            }
        case "/api/bind/code":
            JsonObject bind = new JsonObject();
            bind.addProperty("status", 0);
            bind.addProperty("code", bindCode(q.get("uuid")));
            return bind;
        case "/bind":
            // what the phone page does with the code the TV shows
            synchronized (boundCodes) {
                boundCodes.add(q.get("code"));
            }
            return code(0);
        case "/api/bind/status":
            JsonObject status = new JsonObject();
            status.addProperty("status", 0);
            synchronized (boundCodes) {
                status.addProperty("bound", boundCodes.contains(q.get("code")));
            }
            if (status.get("bound").getAsBoolean()) {
                status.add("info", profile("bind-" + q.get("code"), base));
            }
            return status;
        case "/api/star":
            return star(intParam(q, "id", 0), base);
        case "/api/sources":
            // the pages an episode plays from: its one page on a video site
            JsonObject page = media(intParam(q, "eid", 0));
            if (page == null) {
                return null;
            }
            JsonObject sources = new JsonObject();
            sources.add("sources", new JsonArray());
            sources.getAsJsonArray("sources").add(page);
            return sources;
        case "/api/stat/upload":
        case "/api/stat/event":
            return code(0);
        default:
            return null;
        }
    }

    /**
     * The settings changed after the client's version: all of them (with stat_url, where the
     * statistics go, on this host), or only the version when it is current.
     */
    private JsonObject settings(int version, String base) {
        JsonObject settings = catalog.getAsJsonObject("settings").deepCopy();
        settings.addProperty("stat_url", base + "/api/stat/event");
        if (version >= settings.get("setting_version").getAsInt()) {
            JsonObject current = new JsonObject();
            current.add("setting_version", settings.get("setting_version"));
            return current;
        }
        return settings;
    }

    /**
     * One tab per catalog home entry: a topic's items, a category's most watched videos and its
     * list, or the entry's own tiles as the app's server sends them (the user and setting tiles).
     */
    private JsonObject home(String base) {
        JsonArray tabs = new JsonArray();
        for (JsonElement element : catalog.getAsJsonArray("home")) {
            JsonObject entry = element.getAsJsonObject();
            JsonArray tiles = entry.has("tiles") ? entry.getAsJsonArray("tiles") : new JsonArray();
            if (entry.has("topic")) {
                for (JsonElement ref : find("topics", entry.get("topic").getAsInt()).getAsJsonArray("items")) {
                    JsonObject item = listItem(ref.getAsJsonObject(), base);
                    int type = item.get("type").getAsInt();
                    // list item types 3 video, 5 star, 6 topic, 9 play list -> tile types WebVideoInfo, Star, Topic, VodPlayListInfo
                    int tileType = type == 3 ? 1 : type == 5 ? 8 : type == 6 ? 0 : 18;
                    tiles.add(tile(tiles.size(), item.get("title").getAsString(), item.get("imageUrl").getAsString(), tileType, item.get("id").getAsInt()));
                }
            } else if (entry.has("category")) {
                int categoryId = entry.get("category").getAsInt();
                JsonArray videos = sortedByHot(filter(all("videos"), "category", String.valueOf(categoryId)), base);
                for (int i = 0; i < videos.size() && i < 5; i++) {
                    JsonObject video = videos.get(i).getAsJsonObject();
                    tiles.add(tile(tiles.size(), video.get("title").getAsString(), video.get("imageUrl").getAsString(), 1, video.get("id").getAsInt()));
                }
                JsonObject category = find("categories", categoryId);
                tiles.add(tile(tiles.size(), category.get("title").getAsString(), base + "/img/category/" + categoryId + ".png", 3, categoryId));
            }
            JsonObject tab = new JsonObject();
            tab.addProperty("name", entry.get("name").getAsString());
            tab.addProperty("uiTag", tabs.size() + 1);
            if (entry.has("type")) {
                tab.add("type", entry.get("type"));
            }
            tab.addProperty("isStart", tabs.size() == 0);
            tab.add("tiles", tiles);
            tabs.add(tab);
        }
        JsonObject home = new JsonObject();
        home.addProperty("timestamp", catalog.get("version").getAsString());
        home.add("tabs", tabs);
        return home;
    }

    /**
     * A 300x300 tile, all of a tab in one row that scrolls sideways (pixel layout "w,h,left,top"):
     * the home screen has room for one row.
     */
    private static JsonObject tile(int index, String title, String image, int type, int value) {
        JsonObject tile = new JsonObject();
        tile.addProperty("id", index + 1);
        tile.addProperty("title", title);
        tile.addProperty("layout", "300,300," + index * 306 + ",0");
        tile.addProperty("image", image);
        tile.addProperty("style", 3);
        tile.addProperty("type", type);
        // a tile's data id: TileData hands "tag" on as the transfer value
        tile.addProperty("tag", value);
        return tile;
    }

    /** A category's videos, filtered by the category's filter parameters, newest first. */
    private JsonObject videoList(Map<String, String> q, String base) {
        int categoryId = intParam(q, "category", intParam(q, "channel", 0));
        JsonArray videos = filter(all("videos"), "category", String.valueOf(categoryId));
        JsonObject category = find("categories", categoryId);
        if (category != null) {
            for (JsonElement f : category.getAsJsonArray("filters")) {
                String name = f.getAsJsonObject().get("pn").getAsString();
                videos = filter(videos, name, "shai_xuan".equals(q.get(name)) ? null : q.get(name));
            }
        }
        List<JsonElement> sorted = new ArrayList<JsonElement>();
        videos.forEach(sorted::add);
        sorted.sort(Comparator.comparing((JsonElement v) -> v.getAsJsonObject().get("year").getAsString()).reversed());
        JsonArray items = new JsonArray();
        for (JsonElement v : sorted) {
            items.add(videoItem(v.getAsJsonObject(), base));
        }
        return page(items, q, "videos");
    }

    private JsonObject videosByIds(String ids, String base) {
        JsonArray items = new JsonArray();
        for (String id : ids.split(",")) {
            JsonObject video = find("videos", parseInt(id, 0));
            if (video != null) {
                items.add(videoItem(video, base));
            }
        }
        JsonObject list = new JsonObject();
        list.addProperty("total", items.size());
        list.add("videos", items);
        return list;
    }

    /** Videos of the same category, most watched first, without the video itself. */
    private JsonObject related(int id, int count, String base) {
        JsonObject video = find("videos", id);
        JsonArray items = new JsonArray();
        if (video != null) {
            for (JsonElement v : sortedByHot(filter(all("videos"), "category", video.get("category").getAsString()), base)) {
                if (v.getAsJsonObject().get("id").getAsInt() != id && items.size() < count) {
                    items.add(v);
                }
            }
        }
        JsonObject list = new JsonObject();
        list.addProperty("total", items.size());
        list.add("list", items);
        return list;
    }

    /** The play lists that hold an episode of the video. */
    private JsonObject relatedPlaylists(int videoId, String base) {
        JsonArray found = new JsonArray();
        for (JsonElement p : all("playlists")) {
            for (JsonElement eid : p.getAsJsonObject().getAsJsonArray("episodes")) {
                JsonObject[] episode = findEpisode(eid.getAsInt());
                if (episode != null && episode[0].get("id").getAsInt() == videoId) {
                    found.add(p);
                    break;
                }
            }
        }
        JsonObject list = new JsonObject();
        list.add("list", playlistItems(found, base));
        return list;
    }

    /**
     * type video/chinese: titles holding the words (keyIndex marks them); cast: videos of the stars
     * whose name holds them; plsearch, pltag, plauthor: play lists by title, tag or author.
     */
    private JsonObject search(Map<String, String> q, String base) {
        String type = q.getOrDefault("type", "video");
        String words = q.getOrDefault("q", "").toLowerCase();
        JsonArray found = new JsonArray();
        if (type.startsWith("pl")) {
            String field = "pltag".equals(type) ? "tags" : "plauthor".equals(type) ? "author" : "title";
            for (JsonElement p : all("playlists")) {
                if (p.getAsJsonObject().get(field).getAsString().toLowerCase().contains(words)) {
                    found.add(p);
                }
            }
            return page(playlistItems(found, base), q, "list");
        }
        for (JsonElement v : all("videos")) {
            JsonObject video = v.getAsJsonObject();
            if ("cast".equals(type)) {
                for (JsonElement starId : concat(video.getAsJsonArray("actors"), video.getAsJsonArray("directors"))) {
                    if (find("stars", starId.getAsInt()).get("name").getAsString().toLowerCase().contains(words)) {
                        found.add(videoItem(video, base));
                        break;
                    }
                }
            } else {
                int at = video.get("title").getAsString().toLowerCase().indexOf(words);
                if (at >= 0) {
                    JsonObject item = videoItem(video, base);
                    JsonArray keyIndex = new JsonArray();
                    for (int i = at; i < at + words.length(); i++) {
                        keyIndex.add(i);
                    }
                    item.add("keyIndex", keyIndex);
                    found.add(item);
                }
            }
        }
        return page(found, q, "videos");
    }

    /**
     * The navigation of a category: all, each option of its first filter, the filter popup
     * (pk shai_xuan) and the category's own entries (navs, e.g. pk purchase_record). The special ids -89 and -83 list topics and play lists.
     */
    private JsonObject nav(int categoryId) {
        JsonObject nav = new JsonObject();
        JsonArray navs = new JsonArray();
        if (categoryId == -89 || categoryId == -83) {
            nav.addProperty("display", categoryId == -89 ? "Topics" : "Play lists");
            nav.addProperty("pn", "type");
            navs.add(option(nav.get("display").getAsString(), categoryId == -89 ? "topic" : "playlist"));
        } else {
            JsonObject category = find("categories", categoryId);
            if (category == null) {
                return null;
            }
            JsonObject first = category.getAsJsonArray("filters").get(0).getAsJsonObject();
            nav.addProperty("display", category.get("title").getAsString());
            nav.addProperty("pn", first.get("pn").getAsString());
            navs.add(option("All", ""));
            addOptions(navs, first.getAsJsonArray("options"));
            navs.add(option("Filter", "shai_xuan"));
            if (category.has("navs")) {
                addOptions(navs, category.getAsJsonArray("navs"));
            }
        }
        nav.addProperty("channel", categoryId);
        nav.add("navs", navs);
        return nav;
    }

    /** Every filter group of a channel with its options. */
    private JsonObject filters(int channelId) {
        JsonObject category = find("categories", channelId);
        if (category == null) {
            return null;
        }
        JsonArray groups = new JsonArray();
        for (JsonElement f : category.getAsJsonArray("filters")) {
            JsonObject group = new JsonObject();
            group.add("display", f.getAsJsonObject().get("display"));
            group.add("pn", f.getAsJsonObject().get("pn"));
            JsonArray navs = new JsonArray();
            navs.add(option("All", ""));
            addOptions(navs, f.getAsJsonObject().getAsJsonArray("options"));
            group.add("items", navs);
            groups.add(group);
        }
        JsonObject result = new JsonObject();
        result.addProperty("channel", channelId);
        result.add("filters", groups);
        return result;
    }

    /** Adds an option for each [display, pk] pair. */
    private static void addOptions(JsonArray navs, JsonArray pairs) {
        for (JsonElement o : pairs) {
            navs.add(option(o.getAsJsonArray().get(0).getAsString(), o.getAsJsonArray().get(1).getAsString()));
        }
    }

    private static JsonObject option(String display, String pk) {
        JsonObject option = new JsonObject();
        option.addProperty("display", display);
        option.addProperty("pk", pk);
        return option;
    }

    /** A topic with its items; page p (from 1) of them, or all for p 0. */
    private JsonObject topic(int id, Map<String, String> q, String base) {
        JsonObject topic = find("topics", id);
        if (topic == null) {
            return null;
        }
        JsonArray items = new JsonArray();
        for (JsonElement ref : topic.getAsJsonArray("items")) {
            items.add(listItem(ref.getAsJsonObject(), base));
        }
        JsonObject answer = intParam(q, "p", 0) > 0 ? page(items, q, "list") : new JsonObject();
        if (!answer.has("list")) {
            answer.addProperty("total", items.size());
            answer.add("list", items);
        }
        answer.addProperty("id", id);
        answer.add("title", topic.get("title"));
        answer.add("desc", topic.get("desc"));
        answer.addProperty("topicBg", base + "/img/topicbg/" + id + ".png");
        answer.addProperty("topicPosterImg", base + "/img/topic/" + id + ".png");
        return answer;
    }

    /**
     * A topic as a server-driven page (the layout document CustomActivity shows): its title and a
     * focusable 300px tile per item in rows of four; a tile's click logs it and its moli:goto
     * opens the item's screen.
     */
    private String pageDocument(JsonObject topic, String base) {
        if (topic == null) {
            return null;
        }
        StringBuilder page = new StringBuilder("<?moli bodyId=\"topic" + topic.get("id").getAsInt() + "\"?>")
                .append("<FrameLayout android:layout_width=\"1920px\" android:layout_height=\"1080px\">")
                .append("<TextView android:id=\"@+id/page_title\" android:textSize=\"48px\" android:layout_marginLeft=\"90px\"")
                .append(" android:layout_marginTop=\"40px\" android:text=\"").append(xml(topic.get("title").getAsString())).append("\"/>");
        JsonArray items = topic.getAsJsonArray("items");
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = listItem(items.get(i).getAsJsonObject(), base);
            int type = item.get("type").getAsInt();
            // list item types 3 video, 5 star, 6 topic, 9 play list -> the app link's route names
            String route = type == 3 ? "webvideoinfo" : type == 5 ? "star" : type == 6 ? "topic" : "vodplaylistinfo";
            page.append("<Button android:id=\"@+id/tile").append(i + 1).append("\" moli:id=\"tile").append(i + 1)
                    .append("\" android:layout_width=\"300px\" android:layout_height=\"300px\" android:layout_marginLeft=\"")
                    .append(90 + (i % 4) * 330).append("px\" android:layout_marginTop=\"").append(140 + (i / 4) * 330)
                    .append("px\" android:focusable=\"true\"").append(i == 0 ? " moli:focused=\"true\"" : "")
                    .append(" android:text=\"").append(xml(item.get("title").getAsString()))
                    .append("\" moli:onClick=\"log(item=").append(item.get("id").getAsInt()).append(");return true\" moli:goto=\"moli://app.example/")
                    .append(route).append('/').append(item.get("id").getAsInt()).append("\"/>");
        }
        return page.append("</FrameLayout>").toString();
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /** Several play lists (ids=N,M) as {"total","list"}. */
    private JsonObject playlists(String ids, String base) {
        JsonArray found = new JsonArray();
        for (String id : ids.split(",")) {
            JsonObject playlist = find("playlists", parseInt(id, 0));
            if (playlist != null) {
                found.add(playlist(playlist, base));
            }
        }
        JsonObject list = new JsonObject();
        list.addProperty("total", found.size());
        list.add("list", found);
        return list;
    }

    /* ---------- items ---------- */

    /** A topic entry as a list item: {"video"|"star"|"topic"|"playlist": id}. */
    private JsonObject listItem(JsonObject ref, String base) {
        if (ref.has("video")) {
            return videoItem(find("videos", ref.get("video").getAsInt()), base);
        }
        if (ref.has("playlist")) {
            return playlistItem(find("playlists", ref.get("playlist").getAsInt()), base);
        }
        boolean star = ref.has("star");
        JsonObject source = star ? find("stars", ref.get("star").getAsInt()) : find("topics", ref.get("topic").getAsInt());
        int id = source.get("id").getAsInt();
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("type", star ? 5 : 6);
        item.addProperty(star ? "starId" : "childTopicId", id);
        item.add("title", source.get(star ? "name" : "title"));
        item.add("desc", source.get("desc"));
        item.addProperty("imageUrl", base + (star ? "/img/star/" : "/img/topic/") + id + ".png");
        return item;
    }

    private JsonArray topicItems(String base) {
        JsonArray items = new JsonArray();
        for (JsonElement t : all("topics")) {
            JsonObject ref = new JsonObject();
            ref.add("topic", t.getAsJsonObject().get("id"));
            items.add(listItem(ref, base));
        }
        return items;
    }

    /** A video as a list item (type 3). */
    private static JsonObject videoItem(JsonObject video, String base) {
        int id = video.get("id").getAsInt();
        int episodes = 0;
        for (JsonElement season : video.getAsJsonArray("seasons")) {
            episodes += season.getAsJsonObject().getAsJsonArray("episodes").size();
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("type", 3);
        item.add("title", video.get("title"));
        item.addProperty("imageUrl", base + "/img/poster/" + id + ".png");
        item.add("desc", video.get("desc"));
        item.add("label", video.get("label"));
        item.add("vd", video.get("vd"));
        item.addProperty("episodeCount", episodes);
        item.add("channel", video.get("category"));
        item.addProperty("updateTime", LocalDate.of(video.get("year").getAsInt(), 1, 1).atStartOfDay(ZoneOffset.UTC).toEpochSecond());
        return item;
    }

    private JsonObject videoInfo(JsonObject video, String base) {
        JsonObject info = videoItem(video, base);
        info.add("area", video.get("area"));
        info.add("type", video.get("genre"));
        info.add("pubTime", video.get("year"));
        info.add("intro", video.get("desc"));
        info.addProperty("partner", "");
        info.add("actors", people(video.getAsJsonArray("actors")));
        info.add("directors", people(video.getAsJsonArray("directors")));
        JsonArray navs = new JsonArray();
        JsonArray seasons = video.getAsJsonArray("seasons");
        for (int i = 0; i < seasons.size(); i++) {
            JsonObject nav = new JsonObject();
            nav.add("id", seasons.get(i).getAsJsonObject().get("cid"));
            nav.add("title", seasons.get(i).getAsJsonObject().get("title"));
            nav.addProperty("order", i + 1);
            navs.add(nav);
        }
        info.add("navs", navs);
        info.addProperty("single", info.get("episodeCount").getAsInt() == 1 ? 1 : 0);
        // a video sold by the billing partner: its episodes play under its package
        if (video.has("paid")) {
            info.add("paid", video.get("paid"));
        }
        info.add("firstEpisode", episode(video, seasons.get(0).getAsJsonObject(), 1, base));
        return info;
    }

    /** Stars as {"text", "goto"} (a link to the star's page). */
    private JsonArray people(JsonArray starIds) {
        JsonArray people = new JsonArray();
        for (JsonElement starId : starIds) {
            JsonObject person = new JsonObject();
            person.add("text", find("stars", starId.getAsInt()).get("name"));
            person.addProperty("goto", "moli://app.example/star?id=" + starId.getAsInt());
            people.add(person);
        }
        return people;
    }

    /** A season's episodes; the episode id is the season id times 100 plus the episode number. */
    private JsonObject collection(int cid, String base) {
        for (JsonElement v : all("videos")) {
            for (JsonElement s : v.getAsJsonObject().getAsJsonArray("seasons")) {
                JsonObject season = s.getAsJsonObject();
                if (season.get("cid").getAsInt() == cid) {
                    JsonArray items = new JsonArray();
                    for (int n = 1; n <= season.getAsJsonArray("episodes").size(); n++) {
                        items.add(episode(v.getAsJsonObject(), season, n, base));
                    }
                    JsonObject collection = new JsonObject();
                    collection.addProperty("id", cid);
                    collection.add("vid", v.getAsJsonObject().get("id"));
                    collection.add("title", season.get("title"));
                    collection.addProperty("order", 1);
                    collection.add("items", items);
                    return collection;
                }
            }
        }
        return null;
    }

    private static JsonObject episode(JsonObject video, JsonObject season, int number, String base) {
        int cid = season.get("cid").getAsInt();
        String title = season.getAsJsonArray("episodes").get(number - 1).getAsString();
        JsonObject item = new JsonObject();
        item.add("vid", video.get("id"));
        item.addProperty("cid", cid);
        item.addProperty("eid", cid * 100 + number);
        item.addProperty("number", number);
        item.addProperty("title", title);
        item.add("desc", video.get("desc"));
        item.addProperty("thumbnail", base + "/img/episode/" + (cid * 100 + number) + ".png");
        item.add("videotitle", video.get("title"));
        item.add("collectiontitle", season.get("title"));
        item.addProperty("episodetitle", title);
        return item;
    }

    /** {video, season, number} of an episode id, or null. */
    private JsonObject[] findEpisode(int eid) {
        for (JsonElement v : all("videos")) {
            for (JsonElement s : v.getAsJsonObject().getAsJsonArray("seasons")) {
                JsonObject season = s.getAsJsonObject();
                int number = eid - season.get("cid").getAsInt() * 100;
                if (number >= 1 && number <= season.getAsJsonArray("episodes").size()) {
                    JsonObject numberHolder = new JsonObject();
                    numberHolder.addProperty("n", number);
                    return new JsonObject[] {v.getAsJsonObject(), season, numberHolder};
                }
            }
        }
        return null;
    }

    /** A star's page: the catalog entry with pictures and the videos the star plays in or directs. */
    private JsonObject star(int id, String base) {
        JsonObject star = find("stars", id);
        if (star == null) {
            return null;
        }
        JsonObject answer = star.deepCopy();
        answer.addProperty("thumbnail", base + "/img/star/" + id + ".png");
        answer.addProperty("bg", base + "/img/star/bg" + id + ".png");
        JsonArray videos = new JsonArray();
        for (JsonElement v : all("videos")) {
            JsonObject video = v.getAsJsonObject();
            if (concat(video.getAsJsonArray("actors"), video.getAsJsonArray("directors")).contains(new JsonPrimitive(id))) {
                videos.add(videoItem(video, base));
            }
        }
        answer.add("videos", videos);
        return answer;
    }

    private JsonObject episodeById(int eid, String base) {
        JsonObject[] found = findEpisode(eid);
        return found == null ? null : episode(found[0], found[1], found[2].get("n").getAsInt(), base);
    }

    /** Where an episode plays: its page on a video site, for the parser. */
    private JsonObject media(int eid) {
        JsonObject[] found = findEpisode(eid);
        if (found == null) {
            return null;
        }
        JsonObject media = new JsonObject();
        media.addProperty("title", found[0].get("title").getAsString() + " "
                + found[1].getAsJsonArray("episodes").get(found[2].get("n").getAsInt() - 1).getAsString());
        // a page of a site that a parser reads and SiteReplacement builds from the id
        media.addProperty("pageUrl", "http://tv.sohu.com/v/n" + eid + ".shtml");
        media.addProperty("siteName", "Sohu");
        media.addProperty("siteUrl", "http://tv.sohu.com");
        media.add("vd", found[0].get("vd"));
        JsonObject own = found[1].has("media") ? found[1].getAsJsonObject("media").getAsJsonObject(found[2].get("n").getAsString()) : null;
        if (own != null) {
            // a source of its own on its site's page, e.g. one that the player SDK plays by its vid
            JsonObject source = own.deepCopy();
            source.add("vd", found[0].get("vd"));
            media.add("pageUrl", own.get("pageUrl"));
            media.add("siteName", own.get("siteName"));
            media.add("siteUrl", own.get("siteUrl"));
            media.add("media", new JsonArray());
            media.getAsJsonArray("media").add(source);
        }
        return media;
    }

    private JsonObject playlist(JsonObject playlist, String base) {
        if (playlist == null) {
            return null;
        }
        JsonObject answer = playlistItem(playlist, base);
        // one entry per video, holding that video's episodes in the list's order
        Map<Integer, JsonObject> entries = new LinkedHashMap<Integer, JsonObject>();
        StringBuilder tabTags = new StringBuilder("All");
        for (JsonElement eid : playlist.getAsJsonArray("episodes")) {
            JsonObject[] found = findEpisode(eid.getAsInt());
            int vid = found[0].get("id").getAsInt();
            if (!entries.containsKey(vid)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("id", vid);
                entry.add("title", found[0].get("title"));
                entry.add("tags", found[0].get("genre"));
                entry.add("episodes", new JsonArray());
                entries.put(vid, entry);
                if (!tabTags.toString().contains("/" + found[0].get("genre").getAsString())) {
                    tabTags.append('/').append(found[0].get("genre").getAsString());
                }
            }
            entries.get(vid).getAsJsonArray("episodes").add(episode(found[0], found[1], found[2].get("n").getAsInt(), base));
        }
        JsonArray items = new JsonArray();
        entries.values().forEach(items::add);
        answer.addProperty("tabTags", tabTags.toString());
        answer.addProperty("total", items.size());
        answer.add("items", items);
        return answer;
    }

    /** A play list as a list item (type 9, opening the play list). */
    private static JsonObject playlistItem(JsonObject playlist, String base) {
        int id = playlist.get("id").getAsInt();
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("type", 9);
        item.add("title", playlist.get("title"));
        item.add("desc", playlist.get("desc"));
        item.add("author", playlist.get("author"));
        item.add("tags", playlist.get("tags"));
        item.addProperty("thumbnail", base + "/img/playlist/" + id + ".png");
        item.addProperty("imageUrl", base + "/img/playlist/" + id + ".png");
        JsonObject data = new JsonObject();
        data.addProperty("type", 18);
        data.addProperty("value", id);
        item.add("data", data);
        return item;
    }

    private static JsonArray playlistItems(JsonArray playlists, String base) {
        JsonArray items = new JsonArray();
        for (JsonElement p : playlists) {
            items.add(playlistItem(p.getAsJsonObject(), base));
        }
        return items;
    }

    /* ---------- user data ---------- */

    private synchronized JsonObject userStore(String user) {
        JsonObject store = userData.get(user);
        if (store == null) {
            store = new JsonObject();
            for (String list : new String[] {"fav", "fav_pl", "history", "history_pl", "sports"}) {
                store.add(list, new JsonArray());
            }
            userData.put(user, store);
        }
        return store;
    }

    /**
     * op (UserDataType in lower case): getall, uploadall; fav/play adds or replaces the posted
     * entries, delfav/delplay removes them, clearfav/clearplay empties the list; _pl works on the
     * play list lists and _all on both.
     */
    private synchronized JsonObject userDataOperation(String op, String user, String body) {
        JsonObject store = userStore(user);
        if ("getall".equals(op)) {
            JsonObject answer = code(0);
            answer.add("data", store);
            return answer;
        }
        if ("uploadall".equals(op)) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                store.add(entry.getKey(), entry.getValue());
            }
            return code(0);
        }
        String list = op.contains("fav") ? "fav" : "history";
        String[] lists = op.endsWith("_all") ? new String[] {list, list + "_pl"} : new String[] {op.endsWith("_pl") ? list + "_pl" : list};
        for (String name : lists) {
            JsonArray kept = new JsonArray();
            if (!op.startsWith("clear")) {
                JsonArray posted = JsonParser.parseString(body).getAsJsonArray();
                for (JsonElement old : store.getAsJsonArray(name)) {
                    if (!containsId(posted, old.getAsJsonObject())) {
                        kept.add(old);
                    }
                }
                if (!op.startsWith("del")) {
                    kept.addAll(posted);
                }
            }
            store.add(name, kept);
        }
        return code(0);
    }

    private static boolean containsId(JsonArray entries, JsonObject entry) {
        String key = entry.has("VideoId") ? "VideoId" : "TopicId";
        for (JsonElement e : entries) {
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).equals(entry.get(key))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject profile(String user, String base) {
        JsonObject profile = code(0);
        profile.addProperty("sessionId", "session-" + user);
        profile.addProperty("userId", user);
        profile.addProperty("name", "User " + user);
        profile.addProperty("avatar", base + "/img/avatar/" + Math.abs(String.valueOf(user).hashCode() % 1000) + ".png");
        return profile;
    }

    private static String bindCode(String uuid) {
        return String.format("%06d", Math.abs(String.valueOf(uuid).hashCode() % 1000000));
    }

    /* ---------- sign-in service stand-in ---------- */

    private static JsonObject signIn(String path, Map<String, String> q) {
        JsonObject answer = new JsonObject();
        if ("/oauth/userinfo".equals(path)) {
            answer.addProperty("errmsg", "");
            answer.addProperty("openid", q.get("openid"));
            return answer;
        }
        String grant = "/oauth/refresh".equals(path) ? q.get("refresh_token").replaceFirst("^refresh-", "") : q.get("code");
        if (grant == null) {
            return null;
        }
        answer.addProperty("errmsg", "");
        answer.addProperty("access_token", "access-" + grant);
        answer.addProperty("refresh_token", "refresh-" + grant);
        answer.addProperty("openid", "open-" + grant);
        answer.addProperty("unionid", "union-" + grant);
        return answer;
    }

    /* ---------- helpers ---------- */

    /** A solid placeholder image, its colour taken from the path. */
    private static byte[] image(String path) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    /** Page p (from 1) of size size as {"total", key: [...]}. */
    private static JsonObject page(JsonArray items, Map<String, String> q, String key) {
        int size = intParam(q, "size", PAGE_SIZE);
        int from = (Math.max(intParam(q, "p", 1), 1) - 1) * size;
        JsonArray slice = new JsonArray();
        for (int i = from; i < items.size() && i < from + size; i++) {
            slice.add(items.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("total", items.size());
        page.add(key, slice);
        return page;
    }

    private JsonArray sortedByHot(JsonArray videos, String base) {
        List<JsonElement> sorted = new ArrayList<JsonElement>();
        videos.forEach(sorted::add);
        sorted.sort(Comparator.comparingInt((JsonElement v) -> v.getAsJsonObject().get("hot").getAsInt()).reversed());
        JsonArray items = new JsonArray();
        for (JsonElement v : sorted) {
            items.add(videoItem(v.getAsJsonObject(), base));
        }
        return items;
    }

    /** The entries whose field equals value; all of them for an empty value. */
    private static JsonArray filter(JsonArray entries, String field, String value) {
        if (value == null || value.isEmpty()) {
            return entries;
        }
        JsonArray kept = new JsonArray();
        for (JsonElement e : entries) {
            if (e.getAsJsonObject().has(field) && value.equals(e.getAsJsonObject().get(field).getAsString())) {
                kept.add(e);
            }
        }
        return kept;
    }

    private JsonArray all(String section) {
        return catalog.getAsJsonArray(section);
    }

    private JsonObject find(String section, int id) {
        for (JsonElement e : all(section)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray concat(JsonArray a, JsonArray b) {
        JsonArray all = new JsonArray();
        all.addAll(a);
        all.addAll(b);
        return all;
    }

    private static JsonObject code(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        return answer;
    }

    private static boolean contains(String[] hosts, String host) {
        for (String h : hosts) {
            if (h.equalsIgnoreCase(host)) {
                return true;
            }
        }
        return false;
    }

    private static int intParam(Map<String, String> q, String name, int def) {
        return parseInt(q.get(name), def);
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
