package com.dalvaria.meplayerib4k;

import android.widget.AdapterView;

import app.live.SeasonClickListener2;

import org.json.JSONObject;

import java.util.Vector;

/** The series details screen as the touch browser opens it, its seasons picked through SeasonClickListener2. */
public class TvSeriesMobileDetailActivity extends TvSeriesM3uDetailActivity {
    public int selectedSeason;
    public Vector<JSONObject> seasonEpisodes = episodeList;

    @Override
    public AdapterView.OnItemClickListener newSeasonClickListener() {
        return new SeasonClickListener2(new SeasonPickerHolder(this));
    }

    /** Hands the screen to SeasonClickListener2. */
    public static class SeasonPickerHolder {
        public final TvSeriesMobileDetailActivity activity;

        public SeasonPickerHolder(TvSeriesMobileDetailActivity activity) {
            this.activity = activity;
        }
    }
}
