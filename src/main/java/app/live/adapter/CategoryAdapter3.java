package app.live.adapter;

import android.content.Context;

import java.util.Vector;

import app.live.StringAdapter;

/** The category labels of the phone live screens: one label row per name, as StringAdapter. */
public class CategoryAdapter3 extends StringAdapter {
    public CategoryAdapter3(Context context, Vector<String> items) {
        super(context, items);
    }
}
