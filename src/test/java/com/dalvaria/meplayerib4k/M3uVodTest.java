/*
 * Robolectric tests that drive the M3U movie and series screens through the home menu after a
 * playlist has been activated from the stub server's data. setUp runs before each test. It clears
 * the static caches and favourite stores these screens share, stores the portal PIN, and feeds the
 * playlist list's result back into the home activity. Each test then opens a screen with open(),
 * which clicks a home button and builds the started activity from the captured intent. Most
 * assertions read the static lists M3uMoviesActivity.visibleItems and
 * M3uTvSeriesActivity.displayList rather than the views.
 */
package com.dalvaria.meplayerib4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import app.live.AppConfig;
import app.live.ChannelRepository;
import app.live.PlaylistFetcher;
import app.live.model.CategoryEntry;
import app.live.model.Channel2;

import com.dalvaria.meplayerib4k.M3uVod.M3uMoviesActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uTvSeriesActivity;
import com.koringa.cloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.util.Vector;

import stubs.StubServer;

/** The M3U movie and series screens as the home menu opens them for the stub server's M3U playlist. */
@RunWith(RobolectricTestRunner.class)
public class M3uVodTest {
    /**
     * The application whose shared preferences the tests write; the activities built here read the
     * same preferences, so a value committed here reaches them.
     */
    Context context = RuntimeEnvironment.getApplication();
    StubServer stub;
    HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // A fresh server over stubs/data for each test, stopped again in tearDown.
        stub = new StubServer(new File("stubs/data"));
        AppConfig.apiBaseUrl = stub.url();
        // These caches and stores are static, so they are cleared here to keep one test's
        // channels, categories and favourites out of the next.
        ChannelRepository.reset();
        Channel2.channelsByName.clear();
        CategoryEntry.cache.clear();
        M3uMoviesActivity.favourites = null;
        M3uTvSeriesActivity.favouritesStore = null;
        // The "portalpass" value 4321 is the PIN that later unlocks the adult group; any other
        // entry, such as 0000, is refused.
        context.getSharedPreferences("Preferences", 0).edit().putString("portalpass", "4321").commit();
        // The playlist list opened from the home menu, its "M3U demo" entry activated.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PlaylistsTest playlists = new PlaylistsTest();
        // Clicks the entry at position 3 of the playlist list and gets back that list activity.
        SettingsActivity list = playlists.click(playlists.openPlaylists(home), 3);
        // Hands the list's result intent to home as a RESULT_OK reply, which is how home learns
        // which playlist to activate.
        shadowOf(home).receiveResult(new Intent(home, SettingsActivity.class), Activity.RESULT_OK, shadowOf(list).getResultIntent());
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    <T extends Activity> T open(int button, Class<T> screen) {
        // Clears the activities started earlier, so the lookup below returns the one started by
        // this click and not one left over from setUp or an earlier open.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Fails fast when the button leads to another screen. The intent is reused to build the
        // screen so that its extras reach it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Reduces items to their names, so assertions can compare against the Vector's toString form,
     * such as "[The Long Road]".
     */
    static Vector<String> names(Vector<Channel2> items) {
        Vector<String> names = new Vector<>();
        for (Channel2 item : items)
            names.add(item.name);
        return names;
    }

    static void click(AdapterView<?> view, int position) throws Exception {
        // The position doubles as the id. Idling the main looper afterwards runs the work the
        // click posted before the caller asserts.
        view.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void longClick(AdapterView<?> grid, int position) {
        // Calls the grid's long-click listener directly with no item view; a grid without such a
        // listener makes this throw a NullPointerException.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
    }

    static void press(int button) {
        // Clicks a button inside the most recently shown dialog, so a dialog must already be
        // showing.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void aMovieOfTheGroupsPlaysInTheChosenPlayerAndIsRecordedInHistory() throws Exception {
        // "vodijkplayer" selects IjkBoxPlayerActivity, as the assertion below checks.
        context.getSharedPreferences("playerPreferences", 0).edit().putString("appplayer", "vodijkplayer").commit();
        M3uMoviesActivity movies = open(R.id.movies_btn, M3uMoviesActivity.class);
        // Favourite and History come ahead of the playlist's own groups, so positions 0 and 1 are
        // those two fixed lists in every test here.
        assertEquals("[Favourite, History, Drama, Comedy]", ChannelRepository.categoryNames().toString());
        assertEquals("[The Long Road]", names(M3uMoviesActivity.visibleItems).toString());

        click(movies.movieGrid, 0);
        Intent player = shadowOf(movies).getNextStartedActivityForResult().intent;
        assertEquals(IjkBoxPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(stub.url() + "/movie/demo/demo/201.wav", player.getStringExtra("url"));
        assertEquals("abnormal", player.getStringExtra("portal"));

        // Position 1 is History, which now holds the movie just played.
        click(movies.categoryList, 1);
        assertEquals("[The Long Road]", names(M3uMoviesActivity.visibleItems).toString());
    }

    @Test
    public void anEpisodePlaysInTheChosenPlayerAndIsRecordedInHistory() throws Exception {
        context.getSharedPreferences("playerPreferences", 0).edit().putString("appplayer", "vodvlcplayer").commit();
        M3uTvSeriesActivity series = open(R.id.series_btn, M3uTvSeriesActivity.class);
        assertEquals("[Quiet Town S01 E01, Quiet Town S01 E02]", names(M3uTvSeriesActivity.displayList).toString());

        // Position 1 is episode E02, whose stream id 3012 shows in the URL.
        click(series.channelGrid, 1);
        Intent player = shadowOf(series).getNextStartedActivityForResult().intent;
        assertEquals(VlcM3uMoviesActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(stub.url() + "/series/demo/demo/3012.wav", player.getStringExtra("url"));
        // Episodes carry the portal value "abnormal_series", while movies carry "abnormal".
        assertEquals("abnormal_series", player.getStringExtra("portal"));

        // History now holds only E02, the single episode played.
        click(series.categoryList, 1);
        assertEquals("[Quiet Town S01 E02]", names(M3uTvSeriesActivity.displayList).toString());
    }

    @Test
    public void favouritesAndHistoryAreAddedShownAndRemovedForTheActivePlaylistOnly() throws Exception {
        M3uMoviesActivity movies = open(R.id.movies_btn, M3uMoviesActivity.class);
        // A long press on a movie that is not yet a favourite offers to add it, and dialog_okay
        // confirms.
        longClick(movies.movieGrid, 0);
        press(R.id.dialog_okay);
        assertEquals("Added To Favorites.", ShadowToast.getTextOfLatestToast());
        // Builds the tile view to check the favourite marker it now shows.
        View tile = movies.movieGrid.getAdapter().getView(0, null, movies.movieGrid);
        assertEquals(View.VISIBLE, tile.findViewById(R.id.movie_favourite).getVisibility());
        // Playing the movie also puts it into History.
        click(movies.movieGrid, 0);

        // Another playlist's token keys other lists.
        String token = AppConfig.loginToken;
        // Favourites and history are kept per login token, so under another token both Favourite
        // (0) and History (1) are empty.
        AppConfig.loginToken = stub.url() + "/other";
        movies = open(R.id.movies_btn, M3uMoviesActivity.class);
        click(movies.categoryList, 0);
        assertEquals(0, M3uMoviesActivity.visibleItems.size());
        click(movies.categoryList, 1);
        assertEquals(0, M3uMoviesActivity.visibleItems.size());

        AppConfig.loginToken = token;
        movies = open(R.id.movies_btn, M3uMoviesActivity.class);
        click(movies.categoryList, 1);
        assertEquals("[The Long Road]", names(M3uMoviesActivity.visibleItems).toString());
        // In History a long press offers removal, and dialog_yes removes the movie from the
        // history.
        longClick(movies.movieGrid, 0);
        press(R.id.dialog_yes);
        assertEquals(0, M3uMoviesActivity.visibleItems.size());
        click(movies.categoryList, 0);
        assertEquals("[The Long Road]", names(M3uMoviesActivity.visibleItems).toString());
        // In Favourite the same long press offers removal, confirmed with dialog_okay.
        longClick(movies.movieGrid, 0);
        press(R.id.dialog_okay);
        assertEquals(0, M3uMoviesActivity.visibleItems.size());
    }

    @Test
    public void theRemotesFavouriteKeyTogglesTheFocusedEpisode() throws Exception {
        M3uTvSeriesActivity series = open(R.id.series_btn, M3uTvSeriesActivity.class);
        // Focuses E02. The favourite key acts on the focused item: the first press adds its name
        // and the second removes it.
        series.channelGrid.setSelection(1);
        series.onKeyDown(AppConfig.favouriteKeyCode, new KeyEvent(KeyEvent.ACTION_DOWN, AppConfig.favouriteKeyCode));
        assertEquals("[Quiet Town S01 E02]", ChannelRepository.favouriteIds.toString());
        series.onKeyDown(AppConfig.favouriteKeyCode, new KeyEvent(KeyEvent.ACTION_DOWN, AppConfig.favouriteKeyCode));
        assertEquals(0, ChannelRepository.favouriteIds.size());
    }

    @Test
    public void searchRefusesAnEmptyFieldAndSortOrdersTheGroup() throws Exception {
        M3uTvSeriesActivity series = open(R.id.series_btn, M3uTvSeriesActivity.class);
        series.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        Dialog search = ShadowDialog.getLatestDialog();
        // With the field empty, a toast appears and the dialog stays open for another try.
        press(R.id.search_ok_button);
        assertEquals("no text found to search", ShadowToast.getTextOfLatestToast());
        assertTrue(search.isShowing());
        ((EditText) search.findViewById(R.id.search_et)).setText("e02");
        press(R.id.search_ok_button);
        assertEquals("[Quiet Town S01 E02]", names(M3uTvSeriesActivity.displayList).toString());

        // Group at position 2 holds both episodes; its load finishes later, so the test waits for
        // two items.
        click(series.categoryList, 2);
        PlaylistsTest.idleUntil(() -> M3uTvSeriesActivity.displayList.size() == 2);
        series.sortButton.performClick();
        // p5_checkbox sorts descending, reversing E01 and E02, and saves that choice in
        // stb_series_sort_Pref.
        press(R.id.p5_checkbox);
        assertEquals("[Quiet Town S01 E02, Quiet Town S01 E01]", names(M3uTvSeriesActivity.displayList).toString());
        assertEquals("stb_series_sort_descending", context.getSharedPreferences("stb_series_sort_Pref", 0).getString("stb_series_sort_Pref_name", ""));
    }

    @Test
    public void anAdultGroupOpensOnlyWithTheParentalPin() throws Exception {
        // Parses one extra entry in an "Adults" group before the screen opens; that group lands at
        // category position 4, after Favourite, History, Drama and Comedy.
        new PlaylistFetcher().parse(new BufferedReader(new StringReader("#EXTINF:-1 group-title=\"Adults\",Late Film\n" + stub.url() + "/movie/demo/demo/202.wav\n")));
        M3uMoviesActivity movies = open(R.id.movies_btn, M3uMoviesActivity.class);
        click(movies.categoryList, 4);
        Dialog lock = ShadowDialog.getLatestDialog();
        // Pressing OK with no PIN entered only shows a toast.
        press(R.id.lock_ok_button);
        assertEquals("Field cannot be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) lock.findViewById(R.id.lock_et)).setText("0000");
        press(R.id.lock_ok_button);
        assertEquals("Incorrect Pin", ShadowToast.getTextOfLatestToast());
        assertEquals(0, M3uMoviesActivity.visibleItems.size());
        ((EditText) lock.findViewById(R.id.lock_et)).setText("4321");
        press(R.id.lock_ok_button);
        assertEquals("[Late Film]", names(M3uMoviesActivity.visibleItems).toString());
    }
}
