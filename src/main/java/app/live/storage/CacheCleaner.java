package app.live.storage;

import android.content.Context;

/**
 * Deletes the app's databases, the stored lists it has cached (categories, favourites, history,
 * hidden categories and the like), for the clear-cache page.
 */
public class CacheCleaner {
    public final Context context;

    public CacheCleaner(Context context) {
        this.context = context;
    }

    public void clear() {
        for (String name : context.databaseList())
            context.deleteDatabase(name);
    }
}
