/*
 * Checks three things: the manifest's launch intent opens HomeActivity, its menu buttons carry
 * their string resources, and the wallpaper named in backgroundPref ends up drawn behind the root
 * layout.
 */
package com.dalvaria.meplayerib4k;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;

import com.koringa.cloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsFromTheManifestWithItsMenuOverTheStoredWallpaper() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The home screen reads its wallpaper name from this preference when it starts.
        context.getSharedPreferences("backgroundPref", 0).edit().putString("newbackgroundis", "back115").commit();
        // The launch intent is resolved from the manifest, so the assertion below checks that
        // HomeActivity is the declared entry point.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        assertEquals(context.getString(R.string.live_tv), ((Button) home.findViewById(R.id.live_tv_btn)).getText().toString());
        assertEquals(context.getString(R.string.my_apps), ((Button) home.findViewById(R.id.my_apps_btn)).getText().toString());

        // The wallpaper is applied some time after start-up, so the test polls for up to ten
        // seconds. Each step runs the main looper for 10 ms and sleeps 5 ms so that work off the
        // main thread can finish.
        long end = System.currentTimeMillis() + 10000;
        while (!(home.rootLayout.getBackground() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        // back115 is the solid colour #8E24AA.
        assertEquals(0xFF8E24AA, ((BitmapDrawable) home.rootLayout.getBackground()).getBitmap().getPixel(1, 1));
    }
}
