package app.live.core.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Vector;

import app.live.storage.StoreDatabase;

/**
 * Where each movie or episode was left, in milliseconds: keyed by the movie's name, or by the
 * series name + season + episode with no separator. The players save it, the browsers read it.
 */
public class ProgressStore {
    public final StoreDatabase database;

    public ProgressStore(Context context) {
        this.database = StoreDatabase.get(context);
    }

    public Vector<String> getKeys() {
        return StoreDatabase.strings(database.getReadableDatabase().query("progress", new String[]{"item"}, null, null, null, null, null));
    }

    public String getPosition(String key) {
        return get(key, "position");
    }

    public String getDuration(String key) {
        return get(key, "duration");
    }

    public void save(String key, long position, long duration) {
        ContentValues values = new ContentValues();
        values.put("item", key);
        values.put("position", position);
        values.put("duration", duration);
        database.getWritableDatabase().insertWithOnConflict("progress", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private String get(String key, String column) {
        return StoreDatabase.first(database.getReadableDatabase().query("progress", new String[]{column}, "item = ?", new String[]{key}, null, null, null));
    }
}
