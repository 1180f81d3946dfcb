/*
 * Exercises the TV-box live screens for the ExoPlayer, IJK and VLC players end to end. Each test
 * picks a player in preferences, activates an M3U playlist through the home menu and builds the
 * screen from the intent that the live TV button starts. The stub's data is copied to a temporary
 * folder and edited per test, and its /live/ handler is wrapped so every stream request is logged
 * and chosen paths fail with 404. Playback is checked by counting logged requests, since the
 * screens make one request of their own before the player's. Favourites, history, search and the
 * parental PIN are checked through the screen's lists, dialogs and toasts.
 */
package com.dalvaria.meplayerib4k.LiveTv;

import static com.dalvaria.meplayerib4k.PlaylistsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.live.AppConfig;
import app.live.ChannelRepository;
import app.live.model.CategoryEntry;
import app.live.model.Channel2;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.PlaylistsTest;
import com.google.android.exoplayer2.Player;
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
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.StubServer;
import stubs.XtreamHandler;

/** The TV-box live screens of an M3U playlist, as the home menu opens them on a TV. */
@RunWith(RobolectricTestRunner.class)
public class M3uTvBoxLiveTest {
    /**
     * Holds the per-test copy of the stub data, so edits to xtream.json and panel.json never touch
     * the shared stubs/data folder.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    Context context = RuntimeEnvironment.getApplication();
    StubServer stub;
    /** The stream paths asked for, in order; the paths in "failing" answer 404. */
    List<String> requested = new CopyOnWriteArrayList<>();
    /**
     * Both logs are copy-on-write lists because the server's threads add to them while the test
     * thread reads. Entries are exact request paths such as live(101).
     */
    List<String> failing = new CopyOnWriteArrayList<>();

