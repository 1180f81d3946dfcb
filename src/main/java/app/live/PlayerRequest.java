package app.live;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dalvaria.meplayerib4k.MoviesOneActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * A form POST to the Xtream player_api.php whose fields are the owner's requestParams, read when
 * Volley builds the body (null sends none). Requests of other owners extend it and override
 * getRequestParams.
 */
public class PlayerRequest extends StringRequest {
    public MoviesOneActivity activity;

    public PlayerRequest(MoviesOneActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    public Map<String, String> getRequestParams() {
        return activity.requestParams;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> requestParams = getRequestParams();
        if (requestParams == null) return null;
        return new HashMap<String, String>(requestParams);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }
}
