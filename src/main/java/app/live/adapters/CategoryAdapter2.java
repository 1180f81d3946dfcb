package app.live.adapters;

import android.content.Context;

import java.util.Vector;

import app.live.CategoryAdapter;

/** The category names of the M3U TV-box screens off TV (rows with cat_name), as CategoryAdapter. */
public class CategoryAdapter2 extends CategoryAdapter {
    public CategoryAdapter2(Context context, Vector<String> items) {
        super(context, items);
    }
}
