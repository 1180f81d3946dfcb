package app.live;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.SettingActivity;

/**
 * D-pad Left, and Up too on a page's first control, hands focus from a settings page back to the
 * settings list. Each page's controls set it under their own names.
 */
public class SettingsPageKeyListener implements View.OnKeyListener {
    public final Fragment fragment;
    public final boolean upToo;

    public SettingsPageKeyListener(Fragment fragment, boolean upToo) {
        this.fragment = fragment;
        this.upToo = upToo;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || (upToo && keyCode == KeyEvent.KEYCODE_DPAD_UP)) && event.getAction() == KeyEvent.ACTION_DOWN) {
            ((SettingActivity) fragment.getActivity()).focusSettingsList();
        }
        // Returning false lets the default focus handling run as well.
        return false;
    }
}
