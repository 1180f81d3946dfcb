/*
 * Stores keys in one table of the shared StoreDatabase, named by the subclass ("favourites" or
 * "history"), where the item column is the primary key.
 */
package app.live.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Vector;

/** A kept list of keys, oldest first; a key is held once and keeps its first place. */
public class ItemStore {
    public final StoreDatabase database;
    public final String table;

    public ItemStore(Context context, String table) {
        this.database = StoreDatabase.get(context);
        this.table = table;
    }

    /**
     * Reads the whole table on each call, ordered by rowid.
     */
    public Vector<String> getAll() {
        return StoreDatabase.strings(database.getReadableDatabase().query(table, new String[]{"item"}, null, null, null, null, "rowid"));
    }

    public void add(String item) {
        ContentValues values = new ContentValues();
        values.put("item", item);
        // Adding a key already present is ignored, so it neither errors nor moves to the end.
        database.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void remove(String item) {
        // Deleting a missing key does nothing; adding it again afterwards puts it last.
        database.getWritableDatabase().delete(table, "item = ?", new String[]{item});
    }
}
