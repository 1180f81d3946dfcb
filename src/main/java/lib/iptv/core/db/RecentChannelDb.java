package lib.iptv.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.live.storage.StoreDatabase;

/**
 * The channel last played (table recentChannel, row pk_id 1), kept in the app's one database file.
 */
public class RecentChannelDb {
    public SQLiteDatabase database;

    public RecentChannelDb(Context context) {
        database = StoreDatabase.get(context).getWritableDatabase();
    }

    public boolean isAvailable() {
        return database.isOpen();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
