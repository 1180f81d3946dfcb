/*
 * Static wrappers that hand the touch series screen's calls on to helpers inherited from
 * StringSupport and to MathUtils, plus a debug log line and a favourites lookup.
 */
package app.util;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.EditText;

import app.support.StringSupport;

import java.util.Map;
import java.util.Vector;

/** The text helpers of the touch series screen: StringSupport's, under the names it calls. */
public class StringHelper extends StringSupport {

    /**
     * Joins the four parts with no separator, so ("w", 1080, "h", 1920) logs "w1080h1920" under
     * tag.
     */
    public static void logValues(String first, int firstValue, String second, int secondValue, String tag) {
        Log.d(tag, first + firstValue + second + secondValue);
    }

    public static StringBuilder describeDisplay(Display display, DisplayMetrics metrics, String prefix) {
        return metricsBuilder(display, metrics, prefix);
    }

    /** Whether list holds prefix followed by id. */
    public static boolean containsFavourite(StringBuilder prefix, String id, Vector<String> list) {
        // The append changes prefix itself, so a caller that reuses the builder sees id left on
        // its end.
        return list.contains(prefix.append(id).toString());
    }

    public static boolean isEmptyText(EditText field) {
        return MathUtils.isTextEmpty(field);
    }

    public static Map<String, String> singletonMap(String key, String value) {
        return mapOf(key, value);
    }
}
