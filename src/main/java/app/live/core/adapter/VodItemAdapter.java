package app.live.core.adapter;

import android.content.Context;

import java.util.Vector;

import app.live.adapter.TextItemAdapter;
import app.live.model.Channel2;

/** The M3U movie screen's name for the entry tiles of TextItemAdapter. */
public class VodItemAdapter extends TextItemAdapter {
    public VodItemAdapter(Context context, int resource, Vector<Channel2> items) {
        super(context, resource, items);
    }
}
