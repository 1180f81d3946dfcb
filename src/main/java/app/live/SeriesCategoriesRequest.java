/*
 * Builds either hide-categories screen's series category request by passing everything to
 * VodCategoriesRequest.
 */
package app.live;

import com.android.volley.Response;
import com.dalvaria.meplayerib4k.HideCatActivity;
import com.dalvaria.meplayerib4k.HideMobileCatActivity;

/**
 * The hide-categories screens' series category request; the same form post as the vod one.
 */
public class SeriesCategoriesRequest extends VodCategoriesRequest {

    /**
     * The screen's requestParams object itself is kept, not a copy, so whatever the screen has put
     * in it becomes the body.
     */
    public SeriesCategoriesRequest(HideCatActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(activity, method, url, listener, errorListener);
    }

    public SeriesCategoriesRequest(HideMobileCatActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(activity, method, url, listener, errorListener);
    }
}
