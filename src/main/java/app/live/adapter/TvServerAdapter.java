package app.live.adapter;

import android.content.Context;

import app.live.ServerAdapter;
import app.live.model.ServerEntry;

import java.util.Vector;

/** The playlist list's rows on a TV: as on a tablet. */
public class TvServerAdapter extends ServerAdapter {

    public TvServerAdapter(Context context, Vector<ServerEntry> items) {
        super(context, items);
    }
}
