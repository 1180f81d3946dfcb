package app.live.adapter;

import android.content.Context;

import java.util.Vector;

import app.live.model.Channel2;

/** The channel list of the classic M3U live screens; the rows are those of ChannelListAdapter. */
public class ChannelAdapter extends ChannelListAdapter<Channel2> {
    public ChannelAdapter(Context context, int resource, Vector<Channel2> items) {
        super(context, resource, items);
    }
}
