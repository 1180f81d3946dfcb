package app.util;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.EditText;

import com.android.volley.VolleyError;

import java.util.Collections;
import java.util.Map;
import java.util.Vector;

/** Small string, log and map helpers of the touch series screen. */
public class StringHelper {

    public static void logValues(String first, int firstValue, String second, int secondValue, String tag) {
        Log.d(tag, first + firstValue + second + secondValue);
    }

    /** Fills metrics from display and returns a builder that starts with prefix. */
    public static StringBuilder describeDisplay(Display display, DisplayMetrics metrics, String prefix) {
        display.getMetrics(metrics);
        return new StringBuilder(prefix);
    }

    /** Whether list holds prefix followed by id. */
    public static boolean containsFavourite(StringBuilder prefix, String id, Vector<String> list) {
        return list.contains(prefix.append(id).toString());
    }

    public static boolean isEmptyText(EditText field) {
        return MathUtils.isTextEmpty(field);
    }

    public static void logError(VolleyError error, StringBuilder prefix, String tag) {
        Log.e(tag, prefix.append(error).toString());
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** A map of the one key and value, e.g. a request header. */
    public static Map<String, String> singletonMap(String key, String value) {
        return Collections.singletonMap(key, value);
    }
}
