/*
 * Supplies the rows for a category list in one of two modes, chosen by which constructor built the
 * adapter. With the short constructor, section stays null and getView shows or hides each row's
 * movie_lock icon from CategoryLockStore.lockStates. With the four-argument constructor, section
 * comes from BlockedCategoryStore, and bindHidden draws a lock or allow image according to whether
 * that store reports the category as hidden. A fresh row view is inflated on every getView call.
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

import app.live.storage.BlockedCategoryStore;

import java.util.Vector;

public class CategoryAdapter extends ArrayAdapter<String> {
    public Context context;
    public Vector<String> items;
    /**
     * Row layout, used by getView. Only the four-argument constructor replaces this default.
     */
    public int resource = R.layout.text_item33;
    /** The hidden-category section of the rows' type; null for the lock rows. */
    public String section;

    /**
     * The same Vector is passed to ArrayAdapter and kept in items, so getView reads the same list
     * the adapter counts.
     */
    public CategoryAdapter(Context context, Vector<String> objects) {
        super(context, R.layout.text_item33,objects);
        this.context = context;
        items = objects;
    }

    /**
     * The touch hide-categories rows: each category of the type ("live", "vod" or "series") with
     * the lock while it is hidden, else the allow mark.
     */
    public CategoryAdapter(Context context, int resource, Vector<String> objects, String type) {
        this(context, objects);
        this.resource = resource;
        // A non-null section switches getView into the hidden-category mode.
        section = BlockedCategoryStore.sectionOf(type);
    }

    /**
     * Fills one hidden-mode row. The content description ("lockit" or "allowit") carries the same
     * state as the image.
     */
    public View bindHidden(View rowView, String name, boolean hidden) {
        ((TextView) rowView.findViewById(R.id.cat_name)).setText(name);
        ImageView image = (ImageView) rowView.findViewById(R.id.cat_img);
        image.setBackgroundResource(hidden ? R.drawable.lock_pic : R.drawable.allow_pic);
        image.setContentDescription(hidden ? "lockit" : "allowit");
        return rowView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a new row from resource.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(resource, parent,false);
        if (section != null)
            return bindHidden(rowView, items.get(position), new BlockedCategoryStore(context).isHidden(items.get(position), section));
        TextView textView = (TextView) rowView.findViewById(R.id.cat_name);
        ImageView lock = (ImageView) rowView.findViewById(R.id.movie_lock);
        String s = items.get(position);
        textView.setText(s);
        try {
        	// The lock shows only when the map holds a value other than 0 for this name. A missing
        	// entry or 0 hides it. Any exception is logged, and the row is returned without its
        	// lock state.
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
