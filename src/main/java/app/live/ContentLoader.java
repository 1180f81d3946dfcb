/*
 * Fetches one Xtream section in two chained POSTs to the same address, first its category list,
 * then its stream list, and parses them together only once both have arrived. Categories the user
 * has hidden are dropped before parsing, so their streams still land in the flat lists but in no
 * category. Each parse clears and refills that section's repository lists and lookup map and
 * leaves the other two sections untouched. The caller's callback runs after a failed request,
 * after an unreadable reply, or after a finished fill.
 */
package app.live;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.live.model.Channel;
import app.live.model.ChannelCategory;
import app.live.model.MovieCategory;
import app.live.model.MovieItem;
import app.live.model.SeriesCategory;
import app.live.model.SeriesItem;
import app.live.storage.BlockedCategoryStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Loads the active Xtream login's content from player_api.php into ChannelRepository and the
 * models' maps, which the live, movie and series screens read: a section's categories, then its
 * streams, each stream in its category. HomeActivity loads all three after a login and at start
 * when the content strategy is "loadallinone"; with "loadonruntime" a section is loaded when it
 * is opened.
 */
public class ContentLoader {
    /**
     * Section keys, which also form the action names: VOD gives get_vod_categories and
     * get_vod_streams.
     */
    public static final String LIVE = "live", VOD = "vod", SERIES = "series";

    private static RequestQueue requestQueue;

    /** The one request queue of the application's content and category requests. */
    public static synchronized RequestQueue sharedQueue(Context context) {
        // The queue is created on the first call, from the application context, so it outlives any
        // one screen; synchronized so that two threads can't each create one.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    public static void loadAll(Context context) {
        // The three loads run side by side with no callback, so their replies may arrive in any
        // order; each fill touches only its own section's data.
        load(context, LIVE, null);
        load(context, VOD, null);
        load(context, SERIES, null);
    }

