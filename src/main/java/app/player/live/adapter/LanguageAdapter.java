/*
 * Adapts a list of LanguageItem rows for the language page.
 */
package app.player.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.player.live.model.LanguageItem;

import java.util.Vector;

/**
 * Shows each language's name in the given row layout, a single TextView.
 */
public class LanguageAdapter extends ArrayAdapter<LanguageItem> {

    public LanguageAdapter(Context context, int rowLayout, Vector<LanguageItem> languages) {
        super(context, rowLayout, languages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout must be a lone TextView, because the cast needs it.
        TextView row = (TextView) super.getView(position, convertView, parent);
        // Replaces ArrayAdapter's default toString text with the language's name.
        row.setText(getItem(position).name);
        return row;
    }
}
