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

/**
 * Lists category names, showing a lock icon according to CategoryLockStore.lockStates.
 */
public class CategoryAdapter extends ArrayAdapter<String> {
    public Context context;
    public Vector<String> items;

    public CategoryAdapter(Context context, Vector<String> objects) {
        super(context, R.layout.text_item33,objects);
        this.context = context;
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call; convertView is never reused.
        View rowView = inflater.inflate(R.layout.text_item33, parent,false);
        TextView textView = (TextView) rowView.findViewById(R.id.cat_name);
        ImageView lock = (ImageView) rowView.findViewById(R.id.movie_lock);
        String s = items.get(position);
        textView.setText(s);
        try {
        	// A missing key or a value of 0 hides the lock; any other value shows it.
        	if (CategoryLockStore.lockStates.get(items.get(position)) != null) {
		        if (CategoryLockStore.lockStates.get(items.get(position)) == 0) {
		            lock.setVisibility(View.GONE);
		        } else {
		            lock.setVisibility(View.VISIBLE);
		        }
		    } else {
		        lock.setVisibility(View.GONE);
		    }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        
        return rowView;
    }
}
