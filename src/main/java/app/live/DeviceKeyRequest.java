/*
 * Sends the given JSON body with the given method and hands the reply to the device-key listeners;
 * getHeaders replaces Volley's default headers.
 */
package app.live;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalvaria.meplayerib4k.InstructionsActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** InstructionsActivity's request for the device key: the encrypted body sent as JSON. */
public class DeviceKeyRequest extends JsonObjectRequest {

    public DeviceKeyRequest(InstructionsActivity activity, int method, String url, JSONObject body,
                            DeviceKeyListener listener, DeviceKeyErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    /**
     * This single JSON content-type header is the only one sent.
     */
    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }
}
