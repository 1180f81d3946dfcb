/*
 * Shows M3U movie groups as a category list next to a movie grid. Favourites sit at list position
 * 0, history at 1, and ChannelRepository.movieGroups entries from position 2 on, so position p
 * maps to group p - 2. Loading a group fills two lists: allItems keeps the whole group for search,
 * while the static visibleItems backs the grid adapter and is what sorting, filtering and the
 * position label work on. Favourites and history are stored as AppConfig.loginToken followed by a
 * movie name and resolved through Channel2.byKey, so entries under another token or for movies no
 * longer present are skipped. D-pad selection in the category list is debounced through
 * loadRunnable, while a click loads at once; long-pressing a movie edits favourites or history,
 * and clicking one records it in history and starts the player chosen in shared preferences.
 */
package com.dalvaria.meplayerib4k.M3uVod;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.live.AppConfig;
import app.live.ChannelRepository;
import app.live.StringAdapter;
import app.live.adapter.CategoryAdapterTv;
import app.live.storage.FavouritesStore;
import app.live.storage.HistoryStore;
import app.live.core.adapter.VodItemAdapter;
import app.live.model.Category;
import app.live.model.Channel2;

import app.core.common.util.locale.LocaleWrapper;

import com.dalvaria.meplayerib4k.ExoNewMoviesPlayerActivity;
import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.IjkBoxPlayerActivity;
import com.dalvaria.meplayerib4k.VlcM3uMoviesActivity;
import com.koringa.cloud.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class M3uMoviesActivity extends AppCompatActivity
{
    /**
     * Used with metrics.densityDpi in HomeActivity.isTvDevice to choose the TV layouts in onCreate
     * and openSortDialog.
     */
    public UiModeManager uiModeManager;
    /**
     * Full content of the current group, kept beside visibleItems so filterMovies can search the
     * whole group even after an earlier filter has narrowed the grid; sortItems never reorders it.
     */
    public Vector<Channel2> allItems = new Vector<>();
    public HorizontalScrollView horScrollView;
    public Button sortButton;
    public ImageView searchButton;

    public LinearLayout groupInfoLayout;
    public TextView channelsCountView;
    /**
     * One-based grid position shown in the label as "currentPosition / totalCount"; set from grid
     * selection and reset to 1 after filtering or list rebuilds.
     */
    public int currentPosition = 0;
    /**
     * Size of visibleItems at the last point a group was loaded, filtered or rebuilt; the grid
     * selection listener reuses it rather than counting again.
     */
    public int totalCount;
    /**
     * Backing list of movieAdapter. Being static, it is shared by every instance of this activity,
     * and onCreate clears it before the new instance seeds it.
     */
    public static Vector<Channel2> visibleItems = new Vector<>();
    /**
     * Created by onCreate only while null, so later instances of the activity reuse the first
     * store.
     */
    public static FavouritesStore favourites = null;
    public HistoryStore history;
    /**
     * inHistory and inFavourites are always set together in each load branch, so at most one is
     * true; they decide which long-press dialog opens and how onActivityResult refreshes.
     */
    public boolean inHistory = false;
    public boolean inFavourites = false;
    /**
     * Set when a long press opens a dialog and cleared by that dialog's buttons or a new category
     * selection; while set, grid clicks do not start playback.
     */
    public boolean longPressActive = false;
    public RelativeLayout topLayout;
    /**
     * Read from a resource flag in onCreate to pick between the two window setups.
     */
    public boolean isTablet;
    public DisplayMetrics metrics;
    public ListView categoryList;
    public GridView movieGrid;

    /**
     * Asks for the parental PIN before an adult group is shown. Callers clear both lists first, so
     * a correct PIN fills the grid with the group alone; a wrong or empty entry leaves the grid
     * empty and the dialog open.
     */
    public void showPinDialog(final Category category)
    {
        try {
            final Dialog enterDialog = new Dialog(this);
            final View enterView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText pvv = enterView.findViewById(R.id.lock_et);
            final Button okButton = enterView.findViewById(R.id.lock_ok_button);
            Button cancel_button = enterView.findViewById(R.id.lock_cancel_button);
            enterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            enterDialog.setContentView(enterView);
            try {
                enterDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The empty-text check runs first, so an empty field gets its own message
                    // instead of being compared with the PIN.
                    if (pvv.getText().toString().equals("") || pvv.getText().toString().isEmpty()) {
                        Toast.makeText(M3uMoviesActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else {
                        String password = AppConfig.parentPassword;

                        // The entry must equal AppConfig.parentPassword exactly, including case.
                        if (pvv.getText().toString().equals(password)) {

                            // The group is appended without a call to sortItems, so it shows in
                            // its stored order whatever sort choice is saved.
                            visibleItems.addAll(category.items);
                            allItems.addAll(category.items);
                            movieAdapter.notifyDataSetChanged();
                            movieGrid.setSelection(0);

                            if (enterDialog.isShowing()) {
                                enterDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(M3uMoviesActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (enterDialog.isShowing()) {
                        enterDialog.dismiss();
                    }
                }
            });
            enterDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Wraps visibleItems, so every change to that list below is followed by notifyDataSetChanged
     * before the grid shows it.
     */
    public VodItemAdapter movieAdapter;
    public ImageView sampleImageView;
    public TextView movieNameView, categoryNameView, dateTimeView;
    public ImageView posterView;


    /**
     * Rebuilds visibleItems from allItems, keeping movies whose name contains the query,
     * case-insensitively. An empty query returns without touching the lists, so the grid keeps its
     * current content.
     */
    public final void filterMovies(String queryStr)
    {
        if (queryStr.length() != 0)
        {
            visibleItems.clear();
            for (Channel2 ch : allItems)
            {
                // For example, the query "star" matches both "Star Trip" and "Lone Star" because
                // both sides are lowered before contains is checked.
                if (ch.name.toLowerCase().contains(queryStr.toLowerCase()))
                {
                    // Matches keep allItems order, so a sort applied earlier to visibleItems is
                    // not carried into the filtered result.
                    visibleItems.add(ch);
                }
            }
            movieAdapter.notifyDataSetChanged();

            try {
                // Selection is not moved here, so the label is reset to the first position by
                // hand.
                currentPosition = 1;  //  first..
                totalCount = visibleItems.size();
                if (channelsCountView != null) {
                    channelsCountView.setText(currentPosition + " / " + totalCount);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the search dialog, choosing the TV layout when HomeActivity.isTvDevice says so, and
     * passes the text to searchMovies.
     */
    public void showSearchDialog()
    {
        try {
            final Dialog searchDialog = new Dialog(this);
            View searchView;
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                searchView = getLayoutInflater().inflate(R.layout.vod_search_dialog_tv, null);
            }
            else {
                searchView = getLayoutInflater().inflate(R.layout.vod_search_dialog, null);
            }

            final EditText searchEditText = searchView.findViewById(R.id.search_et);
            final Button searchButton = searchView.findViewById(R.id.search_ok_button);
            Button cancel_button = searchView.findViewById(R.id.search_cancel_button);
            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            searchDialog.setContentView(searchView);

            try {
                searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty text is refused with a message and the dialog stays open; any other
                    // text closes the dialog first and then filters.
                    if (searchEditText != null && searchEditText.getText().toString().isEmpty()) {
                        Toast.makeText(M3uMoviesActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        if (searchDialog.isShowing())
                        {
                            searchDialog.dismiss();
                        }

                        searchMovies(M3uMoviesActivity.this, searchEditText.getText().toString());
                    }
                }
            });

            cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchDialog.isShowing()) {
                        searchDialog.dismiss();
                    }
                }
            });

            searchDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Static entry point that forwards to filterMovies on the given activity.
     */
    public static void searchMovies(M3uMoviesActivity activity, String queryStr)
    {
        activity.filterMovies(queryStr);
    }

    /**
     * Static entry point that forwards to openSortDialog on the given activity.
     */
    public static void onSortClick(M3uMoviesActivity activity)
    {
        activity.openSortDialog();
    }



    /**
     * Static entry point that forwards to sortItems; the sort dialog calls it with true so the
     * grid is refreshed.
     */
    public static void sortMovies(M3uMoviesActivity activity, boolean updateAdapter)
    {
        activity.sortItems(updateAdapter);
    }


    /**
     * Sorts visibleItems in place by the choice saved under "stb_sort_Pref_name" in
     * "stb_sort_Pref". Only ascending and descending reorder; the default, latest and rating
     * choices leave the list in load order. allItems is never sorted.
     */
    public final void sortItems(boolean updateAdapter)
    {
        try {
            SharedPreferences stbSettings = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
            String sortType = stbSettings.getString("stb_sort_Pref_name", "stb_sort_default");

            // These three choices fall through with no reordering.
            if (sortType.equals("stb_sort_default") || sortType.equals("stb_sort_latest") || sortType.equals("stb_sort_rating")) {

            } else if (sortType.equals("stb_sort_ascending")) {
                Collections.sort(visibleItems, new Comparator<Channel2>() {
                    @Override
                    public int compare(Channel2 channel, Channel2 channel1) {
                        int res = 0;

                        try {
                            // A pair where either name is null compares as equal, so such movies
                            // keep no defined place relative to the others.
                            if (channel.name != null && channel1.name != null) {
                                res = channel.name.compareToIgnoreCase(channel1.name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return res;
                    }

                });
            } else if (sortType.equals("stb_sort_descending")) {
                Collections.sort(visibleItems, new Comparator<Channel2>() {
                    @Override
                    public int compare(Channel2 channel, Channel2 channel1) {
                        int res = 0;

                        try {
                            if (channel.name != null && channel1.name != null) {
                                // The arguments are swapped against the ascending comparator,
                                // giving Z before A.
                                res = channel1.name.compareToIgnoreCase(channel.name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return res;
                    }
                });

            }

            // onCreate passes false because it sorts before the adapter is attached; other callers
            // pass true so the grid redraws and jumps back to the first item.
            if (updateAdapter)
            {
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
                movieGrid.setSelection(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * lastSelectTime holds the uptime of the latest category selection, loadDone marks that
     * loadRunnable has performed its load, and categoryIndex is the category list position to
     * load.
     */
    public long lastSelectTime;
    public boolean loadDone;
    public int categoryIndex;

    /**
     * Debounced category load. Each check waits until more than 500 ms have passed since
     * lastSelectTime, re-posting itself every 100 ms until then. With selections at 0, 200 and 400
     * ms, checks at 100 to 900 ms re-post, and the check near 1000 ms (600 ms after the last
     * selection) loads the group picked at 400 ms.
     */
    public Runnable loadRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                if (SystemClock.uptimeMillis() - lastSelectTime <= 500)
                {
                    if (!loadDone)
                    {
                        // Re-posting keeps one pending run alive while the user keeps moving
                        // through the list.
                        new Handler().postDelayed(loadRunnable, 100);
                    }

                    return;
                }

                // Marks the pending load as taken so a late re-post does not run it again.
                loadDone = true;

                // Hiding the indicator image tells the selection listener that no load is pending,
                // so the next selection posts a new run.
                sampleImageView.setVisibility(View.GONE);
                try
                {
                    // Both lists are emptied before any branch fills them, which is why
                    // showPinDialog and CategoryLoadTask only append.
                    visibleItems.clear();
                     allItems.clear();

                    /*  favourites */
                    if (categoryIndex == 0) {
                        // favouriteIds holds movie names and is rebuilt here in the same pass that
                        // fills the grid.
                        ChannelRepository.favouriteIds.clear();
                        inHistory = false;
                        inFavourites = true;
                        Vector<String> favUrlList = favourites.getAll();
                        for (String u : favUrlList) {
                            try {
                                // An entry is used only if it starts with the current login token
                                // and the rest is a key in Channel2.byKey; for an entry made of
                                // the token followed by "Movie A", substring drops the token's
                                // length and looks up "Movie A".
                                if (u.startsWith(AppConfig.loginToken) && Channel2.byKey.get(u.substring(AppConfig.loginToken.length())) != null) {
                                    visibleItems.add(Channel2.byKey.get(u.substring(AppConfig.loginToken.length())));
                                    allItems.add(Channel2.byKey.get(u.substring(AppConfig.loginToken.length())));
                                    ChannelRepository.favouriteIds.add(Channel2.byKey.get(u.substring(AppConfig.loginToken.length())).name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        movieGrid.setSelection(0);
                    }
                    /* end of favourites */

	                /* history */
                    else if (categoryIndex == 1) {

                        inHistory = true;
                        inFavourites = false;
                        try {

                            Vector<String> urlList = history.getAll();
                            // Walks history.getAll() from its end, so its last entry is shown first.
                            for (int i = urlList.size() - 1; i >= 0; i--) {
                                String u = urlList.get(i);

                                if (u.startsWith(AppConfig.loginToken) && Channel2.byKey.get(u.substring(AppConfig.loginToken.length())) != null) {
                                    visibleItems.add(Channel2.byKey.get(u.substring(AppConfig.loginToken.length())));
                                    allItems.add(Channel2.byKey.get(u.substring(AppConfig.loginToken.length())));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        movieGrid.setSelection(0);
                    }
                    /* end of history */

                    /* others */
                    else {

                        inHistory = false;
                        inFavourites = false;

                        // Position 2 maps to movieGroups index 0, position 3 to index 1, and so
                        // on.
                        final Category cat = ChannelRepository.movieGroups.get(categoryIndex - 2);

                        // Any group whose lowercased name contains "adult" goes through the PIN
                        // dialog instead of loading directly.
                        if (cat.name.toLowerCase().contains("adults") || cat.name.toLowerCase().contains("adult")) {
                            /* Adult category exist */
                            showPinDialog(cat);
                        } else {
                            /* Adult category not exist */
                            new CategoryLoadTask(cat).execute(new String[0]);
                        }
                    }
                    /* end of others */

                    try
                    {
                        // execute runs onPreExecute on this thread before returning, so for a
                        // regular group this count already includes the group; for the PIN path
                        // the lists are still empty here.
                        totalCount = visibleItems.size();
                        if (channelsCountView != null) {
                            channelsCountView.setText(currentPosition + " / " + totalCount);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };


    /**
     * Loads one regular group into both lists on the UI thread, showing the progress indicator
     * until the task finishes.
     */
    public class CategoryLoadTask extends AsyncTask<String, String, String> {
        /**
         * Runs inside execute on the calling thread, before doInBackground, so the lists are full
         * by the time the caller counts them.
         */
        public void onPreExecute() {
            showProgress();
            // Fills the shared lists on the UI thread, in step with the caller's clear, and
            // refreshes the adapter right away.
            try {
                visibleItems.addAll(category.items);
                allItems.addAll(category.items);

                // Applies the saved sort to the new group and refreshes the grid at its first
                // item.
                sortItems(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Group whose items this task loads; set once by the constructor.
         */
        public Category category;

        public CategoryLoadTask(Category category) {
            this.category = category;
        }

        public String doInBackground(String... strings)
        {
            // The shared lists are filled in onPreExecute. onPostExecute finishes the refresh.
            return null;
        }

        /**
         * Clears the indicator and shows the label as "1 / total"; currentPosition is not changed
         * here, so it keeps its value until the grid reports a selection.
         */
        public void onPostExecute(String url) {
            try
            {
                hideProgress();

                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
                movieGrid.setSelection(0);

                try {
                    totalCount = visibleItems.size();
                    if (channelsCountView != null) {
                        channelsCountView.setText(1 + " / " + totalCount);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            catch (Exception e)
            {
                // The indicator is hidden on the failure path too, so an exception in the refresh
                // does not leave it showing.
                hideProgress();
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds ChannelRepository.favouriteIds from the favourites store without changing the grid
     * lists. Passing "yes" (any case) also redraws the grid; onCreate passes "no" because the
     * adapter does not exist yet.
     */
    public final void refreshFavourites(String open)
    {
        try
        {
            if (favourites != null)
            {
                ChannelRepository.favouriteIds.clear();
                Vector<String> favUrlList = favourites.getAll();
                for (String u : favUrlList)
                {
                    try
                    {
                        // Entries saved under another login token, or whose movie is no longer in
                        // Channel2.byKey, are skipped.
                        if (u.startsWith(AppConfig.loginToken) && Channel2.byKey.get(u.substring(AppConfig.loginToken.length())) != null)
                        {
                            ChannelRepository.favouriteIds.add(Channel2.byKey.get(u.substring(AppConfig.loginToken.length())).name);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }

            if (open.equalsIgnoreCase("yes"))
            {
                Log.d("M3uMoviesActivity", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteIds.size());
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * A result with request code 7274 refreshes favourites state; every result, whatever its code,
     * ends by hiding the system UI again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("M3uMoviesActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);

        if (requestCode == 7274)
        {
            try
            {
                // Outside the favourites view only the name set and the grid drawing are
                // refreshed; inside it the grid lists are rebuilt from the store so removed
                // favourites disappear.
                if (inFavourites == false)
                {
                    try
                    {
                        refreshFavourites("yes");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    if (favourites != null)
                    {
                        visibleItems.clear();
                         allItems.clear();
                        ChannelRepository.favouriteIds.clear();
                        Vector<String> favUrlList = favourites.getAll();

                        for (String u : favUrlList)
                        {
                            try
                            {
                                if (u.startsWith(AppConfig.loginToken) && Channel2.byKey.get(u.substring(AppConfig.loginToken.length())) != null)
                                {
                                    visibleItems.add(Channel2.byKey.get(u.substring(AppConfig.loginToken.length())));
                                    allItems.add(Channel2.byKey.get(u.substring(AppConfig.loginToken.length())));
                                    ChannelRepository.favouriteIds.add(Channel2.byKey.get(u.substring(AppConfig.loginToken.length())).name);
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        // Dropping focus from the category list leaves the focus with the grid
                        // rather than the list.
                        categoryList.clearFocus();

                        try {
                            // After a rebuild the label restarts at the first position.
                            currentPosition = 1;
                            totalCount = visibleItems.size();
                            if (channelsCountView != null) {
                                channelsCountView.setText(currentPosition + " / " + totalCount);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Writes the time and date to dateTimeView and re-posts itself every 20 seconds until
     * onDestroy sets destroyed.
     */
    public Runnable clockRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                Calendar now = Calendar.getInstance();

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String currentTime = sdf.format(now.getTime());

                // Pattern "HH:mm" gives the 24-hour time and "EEEE, dd. MMMM yyyy" the full
                // weekday, day, month name and year, joined by " | ".
                SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                String currentDate = sdf1.format(now.getTime());

                if (dateTimeView != null)
                {
                    dateTimeView.setText(currentTime + " | " + currentDate);
                }

                if (!destroyed)
                {
                    new Handler().postDelayed(clockRunnable, 20000); /* set handler for updating time */
                }
            }
            catch (Exception e)
            {
                // Any failure skips the re-post, so the clock stops updating after an exception.
                Log.d("Robin", "Exception in setTime");
            }
        }
    };

    /**
     * Name of the movie behind the last long press; the favourite dialog listeners read it when
     * clicked.
     */
    public String selectedName = "";
    /**
     * False until the first selection event, so the selection fired by setSelection(2) in onCreate
     * does not start a reload of the group already seeded.
     */
    public boolean categorySelected;

    /**
     * Chooses layouts, wires views and listeners, opens the favourites and history stores, and
     * seeds the grid with movieGroups index 0, which matches category position 2 selected below.
     */
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        isTablet = getResources().getBoolean(R.bool.isTablet);

        metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("M3uMoviesActivity", "onCreate: " + isTablet + " " + metrics.densityDpi + " " + metrics.density + " " + metrics.widthPixels + " " + metrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // The TV check decides the activity layout here and again for the category adapter, the
        // grid row layout and the dialogs.
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            setContentView(R.layout.activity_m3u_movies_tv);
        }
        else {
            setContentView(R.layout.activity_m3u_movies);
        }

        try {
            // Loads the background drawable through Glide with disk and memory caching off; the
            // fallback colour is set while loading and on failure.
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            ((RequestBuilder) ((RequestBuilder) Glide.with(M3uMoviesActivity.this).load(Integer.valueOf(R.drawable.back1133))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)).skipMemoryCache(true)).into(new CustomTarget() {
                @Override
                public void onResourceReady(Object o, Transition transition) {
                    Drawable drawable = (Drawable) o;
                    topLayout.setBackground(drawable);
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable drawable) {

                }
            });
        }
        catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        movieNameView = findViewById(R.id.movie_name_is);
        TextView movieGenreView = findViewById(R.id.genre);
        TextView movieAgeView = findViewById(R.id.age);
        TextView movieYearView = findViewById(R.id.year);
        TextView movieLengthView = findViewById(R.id.length);
        RatingBar movieRatingBar = findViewById(R.id.rating_bar);
        TextView movieDirectorView = findViewById(R.id.director);
        TextView movieActorsView = findViewById(R.id.actors);
        TextView movieDescriptionView = findViewById(R.id.description);
        posterView = findViewById(R.id.poster);

        // Clears lists left over from an earlier instance, since visibleItems is static.
        visibleItems.clear();
         allItems.clear();

        categorySelected = false;
        categoryNameView = findViewById(R.id.channels_category);
        groupInfoLayout = findViewById(R.id.group_info_layout);

        if (isTablet)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();

            if (actionBar != null)
            {
                actionBar.hide();
            }

            HomeActivity.hideSystemUi(this);
        }
        else
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The clock is drawn once here, and clockRunnable then takes over every 20 seconds.
        try
        {
            dateTimeView = findViewById(R.id.vod_date_time);
            Calendar now = Calendar.getInstance();

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String currentTime = sdf.format(now.getTime());

            SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            String currentDate = sdf1.format(now.getTime());

            dateTimeView.setText(currentTime + " | " + currentDate);

            new Handler().postDelayed(clockRunnable, 20000); /* set handler for updating time */
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        sampleImageView = findViewById(R.id.sample_img);
        horScrollView = findViewById(R.id.hor_scroll_view);

        searchButton = findViewById(R.id.search_btn);
        sortButton = findViewById(R.id.sort_btn);
        // Search and sort buttons start hidden and appear only after focus moves from the category
        // list into the grid.
        searchButton.setVisibility(View.INVISIBLE);
        sortButton.setVisibility(View.INVISIBLE);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSortClick(M3uMoviesActivity.this);
            }
        });

        // The store is created once and reused by later instances; history is opened fresh on each
        // onCreate.
        if (favourites == null)
        {
            favourites = new FavouritesStore(this);
        }

        history = new HistoryStore(this);
        // Fills favouriteIds before the grid is built; "no" skips the redraw because movieAdapter
        // is still null.
        refreshFavourites("no");

        categoryList = findViewById(R.id.cat_list);
        movieGrid = findViewById(R.id.vod_chan_list);

        channelsCountView = findViewById(R.id.channels_count);

        movieGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // BACK in the grid sets inCategoryFocus and scrolls left; returning false passes
                // the key on, and onKeyDown then clears the flag and consumes it, so this press
                // only moves back to the categories and does not close the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    inCategoryFocus = true;  /* focus to category list view */
                    horScrollView.setSmoothScrollingEnabled(true);
                    horScrollView.arrowScroll(View.FOCUS_LEFT);
                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                }

                return false;
            }
        });

        categoryList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // D-pad right on the category list moves focus to the grid's first item and
                // scrolls the view right; the search and sort buttons appear after a 700 ms delay.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        Log.d("M3uMoviesActivity", "onKey: calls");
                        movieGrid.setSelection(0);
                        movieGrid.requestFocus();
                        horScrollView.setSmoothScrollingEnabled(true);
                        horScrollView.arrowScroll(View.FOCUS_RIGHT);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (searchButton != null && sortButton != null) {
                                    searchButton.setVisibility(View.VISIBLE);
                                    sortButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 700);
                        if (groupInfoLayout != null) {
                            groupInfoLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                return false;
            }
        });

        // Whenever the category list regains focus, the group info and the search and sort buttons
        // are hidden again.
        categoryList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Links the two views for D-pad focus in both directions.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        movieGrid.setNextFocusLeftId(R.id.cat_list);
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            categoryList.setAdapter(new CategoryAdapterTv(this, ChannelRepository.categoryNames()));
        }
        else {
            categoryList.setAdapter(new StringAdapter(this, ChannelRepository.categoryNames()));
        }

        categoryList.requestFocus();
        // Position 2 is the first movie group, the same group seeded into the grid below.
        categoryList.setSelection(2);
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            movieAdapter = new VodItemAdapter(this, R.layout.category_text_item_androidtv, visibleItems);
        }
        else {
            movieAdapter = new VodItemAdapter(this, R.layout.category_text_item95, visibleItems);
        }

        try
        {
            visibleItems.clear();
             allItems.clear();

            // The grid opens on the first movie group; if movieGroups is empty, get throws and the
            // rest of this block, adapter attach included, is skipped.
            final Category tmpCategory = ChannelRepository.movieGroups.get(0);

            visibleItems.addAll(tmpCategory.items);
            allItems.addAll(tmpCategory.items);
            // Sorting happens before setAdapter, so no redraw is requested yet.
            sortItems(false);
            movieAdapter.notifyDataSetChanged();
            movieGrid.setAdapter(movieAdapter);
            movieGrid.setSelection(0);
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            totalCount = visibleItems.size();
            if (channelsCountView != null) {
                // The label starts at "1 / total" for the seeded group.
                channelsCountView.setText(1 + " / " + totalCount);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Selection (D-pad movement) in the category list schedules a debounced load through
        // loadRunnable, while a click loads at once.
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                try {
                    longPressActive = false;

                    // The group name is read from the selected row's label view and shown in the
                    // header.
                    final TextView label = (TextView) view.findViewById(R.id.label);
                    if (label != null && categoryNameView != null) {
                        categoryNameView.setText("Group  |  " + label.getText().toString());
                    }

                    if (categorySelected == true) {
                        categoryIndex = position;
                        // While a load is pending, only the timestamp moves forward, pushing the
                        // pending load back; otherwise a new run is posted 100 ms out and the
                        // indicator image marks it pending.
                        if (sampleImageView.getVisibility() == View.VISIBLE) {
                            lastSelectTime = SystemClock.uptimeMillis();
                        } else {
                            loadDone = false;
                            new Handler().postDelayed(loadRunnable, 100);
                            lastSelectTime = SystemClock.uptimeMillis();
                            sampleImageView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Set after the check, so the very first selection only arms later ones.
                    categorySelected = true;
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        movieGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    // Playback is skipped while a long-press dialog is open.
                    if (longPressActive == true)
                    {
                        return;
                    }

                    // The position indexes visibleItems, which is the adapter's own list, so it
                    // matches the item shown.
                    final Channel2 movie = visibleItems.get(position);
                    if (movie != null)
                    {
                        playMovie(movie, position);
                    }
                    else
                    {
                        Toast.makeText(M3uMoviesActivity.this, "Play Error...", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Long press opens one of three dialogs: delete from history in the history view, remove
        // in the favourites view, or add or remove (by current membership) anywhere else.
        movieGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
            {
                longPressActive = true;

                if (inHistory)
                {
                    // In the history view, the delete dialog names the pressed movie and removes
                    // the history entry built from the login token and its name.
                    final Channel2 selected = visibleItems.get(position);

                    if (selected == null)
                    {
                        return false;
                    }

                    final Dialog dialog = new Dialog(M3uMoviesActivity.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    try
                    {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    TextView txt_fav_text = dialogView.findViewById(R.id.history_text);

                    Button dialog_yes = dialogView.findViewById(R.id.dialog_yes);
                    Button dialog_no = dialogView.findViewById(R.id.dialog_no);
                    // The dialog cannot be dismissed by back or outside touch, so one of its
                    // buttons always runs and clears longPressActive.
                    dialog.setCancelable(false);

                    txt_fav_text.setText("Do you want to delete " + selected.name + " from history?");

                    dialog_yes.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            try
                            {
                                history.remove(AppConfig.loginToken + selected.name);
                                visibleItems.clear();
                                allItems.clear();
                                Vector<String> urlList = history.getAll();
                                // Rebuilds the history view newest-first, the same way the load
                                // branches do.
                                for (int i = urlList.size() - 1; i >= 0; i--)
                                {
                                    String u = urlList.get(i);

                                    if (u.startsWith(AppConfig.loginToken) && Channel2.byKey.get(u.substring(AppConfig.loginToken.length())) != null)
                                    {
                                        visibleItems.add(Channel2.byKey.get(u.substring(AppConfig.loginToken.length())));
                                        allItems.add(Channel2.byKey.get(u.substring(AppConfig.loginToken.length())));
                                    }
                                }

                                movieAdapter.notifyDataSetChanged();
                                movieGrid.invalidate();
                                categoryList.clearFocus();

                                try {
                                    currentPosition = 1;
                                    totalCount = visibleItems.size();
                                    if (channelsCountView != null) {
                                        channelsCountView.setText(currentPosition + " / " + totalCount);
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                longPressActive = false;
                                if (dialog != null && dialog.isShowing())
                                {
                                    dialog.dismiss();
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });

                    dialog_no.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                longPressActive = false;
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.show();
                    // Returns false, leaving the event unconsumed; longPressActive is what keeps
                    // the item click from starting playback.
                    return false;
                }

                final Channel2 chan = visibleItems.get(position);

                if (chan == null)
                {
                    return false;
                }

                final Dialog dialog = new Dialog(M3uMoviesActivity.this);
                View dialogView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(dialogView);
                try {
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                TextView txt_fav_text = dialogView.findViewById(R.id.fav_text);

                Button dialog_ok = dialogView.findViewById(R.id.dialog_okay);
                Button dialog_no = dialogView.findViewById(R.id.dialog_cancel);

                // Stored in a field because the button listeners created below read it when
                // clicked.
                selectedName = chan.name;
                boolean isFavourite = inFavourites;
                dialog.setCancelable(false);

                // In the favourites view the dialog only offers removal and then rebuilds the grid
                // lists from the store.
                if (isFavourite)
                {
                    txt_fav_text.setText("Do you want to remove " + chan.name + " from Favorite?");
                    dialog_ok.setText("Remove");
                    dialog_ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            favourites.remove(AppConfig.loginToken + selectedName);
                            visibleItems.clear();
                            allItems.clear();
                            ChannelRepository.favouriteIds.clear();
                            Vector<String> urlList = favourites.getAll();

                            for (String u : urlList) {
                                try {
                                    if (u.startsWith(AppConfig.loginToken) &&
                                            Channel2.byKey.get(u.substring(AppConfig.loginToken.length())) != null) {
                                        visibleItems.add(Channel2.byKey.get(u.substring(AppConfig.loginToken.length())));
                                        allItems.add(Channel2.byKey.get(u.substring(AppConfig.loginToken.length())));
                                        ChannelRepository.favouriteIds.add(Channel2.byKey.get(u.substring(AppConfig.loginToken.length())).name);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.d("M3uMoviesActivity", "onClick: " + visibleItems.size());
                            movieAdapter.notifyDataSetChanged();
                            movieGrid.invalidate();
                            categoryList.clearFocus();
                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();

                            try {
                                currentPosition = 1;
                                totalCount = visibleItems.size();
                                if (channelsCountView != null) {
                                    channelsCountView.setText(currentPosition + " / " + totalCount);
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            longPressActive = false;
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });

                    dialog_no.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                longPressActive = false;
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                else {
                    // Outside the favourites view the dialog text and button label follow whether
                    // the token plus name is already stored.
                    Vector<String> urlList = favourites.getAll();

                    if (urlList.contains(AppConfig.loginToken + selectedName)) {
                        txt_fav_text.setText("Do you want to remove " + chan.name + " from Favourite?");
                        dialog_ok.setText("Remove");
                    } else {
                        txt_fav_text.setText("Do you want to add " + chan.name + " to Favourite?");
                        dialog_ok.setText("Add");
                    }

                    dialog_ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Membership is checked again at click time, so the action always
                            // toggles the stored state rather than trusting the label.
                            Vector<String> urlList = favourites.getAll();
                            if (urlList.contains(AppConfig.loginToken + selectedName)) {
                                favourites.remove(AppConfig.loginToken + selectedName);
                                Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                            } else {
                                favourites.add(AppConfig.loginToken + selectedName);
                                Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                            }

                            // Only favouriteIds and the grid drawing change; the grid lists stay
                            // as they are because this view is not the favourites list.
                            refreshFavourites("yes");
                            longPressActive = false;
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });


                    dialog_no.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                longPressActive = false;
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                dialog.show();
                return false;
            }
        });

        // Moving the grid selection updates the title, the poster and the position label.
        movieGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    final Channel2 chan = visibleItems.get(position);

                    if (chan != null)
                    {
                        movieNameView.setText(chan.name);
                        try
                        {
                            // A logo that is null, empty or "n/a" in any case falls back to the
                            // placeholder drawable.
                            if ((chan.logo != null) && (!chan.logo.isEmpty()) && (!chan.logo.equalsIgnoreCase("n/a"))) {
                                ((RequestBuilder) Glide.with(M3uMoviesActivity.this).load(chan.logo).placeholder(R.drawable.placeholderblue1)).into(posterView);
                            } else {
                                Glide.with(M3uMoviesActivity.this).load(Integer.valueOf(R.drawable.placeholderblue1)).into(posterView);

                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                    // Positions are zero-based, so selecting the fifth item of 40 shows "5 / 40".
                    currentPosition = position + 1;
                    if (channelsCountView != null)
                    {
                        channelsCountView.setText(currentPosition + " / " + totalCount);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // Click path for the category list: the same three branches as loadRunnable, run
        // immediately without the 500 ms wait.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    categoryIndex = position;

                    visibleItems.clear();
                     allItems.clear();

                    if (categoryIndex == 0) {
                        ChannelRepository.favouriteIds.clear();
                        inHistory = false;
                        inFavourites = true;
                        Vector<String> favUrlList = favourites.getAll();

                        for (String u : favUrlList) {
                            try {
                                if (u.startsWith(AppConfig.loginToken) && Channel2.byKey.get(u.substring(AppConfig.loginToken.length())) != null) {
                                    visibleItems.add(Channel2.byKey.get(u.substring(AppConfig.loginToken.length())));
                                    allItems.add(Channel2.byKey.get(u.substring(AppConfig.loginToken.length())));
                                    ChannelRepository.favouriteIds.add(Channel2.byKey.get(u.substring(AppConfig.loginToken.length())).name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        movieGrid.setSelection(0);
                    }
                    else if (categoryIndex == 1) {
                        inHistory = true;
                        inFavourites = false;
                        try {

                            Vector<String> urlList = history.getAll();
                            for (int i = urlList.size() - 1; i >= 0; i--) {
                                String u = urlList.get(i);

                                if (u.startsWith(AppConfig.loginToken) && Channel2.byKey.get(u.substring(AppConfig.loginToken.length())) != null) {
                                    visibleItems.add(Channel2.byKey.get(u.substring(AppConfig.loginToken.length())));
                                    allItems.add(Channel2.byKey.get(u.substring(AppConfig.loginToken.length())));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        movieGrid.setSelection(0);
                    }

                    else {
                        inHistory = false;
                        inFavourites = false;
                        // Same mapping as loadRunnable: position 2 reads movieGroups index 0.
                        final Category cat = ChannelRepository.movieGroups.get(categoryIndex - 2);

                        if (cat.name.toLowerCase().contains("adults") || cat.name.toLowerCase().contains("adult")) {
                            /* Adult category */
                            showPinDialog(cat);
                        } else {
                            /* Not Adult category */
                            new CategoryLoadTask(cat).execute(new String[0]);
                        }
                    }

                    try
                    {
                        // The label keeps the previous currentPosition here; CategoryLoadTask
                        // later rewrites it as "1 / total".
                        totalCount = visibleItems.size();
                        if (channelsCountView != null) {
                            channelsCountView.setText(currentPosition + " / " + totalCount);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the sort choices as three checkboxes for default, ascending and descending, saving
     * each click under "stb_sort_Pref_name". Ascending and descending re-sort the grid at once;
     * default only stores the choice, so the current order stays until a group is reloaded.
     */
    public final void openSortDialog() {
        try {
            // Built with the Holo dialog theme and no title; the TV check picks the layout.
            final Dialog sortMedDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            sortMedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                sortMedDialog.setContentView(R.layout.sort_option_m3u_dialog_tv);
            }
            else {
                sortMedDialog.setContentView(R.layout.sort_option_m3u_dialog);
            }

            // The animation style is written into the window attributes before the dialog is
            // shown.
            final WindowManager.LayoutParams params = sortMedDialog.getWindow().getAttributes();
            params.windowAnimations = R.style.DialogAnimation;

            try {
                sortMedDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            final CheckBox checkBox_1 = (CheckBox) sortMedDialog.findViewById(R.id.p1_checkbox);
            final CheckBox checkBox_4 = (CheckBox) sortMedDialog.findViewById(R.id.p4_checkbox);
            final CheckBox checkBox_5 = (CheckBox) sortMedDialog.findViewById(R.id.p5_checkbox);


            SharedPreferences stbSettings = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
            String sortType = stbSettings.getString("stb_sort_Pref_name", "stb_sort_default");
            Log.d("M3uMoviesActivity", "=>: " + sortType);

            // The saved choice pre-checks its box; a saved latest or rating choice leaves all
            // three unchecked.
            if (sortType.equals("stb_sort_default"))
            {
                checkBox_1.setChecked(true);
            }
            else if (sortType.equals("stb_sort_latest") || sortType.equals("stb_sort_rating"))
            {

            }
            else if (sortType.equals("stb_sort_ascending"))
            {
                checkBox_4.setChecked(true);
            }
            else if (sortType.equals("stb_sort_descending"))
            {
                checkBox_5.setChecked(true);
            }

            checkBox_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Unchecking the other two boxes makes the three act as a single choice.
                    checkBox_4.setChecked(false);
                    checkBox_5.setChecked(false);
                    SharedPreferences stbSettings = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = stbSettings.edit();

                    editor.putString("stb_sort_Pref_name", "stb_sort_default");
                    // commit writes the preference synchronously, so sortItems reads the new value
                    // right after.
                    editor.commit();
                }
            });
            checkBox_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox_1.setChecked(false);
                    checkBox_5.setChecked(false);
                    SharedPreferences stbSettings = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = stbSettings.edit();

                    editor.putString("stb_sort_Pref_name", "stb_sort_ascending");
                    editor.commit();
                    sortMovies(M3uMoviesActivity.this, true);
                }
            });
            checkBox_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox_1.setChecked(false);
                    checkBox_4.setChecked(false);
                    SharedPreferences stbSettings = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = stbSettings.edit();

                    editor.putString("stb_sort_Pref_name", "stb_sort_descending");
                    editor.commit();
                    sortMovies(M3uMoviesActivity.this, true);
                }
            });


            sortMedDialog.setCancelable(true);

            sortMedDialog.show();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * inCategoryFocus is set by BACK in the grid and consumed by onKeyDown; destroyed stops
     * clockRunnable from re-posting.
     */
    public boolean inCategoryFocus, destroyed;

    /**
     * Records a movie in history as the login token followed by its name. Null movies and names
     * already stored are skipped, so each movie appears at most once.
     */
    public final void addToHistory(Channel2 channel)
    {
        try
        {
            if (channel == null) return;

            if(history != null)
            {
                Vector<String> getAll = history.getAll();

                if (getAll.contains(AppConfig.loginToken + channel.name) == false) {
                    history.add(AppConfig.loginToken + channel.name);
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds the movie to history, then starts the player picked by "appplayer" in
     * "playerPreferences" with the same set of extras whichever player is chosen, including the
     * grid position and category index.
     */
    public final void playMovie(final Channel2 movie, int movieIndex)
    {
        try
        {
            try {
                addToHistory(movie);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            Intent i;

            // "vodijkplayer" starts the IJK player, "vodexoplayer" (also the default when unset)
            // the Exo player, and any other value falls to the VLC activity.
            String player = getSharedPreferences("playerPreferences", MODE_PRIVATE).getString("appplayer", "vodexoplayer");

            if (player.equals("vodijkplayer")) {
                i = new Intent(this, IjkBoxPlayerActivity.class);
                i.putExtra("url", movie.url);
                i.putExtra("name", movie.name);
                i.putExtra("description", "");
                i.putExtra("orgName", movie.name);
                i.putExtra("logo", movie.logo);
                i.putExtra("vodOrSeries", "vod");
                i.putExtra("mIndex", movieIndex);
                i.putExtra("catIndex", categoryIndex);
                i.putExtra("sFocus", "natural");
                i.putExtra("streamId", movie.name);
                i.putExtra("mGenre", "");
                i.putExtra("mYear", "");
                i.putExtra("portal", "abnormal");
            }
            else if (player.equals("vodexoplayer")) {
                i = new Intent(this, ExoNewMoviesPlayerActivity.class);
                i.putExtra("url", movie.url);
                i.putExtra("name", movie.name);
                i.putExtra("description", "");
                i.putExtra("orgName", movie.name);
                i.putExtra("logo", movie.logo);
                i.putExtra("vodOrSeries", "vod");
                i.putExtra("mIndex", movieIndex);
                i.putExtra("catIndex", categoryIndex);
                i.putExtra("sFocus", "natural");
                i.putExtra("streamId", movie.name);
                i.putExtra("mGenre", "");
                i.putExtra("mYear", "");
                i.putExtra("portal", "abnormal");

            } else {
                i = new Intent(this, VlcM3uMoviesActivity.class);
                i.putExtra("url", movie.url);
                i.putExtra("name", movie.name);
                i.putExtra("description", "");
                i.putExtra("orgName", movie.name);
                i.putExtra("logo", movie.logo);
                i.putExtra("vodOrSeries", "vod");
                i.putExtra("mIndex", movieIndex);
                i.putExtra("catIndex", categoryIndex);
                i.putExtra("sFocus", "natural");
                i.putExtra("streamId", movie.name);
                i.putExtra("mGenre", "");
                i.putExtra("mYear", "");
                i.putExtra("portal", "abnormal");
            }

            // Started for a result with request code 99.
            startActivityForResult(i, 99);
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * BACK first clears inCategoryFocus if the grid had set it and consumes the key; otherwise it
     * finishes the activity. MENU opens the search dialog.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (inCategoryFocus)
            {
                inCategoryFocus = false;
                return true;
            }
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            showSearchDialog();
        }

        // MENU and other keys, and a BACK that finished the activity, still reach the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the small loading indicator; CategoryLoadTask calls it in onPreExecute and
     * hideProgress in onPostExecute.
     */
    public void showProgress()
    {
        try
        {
            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Hides the loading indicator; errors, such as a layout without the view, are only logged.
     */
    public void hideProgress()
    {
        try
        {
            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Gives the activity a base context wrapped by LocaleWrapper.wrap before anything reads
     * resources from it.
     */
    @Override
    public void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * The flag only stops clockRunnable from posting its next run; an already posted run still
     * fires once.
     */
    @Override
    public void onDestroy()
    {
        destroyed = true;
        super.onDestroy();
    }
}
