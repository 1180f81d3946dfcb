/*
 * Restores the twelve background thumbnails in one pass, through the fields of the fragment it was
 * built with.
 */
package app.live;

import android.widget.ImageView;

/**
 * Undoes BackgroundFragment.disableFocus: the twelve thumbnails become focusable and clickable
 * again, without taking focus from the settings list.
 */
public class RefocusTask implements Runnable {
    public final BackgroundFragment fragment;

    public RefocusTask(BackgroundFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            for (ImageView image : new ImageView[]{fragment.bgImage1, fragment.bgImage2, fragment.bgImage3, fragment.bgImage4,
                    fragment.bgImage5, fragment.bgImage6, fragment.bgImage7, fragment.bgImage8,
                    fragment.bgImage9, fragment.bgImage10, fragment.bgImage11, fragment.bgImage12}) {
                image.setFocusable(true);
                image.setClickable(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
