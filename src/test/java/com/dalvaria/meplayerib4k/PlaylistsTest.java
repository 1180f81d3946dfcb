/*
 * Drives the home screen, the activation screen and the playlist list against a StubServer that
 * serves the files under stubs/data, and checks what each playlist entry does when tapped.
 * Robolectric records started activities instead of launching them, so each test builds the next
 * activity from the recorded intent and, where a result is expected, hands it back with
 * receiveResult. The stub data yields five entries, used as rows 0 to 4: a working login, a wrong
 * password, an expired account, an M3U playlist and an empty playlist. Loads finish on background
 * threads, so idleUntil pumps the main looper until a condition holds.
 */
package com.dalvaria.meplayerib4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.live.AppConfig;
import app.live.ChannelRepository;
import app.live.ContentLoader;
import app.live.DeviceInfo;
import app.live.PlaylistFetcher;
import app.live.model.CategoryEntry;
import app.live.model.Channel2;
import app.live.model.MovieItem;

import com.koringa.cloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.PanelHandler;
import stubs.StubServer;

/** The playlist list, the activation screen and the content loading, as the home screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    Context context = RuntimeEnvironment.getApplication();
    StubServer stub;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, read from a path relative to the working directory the
        // tests run in.
        stub = new StubServer(new File("stubs/data"));
        // The app's API requests go to the stub rather than to a real panel.
        AppConfig.apiBaseUrl = stub.url();
        // Repository, channel and category lookups are static, so they are cleared here or one
        // test's content would carry into the next.
        ChannelRepository.reset();
        Channel2.channelsByName.clear();
        CategoryEntry.cache.clear();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Polls done for up to 60 seconds; each round advances the paused main looper by 10 ms so
     * posted callbacks and delayed work run, then sleeps 5 ms to give background threads time. It
     * is public static so SeriesTest can reuse it.
     */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        // Checking once more after the loop makes a timeout fail with a message instead of letting
        // the test go on with unfinished state.
        assertTrue("timed out", done.call());
    }

    /** The playlist list as the home screen's "playlists" entry opens it, filled by the panel. */
    public SettingsActivity openPlaylists(HomeActivity home) throws Exception {
        home.findViewById(R.id.playlists_btn).performClick();
        // The button starts the list for a result, so it is read from the result queue rather than
        // the plain started-activity queue.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        final SettingsActivity list = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        // The list fetches its entries in the background; five is the number the stub data yields.
        idleUntil(() -> list.servers.size() == 5);
        return list;
    }

    public SettingsActivity click(SettingsActivity list, final int row) throws Exception {
        list.serverGridView.performItemClick(null, row, row);
        // Either outcome ends the wait: an accepted entry finishes the list, while a refused or
        // failed one hides the connecting indicator and leaves the list open.
        idleUntil(() -> list.isFinishing() || list.findViewById(R.id.connecting_indicator_player).getVisibility() == View.GONE);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void homeOpensTheActivationScreenFirstWhoseOkOpensThePlaylistList() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With nothing activated yet, home's first start opens the activation screen rather than
        // the playlist list.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(InstructionsActivity.class.getName(), started.getComponent().getClassName());
        final InstructionsActivity activation = Robolectric.buildActivity(InstructionsActivity.class, started).setup().get();
        // The device key arrives from the stub in the background, so the wait ends once it is
        // shown.
        idleUntil(() -> activation.deviceKeyView.getText().length() > 0);
        String mac = DeviceInfo.getMacAddresses(context)[0];
        assertEquals(mac, activation.deviceIdView.getText().toString());
        // The key must equal what the stub's PanelHandler derives from the first MAC address,
        // which is also shown as the device id.
        assertEquals(PanelHandler.deviceKey(mac), activation.deviceKeyView.getText().toString());

        activation.okButton.performClick();
        Intent back = shadowOf(activation).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // Coming back from activation, home opens the playlist list for a result instead of the
        // activation screen.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, back).setup().get();
        assertEquals(SettingsActivity.class.getName(), shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void playlistListShowsTheDeviceAndItsEntriesWithTheActiveOneOnline() throws Exception {
        String active = stub.url() + "/redirect";
        // Marks the /redirect entry as the active playlist and saves an expiry under its URL
        // before the list opens, so row 0 can show both.
        context.getSharedPreferences("Server_Activated_Playlist_Pref", 0).edit().putString("Server_Activated_Playlist_Pref_Name", active).commit();
        context.getSharedPreferences("M3UPreferences", 0).edit().putString(active, "Friday 01, Jan 2100").commit();
        SettingsActivity list = openPlaylists(Robolectric.buildActivity(HomeActivity.class).setup().get());

        String mac = DeviceInfo.getMacAddresses(context)[0];
        assertEquals(mac, ((TextView) list.findViewById(R.id.device_id)).getText().toString());
        assertEquals(PanelHandler.deviceKey(mac), ((TextView) list.findViewById(R.id.device_key)).getText().toString());
        assertEquals("Welcome", ((TextView) list.findViewById(R.id.not_title)).getText().toString());
        // The expiry from the panel's response is stored in AppConfig while the list loads.
        assertEquals("2099-12-31", AppConfig.expireDate);
        View first = list.serverGridView.getAdapter().getView(0, null, list.serverGridView);
        assertEquals("Xtream demo", text(first, R.id.server_text));
        assertEquals("Expiry Date: Friday 01, Jan 2100", text(first, R.id.server_expiry));
        assertEquals(View.VISIBLE, first.findViewById(R.id.server_online_status).getVisibility());
        // Row 3 is not the active entry, so its row shows the offline marker in place of the
        // online one.
        View other = list.serverGridView.getAdapter().getView(3, null, list.serverGridView);
        assertEquals("M3U demo", text(other, R.id.server_text));
        assertEquals(View.GONE, other.findViewById(R.id.server_online_status).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.server_offline_status).getVisibility());
    }

    @Test
    public void activatingAnXtreamLoginFollowsTheRedirectSavesTheExpiryAndLoadsItsContentAtHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SettingsActivity list = click(openPlaylists(home), 0);

        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("yes", shadowOf(list).getResultIntent().getStringExtra("loadtv"));
        // The entry points at /redirect, yet the saved login token is the stub's base URL, so the
        // redirect was followed and its target kept, while the expiry is still saved under the
        // entry's own URL.
        assertEquals(stub.url(), AppConfig.loginToken);
        assertEquals("Friday 01, Jan 2100", context.getSharedPreferences("M3UPreferences", 0).getString(stub.url() + "/redirect", ""));
        // Following redirects is a process-wide HttpURLConnection setting, and the login leaves it
        // on.
        assertTrue(HttpURLConnection.getFollowRedirects());

        // Handing the list's result to home stands in for the platform returning it; with the
        // loadtv extra, home then loads the login's content.
        shadowOf(home).receiveResult(new Intent(home, SettingsActivity.class), Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // The stub's login content has two live categories, two movie categories and one series
        // category.
        idleUntil(() -> ChannelRepository.categories.size() == 2 && ChannelRepository.movieCategories.size() == 2 && ChannelRepository.seriesCategories.size() == 1);
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        SettingsActivity list = click(openPlaylists(Robolectric.buildActivity(HomeActivity.class).setup().get()), 1);
        // A refusal is shown as a toast and keeps the list open for another choice.
        assertEquals(context.getString(R.string.incorrect_up), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
    }

    @Test
    public void anExpiredAccountIsRefusedAndGetsNoContent() throws Exception {
        SettingsActivity list = click(openPlaylists(Robolectric.buildActivity(HomeActivity.class).setup().get()), 2);
        assertEquals(context.getString(R.string.user_account_is_expired), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        // Nothing is saved for the expired account in M3UPreferences.
        assertNull(context.getSharedPreferences("M3UPreferences", 0).getString(stub.url(), null));
    }

    @Test
    public void activatingAnM3uPlaylistLoadsItsEntries() throws Exception {
        SettingsActivity list = click(openPlaylists(Robolectric.buildActivity(HomeActivity.class).setup().get()), 3);
        assertEquals(context.getString(R.string.playlist_successfully_added), ShadowToast.getTextOfLatestToast());
        assertEquals("yes", shadowOf(list).getResultIntent().getStringExtra("loadtv"));
        // The M3U entry is parsed by the time the list finishes, so the repository is already
        // filled: three channels, two movies and two series entries.
        assertEquals(3, ChannelRepository.channels.size());
        assertEquals(2, ChannelRepository.movies.size());
        assertEquals(2, ChannelRepository.seriesList.size());
        assertEquals("Quiet Town S01 E02", ChannelRepository.seriesGroups.get(0).channels.get(1).name);
    }

    @Test
    public void atRestartAnActiveM3uPlaylistIsPreselectedInThePlaylistListToLoadAgainAndTheExpiryIsKept() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SettingsActivity list = click(openPlaylists(home), 3);
        shadowOf(home).receiveResult(new Intent(home, SettingsActivity.class), Activity.RESULT_OK, shadowOf(list).getResultIntent());
        String expiry = AppConfig.expireDate;

        // As in a new process, nothing is loaded.
        ChannelRepository.reset();
        // Clearing the expiry too means the restarted home must read it back from storage for the
        // next assertion to pass.
        AppConfig.expireDate = null;
        HomeActivity restarted = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(expiry, AppConfig.expireDate);
        ShadowActivity.IntentForResult started = shadowOf(restarted).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        final SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        idleUntil(() -> again.servers.size() == 5);
        // The active M3U entry, row 3, comes back preselected, and tapping it loads the playlist
        // again.
        assertEquals(3, again.selectedPosition);
        click(again, again.selectedPosition);
        shadowOf(restarted).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        // Loaded again from scratch: the same playlist's two live groups and three channels.
        assertEquals(2, ChannelRepository.channelGroups.size());
        assertEquals(3, ChannelRepository.channels.size());
    }

    @Test
    public void anEmptyPlaylistIsAnError() throws Exception {
        SettingsActivity list = click(openPlaylists(Robolectric.buildActivity(HomeActivity.class).setup().get()), 4);
        // A playlist with no entries counts as an error, and the list stays open.
        assertEquals(context.getString(R.string.playlist_error), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
    }

    @Test
    public void theM3uParserSortsEntriesIntoLiveMovieAndSeriesGroups() throws Exception {
        // Traced through this input: the live channels are Channel, One, then Plain, then Channel
        // Two; the stray URL line has no #EXTINF before it and is not counted, and the movie and
        // series entries go to their own groups. The #EXTVLCOPT and blank lines between an #EXTINF
        // and its URL are passed over, and CRLF endings work as well as LF.
        new PlaylistFetcher().parse(new BufferedReader(new StringReader("#EXTM3U\r\n"
                + "#EXTINF:-1 tvg-logo=\"l.png\" group-title=\"News, World\",Channel, One\r\n#EXTVLCOPT:x\r\n\r\nhttp://h/live/u/p/1.ts\r\n"
                + "http://h/stray.ts\n"
                + "#EXTINF:-1 group-title=\"Drama\",Film\nhttp://h/movie/u/p/2.mp4\n"
                + "#EXTINF:-1,Plain\nhttp://h/3.m3u8\n"
                + "#EXTINF:-1 group-title=\"News, World\",Channel Two\nhttp://h/4.ts\n"
                + "#EXTINF:-1 group-title=\"Drama\",Show S01 E01\nhttp://h/series/u/p/5.mkv\n")));
        assertEquals(3, ChannelRepository.channels.size());
        assertEquals(2, ChannelRepository.channelGroups.size());
        // Groups keep the order they are first seen: the quoted group title keeps its comma,
        // Channel Two joins that group although Plain came in between, and Plain, having no
        // group-title, forms Uncategorized at index 1.
        assertEquals("News, World", ChannelRepository.channelGroups.get(0).name);
        // The channel name keeps its own comma, so the name is not cut at the last comma of the
        // line.
        assertEquals("Channel, One", ChannelRepository.channelGroups.get(0).channels.get(0).name);
        assertEquals("l.png", ChannelRepository.channelGroups.get(0).channels.get(0).logo);
        assertEquals("Channel Two", ChannelRepository.channelGroups.get(0).channels.get(1).name);
        assertEquals("Uncategorized", ChannelRepository.channelGroups.get(1).name);
        // Film, whose URL has a /movie/ path, is filed as a movie, and the S01 E01 entry, whose
        // URL has a /series/ path, lands in the Drama series group.
        assertEquals("Film", ChannelRepository.movieGroups.get(0).items.get(0).name);
        assertEquals("Drama", ChannelRepository.seriesGroups.get(0).name);
        assertEquals("http://h/series/u/p/5.mkv", ChannelRepository.seriesList.get(0).url);
    }

    @Test
    public void atStartTheLastLoginsContentLoadsAsTheContentStrategySays() throws Exception {
        context.getSharedPreferences("Server_Activated_Playlist_Pref", 0).edit().putString("Server_Activated_Playlist_Pref_Name", stub.url() + "/redirect").commit();
        // A saved login plus the loadonruntime strategy: home starts no other screen and loads no
        // content until a section asks for it.
        context.getSharedPreferences("loginauthprefs", 0).edit().putString("url", stub.url()).putString("username", "demo").putString("password", "demo").commit();
        context.getSharedPreferences("sortContentPreferences", 0).edit().putString("contenttype", "loadonruntime").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(shadowOf(home).getNextStartedActivity());
        // Half a second of idling shows that home loads no live categories by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, ChannelRepository.categories.size());

        final boolean[] loaded = {false};
        // Loading only the VOD section fills the movie categories and leaves the live ones empty;
        // the callback flag tells when it is done.
        ContentLoader.load(home, ContentLoader.VOD, () -> loaded[0] = true);
        idleUntil(() -> loaded[0]);
        assertEquals(0, ChannelRepository.categories.size());
        assertEquals("Laugh Track", ChannelRepository.movieCategories.get(1).items.get(0).name);
        // Only minutes and seconds are fixed in the pattern, since the hour and day of a formatted
        // time depend on the local time zone.
        assertTrue(MovieItem.byId.get("201").addedDate.matches("1\\d-\\d\\d-2023 \\d\\d:13:20"));
        // A section whose load fails still opens.
        AppConfig.loginToken = "http://localhost:1";
        home.findViewById(R.id.series_btn).performClick();
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);

        // With loadallinone, a new home loads every section at start: two live categories and one
        // series item from the stub.
        context.getSharedPreferences("sortContentPreferences", 0).edit().putString("contenttype", "loadallinone").commit();
        Robolectric.buildActivity(HomeActivity.class).setup();
        idleUntil(() -> ChannelRepository.categories.size() == 2 && ChannelRepository.seriesItems.size() == 1);
        assertEquals("Sports One", ChannelRepository.categories.get(1).channels.get(0).name);
        assertEquals("Quiet Town", ChannelRepository.seriesCategories.get(0).items.get(0).name);
    }
}
