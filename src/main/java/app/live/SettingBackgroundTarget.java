package app.live;

import android.graphics.drawable.Drawable;

import b.c.a.s.j.c_2;
import b.c.a.s.k.b_2;

import com.koringa.cloud.R;

import d.h.e.a;

/**
 * Sets a loaded drawable as the background of topLayout on SettingBackgroundLoader's activity,
 * with colorSettingBackground as the fallback color.
 */
public class SettingBackgroundTarget extends c_2 {
    public final SettingBackgroundLoader holder;

    public SettingBackgroundTarget(SettingBackgroundLoader holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void a(Drawable placeholder) {
        this.holder.activity.topLayout.setBackgroundColor(a.a(this.holder.activity, R.color.colorSettingBackground));
    }
    @Override
    public void b(Drawable errorDrawable) {
        this.holder.activity.topLayout.setBackgroundColor(a.a(this.holder.activity, R.color.colorSettingBackground));
    }
    @Override
    public void c(Drawable placeholder) {
    }
    @Override
    public void a(Object resource, b_2 transition) {
        // resource must be a Drawable, or the cast throws.
        holder.activity.topLayout.setBackground((Drawable) resource);
    }
}
