/*
 * Stores which of two live TV types is chosen in the "ltt_pref_file" preferences file under
 * "ltt_key", as "ltt_set_normal" or "ltt_set_modern". onCreateView picks a layout by device form
 * and checks the box that matches the stored value. Each click shows a restart hint, saves the
 * value and leaves only the clicked box checked. A D-pad left press on either box sends focus to
 * the settings list of the host SettingActivity.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.koringa.cloud.R;

/**
 * Live TV Type Fragment
 * This fragment handles different live tv type view
 */
public class LiveTvTypeFragment extends Fragment {
    /**
     * Set from the isTablet resource on each onCreateView.
     */
    public boolean isTablet;
    /**
     * Filled from the default display so densityDpi can be passed to the TV check.
     */
    public DisplayMetrics displayMetrics;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        View view = null;
        // A device accepted by the TV check gets the TV layout regardless of isTablet.
        if (HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)){
            view = inflater.inflate(R.layout.fragment_live_tv_type_tv, container, false);
        }
        else if (isTablet){
            view = inflater.inflate(R.layout.fragment_live_tv_type, container, false);
        }
        else{
            view = inflater.inflate(R.layout.fragment_live_tv_typ_mobile, container, false);
        }
        
        // Layout inflation is outside this block and can throw to the caller; failures while
        // binding the boxes are printed and the view is returned anyway.
        try {
            final CheckBox box = (CheckBox) view.findViewById(R.id.p1_checkbox);
            final CheckBox c = (CheckBox) view.findViewById(R.id.p2_checkbox);

            SharedPreferences preferences = getActivity().getSharedPreferences("ltt_pref_file", Context.MODE_PRIVATE);
            // The default "ltt_set_normal" checks the first box until the user picks; an
            // unrecognised stored value leaves both unchecked.
            String liveTvType = preferences.getString("ltt_key", "ltt_set_normal");

            if (liveTvType.equals("ltt_set_normal")) {
                box.setChecked(true);
            }
            if (liveTvType.equals("ltt_set_modern")) {
                c.setChecked(true);
            }

            // A left press on key down moves focus to the settings list; returning false lets the
            // box still see the key.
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
                    // The hint is shown before the save. The value is committed synchronously
                    // right after, so it is stored by the time the listener returns.
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_restart_your_app_to_apply_changes), Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("ltt_pref_file", Context.MODE_PRIVATE).edit();
                    editor.putString("ltt_key", "ltt_set_normal");
                    editor.commit();
                    // Unchecking the other box before re-checking this one gives the same end
                    // state as the reverse order. Re-checking is needed because the click has
                    // already toggled this box.
                    if (c.isChecked()) c.setChecked(false);
                    box.setChecked(true);
                }
            });
            c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_restart_your_app_to_apply_changes), Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("ltt_pref_file", Context.MODE_PRIVATE).edit();
                    editor.putString("ltt_key", "ltt_set_modern");
                    editor.commit();
                    if (box.isChecked()) box.setChecked(false);
                    // Forces the modern box checked after the click's own toggle, so a repeat
                    // click cannot clear it.
                    c.setChecked(true);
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
