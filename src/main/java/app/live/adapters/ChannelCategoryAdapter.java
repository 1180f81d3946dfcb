package app.live.adapters;

import android.content.Context;

import java.util.Vector;

import app.live.CategoryAdapter;

/** The category names of the M3U TV-box screens on TV (rows with cat_name), as CategoryAdapter. */
public class ChannelCategoryAdapter extends CategoryAdapter {
    public ChannelCategoryAdapter(Context context, Vector<String> items) {
        super(context, items);
    }
}
