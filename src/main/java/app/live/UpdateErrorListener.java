/*
 * Turns any failed update check into the same no-update state that a url-less answer gives, after
 * logging the Volley error under FragmentUpdate.
 */
package app.live;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed update check shows "no update" on UpdateFragment.
 */
public class UpdateErrorListener implements Response.ErrorListener {
    public final UpdateFragment fragment;

    public UpdateErrorListener(UpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("FragmentUpdate", "update check failed: " + error);
        fragment.showNoUpdate();
    }
}
