/*
 * Shows a two-choice auto boot setting and keeps it in the "setautobootoption" preferences file
 * under the key "currentbootornot". onCreateView picks one of three layouts by device form and
 * checks the box that matches the stored value. It then wires both boxes so that a click writes
 * "setyes" or "setno" and leaves only the clicked box checked. A D-pad left press on either box
 * sends focus back to the settings list of the host SettingActivity, so the fragment expects that
 * activity as its host.
 */
package app.settings.fragments;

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

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.koringa.cloud.R;

/**
 * Auto Boot Fragment
 * Settings page for the auto boot option.
 */
public class AutoBootFragment extends Fragment {
    /**
     * Read from the isTablet resource on each onCreateView; false until the first view is built.
     */
    public boolean isTablet;
    /**
     * Filled from the default display on each onCreateView; its densityDpi feeds the TV check.
     */
    public DisplayMetrics displayMetrics;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        View view = null;
        // The TV check runs first, so a device it accepts gets the TV layout even when isTablet is
        // true; only after that does the tablet flag choose between the tablet and mobile layouts.
        if (HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)){
            view = inflater.inflate(R.layout.fragment_auto_boot_up_tv, container, false);
        }
        else if (isTablet){
            view = inflater.inflate(R.layout.fragment_auto_boot_up, container, false);
        }
        else{
            view = inflater.inflate(R.layout.fragment_auto_boot_up_mobile, container, false);
        }

        // Inflation sits outside this block, so a layout failure propagates to the caller. A
        // failure while wiring the boxes is only printed, and the view is returned with whatever
        // listeners were already set.
        try {
            final CheckBox box = (CheckBox) view.findViewById(R.id.p1_checkbox);
            final CheckBox c = (CheckBox) view.findViewById(R.id.p2_checkbox);

            // The default is empty, so neither box is checked
            // until the user picks once. Any other stored value also leaves both unchecked.
            SharedPreferences preferences = getActivity().getSharedPreferences("setautobootoption", Context.MODE_PRIVATE);
            String bootopt = preferences.getString("currentbootornot", "");
            if (bootopt.equals("setyes")) {
                box.setChecked(true);
            }
            if (bootopt.equals("setno")) {
                c.setChecked(true);
            }

            // A left press on key down hands focus to the settings list, and returning false lets
            // the box still handle the key itself. The cast requires the host activity to be a
            // SettingActivity.
            box.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity)getActivity()).focusSettingsList();
                    }
                    return false;
                }
            });
            c.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity)getActivity()).focusSettingsList();
                    }
                    return false;
                }
            });

            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // commit writes synchronously, so the choice is saved before the boxes change.
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("setautobootoption", Context.MODE_PRIVATE).edit();
                    editor.putString("currentbootornot", "setyes");
                    editor.commit();

                    // A CheckBox toggles itself before its click listener runs, so a click on an
                    // already checked box would leave it unchecked. Forcing it true here and
                    // clearing the other box makes the pair act like radio buttons.
                    box.setChecked(true);
                    if (c.isChecked()) c.setChecked(false);
                }
            });
            c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("setautobootoption", Context.MODE_PRIVATE).edit();
                    editor.putString("currentbootornot", "setno");
                    editor.commit();
                    c.setChecked(true);
                    if (box.isChecked()) box.setChecked(false);
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Arguments are read but not used
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }
}
