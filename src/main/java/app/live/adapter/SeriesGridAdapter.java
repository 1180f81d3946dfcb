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
import app.live.model.SeriesItem;

/**
 * Series tiles of the Xtream series screens: the name, and a mark on the ids in
 * ChannelRepository.favouriteIds. The screens change the given Vector in place and then call
 * notifyDataSetChanged.
 */
public class SeriesGridAdapter extends ArrayAdapter<SeriesItem> {
    public Context context;
    public int resource;
    public Vector<SeriesItem> items;

    public SeriesGridAdapter(Context context, int resource, Vector<SeriesItem> items) {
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
        SeriesItem series = items.get(position);
        ((TextView) rowView.findViewById(R.id.label)).setText(series.name);
        rowView.findViewById(R.id.movie_favourite).setVisibility(ChannelRepository.favouriteIds.contains(series.seriesId)
                ? View.VISIBLE : View.GONE);
        return rowView;
    }
}
