/*
 * Drives the category-hiding screens through the settings page under Robolectric, against a stub
 * server that serves the logged-in account's categories. logIn points the saved active playlist
 * and login at the stub before each test. A test picks the TV or touch screen by setting the UI
 * mode before openHideScreen, which follows the intent the settings button starts. Blocked entries
 * go through a BlockedCategoryStore keyed by a table name, and the assertions compare the screens'
 * lists, checkboxes and toasts against that store.
 */
package com.dalvaria.meplayerib4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import app.live.ChannelRepository;
import app.live.storage.BlockedCategoryStore;

import com.koringa.cloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import stubs.StubServer;

/** The hide-categories screens, opened from the settings' "manage categories" page. */
@RunWith(RobolectricTestRunner.class)
public class HideCategoriesTest {
    Context context = RuntimeEnvironment.getApplication();
    /**
     * Built on the same application context the screens run in, so the test can seed blocked
     * entries and check what the screens wrote.
     */
    BlockedCategoryStore store = new BlockedCategoryStore(context);
    StubServer stub;

    /** Starts the app with the stub's Xtream login active, as after an earlier activation. */
    @Before
    public void logIn() throws Exception {
        stub = new StubServer(new File("stubs/data"));
        // Clears the repository's static lists so that categories cached by an earlier test are
        // fetched again from this test's stub.
        ChannelRepository.reset();
        // Marks the stub's URL as the activated playlist. The hide screens key blocked categories
        // by this URL followed by the category name, as tvScreenHidesARowOrAWholeSection checks.
        context.getSharedPreferences("Server_Activated_Playlist_Pref", 0).edit().putString("Server_Activated_Playlist_Pref_Name", stub.url()).commit();
        context.getSharedPreferences("loginauthprefs", 0).edit().putString("url", stub.url()).putString("username", "demo").putString("password", "demo").commit();
    }

    @After
    public void stop() {
        stub.stop();
    }

