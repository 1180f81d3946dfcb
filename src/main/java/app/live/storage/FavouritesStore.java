package app.live.storage;

import android.content.Context;

/** The favourites: loginToken followed by a channel name, movie id, series id or entry name. */
public class FavouritesStore extends ItemStore {
    public FavouritesStore(Context context) {
        super(context, "favourites");
    }
}
