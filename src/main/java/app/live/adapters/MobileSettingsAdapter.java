package app.live.adapters;

import android.content.Context;

import com.koringa.cloud.R;

import java.util.Vector;

/**
 * Rows of SettingActivity's settings list on a phone.
 */
public class MobileSettingsAdapter extends TvSettingsAdapter {

    public MobileSettingsAdapter(Context context, Vector<String> settingItems) {
        super(context, R.layout.settings_item_mobile, settingItems);
    }
}
