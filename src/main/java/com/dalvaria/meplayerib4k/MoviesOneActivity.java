/*
 * Runs the movie browser, with a category list on one side and a grid of movies on the other,
 * filled from ChannelRepository and MovieItem.byId and from the local favourites and history
 * stores. The static movieList vector is the grid's only data source. Every path that changes it
 * clears or fills it and then notifies movieAdapter: category clicks, the debounced
 * categoryLoader, the two tasks, search, the PIN dialog and favourite edits. Moving focus in the
 * grid starts the debounced vodInfoLoader, which posts a detail request. Clicking an item posts
 * its own Volley request and, on success, opens MoviesOneSingleActivity for request code 7274. On
 * return, onActivityResult rebuilds favourites and the progress strip.
 */
package com.dalvaria.meplayerib4k;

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
import android.view.LayoutInflater;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.koringa.cloud.R;

import app.core.common.util.locale.LocaleWrapper;
import app.live.AppConfig;
import app.live.SortKeys;
import app.live.ChannelRepository;
import app.live.MovieInfoCallback;
import app.live.PlayerErrorListener;
import app.live.PlayerRequest;
import app.live.ProgressCalculator;
import app.live.StringAdapter;
import app.live.adapter.CategoryAdapterTv;
import app.live.adapter.MovieAdapter;
import app.live.storage.FavouritesStore;
import app.live.storage.HistoryStore;
import app.live.core.storage.ProgressStore;
import app.live.model.MovieCategory;
import app.live.model.MovieItem;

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
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all screen state in public fields, so the runnables, tasks and static helpers below can
 * read and write it. The Handlers are created on the main thread, and both tasks do their work in
 * onPreExecute and onPostExecute, so this state is touched from the main thread.
 */
public class MoviesOneActivity extends AppCompatActivity {
    public ListView categoryList;
    public GridView movieGrid;
    public TextView channelsCount;

    public RequestQueue requestQueue;
    public int totalCount;
    /**
     * Static, so it outlives this activity, and a new instance starts by clearing it in onCreate.
     * movieAdapter is built over this same Vector, so every clear or add must be followed by
     * notifyDataSetChanged, or the grid shows stale rows.
     */
    public static Vector<MovieItem> movieList = new Vector<>();
    public MovieAdapter movieAdapter;
    public HashMap<String, String> requestParams;
    public UiModeManager uiModeManager;
    /**
     * Static and created only while null, so the first onCreate builds it and later instances
     * reuse the same store.
     */
    public static FavouritesStore favouritesStore = null;
    public HistoryStore historyStore;
    /**
     * These flags record which special list the grid shows: favourites (category position 1) or
     * history (position 2). Each category load leaves at most one of them true. Both false means
     * all movies or a repository category. They choose the long-press dialog, the
     * Back-from-details rebuild and the effect of the favourite key.
     */
    public boolean inFavouritesList = false;
    public boolean inHistoryList = false;
    /**
     * Set when Back is pressed in the grid. The next Back that reaches onKeyDown is then consumed
     * instead of closing the screen.
     */
    public boolean categoryFocused;
    /**
     * Id of the movie a favourite action applies to. It is set from the long-pressed or focused
     * item before the store is changed, and the dialog buttons read it when clicked.
     */
    public String selectedMovieId = "";

    public TextView categoryTitle, movieNameText, genreText, ageText, dateTimeText, yearText, lengthText;
    public RatingBar ratingBar;
    public TextView directorText, actorsText, descriptionText;
    public ImageView posterImage, sampleSelectionImage, sampleImage;
    public Button sortButton;
    public LinearLayout groupInfoLayout;
    public HorizontalScrollView horizontalScroll;
    public RelativeLayout topLayout;
    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    public ProgressStore progressStore;
    public RelativeLayout progressLayout;
    public SeekBar progressBar;
    public ProgressCalculator progressCalculator;
    /**
     * vodInfoLoaded stops vodInfoLoader from posting itself again once it has loaded. destroyed
     * stops clockUpdater from rescheduling after onDestroy.
     */
    public boolean vodInfoLoaded;
    public boolean destroyed;
    /**
     * Name of the last movie whose details vodInfoLoader requested. onActivityResult uses it as
     * the ProgressStore key, so progress is looked up by name, not by id.
     */
    public String selectedMovieName;
    /**
     * A long press raises suppressItemClick, so the item click the grid may still send is ignored.
     * Any dialog button or category selection lowers it again. While categoryInitialized is false,
     * the first category selection, which happens during setup, only sets the header.
     */
    public boolean categoryInitialized, categoryLoaded, suppressItemClick = false;
    /**
     * Uptime in milliseconds of the latest grid selection and of the latest category selection.
     * The two loaders wait until more than 500 ms have passed since these.
     */
    public long vodSelectTime, categoryChangeTime;
    public ImageView searchButton;
    /**
     * selectedIndex is one-based for the "n / total" label, so grid position 0 shows as 1.
     * selectedCategoryIndex is the raw category list position: 0 is all movies, 1 favourites, 2
     * history, and 3 and up are repository categories.
     */
    public int selectedIndex = 0, selectedCategoryIndex;

