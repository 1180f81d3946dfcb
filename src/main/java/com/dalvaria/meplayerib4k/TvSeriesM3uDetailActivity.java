/*
 * Shows one Xtream series. onCreate fills the header from the intent extras, binds the two lists
 * to the Vectors seasonNumbers and episodeList, and posts get_series_info. The reply goes to
 * showSeasons, which refills the static SeasonStore and those Vectors and then notifies the
 * adapters. Season taps go to the listener that newSeasonClickListener builds, which a subclass
 * replaces. Episode taps index episodeList and go to playEpisode.
 */
package com.dalvaria.meplayerib4k;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.common.util.locale.LocaleWrapper;
import app.live.AppConfig;
import app.live.InfoErrorListener;
import app.live.SeasonClickListener;
import app.live.SeasonStore;
import app.live.SeriesInfoRequest;
import app.live.core.storage.EpisodeHelper;
import app.live.model.SeasonInfo;
import app.live.storage.HistoryStore;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.koringa.cloud.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * The details of one Xtream series, opened by the series browsers with the series' name, cover,
 * release date and rating: its seasons and episodes come from get_series_info. Choosing a season
 * lists its episodes; choosing an episode plays it with the VOD player chosen in the settings,
 * and keeps the series in history and the episode as the last one watched.
 */
public class TvSeriesM3uDetailActivity extends AppCompatActivity {
    /**
     * seriesId is the Xtream series id from the "series_stream_id" extra. It is used in the
     * request and, after the login URL, as the history key.
     */
    public String seriesName, seriesId;
    /**
     * The season whose episodes episodeList holds; showSeasons sets it to the first season listed.
     */
    public int seasonNumber;
    /**
     * Backs seasonAdapter directly, so any change needs seasonAdapter.notifyDataSetChanged.
     */
    public Vector<String> seasonNumbers = new Vector<>();
    /**
     * Backs the episode adapter. A tapped row's position indexes it directly, so it must match the
     * rows shown.
     */
    public Vector<JSONObject> episodeList = new Vector<>();
    public DisplayMetrics displayMetrics;
    public UiModeManager uiModeManager;
    public ArrayAdapter<String> seasonAdapter;
    /** One row layout serves TV and touch, so both names hold the same adapter. */
    public EpisodeAdapter episodeAdapter, tvEpisodeAdapter;
    public ListView seasonListView, episodeListView;
    private RequestQueue requestQueue;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        setContentView(R.layout.activity_tv_series_detail);
        HomeActivity.hideSystemUi(this);

