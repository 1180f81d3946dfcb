package app.live;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvaria.meplayerib4k.SettingActivity;

/**
 * Logs a failed configuration request of SettingActivity; the screen stays as it is.
 */
public class ConfigErrorListener implements Response.ErrorListener {
    public final SettingActivity activity;

    public ConfigErrorListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("SettingActivity", "config request failed: " + error);
    }
}
