/*
 * Reads and writes one row per series name in the episodes table of the shared StoreDatabase, and
 * save writes all three columns at once with CONFLICT_REPLACE.
 */
package app.live.core.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.live.storage.StoreDatabase;

/** The last season and episode numbers played of each series, by series name. */
public class EpisodeHelper {
    public final StoreDatabase database;

    /**
     * StoreDatabase.get supplies the helper, and a readable or writable handle is requested from
     * it on each call.
     */
    public EpisodeHelper(Context context) {
        this.database = StoreDatabase.get(context);
    }

    public String getLastSeason(String seriesName) {
        return get(seriesName, "season");
    }

    public String getLastEpisode(String seriesName) {
        return get(seriesName, "episode");
    }

    public void save(String seriesName, String season, String episode) {
        ContentValues values = new ContentValues();
        values.put("series", seriesName);
        values.put("season", season);
        values.put("episode", episode);
        // CONFLICT_REPLACE deletes any row that clashes on a unique constraint and inserts this
        // one, instead of failing.
        database.getWritableDatabase().insertWithOnConflict("episodes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private String get(String seriesName, String column) {
        return StoreDatabase.first(database.getReadableDatabase().query("episodes", new String[]{column}, "series = ?", new String[]{seriesName}, null, null, null));
    }
}
