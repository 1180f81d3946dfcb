/*
 * Stores one of two values, "loadonruntime" or "loadallinone", in the "sortContentPreferences"
 * file under "contenttype". onCreateView picks a layout by device form and checks the box that
 * matches the stored value. It wires clicks that save the value, show a long restart hint and
 * leave only the clicked box checked. A D-pad left press on either box hands focus to the settings
 * list of the host SettingActivity.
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
 * Content Strategy Fragment
 * This fragment handles Content strategy
 */
public class ContentStrategyFragment extends Fragment {
    /**
     * Set from the isTablet resource each time the view is created.
     */
    public boolean isTablet;
    /**
     * Filled from the default display; only densityDpi is read, for the TV check.
     */
    public DisplayMetrics displayMetrics;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        View view = null;
        // The TV check runs before the tablet flag, so it takes priority whenever both would
        // apply.
        if (HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)){
            view = inflater.inflate(R.layout.fragment_content_strategy_androidtv, container, false);
        }
        else if (isTablet){
            view = inflater.inflate(R.layout.fragment_content_strategy, container, false);
        }
        else{
            view = inflater.inflate(R.layout.fragment_content_strategy_mobile, container, false);
        }
        
        // Inflation is outside this block, so a layout error propagates; errors while binding the
        // boxes are printed and the view is still returned.
        try {
            final CheckBox box = (CheckBox) view.findViewById(R.id.p1_checkbox);
            final CheckBox c = (CheckBox) view.findViewById(R.id.p2_checkbox);

            SharedPreferences preferences = getActivity().getSharedPreferences("sortContentPreferences", Context.MODE_PRIVATE);
            // The default is "loadallinone", so before any choice is made the second box shows as
            // checked. A stored value matching neither string leaves both unchecked.
            String contentType = preferences.getString("contenttype", "loadallinone");

            if (contentType.equals("loadonruntime")) {
                box.setChecked(true);
            }
            if (contentType.equals("loadallinone")) {
                c.setChecked(true);
            }

            // A left press on key down moves focus to the settings list; returning false lets the
            // box still process the key.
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
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("sortContentPreferences", Context.MODE_PRIVATE).edit();
                    editor.putString("contenttype", "loadonruntime");
                    // commit writes synchronously, so the value is stored before the hint appears.
                    editor.commit();
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_restart_your_app_to_apply_changes_recommended), Toast.LENGTH_LONG).show();
                    // The click has already toggled the box, so it is forced back to checked; a
                    // repeat click therefore keeps it selected, and the other box is cleared.
                    box.setChecked(true);
                    if (c.isChecked()) c.setChecked(false);
                }
            });
            c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("sortContentPreferences", Context.MODE_PRIVATE).edit();
                    editor.putString("contenttype", "loadallinone");
                    editor.commit();
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_restart_your_app_to_apply_changes_recommended), Toast.LENGTH_LONG).show();
                    // Same radio-style update as the first box, with the roles of the two boxes
                    // swapped.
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
