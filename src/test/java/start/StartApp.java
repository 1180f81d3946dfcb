package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import app.live.AppConfig;
import app.live.ChannelRepository;
import com.dalvaria.meplayerib4k.SettingsActivity;
import com.koringa.cloud.R;
import org.robolectric.shadows.ShadowActivity;
import stubs.StubServer;

/**
 * The start command (README): launches the app's launcher activity in Robolectric and prints the
 * texts its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The stand-in servers (stubs/) answer the app's requests on this machine.
        StubServer stubServer = new StubServer(new File("stubs/data"));
        AppConfig.updateRequestUrl = stubServer.url() + "/update/";
        AppConfig.apiBaseUrl = stubServer.url();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        android.app.Activity activity = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        settle(1000);
        show(activity);
        // With no playlist active yet the home screen opens the activation screen; its OK opens
        // the device's playlist list, whose first entry (an Xtream login) is activated here; the
        // home screen then loads that login's content.
        android.app.Activity activation = open(shadowOf(activity).getNextStartedActivity());
        activation.findViewById(R.id.ok_button).performClick();
        android.app.Activity home = open(shadowOf(activation).getNextStartedActivity());
        ShadowActivity.IntentForResult forList = shadowOf(home).getNextStartedActivityForResult();
        SettingsActivity list = (SettingsActivity) open(forList.intent);
        list.serverGridView.performItemClick(null, 0, 0);
        settle(3000);
        shadowOf(home).receiveResult(forList.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        settle(3000);
        System.out.println("Home screen content: " + ChannelRepository.categories.size() + " live, "
                + ChannelRepository.movieCategories.size() + " movie and " + ChannelRepository.seriesCategories.size() + " series categories");
    }

    static android.app.Activity open(Intent intent) throws Exception {
        android.app.Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        settle(2000);
        show(activity);
        return activity;
    }

    /** Lets the main looper run for about millis of real time, for answers from other threads. */
    static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(5))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    static void show(android.app.Activity activity) {
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    static Class<? extends android.app.Activity> activityClass(Intent launch) {
        try {
            return (Class<? extends android.app.Activity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
