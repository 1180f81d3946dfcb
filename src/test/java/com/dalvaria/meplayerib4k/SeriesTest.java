/*
 * Exercises the series screens of a login account in both layouts: TvSeriesMobileActivity on a
 * phone and TvSeriesOneActivity when the UI mode is television. setUp serves a changed copy of the
 * stub data from a temporary folder, adding a second season to the first series and a second
 * series in its category, and saves the login so home loads content without the activation step.
 * Each test goes through openSeries, which waits for both series at home and builds the screen the
 * series button starts. Favourites and history entries are kept as the login token followed by the
 * series id.
 */
package com.dalvaria.meplayerib4k;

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
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.live.AppConfig;
import app.live.ChannelRepository;
import app.live.core.storage.EpisodeHelper;
import app.live.core.storage.ProgressStore;
import app.live.model.SeriesItem;
import app.live.storage.FavouritesStore;
import app.live.storage.HistoryStore;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import stubs.StubServer;

/** The series browsers and details screen of an Xtream login, as the home menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class SeriesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Context context = RuntimeEnvironment.getApplication();
    StubServer stub;

    @Before
    public void setUp() throws Exception {
        // The stub's data plus a second season of "Quiet Town" and a second series in its category.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/xtream.json").toPath()), StandardCharsets.UTF_8));
        JSONObject town = data.getJSONArray("series").getJSONObject(0);
        // Season numbers key the episodes map; episode 3021 with its wav extension is the one
        // played later.
        town.getJSONObject("episodes").put("2", new JSONArray().put(new JSONObject().put("id", "3021").put("episode_num", 1)
                .put("title", "Winter").put("container_extension", "wav").put("season", 2)));
        // Copying through toString gives an independent object, so the edits below leave Quiet
        // Town untouched; the rating is set both at the top level and in info.
        JSONObject harbour = new JSONObject(town.toString()).put("series_id", 302).put("name", "Harbour Lights").put("rating", "6.0");
        harbour.getJSONObject("info").put("name", "Harbour Lights").put("rating", "6.0");
        data.getJSONArray("series").put(harbour);
        // The stub serves this folder, so the changed data replaces the original file for this
        // test only.
        Files.write(new File(folder.getRoot(), "xtream.json").toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        stub = new StubServer(folder.getRoot());

        ChannelRepository.reset();
        // The screens keep their favourites stores in static fields; clearing them keeps one
        // test's store out of the next.
        TvSeriesMobileActivity.favouritesManager = null;
        TvSeriesOneActivity.favouritesStore = null;
        // With an active playlist and a saved login, home skips the activation screen and loads
        // the login's content at start.
        context.getSharedPreferences("Server_Activated_Playlist_Pref", 0).edit().putString("Server_Activated_Playlist_Pref_Name", stub.url()).commit();
        context.getSharedPreferences("loginauthprefs", 0).edit().putString("url", stub.url()).putString("username", "demo")
                .putString("password", "demo").commit();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** Starts the app with the saved login, waits for its content and opens the series entry. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T openSeries(boolean tv) throws Exception {
        // Television mode makes the series button open the TV browser instead of the touch one.
        if (tv)
            shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntil(() -> ChannelRepository.seriesItems.size() == 2);
        home.findViewById(R.id.series_btn).performClick();
        // The cast is unchecked; the caller names the screen type it expects for the chosen mode.
        return (T) start(shadowOf(home).getNextStartedActivity());
    }

    static Activity start(Intent intent) throws Exception {
        // Builds whatever activity the intent names and lets its posted setup work run for 100 ms.
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    static Vector<String> names(Vector<SeriesItem> list) {
        Vector<String> names = new Vector<>();
        for (SeriesItem item : list)
            names.add(item.name);
        return names;
    }

    static Dialog confirm(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        return dialog;
    }

    @Test
    public void touchBrowserListsTheCategoriesAndCountsTheChosenOne() throws Exception {
        TvSeriesMobileActivity series = openSeries(false);
        ListView categories = series.categoryList;
        // Four rows: All, a favourites row at 1 as the favourites test shows, History at 2 and the
        // series category Mystery at 3.
        assertEquals(4, categories.getCount());
        assertEquals("All", categories.getItemAtPosition(0));
        assertEquals("History", categories.getItemAtPosition(2));
        assertEquals("Mystery", categories.getItemAtPosition(3));
        assertEquals("[Quiet Town, Harbour Lights]", names(series.seriesList).toString());

        categories.performItemClick(null, 0, 0);
        // The count text ends with the total, two series, once All has loaded.
        idleUntil(() -> series.channelsCountText.getText().toString().endsWith(" / 2"));
        assertEquals(2, series.seriesGrid.getCount());
    }

    @Test
    public void tvBrowserShowsTheFocusedSeriesInfoWithTheLastEpisodeWatched() throws Exception {
        // Saves season 1, episode 2 as last watched and its progress under the series name
        // followed by season and episode; 30000 of 120000 is a quarter, shown as 25.
        new EpisodeHelper(context).save("Harbour Lights", "1", "2");
        new ProgressStore(context).save("Harbour Lights12", 30000, 120000);
        TvSeriesOneActivity series = openSeries(true);

        series.seriesGrid.setSelection(1);
        // The info panel updates after focus moves, so the wait ends when it names Harbour Lights.
        idleUntil(() -> series.movieNameView.getText().toString().equals("Harbour Lights"));
        assertEquals("Mystery", series.genreView.getText().toString());
        // The series rating of 6.0 appears as 3.0, half its value.
        assertEquals(3.0f, series.ratingBar.getRating(), 0.01f);
        assertEquals(View.VISIBLE, series.lastEpisodeLayout.getVisibility());
        assertEquals("S01E02", series.seasonEpisodeInfo.getText().toString());
        assertEquals(25, series.seriesProgressBar.getProgress());
    }

    @Test
    public void detailsScreenListsTheSeasonsAndAChosenSeasonsEpisodes() throws Exception {
        TvSeriesMobileActivity series = openSeries(false);
        // On a phone, tapping a series opens TvSeriesMobileDetailActivity for a result.
        series.seriesGrid.performItemClick(null, 0, 0);
        TvSeriesMobileDetailActivity details = (TvSeriesMobileDetailActivity) start(shadowOf(series).getNextStartedActivityForResult().intent);
        assertEquals("Quiet Town", ((TextView) details.findViewById(R.id.movie_name_is)).getText().toString());
        idleUntil(() -> details.seasonListView.getCount() == 2);
        // Season 1 is shown first, with its two episodes.
        assertEquals(2, details.episodeListView.getCount());

        View season2 = details.seasonAdapter.getView(1, null, details.seasonListView);
        // The listener is called directly with a real row view; picking season 2 swaps the episode
        // list to its single episode, Winter.
        details.seasonListView.getOnItemClickListener().onItemClick(details.seasonListView, season2, 1, 1);
        assertEquals(2, details.selectedSeason);
        assertEquals(1, details.episodeListView.getCount());
        assertEquals("Winter", ((TextView) details.episodeAdapter.getView(0, null, details.episodeListView)).getText().toString());
    }

    @Test
    public void anEpisodePlaysWithTheChosenPlayerAndIsKeptAsTheLastWatched() throws Exception {
        // This player choice makes an episode open in VlcM3uMoviesActivity.
        context.getSharedPreferences("playerPreferences", 0).edit().putString("appplayer", "vodvlcplayer").commit();
        TvSeriesOneActivity series = openSeries(true);
        idleUntil(() -> series.movieNameView.getText().toString().equals("Quiet Town"));
        series.seriesGrid.performItemClick(null, 0, 0);
        Intent opened = shadowOf(series).getNextStartedActivityForResult().intent;
        TvSeriesM3uDetailActivity details = (TvSeriesM3uDetailActivity) start(opened);
        idleUntil(() -> details.seasonListView.getCount() == 2);
        View season2 = details.seasonAdapter.getView(1, null, details.seasonListView);
        details.seasonListView.getOnItemClickListener().onItemClick(details.seasonListView, season2, 1, 1);

        details.episodeListView.performItemClick(null, 0, 0);
        Intent played = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(VlcM3uMoviesActivity.class.getName(), played.getComponent().getClassName());
        // The URL is built from the login URL, the series path, user name, password, the episode
        // id and its container_extension.
        assertEquals(stub.url() + "/series/demo/demo/3021.wav", played.getStringExtra("url"));
        // The name extra is the series name followed by season 2 and episode 1.
        assertEquals("Quiet Town21", played.getStringExtra("name"));
        // Playing records the series in history as the login token followed by series id 301.
        assertEquals("[" + stub.url() + "301]", new HistoryStore(context).getAll().toString());

        // Even a cancelled result makes the TV browser refresh its last-watched line to the
        // episode just played.
        shadowOf(series).receiveResult(opened, Activity.RESULT_CANCELED, null);
        assertEquals("S02E01", series.seasonEpisodeInfo.getText().toString());
    }

    @Test
    public void favouritesAreAddedAndRemovedByLongPressAndKeptPerLogin() throws Exception {
        TvSeriesMobileActivity series = openSeries(false);
        // Long-pressing Harbour Lights at position 1 and confirming stores the login token plus
        // 302 as a favourite.
        series.seriesGrid.getOnItemLongClickListener().onItemLongClick(series.seriesGrid, null, 1, 1);
        confirm(R.id.dialog_okay);
        assertEquals("[" + stub.url() + "302]", new FavouritesStore(context).getAll().toString());
        assertEquals(context.getString(R.string.added_to_favourites), ShadowToast.getTextOfLatestToast());

        // Category row 1 lists only this login's favourites.
        series.categoryList.performItemClick(null, 1, 1);
        assertEquals("[Harbour Lights]", names(series.seriesList).toString());
        series.seriesGrid.getOnItemLongClickListener().onItemLongClick(series.seriesGrid, null, 0, 0);
        confirm(R.id.dialog_okay);
        assertTrue(series.seriesList.isEmpty());
        assertTrue(new FavouritesStore(context).getAll().isEmpty());

        // A favourite with the same id under another login does not show up.
        new FavouritesStore(context).add("http://other.example302");
        series.categoryList.performItemClick(null, 1, 1);
        assertTrue(series.seriesList.isEmpty());
    }

    @Test
    public void historyListsTheLoginsSeriesNewestFirstAndDeletesOne() throws Exception {
        HistoryStore history = new HistoryStore(context);
        TvSeriesOneActivity series = openSeries(true);
        // Entries are added in this order: Quiet Town, another login's 302, then Harbour Lights.
        history.add(AppConfig.loginToken + "301");
        history.add("http://other.example302");
        history.add(AppConfig.loginToken + "302");

        series.categoryList.performItemClick(null, 2, 2);
        // History row 2 lists newest first and leaves out the other login's entry.
        assertEquals("[Harbour Lights, Quiet Town]", names(series.displayedSeries).toString());
        series.seriesGrid.getOnItemLongClickListener().onItemLongClick(series.seriesGrid, null, 0, 0);
        // Deleting the first entry leaves one series, counted as 1 / 1.
        confirm(R.id.dialog_yes);
        assertEquals("[Quiet Town]", names(series.displayedSeries).toString());
        assertEquals("1 / 1", series.channelsCountView.getText().toString());
    }

    @Test
    public void historyTappedBeforeACategoryHasLoadedShowsOnlyTheHistory() throws Exception {
        TvSeriesMobileActivity series = openSeries(false);
        new HistoryStore(context).add(AppConfig.loginToken + "302");
        List<Runnable> tasks = new ArrayList<>();
        // Queuing the background tasks instead of running them lets both taps happen before either
        // load completes.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        series.categoryList.performItemClick(null, 3, 3);
        series.categoryList.performItemClick(null, 2, 2);
        // Run in order, the Mystery load completes after the history tap; the list must still show
        // only the history.
        tasks.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Harbour Lights]", names(series.seriesList).toString());
    }

    @Test
    public void searchRefusesAnEmptyFieldAndFindsByTitleInAnyCaseAndSortOrdersTheList() throws Exception {
        TvSeriesMobileActivity series = openSeries(false);
        series.searchButton.performClick();
        // An empty field shows a toast and leaves both series listed.
        assertEquals(context.getString(R.string.no_text_found_to_search), ShadowToast.getTextOfLatestToast());
        assertEquals(2, series.seriesList.size());
        // The upper-case query still finds Quiet Town, so the match ignores case.
        series.searchField.setText("TOWN");
        series.searchButton.performClick();
        assertEquals("[Quiet Town]", names(series.seriesList).toString());

        // Choosing Mystery again brings back both series for sorting.
        series.categoryList.performItemClick(null, 3, 3);
        idleUntil(() -> series.seriesList.size() == 2);
        series.sortButton.performClick();
        // The p4 option orders the list with Harbour Lights first, and the p3 option puts Quiet
        // Town first.
        ShadowDialog.getLatestDialog().findViewById(R.id.p4_checkbox).performClick();
        assertEquals("[Harbour Lights, Quiet Town]", names(series.seriesList).toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.p3_checkbox).performClick();
        assertEquals("[Quiet Town, Harbour Lights]", names(series.seriesList).toString());
    }

    @Test
    public void tvSearchDialogStaysOpenOnAnEmptyField() throws Exception {
        TvSeriesOneActivity series = openSeries(true);
        series.showSearchDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With an empty field, the OK button leaves the dialog open.
        dialog.findViewById(R.id.search_ok_button).performClick();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.search_et)).setText("harbour");
        // A lower-case query finds Harbour Lights and closes the dialog.
        dialog.findViewById(R.id.search_ok_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[Harbour Lights]", names(series.displayedSeries).toString());
    }
}
