package app.live;

import com.android.volley.Response;
import com.dalvaria.meplayerib4k.HideMobileCatActivity;

import org.json.JSONArray;

/**
 * The touch hide-categories screen's series categories, the last list it loads: each entry's
 * "category_name" goes into seriesCategories, then the three lists are shown.
 */
public class SeriesCategoriesListener implements Response.Listener<String> {
    public final HideMobileCatActivity activity;

    public SeriesCategoriesListener(HideMobileCatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            activity.seriesCategories.clear();
            JSONArray categories = new JSONArray(response);
            for (int i = 0; i < categories.length(); i++)
                activity.seriesCategories.add(categories.getJSONObject(i).getString("category_name"));
            activity.setupCategoryLists();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
