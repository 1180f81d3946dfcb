package app.live.adapter;

import android.content.Context;

import java.util.Vector;

import app.live.model.MovieItem;

/** Movie tiles of the Xtream movie screens; favourites are kept by movie id. */
public class MovieAdapter extends TileAdapter<MovieItem> {
    public MovieAdapter(Context context, int resource, Vector<MovieItem> items) {
        super(context, resource, items);
    }

    @Override
    public String name(MovieItem item) {
        return item.name;
    }

    @Override
    public String favouriteKey(MovieItem item) {
        return item.id;
    }
}
