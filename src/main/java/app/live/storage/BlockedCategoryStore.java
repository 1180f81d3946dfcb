package app.live.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.Vector;

import app.live.AppConfig;

/**
 * The categories hidden from the browsers, keyed sessionId + name, in one section per content
 * type: "catptable" (live), "movieptable", "seriesptable".
 */
public class BlockedCategoryStore {
    public final StoreDatabase database;

    public BlockedCategoryStore(Context context) {
        this.database = StoreDatabase.get(context);
    }

    public Vector<String> getBlocked(String section) {
        return StoreDatabase.strings(database.getReadableDatabase().query("blocked", new String[]{"item"}, "section = ?", new String[]{section}, null, null, "rowid"));
    }

    public void block(String item, String section) {
        ContentValues values = new ContentValues();
        values.put("section", section);
        values.put("item", item);
        database.getWritableDatabase().insertWithOnConflict("blocked", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void unblock(String item, String section) {
        database.getWritableDatabase().delete("blocked", "section = ? AND item = ?", new String[]{section, item});
    }

    /**
     * Whether the category is hidden for the active login: the hide-categories rows show it, and
     * the content loading leaves such categories out of the browsers' lists.
     */
    public boolean isHidden(String name, String section) {
        return DatabaseUtils.queryNumEntries(database.getReadableDatabase(), "blocked", "section = ? AND item = ?",
                new String[]{section, AppConfig.sessionId + name}) > 0;
    }

    /** The section of a content type: "live", "vod" or "series". */
    public static String sectionOf(String type) {
        return type.equals("live") ? "catptable" : type.equals("vod") ? "movieptable" : "seriesptable";
    }

    public void clearBlocked(String section) {
        database.getWritableDatabase().delete("blocked", "section = ?", new String[]{section});
    }
}
