package app.live;

import android.util.Log;

import com.android.volley.Response;
import com.dalvaria.meplayerib4k.SettingActivity;

/**
 * Receives the reply to the configuration request SettingActivity sends when it opens; the
 * reply is only logged, as nothing on the settings screen reads it.
 */
public class ConfigSuccessListener implements Response.Listener<String> {
    public final SettingActivity activity;

    public ConfigSuccessListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        Log.d("SettingActivity", "config: " + response);
    }
}
