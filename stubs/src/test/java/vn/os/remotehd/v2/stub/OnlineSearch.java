package vn.os.remotehd.v2.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the box's online search, http://<box>/services/search.php, which the app asks while
 * it has no internet of its own. It searches a small made-up catalogue and answers in the JSON
 * shapes of the services it stands in for, as the app parses them:
 *  - s=youtube, q, maxResults, pageToken: {"nextPageToken", "pageInfo":{"totalResults",
 *    "resultsPerPage"}, "items":[{"id":{"videoId"}, "snippet":{"title", "channelTitle",
 *    "thumbnails":{"medium":{"url"}}, "liveBroadcastContent"}}]}; nextPageToken only when more follow.
 *  - s=soundcloud, q, limit, offset: [{"id", "title", "duration", "user":{"username"}}].
 *  - s=mixcloud, q, limit, offset: {"data":[{"name", "url", "user":{"name"}}]}.
 * A missing q matches everything; otherwise every word of q must be in the title or the uploader's
 * name, case aside. A video's thumbnail is served here too, at /services/thumb/<videoId>.jpg.
 */
public final class OnlineSearch {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern THUMB_PATH = Pattern.compile("/services/thumb/([\\w-]+)\\.jpg");

    /** A YouTube video; live is the snippet's liveBroadcastContent ("none" for a plain video). */
    public static final class Video {
        public final String id;
        public final String title;
        public final String channel;
        public final String live;

        Video(String id, String title, String channel, String live) {
            this.id = id;
            this.title = title;
            this.channel = channel;
            this.live = live;
        }
    }

    /** A SoundCloud track. */
    public static final class Track {
        public final long id;
        public final String title;
        public final String user;
        public final int durationMs;

        Track(long id, String title, String user, int durationMs) {
            this.id = id;
            this.title = title;
            this.user = user;
            this.durationMs = durationMs;
        }
    }

    /** A MixCloud mix; url is its page, which the app sends to the box as its id. */
    public static final class Mix {
        public final String name;
        public final String url;
        public final String user;

        Mix(String name, String url, String user) {
            this.name = name;
            this.url = url;
            this.user = user;
        }
    }

    public final List<Video> videos = new CopyOnWriteArrayList<>(Arrays.asList(
            new Video("hnMt4rK0a01", "Hà Nội Mùa Thu Karaoke Beat Chuẩn", "Karaoke Việt", "none"),
            new Video("dXu4Ka1b2c3", "Diễm Xưa Karaoke Tone Nữ", "Karaoke Việt", "none"),
            new Video("lvBol3ro9x8", "Đêm Nhạc Bolero Karaoke Trực Tiếp", "Bolero TV", "live"),
            new Video("lacTr0iMv77", "Lạc Trôi Official Music Video", "Sơn Tùng M-TP Official", "none"),
            new Video("b0leroHay55", "Bolero hay nhất - Liên khúc trữ tình", "Bolero TV", "none"),
            new Video("hqhC0nBu0m1", "Con Bướm Xuân", "Hồ Quang Hiếu", "none")));

    public final List<Track> tracks = new CopyOnWriteArrayList<>(Arrays.asList(
            new Track(284518711L, "Nonstop Vinahouse Bay Phòng 2020", "DJ Hoàng Anh", 3605000),
            new Track(284518712L, "EDM Remix Party Nonstop", "DJ Minh", 2710000),
            new Track(284518713L, "Lạc Trôi Vinahouse Remix", "DJ Hoàng Anh", 245000),
            new Track(284518714L, "Acoustic Chill Session", "Mộc Band", 1830000)));

    public final List<Mix> mixes = new CopyOnWriteArrayList<>(Arrays.asList(
            new Mix("Nonstop Bay Phòng Vol 1", "https://www.mixcloud.com/djthanh/nonstop-bay-phong-vol-1/", "DJ Thành"),
            new Mix("EDM Festival Warmup Nonstop", "https://www.mixcloud.com/djminh/edm-festival-warmup-nonstop/", "DJ Minh"),
            new Mix("Deep House Sunday", "https://www.mixcloud.com/saigondeep/deep-house-sunday/", "Saigon Deep"),
            new Mix("Vinahouse Remix 2020", "https://www.mixcloud.com/djthanh/vinahouse-remix-2020/", "DJ Thành")));

    /** The query parameters of every search asked, in order. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    /** When not 0, every search is answered with this status and an HTML error page, as a box whose search broke. */
    public volatile int brokenStatus;

