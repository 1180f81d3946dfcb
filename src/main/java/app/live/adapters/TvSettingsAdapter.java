package app.live.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.koringa.cloud.R;

import java.util.Vector;

/**
 * Rows of SettingActivity's settings list on a TV; the tablet and mobile lists differ only in the
 * row layout.
 */
public class TvSettingsAdapter extends ArrayAdapter<String> {

    public TvSettingsAdapter(Context context, Vector<String> settingItems) {
        this(context, R.layout.settings_item_tv, settingItems);
    }

    public TvSettingsAdapter(Context context, int rowLayout, Vector<String> settingItems) {
        super(context, rowLayout, settingItems);
    }
}
