/*
 * Lists every launcher-visible app on the device in a grid and starts the one the user picks.
 * onCreateView asks the package manager for activities matching MAIN with the LAUNCHER category
 * and stores them in resolvedApps, then attaches an AppAdapter that reads that shared list for its
 * count, items and each cell's icon and label. The list must be filled before the adapter is
 * attached. It is fetched only when the view is created, so apps installed later appear only after
 * the view is rebuilt. An item click looks up the package again and starts its launch intent.
 */
package app.live;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.koringa.cloud.R;

import java.util.List;

public class AppListFragment extends Fragment {

    public AppAdapter adapter;
    public GridView appsGrid;
    public DisplayMetrics metrics;
    public List<ResolveInfo> resolvedApps;
    public boolean isTablet;

    /**
     * The adapter reads the enclosing fragment's resolvedApps list rather than keeping its own
     * copy; it keeps the context only to reach the package manager for icons and labels.
     */
    public class AppAdapter extends BaseAdapter {
        public Context context;
        public LayoutInflater inflater;

        @Override
        public int getCount() {
            return AppListFragment.this.resolvedApps.size();
        }

        public AppAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getItem(int i) {
            return AppListFragment.this.resolvedApps.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Positions serve as ids, so an id identifies the same app only while the list stays
            // unchanged.
            return (long) i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A cell is inflated only when no recycled view is passed in. The TV, tablet or phone
            // cell layout is chosen with the same test as the grid, and the null parent means the
            // cell gets no layout params from the grid at inflation.
            if (view == null) {
                view = HomeActivity.isTvDevice((UiModeManager) AppListFragment.this.getActivity().getSystemService("uimode"), 
                    AppListFragment.this.metrics.densityDpi) ? 
                    this.inflater.inflate(R.layout.apps_grid_item_tv, null) : 
                    (AppListFragment.this.isTablet ? 
                        this.inflater.inflate(R.layout.apps_grid_item, null) : 
                        this.inflater.inflate(R.layout.apps_grid_item_mobile, null));
            }
            // Any lookup failure, such as a package removed after the query, is logged and the
            // cell is returned as it is, so a recycled cell keeps the icon and label it showed
            // last.
            try {
                ImageView appLogo = (ImageView) view.findViewById(R.id.app_logo);
                TextView appName = (TextView) view.findViewById(R.id.app_name);
                appLogo.setImageDrawable(this.context.getPackageManager().getApplicationIcon(
                    AppListFragment.this.resolvedApps.get(i).activityInfo.packageName));
                // The package name also serves as the icon's accessibility description.
                appLogo.setContentDescription(AppListFragment.this.resolvedApps.get(i).activityInfo.packageName);
                appName.setText(this.context.getPackageManager()
                    .getApplicationLabel(AppListFragment.this.resolvedApps.get(i).activityInfo.applicationInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
        // Logs every input to the layout choice: the tablet flag, density dpi, density scale, and
        // screen width and height in pixels.
        Log.d("AppListFragment", "onCreate: " + this.isTablet + " " + this.metrics.densityDpi + " " 
            + this.metrics.density + " " + this.metrics.widthPixels + " " + this.metrics.heightPixels);

        int gridLayoutId = HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService("uimode"), metrics.densityDpi)
                ? R.layout.system_apps_grid_tv
                : (this.isTablet ? R.layout.system_apps_grid : R.layout.system_apps_grid_mobile);

        View view = layoutInflater.inflate(gridLayoutId, viewGroup, false);

        try {
            // The title is found through getActivity(), not in the inflated view; any failure only logs and
            // leaves the title as it was.
            TextView title = (TextView) getActivity().findViewById(R.id.myapps1);
            title.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "santor.otf"));
            title.setText(getResources().getString(R.string.system_apps));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every activity that can be started from the launcher
        Intent launchIntent = new Intent("android.intent.action.MAIN", null);
        launchIntent.addCategory("android.intent.category.LAUNCHER");
        // Flag 0 adds no extra match filtering; a package with several launcher activities
        // contributes one entry for each of them.
        this.resolvedApps = getActivity().getPackageManager().queryIntentActivities(launchIntent, 0);

        this.appsGrid = (GridView) view.findViewById(R.id.apps_grid_id);
        this.adapter = new AppAdapter(view.getContext());
        this.appsGrid.setAdapter(this.adapter);
        this.appsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // The clicked position indexes the same list the adapter displayed.
                ResolveInfo resolveInfo = AppListFragment.this.resolvedApps.get(i);
                // This starts the package's default launch intent, which need not be the exact
                // activity listed in the cell; request code 9800 tags the launch.
                Intent launchAppIntent = AppListFragment.this.getActivity().getPackageManager()
                        .getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
                AppListFragment.this.startActivityForResult(launchAppIntent, 9800);
            }
        });
        // Focusing the grid at once lets D-pad users move through the apps without touching the
        // screen.
        this.appsGrid.requestFocus();
        return view;
    }
}