    /** The stub's data with an adult group, and a second M3U playlist (same entries) in place of the empty one. */
    @Before
    public void setUp() throws Exception {
        // Copies every stub file so that the edits below stay inside this test's folder.
        for (File file : new File("stubs/data").listFiles())
            Files.copy(file.toPath(), new File(data.getRoot(), file.getName()).toPath());
        JSONObject xtream = read("xtream.json");
        // Adds category 3, Adults, holding one stream, 104 Late Show. The parental-PIN test
        // expects this group as row 4, after Favourite, History, News and Sports.
        xtream.getJSONArray("live_categories").put(new JSONObject().put("category_id", "3").put("category_name", "Adults"));
        xtream.getJSONArray("live_streams").put(new JSONObject().put("name", "Late Show").put("stream_id", 104).put("category_id", "3"));
        write("xtream.json", xtream);
        JSONObject panel = read("panel.json");
        // Sets both url and playlist_url of the urls entry at index 4 to the demo get.php
        // playlist, so that entry lists the same channels as the first M3U playlist.
        panel.getJSONArray("urls").getJSONObject(4).put("url", "${server}/get.php?username=demo&password=demo")
                .put("playlist_url", "${server}/get.php?username=demo&password=demo");
        write("panel.json", panel);
        stub = new StubServer(data.getRoot());
        AppConfig.apiBaseUrl = stub.url();
        final XtreamHandler xtreamHandler = new XtreamHandler(stub);
        // Replaces the stub's /live/ handler with a wrapper. Each request path is logged first,
        // then answered 404 if listed in failing or passed on to a fresh XtreamHandler; the
        // exchange is closed in both cases.
        stub.server.removeContext("/live/");
        stub.server.createContext("/live/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            if (failing.contains(exchange.getRequestURI().getPath()))
                exchange.sendResponseHeaders(404, -1);
            else
                xtreamHandler.handle(exchange);
            exchange.close();
        });
        // Static caches and the three screens' favourite stores outlive a test, so they are
        // emptied here. Otherwise one test's channels, categories or favourites would leak into
        // the next.
        ChannelRepository.reset();
        Channel2.channelsByName.clear();
        CategoryEntry.cache.clear();
        M3uTvBoxExoTvPlayerActivity.favouritesStore = null;
        M3uTvBoxIjkTvPlayerActivity.favouriteStore = null;
        M3uTvBoxVlcTvPlayerActivity.favourites = null;
        // Television mode makes the home menu open the TV-box screens; M3uClassicLiveTest covers
        // the touch ones.
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    JSONObject read(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(data.getRoot(), name).toPath())));
    }

    void write(String name, JSONObject content) throws Exception {
        Files.write(new File(data.getRoot(), name).toPath(), content.toString().getBytes());
    }

    /** Activates the stub's M3U playlist in the given row from the home menu, then opens its live TV with the given player. */
    <T extends Activity> T openLiveTv(Class<T> screen, String player, int playlist) throws Exception {
        // The stored player value decides which of the three screens the live TV button starts, as
        // each test's expected screen class shows.
        context.getSharedPreferences("liveplayerPreferences1", 0).edit().putString("liveappplayer1", player).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PlaylistsTest playlists = new PlaylistsTest();
        // Uses PlaylistsTest's helpers to open the playlist list and click the given row; the
        // tests use row 3 for the stub's M3U playlist and row 4 for the second one.
        playlists.click(playlists.openPlaylists(home), playlist);
        // Drops the intents started while activating the playlist, so the next started activity
        // read below is the live screen.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.live_tv_btn).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    static String live(int id) {
        // Builds the path the stub serves for a live stream with the demo login; for example,
        // live(101) is /live/demo/demo/101.ts.
        return "/live/demo/demo/" + id + ".ts";
    }

    int count(String path) {
        // Counts how often a path has been requested so far; the waits compare this against a
        // count taken before an action.
        return Collections.frequency(requested, path);
    }

    /**
     * Waits until the player asks for the stream at path, after the screen's own redirect check,
     * counting from before the action: the screen starts that check on its own thread at once.
     */
    void awaitPlayed(String path, Runnable... action) throws Exception {
        int from = count(path);
        for (Runnable run : action)
            run.run();
        // Two requests are awaited, the screen's check and the player's own. For example, with a
        // count of 1 beforehand, the wait ends at 3.
        idleUntil(() -> count(path) >= from + 2);
    }

    static List<String> rows(ListView list) {
        List<String> rows = new Vector<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Channel rows are shown by their name; group rows are shown through toString.
            rows.add(row instanceof Channel2 ? ((Channel2) row).name : row.toString());
        }
        return rows;
    }

    @Test
    public void theGroupsOfThePlaylistFollowFavouritesAndRecentsAndAGroupListsItsChannels() throws Exception {
        M3uTvBoxExoTvPlayerActivity box = openLiveTv(M3uTvBoxExoTvPlayerActivity.class, "liveexoplayer1", 3);
        // Favourite and History come first, then the playlist's groups, and the News group's
        // channels are listed on opening.
        assertEquals(List.of("Favourite", "History", "News", "Sports", "Adults"), rows(box.categoryList));
        assertEquals(List.of("News One", "News Two"), rows(box.channelList));

        // Row 3 is Sports.
        shadowOf(box.categoryList).performItemClick(3);
        assertEquals(List.of("Sports One"), rows(box.channelList));
    }

    @Test
    public void exoPlaysAChannelInThePreviewFullScreenZapsAndReplaysAFailedStream() throws Exception {
        final M3uTvBoxExoTvPlayerActivity box = openLiveTv(M3uTvBoxExoTvPlayerActivity.class, "liveexoplayer1", 3);
        // Waits until the player has the first News channel loaded from the stub, is past the idle
        // state and has no error, so playback really started.
        idleUntil(() -> box.player != null && box.player.getCurrentMediaItem() != null
                && box.player.getCurrentMediaItem().playbackProperties.uri.toString().equals(stub.url() + live(101))
                && box.player.getPlaybackState() != Player.STATE_IDLE && box.player.getPlayerError() == null);
        // The title is the 1-based position in the group followed by the channel name.
        assertEquals("1. News One", box.channelFullName.getText().toString());

        // A click on the preview surface toggles full screen. In full screen, D-pad up moves to
        // the next channel and D-pad down to the previous one.
        box.surfaceView.performClick();
        assertTrue(box.fullscreen);
        box.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("2. News Two", box.channelFullName.getText().toString());
        box.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals("1. News One", box.channelFullName.getText().toString());
        box.surfaceView.performClick();
        assertFalse(box.fullscreen);

        // With 102 failing, clicking it must raise a player error. The wait that follows has no
        // action and requires two more requests of 102, so the screen must retry a failed stream
        // on its own.
        failing.add(live(102));
        shadowOf(box.channelList).performItemClick(1);
        idleUntil(() -> box.player.getPlayerError() != null);
        awaitPlayed(live(102));

        int before = count(live(102));
        // Result code 12219 with RESULT_OK must make the screen request the current stream again.
        box.onActivityResult(12219, Activity.RESULT_OK, null);
        idleUntil(() -> count(live(102)) > before);
    }

    @Test
    public void exoSwitchesToAChannelWhoseNameIsPartOfThePlayingOnes() throws Exception {
        JSONObject xtream = read("xtream.json");
        // Adds a channel named News to group 1; its name is contained in both News One and News
        // Two.
        xtream.getJSONArray("live_streams").put(new JSONObject().put("name", "News").put("stream_id", 105).put("category_id", "1"));
        write("xtream.json", xtream);
        final M3uTvBoxExoTvPlayerActivity box = openLiveTv(M3uTvBoxExoTvPlayerActivity.class, "liveexoplayer1", 3);
        assertEquals(List.of("News One", "News Two", "News"), rows(box.channelList));
        // Waits until News One is playing, so the click below has to switch away from a channel
        // whose name contains the new one.
        idleUntil(() -> count(live(101)) >= 2);
        awaitPlayed(live(105), () -> shadowOf(box.channelList).performItemClick(2));
    }

    @Test
    public void ijkPlaysAChannelInThePreviewFullScreenZapsAndReplaysAFailedStream() throws Exception {
        final M3uTvBoxIjkTvPlayerActivity box = openLiveTv(M3uTvBoxIjkTvPlayerActivity.class, "liveandroidplayer1", 3);
        // Two requests of 101 mean both the redirect check and the player have asked for the
        // stream.
        idleUntil(() -> count(live(101)) >= 2);
        assertEquals("1. News One", box.channelFullName.getText().toString());

        box.videoView.performClick();
        assertTrue(box.fullScreen);
        awaitPlayed(live(102), () -> box.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
        assertEquals("2. News Two", box.channelFullName.getText().toString());

        // Making 101 fail before zapping down shows that the IJK screen retries: after the zap's
        // two requests, the next awaitPlayed waits for two more.
        failing.add(live(101));
        awaitPlayed(live(101), () -> box.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertEquals("1. News One", box.channelFullName.getText().toString());
        awaitPlayed(live(101));

        // Clearing the failures lets the replay triggered by result code 12219 succeed.
        failing.clear();
        int before = count(live(101));
        box.onActivityResult(12219, Activity.RESULT_OK, null);
        idleUntil(() -> count(live(101)) > before);
    }

    @Test
    public void vlcPlaysAChannelInThePreviewFullScreenZapsAndReportsAFailedStream() throws Exception {
        final M3uTvBoxVlcTvPlayerActivity box = openLiveTv(M3uTvBoxVlcTvPlayerActivity.class, "livevlcplayer1", 3);
        idleUntil(() -> count(live(101)) >= 2);
        assertEquals("1. News One", box.channelName.getText().toString());

        box.videoSurface.performClick();
        assertTrue(box.fullscreen);
        awaitPlayed(live(102), () -> box.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
        assertEquals("2. News Two", box.channelName.getText().toString());

        // VLC reports the failure with the stream_error toast instead of the retry the other two
        // players make.
        failing.add(live(101));
        box.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        idleUntil(() -> context.getString(R.string.stream_error).equals(ShadowToast.getTextOfLatestToast()));

        failing.clear();
        int before = count(live(101));
        box.onActivityResult(12219, Activity.RESULT_OK, null);
        // The replay goes through the redirect check again, hence two more requests.
        idleUntil(() -> count(live(101)) >= before + 2);
    }

    @Test
    public void ijkFollowsARedirectToAPathOnTheSameServerAndPort() throws Exception {
        // A /moved/ path answers 302 with a Location that holds only a path, so the player has to
        // resolve it against the same host and port to reach 102.
        stub.server.createContext("/moved/", exchange -> {
            exchange.getResponseHeaders().add("Location", live(102));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        final M3uTvBoxIjkTvPlayerActivity box = openLiveTv(M3uTvBoxIjkTvPlayerActivity.class, "liveandroidplayer1", 3);
        idleUntil(() -> count(live(101)) >= 2);

        int before = count(live(102));
        // playChannel is called directly with a channel that is not in the playlist and points at
        // the redirecting path.
        box.playChannel(new Channel2("Moved", stub.url() + "/moved/102.ts", ""));
        idleUntil(() -> count(live(102)) > before);
    }

    @Test
    public void vlcPlaysTheChannelAgainWhenTheScreenComesBack() throws Exception {
        final M3uTvBoxVlcTvPlayerActivity box = openLiveTv(M3uTvBoxVlcTvPlayerActivity.class, "livevlcplayer1", 3);
        idleUntil(() -> count(live(101)) >= 2);

        // Pausing and then resuming through instrumentation runs the real lifecycle callbacks; the
        // resume must request 101 again, twice.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(box);
        awaitPlayed(live(101), () -> InstrumentationRegistry.getInstrumentation().callActivityOnResume(box));
    }

    @Test
    public void favouritesAndRecentsAreKeptPerPlaylist() throws Exception {
        M3uTvBoxExoTvPlayerActivity box = openLiveTv(M3uTvBoxExoTvPlayerActivity.class, "liveexoplayer1", 3);
        // Clicking News Two plays it, which also puts it in History after News One, which played
        // on opening.
        shadowOf(box.channelList).performItemClick(1);
        box.favouriteButton.performClick();
        assertEquals(context.getString(R.string.remove_from_favourites), box.favouriteButton.getText().toString());
        shadowOf(box.categoryList).performItemClick(0);
        assertEquals(List.of("News Two"), rows(box.channelList));
        shadowOf(box.categoryList).performItemClick(1);
        // History lists the latest channel first: News Two, then News One.
        assertEquals(List.of("News Two", "News One"), rows(box.channelList));
        box.favouriteButton.performClick();
        assertEquals(context.getString(R.string.add_to_favourite), box.favouriteButton.getText().toString());
        shadowOf(box.categoryList).performItemClick(0);
        // After the removal, Favourite is empty; the final press below toggles the favourite again
        // before a second playlist is opened.
        assertEquals(List.of(), rows(box.channelList));
        box.favouriteButton.performClick();

        M3uTvBoxExoTvPlayerActivity other = openLiveTv(M3uTvBoxExoTvPlayerActivity.class, "liveexoplayer1", 4);
        shadowOf(other.categoryList).performItemClick(0);
        // Playlist 4 has the same entries but its own favourites and history: Favourite is empty,
        // and History holds only the channel it played on opening.
        assertEquals(List.of(), rows(other.channelList));
        shadowOf(other.categoryList).performItemClick(1);
        assertEquals(List.of("News One"), rows(other.channelList));
    }

    @Test
    public void searchFiltersTheGroupByNameAndRefusesAnEmptyField() throws Exception {
        M3uTvBoxExoTvPlayerActivity box = openLiveTv(M3uTvBoxExoTvPlayerActivity.class, "liveexoplayer1", 3);
        // The search button opens a dialog; pressing OK with nothing typed must keep the dialog
        // open and show a toast.
        box.searchButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.search_ok_button).performClick();
        assertEquals(context.getString(R.string.no_text_found_to_search), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.search_et)).setText("TWO");
        // Upper-case TWO still finds News Two, so matching ignores case, and a match closes the
        // dialog.
        dialog.findViewById(R.id.search_ok_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("News Two"), rows(box.channelList));
    }

    @Test
    public void anAdultGroupListsItsChannelsOnlyForTheParentalPin() throws Exception {
        // The adult group checks the entered PIN against this preference.
        context.getSharedPreferences("Preferences", 0).edit().putString("portalpass", "4321").commit();
        M3uTvBoxExoTvPlayerActivity box = openLiveTv(M3uTvBoxExoTvPlayerActivity.class, "liveexoplayer1", 3);
        shadowOf(box.categoryList).performItemClick(4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pin = dialog.findViewById(R.id.lock_et);
        // An empty PIN and then a wrong one each get their own toast and leave the group's
        // channels hidden.
        dialog.findViewById(R.id.lock_ok_button).performClick();
        assertEquals(context.getString(R.string.field_cannot_empty), ShadowToast.getTextOfLatestToast());
        pin.setText("0000");
        dialog.findViewById(R.id.lock_ok_button).performClick();
        assertEquals(context.getString(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), rows(box.channelList));

        pin.setText("4321");
        // Only the stored PIN closes the dialog and lists the group's one channel.
        dialog.findViewById(R.id.lock_ok_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("Late Show"), rows(box.channelList));
    }
}
