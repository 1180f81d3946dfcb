package app.support;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * Small text helpers of the screens: log lines and one-entry maps.
 */
public class StringSupport {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** Logs the error under tag, after the prefix. */
    public static void logError(VolleyError error, StringBuilder prefix, String tag) {
        Log.e(tag, prefix.append(error).toString());
    }

    public static Map<String, String> mapOf(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /** Fills metrics from the display and starts a log line with prefix. */
    public static StringBuilder metricsBuilder(Display display, DisplayMetrics metrics, String prefix) {
        display.getMetrics(metrics);
        return new StringBuilder(prefix);
    }
}
