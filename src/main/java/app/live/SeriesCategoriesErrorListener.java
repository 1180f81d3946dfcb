package app.live;

import android.app.Activity;

/**
 * The hide-categories screens' failed series category request: logged as the vod one.
 */
public class SeriesCategoriesErrorListener extends VodCategoriesErrorListener {

    public SeriesCategoriesErrorListener(Activity activity) {
        super(activity);
    }
}
