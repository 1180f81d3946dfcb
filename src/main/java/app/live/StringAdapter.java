/*
 * Shows plain strings, one per row, in the label of a single row layout, inflating a new row on
 * every getView call instead of reusing convertView.
 */
package app.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.koringa.cloud.R;

import java.util.Vector;

public class StringAdapter extends ArrayAdapter<String> {
    public Context context;
    public Vector<String> items;

    public StringAdapter(Context context, Vector<String> items) {
        super(context, R.layout.category_text_item24, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.category_text_item24, parent, false);
        TextView tv = (TextView) rowView.findViewById(R.id.label);
        // items is the same Vector handed to the superclass, so position indexes the list whose
        // size the adapter reports.
        tv.setText(items.get(position));
        return rowView;
    }
}
