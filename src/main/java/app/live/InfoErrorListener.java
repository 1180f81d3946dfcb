package app.live;

import android.app.Activity;

/** Logs a failed series info request; the screen keeps what it shows. */
public class InfoErrorListener extends PlayerErrorListener {
    public InfoErrorListener(Activity activity) {
        super(activity);
    }
}
