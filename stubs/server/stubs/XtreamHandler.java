package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for an Xtream-style IPTV server, answering from xtream.json:
 * - /redirect: a 302 to the data's "redirect" address;
 * - /player_api.php (username, password and action from the query or a form): with no action the
 *   login, whose user_info is computed from the account (auth 0 for a wrong user or password,
 *   status "Expired" once exp_date has passed) and whose server_info names this server; the
 *   categories, the streams of a section (of one category_id if given), get_vod_info (vod_id),
 *   get_series_info (series_id) and get_short_epg (stream_id, limit: the stream's "epg" titles,
 *   one an hour from the current hour in the server's time zone). A refused login answers every
 *   action with the login;
 * - /get.php: the account's M3U playlist (live, movies, series episodes), empty when refused;
 * - /live|movie|series/user/password/id.ext: stream.wav for a known id.
 */
public class XtreamHandler implements HttpHandler {
    public final StubServer stubServer;

    public XtreamHandler(StubServer stubServer) {
        this.stubServer = stubServer;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject data = new JSONObject(stubServer.data("xtream.json"));
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/redirect")) {
                exchange.getResponseHeaders().set("Location", data.getString("redirect"));
                StubServer.send(exchange, 302, "text/plain", new byte[0]);
                return;
            }
            Map<String, String> params = StubServer.params(exchange);
            String[] parts = path.split("/");
            if (parts.length == 5) {
                params.put("username", parts[2]);
                params.put("password", parts[3]);
            }
            JSONObject login = login(data, params.get("username"), params.get("password"), exchange);
            boolean allowed = "Active".equals(login.getJSONObject("user_info").optString("status"));
            if (path.equals("/get.php")) {
                String m3u = allowed ? playlist(data, stubServer.url(), params.get("username") + "/" + params.get("password") + "/") : "#EXTM3U\n";
                StubServer.send(exchange, 200, "audio/x-mpegurl", m3u.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/player_api.php")) {
                Object answer = allowed && params.containsKey("action") ? answer(data, params) : login;
                StubServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (allowed && parts.length == 5 && ids(data, parts[1]).containsKey(parts[4].replaceAll("\\..*", ""))) {
                StubServer.send(exchange, 200, "audio/wav", Files.readAllBytes(new File(stubServer.dataDir, "stream.wav").toPath()));
            } else {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            StubServer.send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static JSONObject login(JSONObject data, String username, String password, HttpExchange exchange) throws JSONException {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("username").equals(username) && account.getString("password").equals(password)) {
                long expiry = account.getLong("exp_date");
                JSONObject user = new JSONObject().put("username", username).put("password", password).put("auth", 1)
                        .put("status", expiry * 1000 < System.currentTimeMillis() ? "Expired" : "Active").put("exp_date", String.valueOf(expiry));
                JSONObject server = new JSONObject().put("url", exchange.getLocalAddress().getHostString())
                        .put("port", String.valueOf(exchange.getLocalAddress().getPort())).put("server_protocol", "http")
                        .put("timezone", data.getString("timezone")).put("timestamp_now", System.currentTimeMillis() / 1000);
                return new JSONObject().put("user_info", user).put("server_info", server);
            }
        }
        return new JSONObject().put("user_info", new JSONObject().put("auth", 0));
    }

    static Object answer(JSONObject data, Map<String, String> params) throws JSONException {
        String action = params.get("action");
        String[] section = {"live", "vod", "series"}, streams = {"live_streams", "vod_streams", "series"};
        for (int i = 0; i < 3; i++) {
            if (action.equals("get_" + section[i] + "_categories"))
                return data.getJSONArray(section[i] + "_categories");
            if (action.equals(i == 2 ? "get_series" : "get_" + section[i] + "_streams")) {
                JSONArray list = new JSONArray();
                JSONArray all = data.getJSONArray(streams[i]);
                for (int j = 0; j < all.length(); j++) {
                    JSONObject item = new JSONObject(all.getJSONObject(j).toString());
                    item.remove("info");
                    item.remove("episodes");
                    item.remove("epg");
                    if (!params.containsKey("category_id") || item.getString("category_id").equals(params.get("category_id")))
                        list.put(item);
                }
                return list;
            }
        }
        if (action.equals("get_vod_info")) {
            JSONObject vod = find(data.getJSONArray("vod_streams"), "stream_id", params.get("vod_id"));
            return new JSONObject().put("info", vod.getJSONObject("info")).put("movie_data", new JSONObject().put("stream_id", vod.get("stream_id"))
                    .put("name", vod.get("name")).put("container_extension", vod.get("container_extension")).put("category_id", vod.get("category_id")));
        }
        if (action.equals("get_series_info")) {
            JSONObject series = find(data.getJSONArray("series"), "series_id", params.get("series_id"));
            JSONArray seasons = new JSONArray();
            for (Iterator<String> it = series.getJSONObject("episodes").keys(); it.hasNext(); ) {
                String season = it.next();
                seasons.put(new JSONObject().put("season_number", Integer.parseInt(season)).put("name", "Season " + season)
                        .put("episode_count", series.getJSONObject("episodes").getJSONArray(season).length()));
            }
            return new JSONObject().put("info", series.getJSONObject("info")).put("seasons", seasons).put("episodes", series.getJSONObject("episodes"));
        }
        if (action.equals("get_short_epg")) {
            JSONObject stream = find(data.getJSONArray("live_streams"), "stream_id", params.get("stream_id"));
            ZonedDateTime hour = ZonedDateTime.now(ZoneId.of(data.getString("timezone"))).truncatedTo(ChronoUnit.HOURS);
            DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            JSONArray titles = stream.getJSONArray("epg"), listings = new JSONArray();
            int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : titles.length();
            for (int i = 0; i < Math.min(limit, titles.length()); i++) {
                ZonedDateTime start = hour.plusHours(i), end = start.plusHours(1);
                listings.put(new JSONObject().put("id", String.valueOf(i)).put("epg_id", stream.get("stream_id")).put("channel_id", stream.get("stream_id"))
                        .put("title", base64(titles.getString(i))).put("description", base64(""))
                        .put("start", start.format(format)).put("end", end.format(format))
                        .put("start_timestamp", String.valueOf(start.toEpochSecond())).put("stop_timestamp", String.valueOf(end.toEpochSecond())));
            }
            return new JSONObject().put("epg_listings", listings);
        }
        return new JSONArray();
    }

    static String playlist(JSONObject data, String server, String credentials) throws JSONException {
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        String[] kind = {"live", "movie"}, streams = {"live_streams", "vod_streams"}, categories = {"live_categories", "vod_categories"};
        for (int k = 0; k < 2; k++) {
            Map<String, String> names = names(data.getJSONArray(categories[k]));
            JSONArray all = data.getJSONArray(streams[k]);
            for (int i = 0; i < all.length(); i++) {
                JSONObject s = all.getJSONObject(i);
                entry(m3u, s.getString("name"), s.optString("stream_icon"), names.get(s.getString("category_id")), server + "/" + kind[k] + "/"
                        + credentials + s.get("stream_id") + "." + (k == 0 ? "ts" : s.getString("container_extension")));
            }
        }
        Map<String, String> names = names(data.getJSONArray("series_categories"));
        JSONArray series = data.getJSONArray("series");
        for (int i = 0; i < series.length(); i++) {
            JSONObject s = series.getJSONObject(i);
            for (Iterator<String> it = s.getJSONObject("episodes").keys(); it.hasNext(); ) {
                String season = it.next();
                JSONArray episodes = s.getJSONObject("episodes").getJSONArray(season);
                for (int e = 0; e < episodes.length(); e++) {
                    JSONObject episode = episodes.getJSONObject(e);
                    entry(m3u, String.format("%s S%02d E%02d", s.getString("name"), Integer.parseInt(season), episode.getInt("episode_num")), s.optString("cover"),
                            names.get(s.getString("category_id")), server + "/series/" + credentials + episode.get("id") + "." + episode.getString("container_extension"));
                }
            }
        }
        return m3u.toString();
    }

    static void entry(StringBuilder m3u, String name, String logo, String group, String url) {
        m3u.append("#EXTINF:-1 tvg-name=\"").append(name).append("\" tvg-logo=\"").append(logo).append("\" group-title=\"").append(group)
                .append("\",").append(name).append('\n').append(url).append('\n');
    }

    static Map<String, String> names(JSONArray categories) throws JSONException {
        Map<String, String> names = new HashMap<>();
        for (int i = 0; i < categories.length(); i++)
            names.put(categories.getJSONObject(i).getString("category_id"), categories.getJSONObject(i).getString("category_name"));
        return names;
    }

    /** The ids of the streams a /live/, /movie/ or /series/ address may name. */
    static Map<String, Object> ids(JSONObject data, String kind) throws JSONException {
        Map<String, Object> ids = new HashMap<>();
        JSONArray all = data.getJSONArray(kind.equals("live") ? "live_streams" : kind.equals("movie") ? "vod_streams" : "series");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (kind.equals("series")) {
                for (Iterator<String> it = s.getJSONObject("episodes").keys(); it.hasNext(); ) {
                    JSONArray episodes = s.getJSONObject("episodes").getJSONArray(it.next());
                    for (int e = 0; e < episodes.length(); e++)
                        ids.put(episodes.getJSONObject(e).getString("id"), s);
                }
            } else {
                ids.put(s.getString("stream_id"), s);
            }
        }
        return ids;
    }

    static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).getString(key).equals(value))
                return list.getJSONObject(i);
        throw new JSONException("no " + key + " " + value);
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
