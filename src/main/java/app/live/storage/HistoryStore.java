package app.live.storage;

import android.content.Context;

/** The recents and watch history, keyed as the favourites; the screens show it newest first. */
public class HistoryStore extends ItemStore {
    public HistoryStore(Context context) {
        super(context, "history");
    }
}
