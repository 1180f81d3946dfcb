/*
 * Lets the user pick the main-screen style, grid or italic, from two checkboxes that act as a
 * pair. The choice goes under "stbmainscreen" in the "MainScreenPreferences" file, and
 * "stbmainscreengrid" is used when nothing is saved. Each click commits the value, shows the
 * restart-to-apply message, checks the tapped box and unchecks the other. D-pad UP on either box,
 * and LEFT on the grid box, move focus back to SettingActivity's list.
 */
package app.live;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.koringa.cloud.R;

public class MainScreenFragment extends Fragment {
    public boolean isTablet;
    public DisplayMetrics metrics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // x stays null if inflation throws, and onCreateView then returns null, leaving the
        // fragment with no view.
        View x = null;
        try {
            isTablet = getResources().getBoolean(R.bool.isTablet);
            metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager,metrics.densityDpi)) {

                x = inflater.inflate(R.layout.fragment_change_main_screen_tv, container, false);
            }else{
                if (isTablet) {
                    x = inflater.inflate(R.layout.fragment_change_main_screen, container, false);
                }else{
                    x = inflater.inflate(R.layout.fragment_change_main_screen_mobile, container, false);
                }
            }

            CheckBox first = (CheckBox) x.findViewById(R.id.grid_checkbox);
            CheckBox second = (CheckBox) x.findViewById(R.id.italic_checkbox);

            // The grid box returns focus to the list on both LEFT and UP. Returning false still
            // lets the key be handled normally.
            first.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == event.ACTION_DOWN) {
                        ((SettingActivity)getActivity()).focusSettingsList();
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == event.ACTION_DOWN) {
                        ((SettingActivity)getActivity()).focusSettingsList();
                    }

                    return false;
                }
            });

            // The italic box reacts to UP only; other keys pass through untouched.
            second.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == event.ACTION_DOWN) {
                        ((SettingActivity)getActivity()).focusSettingsList();
                    }
                    return false;
                }
            });

            SharedPreferences prefs = getActivity().getSharedPreferences("MainScreenPreferences", Context.MODE_PRIVATE);
            // With no saved value, for example after ClearCacheFragment cleared the file, the grid
            // box is checked. An unknown stored value leaves both boxes unchecked.
            String mainscreenPref = prefs.getString("stbmainscreen", "stbmainscreengrid");
            if (mainscreenPref.equals("stbmainscreengrid")) {
                first.setChecked(true);
            }
            if (mainscreenPref.equals("stbmainscreenitalic")) {
                second.setChecked(true);
            }

            first.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit() writes synchronously. The setting only takes effect after a
                    // restart, hence the message.
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("MainScreenPreferences", Context.MODE_PRIVATE).edit();
                    editor.putString("stbmainscreen", "stbmainscreengrid");
                    editor.commit();
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_restart_your_app_to_apply_changes), Toast.LENGTH_LONG).show();
                    // Re-checking after the CheckBox's own toggle keeps a tapped, already checked
                    // box checked.
                    first.setChecked(true);
                    if (second.isChecked()) {
                        second.setChecked(false);
                    }
                }
            });
            second.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirror of the grid handler, saving "stbmainscreenitalic".
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("MainScreenPreferences", Context.MODE_PRIVATE).edit();
                    editor.putString("stbmainscreen", "stbmainscreenitalic");
                    editor.commit();
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_restart_your_app_to_apply_changes), Toast.LENGTH_LONG).show();
                    second.setChecked(true);
                    if (first.isChecked()) {
                        first.setChecked(false);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return x;
    }

    public MainScreenFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }
}
