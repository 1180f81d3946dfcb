/*
 * Opens the home screen under Robolectric and checks its apps panel end to end: the apps button
 * shows the panel, its grid lists the launchable apps as tiles, tapping a tile starts that app's
 * launch activity, and back closes the panel again.
 */
package com.dalvaria.meplayerib4k;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.koringa.cloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyAppsTest {

    @Test
    public void myAppsListsLaunchableAppsAndStartsTheOneTapped() {
        // Robolectric knows no icon of this app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("com.koringa.cloud", new ColorDrawable());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.my_apps_btn).performClick();
        // The panel is filled by posted work, so the paused main looper must run before the panel
        // and the grid are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.my_apps_panel).getVisibility());
        assertEquals("Apps", ((TextView) home.findViewById(R.id.myapps1)).getText().toString());

        GridView grid = home.findViewById(R.id.apps_grid_id);
        // The only launchable app here is this one.
        assertEquals(1, grid.getAdapter().getCount());
        View tile = grid.getAdapter().getView(0, null, grid);
        assertEquals("IPTV Player", ((TextView) tile.findViewById(R.id.app_name)).getText().toString());
        // This app is the only one listed, so its tile starts HomeActivity, the app's own launch
        // activity.
        grid.performItemClick(tile, 0, 0);
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // With the panel open, back hides it.
        home.onBackPressed();
        assertEquals(View.GONE, home.findViewById(R.id.my_apps_panel).getVisibility());
    }
}
