package app.live.storage;

import android.content.Context;
import android.database.Cursor;

import java.util.Vector;

import lib.iptv.core.model.Category2;

/**
 * The app's cache: the live categories cached per login session, read by the TV hide-categories
 * screen; clear() deletes the app's databases, the stored lists it has cached (categories,
 * favourites, history, hidden categories and the like), for the clear-cache page.
 */
public class CacheCleaner {
    public final Context context;

    public CacheCleaner(Context context) {
        this.context = context;
    }

    public void clear() {
        StoreDatabase.get(context).close();
        for (String name : context.databaseList())
            context.deleteDatabase(name);
    }

    /** The live categories cached for the session, in no set order; empty when none are. */
    public Vector<Category2> getCategories(String session) {
        Vector<Category2> categories = new Vector<>();
        Cursor cursor = StoreDatabase.get(context).getReadableDatabase().query("categories", new String[]{"name", "position"}, "session = ?", new String[]{session}, null, null, null);
        try {
            while (cursor.moveToNext())
                categories.add(new Category2(cursor.getString(0), cursor.getInt(1)));
        } finally {
            cursor.close();
        }
        return categories;
    }
}
