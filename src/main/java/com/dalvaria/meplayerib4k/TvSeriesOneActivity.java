/*
 * Shows a two-pane browser of TV series: a category list whose positions 0 to 2 are handled as
 * All, Favourites and History, with position n from 3 up mapped to
 * ChannelRepository.seriesCategories.get(n - 3), next to a poster grid backed by displayedSeries.
 * Loading a category, searching, or rebuilding favourites or history clears and refills
 * displayedSeries, notifies seriesAdapter and rewrites the "current / total" counter. D-pad
 * selections are debounced by sampleRunnable and scrollRunnable, which poll every 100 ms until
 * more than 500 ms pass without a new selection. Favourite and history entries are stored as
 * AppConfig.loginToken followed by a series id, and the sort choice lives in SharedPreferences.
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

import com.koringa.cloud.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import app.core.common.util.locale.LocaleWrapper;
import app.live.adapter.CategoryAdapterTv;
import app.live.adapter.SeriesGridAdapter;
import app.live.AppConfig;
import app.live.SortKeys;
import app.live.ChannelRepository;
import app.live.core.storage.EpisodeHelper;
import app.live.core.storage.ProgressStore;
import app.live.storage.FavouritesStore;
import app.live.storage.HistoryStore;
import app.live.TvSeriesInfoCallback;
import app.live.InfoErrorListener;
import app.live.SeriesInfoRequest;
import app.live.ProgressCalculator;
import app.live.model.SeriesCategory;
import app.live.model.SeriesItem;
import app.live.StringAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

public class TvSeriesOneActivity extends AppCompatActivity {

    /**
     * Created on first use by fetchSeriesInfo and stopped in onDestroy; stays null until a grid
     * selection has settled at least once.
     */
    public RequestQueue requestQueue;
    /**
     * Replaced with a new four-entry map each time scrollRunnable settles on a grid item, just
     * before fetchSeriesInfo queues the request.
     */
    public HashMap<String, String> requestParams;
    /** FLAG: true when category selected is History */
    public boolean historyMode = false;

    /**
     * Receives the background drawn by the Glide load in onCreate, or a plain color while that
     * load runs or if it fails.
     */
    public RelativeLayout topLayout;

    /**
     * Read from the isTablet boolean resource; it picks which set of window flags onCreate
     * applies.
     */
    public boolean isTablet = false;
    /**
     * Filled once in onCreate; its densityDpi is passed to the HomeActivity.isTvDevice calls that
     * choose between TV and non-TV layouts.
     */
    public DisplayMetrics displayMetrics;
    public TextView movieNameView;
    public TextView genreView;
    public TextView ageView;
    public TextView yearView;
    public TextView lengthView;
    public RatingBar ratingBar;
    public TextView directorView;
    public TextView actorsView;
    public TextView descriptionView;
    public ImageView posterView;
    /**
     * The one list the grid shows. Grid positions index straight into it for clicks, long clicks,
     * the favourite key and scrollRunnable, so after any change it must be followed by
     * seriesAdapter.notifyDataSetChanged() before those read it again.
     */
    public Vector<SeriesItem> displayedSeries = new Vector<SeriesItem>();
    public GridView seriesGrid;
    public TextView dateTimeView;
    public SeriesGridAdapter seriesAdapter;
    /**
     * Set when BACK is pressed inside the grid; onKeyDown then consumes that BACK and clears the
     * flag, so the first BACK moves back to the categories and only a later one finishes the
     * activity.
     */
    public boolean scrollToCategories;
    public LinearLayout groupInfoLayout;
    /**
     * Scrolled left or right with arrowScroll to bring the category list or the grid into view as
     * focus moves between them.
     */
    public HorizontalScrollView horizontalScroll;
    public TextView channelsCategoryView;
    public ImageView searchButton;
    public Button sortButton;
    public ListView categoryList;
    public TextView channelsCountView;
    /**
     * Denominator of the counter text; recomputed from displayedSeries.size() after every refill,
     * while the grid selection listener only changes the numerator.
     */
    public int totalItemCount;
    /**
     * Shown only by onActivityResult, when a last season and episode are recorded for
     * seriesKeyPrefix.
     */
    public RelativeLayout lastEpisodeLayout;
    public SeekBar seriesProgressBar;
    public TextView seasonEpisodeInfo;
    /**
     * Its visibility marks whether a sampleRunnable chain is running: a category selection starts
     * a new chain only when the image is not visible, and the chain hides it when it finishes.
     */
    public ImageView samplePreviewImage;
    /**
     * Plays the same role for scrollRunnable: visible while a grid-selection chain is polling,
     * hidden once it has settled.
     */
    public ImageView sampleSelectionImage;
    /**
     * False until the first category selection event. That first event comes from setSelection(3)
     * in onCreate and only sets this flag, so the grid keeps the category loaded in onCreate
     * instead of reloading it through sampleRunnable.
     */
    public boolean categoryReady;

    /**
     * Set by a long click. Because the long-click listener returns false, a plain click may follow
     * it; this flag makes onItemClick ignore that click until a dialog button or a new category
     * selection clears it.
     */
    public boolean itemClickBlocked = false;

    /**
     * Read in onActivityResult for the saved position and duration of the last watched episode.
     */
    public ProgressStore progressStore;
    /**
     * Turns that position and duration into the progress bar value in onActivityResult.
     */
    public ProgressCalculator progressCalculator;
    /**
     * Supplies the last season and episode for seriesKeyPrefix in onActivityResult.
     */
    public EpisodeHelper episodeHelper;
    /**
     * Its entries fill the History category, and the history long-click dialog removes from it.
     */
    public HistoryStore historyStore;

    // Favorites
    public static FavouritesStore favouritesStore;

    /** FLAG: true when category selected is Favourites */
    public boolean favouritesMode = false;
    /**
     * Series targeted by the last long click or favourite key; the favourites dialog's okay
     * handler reads this field at click time.
     */
    public String selectedSeriesId = "";
    /**
     * One-based position of the grid selection, shown left of the slash in the counter; several
     * refill paths reset it to 1.
     */
    public int currentItemNumber = 0;

    /**
     * Set in onDestroy; clockRunnable stops rescheduling itself once it is true.
     */
    public boolean destroyed;
    /**
     * Kept for the isTvDevice checks in onCreate and showSortOptionDialog.
     */
    public UiModeManager uiModeManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        isTablet = getResources().getBoolean(R.bool.isTablet);

        displayMetrics = new DisplayMetrics();

        // Fills displayMetrics from the default display; the layout choices below depend on its
        // densityDpi, so this must run before the first isTvDevice call.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("TvSeriesOneActivity", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);


        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // TV devices get a separate layout; both layouts must provide every view ID looked up
        // below, since the lookups that follow are the same for either.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_tv_series_one_tv);
        } else {
            setContentView(R.layout.activity_tv_series_one);
        }

        // Tablets additionally get their system UI visibility set, the action bar hidden and
        // HomeActivity.hideSystemUi applied; other devices only get fullscreen and keep-screen-on.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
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
            topLayout = findViewById(R.id.top_relative_layout);

            // Loads the background drawable through Glide into a raw CustomTarget, so the resource
            // arrives as Object and is cast to Drawable. The setting background color shows while
            // the image loads and also if the load fails.
            Glide.with(this).load(Integer.valueOf(R.drawable.back1133)).into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Drawable resource1 = (Drawable) resource;
                    topLayout.setBackground(resource1);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesOneActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesOneActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });

        } catch (Exception e) {
            // Falls back to the plain color if starting the Glide load throws.
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        movieNameView = findViewById(R.id.movie_name_is);
        genreView = findViewById(R.id.genre);
        ageView = findViewById(R.id.age);
        yearView = findViewById(R.id.year);
        lengthView = findViewById(R.id.length);
        ratingBar = findViewById(R.id.rating_bar);
        directorView = findViewById(R.id.director);
        actorsView = findViewById(R.id.actors);
        descriptionView = findViewById(R.id.description);
        posterView = findViewById(R.id.poster);
        displayedSeries.clear();

        groupInfoLayout = findViewById(R.id.group_info_layout);
        channelsCategoryView = findViewById(R.id.channels_category);
        // Reset so the selection event produced by setSelection(3) below is treated as the initial
        // one.
        categoryReady = false;

        lastEpisodeLayout = findViewById(R.id.last_ep_layout);
        seriesProgressBar = findViewById(R.id.series_progressBar);

        seasonEpisodeInfo = findViewById(R.id.season_episode_info_tv);
        // These helpers are used only later, by onActivityResult, to show the last watched episode
        // and its progress.
        progressStore = new ProgressStore(this);
        progressCalculator = new ProgressCalculator();
        episodeHelper = new EpisodeHelper(this);

        // History
        historyStore = new HistoryStore(this);

        // FAVOURITES
        if(favouritesStore==null)
            favouritesStore = new FavouritesStore(this);

        // Fills ChannelRepository.favouriteIds for the current login before the grid exists. The
        // argument must not be "yes" here: seriesAdapter is still null, so the redraw would throw
        // and be swallowed by refreshFavourites' catch.
        refreshFavourites("no");



        // Keeps the soft keyboard from showing when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        try {
            dateTimeView = findViewById(R.id.vod_date_time);
            Calendar c = Calendar.getInstance();
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            // Writes the clock once now as 24-hour time, a separator, then weekday, day, month
            // name and year; clockRunnable rewrites it in the same format. SimpleDateFormat
            // without a Locale uses the default locale for the names.
            dateTimeView.setText(timeFormat.format(c.getTime()) + " | " + dateFormat.format(c.getTime()));

            Handler handler = new Handler();
            // Starts the clock chain: each clockRunnable run posts the next one 20 seconds later
            // until destroyed is set.
            handler.postDelayed(clockRunnable, 1000 * 20);
        } catch (Exception e) {
            e.printStackTrace();
        }

        horizontalScroll = findViewById(R.id.hor_scroll_view);

        sampleSelectionImage = findViewById(R.id.sample_selection_img);
        samplePreviewImage = findViewById(R.id.sample_img);
        searchButton = findViewById(R.id.search_btn);
        sortButton = findViewById(R.id.sort_btn);

        // Search and sort stay hidden while the category list has focus and appear 700 ms after
        // DPAD right moves focus to the grid.
        searchButton.setVisibility(View.INVISIBLE);
        sortButton.setVisibility(View.INVISIBLE);

        searchButton.setOnClickListener(view -> showSearchDialog());

        sortButton.setOnClickListener(view -> showSortOptionDialog());


        categoryList = findViewById(R.id.cat_list);
        seriesGrid = findViewById(R.id.vod_chan_list);
        channelsCountView = findViewById(R.id.channels_count);

        // BACK inside the grid scrolls back to the categories and hides the group info. Returning
        // false lets the same BACK reach onKeyDown, which sees scrollToCategories, clears it and
        // consumes the key, so the activity does not finish.
        seriesGrid.setOnKeyListener(new GridView.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    scrollToCategories = true;
                    horizontalScroll.setSmoothScrollingEnabled(true);
                    horizontalScroll.arrowScroll(View.FOCUS_LEFT);

                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });

        categoryList.setOnKeyListener(new ListView.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // DPAD right from the categories moves focus to the first grid item, scrolls the
                // grid into view and shows the group info, then schedules the search and sort
                // buttons at 700 ms and the selection debounce at 500 ms. Returning false also
                // lets the list's normal key handling run.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        // 1. Move focus to the series grid
                        Log.d("TvSeriesOneActivity", "onKey: calls");

                        // Selecting position 0 before requesting focus makes the grid's first item
                        // the one that gets focus.
                        seriesGrid.setSelection(0);
                        seriesGrid.requestFocus();

                        // 2. Scroll horizontally to the grid
                        horizontalScroll.setSmoothScrollingEnabled(true);
                        horizontalScroll.arrowScroll(View.FOCUS_RIGHT);


                        if (groupInfoLayout != null) {
                            groupInfoLayout.setVisibility(View.VISIBLE);
                        }

                        // 3. Show the search and sort buttons after a delay
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (searchButton != null && sortButton != null) {
                                    searchButton.setVisibility(View.VISIBLE);
                                    sortButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 700);

                        // 4. Sample selection image
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // If a scrollRunnable chain is already polling, refreshing
                                    // lastScrollTime just extends its wait; otherwise a new chain
                                    // starts, after clearing scrollHideDone so the chain keeps
                                    // reposting.
                                    if (sampleSelectionImage.getVisibility() == View.VISIBLE) {
                                        lastScrollTime = SystemClock.uptimeMillis();
                                    } else {
                                        scrollHideDone = false;
                                        new Handler().postDelayed(scrollRunnable, 100);
                                        lastScrollTime = SystemClock.uptimeMillis();
                                        sampleSelectionImage.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, 500);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        // Returning focus to the categories hides the group info and the search and sort buttons,
        // which only act on the grid.
        categoryList.setOnFocusChangeListener(new ListView.OnFocusChangeListener() {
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

        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            // Positions 0 to 2 of this list are handled as All, Favourites and History by the
            // click and debounce paths; position n from 3 up loads seriesCategories.get(n - 3).
            categoryList.setAdapter(new CategoryAdapterTv(this, ChannelRepository.seriesCategoryNames()));
        } else {
            categoryList.setAdapter(new StringAdapter(this, ChannelRepository.seriesCategoryNames()));
        }

        categoryList.requestFocus();
        // Position 3 is the first real category, matching seriesCategories.get(0) loaded into the
        // grid below; its selection event only sets categoryReady.
        categoryList.setSelection(3);

        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            // The adapter is given displayedSeries itself; every later refill changes that vector
            // and calls notifyDataSetChanged.
            seriesAdapter = new SeriesGridAdapter(this, R.layout.category_text_item_android_tv_poster, displayedSeries);
        } else {
            seriesAdapter = new SeriesGridAdapter(this, R.layout.category_text_item_box_poster, displayedSeries);
        }


        try {
            // If there are no categories, get(0) throws and the catch skips setAdapter as well,
            // leaving the grid without an adapter.
            SeriesCategory category = ChannelRepository.seriesCategories.get(0);
            displayedSeries.addAll(category.seriesList);
            // False because the adapter is not attached yet; the next two lines notify it and
            // attach it.
            applyVodSort(false);
            seriesAdapter.notifyDataSetChanged();
            seriesGrid.setAdapter(seriesAdapter);

            seriesGrid.setSelection(0);

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            totalItemCount = displayedSeries.size();
            if (channelsCountView != null) {
                // Shows "1 / N" for the initial category; for example 24 series give "1 / 24".
                channelsCountView.setText("1" + " / " + totalItemCount);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    itemClickBlocked = false;

                    // Get the category name
                    TextView categoryName = view.findViewById(R.id.label);
                    // Position 1 shows a fixed "Favourite" label instead of the row's own text;
                    // the header stays unchanged if the row has no label view.
                    if (categoryName != null && channelsCategoryView != null) {
                        if (i == 1) {
                            channelsCategoryView.setText("Group" + "  |  " + "Favourite");
                        } else {
                            channelsCategoryView.setText("Group" + "  |  " + categoryName.getText().toString());
                        }
                    }

                    if (categoryReady) {
                        // Read later by sampleRunnable and CategoryLoadTask, so the category
                        // loaded is the one selected last, not the one selected when the chain
                        // started.
                        selectedCategoryIndex = i;

                        // Show the sample image and load the category once the selection settles.
                        if (samplePreviewImage.getVisibility() == View.VISIBLE) {
                            lastSelectionTime = SystemClock.uptimeMillis();
                        } else {
                            sampleHideDone = false;

                            Handler smhandler = new Handler();
                            smhandler.postDelayed(sampleRunnable, 100);
                            lastSelectionTime = SystemClock.uptimeMillis();

                            // start image view loading
                            samplePreviewImage.setVisibility(View.VISIBLE);
                        }
                    }

                    // Also hides search and sort, since moving through categories means the grid
                    // does not have focus.
                    categoryReady = true;
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        seriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Ignores the click that may follow a long click.
                    if (itemClickBlocked) return;

                    SeriesItem info = displayedSeries.get(position);
                    Intent intent = new Intent(TvSeriesOneActivity.this, TvSeriesM3uDetailActivity.class);
                    intent.putExtra("seriesName", info.name);
                    intent.putExtra("seriesImage", info.image);
                    intent.putExtra("releaseDate", info.releaseDate);
                    intent.putExtra("seriesRating", info.rating);
                    intent.putExtra("youtube", info.youtube);
                    intent.putExtra("series_stream_id", info.seriesId);
                    startActivityForResult(intent, 7274);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        seriesGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View v, int index, long arg3) {

                itemClickBlocked = true;
                if (historyMode) {

                    String message;
                    SeriesItem item = displayedSeries.get(index);
                    // A null entry returns before any dialog is built, leaving itemClickBlocked
                    // set until the next category selection clears it.
                    if (item != null) message = item.name;
                    else return false;

                    Dialog dialog = new Dialog(TvSeriesOneActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    // Inflated without a parent, then used as the dialog's whole content with no
                    // title bar.
                    View dialogView = inflater.inflate(R.layout.app_history_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);

                    // to make dialog transparent
                    try {
                        // A transparent window background lets the layout's own shape show; if
                        // this throws, the dialog still opens.
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // end: to make dialog transparent

                    TextView historyValueTextView = dialogView.findViewById(R.id.history_text);
                    Button yesButton = dialogView.findViewById(R.id.dialog_yes);
                    Button noButton = dialogView.findViewById(R.id.dialog_no);

                    // to make dialog not cancelable
                    dialog.setCancelable(false);
                    // end: to make dialog not cancelable

                    historyValueTextView.setText(getResources().getString(R.string.do_you_want_to_delete) + message + getResources().getString(R.string.from_history));

                    // to delete from history list
                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Removes the key built from the current login token and the
                                // series id, then rebuilds the History list from what the store
                                // still holds.
                                historyStore.remove(AppConfig.loginToken + item.seriesId);
                                displayedSeries.clear();
                                Vector<String> seriesId = historyStore.getAll();
                                // Walks the store from its last element to its first, so the grid
                                // shows the store's order reversed, the same as when History is
                                // opened.
                                for (int i = seriesId.size() - 1; i >= 0; i--) {
                                    String entry = seriesId.get(i);
                                    try {
                                        // An entry counts only if it starts with the current login
                                        // token and the rest is a key of SeriesItem.seriesMap.
                                        // With token "T" the entry "T42" is looked up as "42";
                                        // entries of another login or of a series not in the map
                                        // are skipped.
                                        if (entry.startsWith(AppConfig.loginToken) && SeriesItem.seriesMap.get(entry.substring(AppConfig.loginToken.length())) != null)
                                            displayedSeries.add(SeriesItem.seriesMap.get(entry.substring(AppConfig.loginToken.length())));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                seriesAdapter.notifyDataSetChanged();
                                seriesGrid.invalidate();
                                categoryList.clearFocus();

                                // item number
                                try {
                                    // After a refill the counter restarts at 1; with three entries
                                    // left it reads "1 / 3".
                                    currentItemNumber = 1;
                                    totalItemCount = displayedSeries.size();
                                    if (channelsCountView != null) {
                                        channelsCountView.setText(currentItemNumber + " / " + totalItemCount);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // item number

                                itemClickBlocked = false;
                                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    // end: to delete from history list

                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Cancelling only clears the block and closes the dialog; nothing
                                // is stored.
                                itemClickBlocked = false;
                                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                    dialog.show();

                } else {

                    String message;
                    final SeriesItem items = displayedSeries.get(index);

                    if (items != null) message = items.name;
                    else return false;

                    Dialog dialog = new Dialog(TvSeriesOneActivity.this);
                    LayoutInflater inflater = getLayoutInflater();

                    // Same window setup as the history dialog, with okay and cancel buttons whose
                    // text depends on the case below.
                    View dialogView = inflater.inflate(R.layout.app_fav_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);

                    // to make dialog transparent
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // end: to make dialog transparent

                    TextView favouriteText = dialogView.findViewById(R.id.fav_text);
                    Button okayButton = dialogView.findViewById(R.id.dialog_okay);
                    Button cancelButton = (Button) dialogView.findViewById(R.id.dialog_cancel);

                    // Saved in the field so the okay handler works on this series when it runs.
                    selectedSeriesId = items.seriesId;
                    // Taken from favouritesMode rather than from the store: in the Favourites
                    // category every shown series is a favourite, so the dialog offers removal and
                    // rebuilds the list.
                    boolean favoriteEntryExists = favouritesMode;

                    // to make dialog not cancelable
                    dialog.setCancelable(false);
                    // end: to make dialog not cancelable

                    if (favoriteEntryExists) {
                        favouriteText.setText(getResources().getString(R.string.do_you_want_to_remove) + message + getResources().getString(R.string.from_favourites));
                        okayButton.setText(getResources().getString(R.string.remove));

                        okayButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Removes the entry, then rebuilds both displayedSeries and
                                    // ChannelRepository.favouriteIds from what is left in the
                                    // store, using the same token-prefix check as the other
                                    // rebuilds.
                                    favouritesStore.remove(AppConfig.loginToken + selectedSeriesId);
                                    displayedSeries.clear();
                                    ChannelRepository.favouriteIds.clear();
                                    Vector<String> seriesId = favouritesStore.getAll();
                                    for (String entry : seriesId) {
                                        try {
                                            if (entry.startsWith(AppConfig.loginToken) && SeriesItem.seriesMap.get(entry.substring(AppConfig.loginToken.length())) != null) {
                                                displayedSeries.add(SeriesItem.seriesMap.get(entry.substring(AppConfig.loginToken.length())));
                                                ChannelRepository.favouriteIds.add(SeriesItem.seriesMap.get(entry.substring(AppConfig.loginToken.length())).seriesId);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    Log.d("TvSeriesOneActivity", "onClick: " + displayedSeries.size());
                                    seriesAdapter.notifyDataSetChanged();
                                    seriesGrid.invalidate();
                                    categoryList.clearFocus();
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();

                                    // item number
                                    try {
                                        currentItemNumber = 1;
                                        totalItemCount = displayedSeries.size();
                                        if (channelsCountView != null) {
                                            channelsCountView.setText(currentItemNumber + " / " + totalItemCount);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // item number

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Runs outside the try, so the dialog closes and clicks are
                                // allowed again even if the rebuild threw.
                                itemClickBlocked = false;
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    itemClickBlocked = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        dialog.show();

                    } else {
                        // Outside Favourites the wording depends on whether the store already
                        // holds this login's key for the series.
                        Vector<String> seriesId = favouritesStore.getAll();
                        if (seriesId.contains(AppConfig.loginToken + selectedSeriesId)) {
                            favouriteText.setText(getResources().getString(R.string.do_you_want_to_remove) + message + getResources().getString(R.string.from_favourites));
                            okayButton.setText(getResources().getString(R.string.remove));
                        } else {
                            favouriteText.setText(getResources().getString(R.string.do_you_want_to_add) + message + getResources().getString(R.string.to_favourite));
                            okayButton.setText(getResources().getString(R.string.add));
                        }

                        okayButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The store is read again at click time, so the action toggles
                                // whatever state the key has now: present means remove, absent
                                // means add.
                                Vector<String> seriesId = favouritesStore.getAll();
                                if (seriesId.contains(AppConfig.loginToken + selectedSeriesId)) {
                                    favouritesStore.remove(AppConfig.loginToken + selectedSeriesId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                } else {
                                    favouritesStore.add(AppConfig.loginToken + selectedSeriesId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                }
                                // Rebuilds favouriteIds and redraws the grid; displayedSeries
                                // itself is not refilled in this branch.
                                refreshFavourites("yes");
                                itemClickBlocked = false;
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    itemClickBlocked = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        dialog.show();
                    }
                }

                return false;
            }
        });


        seriesGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Show the selection image and request series info once scrolling settles.
                    if (sampleSelectionImage.getVisibility() == View.VISIBLE) {
                        lastScrollTime = SystemClock.uptimeMillis();
                    } else {
                        scrollHideDone = false;

                        Handler smhandler = new Handler();
                        smhandler.postDelayed(scrollRunnable, 100);
                        lastScrollTime = SystemClock.uptimeMillis();

                        // start image view loading
                        sampleSelectionImage.setVisibility(View.VISIBLE);
                    }

                    // item number
                    try {
                        currentItemNumber = position + 1;
                        if (channelsCountView != null) {
                            channelsCountView.setText(currentItemNumber + " / " + totalItemCount);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // item number

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        categoryList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    // Stored so CategoryLoadTask can map the position to a category.
                    selectedCategoryIndex = pos;
                    displayedSeries.clear();
                    if (pos == 0) {
                        // AllSeriesLoadTask.execute() runs onPreExecute right here, which fills
                        // the list before the counter update below.
                        new AllSeriesLoadTask().execute();
                    } else if (pos == 1) { // favourites
                        // Favourites are listed in the store's order, and favouriteIds is rebuilt
                        // along with the list.
                        ChannelRepository.favouriteIds.clear();

                        historyMode = false;
                        favouritesMode = true;
                        Vector<String> seriesId = favouritesStore.getAll();
                        for (String entry : seriesId) {
                            try {
                                if (entry.startsWith(AppConfig.loginToken) && SeriesItem.seriesMap.get(entry.substring(AppConfig.loginToken.length())) != null) {
                                    displayedSeries.add(SeriesItem.seriesMap.get(entry.substring(AppConfig.loginToken.length())));
                                    ChannelRepository.favouriteIds.add(SeriesItem.seriesMap.get(entry.substring(AppConfig.loginToken.length())).seriesId);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        seriesAdapter.notifyDataSetChanged();
                        seriesGrid.invalidate();
                        seriesGrid.setSelection(0);

                    } else if (pos == 2) {

                        // History sets historyMode so a long click offers deletion, and lists the
                        // store from last to first.
                        historyMode = true;
                        favouritesMode = false;
                        Vector<String> seriesId = historyStore.getAll();
                        for (int i = seriesId.size() - 1; i >= 0; i--) {
                            String entry = seriesId.get(i);
                            try {
                                if (entry.startsWith(AppConfig.loginToken) && SeriesItem.seriesMap.get(entry.substring(AppConfig.loginToken.length())) != null)
                                    displayedSeries.add(SeriesItem.seriesMap.get(entry.substring(AppConfig.loginToken.length())));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        seriesAdapter.notifyDataSetChanged();
                        seriesGrid.invalidate();
                        seriesGrid.setSelection(0);

                    } else {
                        new CategoryLoadTask().execute();
                    }

                    // item number
                    try {
                        // For positions 0 and 3 and up the task's onPreExecute has already filled
                        // the list. Its onPostExecute sets the count again.
                        totalItemCount = displayedSeries.size();
                        if (channelsCountView != null) {
                            channelsCountView.setText(currentItemNumber + " / " + totalItemCount);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // item number

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Consumes the BACK that the grid's key listener has already turned into a scroll to
            // the categories.
            if(scrollToCategories){
                scrollToCategories=false;
                return true;
            }else{
                // There is no return here, so super.onKeyDown still sees this BACK after finish().
                finish();
            }
        }else if(keyCode == AppConfig.favouriteKeyCode){
            try {

                if(displayedSeries!=null && seriesGrid!=null) {
                    // getSelectedItemPosition() gives -1 when nothing is selected; get(-1) then
                    // throws and the outer catch ignores the key.
                    SeriesItem item = displayedSeries.get(seriesGrid.getSelectedItemPosition());
                    if(item!=null) {

                        selectedSeriesId = item.seriesId;
                        // As in the long-click dialog, inside Favourites the key always removes
                        // the series and rebuilds the list.
                        boolean favoriteEntryExists = favouritesMode;

                        if (favoriteEntryExists) {

                            favouritesStore.remove(AppConfig.loginToken + selectedSeriesId);

                            displayedSeries.clear();
                            ChannelRepository.favouriteIds.clear();
                            Vector<String> seriesId = favouritesStore.getAll();
                            for (String entry : seriesId) {
                                try {
                                    if (entry.startsWith(AppConfig.loginToken) && SeriesItem.seriesMap.get(entry.substring(AppConfig.loginToken.length())) != null) {
                                        displayedSeries.add(SeriesItem.seriesMap.get(entry.substring(AppConfig.loginToken.length())));
                                        ChannelRepository.favouriteIds.add(SeriesItem.seriesMap.get(entry.substring(AppConfig.loginToken.length())).seriesId);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            Log.d("TvSeriesOneActivity", "onClick: " + displayedSeries.size());
                            seriesAdapter.notifyDataSetChanged();
                            seriesGrid.invalidate();
                            categoryList.clearFocus();

                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();

                            // item number
                            try {
                                currentItemNumber = 1;
                                totalItemCount = displayedSeries.size();
                                if (channelsCountView != null) {
                                    channelsCountView.setText(currentItemNumber + " / " + totalItemCount);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // item number

                        } else {
                            // Outside Favourites it toggles by store membership, then rebuilds
                            // favouriteIds and redraws the grid.
                            Vector<String> seriesId = favouritesStore.getAll();
                            if (seriesId.contains(AppConfig.loginToken + selectedSeriesId)) {
                                favouritesStore.remove(AppConfig.loginToken + selectedSeriesId);
                                Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                            } else {
                                favouritesStore.add(AppConfig.loginToken + selectedSeriesId);
                                Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                            }

                            refreshFavourites("yes");
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Shows the connecting indicator and fills displayedSeries with every series on the UI thread
     * in onPreExecute; doInBackground does nothing, so onPostExecute follows soon after and hides
     * the indicator, redraws and selects the first item. Clearing the list is left to the caller,
     * so execute() must follow displayedSeries.clear().
     */
    public class AllSeriesLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            try {
                // Also called in the catch, so the indicator is hidden even if redrawing throws.
                hideConnectingIndicator();
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
                seriesGrid.setSelection(0);

                // item number
                try {
                    // The counter restarts at "1 / N" whatever currentItemNumber held.
                    totalItemCount = displayedSeries.size();
                    if (channelsCountView != null) {
                        channelsCountView.setText("1" + " / " + totalItemCount);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // item number

            } catch (Exception e) {
                hideConnectingIndicator();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            showConnectingIndicator();
            try {
                // Leaving Favourites and History resets both modes, so long clicks go back to the
                // add/remove favourite dialog.
                historyMode=false;
                favouritesMode=false;
                displayedSeries.addAll(ChannelRepository.allSeries);
                // true because this runs on the UI thread, so the adapter learns of the change
                // at once.
                applyVodSort(true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as AllSeriesLoadTask, but fills the list with the category at
     * selectedCategoryIndex.
     */
    public class CategoryLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            try {
                hideConnectingIndicator();
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
                seriesGrid.setSelection(0);

                // item number
                try {
                    totalItemCount = displayedSeries.size();
                    if (channelsCountView != null) {
                        channelsCountView.setText("1" + " / " + totalItemCount);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // item number

            } catch (Exception e) {
                hideConnectingIndicator();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            showConnectingIndicator();
            try {
                historyMode=false;
                favouritesMode=false;
                // The first three list entries are All, Favourites and History.
                SeriesCategory category = ChannelRepository.seriesCategories.get(selectedCategoryIndex - 3);
                displayedSeries.addAll(category.seriesList);
                applyVodSort(true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a text-entry dialog whose layout depends on the device type; its OK button rejects
     * empty input with a toast and otherwise closes the dialog and runs seriesSearch.
     */
    public void showSearchDialog(){
        try {

            Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = null;
            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                dialogView = inflater.inflate(R.layout.series_search_dialog_tv, null);
            } else {
                dialogView = inflater.inflate(R.layout.series_search_dialog, null);
            }

            EditText searchField = (EditText) dialogView.findViewById(R.id.search_et);
            // This local searchButton is the dialog's OK button and hides the activity field of
            // the same name inside this method.
            Button searchButton = dialogView.findViewById(R.id.search_ok_button);
            Button cancelButton = dialogView.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex){
                ex.printStackTrace();
            }

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty text keeps the dialog open; only non-empty text closes it and
                    // searches.
                    if(searchField != null && searchField.getText().toString().isEmpty()){
                        Toast.makeText(TvSeriesOneActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    }else{
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        seriesSearch(searchField.getText().toString());
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive substring search over ChannelRepository.allSeries that replaces the grid
     * contents. For example "the" matches both "The Hill" and "Other", since "other" contains
     * "the". Empty text returns early and keeps the current list. The result is not passed through
     * applyVodSort, and historyMode and favouritesMode keep their values from the previous
     * category.
     */
    public final void seriesSearch(String txt){
        if(txt.length()==0) return;

        displayedSeries.clear();
        for(SeriesItem item : ChannelRepository.allSeries)
            if(item.name.toLowerCase().contains(txt.toLowerCase()))
                displayedSeries.add(item);
        seriesAdapter.notifyDataSetChanged();

        // item number
        try {
            currentItemNumber = 1;
            totalItemCount = displayedSeries.size();
            if (channelsCountView != null) {
                channelsCountView.setText(currentItemNumber + " / " + totalItemCount);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // item number
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleWrapper.wrap before the activity uses it, so resources
        // and strings resolve through the wrapped context.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * Rebuilds ChannelRepository.favouriteIds from the favourites store for the current login,
     * keeping only entries whose series is in SeriesItem.seriesMap. Passing "yes" in any letter
     * case also redraws the grid; any other value only rebuilds the ids, which is required while
     * seriesAdapter is still null.
     */
    public final void refreshFavourites(String needsUpdate) {
        try {
            // favorites implementation
            if (favouritesStore != null) {

                // Cleared first so removed favourites drop out; the store is the only source of
                // the rebuilt ids.
                ChannelRepository.favouriteIds.clear();

                Vector<String> seriesId = favouritesStore.getAll();

                for (String entry : seriesId) {
                    try {
                        if (entry.startsWith(AppConfig.loginToken) && SeriesItem.seriesMap.get(entry.substring(AppConfig.loginToken.length())) != null) {
                            // Adds the seriesId of the item found in the map for the key's suffix.
                            ChannelRepository.favouriteIds.add(SeriesItem.seriesMap.get(entry.substring(AppConfig.loginToken.length())).seriesId);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }

            if (needsUpdate.equalsIgnoreCase("yes")) {
                Log.d("TvSeriesOneActivity", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteIds.size());
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the indicator view; if the layout has no such view, the exception is logged and
     * nothing else happens.
     */
    public void showConnectingIndicator(){
        try {

            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.VISIBLE);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called by both load tasks in onPostExecute, on success and in the catch.
     */
    public void hideConnectingIndicator(){
        try {

            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.GONE);

        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TvSeriesOneActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);

        if (requestCode == 7274) {
            try {
                // In Favourites the whole list is rebuilt so it matches the store as it is now;
                // elsewhere only favouriteIds is rebuilt and the grid redrawn.
                if(favouritesMode) {
                    displayedSeries.clear();
                    ChannelRepository.favouriteIds.clear();
                    Vector<String> seriesId = favouritesStore.getAll();

                    for (String entry : seriesId) {
                        try {
                            if (entry.startsWith(AppConfig.loginToken) && SeriesItem.seriesMap.get(entry.substring(AppConfig.loginToken.length())) != null) {
                                displayedSeries.add(SeriesItem.seriesMap.get(entry.substring(AppConfig.loginToken.length())));
                                ChannelRepository.favouriteIds.add(SeriesItem.seriesMap.get(entry.substring(AppConfig.loginToken.length())).seriesId);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    Log.d("TvSeriesOneActivity", "onClick: " + displayedSeries.size());
                    seriesAdapter.notifyDataSetChanged();
                    seriesGrid.invalidate();
                    categoryList.clearFocus();

                    // item number
                    try {
                        currentItemNumber = 1;
                        totalItemCount = displayedSeries.size();
                        if (channelsCountView != null) {
                            channelsCountView.setText(currentItemNumber + " / " + totalItemCount);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // item number

                }else{
                    refreshFavourites("yes");
                }

                // last seen episode info
                lastEpisodeLayout.setVisibility(View.GONE);
                // The layout and bar are reset first, so they stay hidden and at zero when no last
                // episode is recorded.
                seriesProgressBar.setPadding(0,0,0,0);
                seriesProgressBar.setProgress(0);

                String lastSeenSeason = episodeHelper.getLastSeason(seriesKeyPrefix);
                String lastSeenEpisode = episodeHelper.getLastEpisode(seriesKeyPrefix);
                // Both values must be present and non-empty for the last-episode row to appear.
                if(lastSeenSeason!=null && !lastSeenSeason.isEmpty() && lastSeenEpisode!=null && !lastSeenEpisode.isEmpty()) {
                    lastEpisodeLayout.setVisibility(View.VISIBLE);

                    try {
                        StringBuilder strBloderSeason = new StringBuilder();
                        // Pads single digits to two: season "3" and episode "12" give "S03E12".
                        // Non-numeric values throw, and the label keeps its previous text.
                        if(Integer.parseInt(lastSeenSeason) <10) strBloderSeason.append("0");
                        strBloderSeason.append(lastSeenSeason);
                        StringBuilder strBloderEpi = new StringBuilder();
                        if(Integer.parseInt(lastSeenEpisode) <10) strBloderEpi.append("0");
                        strBloderEpi.append(lastSeenEpisode);

                        seasonEpisodeInfo.setText("S"+strBloderSeason.toString()+"E"+strBloderEpi.toString());
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    try {
                        // The progress key is the prefix followed by the raw season and episode
                        // strings, so prefix "P" with "3" and "12" gives "P312".
                        String seriesTitle = seriesKeyPrefix+lastSeenSeason+lastSeenEpisode;
                        Log.d("TvSeriesOneActivity", "getView: "+seriesTitle);

                        if(progressStore!=null){
                            if(progressStore.getKeys().contains(seriesTitle)){

                                // Position and duration are stored as strings and parsed as longs;
                                // a parse failure leaves the bar at 0.
                                long currentDuration = Long.parseLong(progressStore.getPosition(seriesTitle));
                                long totalDuration = Long.parseLong(progressStore.getDuration(seriesTitle));

                                // ProgressCalculator turns the two values into the bar's progress.
                                int progressValue = progressCalculator.calculate(currentDuration, totalDuration);
                                seriesProgressBar.setProgress(progressValue);
                            }else{
                                seriesProgressBar.setProgress(0);
                            }
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Runs for every returning activity, not only the detail screen.
        HomeActivity.hideSystemUi(this);
    }


    /**
     * False while a sampleRunnable chain should keep polling; set true when the chain finishes.
     */
    public boolean sampleHideDone;
    /**
     * Category list position: 0 all, 1 favourites, 2 history, n from 3 up category n - 3.
     */
    public int selectedCategoryIndex;
    /**
     * Uptime of the latest category selection; sampleRunnable waits until more than 500 ms have
     * passed since it.
     */
    public long lastSelectionTime;
    /**
     * False while a scrollRunnable chain should keep polling; set true when it finishes.
     */
    public boolean scrollHideDone;
    /**
     * Uptime of the latest grid selection, the reference point for scrollRunnable's 500 ms wait.
     */
    public long lastScrollTime;
    /**
     * Key prefix handed to episodeHelper and used to build the progressStore key in
     * onActivityResult.
     */
    public String seriesKeyPrefix = "";
    public String pendingSeasonKey = "", pendingEpisodeKey = "", pendingSeriesTitle = "", pendingSeriesImage = "";
    public String pendingReleaseDate = "", pendingRating = "", pendingYoutubeId = "";
    // ============================================================
    // Sort preferences
    // ============================================================
    private static final String PREF_NAME = "stb_series_sort_Pref";
    /**
     * KEY_SORT holds one of the five SORT_ values below; the stored strings are what later
     * launches compare against, so changing a value makes an earlier choice unrecognized.
     */
    private static final String KEY_SORT = "stb_series_sort_Pref_name";

    /**
     * An unknown stored value matches no branch in applyVodSort and leaves the order unchanged,
     * the same as SORT_DEFAULT.
     */
    private static final String SORT_DEFAULT = "stb_series_sort_default";
    private static final String SORT_LATEST = "stb_series_sort_latest";
    private static final String SORT_RATING = "stb_series_sort_rating";
    private static final String SORT_ASCENDING = "stb_series_sort_ascending";
    private static final String SORT_DESCENDING = "stb_series_sort_descending";

    // ============================================================
    // Apply Sort
    // ============================================================
    public final void applyVodSort(boolean notify) {
        try {
            // Sorts displayedSeries in place by the stored sort choice. Collections.sort is
            // stable, so items with equal keys, and every item under SORT_DEFAULT, keep the order
            // they were added in. With notify true it also redraws the grid and selects the first
            // item; pass false when the adapter is not attached yet.
            SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            String sortType = sp.getString(KEY_SORT, SORT_DEFAULT);

            if (!sortType.equals(SORT_DEFAULT)) {
                if (sortType.equals(SORT_LATEST)) {
                    // Each comparator is a raw Comparator whose Object overload casts and calls
                    // the typed overload; an exception inside compare is logged and counts as
                    // equal.
                    Collections.sort(displayedSeries, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compare((SeriesItem) o1, (SeriesItem) o2);
                        }
                        public int compare(SeriesItem o1, SeriesItem o2) {
                            try {
                                // Newest first. An item with a null added value, or a value that
                                // does not parse, sorts after all parsed ones.
                                return Long.compare(SortKeys.added(o2.added), SortKeys.added(o1.added));
                            } catch (Exception ex) { ex.printStackTrace(); }
                            return 0;
                        }
                    });
                } else if (sortType.equals(SORT_RATING)) {
                    Collections.sort(displayedSeries, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compare((SeriesItem) o1, (SeriesItem) o2);
                        }
                        public int compare(SeriesItem o1, SeriesItem o2) {
                            try {
                                // Ratings are compared as numbers, in descending order. A null
                                // or non-numeric rating sorts after all numeric ones.
                                return Double.compare(SortKeys.rating(o2.rating), SortKeys.rating(o1.rating));
                            } catch (Exception ex) { ex.printStackTrace(); }
                            return 0;
                        }
                    });
                } else if (sortType.equals(SORT_ASCENDING)) {
                    Collections.sort(displayedSeries, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compare((SeriesItem) o1, (SeriesItem) o2);
                        }
                        public int compare(SeriesItem o1, SeriesItem o2) {
                            try {
                                // Case-insensitive A to Z: "alpha" sorts before "Beta". A null
                                // name on either side counts as equal.
                                if (o1.name != null && o2.name != null)
                                    return o1.name.compareToIgnoreCase(o2.name);
                            } catch (Exception ex) { ex.printStackTrace(); }
                            return 0;
                        }
                    });
                } else if (sortType.equals(SORT_DESCENDING)) {
                    Collections.sort(displayedSeries, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compare((SeriesItem) o1, (SeriesItem) o2);
                        }
                        public int compare(SeriesItem o1, SeriesItem o2) {
                            try {
                                // Same comparison with the arguments swapped, giving Z to A.
                                if (o1.name != null && o2.name != null)
                                    return o2.name.compareToIgnoreCase(o1.name);
                            } catch (Exception ex) { ex.printStackTrace(); }
                            return 0;
                        }
                    });
                }
            }

            if (notify) {
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
                seriesGrid.setSelection(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    // Hides the sample image and loads the selected category once the selection settles.
    public Runnable sampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // While the last category selection is at most 500 ms old, the runnable reposts
                // itself every 100 ms. With a selection at time 0 and another at 300, the checks
                // from 100 to 800 repost and the one near 900 loads, once about 600 ms have passed
                // since the last selection.
                if (SystemClock.uptimeMillis() - lastSelectionTime <= 500) {
                    // Reposts only while sampleHideDone is false; the chain ends by setting it
                    // true.
                    if(!sampleHideDone){
                        Handler smhandler = new Handler();
                        smhandler.postDelayed(sampleRunnable, 100);
                    }

                }else{
                    // Hiding the image below lets the next selection start a fresh chain.
                    sampleHideDone=true;
                    // stop image view loading
                    samplePreviewImage.setVisibility(View.GONE);

                    try {
                        // From here on the branches match the category click listener, using the
                        // stored selectedCategoryIndex.
                        displayedSeries.clear();
                        if (selectedCategoryIndex == 0) {
                            new AllSeriesLoadTask().execute();
                        } else if (selectedCategoryIndex == 1) { // favourites
                            ChannelRepository.favouriteIds.clear();

                            historyMode = false;
                            favouritesMode = true;
                            Vector<String> seriesId = favouritesStore.getAll();
                            for (String entry : seriesId) {
                                try {
                                    if (entry.startsWith(AppConfig.loginToken) && SeriesItem.seriesMap.get(entry.substring(AppConfig.loginToken.length())) != null) {
                                        displayedSeries.add(SeriesItem.seriesMap.get(entry.substring(AppConfig.loginToken.length())));
                                        ChannelRepository.favouriteIds.add(SeriesItem.seriesMap.get(entry.substring(AppConfig.loginToken.length())).seriesId);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            seriesAdapter.notifyDataSetChanged();
                            seriesGrid.invalidate();
                            seriesGrid.setSelection(0);

                        } else if (selectedCategoryIndex == 2) {

                            historyMode = true;
                            favouritesMode = false;
                            Vector<String> seriesId = historyStore.getAll();
                            for (int i = seriesId.size() - 1; i >= 0; i--) {
                                String entry = seriesId.get(i);
                                try {
                                    if (entry.startsWith(AppConfig.loginToken) && SeriesItem.seriesMap.get(entry.substring(AppConfig.loginToken.length())) != null)
                                        displayedSeries.add(SeriesItem.seriesMap.get(entry.substring(AppConfig.loginToken.length())));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            seriesAdapter.notifyDataSetChanged();
                            seriesGrid.invalidate();
                            seriesGrid.setSelection(0);

                        } else {

                            new CategoryLoadTask().execute();
                        }

                        // item number
                        try {
                            // For positions handled by a task, its onPreExecute has already filled
                            // the list. The task's onPostExecute sets the count again.
                            totalItemCount = displayedSeries.size();
                            if (channelsCountView != null) {
                                channelsCountView.setText(currentItemNumber + " / " + totalItemCount);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // item number

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    // Hides the selection image once scrolling settles and requests info for the selected series.
    public Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Same 500 ms wait as sampleRunnable, timed from lastScrollTime, so fast grid
                // navigation sends one info request for the item where it stops.
                if (SystemClock.uptimeMillis() - lastScrollTime <= 500) {
                    if(!scrollHideDone){
                        Handler smhandler = new Handler();
                        smhandler.postDelayed(scrollRunnable, 100);
                    }
                }else{
                    scrollHideDone=true;
                    // stop image view loading
                    sampleSelectionImage.setVisibility(View.GONE);

                    if(seriesGrid!=null && displayedSeries!=null){
                        // A grid with no selection returns -1, get throws and the catch drops the
                        // request.
                        SeriesItem item = displayedSeries.get(seriesGrid.getSelectedItemPosition());
                        if(item!=null) {
                            // The map is new per request and holds the action name, the series id
                            // and two AppConfig values under the username and password keys.
                            requestParams = new HashMap<String, String>();
                            requestParams.clear();
                            requestParams.put("username", AppConfig.licenseKey);
                            requestParams.put("password", AppConfig.portalName);
                            requestParams.put("action", "get_series_info");
                            requestParams.put("series_id", item.seriesId);
                            fetchSeriesInfo(TvSeriesOneActivity.this);
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    // Queues a series info request
    public static void fetchSeriesInfo(TvSeriesOneActivity activity) {

        // Creates the Volley queue on first use and reuses it afterwards. Each call adds a new
        // POST to AppConfig.loginToken plus AppConfig.playerApiPathLegacy, with the callback and
        // error listener both given this activity; earlier queued requests are not cancelled.
        if (activity.requestQueue == null) {
            activity.requestQueue = Volley.newRequestQueue(activity);
        }
        SeriesInfoRequest seriesInfoRequest = new SeriesInfoRequest(activity, Request.Method.POST, AppConfig.loginToken + AppConfig.playerApiPathLegacy, new TvSeriesInfoCallback(activity), new InfoErrorListener(activity));
        activity.requestQueue.add(seriesInfoRequest);

    }

    // clock
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeView != null) {
                    dateTimeView.setText(timeFormat.format(c.getTime()) + " | " + dateFormat.format(c.getTime()));
                }

                // Reposts every 20 seconds until onDestroy sets destroyed; an exception before
                // this point ends the chain, leaving the clock at its last value.
                if(!destroyed) {
                    Handler handler = new Handler();
                    handler.postDelayed(clockRunnable, 1000 * 20);
                }
            }catch(Exception ex){
                Log.d("Dev", "Exception in setTime");
            }
        }
    };
    // clock

    // ============================================================
    // Sort Dialog
    // ============================================================
    public final void showSortOptionDialog() {
        try {
            // Builds a five-checkbox dialog that behaves as a single choice: the stored sort is
            // shown checked, and each click unchecks the other four, commits its value and, for
            // every choice but the default, re-sorts the grid at once.
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                dialog.setContentView(R.layout.sort_option_dialog_tv);
            } else {
                dialog.setContentView(R.layout.sort_option_dialog);
            }
            // Sets the window animation style before the dialog is shown.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            // to make dialog transparent
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            final CheckBox p1CheckBox = (CheckBox) dialog.findViewById(R.id.p1_checkbox);
            final CheckBox p2CheckBox = (CheckBox) dialog.findViewById(R.id.p2_checkbox);
            final CheckBox p3CheckBox = (CheckBox) dialog.findViewById(R.id.p3_checkbox);
            final CheckBox p4CheckBox = (CheckBox) dialog.findViewById(R.id.p4_checkbox);
            final CheckBox p5CheckBox = (CheckBox) dialog.findViewById(R.id.p5_checkbox);

            // load values
            SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // Checks the box for the stored value; an unknown value leaves all five unchecked.
            String sortType = sharedPreferences.getString(KEY_SORT, SORT_DEFAULT);
            Log.d("TvSeriesOneActivity", "=>: "+sortType);

            if (sortType.equals(SORT_DEFAULT)) {
                p1CheckBox.setChecked(true);
            } else if (sortType.equals(SORT_LATEST)) {
                p2CheckBox.setChecked(true);
            } else if (sortType.equals(SORT_RATING)) {
                p3CheckBox.setChecked(true);
            } else if (sortType.equals(SORT_ASCENDING)) {
                p4CheckBox.setChecked(true);
            } else if (sortType.equals(SORT_DESCENDING)) {
                p5CheckBox.setChecked(true);
            }

            // Default only stores the choice; the current grid keeps its order until a category is
            // loaded again, since applyVodSort leaves the list as it is for SORT_DEFAULT.
            p1CheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    p2CheckBox.setChecked(false);
                    p3CheckBox.setChecked(false);
                    p4CheckBox.setChecked(false);
                    p5CheckBox.setChecked(false);

                    SharedPreferences sortPrefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sortPrefs.edit();
                    editor.putString(KEY_SORT, SORT_DEFAULT);
                    // finally commit all the results
                    editor.commit();

                }
            });

            p2CheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    p1CheckBox.setChecked(false);
                    p3CheckBox.setChecked(false);
                    p4CheckBox.setChecked(false);
                    p5CheckBox.setChecked(false);

                    SharedPreferences sortPrefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sortPrefs.edit();
                    editor.putString(KEY_SORT, SORT_LATEST);
                    // finally commit all the results
                    editor.commit();

                    // commit() has written the new value synchronously, so applyVodSort reads it
                    // here.
                    applyVodSort(true);

                }
            });

            p3CheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    p1CheckBox.setChecked(false);
                    p2CheckBox.setChecked(false);
                    p4CheckBox.setChecked(false);
                    p5CheckBox.setChecked(false);

                    SharedPreferences sortPrefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sortPrefs.edit();
                    editor.putString(KEY_SORT, SORT_RATING);
                    // finally commit all the results
                    editor.commit();

                    applyVodSort(true);
                }
            });

            p4CheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    p1CheckBox.setChecked(false);
                    p2CheckBox.setChecked(false);
                    p3CheckBox.setChecked(false);
                    p5CheckBox.setChecked(false);

                    SharedPreferences sortPrefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sortPrefs.edit();
                    editor.putString(KEY_SORT, SORT_ASCENDING);
                    // finally commit all the results
                    editor.commit();

                    applyVodSort(true);

                }
            });


            p5CheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    p1CheckBox.setChecked(false);
                    p2CheckBox.setChecked(false);
                    p3CheckBox.setChecked(false);
                    p4CheckBox.setChecked(false);

                    SharedPreferences sortPrefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sortPrefs.edit();
                    editor.putString(KEY_SORT, SORT_DESCENDING);
                    // finally commit all the results
                    editor.commit();

                    applyVodSort(true);

                }
            });

            // to make dialog cancelable
            dialog.setCancelable(true);

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
