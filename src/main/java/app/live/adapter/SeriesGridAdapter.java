package app.live.adapter;

import android.content.Context;

import java.util.Vector;

import app.live.model.SeriesItem;

/** Series tiles of the Xtream series screens; favourites are kept by series id. */
public class SeriesGridAdapter extends TileAdapter<SeriesItem> {
    public SeriesGridAdapter(Context context, int resource, Vector<SeriesItem> items) {
        super(context, resource, items);
    }

    @Override
    public String name(SeriesItem item) {
        return item.name;
    }

    @Override
    public String favouriteKey(SeriesItem item) {
        return item.seriesId;
    }
}
