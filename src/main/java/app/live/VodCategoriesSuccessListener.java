/*
 * Fills the TV screen's movie names from the server's JSON array, then starts the series fetch,
 * whose listener hides the connecting indicator and sets up the adapters.
 */
package app.live;

import com.android.volley.Response;
import com.dalvaria.meplayerib4k.HideCatActivity;

import org.json.JSONArray;

/**
 * The TV hide-categories screen's movie categories: each entry's "category_name" goes into
 * vodCategories, then the series categories are fetched.
 */
public class VodCategoriesSuccessListener implements Response.Listener<String> {
    public final HideCatActivity activity;

    public VodCategoriesSuccessListener(HideCatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            // Clearing first lets a repeated load replace the list rather than append to it.
            activity.vodCategories.clear();
            JSONArray categories = new JSONArray(response);
            for (int i = 0; i < categories.length(); i++)
                activity.vodCategories.add(categories.getJSONObject(i).getString("category_name"));
            HideCatActivity.fetchSeriesCategories(activity);
        } catch (Exception e) {
            // Any parse failure skips the series fetch.
            e.printStackTrace();
        }
    }
}
