package app.live;

import java.text.SimpleDateFormat;

/**
 * What the movie and series browsers' "rating" and "latest" sorts compare. A value that is
 * missing or unreadable gives the lowest key, so its item sorts after all others.
 */
public class SortKeys {

    public static double rating(String rating) {
        try {
            return Double.parseDouble(rating);
        } catch (Exception e) {
            return Double.NEGATIVE_INFINITY;
        }
    }

    /** The time of an "MM-dd-yyyy hh:mm:ss" date (hh is the 12-hour field). */
    public static long added(String added) {
        try {
            return new SimpleDateFormat("MM-dd-yyyy hh:mm:ss").parse(added).getTime();
        } catch (Exception e) {
            return Long.MIN_VALUE;
        }
    }
}
