package lib.iptv.core.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.koringa.cloud.R;

import java.util.Vector;

import app.live.CategoryAdapter;

/**
 * The TV hide-categories rows: a box per category of the type, ticked while the category is shown.
 */
public class CategoryAdapter5 extends CategoryAdapter {

    public CategoryAdapter5(Context context, int resource, Vector<String> objects, String type) {
        super(context, resource, objects, type);
    }

    @Override
    public View bindHidden(View rowView, String name, boolean hidden) {
        CheckBox box = (CheckBox) rowView.findViewById(R.id.cat_checkbox);
        box.setText(name);
        box.setChecked(!hidden);
        return rowView;
    }
}
