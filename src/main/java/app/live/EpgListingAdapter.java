/*
 * Fills EPG programme rows with the programme title and a time range cut from its start and end
 * strings. Rows are recycled through a ViewHolder stored in the view's tag, so the two text views
 * are looked up only when a row is first inflated.
 */
package app.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.live.model.EpgProgram;

import com.koringa.cloud.R;

import java.util.Vector;

public class EpgListingAdapter extends ArrayAdapter<EpgProgram> {

    /**
     * Caches one row's two text views so that a recycled row skips findViewById.
     */
    public static class ViewHolder {
        public TextView title;
        public TextView date;
    }

    /**
     * Scratch value rewritten on every getView call, so after a call it holds the range text of
     * the last row built.
     */
    public String summary;
    public EpgListingAdapter(Vector<EpgProgram> data, Context context) {
        super(context, R.layout.epg_listing_row_item, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        EpgProgram epgListte = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.epg_listing_row_item, parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.program_name);
            viewHolder.date = (TextView) convertView.findViewById(R.id.program_date);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the text after the first space of each timestamp is kept, e.g. start "day 20:00"
        // and end "day 21:30" give "20:00 - 21:30". A value with no space, or one whose first
        // space is at index 0, adds nothing, so such a row can read just " - ".
        summary = "";
        int pos = epgListte.startTime.indexOf(" ");
        if(pos>0){
            summary = epgListte.startTime.substring(pos + 1);
        }
        summary = summary + " - ";

        int pos1 = epgListte.endTime.indexOf(" ");
        if(pos1>0){
            summary = summary + epgListte.endTime.substring(pos1 + 1);
        }

        viewHolder.title.setText(epgListte.title);
        viewHolder.date.setText(summary);

        return convertView;
    }
}
