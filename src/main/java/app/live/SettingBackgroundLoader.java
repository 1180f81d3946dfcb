/*
 * Glide decodes the wallpaper drawable and hands it to a target that reaches the activity through
 * this loader.
 */
package app.live;

import com.bumptech.glide.Glide;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.koringa.cloud.R;

/**
 * Loads SettingActivity's wallpaper (back111) into its topLayout through SettingBackgroundTarget.
 */
public class SettingBackgroundLoader {
    public final SettingActivity activity;

    public SettingBackgroundLoader(SettingActivity activity) {
        this.activity = activity;
    }

    public void load() {
        // Glide.with(activity) ties the load to the activity's lifecycle.
        Glide.with(activity).load(R.drawable.back111).into(new SettingBackgroundTarget(this));
    }
}
