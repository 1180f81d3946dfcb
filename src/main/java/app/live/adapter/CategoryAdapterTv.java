package app.live.adapter;

import android.content.Context;

import java.util.Vector;

import app.live.StringAdapter;

/**
 * The category labels of the TV movie and series screens: one label row (R.id.label) per name, as
 * StringAdapter.
 */
public class CategoryAdapterTv extends StringAdapter {
    public CategoryAdapterTv(Context context, Vector<String> items) {
        super(context, items);
    }
}
