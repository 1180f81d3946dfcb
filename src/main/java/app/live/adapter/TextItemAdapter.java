package app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.koringa.cloud.R;

import java.util.Vector;

import app.live.ChannelRepository;
import app.live.model.Channel2;

/**
 * Entry tiles of the M3U movie and series screens: the name, and a mark on the names in
 * ChannelRepository.favouriteIds. The screens change the given Vector in place and then call
 * notifyDataSetChanged.
 */
public class TextItemAdapter extends ArrayAdapter<Channel2> {
    public Context context;
    public int resource;
    public Vector<Channel2> items;

    public TextItemAdapter(Context context, int resource, Vector<Channel2> items) {
        super(context, resource, items);
        this.context = context;
        this.resource = resource;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(resource, parent, false);
        }
        Channel2 entry = items.get(position);
        ((TextView) rowView.findViewById(R.id.label)).setText(entry.name);
        rowView.findViewById(R.id.movie_favourite).setVisibility(ChannelRepository.favouriteIds.contains(entry.name)
                ? View.VISIBLE : View.GONE);
        return rowView;
    }
}
