package app.live;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed category request of the hide-categories screens is logged; no further list is loaded.
 */
public class VodCategoriesErrorListener implements Response.ErrorListener {
    public final Activity activity;

    public VodCategoriesErrorListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("mylog", "Volley error : " + error);
    }
}
