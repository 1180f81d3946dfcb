package app.util;

import android.widget.EditText;
import android.widget.TextView;

/** Small helpers of the classic Ijk live screen: EPG time sums and text-field tests. */
public class MathUtils {
    /** (hours + minutes + seconds) * factor, the three given in seconds. */
    public static long totalMillis(long hours, long minutes, long seconds, long factor) {
        return (hours + minutes + seconds) * factor;
    }

    /** The seconds left in a day of daySeconds after hours + minutes + seconds. */
    public static long daySeconds(long hours, long minutes, long seconds, long daySeconds) {
        return daySeconds - (hours + minutes + seconds);
    }

    /** (hours + minutes + seconds + daySeconds) * factor: a span that runs past midnight. */
    public static long dayMillis(long hours, long minutes, long seconds, long daySeconds, long factor) {
        return (hours + minutes + seconds + daySeconds) * factor;
    }

    public static boolean textEquals(EditText field, String text) {
        return field.getText().toString().equals(text);
    }

    public static boolean textMatches(EditText field, String text) {
        return textEquals(field, text);
    }

    public static boolean isTextEmpty(EditText field) {
        return field.getText().toString().isEmpty();
    }

    public static void appendAndSetText(StringBuilder prefix, String text, TextView view) {
        view.setText(prefix.append(text).toString());
    }
}
