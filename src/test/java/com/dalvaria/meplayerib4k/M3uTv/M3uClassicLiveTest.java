/*
 * Checks the classic touch live screens for the ExoPlayer, IJK and VLC players against a stub
 * server whose data is copied per test and given an adult group. Each test activates the stub's
 * M3U playlist from the home menu through openLiveTv, which also asserts the expected screen
 * class. The test then drives the screen through view IDs, dialogs and toasts. A wrapped /live/
 * handler logs stream requests and can fail chosen paths with 404. The wait helpers look only at
 * requests logged after a starting point, so earlier requests of the same path never satisfy a
 * wait, and playJob holds the playback steps the three player tests share.
 */
package com.dalvaria.meplayerib4k.M3uTv;

import static com.dalvaria.meplayerib4k.PlaylistsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.live.AppConfig;
import app.live.ChannelRepository;
import app.live.model.CategoryEntry;
import app.live.model.Channel2;
import app.live.storage.FavouritesStore;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.PlaylistsTest;
import com.koringa.cloud.R;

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
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.StubServer;
import stubs.XtreamHandler;

/** The classic (touch) live screens of an M3U playlist, as the home menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class M3uClassicLiveTest {
    /**
     * Holds the per-test copy of the stub data, so adding the adult group changes nothing outside
     * this test.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    Context context = RuntimeEnvironment.getApplication();
    StubServer stub;
    /** The stream paths the players asked for, in order; the paths in "failing" answer 404. */
    List<String> requested = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write because the server's threads append while the test thread reads the log and
     * takes sublists of it.
     */
    List<String> failing = new CopyOnWriteArrayList<>();

    /** The stub's data with an adult group added to its playlist. */
    @Before
    public void setUp() throws Exception {
        for (File file : new File("stubs/data").listFiles())
            Files.copy(file.toPath(), new File(data.getRoot(), file.getName()).toPath());
        File xtream = new File(data.getRoot(), "xtream.json");
        JSONObject content = new JSONObject(new String(Files.readAllBytes(xtream.toPath())));
        // Adds category 3, Adults, with stream 104 Late Show; it becomes row 4 of the group list,
        // after Favourite, History, News and Sports.
        content.getJSONArray("live_categories").put(new JSONObject("{\"category_id\": \"3\", \"category_name\": \"Adults\"}"));
        content.getJSONArray("live_streams").put(new JSONObject("{\"name\": \"Late Show\", \"stream_id\": 104, \"category_id\": \"3\"}"));
        Files.write(xtream.toPath(), content.toString().getBytes());
        stub = new StubServer(data.getRoot());
        // Points the app's API calls at the stub.
        AppConfig.apiBaseUrl = stub.url();
        final XtreamHandler xtreamHandler = new XtreamHandler(stub);
        // Wraps /live/: each path is logged, then answered 404 if listed in failing or served by
        // XtreamHandler, and the exchange is closed either way.
        stub.server.removeContext("/live/");
        stub.server.createContext("/live/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            if (failing.contains(exchange.getRequestURI().getPath()))
                exchange.sendResponseHeaders(404, -1);
            else
                xtreamHandler.handle(exchange);
            exchange.close();
        });
        // Clears static state left by earlier tests: the repository lists, the channel and
        // category caches, and the favourite stores of the three screens.
        ChannelRepository.reset();
        Channel2.channelsByName.clear();
        CategoryEntry.cache.clear();
        M3uClassicExoMobileActivity.favouritesStore = M3uClassicIjkMobileActivity.favouritesStore = M3uClassicVlcMobileActivity.favorites = null;
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** Activates the stub's M3U playlist from the home menu, then opens its live TV with the given player. */
    <T extends Activity> T openLiveTv(Class<T> screen, String player) throws Exception {
        // This preference picks which classic screen the live TV button starts.
        context.getSharedPreferences("liveplayerPreferences1", 0).edit().putString("liveappplayer1", player).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PlaylistsTest playlists = new PlaylistsTest();
        // Row 3 of the playlists list is the stub's M3U playlist.
        playlists.click(playlists.openPlaylists(home), 3);
        // Forgets the activities started while activating, so the live screen is the next one
        // read.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.live_tv_btn).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    static String live(int id) {
        return "/live/demo/demo/" + id + ".ts";
    }

    /** Waits until the stream at path is asked for again, counting from now. */
    void awaitRequest(String path) throws Exception {
        // Remembers the log's length and searches only entries after it; with five entries logged,
        // only a sixth or later entry can match.
        int from = requested.size();
        idleUntil(() -> requested.subList(from, requested.size()).contains(path));
    }

    static List<String> rows(ListView list) {
        List<String> rows = new Vector<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Group rows are plain strings here; channel rows are shown by their name.
            rows.add(row instanceof Channel2 ? ((Channel2) row).name : (String) row);
        }
        return rows;
    }

    static void click(ListView list, int position) {
        // Passes no row view; the position doubles as the id.
        list.performItemClick(null, position, position);
    }

    static ListView list(Activity screen, int id) {
        return screen.findViewById(id);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static Dialog dialogOk(int editId, String input, int okId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An editId of 0 skips typing, for confirmation dialogs that have no text field.
        if (editId != 0)
            ((EditText) dialog.findViewById(editId)).setText(input);
        dialog.findViewById(okId).performClick();
        return dialog;
    }

    /**
     * The play job: the first channel plays at once, a clicked one plays, a touch on the video goes
     * full screen where next and previous zap and the back arrow leaves it; result 12219 replays;
     * a stream that fails, once the screen has seen it fail, is asked for again (retries) or not.
     */
    void playJob(Activity screen, int videoId, Callable<Boolean> failureSeen, boolean retries) throws Exception {
        // The first channel's stream is requested without any click.
        idleUntil(() -> requested.contains(live(101)));
        assertEquals("1. News One", text(screen, R.id.channel_full_name));

        awaitRequestAfter(() -> click(list(screen, R.id.chan_list), 1), live(102));
        assertEquals("2. News Two", text(screen, R.id.channel_full_name));

        View video = screen.findViewById(videoId);
        // A touch-down at (1,1) on the video switches to full screen, which shows as a width of
        // MATCH_PARENT (-1).
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
        // In full screen, prev and next zap between the two News channels.
        awaitRequestAfter(() -> screen.findViewById(R.id.prev).performClick(), live(101));
        assertEquals("1. News One", text(screen, R.id.channel_full_name));
        awaitRequestAfter(() -> screen.findViewById(R.id.next).performClick(), live(102));
        assertEquals("2. News Two", text(screen, R.id.channel_full_name));
        screen.findViewById(R.id.back_arrow_iv).performClick();
        // A positive width is a fixed size, neither MATCH_PARENT (-1) nor WRAP_CONTENT (-2), so
        // the back arrow has left full screen.
        assertTrue(video.getLayoutParams().width > 0);

        // The screen is typed as Activity, whose onActivityResult is protected, so the shadow
        // delivers result 12219; the screen must then request the playing 102 again.
        awaitRequestAfter(() -> shadowOf(screen).callOnActivityResult(12219, Activity.RESULT_OK, null), live(102));

        // From here on 101 answers 404. Clicking it must request it and the screen must notice the
        // failure; only retrying players request it once more.
        failing.add(live(101));
        awaitRequestAfter(() -> click(list(screen, R.id.chan_list), 0), live(101));
        idleUntil(failureSeen);
        if (retries)
            awaitRequest(live(101));
    }

    void awaitRequestAfter(Runnable action, String path) throws Exception {
        // The log size is taken before the action runs, so a request made during the action itself
        // is counted.
        int from = requested.size();
        action.run();
        idleUntil(() -> requested.subList(from, requested.size()).contains(path));
    }

    @Test
    public void exoScreenPlaysTheChannels() throws Exception {
        M3uClassicExoMobileActivity screen = openLiveTv(M3uClassicExoMobileActivity.class, "liveexoplayer1");
        // ExoPlayer shows the failure as a player error and retries.
        playJob(screen, R.id.surfaceView, () -> screen.player.getPlayerError() != null, true);
    }

    @Test
    public void ijkScreenPlaysTheChannels() throws Exception {
        M3uClassicIjkMobileActivity screen = openLiveTv(M3uClassicIjkMobileActivity.class, "liveandroidplayer1");
        // The IJK screen sets errorShown on failure and retries.
        playJob(screen, R.id.video_window, () -> screen.errorShown, true);
    }

    @Test
    public void vlcScreenPlaysTheChannels() throws Exception {
        // VLC only shows the stream_error toast and does not retry, so playJob skips its last
        // wait.
        playJob(openLiveTv(M3uClassicVlcMobileActivity.class, "livevlcplayer1"), R.id.surface,
                () -> context.getString(R.string.stream_error).equals(ShadowToast.getTextOfLatestToast()), false);
    }

    @Test
    public void aChannelWhoseNameIsPartOfThePlayingOnesIsSwitchedTo() throws Exception {
        File xtream = new File(data.getRoot(), "xtream.json");
        JSONObject content = new JSONObject(new String(Files.readAllBytes(xtream.toPath())));
        // Adds stream 105, named News, to group 1; its name is part of both other channel names.
        content.getJSONArray("live_streams").put(new JSONObject("{\"name\": \"News\", \"stream_id\": 105, \"category_id\": \"1\"}"));
        Files.write(xtream.toPath(), content.toString().getBytes());
        M3uClassicExoMobileActivity screen = openLiveTv(M3uClassicExoMobileActivity.class, "liveexoplayer1");
        assertEquals(List.of("News One", "News Two", "News"), rows(list(screen, R.id.chan_list)));
        idleUntil(() -> requested.contains(live(101)));
        // Clicking row 2 must start 105 even though the playing News One contains its name.
        awaitRequestAfter(() -> click(list(screen, R.id.chan_list), 2), live(105));
        assertEquals("3. News", text(screen, R.id.channel_full_name));
    }

    @Test
    public void comingBackToTheScreenPlaysTheChannelAgain() throws Exception {
        M3uClassicExoMobileActivity screen = openLiveTv(M3uClassicExoMobileActivity.class, "liveexoplayer1");
        idleUntil(() -> requested.contains(live(101)));
        // onPause and onResume are called directly; the resume must request the current stream
        // again.
        screen.onPause();
        awaitRequestAfter(screen::onResume, live(101));
    }

    @Test
    public void aTvOpensTheClassicScreenWhenTheLiveScreenSettingAsksForIt() throws Exception {
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        // With this preference set, a TV opens the classic screen too; openLiveTv asserts which
        // screen started.
        context.getSharedPreferences("LiveScreenPreferences", 0).edit().putString("Livemainscreen", "Livescreenclassic").commit();
        openLiveTv(M3uClassicExoMobileActivity.class, "liveexoplayer1");
    }

    @Test
    public void groupsOfThePlaylistAndTheChannelsOfTheOneChosen() throws Exception {
        M3uClassicExoMobileActivity screen = openLiveTv(M3uClassicExoMobileActivity.class, "liveexoplayer1");
        assertEquals(List.of("Favourite", "History", "News", "Sports", "Adults"), rows(list(screen, R.id.cat_list)));
        assertEquals(List.of("News One", "News Two"), rows(list(screen, R.id.chan_list)));
        // Row 3 is Sports.
        click(list(screen, R.id.cat_list), 3);
        assertEquals(List.of("Sports One"), rows(list(screen, R.id.chan_list)));
    }

    @Test
    public void favouritesAndRecentsAreKeptPerPlaylist() throws Exception {
        // Favourite keys are a playlist token followed by the channel name. This key belongs to
        // another playlist and must not appear in this playlist's Favourite group.
        new FavouritesStore(context).add("http://other.example/playlist.m3uNews Two");
        M3uClassicExoMobileActivity screen = openLiveTv(M3uClassicExoMobileActivity.class, "liveexoplayer1");
        ListView channels = list(screen, R.id.chan_list), groups = list(screen, R.id.cat_list);
        click(groups, 0);
        assertEquals(List.of(), rows(channels));

        click(groups, 2);
        // Long-clicking News Two in the News group asks for confirmation; the dialog has no text
        // field, so dialogOk only presses OK.
        channels.getOnItemLongClickListener().onItemLongClick(channels, null, 1, 1);
        dialogOk(0, null, R.id.dialog_okay);
        assertEquals(context.getString(R.string.added_to_favourites), ShadowToast.getTextOfLatestToast());
        // The check goes through a fresh store, so the favourite must have been written to
        // storage, not only held by the screen.
        assertTrue(new FavouritesStore(context).getAll().contains(AppConfig.loginToken + "News Two"));
        click(groups, 0);
        assertEquals(List.of("News Two"), rows(channels));
        click(groups, 1);
        // History holds only News One, the channel played on opening, because the long-click did
        // not play News Two.
        assertEquals(List.of("News One"), rows(channels));

        click(groups, 0);
        // In Favourite, row 0 is News Two, and confirming removes it.
        channels.getOnItemLongClickListener().onItemLongClick(channels, null, 0, 0);
        dialogOk(0, null, R.id.dialog_okay);
        assertEquals(context.getString(R.string.removed_from_favourites), ShadowToast.getTextOfLatestToast());
        click(groups, 0);
        assertEquals(List.of(), rows(channels));
    }

    @Test
    public void searchFindsChannelsByNameAndRefusesAnEmptyField() throws Exception {
        M3uClassicExoMobileActivity screen = openLiveTv(M3uClassicExoMobileActivity.class, "liveexoplayer1");
        screen.findViewById(R.id.live_search_button).performClick();
        // An empty search keeps the dialog open with a toast; lower-case two then finds News Two
        // and closes the dialog.
        assertTrue(dialogOk(R.id.search_et, "", R.id.search_ok_button).isShowing());
        assertEquals(context.getString(R.string.no_text_found_to_search), ShadowToast.getTextOfLatestToast());
        assertTrue(!dialogOk(R.id.search_et, "two", R.id.search_ok_button).isShowing());
        assertEquals(List.of("News Two"), rows(list(screen, R.id.chan_list)));
    }

    @Test
    public void adultGroupsAskForTheParentalPin() throws Exception {
        M3uClassicExoMobileActivity screen = openLiveTv(M3uClassicExoMobileActivity.class, "liveexoplayer1");
        click(list(screen, R.id.cat_list), 4);
        assertTrue(dialogOk(R.id.lock_et, "", R.id.lock_ok_button).isShowing());
        assertEquals(context.getString(R.string.field_cannot_empty), ShadowToast.getTextOfLatestToast());
        // The stored password with a 1 appended is wrong, so the dialog stays open and nothing is
        // listed.
        assertTrue(dialogOk(R.id.lock_et, AppConfig.parentPassword + "1", R.id.lock_ok_button).isShowing());
        assertEquals(context.getString(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), rows(list(screen, R.id.chan_list)));
        // The stored password closes the dialog and lists Late Show.
        assertTrue(!dialogOk(R.id.lock_et, AppConfig.parentPassword, R.id.lock_ok_button).isShowing());
        assertEquals(List.of("Late Show"), rows(list(screen, R.id.chan_list)));
    }
}