    /**
     * Handles the return from the details screen, which openMovieDetails starts with request code
     * 7274; for other codes only the system UI is hidden again. Favourites may have changed there.
     * If the grid shows favourites it is rebuilt from the store; otherwise only the favourite ids
     * are rebuilt and the rows redrawn. The progress strip is then shown or hidden for
     * selectedMovieName.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        Log.d("MoviesOneActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 7274) {
            try {
                if (inFavouritesList) {
                    if (favouritesStore != null) {
                        movieList.clear();
                        ChannelRepository.favouriteIds.clear();
                        // Keys are stored as loginToken followed by the movie id. With token T and
                        // id 42 the key is T42, and 42 is looked up in MovieItem.byId. An entry is
                        // used only when found there, so keys of another login and ids absent from
                        // the catalogue are skipped.
                        for (String fvId : favouritesStore.getAll()) {
                            try {
                                if (fvId.startsWith(AppConfig.loginToken) && MovieItem.byId.get(fvId.substring(AppConfig.loginToken.length())) != null) {
                                    movieList.add(MovieItem.byId.get(fvId.substring(AppConfig.loginToken.length())));
                                    ChannelRepository.favouriteIds.add(MovieItem.byId.get(fvId.substring(AppConfig.loginToken.length())).id);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        categoryList.clearFocus();
                        try {
                            // The rebuilt list is shown from its start, so the label reads 1 / n.
                            // With three remaining favourites it shows 1 / 3.
                            selectedIndex = 1;
                            totalCount = movieList.size();
                            if(channelsCount != null){
                                channelsCount.setText(selectedIndex + " / " + totalCount);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // refreshFavourites with "yes" rebuilds ChannelRepository.favouriteIds and
                    // notifies the adapter, so the rows shown for the current category are redrawn
                    // without reloading the list.
                    try {
                        refreshFavourites("yes");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    if (progressStore != null) {
                        if (progressStore.getKeys().contains(selectedMovieName)) {
                            // Position and duration are stored as strings and parsed here. A
                            // non-numeric value makes parseLong throw, and the catch leaves the
                            // strip as it was. The percentage from progressCalculator goes
                            // straight into the SeekBar.
                            long progressStart = Long.parseLong(progressStore.getPosition(selectedMovieName));
                            long progressEnd = Long.parseLong(progressStore.getDuration(selectedMovieName));
                            int progressPercent = progressCalculator.calculate(progressStart, progressEnd);
                            progressBar.setProgress(progressPercent);
                            progressLayout.setVisibility(View.VISIBLE);
                        } else {
                            progressBar.setProgress(0);
                            progressLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Called for every request code, after any favourites or progress work above has finished
        // or failed.
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Builds the screen in a fixed order: layout, background, detail views, window flags, clock,
     * buttons, stores, then the two lists and their listeners. refreshFavourites runs before
     * movieAdapter exists, which is why it is passed "no". The first repository category is loaded
     * into movieList before the grid gets its adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("MoviesOneActivity", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // TV devices get a separate layout. The same test later picks the category adapter, the
        // grid item layout, the sort dialog and the search dialog.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_movies_one_tv);
        } else {
            setContentView(R.layout.activity_movies_one);
        }
        try {
            // The background drawable below is loaded through Glide with both disk and memory
            // caching turned off, so it is decoded afresh on each start. While it loads, or if it
            // fails, the top layout shows the plain settings colour.
            topLayout = findViewById(R.id.top_relative_layout);
            ((RequestBuilder) ((RequestBuilder) Glide.with(this).load(Integer.valueOf(R.drawable.back1133))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)).skipMemoryCache(true)).into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Drawable drawable = (Drawable) resource;
                    topLayout.setBackground(drawable);
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable drawable) {
                }
            });
        } catch (Exception e3) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e3.printStackTrace();
        }
        movieNameText = this.findViewById(R.id.movie_name_is);
        genreText = this.findViewById(R.id.genre);
        ageText = this.findViewById(R.id.age);
        yearText = this.findViewById(R.id.year);
        lengthText = this.findViewById(R.id.length);
        ratingBar = this.findViewById(R.id.rating_bar);
        directorText = this.findViewById(R.id.director);
        actorsText = this.findViewById(R.id.actors);
        descriptionText = this.findViewById(R.id.description);
        posterImage = this.findViewById(R.id.poster);
        // The static list may still hold items left from an earlier instance of this screen.
        movieList.clear();
        categoryInitialized = false;
        categoryTitle = this.findViewById(R.id.channels_category);
        groupInfoLayout = this.findViewById(R.id.group_info_layout);
        progressStore = new ProgressStore(this);
        progressLayout = findViewById(R.id.movie_progress_layout);
        progressBar = findViewById(R.id.movie_progressBar);
        progressBar.setPadding(0, 0, 0, 0);
        progressLayout.setVisibility(View.GONE);
        progressCalculator = new ProgressCalculator();
        // Both branches keep the screen on and go full screen. Tablets also hide the action bar
        // and the system UI.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            dateTimeText = (TextView) this.findViewById(R.id.vod_date_time);
            final Calendar currentTime = Calendar.getInstance();
            // Shows 24-hour time, then the weekday, two-digit day, month name and four-digit year.
            // clockUpdater refreshes the text every 20 seconds after this first fill.
            final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
            final SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeText.setText((timeFormatter.format(currentTime.getTime())) + " | " + (dateFormatter.format(currentTime.getTime())));
            new Handler().postDelayed(clockUpdater, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        sampleSelectionImage = this.findViewById(R.id.sample_selection_img);
        sampleImage = this.findViewById(R.id.sample_img);
        horizontalScroll = this.findViewById(R.id.hor_scroll_view);
        searchButton = this.findViewById(R.id.search_btn);
        sortButton = this.findViewById(R.id.sort_btn);
        // Search and sort stay hidden while the category list has focus. They appear 700 ms after
        // Right moves focus into the grid.
        searchButton.setVisibility(View.INVISIBLE);
        sortButton.setVisibility(View.INVISIBLE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();                                              // Show Search dialog for movies
            }
        });
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSortDialog(MoviesOneActivity.this);                                   // Show sort dialog for movies
            }
        });
        if (favouritesStore == null) {
            favouritesStore = new FavouritesStore(this);
        }
        historyStore = new HistoryStore(this);
        // Passes "no" because movieAdapter and movieGrid are still null at this point. Only
        // ChannelRepository.favouriteIds is rebuilt.
        refreshFavourites("no");
        categoryList = findViewById(R.id.cat_list);
        movieGrid = findViewById(R.id.vod_chan_list);
        channelsCount = findViewById(R.id.channels_count);
        // Back in the grid scrolls the pane to the category side, hides the group info and sets
        // categoryFocused. Returning false lets the key go on to onKeyDown, which sees the flag
        // and consumes the key. So one Back returns to the categories and a second one closes the
        // screen.
        movieGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    categoryFocused = true;
                    horizontalScroll.setSmoothScrollingEnabled(true);
                    horizontalScroll.arrowScroll(View.FOCUS_LEFT);
                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });
        // Right in the category list selects the first grid item, moves focus there and scrolls
        // the pane. Returning false keeps the default key handling as well.
        categoryList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        Log.d("MoviesOneActivity", "onKey: calls");
                        movieGrid.setSelection(0);
                        movieGrid.requestFocus();
                        horizontalScroll.setSmoothScrollingEnabled(true);
                        horizontalScroll.arrowScroll(View.FOCUS_RIGHT);
                        // The buttons are shown 700 ms later, after the group info below has
                        // already been made visible.
                        new android.os.Handler().postDelayed(new Runnable() {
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
                        // After 500 ms the same debounce as a grid selection starts, so details of
                        // the first item load without a further key press. If sampleSelectionImage
                        // is already visible, a loader is polling and only its timestamp is
                        // renewed.
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (sampleSelectionImage.getVisibility() == View.VISIBLE) {
                                        vodSelectTime = SystemClock.uptimeMillis();
                                    } else {
                                        vodInfoLoaded = false;
                                        new Handler().postDelayed(vodInfoLoader, 100);
                                        vodSelectTime = SystemClock.uptimeMillis();
                                        sampleSelectionImage.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, 500);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return false;
            }
        });
        // Gaining focus in the category list hides the group info and both buttons, which reverses
        // what the Right-key handler shows.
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
        categoryList.setNextFocusRightId(R.id.vod_chan_list);                  // Right key moves focus to the movie grid
        movieGrid.setNextFocusLeftId(R.id.cat_list);
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            // The click handler treats positions 0 to 2 as all movies, favourites and history. A
            // position p from 3 up is movieCategories entry p - 3.
            categoryList.setAdapter(new CategoryAdapterTv(this, ChannelRepository.getCategories()));
        } else {
            categoryList.setAdapter(new StringAdapter(this, ChannelRepository.getCategories()));
        }
        categoryList.requestFocus();
        // Position 3 is movieCategories entry 0, the same category loaded into the grid just
        // below, so the list and the grid start in step.
        categoryList.setSelection(3);
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            movieAdapter = new MovieAdapter(this, R.layout.category_text_item_androidtv, movieList);
        } else {
            movieAdapter = new MovieAdapter(this, R.layout.category_text_item95, movieList);
        }
        try {
            movieList.clear();
            // If movieCategories is empty, get(0) throws, the catch skips setAdapter, and the grid
            // is left empty.
            MovieCategory category = ChannelRepository.movieCategories.get(0);
            movieList.addAll(category.items);
            // false because the adapter is notified on the next line and the grid is only given
            // the adapter after that.
            sortMovieList(false);
            movieAdapter.notifyDataSetChanged();
            movieGrid.setAdapter(movieAdapter);
            movieGrid.setSelection(0);
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        try {
            totalCount = movieList.size();
            if (channelsCount != null) {
                channelsCount.setText("1" + " / " + totalCount);
            }
        } catch (Exception e5) {
            e5.printStackTrace();
        }
        // Fires on every focus move in the category list. The header shows the row's label, or a
        // fixed favourite text for position 1. The first call happens during setup and only sets
        // the header, since onCreate has already loaded the grid. Later calls feed categoryLoader,
        // which loads once no new selection has come for 500 ms.
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    suppressItemClick = false;
                    TextView textView = view.findViewById(R.id.label);
                    if (textView != null && categoryTitle != null) {
                        if (position == 1) {
                            categoryTitle.setText("Group  |  Favourite");
                        } else {
                            categoryTitle.setText("Group  |  " + textView.getText().toString());
                        }
                    }
                    if (categoryInitialized) {
                        selectedCategoryIndex = position;
                        // sampleImage doubles as the "loader pending" flag. When it is visible,
                        // categoryLoader is already polling, so only the time is renewed and no
                        // second loader is posted.
                        if (sampleImage.getVisibility() == View.VISIBLE) {
                            categoryChangeTime = SystemClock.uptimeMillis();
                        } else {
                            categoryLoaded = false;
                            new Handler().postDelayed(categoryLoader, 100);
                            categoryChangeTime = SystemClock.uptimeMillis();
                            sampleImage.setVisibility(View.VISIBLE);
                        }
                    }
                    categoryInitialized = true;
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> av) {
            }
        });
        // Ignored while suppressItemClick is raised after a long press. Otherwise this item's
        // detail parameters are built, and openMovieDetails copies and sends them.
        movieGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (suppressItemClick) {
                        return;
                    }
                    MovieItem movie = movieList.get(position);
                    requestParams = new HashMap<String, String>();
                    requestParams.clear();
                    // The username field carries AppConfig.licenseKey and the password field
                    // AppConfig.portalName. vodInfoLoader builds the same four parameters.
                    requestParams.put("username", AppConfig.licenseKey);
                    requestParams.put("password", AppConfig.portalName);
                    requestParams.put("action", "get_vod_info");
                    requestParams.put("vod_id", movie.id);
                    openMovieDetails(position);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Raises suppressItemClick first. The handler returns false, so the grid may still deliver
        // a click, which onItemClick then ignores. In the history list the dialog offers removal
        // from history. Everywhere else it offers adding to or removing from favourites.
        movieGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                suppressItemClick = true;
                if (inHistoryList) {
                    final MovieItem movie = movieList.get(position);
                    if (movie == null) {
                        return false;
                    }
                    final Dialog dialog = new Dialog(MoviesOneActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View hisDialog = inflater.inflate(R.layout.app_history_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(hisDialog);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView historyText = hisDialog.findViewById(R.id.history_text);
                    Button okay = hisDialog.findViewById(R.id.dialog_yes);
                    Button cancel = hisDialog.findViewById(R.id.dialog_no);
                    // Not cancelable, so the dialog closes only through its two buttons. Both of
                    // them also lower suppressItemClick.
                    dialog.setCancelable(false);
                    historyText.setText(getResources().getString(R.string.do_you_want_to_delete) + movie.name + getResources().getString(R.string.from_history));

                    okay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Removes the token-prefixed key, then rebuilds the grid from the
                                // store, reading ids from last to first as the category handler's
                                // history branch does. The order therefore matches a fresh load of
                                // the history list.
                                historyStore.remove(AppConfig.loginToken + movie.id);
                                movieList.clear();
                                Vector<String> ids = historyStore.getAll();
                                for (int lx = ids.size() - 1; lx >= 0; lx--) {
                                    String mvId = ids.get(lx);
                                    if (mvId.startsWith(AppConfig.loginToken) && MovieItem.byId.get(mvId.substring(AppConfig.loginToken.length())) != null) {
                                        movieList.add(MovieItem.byId.get(mvId.substring(AppConfig.loginToken.length())));
                                    }
                                }
                                movieAdapter.notifyDataSetChanged();
                                movieGrid.invalidate();
                                categoryList.clearFocus();
                                try {
                                    selectedIndex = 1;
                                    totalCount = movieList.size();
                                    if (channelsCount != null) {
                                        channelsCount.setText(selectedIndex + " / " + totalCount);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (suppressItemClick) {
                                    suppressItemClick = false;
                                }
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (suppressItemClick) {
                                    suppressItemClick = false;
                                }
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    dialog.show();
                } else {
                    final MovieItem movie = movieList.get(position);
                    if (movie == null) {
                        return false;
                    }
                    final Dialog dialog = new Dialog(MoviesOneActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View favDialog = inflater.inflate(R.layout.app_fav_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(favDialog);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView favourites = favDialog.findViewById(R.id.fav_text);
                    Button okay = favDialog.findViewById(R.id.dialog_okay);
                    Button cancel = favDialog.findViewById(R.id.dialog_cancel);
                    // Stored in the field because the button listeners below read selectedMovieId
                    // when clicked, not when the dialog is built.
                    selectedMovieId = movie.id;
                    // In the favourites list the only action offered is removal. Elsewhere the
                    // store is checked to label the button Add or Remove.
                    boolean inFavouriteList = inFavouritesList;
                    dialog.setCancelable(false);
                    if (inFavouriteList) {
                        favourites.setText(getResources().getString(R.string.do_you_want_to_remove) + movie.name + getResources().getString(R.string.from_favourites));
                        okay.setText(getResources().getString(R.string.remove));
                        okay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // After removal the grid is rebuilt from the remaining keys, so
                                // the removed movie disappears at once, and favouriteIds is
                                // rebuilt alongside it.
                                favouritesStore.remove(AppConfig.loginToken + selectedMovieId);
                                movieList.clear();
                                ChannelRepository.favouriteIds.clear();
                                for (String s : favouritesStore.getAll()) {
                                    try {
                                        if (s.startsWith(AppConfig.loginToken) && MovieItem.byId.get(s.substring(AppConfig.loginToken.length())) != null) {
                                            movieList.add(MovieItem.byId.get(s.substring(AppConfig.loginToken.length())));
                                            ChannelRepository.favouriteIds.add(MovieItem.byId.get(s.substring(AppConfig.loginToken.length())).id);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                Log.d("MoviesOneActivity", "onClick: " + movieList.size());
                                movieAdapter.notifyDataSetChanged();
                                movieGrid.invalidate();
                                categoryList.clearFocus();
                                Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                try {
                                    selectedIndex = 1;
                                    totalCount = movieList.size();
                                    if (channelsCount != null) {
                                        channelsCount.setText(selectedIndex + " / " + totalCount);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (suppressItemClick) {
                                    suppressItemClick = false;
                                }
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (suppressItemClick) {
                                        suppressItemClick = false;
                                    }
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // The label is chosen when the dialog opens. The click handler checks the
                        // store again, so the action follows the store's state at the moment of
                        // the click.
                        Vector<String> ids = favouritesStore.getAll();
                        if (ids.contains(AppConfig.loginToken + selectedMovieId)) {
                            favourites.setText(getResources().getString(R.string.do_you_want_to_remove) + movie.name + getResources().getString(R.string.from_favourites));
                            okay.setText(getResources().getString(R.string.remove));
                        } else {
                            favourites.setText(getResources().getString(R.string.do_you_want_to_add) + movie.name + getResources().getString(R.string.to_favourite));
                            okay.setText(getResources().getString(R.string.add));
                        }
                        okay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Vector<String> ids = favouritesStore.getAll();
                                if (ids.contains(AppConfig.loginToken + selectedMovieId)) {
                                    favouritesStore.remove(AppConfig.loginToken + selectedMovieId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                } else {
                                    favouritesStore.add(AppConfig.loginToken + selectedMovieId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                }
                                // Only the favourite ids are rebuilt here, because the grid shows
                                // some other list; "yes" makes the rows redraw.
                                refreshFavourites("yes");
                                if (suppressItemClick) {
                                    suppressItemClick = false;
                                }
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (suppressItemClick) {
                                        suppressItemClick = false;
                                    }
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
                }
                return false;
            }
        });
        // Each focus move restarts the 500 ms wait for vodInfoLoader. A visible
        // sampleSelectionImage means a loader is already polling. The label shows the one-based
        // position: position 4 of 20 items reads 5 / 20.
        movieGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (sampleSelectionImage.getVisibility() == View.VISIBLE) {
                        vodSelectTime = SystemClock.uptimeMillis();
                    } else {
                        vodInfoLoaded = false;
                        new Handler().postDelayed(vodInfoLoader, 100);
                        vodSelectTime = SystemClock.uptimeMillis();
                        sampleSelectionImage.setVisibility(View.VISIBLE);
                    }
                    try {
                        selectedIndex = position + 1;
                        if (channelsCount != null) {
                            channelsCount.setText(selectedIndex + " / " + totalCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Loads the clicked category at once, without the debounce that selection uses. movieList
        // is cleared first, and each branch refills it.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    selectedCategoryIndex = position;
                    movieList.clear();
                    if (position == 0) {
                        new AllMoviesTask().execute(new String[0]);
                    } else if (position == 1) {                // Favourite list requested
                        ChannelRepository.favouriteIds.clear();
                        inHistoryList = false;
                        inFavouritesList = true;
                        // Same rebuild as after the details screen returns, filling
                        // ChannelRepository.favouriteIds alongside the grid.
                        for (String s : favouritesStore.getAll()) {
                            try {
                                if (s.startsWith(AppConfig.loginToken) && MovieItem.byId.get(s.substring(AppConfig.loginToken.length())) != null) {
                                    movieList.add(MovieItem.byId.get(s.substring(AppConfig.loginToken.length())));
                                    ChannelRepository.favouriteIds.add(MovieItem.byId.get(s.substring(AppConfig.loginToken.length())).id);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        movieGrid.setSelection(0);
                    } else if (position == 2) {                       // History list requested
                        inHistoryList = true;
                        inFavouritesList = false;
                        try {
                            Vector<String> ids = historyStore.getAll();
                            // History ids are read from last to first, so the last id getAll
                            // returns is shown first. History entries are not added to
                            // favouriteIds.
                            for (int lx = ids.size() - 1; lx >= 0; lx--) {
                                String mvId = ids.get(lx);
                                if (mvId.startsWith(AppConfig.loginToken) && MovieItem.byId.get(mvId.substring(AppConfig.loginToken.length())) != null) {
                                    movieList.add(MovieItem.byId.get(mvId.substring(AppConfig.loginToken.length())));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        movieGrid.setSelection(0);
                    } else {                                                       // Other categories were requested
                        inHistoryList = false;
                        inFavouritesList = false;
                        // Position p from 3 up maps to movieCategories entry p - 3, so position 5
                        // gives entry 2. A name containing "adult" in any letter case asks for the
                        // PIN before its items are added.
                        MovieCategory cat = ChannelRepository.movieCategories.get(position - 3);
                        if (cat.name.toLowerCase().contains("adults") || cat.name.toLowerCase().contains("adult")) {
                            showPinDialog(cat);
                        } else {
                            new CategoryMoviesTask(cat).execute(new String[0]);
                        }
                    }
                    // For positions 0 and 3 and up, the items are added by a task's onPreExecute
                    // before this line runs, or by the PIN dialog after it. The tasks set the
                    // count again in onPostExecute.
                    try {
                        totalCount = movieList.size();
                        if (channelsCount != null) {
                            channelsCount.setText(selectedIndex + " / " + totalCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts a form request for one movie's details. When the answer holds movie_data, it opens
     * MoviesOneSingleActivity with the details and stream fields as extras. The queue is created
     * on first use and shared with requestVodInfo. The grid position and selectedCategoryIndex
     * travel as mIndex and catIndex.
     */
    public final void openMovieDetails(final int position) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Copied now, so later writes to the field do not reach this request. The copy is null if
        // nothing was built.
        final HashMap<String, String> detailsParams = requestParams == null ? null : new HashMap<String, String>(requestParams);
        // The URL is AppConfig.loginToken followed by AppConfig.playerApiPathAlt. The same token
        // also prefixes the favourite and history keys.
        StringRequest vodInfoRequest = new StringRequest(Request.Method.POST, AppConfig.loginToken + AppConfig.playerApiPathAlt, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    Log.d("MoviesOneActivity", "onResponse: " + response);
                    // A body that is not a JSON object ends here, and nothing opens.
                    jsonObject = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Missing fields become the text "n/a". If "info" itself is missing or not an
                // object, the catch sets all of these fields to "n/a" and the backdrop to "null".
                try {
                    JSONObject innerObject = jsonObject.getJSONObject("info");
                    if (innerObject.has("youtube_trailer")) {
                        trailerUrl = innerObject.getString("youtube_trailer");
                    } else {
                        trailerUrl = "n/a";
                    }
                    if (innerObject.has("movie_image")) {
                        movieImageUrl = innerObject.getString("movie_image");
                    } else {
                        movieImageUrl = "n/a";
                    }
                    if (innerObject.has("genre")) {
                        genreValue = innerObject.getString("genre");
                    } else {
                        genreValue = "n/a";
                    }
                    if (innerObject.has("plot")) {
                        plotValue = innerObject.getString("plot");
                    } else {
                        plotValue = "n/a";
                    }
                    if (innerObject.has("cast")) {
                        castValue = innerObject.getString("cast");
                    } else {
                        castValue = "n/a";
                    }
                    if (innerObject.has("rating")) {
                        ratingValue = innerObject.getString("rating");
                    } else {
                        ratingValue = "n/a";
                    }
                    if (innerObject.has("director")) {
                        directorValue = innerObject.getString("director");
                    } else {
                        directorValue = "n/a";
                    }
                    if (innerObject.has("releasedate")) {
                        releaseDateValue = innerObject.getString("releasedate");
                    } else {
                        releaseDateValue = "n/a";
                    }
                    if (innerObject.has("duration")) {
                        durationValue = innerObject.getString("duration");
                    } else {
                        durationValue = "n/a";
                    }
                    try {
                        if (innerObject.has("backdrop_path")) {
                            JSONArray jArray = innerObject.getJSONArray("backdrop_path");
                            // Only the first backdrop is kept. An empty array or a non-string
                            // first entry throws, which gives the text "null".
                            backdropUrl = (String) jArray.get(0);
                        } else {
                            backdropUrl = "null";
                        }
                    } catch (Exception e) {
                        backdropUrl = "null";
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    trailerUrl = movieImageUrl = genreValue = plotValue = castValue = ratingValue = directorValue = releaseDateValue = durationValue = "n/a";
                    backdropUrl = "null";
                    e.printStackTrace();
                }
                try {
                    // If movie_data or any of its three stream fields is missing, the catch is
                    // reached and no screen opens. The detail fields parsed above stay set in the
                    // fields.
                    JSONObject movieDataObject = jsonObject.getJSONObject("movie_data");
                    String streamId = movieDataObject.getString("stream_id");
                    String name = movieDataObject.getString("name");
                    String streamExt = movieDataObject.getString("container_extension");
                    Intent intent = new Intent(MoviesOneActivity.this, MoviesOneSingleActivity.class);
                    intent.putExtra("movieImage", movieImageUrl);
                    intent.putExtra("movieGenre", genreValue);
                    intent.putExtra("moviePlot", plotValue);
                    intent.putExtra("movieCast", castValue);
                    intent.putExtra("movieRating", ratingValue);
                    intent.putExtra("movieDirector", directorValue);
                    intent.putExtra("releaseDate", releaseDateValue);
                    intent.putExtra("duration", durationValue);
                    intent.putExtra("coverback", backdropUrl);
                    intent.putExtra("youtube", trailerUrl);
                    intent.putExtra("streamId", streamId);
                    intent.putExtra("name", name);
                    intent.putExtra("streamExt", streamExt);
                    // isFav tells whether the grid currently shows the favourites list, not
                    // whether this movie is itself a favourite.
                    intent.putExtra("isFav", inFavouritesList);
                    intent.putExtra("mIndex", position);
                    intent.putExtra("catIndex", selectedCategoryIndex);
                    // Request code 7274 is what onActivityResult checks before it refreshes
                    // favourites and progress.
                    MoviesOneActivity.this.startActivityForResult(intent, 7274);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Errors are only logged, so the user sees no message and nothing opens.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("MoviesOneActivity", "Volley error : " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Declares the body as URL-encoded form data, the format in which Volley encodes
                // the map returned by getParams.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // Built from the copy of requestParams taken when the request was queued, so a
                // later write to requestParams, for example by vodInfoLoader, does not change it.
                if (detailsParams == null) {
                    // A null map makes Volley send the request without a body.
                    return null;
                }
                Map<String, String> params = new HashMap<String, String>();
                for (String key : detailsParams.keySet()) {
                    params.put(key, detailsParams.get(key));
                }
                return params;
            }
        };
        requestQueue.add(vodInfoRequest);
    }

    /**
     * Loads one category's items into movieList on the UI thread and applies the saved sort
     * order. The connecting indicator is shown for the duration.
     */
    public class CategoryMoviesTask extends AsyncTask {
        public MovieCategory category;

        public CategoryMoviesTask(MovieCategory category) {
            this.category = category;
        }

        @Override
        public void onPreExecute() {
            // Shown here and hidden in onPostExecute. doInBackground does nothing, so the
            // indicator is visible only while the task passes through its background step.
            showConnectingIndicator();
            try {
                // Runs on the UI thread and appends to the list the caller has just cleared. The
                // adapter learns of the new items at once.
                movieList.addAll(category.items);
                sortMovieList(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String doInBackground(Object... params) {
            // Returns at once; the task only splits the list work between onPreExecute and
            // onPostExecute.
            return null;
        }

        @Override
        public void onPostExecute(Object params) {
            try {
                // Hidden in both the normal path and the catch, so a failure in the refresh does
                // not leave the indicator showing.
                hideConnectingIndicator();
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
                movieGrid.setSelection(0);
                try {
                    totalCount = movieList.size();
                    if (channelsCount != null) {
                        // Resets the label to the first item, so a category of 40 movies reads 1 /
                        // 40.
                        channelsCount.setText("1" + " / " + totalCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                hideConnectingIndicator();
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as CategoryMoviesTask, but it fills the list from ChannelRepository.allMovies and
     * clears both list flags. Long presses on this list therefore offer the favourites dialog.
     */
    public class AllMoviesTask extends AsyncTask {
        @Override
        public void onPreExecute() {
            showConnectingIndicator();
            try {
                inHistoryList = false;
                inFavouritesList = false;
                movieList.addAll(ChannelRepository.allMovies);
                sortMovieList(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String doInBackground(Object... params) {
            return null;
        }

        @Override
        public void onPostExecute(Object params) {
            try {
                hideConnectingIndicator();
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
                movieGrid.setSelection(0);
                try {
                    totalCount = movieList.size();
                    if (channelsCount != null) {
                        channelsCount.setText("1" + " / " + totalCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                hideConnectingIndicator();
                e.printStackTrace();
            }
        }
    }

    /**
     * Details from the last openMovieDetails answer. Each response overwrites them before they are
     * copied into the intent.
     */
    public String movieImageUrl = "", genreValue = "", plotValue = "", castValue = "", ratingValue = "", directorValue = "", releaseDateValue = "", durationValue = "", unusedValue = "", trailerUrl = "", backdropUrl = "";

    /**
     * Back follows the flag set by the grid's key listener. AppConfig.favouriteKeyCode toggles the
     * focused grid item in favourites. Every key except a consumed Back still goes on to
     * super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (categoryFocused) {
                categoryFocused = false;
                return true;
            } else {
                finish();
            }
        } else if (keyCode == AppConfig.favouriteKeyCode) {
            try {
                if (movieList != null && movieGrid != null) {
                    // getSelectedItemPosition returns -1 when nothing is selected. get then
                    // throws, and the outer catch ends the handling.
                    MovieItem movie = movieList.get(movieGrid.getSelectedItemPosition());
                    if (movie != null) {
                        try {
                            selectedMovieId = movie.id;
                            // In the favourites list the key removes the movie and rebuilds the
                            // list, as the dialog's Remove button does. Elsewhere it toggles the
                            // store entry and redraws the rows.
                            if (inFavouritesList) {
                                favouritesStore.remove(AppConfig.loginToken + selectedMovieId);
                                movieList.clear();
                                ChannelRepository.favouriteIds.clear();
                                for (String s : favouritesStore.getAll()) {
                                    try {
                                        if (s.startsWith(AppConfig.loginToken) && MovieItem.byId.get(s.substring(AppConfig.loginToken.length())) != null) {
                                            movieList.add(MovieItem.byId.get(s.substring(AppConfig.loginToken.length())));
                                            ChannelRepository.favouriteIds.add(MovieItem.byId.get(s.substring(AppConfig.loginToken.length())).id);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                Log.d("MoviesOneActivity", "onClick: " + movieList.size());
                                movieAdapter.notifyDataSetChanged();
                                movieGrid.invalidate();
                                categoryList.clearFocus();
                                Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                try {
                                    selectedIndex = 1;
                                    totalCount = movieList.size();
                                    if (channelsCount != null) {
                                        channelsCount.setText(selectedIndex + " / " + totalCount);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (favouritesStore.getAll().contains(AppConfig.loginToken + selectedMovieId)) {
                                    favouritesStore.remove(AppConfig.loginToken + selectedMovieId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                } else {
                                    favouritesStore.add(AppConfig.loginToken + selectedMovieId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                }
                                refreshFavourites("yes");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds ChannelRepository.favouriteIds from the store, keeping only keys of the current
     * login whose id is in MovieItem.byId. The argument is compared with "yes" ignoring case, and
     * only then are the adapter and grid told to redraw, which needs both to exist. With a null
     * store the ids are left unchanged.
     */
    public final void refreshFavourites(String updateNeeded) {
        try {
            if (favouritesStore != null) {
                ChannelRepository.favouriteIds.clear();
                for (String s : favouritesStore.getAll()) {
                    try {
                        if (s.startsWith(AppConfig.loginToken) && MovieItem.byId.get(s.substring(AppConfig.loginToken.length())) != null) {
                            ChannelRepository.favouriteIds.add(MovieItem.byId.get(s.substring(AppConfig.loginToken.length())).id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (updateNeeded.equalsIgnoreCase("yes")) {
                Log.d("MoviesOneActivity", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteIds.size());
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a PlayerRequest to the same URL as openMovieDetails, built with this activity and with
     * a MovieInfoCallback and a PlayerErrorListener on it. vodInfoLoader fills requestParams with
     * the focused item's parameters just before calling this. The queue is created here if
     * openMovieDetails has not created it yet.
     */
    public static void requestVodInfo(MoviesOneActivity activity) {
        if (activity.requestQueue == null) {
            activity.requestQueue = Volley.newRequestQueue(activity);
        }
        PlayerRequest packagesRequest = new PlayerRequest(activity, Request.Method.POST, AppConfig.loginToken + AppConfig.playerApiPathAlt, new MovieInfoCallback(activity), new PlayerErrorListener(activity));
        activity.requestQueue.add(packagesRequest);
    }

    /**
     * Polls every 100 ms until more than 500 ms pass without a new category selection. It then
     * loads selectedCategoryIndex with the same branches as the category click handler. Hiding
     * sampleImage marks that no loader is pending, so the next selection posts a new one.
     */
    public Runnable categoryLoader = new Runnable() {
        @Override
        public void run() {
            try {
                // With selections at 0 and 300 ms, the loader first runs at 100 ms. The run at
                // about 800 ms sees exactly 500 ms and waits, and the run at about 900 ms sees 600
                // ms and loads.
                if (SystemClock.uptimeMillis() - categoryChangeTime > 500) {
                    categoryLoaded = true;
                    sampleImage.setVisibility(View.GONE);
                    try {
                        movieList.clear();
                        if (movieAdapter == null) {
                            // If no adapter exists yet, one is built here with the phone item
                            // layout.
                            movieAdapter = new MovieAdapter(MoviesOneActivity.this, R.layout.category_text_item95, movieList);
                        }
                        if (selectedCategoryIndex == 0) {
                            new AllMoviesTask().execute(new String[0]);
                        } else if (selectedCategoryIndex == 1) {
                            ChannelRepository.favouriteIds.clear();
                            inHistoryList = false;
                            inFavouritesList = true;
                            for (String s : favouritesStore.getAll()) {
                                try {
                                    if (s.startsWith(AppConfig.loginToken) && MovieItem.byId.get(s.substring(AppConfig.loginToken.length())) != null) {
                                        movieList.add(MovieItem.byId.get(s.substring(AppConfig.loginToken.length())));
                                        ChannelRepository.favouriteIds.add(MovieItem.byId.get(s.substring(AppConfig.loginToken.length())).id);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            movieAdapter.notifyDataSetChanged();
                            movieGrid.invalidate();
                            movieGrid.setSelection(0);
                        } else if (selectedCategoryIndex == 2) {
                            inHistoryList = true;
                            inFavouritesList = false;
                            try {
                                Vector<String> ids = historyStore.getAll();
                                for (int lx = ids.size() - 1; lx >= 0; lx--) {
                                    String mvId = ids.get(lx);
                                    if (mvId.startsWith(AppConfig.loginToken) && MovieItem.byId.get(mvId.substring(AppConfig.loginToken.length())) != null) {
                                        movieList.add(MovieItem.byId.get(mvId.substring(AppConfig.loginToken.length())));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            movieAdapter.notifyDataSetChanged();
                            movieGrid.invalidate();
                            movieGrid.setSelection(0);
                        } else {
                            inHistoryList = false;
                            inFavouritesList = false;
                            MovieCategory cat = ChannelRepository.movieCategories.get(selectedCategoryIndex - 3);
                            if (cat.name.toLowerCase().contains("adults") || cat.name.toLowerCase().contains("adult")) {
                                showPinDialog(cat);
                            } else {
                                new CategoryMoviesTask(cat).execute(new String[0]);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                    try {
                        totalCount = movieList.size();
                        if (channelsCount != null) {
                            channelsCount.setText(selectedIndex + " / " + totalCount);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (!categoryLoaded) {
                    // Reposts only while no load has happened; categoryLoaded is cleared when the
                    // loader is first posted.
                    new Handler().postDelayed(categoryLoader, 100);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Uses the same polling as categoryLoader, keyed on vodSelectTime. Once 500 ms pass without a
     * new grid selection, it puts the focused item's parameters into requestParams and calls
     * requestVodInfo. selectedMovieName is recorded for the progress lookup in onActivityResult.
     */
    public Runnable vodInfoLoader = new Runnable() {
        @Override
        public void run() {
            try {
                // Selections at 0 and 200 ms keep this false until about 800 ms, so only the item
                // focused last is requested.
                if (SystemClock.uptimeMillis() - vodSelectTime > 500) {
                    vodInfoLoaded = true;
                    sampleSelectionImage.setVisibility(View.GONE);
                    if (movieGrid != null && movieList != null) {
                        // With no selection the position is -1, so get throws. vodInfoLoaded is
                        // already true, so the catch ends this run without reposting.
                        MovieItem selectedMovie = movieList.get(movieGrid.getSelectedItemPosition());
                        if (selectedMovie != null) {
                            selectedMovieName = selectedMovie.name;
                            requestParams = new HashMap<String, String>();
                            requestParams.clear();
                            requestParams.put("username", AppConfig.licenseKey);
                            requestParams.put("password", AppConfig.portalName);
                            requestParams.put("action", "get_vod_info");
                            requestParams.put("vod_id", selectedMovie.id);
                            requestVodInfo(MoviesOneActivity.this);
                        }
                    }
                } else if (!vodInfoLoaded) {
                    new Handler().postDelayed(vodInfoLoader, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Forwards to sortMovieList; the sort dialog's checkboxes call it with true.
     */
    public static void sortMoviesAndRefresh(MoviesOneActivity movieCategoriesFragment, boolean refresh) {
        movieCategoriesFragment.sortMovieList(refresh);
    }

    /**
     * Sorts movieList in place by the key stored under stb_sort_Pref_name in the stb_sort_Pref
     * preferences. The default key, and any value not listed below, leaves the loaded order.
     * Collections.sort is stable, so items that compare equal keep their loaded order. With
     * refresh the grid is redrawn and its first item selected; callers that notify the adapter
     * themselves pass false.
     */
    public final void sortMovieList(boolean refresh) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
            String name = sharedPreferences.getString("stb_sort_Pref_name", "stb_sort_default");
            if (!name.equals("stb_sort_default")) {
                if (name.equals("stb_sort_latest")) {
                    Collections.sort(movieList, new Comparator() {
                        public int compare(Object obj1, Object obj2) {
                            int result = 0;
                            try {
                                MovieItem p1 = (MovieItem) obj1;
                                MovieItem p2 = (MovieItem) obj2;
                                // p2 and p1 are swapped so the newest comes first. Null or
                                // unparsable dates sort after all parsed ones.
                                result = Long.compare(SortKeys.added(p2.addedDate), SortKeys.added(p1.addedDate));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return result;
                        }
                    });
                } else if (name.equals("stb_sort_rating")) {
                    Collections.sort(movieList, new Comparator() {
                        public int compare(Object obj1, Object obj2) {
                            int result = 0;
                            try {
                                MovieItem p1 = (MovieItem) obj1;
                                MovieItem p2 = (MovieItem) obj2;
                                // Ratings are compared as numbers, in descending order. Items
                                // with a null or non-numeric rating sort after all numeric ones.
                                result = Double.compare(SortKeys.rating(p2.rating), SortKeys.rating(p1.rating));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return result;
                        }
                    });
                } else if (name.equals("stb_sort_ascending")) {
                    Collections.sort(movieList, new Comparator() {
                        public int compare(Object obj1, Object obj2) {
                            int result = 0;
                            try {
                                MovieItem p1 = (MovieItem) obj1;
                                MovieItem p2 = (MovieItem) obj2;
                                // If either name is null, the pair compares as equal and keeps its
                                // place.
                                if (p1.name != null && p2.name != null) {
                                    result = p1.name.compareToIgnoreCase(p2.name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return result;
                        }
                    });
                } else if (name.equals("stb_sort_descending")) {
                    Collections.sort(movieList, new Comparator() {
                        public int compare(Object obj1, Object obj2) {
                            int result = 0;
                            try {
                                MovieItem p1 = (MovieItem) obj1;
                                MovieItem p2 = (MovieItem) obj2;
                                // The same comparison as ascending with the operands swapped, so
                                // names run from z to a, ignoring case.
                                if (p1.name != null && p2.name != null) {
                                    result = p2.name.compareToIgnoreCase(p1.name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return result;
                        }
                    });
                }
            }
            if (refresh) {
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
                movieGrid.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The five checkboxes act as one choice. On opening, the one matching the stored key is
     * checked. Each click unchecks the other four and stores its key with commit, which writes
     * synchronously. The four sort choices then resort the grid at once; the default choice only
     * stores its key, so the current order stays until a list is loaded again.
     */
    public final void showSortDialog() {
        try {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                dialog.setContentView(R.layout.sort_option_dialog_tv);
            } else {
                dialog.setContentView(R.layout.sort_option_dialog);
            }
            // The animation style is set on the window attributes before the dialog is shown.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CheckBox checkBox1 = dialog.findViewById(R.id.p1_checkbox);
            CheckBox checkBox2 = dialog.findViewById(R.id.p2_checkbox);
            CheckBox checkBox3 = dialog.findViewById(R.id.p3_checkbox);
            CheckBox checkBox4 = dialog.findViewById(R.id.p4_checkbox);
            CheckBox checkBox5 = dialog.findViewById(R.id.p5_checkbox);
            SharedPreferences sharedPreferences = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
            String name = sharedPreferences.getString("stb_sort_Pref_name", "stb_sort_default");
            Log.d("MoviesOneActivity", "=>: " + name);
            if (name.equals("stb_sort_default")) {
                checkBox1.setChecked(true);
            } else if (name.equals("stb_sort_latest")) {
                checkBox2.setChecked(true);
            } else if (name.equals("stb_sort_rating")) {
                checkBox3.setChecked(true);
            } else if (name.equals("stb_sort_ascending")) {
                checkBox4.setChecked(true);
            } else if (name.equals("stb_sort_descending")) {
                checkBox5.setChecked(true);
            }
            checkBox1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);
                    checkBox5.setChecked(false);
                    SharedPreferences sharedPreferences = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_default");
                    editor.commit();
                }
            });
            checkBox2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox1.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);
                    checkBox5.setChecked(false);
                    SharedPreferences sharedPreferences = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_latest");
                    editor.commit();
                    sortMoviesAndRefresh(MoviesOneActivity.this, true);
                }
            });
            checkBox3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox4.setChecked(false);
                    checkBox5.setChecked(false);
                    SharedPreferences sharedPreferences = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_rating");
                    editor.commit();
                    sortMoviesAndRefresh(MoviesOneActivity.this, true);
                }
            });
            checkBox4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox5.setChecked(false);
                    SharedPreferences sharedPreferences = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_ascending");
                    editor.commit();
                    sortMoviesAndRefresh(MoviesOneActivity.this, true);
                }
            });
            checkBox5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);
                    SharedPreferences sharedPreferences = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_descending");
                    editor.commit();
                    sortMoviesAndRefresh(MoviesOneActivity.this, true);
                }
            });
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches ChannelRepository.allMovies, not only the shown category, by case-insensitive
     * substring, so "sea" matches both "Deep Sea" and "Seaside". An empty query returns before the
     * list is touched. Results keep the order of allMovies, are not sorted, and leave the
     * favourites and history flags as they were.
     */
    public final void searchMovies(String query) {
        if (query.length() == 0) {
            return;
        }
        movieList.clear();
        for (MovieItem movie : ChannelRepository.allMovies) {
            if (movie.name.toLowerCase().contains(query.toLowerCase())) {
                movieList.add(movie);
            }
        }
        movieAdapter.notifyDataSetChanged();

        try {
            selectedIndex = 1;
            totalCount = movieList.size();
            if (channelsCount != null) {
                channelsCount.setText(selectedIndex + " / " + totalCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static forwarder used by the search dialog's OK button.
     */
    public static void filterMovies(MoviesOneActivity movieCategoriesFragment, String text) {
        movieCategoriesFragment.searchMovies(text);
    }

    /**
     * Static forwarder used by the sort button's click listener.
     */
    public static void openSortDialog(MoviesOneActivity movieCategoriesFragment) {
        movieCategoriesFragment.showSortDialog();
    }

    // PIN prompt guarding adult categories
    public void showPinDialog(final MovieCategory category) {
        // The entered text must equal AppConfig.parentPassword exactly and is not trimmed. Blank
        // input and a wrong PIN each show a message and keep the dialog open. On a match, the
        // category's items are appended to movieList, which the caller has just cleared, without
        // sorting.
        try {
            final Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View searchDialog = inflater.inflate(R.layout.lock_dialog, null);
            final EditText edittext = searchDialog.findViewById(R.id.lock_et);
            Button okay = searchDialog.findViewById(R.id.lock_ok_button);
            Button cancel = searchDialog.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(searchDialog);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (edittext.getText().toString().equals("") || edittext.getText().toString().trim().isEmpty()) {
                        Toast.makeText(MoviesOneActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else if (edittext.getText().toString().equals(AppConfig.parentPassword)) {
                        movieList.addAll(category.items);
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.setSelection(0);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(MoviesOneActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The destroyed flag stops clockUpdater from posting again. Stopping the queue ends the
     * dispatch of Volley requests still waiting in it.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    /**
     * The activity's resources and strings are resolved through the context that
     * LocaleWrapper.wrap returns.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * Asks for search text and passes it, untrimmed, to searchMovies. Text that is empty after
     * trimming shows a message and keeps the dialog open. The layout follows the same TV test as
     * onCreate, here with a freshly fetched UiModeManager.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View searchDialog = null;
            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                searchDialog = inflater.inflate(R.layout.vod_search_dialog_tv, null);
            } else {
                searchDialog = inflater.inflate(R.layout.vod_search_dialog, null);
            }
            final EditText edittext = searchDialog.findViewById(R.id.search_et);
            Button okay = searchDialog.findViewById(R.id.search_ok_button);
            Button cancel = searchDialog.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(searchDialog);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (edittext != null && edittext.getText().toString().trim().isEmpty()) {
                        Toast.makeText(MoviesOneActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        filterMovies(MoviesOneActivity.this, edittext.getText().toString());
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // Loading indicator
    public void showConnectingIndicator() {
        // The view is looked up on each call. If the current layout lacks it, the null result
        // throws and the catch ignores it.
        try {
            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideConnectingIndicator() {
        try {
            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reschedules itself every 20 seconds until onDestroy sets destroyed; the first run is posted
     * from onCreate. A run that throws skips the repost, so the clock then stops updating.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar currentTime = Calendar.getInstance();
                SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeText != null) {
                    dateTimeText.setText((timeFormatter.format(currentTime.getTime())) + " | " + (dateFormatter.format(currentTime.getTime())));
                }
                if (!destroyed) {
                    new Handler().postDelayed(clockUpdater, 20000);
                }
            } catch (Exception e) {
                Log.d("ClockUpdate", "Exception in setTime");
            }
        }
    };
}
