package app.live;

import android.graphics.drawable.Drawable;

import b.c.a.s.j.c_2;
import b.c.a.s.k.b_2;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.koringa.cloud.R;

import d.h.e.a;

/**
 * Sets a loaded drawable as the background of HomeActivity's rootLayout, with
 * colorSettingBackground as the fallback color.
 */
public class HomeBackgroundTarget extends c_2 {
    public final HomeActivity.BackgroundLoader holder;

    public HomeBackgroundTarget(HomeActivity.BackgroundLoader holder) {
        super();
        this.holder = holder;
    }


    @Override
    public void a(Drawable placeholder) {
        this.holder.activity.rootLayout.setBackgroundColor(a.a(this.holder.activity, R.color.colorSettingBackground));
    }
    @Override
    public void b(Drawable errorDrawable) {
        this.holder.activity.rootLayout.setBackgroundColor(a.a(this.holder.activity, R.color.colorSettingBackground));
    }
    @Override
    public void c(Drawable placeholder) {
    }
    @Override
    public void a(Object resource, b_2 transition) {
        // resource must be a Drawable, or the cast throws.
        holder.activity.rootLayout.setBackground((Drawable) resource);
    }
}
