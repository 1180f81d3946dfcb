package app.live;

import com.android.volley.Response;
import com.dalvaria.meplayerib4k.HideCatActivity;
import com.dalvaria.meplayerib4k.HideMobileCatActivity;

import java.util.Map;

/**
 * A category list request of the hide-categories screens: posts the form the screen has put in
 * its requestParams (username, password, action) as PlayerRequest does.
 */
public class VodCategoriesRequest extends PlayerRequest {
    public final Map<String, String> params;

    public VodCategoriesRequest(HideCatActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(null, method, url, listener, errorListener);
        params = activity.requestParams;
    }

    public VodCategoriesRequest(HideMobileCatActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(null, method, url, listener, errorListener);
        params = activity.requestParams;
    }

    @Override
    public Map<String, String> getRequestParams() {
        return params;
    }
}
