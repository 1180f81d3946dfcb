package app.live.model;

import org.json.JSONObject;

import java.util.Vector;

/** One season of a series: its episodes, each one entry of get_series_info's "episodes" lists. */
public class SeasonInfo {
    public Vector<JSONObject> episodes = new Vector<>();
}
