package app.live.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

/**
 * The app's one database file, which holds the favourites, the history, the playback positions,
 * the last episode of each series, the blocked categories, the cached live categories and the
 * channel last played.
 */
public class StoreDatabase extends SQLiteOpenHelper {
    public static final String NAME = "stores.db";
    /** One open helper for the application, shared by every store. */
    public static StoreDatabase instance;

    public final Context context;

    public StoreDatabase(Context context) {
        super(context, NAME, null, 1);
        this.context = context;
    }

    public static synchronized StoreDatabase get(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application)
            instance = new StoreDatabase(application);
        return instance;
    }

    /** The first column of each of the cursor's rows; the cursor is closed. */
    public static Vector<String> strings(Cursor cursor) {
        Vector<String> values = new Vector<>();
        try {
            while (cursor.moveToNext())
                values.add(cursor.getString(0));
        } finally {
            cursor.close();
        }
        return values;
    }

    /** The first column of the cursor's first row, null when it has none; the cursor is closed. */
    public static String first(Cursor cursor) {
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Favourites and history keep their insertion order by rowid.
        db.execSQL("CREATE TABLE favourites (item TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE history (item TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE progress (item TEXT PRIMARY KEY, position INTEGER, duration INTEGER)");
        db.execSQL("CREATE TABLE episodes (series TEXT PRIMARY KEY, season TEXT, episode TEXT)");
        db.execSQL("CREATE TABLE blocked (section TEXT, item TEXT, PRIMARY KEY (section, item))");
        db.execSQL("CREATE TABLE categories (session TEXT, name TEXT, position INTEGER)");
        db.execSQL("CREATE TABLE recentChannel (pk_id INTEGER PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
