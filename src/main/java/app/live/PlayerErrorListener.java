package app.live;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** Logs a failed info request of a browser screen; the screen keeps what it shows. */
public class PlayerErrorListener implements Response.ErrorListener {
    public final Activity activity;

    public PlayerErrorListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d(activity.getClass().getSimpleName(), "Volley error : " + error);
    }
}
