/*
 * Runs the live TV screens of an Xtream login against a local stub server. setUp copies the stub
 * data into a temporary folder, adds an adult category with one channel, and wraps the stub's root
 * handler so that every request path is recorded. login activates the first playlist through the
 * playlists screen and passes its result to a home screen; openLiveTv stores the chosen live
 * player, logs in, waits for the three live categories and builds whichever screen the live TV
 * button starts. Playback is detected by counting requests for a stream's path, so each wait
 * compares against a count taken before the action. Static repositories and favourites fields are
 * reset before each test because they outlive activities.
 */
package com.dalvaria.meplayerib4k;

import static com.dalvaria.meplayerib4k.PlaylistsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.live.AppConfig;
import app.live.ChannelRepository;
import app.live.model.Channel;
import app.live.storage.FavouritesStore;
import app.live.storage.HistoryStore;

import com.dalvaria.meplayerib4k.VlcPlayer.VlcMobileLivePlayerActivity;
import com.google.android.exoplayer2.Player;
import com.koringa.cloud.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.StubServer;
import stubs.XtreamHandler;

/** The live screens of an Xtream login, as the home menu opens them for the chosen live player. */
@RunWith(RobolectricTestRunner.class)
public class XtreamLiveTest {
    /**
     * Each test gets its own copy of the stub data, so edits to xtream.json do not carry over to
     * other tests.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    Context context = RuntimeEnvironment.getApplication();
    StubServer stub;
    /**
     * Saved so that tests that change the default zone can restore it in tearDown.
     */
    TimeZone deviceZone = TimeZone.getDefault();
    /** The paths asked for. */
    List<String> requested = new CopyOnWriteArrayList<>();

