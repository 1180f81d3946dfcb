/*
 * Shows each Category as a row from one layout, with its title in the label and a lock icon that
 * is hidden when the category's locked flag is 0. Each getView call inflates a new row and ignores
 * convertView, so no row state carries over between positions.
 */
package app.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koringa.cloud.R;

import java.util.Vector;

public class CategoryAdapter2 extends ArrayAdapter<Category> {
    public Context context;
    public Vector<Category> items;

    public CategoryAdapter2(Context context, Vector<Category> items) {
        super(context, R.layout.category_text_item21, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.category_text_item21, parent, false);
        TextView tv = (TextView) rowView.findViewById(R.id.label);
        ImageView lock = (ImageView) rowView.findViewById(R.id.movie_lock);
        tv.setText(items.get(position).title);
        // Any locked value other than 0, such as 1 or -1, counts as locked and shows the icon.
        if(items.get(position).locked==0){
            lock.setVisibility(View.GONE);
        }else{
            lock.setVisibility(View.VISIBLE);
        }
        return rowView;
    }
}
