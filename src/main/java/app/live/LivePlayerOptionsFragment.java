/*
 * Lets the user pick the live-stream player from three checkboxes that behave like a radio group.
 * The choice is stored as a string under "liveappplayer1" in the "liveplayerPreferences1" file,
 * and "liveexoplayer1" is used when nothing is saved. The views are wired by their resource ids,
 * not by their variable names: vlcButton is android_player_checkbox and saves
 * "liveandroidplayer1", while andButton is vlc_player_checkbox and saves "livevlcplayer1". Each
 * click writes the preference synchronously, checks its own box and unchecks the other two.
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

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.koringa.cloud.R;

public class LivePlayerOptionsFragment extends Fragment {
    public boolean isTablet;
    public DisplayMetrics metrics;

    public LivePlayerOptionsFragment() {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        isTablet = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        int x;
        // Same layout rule as the other settings fragments: a TV layout first, then a tablet or
        // phone layout chosen by the isTablet resource.
        if (HomeActivity.isTvDevice(uiModeManager,metrics.densityDpi)) {
            x = R.layout.fragment_live_player_options_tv;
        }else{
            x = isTablet ? R.layout.fragment_live_player_options : R.layout.fragment_live_player_options_mobile;
        }
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(x, container, false);
        try{
            final CheckBox vlcButton = (CheckBox) rootView.findViewById(R.id.android_player_checkbox);

            final CheckBox exoButton = (CheckBox) rootView.findViewById(R.id.exo_player_checkbox);
            final CheckBox andButton = (CheckBox) rootView.findViewById(R.id.vlc_player_checkbox);

            SharedPreferences prefs = getActivity().getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
            // After ClearCacheFragment has emptied this file, the default applies and the exo box
            // is checked. A stored value that matches none of the three leaves every box
            // unchecked.
            String playerPref = prefs.getString("liveappplayer1", "liveexoplayer1");
            if(playerPref.equals("liveandroidplayer1")) {
                vlcButton.setChecked(true);
            }
            if(playerPref.equals("liveexoplayer1")) {
                exoButton.setChecked(true);
            }
            if(playerPref.equals("livevlcplayer1")) {
                andButton.setChecked(true);
            }

            // Only this first box sends a D-pad LEFT press back to SettingActivity's list.
            // Returning false lets the key go on to normal handling.
            vlcButton.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == event.ACTION_DOWN) {
                        ((SettingActivity)getActivity()).focusSettingsList();
                    }
                    return false;
                }
            });

            // commit() writes the choice before returning. setChecked(true) runs after the
            // CheckBox's own toggle, so tapping an already checked box leaves it checked instead
            // of clearing it.
            vlcButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE).edit();
                    editor.putString("liveappplayer1", "liveandroidplayer1");
                    editor.commit();
                    vlcButton.setChecked(true);
                    if(exoButton.isChecked()){
                        exoButton.setChecked(false);
                    }
                    if(andButton.isChecked()){
                        andButton.setChecked(false);
                    }
                }
            });

            // Same pattern for the exo option; it clears the other two boxes.
            exoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE).edit();
                    editor.putString("liveappplayer1", "liveexoplayer1");
                    editor.commit();
                    exoButton.setChecked(true);
                    if(andButton.isChecked()){
                        andButton.setChecked(false);
                    }
                    if(vlcButton.isChecked()){
                        vlcButton.setChecked(false);
                    }
                }
            });

            // Same pattern for andButton, which saves "livevlcplayer1".
            andButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE).edit();
                    editor.putString("liveappplayer1", "livevlcplayer1");
                    editor.commit();
                    andButton.setChecked(true);
                    if(vlcButton.isChecked()){
                        vlcButton.setChecked(false);
                    }
                    if(exoButton.isChecked()){
                        exoButton.setChecked(false);
                    }
                }
            });
        }catch (Exception ex){
            // If any checkbox id is missing, the exception is logged, the listeners after that
            // point are not attached, and the layout is still returned.
            ex.printStackTrace();
        }
        return  rootView;
    }

}