    /** The stub's data with an adult category; the requests are recorded. */
    @Before
    public void setUp() throws Exception {
        // Every stub file is copied so that the server serves the extras added below from the same
        // folder.
        for (File file : new File("stubs/data").listFiles())
            Files.copy(file.toPath(), new File(data.getRoot(), file.getName()).toPath());
        File file = new File(data.getRoot(), "xtream.json");
        JSONObject xtream = new JSONObject(new String(Files.readAllBytes(file.toPath())));
        // Category 3 becomes the third live category, Adults, and stream 104, Late Show, is its
        // only channel, with an empty EPG.
        xtream.getJSONArray("live_categories").put(new JSONObject().put("category_id", "3").put("category_name", "Adults"));
        xtream.getJSONArray("live_streams").put(new JSONObject().put("num", 4).put("name", "Late Show").put("stream_id", 104)
                .put("category_id", "3").put("epg", new JSONArray()));
        Files.write(file.toPath(), xtream.toString().getBytes());
        stub = new StubServer(data.getRoot());
        AppConfig.apiBaseUrl = stub.url();
        final XtreamHandler xtreamHandler = new XtreamHandler(stub);
        // Replaces the root handler with one that logs the path first and then delegates to the
        // Xtream handler, so count() sees every stream request.
        stub.server.removeContext("/");
        stub.server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            xtreamHandler.handle(exchange);
        });
        // These are static caches and stores; without clearing them, one test's channels or
        // favourites would show up in the next.
        ChannelRepository.reset();
        Channel.channelsByName.clear();
        ExoMobileChannelsActivity.favouritesStore = null;
        IjkMobileTvSectionActivity.favourites = null;
        VlcMobileLivePlayerActivity.favouritesStore = null;
    }

    @After
    public void tearDown() {
        stub.stop();
        // Restores the device zone that the EPG tests change.
        TimeZone.setDefault(deviceZone);
    }

    /** The home menu once the stub's Xtream login is activated from its playlist list. */
    HomeActivity login() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // PlaylistsTest's helpers open the playlist list from this home screen, and a click on row
        // 0 activates the stub's Xtream login.
        PlaylistsTest playlists = new PlaylistsTest();
        SettingsActivity list = playlists.click(playlists.openPlaylists(home), 0);
        // Passes the list's result to the home screen as if it had returned from
        // startActivityForResult; this is what starts loading the login's content.
        shadowOf(home).receiveResult(new Intent(home, SettingsActivity.class), Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // Clears the intents started so far, so the next one read is the live TV screen.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** Activates the stub's Xtream login from the home menu, then opens its live TV with the given player. */
    <T extends Activity> T openLiveTv(Class<T> screen, String player) throws Exception {
        // The stored live player decides which screen the live TV button starts; the assert below
        // checks that class.
        context.getSharedPreferences("liveplayerPreferences1", 0).edit().putString("liveappplayer1", player).commit();
        HomeActivity home = login();
        // Three categories: the stub's News and Sports, plus the Adults category added in setUp.
        idleUntil(() -> ChannelRepository.categories.size() == 3);
        home.findViewById(R.id.live_tv_btn).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * Channel rows show as their names and other rows, such as categories, as their string form.
     */
    static List<String> rows(ListView list) {
        List<String> rows = new Vector<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            rows.add(row instanceof Channel ? ((Channel) row).name : String.valueOf(row));
        }
        return rows;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * How often the stream was requested so far, at the path /demo/demo/<streamId>.
     */
    int count(int streamId) {
        return Collections.frequency(requested, "/demo/demo/" + streamId);
    }

    void awaitPlayed(int streamId, int before) throws Exception {
        // Waits until the stream has been requested more than before times, that is, once more
        // since the count was taken.
        idleUntil(() -> count(streamId) > before);
    }

    /** Long-presses a channel row and answers its dialog with OK. */
    static void longPress(ListView list, int position) {
        // Calls the long-click listener directly, then presses OK in the dialog it opens.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_okay).performClick();
    }

    @Test
    public void theCategoriesFollowFavouritesAndRecentsAndACategoryListsItsChannels() throws Exception {
        ExoMobileChannelsActivity live = openLiveTv(ExoMobileChannelsActivity.class, "liveexoplayer1");
        // Favourite and History come first, then the login's categories in order, and the first
        // category's channels are listed at once.
        assertEquals(List.of("Favourite", "History", "News", "Sports", "Adults"), rows(live.categoryList));
        assertEquals(List.of("News One", "News Two"), rows(live.channelList));

        // Position 3 is Sports, after the two fixed entries and News.
        shadowOf(live.categoryList).performItemClick(3);
        assertEquals(List.of("Sports One"), rows(live.channelList));
    }

    @Test
    public void withContentLoadedOnOpeningTheLiveTvEntryLoadsTheLiveCategoriesFirst() throws Exception {
        // With the load-on-runtime strategy the login loads nothing; the live TV click loads only
        // the live categories and starts the screen once they arrive.
        context.getSharedPreferences("sortContentPreferences", 0).edit().putString("contenttype", "loadonruntime").commit();
        HomeActivity home = login();
        assertEquals(0, ChannelRepository.categories.size());
        home.findViewById(R.id.live_tv_btn).performClick();
        // Nothing is started at the click itself, only after loading.
        assertNull(shadowOf(home).getNextStartedActivity());
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(3, ChannelRepository.categories.size());
        assertEquals(0, ChannelRepository.movieCategories.size());
    }

    /** Plays the first channel, a tapped one, full screen on a second tap, and zaps down and up. */
    void playsChannels(Activity live, int video, Callable<Boolean> playing) throws Exception {
        // Opening the screen plays the first channel of the first category, stream 101.
        awaitPlayed(101, 0);
        assertEquals("1. News One", text(live, R.id.channel_full_name));
        ListView channels = live.findViewById(R.id.chan_list);
        // The first tap on a row switches the shown and played channel in the preview.
        shadowOf(channels).performItemClick(1);
        assertEquals("2. News Two", text(live, R.id.channel_full_name));
        awaitPlayed(102, 0);
        idleUntil(() -> ((ImageView) live.findViewById(R.id.channel_full_logo)).getDrawable() != null);

        // Once playback is ready, a second tap on the playing channel makes the video view fill
        // the width.
        idleUntil(playing);
        shadowOf(channels).performItemClick(1);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, live.findViewById(video).getLayoutParams().width);

        // Counts are taken before each key: DPAD_DOWN from News Two goes to News One and DPAD_UP
        // back, and each must request its stream once more.
        int before = count(101);
        live.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals("1. News One", text(live, R.id.channel_full_name));
        awaitPlayed(101, before);
        before = count(102);
        live.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("2. News Two", text(live, R.id.channel_full_name));
        awaitPlayed(102, before);
    }

    @Test
    public void exoPlaysAChannelInThePreviewThenFullScreenAndZaps() throws Exception {
        ExoMobileChannelsActivity live = openLiveTv(ExoMobileChannelsActivity.class, "liveexoplayer1");
        // Exo counts as playing once its state is STATE_READY.
        playsChannels(live, R.id.surfaceView, () -> live.player.getPlaybackState() == Player.STATE_READY);
    }

    @Test
    public void ijkPlaysAChannelInThePreviewThenFullScreenAndZaps() throws Exception {
        IjkMobileTvSectionActivity live = openLiveTv(IjkMobileTvSectionActivity.class, "liveandroidplayer1");
        playsChannels(live, R.id.video_window, () -> live.videoView.isPlaying());
    }

    @Test
    public void vlcPlaysAChannelInThePreviewThenFullScreenAndZaps() throws Exception {
        VlcMobileLivePlayerActivity live = openLiveTv(VlcMobileLivePlayerActivity.class, "livevlcplayer1");
        playsChannels(live, R.id.surface, () -> live.mediaPlayer.isPlaying());
    }

    /** After a restart too: the login's server time zone is kept with it. */
    @Test
    public void theShortEpgShowsNowAndNextInTheDevicesTimeWithTheProgress() throws Exception {
        // The device zone, Kolkata, has a half-hour offset, unlike the stub's programme zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        login();
        idleUntil(() -> ChannelRepository.categories.size() == 3);
        // After the repository reset, a different zone goes into AppConfig.timeZone before a new
        // home screen is built, so the times below come out right only if the login's own zone is
        // restored with it.
        ChannelRepository.reset();
        AppConfig.timeZone = "Asia/Tokyo";
        HomeActivity restarted = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntil(() -> ChannelRepository.categories.size() == 3);
        restarted.findViewById(R.id.live_tv_btn).performClick();
        ExoMobileChannelsActivity live = Robolectric.buildActivity(ExoMobileChannelsActivity.class, shadowOf(restarted).getNextStartedActivity()).setup().get();
        idleUntil(() -> "Morning news".equals(text(live, R.id.channel_full_program)));

        // The stub's programmes start on the hour in Europe/London; Kolkata is 4:30 or 5:30 ahead.
        ZonedDateTime start = ZonedDateTime.now(ZoneId.of("Europe/London")).truncatedTo(ChronoUnit.HOURS);
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
        ZoneId kolkata = ZoneId.of("Asia/Kolkata");
        String now = start.withZoneSameInstant(kolkata).format(hhmm) + " - " + start.plusHours(1).withZoneSameInstant(kolkata).format(hhmm);
        String next = start.plusHours(1).withZoneSameInstant(kolkata).format(hhmm) + " - " + start.plusHours(2).withZoneSameInstant(kolkata).format(hhmm);
        // Kolkata's half-hour offset makes the times end in :30, which shows that the expected
        // strings really were converted.
        assertTrue(now, now.endsWith(":30"));
        assertEquals(now, text(live, R.id.current_program_date_time));
        assertEquals("Weather", text(live, R.id.channel_next_full_program));
        assertEquals(next, text(live, R.id.next_program_date_time));
        // Progress is the share of the hour that has passed: minutes since the start times 100 /
        // 60, so 24 minutes gives 40, with 2 allowed either way.
        assertEquals(start.until(ZonedDateTime.now(), ChronoUnit.MINUTES) * 100 / 60, ((SeekBar) live.findViewById(R.id.progressBar2)).getProgress(), 2);
        // The current title is also stored on the shared Channel found by its name.
        assertEquals("Morning news", Channel.channelsByName.get("News One").programTitle);
    }

    /** The stub's programmes start on the hour of its zone: half an hour ago, with the device's clock at 00:15. */
    @Test
    public void aProgrammeRunningPastMidnightShowsItsProgressAfterMidnight() throws Exception {
        ZonedDateTime utc = ZonedDateTime.now(ZoneOffset.UTC);
        // Minutes since midnight UTC; for example, 10:00 UTC gives 600.
        int minute = utc.getHour() * 60 + utc.getMinute();
        // The device offset in minutes that makes its clock read 00:15: for 600, floorMod(-585,
        // 1440) is 855, which is above 720 and so becomes -585, that is GMT-09:45.
        int device = Math.floorMod(15 - minute, 1440);
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneId.ofOffset("GMT", ZoneOffset.ofTotalSeconds((device > 720 ? device - 1440 : device) * 60))));
        File file = new File(data.getRoot(), "xtream.json");
        JSONObject xtream = new JSONObject(new String(Files.readAllBytes(file.toPath())));
        // The server zone offset makes the server clock read half past: for 600, floorMod(-570,
        // 60) is 30, GMT+00:30 and 10:30 there, so the programme began at 10:00 server time, half
        // an hour ago.
        xtream.put("timezone", ZoneId.ofOffset("GMT", ZoneOffset.ofTotalSeconds(Math.floorMod(30 - minute, 60) * 60)).getId());
        Files.write(file.toPath(), xtream.toString().getBytes());

        ExoMobileChannelsActivity live = openLiveTv(ExoMobileChannelsActivity.class, "liveexoplayer1");
        idleUntil(() -> "Morning news".equals(text(live, R.id.channel_full_program)));
        // On the device that start is 23:45, before midnight, and half of the hour has passed, so
        // progress is 50.
        assertTrue(text(live, R.id.current_program_date_time), text(live, R.id.current_program_date_time).startsWith("23:"));
        assertEquals(50, ((SeekBar) live.findViewById(R.id.progressBar2)).getProgress(), 2);
    }

    @Test
    public void vlcPlaysTheChannelAgainWhenTheScreenResumes() throws Exception {
        VlcMobileLivePlayerActivity live = openLiveTv(VlcMobileLivePlayerActivity.class, "livevlcplayer1");
        awaitPlayed(101, 0);
        // Pausing stops VLC; resuming must request stream 101 again and play it.
        live.onPause();
        assertFalse(live.mediaPlayer.isPlaying());
        int before = count(101);
        live.onResume();
        awaitPlayed(101, before);
        idleUntil(() -> live.mediaPlayer.isPlaying());
    }

    @Test
    public void favouritesAndRecentsAreKeptPerLoginAndRemovedFromTheirLists() throws Exception {
        // Entries are keyed by server URL plus channel name; these two belong to another server
        // and must not show for this login.
        new FavouritesStore(context).add("http://other.example" + "News Two");
        new HistoryStore(context).add("http://other.example" + "Sports One");
        ExoMobileChannelsActivity live = openLiveTv(ExoMobileChannelsActivity.class, "liveexoplayer1");
        // A first long press on News Two adds it, and a second one reports that it is already
        // there.
        longPress(live.channelList, 1);
        assertEquals(context.getString(R.string.added_to_favourites), ShadowToast.getTextOfLatestToast());
        longPress(live.channelList, 1);
        assertEquals(context.getString(R.string.channel_already_added), ShadowToast.getTextOfLatestToast());
        // Favourite lists only this login's News Two, and a long press there removes it.
        shadowOf(live.categoryList).performItemClick(0);
        assertEquals(List.of("News Two"), rows(live.channelList));
        longPress(live.channelList, 0);
        assertEquals(List.of(), rows(live.channelList));

        // Tapping News Two in News makes it the newest recent, so History shows it above News One,
        // which was played on opening; a long press removes it.
        shadowOf(live.categoryList).performItemClick(2);
        shadowOf(live.channelList).performItemClick(1);
        shadowOf(live.categoryList).performItemClick(1);
        assertEquals(List.of("News Two", "News One"), rows(live.channelList));
        longPress(live.channelList, 0);
        assertEquals(List.of("News One"), rows(live.channelList));
    }

    @Test
    public void searchListsTheChannelsWhoseNameHasTheTextAndRefusesAnEmptyField() throws Exception {
        ExoMobileChannelsActivity live = openLiveTv(ExoMobileChannelsActivity.class, "liveexoplayer1");
        // OK with an empty field shows a toast and keeps the dialog open.
        live.liveSearchButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.search_ok_button).performClick();
        assertEquals(context.getString(R.string.no_text_found_to_search), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.search_et)).setText("ONE");
        dialog.findViewById(R.id.search_ok_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("News One", "Sports One"), rows(live.channelList));
    }

    @Test
    public void anAdultCategoryListsItsChannelsOnlyForTheParentalPin() throws Exception {
        // The parental PIN is read from the portalpass key of the Preferences file.
        context.getSharedPreferences("Preferences", 0).edit().putString("portalpass", "4321").commit();
        ExoMobileChannelsActivity live = openLiveTv(ExoMobileChannelsActivity.class, "liveexoplayer1");
        // Position 4 is Adults; it asks for the PIN before listing anything.
        shadowOf(live.categoryList).performItemClick(4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pin = dialog.findViewById(R.id.lock_et);
        dialog.findViewById(R.id.lock_ok_button).performClick();
        assertEquals(context.getString(R.string.field_cannot_empty), ShadowToast.getTextOfLatestToast());
        pin.setText("0000");
        dialog.findViewById(R.id.lock_ok_button).performClick();
        assertEquals(context.getString(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        // An empty or wrong PIN leaves the channel list empty.
        assertEquals(List.of(), rows(live.channelList));

        pin.setText("4321");
        dialog.findViewById(R.id.lock_ok_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("Late Show"), rows(live.channelList));
    }
}
