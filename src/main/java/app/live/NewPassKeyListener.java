package app.live;

import android.view.KeyEvent;
import android.view.View;

import com.dalvaria.meplayerib4k.SettingActivity;

/**
 * Left on the new-PIN field hands focus back to the settings list.
 */
public class NewPassKeyListener implements View.OnKeyListener {
    public final ParentalControlFragment fragment;

    public NewPassKeyListener(ParentalControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && event.getAction() == KeyEvent.ACTION_DOWN) {
            ((SettingActivity) fragment.getActivity()).focusSettingsList();
        }
        // Returning false lets the default focus handling run as well.
        return false;
    }
}
