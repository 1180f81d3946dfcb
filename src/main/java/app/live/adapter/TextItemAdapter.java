package app.live.adapter;

import android.content.Context;

import java.util.Vector;

import app.live.model.Channel2;

/** Entry tiles of the M3U movie and series screens; favourites are kept by name. */
public class TextItemAdapter extends TileAdapter<Channel2> {
    public TextItemAdapter(Context context, int resource, Vector<Channel2> items) {
        super(context, resource, items);
    }

    @Override
    public String name(Channel2 item) {
        return item.name;
    }

    @Override
    public String favouriteKey(Channel2 item) {
        return item.name;
    }
}