        Intent intent = getIntent();
        seriesName = intent.getStringExtra("seriesName");
        seriesId = intent.getStringExtra("series_stream_id");
        ((TextView) findViewById(R.id.movie_name_is)).setText(seriesName);
        ((TextView) findViewById(R.id.year)).setText(intent.getStringExtra("releaseDate"));
        // The extra's 0 to 10 score is halved for the five-star bar: "7.4" gives 3.7. A missing or
        // non-numeric rating throws, is caught, and leaves the bar at its default.
        try {
            ((RatingBar) findViewById(R.id.rating_bar)).setRating(Float.parseFloat(intent.getStringExtra("seriesRating")) / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Glide.with(this).load(intent.getStringExtra("seriesImage")).placeholder(R.drawable.placeholderblue1)
                .into((ImageView) findViewById(R.id.poster));

        seasonListView = findViewById(R.id.season_list);
        episodeListView = findViewById(R.id.episode_list);
        seasonAdapter = new ArrayAdapter<>(this, R.layout.season_item, R.id.season_number, seasonNumbers);
        seasonListView.setAdapter(seasonAdapter);
        // Both fields point to one adapter over episodeList.
        episodeAdapter = tvEpisodeAdapter = new EpisodeAdapter();
        episodeListView.setAdapter(episodeAdapter);
        // Overridable, so the touch subclass can use a different season listener.
        seasonListView.setOnItemClickListener(newSeasonClickListener());
        episodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playEpisode(episodeList.get(position));
            }
        });

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("username", AppConfig.licenseKey);
        requestParams.put("password", AppConfig.portalName);
        requestParams.put("action", "get_series_info");
        requestParams.put("series_id", seriesId);
        requestQueue = Volley.newRequestQueue(this);
        // Posts to the login URL plus the legacy player API path. The reply text goes to
        // showSeasons and failures go to InfoErrorListener.
        requestQueue.add(new SeriesInfoRequest(requestParams, Request.Method.POST, AppConfig.loginToken + AppConfig.playerApiPathLegacy,
                this::showSeasons, new InfoErrorListener(this)));
    }

    @Override
    public void onDestroy() {
        // The queue is only made at the end of onCreate, hence the null check.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    public AdapterView.OnItemClickListener newSeasonClickListener() {
        return new SeasonClickListener(new SeriesLoader(this), uiModeManager);
    }

    /** Keeps the seasons of a get_series_info reply in SeasonStore, lists them and the first one's episodes. */
    public void showSeasons(String response) {
        try {
            // The reply's "episodes" object maps season-number keys to arrays of episode objects.
            // If it is missing, this throws, the catch below handles it, and the lists stay
            // unchanged.
            JSONObject episodes = new JSONObject(response).getJSONObject("episodes");
            // SeasonStore is static and shared, so it is cleared to drop the seasons of the series
            // opened before.
            SeasonStore.seasonsInfo.clear();
            for (Iterator<String> keys = episodes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONArray list = episodes.getJSONArray(key);
                SeasonInfo season = new SeasonInfo();
                for (int i = 0; i < list.length(); i++)
                    season.episodes.add(list.getJSONObject(i));
                // A non-numeric key throws here. That leaves SeasonStore partly filled while the
                // shown lists keep their old rows.
                SeasonStore.seasonsInfo.put(Integer.parseInt(key), season);
            }
            seasonNumbers.clear();
            episodeList.clear();
            // Seasons are listed in the key order of SeasonStore.seasonsInfo.
            for (Integer number : SeasonStore.seasonsInfo.keySet())
                seasonNumbers.add(String.valueOf(number));
            // An empty "episodes" object leaves both lists empty and seasonNumber unchanged.
            if (!seasonNumbers.isEmpty()) {
                seasonNumber = Integer.parseInt(seasonNumbers.get(0));
                episodeList.addAll(SeasonStore.seasonsInfo.get(seasonNumber).episodes);
            }
            // Both Vectors changed under their adapters, so both must be told.
            seasonAdapter.notifyDataSetChanged();
            episodeAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays an episode of get_series_info with the VOD player of "playerPreferences"/"appplayer".
     * The player keeps its progress under series name + season + episode, the key the browsers
     * read with the last episode watched.
     */
    public void playEpisode(JSONObject episode) {
        // optString returns "" for a missing field, so a missing season or number still yields a
        // key and a URL.
        String season = episode.optString("season");
        String number = episode.optString("episode_num");
        // History key is the login URL followed by the series id, for example the base URL plus
        // "123".
        new HistoryStore(this).add(AppConfig.loginToken + seriesId);
        new EpisodeHelper(this).save(seriesName, season, number);
        // "vodijkplayer" selects Ijk, "vodexoplayer" (also the default when unset) selects Exo,
        // and any other value selects LibVLC.
        String player = getSharedPreferences("playerPreferences", MODE_PRIVATE).getString("appplayer", "vodexoplayer");
        Intent intent = new Intent(this, player.equals("vodijkplayer") ? IjkBoxPlayerActivity.class
                : player.equals("vodexoplayer") ? ExoNewMoviesPlayerActivity.class : VlcM3uMoviesActivity.class);
        // Xtream series stream URL: login URL, "/series/", username, password, then episode id and
        // container. For example, id 501 with "mkv" ends in ".../501.mkv".
        intent.putExtra("url", AppConfig.loginToken + "/series/" + AppConfig.licenseKey + "/" + AppConfig.portalName + "/"
                + episode.optString("id") + "." + episode.optString("container_extension"));
        // Progress key joins series name, season and number with no separator: "Show", "2", "5"
        // gives "Show25".
        intent.putExtra("name", seriesName + season + number);
        startActivityForResult(intent, 99);
    }

    /** The episode rows: each episode's title. */
    public class EpisodeAdapter extends ArrayAdapter<JSONObject> {
        public EpisodeAdapter() {
            super(TvSeriesM3uDetailActivity.this, R.layout.episode_item, episodeList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView inflates or recycles episode_item, whose root must be a TextView. It
            // also sets the object's JSON text, which the next line replaces.
            TextView row = (TextView) super.getView(position, convertView, parent);
            // A missing title shows an empty row.
            row.setText(getItem(position).optString("title"));
            return row;
        }
    }

    /** Hands the screen to SeasonClickListener. */
    public static class SeriesLoader {
        /**
         * The screen given to SeasonClickListener.
         */
        public final TvSeriesM3uDetailActivity detailActivity;

        public SeriesLoader(TvSeriesM3uDetailActivity detailActivity) {
            this.detailActivity = detailActivity;
        }
    }
}
