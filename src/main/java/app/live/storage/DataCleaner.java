package app.live.storage;

import android.content.Context;

import app.live.ClearCacheFragment;

/**
 * Deletes the app's files on external storage (its own files and cache folders there), for the
 * clear-cache page, which wipes the internal ones itself.
 */
public class DataCleaner {
    public final Context context;

    public DataCleaner(Context context) {
        this.context = context;
    }

    public void clear() {
        ClearCacheFragment.deleteRecursive(context.getExternalFilesDir(null));
        ClearCacheFragment.deleteRecursive(context.getExternalCacheDir());
    }
}
