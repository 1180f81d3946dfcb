/*
 * A settings page that reports whether the device has a network connection and whether the active
 * network is Wi-Fi or Ethernet. onCreateView picks a TV, tablet or phone layout, binds the same
 * six views in each, wires identical listeners and runs updateNetworkInfo once. The check button
 * reruns that update after a two-second spinner, and the other button opens the system Wi-Fi
 * settings. D-pad key listeners hand focus back to the hosting SettingActivity's list, so the
 * fragment must live in that activity. Results are kept in public fields as well as shown on
 * screen.
 */
package app.live;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.koringa.cloud.R;

public class NetworkStatusFragment extends Fragment {
  /**
   * Keeps its last value when the active network is neither Wi-Fi nor Ethernet, and stays empty
   * until one of those is seen.
   */
  public String networkTypeLabel = "";
  public DisplayMetrics metrics;
  public boolean isTablet ;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Holds the result of the latest updateNetworkInfo run; it is false until the first run.
     */
    public boolean connected = false;
    public String statusLabel = "";
  /**
   * The view fields are bound in onCreateView, and updateNetworkInfo and the click handlers depend
   * on them being set.
   */
  public TextView statusText;
  public TextView typeText;
  public ImageView networkIcon;
  public ProgressBar progressBar;
  public Button checkButton;
  public Button openSettingsButton;

