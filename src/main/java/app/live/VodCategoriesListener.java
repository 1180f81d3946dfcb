/*
 * Fills the touch screen's movie names from the server's JSON array and hands over to the series
 * request, which later shows all lists.
 */
package app.live;

import com.android.volley.Response;
import com.dalvaria.meplayerib4k.HideMobileCatActivity;

import org.json.JSONArray;

/**
 * The touch hide-categories screen's movie categories: each entry's "category_name" goes into
 * movieCategories, then the series categories are loaded.
 */
public class VodCategoriesListener implements Response.Listener<String> {
    public final HideMobileCatActivity activity;

    public VodCategoriesListener(HideMobileCatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            // Cleared first so a repeated load does not append duplicates.
            activity.movieCategories.clear();
            JSONArray categories = new JSONArray(response);
            for (int i = 0; i < categories.length(); i++)
                activity.movieCategories.add(categories.getJSONObject(i).getString("category_name"));
            activity.loadSeriesCategories();
        } catch (Exception e) {
            // Bad JSON or a missing category_name ends here, and the series categories are not
            // requested.
            e.printStackTrace();
        }
    }
}
