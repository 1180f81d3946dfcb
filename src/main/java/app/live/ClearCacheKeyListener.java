package app.live;

import android.view.KeyEvent;
import android.view.View;

import com.dalvaria.meplayerib4k.SettingActivity;

/**
 * Left or Up on the clear-cache button, the only one on its page, hands focus back to the settings list.
 */
public class ClearCacheKeyListener implements View.OnKeyListener {
    public final ClearCacheFragment fragment;

    public ClearCacheKeyListener(ClearCacheFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP) && event.getAction() == KeyEvent.ACTION_DOWN) {
            ((SettingActivity) fragment.getActivity()).focusSettingsList();
        }
        // Returning false lets the default focus handling run as well.
        return false;
    }
}