    /** Answers /services/search.php and /services/thumb/<videoId>.jpg. */
    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher thumb = THUMB_PATH.matcher(path);
        if (thumb.matches()) {
            KaraokeBoxStub.send(exchange, "image/jpeg", KaraokeBoxStub.placeholderJpeg(thumb.group(1).hashCode()));
            return;
        }
        if (!path.equals("/services/search.php")) {
            KaraokeBoxStub.sendNotFound(exchange);
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        requests.add(query);
        if (brokenStatus != 0) {
            byte[] page = "<html><body>Search failed</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(brokenStatus, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
            return;
        }
        Object reply;
        switch (String.valueOf(query.get("s"))) {
            case "youtube": reply = youtube(query, "http://" + exchange.getRequestHeaders().getFirst("Host")); break;
            case "soundcloud": reply = soundCloud(query); break;
            case "mixcloud": reply = mixCloud(query); break;
            default: KaraokeBoxStub.sendNotFound(exchange); return;
        }
        KaraokeBoxStub.send(exchange, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> youtube(Map<String, String> query, String base) {
        List<Video> found = new ArrayList<>();
        for (Video video : videos) {
            if (matches(query.get("q"), video.title, video.channel)) {
                found.add(video);
            }
        }
        // YouTube's page tokens are opaque strings, but here the token is just the decimal offset
        // into the matches, and a token that is not a number quietly starts again at the first
        // result.
        int offset = number(query.get("pageToken"), 0);
        // Unlike YouTube's search, which takes a maxResults of 0 to 50 only, no upper limit is
        // applied here, and a negative value gives an empty page because page clamps the count at
        // 0.
        int count = number(query.get("maxResults"), 5);
        List<Object> items = new ArrayList<>();
        for (Video video : page(found, offset, count)) {
            Map<String, Object> snippet = new LinkedHashMap<>();
            snippet.put("title", video.title);
            snippet.put("channelTitle", video.channel);
            snippet.put("thumbnails", Collections.singletonMap("medium", Collections.singletonMap("url", base + "/services/thumb/" + video.id + ".jpg")));
            snippet.put("liveBroadcastContent", video.live);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", Collections.singletonMap("videoId", video.id));
            item.put("snippet", snippet);
            items.add(item);
        }
        Map<String, Object> pageInfo = new LinkedHashMap<>();
        // totalResults is the exact number of matches, where YouTube's is an estimate.
        pageInfo.put("totalResults", found.size());
        pageInfo.put("resultsPerPage", count);
        Map<String, Object> reply = new LinkedHashMap<>();
        // Only nextPageToken is ever sent; a prevPageToken, which YouTube adds to pages after the
        // first, never appears.
        if (offset + count < found.size()) {
            reply.put("nextPageToken", String.valueOf(offset + count));
        }
        reply.put("pageInfo", pageInfo);
        reply.put("items", items);
        return reply;
    }

    private List<Object> soundCloud(Map<String, String> query) {
        List<Track> found = new ArrayList<>();
        for (Track track : tracks) {
            if (matches(query.get("q"), track.title, track.user)) {
                found.add(track);
            }
        }
        List<Object> reply = new ArrayList<>();
        for (Track track : page(found, number(query.get("offset"), 0), number(query.get("limit"), 50))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", track.id);
            row.put("title", track.title);
            row.put("duration", track.durationMs);
            row.put("user", Collections.singletonMap("username", track.user));
            reply.add(row);
        }
        return reply;
    }

    private Map<String, Object> mixCloud(Map<String, String> query) {
        List<Mix> found = new ArrayList<>();
        for (Mix mix : mixes) {
            if (matches(query.get("q"), mix.name, mix.user)) {
                found.add(mix);
            }
        }
        List<Object> data = new ArrayList<>();
        for (Mix mix : page(found, number(query.get("offset"), 0), number(query.get("limit"), 20))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("name", mix.name);
            row.put("url", mix.url);
            row.put("user", Collections.singletonMap("name", mix.user));
            data.add(row);
        }
        return Collections.singletonMap("data", data);
    }

    /** Whether every word of q is in the title or the uploader's name, case aside; no q matches all. */
    public static boolean matches(String q, String title, String uploader) {
        if (q == null) {
            return true;
        }
        String text = (title + " " + uploader).toLowerCase(Locale.ROOT);
        for (String word : q.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static <T> List<T> page(List<T> found, int offset, int count) {
        int from = Math.min(Math.max(offset, 0), found.size());
        return found.subList(from, Math.min(found.size(), from + Math.max(count, 0)));
    }

    private static int number(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** "&s=youtube&q=a%20b" as a map; empty parts (the app's URL starts with "?&") are skipped. */
    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<>();
        if (raw == null) {
            return values;
        }
        for (String part : raw.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int equals = part.indexOf('=');
            String key = equals < 0 ? part : part.substring(0, equals);
            String value = equals < 0 ? "" : part.substring(equals + 1);
            values.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return values;
    }
}
