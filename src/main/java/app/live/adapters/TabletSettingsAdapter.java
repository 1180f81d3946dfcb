package app.live.adapters;

import android.content.Context;

import com.koringa.cloud.R;

import java.util.Vector;

/**
 * Rows of SettingActivity's settings list on a tablet.
 */
public class TabletSettingsAdapter extends TvSettingsAdapter {

    public TabletSettingsAdapter(Context context, Vector<String> settingItems) {
        super(context, R.layout.settings_item, settingItems);
    }
}
