/*
 * Glide target that paints the topLayout of SettingBackgroundLoader's activity. While the image
 * loads, or if it fails, the layout gets the solid settings background color. When the image
 * arrives, it becomes the layout's background. A clear request leaves the background unchanged.
 */
package app.live;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.koringa.cloud.R;

import androidx.core.content.ContextCompat;

public class SettingBackgroundTarget extends CustomTarget {
    public final SettingBackgroundLoader holder;

    public SettingBackgroundTarget(SettingBackgroundLoader holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        this.holder.activity.topLayout.setBackgroundColor(ContextCompat.getColor(this.holder.activity, R.color.colorSettingBackground));
    }
    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        this.holder.activity.topLayout.setBackgroundColor(ContextCompat.getColor(this.holder.activity, R.color.colorSettingBackground));
    }
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
    @Override
    public void onResourceReady(Object resource, Transition transition) {
        // The raw CustomTarget type delivers the resource as Object, so it is cast to Drawable.
        holder.activity.topLayout.setBackground((Drawable) resource);
    }
}
