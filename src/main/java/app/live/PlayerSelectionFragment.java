/*
 * A settings page where the user picks one of three video players. The choice is stored under
 * "appplayer" in the private "playerPreferences" SharedPreferences as "vodijkplayer",
 * "vodexoplayer" or "vodvlcplayer". onCreateView inflates a TV, tablet or phone layout and ticks
 * the box that matches the saved value. Each box gets a click handler that saves its value and
 * unchecks the other two, so the three CheckBoxes behave like a radio group. The TV and non-TV
 * branches differ only in the layout they inflate.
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

public class PlayerSelectionFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

  /**
   * Filled in onCreateView and used only there to decide whether the device counts as a TV.
   */
  public DisplayMetrics metrics;
  public boolean isTablet ;

    public PlayerSelectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onDetach() {
        // only flags the callback as handled
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // isTablet chooses the layout only on the non-TV branch.
      isTablet = getResources().getBoolean(R.bool.isTablet);
      metrics = new DisplayMetrics();
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
      UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
      boolean isTv = HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi);
      if (isTv){
        View tvView = inflater.inflate(R.layout.fragment_video_player_tv, container, false);

        try {
          // The checkboxes are final because the anonymous listeners below capture them in order
          // to uncheck one another.
          final  CheckBox androidPlayer = (CheckBox) tvView.findViewById(R.id.android_player_checkbox);
          final  CheckBox exoplayer = (CheckBox) tvView.findViewById(R.id.exo_player_checkbox);
          final  CheckBox vlcplayer = (CheckBox) tvView.findViewById(R.id.vlc_player_checkbox);

          // With nothing saved, "vodexoplayer" is assumed, so the exo box
          // starts checked. An unrecognised saved value leaves all three unchecked.
          SharedPreferences settings = getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
          String playertoSelect = settings.getString("appplayer", "vodexoplayer");

          if(playertoSelect.equals("vodijkplayer")) androidPlayer.setChecked(true);
          if(playertoSelect.equals("vodexoplayer")) exoplayer.setChecked(true);
          if(playertoSelect.equals("vodvlcplayer")) vlcplayer.setChecked(true);

          // Only the first checkbox sends D-pad left back to the SettingActivity list. The cast
          // fails if the fragment sits in another activity, and returning false keeps the key's
          // default handling.
          androidPlayer.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
              if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN){
                ((SettingActivity)(getActivity())).focusSettingsList();
              }
              return false;
            }
          });

          // A CheckBox toggles itself before onClick runs, so clicking the already-ticked box
          // would untick it; setChecked(true) turns it back on. After any click, exactly one box
          // is ticked. commit writes the value before returning, so the choice is stored even if
          // the screen closes right after.
          androidPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              SharedPreferences settings = getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
              SharedPreferences.Editor editor = settings.edit();
              editor.putString("appplayer", "vodijkplayer");
              editor.commit();
              androidPlayer.setChecked(true);

              if(exoplayer.isChecked()) exoplayer.setChecked(false);
              if(vlcplayer.isChecked())  vlcplayer.setChecked(false);
            }
          });

          // The same pattern for the exo box: save "vodexoplayer", force this box on, then clear
          // the other two. The order of the two unchecks does not matter.
          exoplayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              SharedPreferences settings = getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
              SharedPreferences.Editor editor = settings.edit();
              editor.putString("appplayer", "vodexoplayer");
              editor.commit();
              exoplayer.setChecked(true);

              if(vlcplayer.isChecked())  vlcplayer.setChecked(false);
              if(androidPlayer.isChecked()) androidPlayer.setChecked(false);
            }
          });

          // The same pattern for the vlc box, saving "vodvlcplayer".
          vlcplayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              SharedPreferences settings = getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
              SharedPreferences.Editor editor = settings.edit();
              editor.putString("appplayer", "vodvlcplayer");
              editor.commit();
              vlcplayer.setChecked(true);

              if(androidPlayer.isChecked()) androidPlayer.setChecked(false);
              if(exoplayer.isChecked())  exoplayer.setChecked(false);
            }
          });
        }catch (Exception e){
          // If any checkbox id is missing from the layout, the NullPointerException lands here,
          // and the view is returned without some or all of its listeners.
          e.printStackTrace();
        }
        return tvView;

      }else {
        // Inflate the layout for this fragment
        int fragmentLayout = isTablet ? R.layout.fragment_video_player : R.layout.fragment_video_player_mobile;
        // The phone and tablet layouts use the same preference key, default and handlers as TV, so
        // a choice made on one layout is read back by the other.
        View view = inflater.inflate(fragmentLayout, container, false);
        try {
            final  CheckBox androidPlayer = (CheckBox) view.findViewById(R.id.android_player_checkbox);
            final  CheckBox exoplayer = (CheckBox) view.findViewById(R.id.exo_player_checkbox);
            final  CheckBox vlcplayer = (CheckBox) view.findViewById(R.id.vlc_player_checkbox);

          SharedPreferences settings = getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
          String playertoSelect = settings.getString("appplayer", "vodexoplayer");

            if(playertoSelect.equals("vodijkplayer")) androidPlayer.setChecked(true);
            if(playertoSelect.equals("vodexoplayer")) exoplayer.setChecked(true);
            if(playertoSelect.equals("vodvlcplayer")) vlcplayer.setChecked(true);

          // Here too, only D-pad left on the first box is intercepted; up, down and right fall
          // through to normal focus handling.
          androidPlayer.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
              if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN){
                ((SettingActivity)(getActivity())).focusSettingsList();
              }
              return false;
            }
          });

            // Each handler fetches the preferences from getActivity() at click time instead of
            // reusing the settings object loaded above.
            androidPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  SharedPreferences settings = getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
                  SharedPreferences.Editor editor = settings.edit();
                    editor.putString("appplayer", "vodijkplayer");
                    editor.commit();
                    androidPlayer.setChecked(true);

                    if(exoplayer.isChecked()) exoplayer.setChecked(false);
                    if(vlcplayer.isChecked())  vlcplayer.setChecked(false);
                }
            });

            exoplayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  SharedPreferences settings = getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
                  SharedPreferences.Editor editor = settings.edit();
                    editor.putString("appplayer", "vodexoplayer");
                    editor.commit();
                    exoplayer.setChecked(true);

                    if(vlcplayer.isChecked())  vlcplayer.setChecked(false);
                    if(androidPlayer.isChecked()) androidPlayer.setChecked(false);
                }
            });

            vlcplayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  SharedPreferences settings = getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
                  SharedPreferences.Editor editor = settings.edit();
                    editor.putString("appplayer", "vodvlcplayer");
                    editor.commit();
                    vlcplayer.setChecked(true);

                    if(androidPlayer.isChecked()) androidPlayer.setChecked(false);
                    if(exoplayer.isChecked())  exoplayer.setChecked(false);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
      }
    }

}
