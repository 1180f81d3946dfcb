package app.live;

import com.android.volley.Response;
import com.dalvaria.meplayerib4k.TvSeriesOneActivity;

import java.util.Map;

/**
 * The get_series_info form POST of the series screens. Its fields are the request parameters as
 * they are when the request is made (the TV browser makes a new map for each request).
 */
public class SeriesInfoRequest extends PlayerRequest {
    public final Map<String, String> requestParams;

    public SeriesInfoRequest(TvSeriesOneActivity owner, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(owner.requestParams, method, url, listener, errorListener);
    }

    public SeriesInfoRequest(Map<String, String> requestParams, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(null, method, url, listener, errorListener);
        this.requestParams = requestParams;
    }

    @Override
    public Map<String, String> getRequestParams() {
        return requestParams;
    }
}
