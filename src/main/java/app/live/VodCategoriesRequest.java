package app.live;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dalvaria.meplayerib4k.HideCatActivity;
import com.dalvaria.meplayerib4k.HideMobileCatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * A category list request of the hide-categories screens: posts the form the screen has put in
 * its requestParams (username, password, action) as x-www-form-urlencoded.
 */
public class VodCategoriesRequest extends StringRequest {
    public final Map<String, String> params;

    public VodCategoriesRequest(HideCatActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        params = activity.requestParams;
    }

    public VodCategoriesRequest(HideMobileCatActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        params = activity.requestParams;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        // No form leaves the body empty.
        return params == null ? null : new HashMap<>(params);
    }
}