    public NetworkStatusFragment() {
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

    /**
     * Reads the active network to set the type label and icon, then scans every network to set the
     * connected flag, and writes both to the status and type views. It needs an attached activity
     * and bound views. If either is missing, the resulting exception is caught by the outer try
     * and the views stay as they were.
     */
    public final void updateNetworkInfo() {
        try {
          ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
          if (activeNetInfo != null){
            // Only Wi-Fi and Ethernet change the label and icon. Mobile data, or no active network
            // at all, leaves both untouched, while the connected flag below can still come out
            // true.
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
              networkTypeLabel = getResources().getString(R.string.wifi);
              networkIcon.setBackgroundResource(R.drawable.wifi_net);
            }
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
              networkTypeLabel = getResources().getString(R.string.ethernet_wire);
              networkIcon.setBackgroundResource(R.drawable.ethernet_net);
            }
          }
          // any network in the CONNECTED state counts as connected
          Context context = getActivity();
          // A failure while querying connectivity is caught locally. isConnected then stays false,
          // and the screen shows the not-connected text rather than skipping the update.
          boolean isConnected = false;
          try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivity != null) {
              NetworkInfo[] infos = connectivity.getAllNetworkInfo();

              if (infos != null) {
                for (int i = 0; i < infos.length; i++) {
                  if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                    isConnected = true;
                    break;
                  }
                }
              }
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
          connected = isConnected;
          statusLabel =  connected ? getResources().getString(R.string.connected) :  getResources().getString(R.string.not_connected);
          statusText.setText(statusLabel);
          typeText.setText(networkTypeLabel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

  /**
   * A static entry point that forwards to updateNetworkInfo on the given fragment; a null fragment
   * throws.
   */
  public static void refreshNetworkStatus(NetworkStatusFragment fragment) {
    fragment.updateNetworkInfo();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // isTablet matters only on the non-TV branch, where it chooses between the tablet and phone
    // layouts.
    isTablet = getResources().getBoolean(R.bool.isTablet);
    metrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
    boolean isTv = HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi);
    if (isTv){
      View tvView = inflater.inflate(R.layout.fragment_fragment_wifi_tv, container, false);

      statusText = (TextView) tvView.findViewById(R.id.net_status);
      typeText = (TextView) tvView.findViewById(R.id.net_type);
      networkIcon = (ImageView) tvView.findViewById(R.id.net_iv);
      progressBar = (ProgressBar) tvView.findViewById(R.id.main_progress);
      checkButton = (Button) tvView.findViewById(R.id.check_network_btn);
      openSettingsButton = (Button) tvView.findViewById(R.id.open_network_btn);

      // Left or up from the check button hands focus back to the settings list. Returning false
      // keeps default key handling as well. The value of getActivity() must be a SettingActivity or the cast
      // throws.
      checkButton.setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
          if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT &&
              event.getAction() == KeyEvent.ACTION_DOWN) {
            ((SettingActivity) getActivity()).focusSettingsList();
          }

          if (keyCode == KeyEvent.KEYCODE_DPAD_UP &&
              event.getAction() == KeyEvent.ACTION_DOWN) {
            ((SettingActivity) getActivity()).focusSettingsList();
          }
          return false;
        }
      });

      // Only D-pad left is handled here, unlike the check button, which also reacts to up.
      openSettingsButton.setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
          if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT &&
              event.getAction() == KeyEvent.ACTION_DOWN) {
            ((SettingActivity) getActivity()).focusSettingsList();
          }
          return false;
        }
      });

      // The first status read runs as soon as the views are bound, before the view is returned to
      // the fragment manager.
      updateNetworkInfo();

      checkButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            // INVISIBLE rather than GONE keeps the space of the hidden views, so the layout does
            // not shift while the spinner shows.
            statusText.setVisibility(View.INVISIBLE);
            typeText.setVisibility(View.INVISIBLE);
            networkIcon.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            // The no-argument Handler binds to the current thread's looper, which here is the UI
            // thread, so the delayed refresh runs where views may be touched. The 2000 ms wait is
            // fixed and not tied to any network event. If the fragment has detached by then,
            // updateNetworkInfo catches the resulting exception and the views are still restored.
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                try {
                  NetworkStatusFragment.this.refreshNetworkStatus(NetworkStatusFragment.this);
                  statusText.setVisibility(View.VISIBLE);
                  typeText.setVisibility(View.VISIBLE);
                  networkIcon.setVisibility(View.VISIBLE);
                  progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }, 2000);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });

      openSettingsButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            // Opens the system Wi-Fi settings screen even when the current connection is Ethernet.
            // A failure to start it is caught and logged.
            NetworkStatusFragment.this.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
      return tvView;
    }else {
      // Inflate the layout for this fragment
      int fragmentLayout = isTablet ? R.layout.fragment_fragment_wifi : R.layout.fragment_fragment_wifi_mobile;
      // Phones and tablets get the same view ids, listeners and behaviour as the TV layout; only
      // the inflated layout differs.
      View view = inflater.inflate(fragmentLayout, container, false);


      statusText = (TextView) view.findViewById(R.id.net_status);
      typeText = (TextView) view.findViewById(R.id.net_type);
      networkIcon = (ImageView) view.findViewById(R.id.net_iv);
      progressBar = (ProgressBar) view.findViewById(R.id.main_progress);
      checkButton = (Button) view.findViewById(R.id.check_network_btn);
      openSettingsButton = (Button) view.findViewById(R.id.open_network_btn);

      // As on TV, these key handlers cast getActivity() to SettingActivity, so the fragment works
      // only inside that activity. Returning false leaves normal focus movement in place.
      checkButton.setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
          if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT &&
              event.getAction() == KeyEvent.ACTION_DOWN) {
            ((SettingActivity) getActivity()).focusSettingsList();
          }

          if (keyCode == KeyEvent.KEYCODE_DPAD_UP &&
              event.getAction() == KeyEvent.ACTION_DOWN) {
            ((SettingActivity) getActivity()).focusSettingsList();
          }
          return false;
        }
      });

      openSettingsButton.setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
          if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT &&
              event.getAction() == KeyEvent.ACTION_DOWN) {
            ((SettingActivity) getActivity()).focusSettingsList();
          }
          return false;
        }
      });

      updateNetworkInfo();

      checkButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            statusText.setVisibility(View.INVISIBLE);
            typeText.setVisibility(View.INVISIBLE);
            networkIcon.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                try {
                  NetworkStatusFragment.this.refreshNetworkStatus(NetworkStatusFragment.this);
                  statusText.setVisibility(View.VISIBLE);
                  typeText.setVisibility(View.VISIBLE);
                  networkIcon.setVisibility(View.VISIBLE);
                  progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }, 2000);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });

      openSettingsButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            NetworkStatusFragment.this.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
      return view;
    }
  }

}
