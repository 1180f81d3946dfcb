/*
 * Decides on each click whether the device is a TV, from the UI mode service and the screen
 * density kept in the fragment, and starts the matching activity.
 */
package app.live;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalvaria.meplayerib4k.HideCatActivity;
import com.dalvaria.meplayerib4k.HideMobileCatActivity;
import com.dalvaria.meplayerib4k.HomeActivity;

/**
 * The manage-categories button opens the hide-categories screen of the device kind:
 * HideCatActivity on a TV, HideMobileCatActivity otherwise.
 */
public class ManageButtonClickListener implements View.OnClickListener {
    public final ManageCategoriesFragment fragment;

    public ManageButtonClickListener(ManageCategoriesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Activity activity = fragment.getActivity();
        // The check runs on every click, through the hosting activity's own system service.
        boolean tv = HomeActivity.isTvDevice((UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE), fragment.metrics.densityDpi);
        activity.startActivity(new Intent(activity, tv ? HideCatActivity.class : HideMobileCatActivity.class));
    }
}
