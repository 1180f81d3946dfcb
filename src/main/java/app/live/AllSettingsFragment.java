/*
 * Shows a single button that opens the device's system Settings screen, using a TV, tablet or
 * phone layout chosen when the view is created. A click starts the platform settings action.
 * Pressing D-pad left on the button asks the hosting SettingActivity to move focus back to its
 * settings list.
 */
package app.live;

import android.app.UiModeManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.koringa.cloud.R;

public class AllSettingsFragment extends Fragment {
    public DisplayMetrics metrics;
    public boolean isTablet;

    @Override
    public void onDetach() {
        super.onDetach();
    }



    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout choice needs both the tablet resource flag and the display density, so both
        // are read before inflating.
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.metrics);

        // The TV layout wins whenever HomeActivity.isTvDevice accepts the UI mode service and the
        // density; otherwise isTablet picks between the tablet and phone layouts.
        int layoutResId = HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService("uimode"), metrics.densityDpi)
                ? R.layout.fragment_all_settings_tv
                : (isTablet ? R.layout.fragment_all_settings : R.layout.fragment_all_settings_mobile);

        View v = layoutInflater.inflate(layoutResId, viewGroup, false);

        Button btn = (Button) v.findViewById(R.id.open_all_settings_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system Settings app through the platform's general settings action,
                // with request code 0.
                startActivityForResult(new Intent("android.settings.SETTINGS"), 0);
            }
        });
        btn.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down of D-pad left acts, so one press moves focus once; the host
                // activity must be a SettingActivity or the cast throws.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    ((SettingActivity) getActivity()).focusSettingsList();
                }
                // Returning false leaves the event unconsumed, so default key handling still runs
                // after the list is asked to take focus.
                return false;
            }
        });

        return v;
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            String string = getArguments().getString("param1");
            String string2 = getArguments().getString("param2");
        }
    }

}
