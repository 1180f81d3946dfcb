/*
 * Glide target that paints HomeActivity's rootLayout through holder.activity. While an image
 * loads, or if it fails, the layout gets the solid settings background color. When the image
 * arrives, it becomes the layout's background.
 */
package app.live;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalvaria.meplayerib4k.HomeActivity;
import com.koringa.cloud.R;

public class HomeBackgroundTarget extends CustomTarget {
    public final HomeActivity.BackgroundLoader holder;

    public HomeBackgroundTarget(HomeActivity.BackgroundLoader holder) {
        super();
        this.holder = holder;
    }


    @Override
    public void onLoadStarted(Drawable placeholder) {
        // Shows the plain color until the image is ready.
        this.holder.activity.rootLayout.setBackgroundColor(ContextCompat.getColor(this.holder.activity, R.color.colorSettingBackground));
    }
    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        this.holder.activity.rootLayout.setBackgroundColor(ContextCompat.getColor(this.holder.activity, R.color.colorSettingBackground));
    }
    /**
     * Leaves the current background unchanged when Glide clears the request.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
    @Override
    public void onResourceReady(Object resource, Transition transition) {
        // The raw CustomTarget type hands the resource over as Object, so it is cast to Drawable
        // here.
        holder.activity.rootLayout.setBackground((Drawable) resource);
    }
}