    static void tv() {
        UiModeManager modes = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        // Makes the settings button open HideCatActivity instead of HideMobileCatActivity; without
        // this call the touch screen opens.
        shadowOf(modes).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    /** Starts the app, clicks "manage categories" in its settings and starts the screen that opens, of the given kind. */
    static <T extends Activity> T openHideScreen(Class<T> kind) {
        SettingActivity settings = SettingActivityTest.openSettings();
        // Opens settings entry 8 and presses its send button, which starts the hide screen through
        // an intent, so the intent is read back and the screen is built from it here.
        SettingActivityTest.open(settings, 8).findViewById(R.id.req_send_button).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(kind.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(kind, intent).setup().get();
    }

    static View row(ListView list, int position) {
        // Asks the adapter for a fresh view with no recycled one, so the row shows the adapter's
        // current state.
        return list.getAdapter().getView(position, null, list);
    }

    static void click(ListView list, int position) {
        // Passes the position as the row id too, so listeners that read either argument see the
        // same index.
        list.performItemClick(row(list, position), position, position);
    }

    @Test
    public void tvScreenListsTheLoginsCategoriesWithTheirHiddenState() throws Exception {
        // Keys are the login URL followed by the name. Sports is hidden for this login, while
        // Drama is hidden only under another login and must still count as shown here.
        store.block(stub.url() + "Sports", "catptable");
        store.block("another loginDrama", "movieptable");
        tv();
        HideCatActivity screen = openHideScreen(HideCatActivity.class);
        PlaylistsTest.idleUntil(() -> screen.seriesAdapter != null);

        assertEquals(Arrays.asList("News", "Sports"), screen.tvCategories);
        assertEquals(Arrays.asList("Drama", "Comedy"), screen.vodCategories);
        assertEquals(Arrays.asList("Mystery"), screen.seriesCategories);
        // A checked box means shown: News is unblocked and checked, Sports is blocked and
        // unchecked, and Drama, blocked under another login, is checked.
        assertTrue(((CheckBox) row(screen.tvList, 0).findViewById(R.id.cat_checkbox)).isChecked());
        assertFalse(((CheckBox) row(screen.tvList, 1).findViewById(R.id.cat_checkbox)).isChecked());
        assertTrue(((CheckBox) row(screen.vodList, 0).findViewById(R.id.cat_checkbox)).isChecked());
        // The TV section box is unchecked because one of its two categories is hidden; the series
        // section has nothing hidden and stays checked.
        assertFalse(screen.tvCheckBox.isChecked());
        assertTrue(screen.seriesCheckBox.isChecked());
        assertEquals(View.VISIBLE, screen.seriesCatLayout.getVisibility());
    }

    @Test
    public void touchScreenHidesAndShowsACategoryAndKeepsTheChoice() throws Exception {
        HideMobileCatActivity screen = openHideScreen(HideMobileCatActivity.class);
        PlaylistsTest.idleUntil(() -> screen.seriesAdapter != null);
        // Row 1 of the movie list is Comedy; its icon description allowit marks it shown and
        // lockit marks it hidden.
        assertEquals("allowit", row(screen.movieListView, 1).findViewById(R.id.cat_img).getContentDescription());
        click(screen.movieListView, 1);
        assertEquals("Comedy category is blocked.", ShadowToast.getTextOfLatestToast());

        // A second screen reads the choice back from storage, showing that the block outlived the
        // first screen.
        HideMobileCatActivity again = openHideScreen(HideMobileCatActivity.class);
        PlaylistsTest.idleUntil(() -> again.seriesAdapter != null);
        assertEquals("lockit", row(again.movieListView, 1).findViewById(R.id.cat_img).getContentDescription());
        click(again.movieListView, 1);
        assertEquals("Comedy category is unblocked.", ShadowToast.getTextOfLatestToast());
        assertFalse(store.isHidden("Comedy", "movieptable"));
    }

    @Test
    public void aHiddenCategoryStaysOutOfTheBrowsersListAfterARestart() throws Exception {
        HideMobileCatActivity screen = openHideScreen(HideMobileCatActivity.class);
        PlaylistsTest.idleUntil(() -> screen.seriesAdapter != null);
        click(screen.movieListView, 1);

        // Resetting the repository and starting HomeActivity again reloads the categories as a
        // fresh launch would. The wait ends once Drama alone is left of the two movie categories
        // and both live ones are loaded.
        ChannelRepository.reset();
        Robolectric.buildActivity(HomeActivity.class).setup();
        PlaylistsTest.idleUntil(() -> ChannelRepository.movieCategories.size() == 1 && ChannelRepository.categories.size() == 2);
        assertEquals(Arrays.asList("All", "Favourite", "History", "Drama"), ChannelRepository.getCategories());
    }

    @Test
    public void tvScreenHidesARowOrAWholeSection() throws Exception {
        tv();
        HideCatActivity screen = openHideScreen(HideCatActivity.class);
        PlaylistsTest.idleUntil(() -> screen.seriesAdapter != null);
        click(screen.tvList, 0);
        assertEquals("News category is blocked.", ShadowToast.getTextOfLatestToast());
        // Blocking stores the stub URL plus the name under catptable, not the bare name.
        assertEquals(Arrays.asList(stub.url() + "News"), store.getBlocked("catptable"));
        assertFalse(screen.tvCheckBox.isChecked());

        screen.vodCatLayout.performClick();
        // A click on a section box hides every category of that section, written asynchronously,
        // so the test waits for both movie entries; a second click unblocks them all.
        PlaylistsTest.idleUntil(() -> store.getBlocked("movieptable").size() == 2);
        screen.vodCatLayout.performClick();
        assertTrue(store.getBlocked("movieptable").isEmpty());
    }

    @Test
    public void tvSectionBoxChangesNothingBeforeTheListsHaveLoaded() throws Exception {
        // With the stub stopped the lists never load, so the section click finds nothing to hide
        // and must not tick the box.
        stub.stop();
        tv();
        HideCatActivity screen = openHideScreen(HideCatActivity.class);
        screen.tvCatLayout.performClick();
        // Runs the main looper for 100 ms so that any work posted by the click has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(screen.tvCheckBox.isChecked());
        assertTrue(store.getBlocked("catptable").isEmpty());
    }
}
