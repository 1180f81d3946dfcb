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
import app.live.model.Channel;
import app.live.model.Channel2;

/**
 * Channel rows of the live screens, for Xtream channels (Channel) and M3U entries (Channel2):
 * "number. name", the programme on air that the screen has stored on a Channel, and a mark on the
 * names in ChannelRepository.favouriteChannelNames. The screens change the given Vector in place
 * and then call notifyDataSetChanged; a null entry is drawn as an empty row.
 */
public class ChannelListAdapter<T> extends ArrayAdapter<T> {
    public int resource;

    public ChannelListAdapter(Context context, int resource, Vector<T> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        TextView nameView = (TextView) rowView.findViewById(R.id.channel_name);
        TextView programView = (TextView) rowView.findViewById(R.id.channel_program);
        View favouriteMark = rowView.findViewById(R.id.channel_favourite);

        String number = "";
        String name = "";
        String program = null;
        T item = getItem(position);
        if (item instanceof Channel) {
            Channel channel = (Channel) item;
            number = channel.number;
            name = channel.name;
            program = channel.programTitle;
        } else if (item instanceof Channel2) {
            // M3U entries carry no number; the screens number them by list position.
            number = String.valueOf(position + 1);
            name = ((Channel2) item).name;
        }
        nameView.setText(item == null ? "" : number + ". " + name);
        programView.setText(program == null ? "" : program);
        programView.setVisibility(program == null || program.isEmpty() ? View.GONE : View.VISIBLE);
        favouriteMark.setVisibility(item != null && ChannelRepository.favouriteChannelNames.contains(name)
                ? View.VISIBLE : View.GONE);
        return rowView;
    }
}