    /** Loads one section (LIVE, VOD or SERIES), then runs done, if any, on the main thread. */
    public static void load(Context context, final String section, final Runnable done) {
        final RequestQueue queue = sharedQueue(context);
        // The streams request is queued only from inside the categories listener, so both replies
        // are at hand when fill runs; series is spelled out because its stream action is
        // get_series, not get_series_streams.
        queue.add(request(section.equals(SERIES) ? "get_series_categories" : "get_" + section + "_categories", new Response.Listener<String>() {
            @Override
            public void onResponse(final String categories) {
                queue.add(request(section.equals(SERIES) ? "get_series" : "get_" + section + "_streams", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String streams) {
                        try {
                            // The arguments are evaluated before fill starts, so if either reply
                            // is not a JSON array nothing is cleared and the section keeps its
                            // previous content.
                            fill(section, visible(context, section, new JSONArray(categories)), new JSONArray(streams));
                        } catch (JSONException e) {
                            // Not a list: the login was refused (e.g. an expired account).
                            e.printStackTrace();
                        }
                        // This runs both after a fill and after a parse failure, so the caller
                        // hears back in either case.
                        if (done != null)
                            done.run();
                    }
                }, done));
            }
        }, done));
    }

    static StringRequest request(final String action, Response.Listener<String> listener, final Runnable done) {
        // Every action posts to AppConfig.loginToken followed by AppConfig.playerApiPath; a
        // network or HTTP error is logged and still runs done.
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.loginToken + AppConfig.playerApiPath, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (done != null)
                    done.run();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Volley reads these fields when it builds the body at send time, so the AppConfig
                // values current at that moment are sent.
                Map<String, String> params = new HashMap<>();
                params.put("username", AppConfig.licenseKey);
                params.put("password", AppConfig.portalName);
                params.put("action", action);
                return params;
            }
        };
        // Each load fetches from the server rather than from Volley's cache.
        request.setShouldCache(false);
        return request;
    }

    static void fill(String section, JSONArray categories, JSONArray streams) throws JSONException {
        // Maps each category_id to the category object built below, so that each stream is filed
        // under its category with one lookup.
        Map<String, Object> byId = new HashMap<>();
        if (section.equals(LIVE)) {
            // Clearing first makes a reload replace the section rather than add to it.
            ChannelRepository.categories.clear();
            ChannelRepository.allChannels.clear();
            Channel.channelsByName.clear();
            // Categories keep the server's order, which is the order the screens list them in
            // after their fixed rows.
            for (int i = 0; i < categories.length(); i++) {
                ChannelCategory category = new ChannelCategory(categories.getJSONObject(i).getString("category_name"));
                ChannelRepository.categories.add(category);
                byId.put(categories.getJSONObject(i).getString("category_id"), category);
            }
            for (int i = 0; i < streams.length(); i++) {
                JSONObject s = streams.getJSONObject(i);
                Channel channel = new Channel(s.getString("stream_id"), s.getString("name"), s.optString("num"), s.optString("stream_icon"));
                ChannelRepository.allChannels.add(channel);
                // A later channel with the same name replaces the earlier one in this map, while
                // both stay in allChannels.
                Channel.channelsByName.put(channel.name, channel);
                // A stream whose category_id is missing (optString gives ""), unknown or hidden is
                // kept in allChannels but filed under no category.
                if (byId.get(s.optString("category_id")) != null)
                    ((ChannelCategory) byId.get(s.optString("category_id"))).channels.add(channel);
            }
        } else if (section.equals(VOD)) {
            ChannelRepository.movieCategories.clear();
            ChannelRepository.allMovies.clear();
            MovieItem.byId.clear();
            for (int i = 0; i < categories.length(); i++) {
                MovieCategory category = new MovieCategory(categories.getJSONObject(i).getString("category_name"));
                ChannelRepository.movieCategories.add(category);
                byId.put(categories.getJSONObject(i).getString("category_id"), category);
            }
            for (int i = 0; i < streams.length(); i++) {
                JSONObject s = streams.getJSONObject(i);
                // The added time is stored already formatted; a missing or non-numeric value
                // becomes "" rather than failing the parse.
                MovieItem movie = new MovieItem(s.getString("stream_id"), s.getString("name"), s.optString("rating"), date(s.optString("added")));
                ChannelRepository.allMovies.add(movie);
                MovieItem.byId.put(movie.id, movie);
                if (byId.get(s.optString("category_id")) != null)
                    ((MovieCategory) byId.get(s.optString("category_id"))).items.add(movie);
            }
        } else {
            ChannelRepository.seriesCategories.clear();
            ChannelRepository.seriesItems.clear();
            SeriesItem.itemsById.clear();
            for (int i = 0; i < categories.length(); i++) {
                SeriesCategory category = new SeriesCategory(categories.getJSONObject(i).getString("category_name"));
                ChannelRepository.seriesCategories.add(category);
                byId.put(categories.getJSONObject(i).getString("category_id"), category);
            }
            for (int i = 0; i < streams.length(); i++) {
                JSONObject s = streams.getJSONObject(i);
                // Series read series_id, cover and last_modified where the other sections read
                // stream_id, stream_icon and added.
                SeriesItem series = new SeriesItem(s.getString("series_id"), s.getString("name"), s.optString("cover"), s.optString("releaseDate"),
                        s.optString("rating"), s.optString("youtube_trailer"), date(s.optString("last_modified")));
                ChannelRepository.seriesItems.add(series);
                SeriesItem.itemsById.put(series.seriesId, series);
                if (byId.get(s.optString("category_id")) != null)
                    ((SeriesCategory) byId.get(s.optString("category_id"))).items.add(series);
            }
        }
    }

    /** Epoch seconds as "MM-dd-yyyy hh:mm:ss", the screens' "latest" order; "" when unreadable. */
    static String date(String seconds) {
        try {
            // Seconds are scaled to milliseconds for Date, e.g. "60" becomes 60000; the optString
            // default "" fails parseLong and yields "".
            return new SimpleDateFormat("MM-dd-yyyy hh:mm:ss", Locale.ENGLISH).format(new Date(Long.parseLong(seconds) * 1000));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** The categories that the user has not hidden for the active login (BlockedCategoryStore). */
    static JSONArray visible(Context context, String section, JSONArray categories) throws JSONException {
        // Hidden categories are matched by their name, together with the section that sectionOf
        // maps the key to, not by category_id.
        BlockedCategoryStore blocked = new BlockedCategoryStore(context);
        JSONArray visible = new JSONArray();
        for (int i = 0; i < categories.length(); i++)
            if (!blocked.isHidden(categories.getJSONObject(i).getString("category_name"), BlockedCategoryStore.sectionOf(section)))
                visible.put(categories.getJSONObject(i));
        return visible;
    }
}
