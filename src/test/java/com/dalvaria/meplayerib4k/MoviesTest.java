/*
 * Robolectric tests for the movie screens of an Xtream login: the TV browser MoviesOneActivity
 * with its details screen MoviesOneSingleActivity, the touch browser MoviesMobileActivity with
 * MoviesM3uDetailActivity, and the player activities. setUp copies the stub data into a temporary
 * folder. It adds an Adults category and two streams to xtream.json, serves the result, stores the
 * login in preferences and clears the static caches. openMovies starts home, waits until
 * MovieItem.byId holds all four movies, clicks the movies button and builds the screen from the
 * started intent. tv() puts the UI into television mode before the TV browser is expected; without
 * it home opens the touch browser.
 */
package com.dalvaria.meplayerib4k;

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
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import app.live.AppConfig;
import app.live.ChannelRepository;
import app.live.core.storage.ProgressStore;
import app.live.model.MovieItem;
import app.live.storage.FavouritesStore;
import app.live.storage.HistoryStore;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/** The movie browsers, details screens and players of an Xtream login, as the home menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest {
    /**
     * Each test gets its own copy of the data, so edits such as the blanked rating never reach
     * stubs/data or another test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Context context = RuntimeEnvironment.getApplication();
    StubServer stub;

    @Before
    public void setUp() throws Exception {
        // The stub's data, with one more drama and an adult category.
        File data = folder.getRoot();
        for (File file : new File("stubs/data").listFiles())
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        // The JSON is parsed, extended and written back whole before the server starts, so the
        // server only ever serves the edited file.
        JSONObject xtream = new JSONObject(new String(Files.readAllBytes(new File(data, "xtream.json").toPath())));
        // Category id 12 is the adult category that the PIN test opens at position 5.
        xtream.getJSONArray("vod_categories").put(new JSONObject("{category_id: '12', category_name: 'Adults'}"));
        // Stream 203 joins category 10 with the two stub movies counted below, giving the Drama
        // group its two movies.
        xtream.getJSONArray("vod_streams").put(new JSONObject("{name: 'A Bright Day', stream_id: 203, rating: '8.0', added: '1720000000', category_id: '10',"
                + " container_extension: 'wav', info: {genre: 'Drama'}}"));
        // A rating of "10" tests whether ratings sort as numbers, since as text "10" would come
        // before "8.0". Its added time 1690000000 is earlier than A Bright Day's 1720000000.
        xtream.getJSONArray("vod_streams").put(new JSONObject("{name: 'Night Shift', stream_id: 204, rating: '10', added: '1690000000', category_id: '12',"
                + " container_extension: 'wav', info: {}}"));
        Files.write(new File(data, "xtream.json").toPath(), xtream.toString().getBytes());
        stub = new StubServer(data);
        // Stores the login before the repository reset; home reads these preferences when it loads
        // content.
        login(stub.url());
        ChannelRepository.reset();
        MovieItem.byId.clear();
        MoviesMobileActivity.favourites = null;
        MoviesOneActivity.favouritesStore = null;
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    void login(String url) {
        // Two preference files are needed: one names the activated playlist URL and the other
        // holds the credentials demo/demo.
        context.getSharedPreferences("Server_Activated_Playlist_Pref", 0).edit().putString("Server_Activated_Playlist_Pref_Name", url).commit();
        context.getSharedPreferences("loginauthprefs", 0).edit().putString("url", url).putString("username", "demo").putString("password", "demo").commit();
    }

    /** Starts the home menu, which loads the login's content, and opens its movies entry. */
    <T extends Activity> T openMovies(Class<T> screen) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // 4 is every movie in the edited data. Waiting here makes the movies button open a browser
        // that already has content.
        PlaylistsTest.idleUntil(() -> MovieItem.byId.size() == 4);
        home.findViewById(R.id.movies_btn).performClick();
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    static void tv() {
        UiModeManager uiModeManager = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        // Television mode makes home choose the TV browser, as the screen-class check in
        // openMovies confirms.
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    static List<String> names(List<MovieItem> movies) {
        List<String> names = new ArrayList<>();
        for (MovieItem movie : movies)
            names.add(movie.name);
        return names;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Does not idle; callers wait with idleUntil wherever the click starts an asynchronous load.
     */
    static void click(AdapterView<?> list, int position) {
        list.performItemClick(null, position, position);
    }

    @Test
    public void tvBrowserListsTheCategoriesAndTheChosenOnesMoviesInTheSavedOrderWithTheCount() throws Exception {
        // The saved ascending sort puts "A Bright Day" before "The Long Road" when the first group
        // opens.
        context.getSharedPreferences("stb_sort_Pref", 0).edit().putString("stb_sort_Pref_name", "stb_sort_ascending").commit();
        tv();
        final MoviesOneActivity screen = openMovies(MoviesOneActivity.class);
        // Six categories; the tests use position 0 for all movies, 1 for Favourite, 2 for History,
        // 3 for Drama and 5 for Adults.
        assertEquals(6, screen.categoryList.getCount());
        assertEquals("History", screen.categoryList.getAdapter().getItem(2));
        assertEquals("Drama", screen.categoryList.getAdapter().getItem(3));
        assertEquals(List.of("A Bright Day", "The Long Road"), names(MoviesOneActivity.movieList));
        // The count reads selected position over total: the first of the group's 2 movies.
        assertEquals("1 / 2", text(screen, R.id.channels_count));

        click(screen.categoryList, 0);
        // Position 0 lists all four movies, which arrive asynchronously, so the test waits for
        // both the count and the grid.
        PlaylistsTest.idleUntil(() -> text(screen, R.id.channels_count).equals("1 / 4") && screen.movieGrid.getCount() == 4);
        assertEquals(List.of("A Bright Day", "Laugh Track", "Night Shift", "The Long Road"), names(MoviesOneActivity.movieList));
    }

    @Test
    public void movieInfoFillsThePanelAndTheDetailsScreenWithTheSavedProgress() throws Exception {
        // Position 1500 of duration 6000 is 1500 * 100 / 6000 = 25, the progress percentage
        // asserted below.
        new ProgressStore(context).save("The Long Road", 1500, 6000);
        tv();
        final MoviesOneActivity screen = openMovies(MoviesOneActivity.class);
        // Moving right from the categories selects the first movie, whose information then loads.
        screen.categoryList.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        PlaylistsTest.idleUntil(() -> text(screen, R.id.genre).equals("Drama"));
        assertEquals("The Long Road", text(screen, R.id.movie_name_is));
        assertEquals("12", text(screen, R.id.age));
        assertEquals("A. Actor", text(screen, R.id.actors));
        assertEquals(3.5f, screen.ratingBar.getRating(), 0.01f);
        assertEquals(25, screen.progressBar.getProgress());
        assertEquals(View.VISIBLE, screen.progressLayout.getVisibility());

        click(screen.movieGrid, 0);
        PlaylistsTest.idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // 7274 is the request code with which the browser starts the details screen.
        assertEquals(7274, started.requestCode);
        MoviesOneSingleActivity details = Robolectric.buildActivity(MoviesOneSingleActivity.class, started.intent).setup().get();
        assertEquals("The Long Road", text(details, R.id.movie_name_is));
        assertEquals("A long journey home.", text(details, R.id.description));
        assertEquals("01:42:00", text(details, R.id.length));
        assertEquals(3.5f, details.ratingBar.getRating(), 0.01f);
        assertEquals(25, details.progressBar.getProgress());
        assertEquals(View.VISIBLE, details.progressLayout.getVisibility());
    }

    @Test
    public void playStartsThePlayerChosenInTheSettingsWhichSavesWhereTheMovieWasLeft() throws Exception {
        tv();
        final MoviesOneActivity screen = openMovies(MoviesOneActivity.class);
        click(screen.movieGrid, 0);
        PlaylistsTest.idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        MoviesOneSingleActivity details = Robolectric.buildActivity(MoviesOneSingleActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        // The three preference values map index by index onto the three player classes below.
        String[] choices = {"vodijkplayer", "vodvlcplayer", "vodexoplayer"};
        Class<?>[] players = {IjkBoxPlayerActivity.class, VlcM3uMoviesActivity.class, ExoNewMoviesPlayerActivity.class};
        for (int i = 0; i < 3; i++) {
            context.getSharedPreferences("playerPreferences", 0).edit().putString("appplayer", choices[i]).commit();
            details.mPlay.performClick();
            ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
            assertEquals(players[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(stub.url() + "/movie/demo/demo/201.wav", started.intent.getStringExtra("url"));
            // The cast is unchecked: each of the three players is driven as a MoviePlayerActivity.
            ActivityController<MoviePlayerActivity> player = Robolectric.buildActivity((Class<MoviePlayerActivity>) players[i], started.intent).setup();
            final MoviePlayerActivity playing = player.get();
            // Each closes once it has read the stream to its end.
            PlaylistsTest.idleUntil(() -> playing.isFinishing());
            // The player goes through pause, stop and destroy, then details receives a canceled
            // result, before the history and progress assertions below read what was saved.
            player.pause().stop().destroy();
            shadowOf(details).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        }
        // The key is the server URL followed by stream id 201, and three plays of the same movie
        // leave one history entry.
        assertEquals(List.of(stub.url() + "201"), new HistoryStore(context).getAll());
        // Only ExoPlayer knows where a stream ends: it played this one to its end.
        assertEquals(100, details.progressBar.getProgress());
        assertEquals(View.VISIBLE, details.progressLayout.getVisibility());
        assertEquals("201", details.streamId);

        // Played to its end, the movie starts from the beginning next time; left half-way, it resumes.
        ProgressStore progress = new ProgressStore(context);
        // A stored position equal to the duration is how the store marks a movie played to its
        // end.
        long duration = Long.parseLong(progress.getDuration("The Long Road"));
        assertEquals(duration, Long.parseLong(progress.getPosition("The Long Road")));
        details.mPlay.performClick();
        Intent again = shadowOf(details).getNextStartedActivityForResult().intent;
        // The same intent is reused before and after the save, so the start position comes from
        // the progress store when the player is created, not from the intent.
        assertTrue(startPosition(again) < duration / 2);
        progress.save("The Long Road", duration / 2, duration);
        assertTrue(startPosition(again) >= duration / 2);
    }

    /** Where ExoPlayer, opened by intent, starts the movie. */
    static long startPosition(Intent intent) {
        // Only create() runs, which is enough for getPosition to report the start point; the
        // player is destroyed so it does not stay alive after the check.
        ActivityController<ExoNewMoviesPlayerActivity> player = Robolectric.buildActivity(ExoNewMoviesPlayerActivity.class, intent).create();
        long position = player.get().getPosition();
        player.destroy();
        return position;
    }

    @Test
    public void favouritesAndHistoryAreAddedListedAndRemovedForTheActiveLoginOnly() throws Exception {
        final MoviesMobileActivity screen = openMovies(MoviesMobileActivity.class);
        // Position 0 is The Long Road, not yet a favourite, so the dialog asks to add it.
        screen.channelGrid.getOnItemLongClickListener().onItemLongClick(screen.channelGrid, null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to add The Long Road to favourites?", ((TextView) dialog.findViewById(R.id.fav_text)).getText().toString());
        dialog.findViewById(R.id.dialog_okay).performClick();
        assertEquals(context.getString(R.string.added_to_favourites), ShadowToast.getTextOfLatestToast());
        // Position 1 is Favourite.
        click(screen.categoryList, 1);
        assertEquals(List.of("The Long Road"), names(screen.movies));

        // Played from the touch details screen, the movie shows in the history.
        click(screen.categoryList, 3);
        PlaylistsTest.idleUntil(() -> screen.movies.size() == 2);
        click(screen.channelGrid, 1);
        PlaylistsTest.idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        MoviesM3uDetailActivity details = Robolectric.buildActivity(MoviesM3uDetailActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("A Bright Day", text(details, R.id.movie_name_is));
        details.mPlay.performClick();
        assertEquals(ExoNewMoviesPlayerActivity.class.getName(), shadowOf(details).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Position 2 is History, now holding the movie just played.
        click(screen.categoryList, 2);
        assertEquals(List.of("A Bright Day"), names(screen.movies));

        // Favourites and history are keyed by the login token, so under another token both lists
        // are empty.
        AppConfig.loginToken = "http://another.login";
        click(screen.categoryList, 1);
        assertTrue(screen.movies.isEmpty());
        click(screen.categoryList, 2);
        assertTrue(screen.movies.isEmpty());
        AppConfig.loginToken = stub.url();
        click(screen.categoryList, 2);
        // In History dialog_yes removes the entry, which also empties the HistoryStore.
        screen.channelGrid.getOnItemLongClickListener().onItemLongClick(screen.channelGrid, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        assertTrue(screen.movies.isEmpty());
        assertTrue(new HistoryStore(context).getAll().isEmpty());
        click(screen.categoryList, 1);
        // In Favourite dialog_okay removes the movie, which also empties the FavouritesStore.
        screen.channelGrid.getOnItemLongClickListener().onItemLongClick(screen.channelGrid, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_okay).performClick();
        assertTrue(screen.movies.isEmpty());
        assertTrue(new FavouritesStore(context).getAll().isEmpty());
    }

    @Test
    public void theTvFavouriteKeyAddsAndRemovesTheSelectedMovie() throws Exception {
        tv();
        MoviesOneActivity screen = openMovies(MoviesOneActivity.class);
        // Nothing has been selected, so the key acts on the first movie, 201. The store keys it by
        // URL plus id, while ChannelRepository.favouriteIds holds the bare id.
        screen.onKeyDown(AppConfig.favouriteKeyCode, new KeyEvent(KeyEvent.ACTION_DOWN, AppConfig.favouriteKeyCode));
        assertEquals(List.of(stub.url() + "201"), new FavouritesStore(context).getAll());
        assertEquals(List.of("201"), ChannelRepository.favouriteIds);
        screen.onKeyDown(AppConfig.favouriteKeyCode, new KeyEvent(KeyEvent.ACTION_DOWN, AppConfig.favouriteKeyCode));
        assertTrue(new FavouritesStore(context).getAll().isEmpty());
    }

    @Test
    public void searchFindsTitlesAndTheSortDialogReordersTheList() throws Exception {
        final MoviesMobileActivity screen = openMovies(MoviesMobileActivity.class);
        // With the field empty, search only shows a toast.
        screen.searchButton.performClick();
        assertEquals(context.getString(R.string.no_text_found_to_search), ShadowToast.getTextOfLatestToast());
        // " ROAD " still finds "The Long Road", so the query is trimmed and matched without regard
        // to case.
        screen.searchInput.setText(" ROAD ");
        screen.searchButton.performClick();
        assertEquals(List.of("The Long Road"), names(screen.movies));
        assertEquals("1 / 1", text(screen, R.id.channels_count));

        click(screen.categoryList, 0);
        PlaylistsTest.idleUntil(() -> text(screen, R.id.channels_count).endsWith(" / 4"));
        screen.sortButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Highest rating first, compared as numbers: "10" before "8.0".
        dialog.findViewById(R.id.p3_checkbox).performClick();
        assertEquals(List.of("Night Shift", "A Bright Day", "The Long Road", "Laugh Track"), names(screen.movies));
        // p2 sorts newest first by the added time, which puts A Bright Day (1720000000) ahead of
        // Night Shift (1690000000); the choice is saved as stb_sort_latest.
        dialog.findViewById(R.id.p2_checkbox).performClick();
        assertEquals(List.of("A Bright Day", "Laugh Track", "The Long Road", "Night Shift"), names(screen.movies));
        assertEquals("stb_sort_latest", context.getSharedPreferences("stb_sort_Pref", 0).getString("stb_sort_Pref_name", null));
    }

    @Test
    public void theRatingSortPutsAMovieWithoutARatingLast() throws Exception {
        File file = new File(folder.getRoot(), "xtream.json");
        JSONObject xtream = new JSONObject(new String(Files.readAllBytes(file.toPath())));
        // Blanks the rating of the second entry in vod_streams before the server serves the file.
        xtream.getJSONArray("vod_streams").getJSONObject(1).put("rating", "");
        Files.write(file.toPath(), xtream.toString().getBytes());
        // The rating sort is saved in advance, so it applies when the group first opens.
        context.getSharedPreferences("stb_sort_Pref", 0).edit().putString("stb_sort_Pref_name", "stb_sort_rating").commit();
        final MoviesMobileActivity screen = openMovies(MoviesMobileActivity.class);
        click(screen.categoryList, 0);
        PlaylistsTest.idleUntil(() -> text(screen, R.id.channels_count).endsWith(" / 4"));
        assertEquals(List.of("Night Shift", "A Bright Day", "The Long Road", "Laugh Track"), names(screen.movies));
    }

    @Test
    public void anAdultCategoryOpensOnlyWithTheParentalPin() throws Exception {
        MoviesMobileActivity screen = openMovies(MoviesMobileActivity.class);
        click(screen.categoryList, 5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pin = dialog.findViewById(R.id.lock_et);
        dialog.findViewById(R.id.lock_ok_button).performClick();
        assertEquals(context.getString(R.string.field_cannot_empty), ShadowToast.getTextOfLatestToast());
        // A wrong PIN keeps the category closed and its list empty.
        pin.setText("1234");
        dialog.findViewById(R.id.lock_ok_button).performClick();
        assertEquals(context.getString(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.movies.isEmpty());
        // AppConfig.parentPassword closes the dialog and shows the adult category's one movie.
        pin.setText(AppConfig.parentPassword);
        dialog.findViewById(R.id.lock_ok_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("Night Shift"), names(screen.movies));
    }

    @Test
    public void theTouchBrowserOpensEmptyWhileTheLoginHasNoContent() throws Exception {
        // With a wrong password home loads nothing, yet the touch browser still opens, with 3
        // categories and no movies.
        context.getSharedPreferences("loginauthprefs", 0).edit().putString("password", "wrong").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.movies_btn).performClick();
        MoviesMobileActivity screen = Robolectric.buildActivity(MoviesMobileActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(3, screen.categoryList.getCount());
        assertTrue(screen.movies.isEmpty());
    }

    @Test
    public void withTheLoadOnRuntimeStrategyTheMoviesEntryLoadsTheMoviesFirst() throws Exception {
        // With "loadonruntime", the movies button first loads the movies and only then starts the
        // browser, so the test waits for the start. Channels stay unloaded.
        context.getSharedPreferences("sortContentPreferences", 0).edit().putString("contenttype", "loadonruntime").commit();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.movies_btn).performClick();
        PlaylistsTest.idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        assertEquals(MoviesMobileActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(4, MovieItem.byId.size());
        assertTrue(ChannelRepository.allChannels.isEmpty());
    }
}
