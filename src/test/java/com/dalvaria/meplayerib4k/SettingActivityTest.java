/*
 * Drives the settings screen end to end in Robolectric: each test opens it the way the home menu
 * does, by clicking the home settings button and building the activity from the intent that click
 * started. It then clicks a row of the settings list by position and checks the page, stored
 * preference or side effect that row produces. The helpers chain together: open clicks a row and
 * returns the fragment now in the settings frame, and choose goes through openSettings, open and a
 * box click before reading back the stored string. Main-looper work runs through idle, while waits
 * on other threads loop on real time. AppConfig fields are static, so each test sets them before
 * opening the screens that read them.
 */
package com.dalvaria.meplayerib4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import app.live.AppConfig;
import app.live.UpdateFragment;
import app.live.storage.FavouritesStore;

import com.koringa.cloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import stubs.StubServer;

/** The settings pages, opened from the home menu as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The tests read the app's stored state back through this context: its shared preferences,
     * databases and cache and files directories.
     */
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Building the activity from the intent the home screen actually started gives the settings
     * screen the same extras the app passes it; idle(0) then runs the tasks posted during setup.
     */
    static SettingActivity openSettings(HomeActivity home) {
        home.findViewById(R.id.settings_btn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        idle(0);
        return settings;
    }

    /**
     * Same, from a freshly created home screen, for tests that need no handle on it.
     */
    static SettingActivity openSettings() {
        return openSettings(Robolectric.buildActivity(HomeActivity.class).setup().get());
    }

    /** Clicks the settings list's row and returns the page it shows. */
    static View open(SettingActivity settings, int position) {
        // No row view is passed, and the position doubles as the row id; idle(0) lets the fragment
        // transaction run before the page is read.
        settings.settingsList.performItemClick(null, position, position);
        idle(0);
        return page(settings).getView();
    }

    /**
     * Whatever fragment currently sits in the settings frame container, so the result changes
     * after each row click.
     */
    static Fragment page(SettingActivity settings) {
        return settings.getSupportFragmentManager().findFragmentById(R.id.settings_frame_container);
    }

    /**
     * Moves the paused main looper's clock forward by millis and runs everything due by then; 0
     * runs only the tasks already due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Mode 0 is MODE_PRIVATE; a missing key gives null, which the clear-cache test relies on.
     */
    String pref(String file, String key) {
        return context.getSharedPreferences(file, 0).getString(key, null);
    }

    /** Opens the page at position, clicks the box and returns the value stored under file/key. */
    String choose(int position, int box, String file, String key) {
        // Each call builds a new home and settings screen, so the click lands on a freshly opened
        // page.
        open(openSettings(), position).findViewById(box).performClick();
        return pref(file, key);
    }

    @Test
    public void networkStatusIsTheFirstPageAndChecksAgain() {
        // The network must be set before opening, because the first page reads the state as soon
        // as it is shown.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SettingActivity settings = openSettings();
        View page = page(settings).getView();
        assertEquals("Connected", text(page, R.id.net_status));
        assertEquals("Wi-Fi", text(page, R.id.net_type));

        // After the recheck click, the progress view shows at once and the new state appears only
        // after the looper runs for 2000 ms.
        shadowOf(cm).setDefaultNetworkActive(false);
        page.findViewById(R.id.check_network_btn).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.main_progress).getVisibility());
        idle(2000);
        assertEquals("Not connected", text(page, R.id.net_status));

        // The second button hands over to the system Wi-Fi settings rather than to a page of this
        // screen.
        page.findViewById(R.id.open_network_btn).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void parentalPinIsCheckedSavedAndReadBackAtStart() {
        // parentPassword is static and outlives every activity, so it is set before the page is
        // opened.
        AppConfig.parentPassword = "0000";
        View page = open(openSettings(), 1);
        TextView current = page.findViewById(R.id.parent_pass_et), next = page.findViewById(R.id.new_pass_et);
        View send = page.findViewById(R.id.req_send_button);

        // The checks run in order: an empty new PIN is refused first, then a wrong current PIN,
        // which leaves the stored PIN unchanged, and only a correct current PIN with a new one
        // updates it.
        current.setText("0000");
        send.performClick();
        assertEquals("Field cannot be empty", ShadowToast.getTextOfLatestToast());
        current.setText("1111");
        next.setText("4321");
        send.performClick();
        assertEquals("Enter the correct parental PIN", ShadowToast.getTextOfLatestToast());
        assertEquals("0000", AppConfig.parentPassword);
        current.setText("0000");
        send.performClick();
        assertEquals("PIN updated successfully", ShadowToast.getTextOfLatestToast());

        // Resetting the static field and creating a new home screen shows that the PIN is read
        // back from storage at start.
        AppConfig.parentPassword = "0000";
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("4321", AppConfig.parentPassword);
    }

    /** Opens the update page against the stub server serving dataDir, and waits for its answer. */
    UpdateFragment checkForUpdate(File dataDir) throws Exception {
        // The stub server serves dataDir on a local port, and the update request URL points at its
        // /update/ path.
        StubServer server = new StubServer(dataDir);
        AppConfig.updateRequestUrl = server.url() + "/update/";
        try {
            SettingActivity settings = openSettings();
            open(settings, 2);
            UpdateFragment update = (UpdateFragment) page(settings);
            // The answer arrives on another thread, so the loop alternates looper runs with real
            // sleeps until the loading layout stops being visible or 10 seconds pass; on timeout
            // the fragment is returned as it is and the asserts fail.
            long end = System.currentTimeMillis() + 10000;
            while (update.loadingLayout.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
                idle(10);
                Thread.sleep(5);
            }
            return update;
        } finally {
            // Stopped in finally so that a failing open still frees the server.
            server.stop();
        }
    }

    @Test
    public void updateCheckFindsANewerVersion() throws Exception {
        // The shared stub data offers an apk of version 1.1, so the check reports an update and
        // the download URL is the stub's local address followed by the apk path.
        UpdateFragment update = checkForUpdate(new File("stubs/data"));
        assertEquals("An update is available", update.checkingText.getText().toString());
        assertEquals(View.VISIBLE, update.updateButton.getVisibility());
        assertTrue(update.downloadUrl, update.downloadUrl.matches("http://127\\.0\\.0\\.1:\\d+/files/app-1\\.1\\.apk"));
    }

    @Test
    public void updateCheckFindsNoUpdateForTheSameVersion() throws Exception {
        // Writes an update.properties whose version equals the app's own 1.0, which the app info
        // page also shows.
        File dataDir = new File(context.getCacheDir(), "update");
        dataDir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dataDir, "update.properties"))) {
            out.write("version=1.0\napk=/files/app-1.0.apk\n");
        }
        UpdateFragment update = checkForUpdate(dataDir);
        assertEquals("No update available", update.checkingText.getText().toString());
        assertEquals(View.GONE, update.updateButton.getVisibility());
        // With no update, downloadUrl is the empty string rather than null.
        assertEquals("", update.downloadUrl);
    }

    @Test
    public void mainScreenStyleChangesTheHomeLayout() {
        // Row 3 is the home style; a home screen created after the italic choice lays out the live
        // TV button's row horizontally.
        assertEquals("stbmainscreenitalic", choose(3, R.id.italic_checkbox, "MainScreenPreferences", "stbmainscreen"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) home.findViewById(R.id.live_tv_btn).getParent()).getOrientation());
    }

    @Test
    public void liveScreenStyleIsStored() {
        assertEquals("Livescreenclassic", choose(4, R.id.lite_checkbox, "LiveScreenPreferences", "Livemainscreen"));
    }

    @Test
    public void languageRecreatesTheScreenInTheChosenLanguage() {
        SettingActivity settings = openSettings();
        ((ListView) open(settings, 5).findViewById(R.id.language_list)).performItemClick(null, 1, 1);
        idle(0);
        assertEquals("ar", pref("stblanguagepref", "stblanguageis"));
        // A language choice destroys this screen and recreates it; the new screen is taken as the
        // second resumed activity, after the home screen that is still resumed.
        assertTrue(settings.isDestroyed());
        Activity recreated = (Activity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).toArray()[1];
        assertEquals("الإعدادات", text(recreated.getWindow().getDecorView(), R.id.settings_text));
    }

    @Test
    public void appInfoShowsVersionMacAndPlaylistExpiry() {
        // The playlist expiry is static and is shown on the page unchanged.
        AppConfig.expireDate = "2027-01-31";
        View page = open(openSettings(), 6);
        assertEquals("1.0", text(page, R.id.app_version));
        assertEquals("Current application version: 1.0", text(page, R.id.appversioninfo));
        assertEquals("2027-01-31", text(page, R.id.app_expiry));
        // Either six upper-case hex pairs or the fallback text is accepted.
        assertTrue(text(page, R.id.app_mac1).matches("([0-9A-F]{2}:){5}[0-9A-F]{2}|No MAC id available"));
    }

    @Test
    public void clearCacheEmptiesStoresPreferencesAndFiles() throws Exception {
        // An empty database, so the clear has at least one to delete.
        context.openOrCreateDatabase("favourites.db", 0, null).close();
        FavouritesStore favourites = new FavouritesStore(context);
        favourites.add("Sports One");
        context.getSharedPreferences("playerPreferences", 0).edit().putString("appplayer", "vodvlcplayer").commit();
        // One file in the cache directory and one in the files directory; the clear removes both.
        File cached = new File(context.getCacheDir(), "list.json"), kept = new File(context.getFilesDir(), "logo.png");
        cached.createNewFile();
        kept.createNewFile();

        SettingActivity settings = openSettings();
        open(settings, 7).findViewById(R.id.clear_cache_btn).performClick();
        assertEquals(0, context.databaseList().length);
        assertEquals(0, favourites.getAll().size());
        assertNull(pref("playerPreferences", "appplayer"));
        assertTrue(!cached.exists() && !kept.exists());
        // Moving on to another page before the report comes must not matter.
        open(settings, 0);
        // The report toast comes late, so the looper runs 3000 ms after switching to page 0 to
        // show that leaving the page does not cancel it.
        idle(3000);
        assertEquals("All data refreshed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void manageCategoriesShowsOnlyItsButton() {
        // Page 8 uses the same view ids as the PIN page, but only the relabelled send button stays
        // visible.
        View page = open(openSettings(), 8);
        assertEquals("Manage Categories", text(page, R.id.req_send_button));
        assertEquals(View.GONE, page.findViewById(R.id.parent_pass_et).getVisibility());
    }

    @Test
    public void livePlayerChoiceIsStored() {
        assertEquals("livevlcplayer1", choose(9, R.id.vlc_player_checkbox, "liveplayerPreferences1", "liveappplayer1"));
    }

    @Test
    public void vodPlayerChoiceIsStored() {
        assertEquals("vodijkplayer", choose(10, R.id.android_player_checkbox, "playerPreferences", "appplayer"));
    }

    @Test
    public void aClickOnTheChosenBoxKeepsItChosen() {
        // A click on the already chosen box must leave it checked, so the boxes behave as a group
        // where one choice always stays chosen.
        View page = open(openSettings(), 10);
        page.findViewById(R.id.exo_player_checkbox).performClick();
        assertTrue(((CheckBox) page.findViewById(R.id.exo_player_checkbox)).isChecked());
    }

    @Test
    public void wallpaperChoiceShowsOnTheHomeScreen() throws Exception {
        // The controller is kept so the same home instance can be cycled back to resumed after the
        // choice.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        open(openSettings(controller.get()), 11).findViewById(R.id.bg_main5).performClick();
        assertEquals("back115", pref("backgroundPref", "newbackgroundis"));

        // Leaving the home screen and returning makes it apply the stored wallpaper; the bitmap
        // appears only after other threads' work, hence the timed loop.
        controller.pause().stop().restart().start().resume();
        HomeActivity home = controller.get();
        long end = System.currentTimeMillis() + 10000;
        while (!(home.rootLayout.getBackground() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
            idle(10);
            Thread.sleep(5);
        }
        // back115 is the solid colour #8E24AA.
        assertEquals(0xFF8E24AA, ((BitmapDrawable) home.rootLayout.getBackground()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void contentStrategyIsStored() {
        assertEquals("loadonruntime", choose(12, R.id.p1_checkbox, "sortContentPreferences", "contenttype"));
    }

    @Test
    public void liveTvTypeIsStored() {
        assertEquals("ltt_set_modern", choose(13, R.id.p2_checkbox, "ltt_pref_file", "ltt_key"));
    }

    @Test
    public void autoBootStartsTheAppAtBootOnlyWhenChosen() {
        View page = open(openSettings(), 14);
        // Earlier started activities are dropped so that only a start by the boot receiver can be
        // seen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // p2 turns auto boot off and the receiver starts nothing; after p1, the same boot intent
        // starts the home screen.
        page.findViewById(R.id.p2_checkbox).performClick();
        new BootReceiver().onReceive(context, boot);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        page.findViewById(R.id.p1_checkbox).performClick();
        new BootReceiver().onReceive(context, boot);
        assertEquals(HomeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void systemSettingsShortcutOpensTheSystemSettings() {
        SettingActivity settings = openSettings();
        // The last row is a shortcut to the system settings screen.
        open(settings, 15).findViewById(R.id.open_all_settings_btn).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }
}
