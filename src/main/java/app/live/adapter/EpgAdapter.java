package app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.koringa.cloud.R;

import java.util.Vector;

import app.live.model.EpgProgram;

/**
 * The short EPG of the live screens: one row per programme, its title and "start - end". The
 * screens fill the given Vector and call notifyDataSetChanged.
 */
public class EpgAdapter extends ArrayAdapter<EpgProgram> {
    public EpgAdapter(Vector<EpgProgram> data, Context context) {
        super(context, R.layout.epg_listing_row_item, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpgProgram program = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.epg_listing_row_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.program_name)).setText(program.title);
        ((TextView) convertView.findViewById(R.id.program_date)).setText(program.start + " - " + program.end);
        return convertView;
    }
}
