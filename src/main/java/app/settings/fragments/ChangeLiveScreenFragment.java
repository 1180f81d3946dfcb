/*
 * Offers a choice between two live screen styles and stores it in the "LiveScreenPreferences" file
 * under "Livemainscreen", as "Livescreenclassic" or "Livescreennormal". onCreateView picks a
 * layout by device form and wires key handling on the two boxes. It then checks the box that
 * matches the stored value and sets click handlers that save the choice and leave only the clicked
 * box checked. Key presses send focus back to the settings list of the host SettingActivity, so
 * the fragment expects that activity as its host.
 */
package app.settings.fragments;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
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
 * Change Live Screen Fragment
 * This fragment handles the live screen layout choice
 */
public class ChangeLiveScreenFragment extends Fragment {
    /**
     * Set from the isTablet resource on each onCreateView.
     */
    public boolean isTablet;
    /**
     * Filled from the default display; its densityDpi is passed to the TV check.
     */
    public DisplayMetrics displayMetrics;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Inflation sits inside this block, so any failure is printed and the method may return
        // null, or a view that is only partly wired.
        try {
            isTablet = getResources().getBoolean(R.bool.isTablet);
            displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);

            // The TV check wins over the tablet flag; the mobile layout is used only when both are
            // false.
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                view = inflater.inflate(R.layout.fragment_change_live_screen_tv, container, false);
            } else if (isTablet) {
                view = inflater.inflate(R.layout.fragment_change_live_screen, container, false);
            } else {
                view = inflater.inflate(R.layout.fragment_change_live_screen_mobile, container, false);

            }

            final CheckBox box = (CheckBox) view.findViewById(R.id.lite_checkbox);
            final CheckBox c = (CheckBox) view.findViewById(R.id.general_checkbox);

            // On the lite box, both left and up on key down move focus to the settings list;
            // returning false lets the box still handle the key.
            box.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity) getActivity()).focusSettingsList();
                    }
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity) getActivity()).focusSettingsList();
                    }
                    return false;
                }
            });
            // This box reacts only to up, so a left press here passes on without moving focus.
            c.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity) getActivity()).focusSettingsList();
                    }
                    return false;
                }
            });

            SharedPreferences preferences = getActivity().getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE);
            // With no stored value the default selects the general box, so the first launch shows
            // the normal style checked. Any other stored string leaves both boxes unchecked.
            String liveScreen = preferences.getString("Livemainscreen", "Livescreennormal");
            Log.d("FragmentChangeLiveScree", "onCreateView: "+liveScreen);
            if (liveScreen.equals("Livescreenclassic")) {
                box.setChecked(true);
            }
            if (liveScreen.equals("Livescreennormal")) {
                c.setChecked(true);
            }

            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE).edit();
                    editor.putString("Livemainscreen", "Livescreenclassic");
                    editor.commit();
                    // The box toggles itself before this listener runs. Setting it true again
                    // stops a second click on the checked box from clearing it, and unchecking the
                    // other keeps exactly one choice.
                    box.setChecked(true);
                    if (c.isChecked()) c.setChecked(false);
                }
            });
            c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE).edit();
                    editor.putString("Livemainscreen", "Livescreennormal");
                    editor.commit();
                    // Mirrors the lite handler: a synchronous save first, then the same
                    // radio-style update of the pair.
                    c.setChecked(true);
                    if (box.isChecked()) box.setChecked(false);
                }
            });
        } catch (Exception ex) {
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
