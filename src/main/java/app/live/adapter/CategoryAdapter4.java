package app.live.adapter;

import android.content.Context;

import java.util.Vector;

import app.live.StringAdapter;

/** The category labels of the phone movie and series screens: one label row per name, as StringAdapter. */
public class CategoryAdapter4 extends StringAdapter {
    public CategoryAdapter4(Context context, Vector<String> items) {
        super(context, items);
    }
}
