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

/**
 * Tiles of the movie and series grids: the name, and a mark on the items whose favourite key is
 * in ChannelRepository.favouriteIds. The screens change the given Vector in place and then call
 * notifyDataSetChanged.
 */
public abstract class TileAdapter<T> extends ArrayAdapter<T> {
    public int resource;

    public TileAdapter(Context context, int resource, Vector<T> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    public abstract String name(T item);

    /** The key the screens store in the favourites for this item. */
    public abstract String favouriteKey(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        T item = getItem(position);
        ((TextView) rowView.findViewById(R.id.label)).setText(name(item));
        rowView.findViewById(R.id.movie_favourite).setVisibility(ChannelRepository.favouriteIds.contains(favouriteKey(item))
                ? View.VISIBLE : View.GONE);
        return rowView;
    }
}
