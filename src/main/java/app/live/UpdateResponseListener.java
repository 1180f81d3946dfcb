package app.live;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Reads the update server's answer to UpdateFragment's check: {"url": "..."} names the APK of a
 * newer version, which becomes the fragment's downloadUrl; an answer without a url means no update.
 */
public class UpdateResponseListener implements Response.Listener<String> {
    public final UpdateFragment fragment;

    public UpdateResponseListener(UpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        try {
            String url = new JSONObject(response).optString("url");
            if (!url.isEmpty()) {
                fragment.downloadUrl = url;
                fragment.showUpdateAvailable();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.showNoUpdate();
    }
}
