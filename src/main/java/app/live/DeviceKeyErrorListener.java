package app.live;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvaria.meplayerib4k.InstructionsActivity;

/** When the panel can't be reached, asks domainUrl for its address and tries there. */
public class DeviceKeyErrorListener implements Response.ErrorListener {
    public final InstructionsActivity activity;

    public DeviceKeyErrorListener(InstructionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        InstructionsActivity.retryFetchServerUrl(activity);
    }
}
