/*
 * Shows series entries from ChannelRepository as a category list beside a grid, with two built-in
 * categories ahead of the repository groups: list position 0 builds the grid from the favourites
 * store, position 1 from the history store, and any position n from 2 loads categoryGroups entry n
 * - 2. The static displayList backs the grid adapter, while allItems keeps the same entries so
 * that search can filter from the full load. Category selection is debounced through loadRunnable,
 * and grid clicks go through playItem to one of three player activities chosen by a preference.
 * Long presses and the favourite key edit the stores and rebuild the grid. Stored entries are
 * AppConfig.loginToken followed by the item name, and only entries with the current token whose
 * name resolves in Channel2.channelsByName are shown.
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
import android.view.Display;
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

import app.core.common.util.locale.LocaleWrapper;

import app.live.AppConfig;
import app.live.ChannelRepository;
import app.live.StringAdapter;
import app.live.adapter.TextItemAdapter;
import app.live.model.CategoryGroup;
import app.live.model.Channel2;
import app.live.storage.FavouritesStore;
import app.live.storage.HistoryStore;
import app.live.adapter.CategoryAdapterTv;

import com.dalvaria.meplayerib4k.ExoNewMoviesPlayerActivity;
import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.IjkBoxPlayerActivity;
import com.dalvaria.meplayerib4k.VlcM3uMoviesActivity;
import com.koringa.cloud.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Every list change, including the category load in LoadCategoryTask, happens on the UI thread, so
 * the fields below are read and written without locking. Only displayList and favouritesStore are
 * static; everything else belongs to the instance.
 */
public class M3uTvSeriesActivity extends AppCompatActivity {
    public ListView categoryList;
    public GridView channelGrid;
    public RelativeLayout topLayout;
    public TextView movieNameView, categoryView;
    public Button sortButton;
    /**
     * sampleImage also works as the busy flag for the category debounce: while it is visible, a
     * loadRunnable chain is already pending, and new selections only push selectTime forward.
     */
    public ImageView posterView, sampleImage, searchButton;
    /**
     * Scrolled left to reveal the category list and right to reveal the grid as focus moves
     * between them by key.
     */
    public HorizontalScrollView horizontalScroll;

    public DisplayMetrics metrics;
    /**
     * Created fresh in each onCreate. Its keys follow the same loginToken + name scheme as the
     * favourites store.
     */
    public HistoryStore historyStore;
    /**
     * True while the grid shows history (category position 1). A long press then offers deletion
     * from history instead of the favourite toggle.
     */
    public boolean historyMode = false;
    /**
     * Holds the same entries as displayList after each load. searchItems filters from here, so
     * each search starts from the whole category rather than from the previous result.
     */
    public Vector<Channel2> allItems = new Vector<>();
    /**
     * Set by a long press so that onItemClick ignores clicks while a dialog is open. The dialog
     * buttons and a new category selection clear it.
     */
    public boolean itemClickBlocked = false;
    /**
     * Set when BACK is pressed inside the grid, so the activity's onKeyDown consumes that press
     * and returns to the category list instead of finishing.
     */
    public boolean backToCategories;
    public LinearLayout groupInfoLayout;
    /**
     * False until the first category selection event has arrived. That first event must not
     * reload, because onCreate already filled the grid.
     */
    public boolean categoriesReady;
    /**
     * Static and created only when null, so the first instance builds it and later instances reuse
     * it while the class stays loaded.
     */
    public static FavouritesStore favouritesStore = null;
    /**
     * True while the grid shows favourites (category position 0). Favourite actions then only
     * remove entries, and the grid is rebuilt from the store.
     */
    public boolean favouritesMode = false;
    /**
     * Name of the item a favourite dialog or the favourite key is working on. The dialog's button
     * reads it when clicked, not when the dialog opens.
     */
    public String selectedName = "";
    /**
     * One-based position shown on the left of the count label, for example 5 for grid position 4.
     */
    public int positionIndex = 0;
    /**
     * Size of displayList at the last load, search or rebuild, shown on the right of the count
     * label.
     */
    public int totalCount;
    /**
     * Category list position: 0 is favourites, 1 is history, and n from 2 maps to categoryGroups
     * entry n - 2.
     */
    public int categoryIndex;
    public boolean isTablet;
    public TextView countView;

    public UiModeManager uiModeManager;
    /**
     * Static and handed by reference to the grid adapter, so every clear or add here changes what
     * the grid draws once notifyDataSetChanged runs. It is cleared in onCreate because another
     * instance may have left entries in it.
     */
    public static Vector<Channel2> displayList = new Vector<>();
    /**
     * Built over displayList with one of two item layouts, depending on the same isTvDevice check
     * used for the screen layout.
     */
    public TextItemAdapter adapter;
    public TextView dateTimeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Read from a boolean resource. It only chooses which set of window flags is applied
        // below; the layout choice uses isTvDevice instead.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();

        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        Log.d("M3uTvSeriesActivity", "onCreate: " + isTablet + " " +
                metrics.densityDpi + " " + metrics.density + " " + metrics.widthPixels + " " + metrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        int layout;
        // The same isTvDevice check on the UI mode manager and screen density chooses the category
        // adapter, the item layout, and the search and sort dialog layouts later on.
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi))
            layout = R.layout.activity_m3u_tv_series_tv;
        else {
            layout = R.layout.activity_m3u_tv_series;
        }
        // Must run before any findViewById call below, since those look up views in this layout.
        setContentView(layout);

        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            final ActionBar actionBar = getActionBar();
            if (actionBar != null) actionBar.hide();
            HomeActivity.hideSystemUi(this);
        } else {
            // Hide the status bar and keep the screen on.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // Loads the drawable resource through Glide into a custom target. The background shows
            // the setting background colour while loading or after a failure, and the loaded
            // drawable once it arrives.
            Glide.with(this).load(Integer.valueOf(R.drawable.back1133)).into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    topLayout.setBackground((Drawable) resource);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uTvSeriesActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uTvSeriesActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        } catch (Exception e) {
            // If Glide setup throws synchronously, the layout falls back to the plain background
            // colour. topLayout is assigned before the Glide call, so it is set here unless
            // findViewById itself threw.
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        movieNameView = findViewById(R.id.movie_name_is);
        TextView genreView = findViewById(R.id.genre);
        TextView ageView = findViewById(R.id.age);
        TextView yearView = findViewById(R.id.year);
        TextView lengthView = findViewById(R.id.length);
        RatingBar ratingBar = findViewById(R.id.rating_bar);
        TextView directorView = findViewById(R.id.director);
        TextView actorsView = findViewById(R.id.actors);
        TextView descriptionView = findViewById(R.id.description);
        posterView = findViewById(R.id.poster);

        // Both lists start empty so the initial group load below does not append to entries left
        // by an earlier instance.
        displayList.clear();
        allItems.clear();
        groupInfoLayout = findViewById(R.id.group_info_layout);
        categoryView = findViewById(R.id.channels_category);
        // Makes the first category selection event skip reloading; see the check in the category
        // onItemSelected.
        categoriesReady = false;
        historyStore = new HistoryStore(this);
        if (favouritesStore == null)
            favouritesStore = new FavouritesStore(this);
        // Passes "no" so only ChannelRepository.favouriteIds is rebuilt. The adapter is still null
        // at this point, and "yes" would call notifyDataSetChanged on it.
        refreshFavourites("no");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        try {
            dateTimeView = findViewById(R.id.vod_date_time);
            Calendar now = Calendar.getInstance();
            // Builds the clock text as hours and minutes, a separator bar, then weekday, day,
            // month name and year. clockRunnable repeats the same formatting every 20 seconds.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat date = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            String dateTime = simpleDateFormat.format(now.getTime()) + " | " + date.format(now.getTime());
            dateTimeView.setText(dateTime);
            // Starts the 20-second clock chain. The Handler is created on the UI thread, so
            // clockRunnable runs there and reposts itself until destroyed is set.
            new Handler().postDelayed(clockRunnable, 20_000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        horizontalScroll = findViewById(R.id.hor_scroll_view);

        sampleImage = findViewById(R.id.sample_img);
        searchButton = findViewById(R.id.search_btn);
        sortButton = findViewById(R.id.sort_btn);
        // Search and sort stay hidden while the category list has focus. They appear 700 ms after
        // DPAD_RIGHT moves focus into the grid.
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
                onSortClicked(M3uTvSeriesActivity.this);
            }
        });
        categoryList = findViewById(R.id.cat_list);
        channelGrid = findViewById(R.id.vod_chan_list);
        countView = findViewById(R.id.channels_count);

        channelGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // BACK inside the grid scrolls back to the category list and hides the group info.
                // The flag it sets makes onKeyDown swallow this same press, so the activity stays
                // open.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    backToCategories = true;
                    horizontalScroll.setSmoothScrollingEnabled(true);
                    horizontalScroll.arrowScroll(View.FOCUS_LEFT);

                    if (groupInfoLayout != null)
                        groupInfoLayout.setVisibility(View.GONE);

                }
                // Returning false lets the key continue to default handling and on to the
                // activity's onKeyDown, which relies on backToCategories being set here first.
                return false;
            }
        });

        categoryList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // DPAD_RIGHT from the category list moves focus to the first grid item, scrolls
                // the grid into view and shows the group info panel.
                if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

                    try {
                        Log.d("M3uTvSeriesActivity", "onKey: calls");
                        channelGrid.setSelection(0);
                        channelGrid.requestFocus();

                        horizontalScroll.setSmoothScrollingEnabled(true);
                        horizontalScroll.arrowScroll(View.FOCUS_RIGHT);
                        if (groupInfoLayout != null)
                            groupInfoLayout.setVisibility(View.VISIBLE);

                        // The search and sort buttons are shown after a 700 ms delay rather than
                        // at once. If focus returns to the list before then, the focus listener
                        // hides them again, but this runnable still makes them visible when it
                        // fires.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (searchButton != null && sortButton != null) {
                                    searchButton.setVisibility(View.VISIBLE);
                                    sortButton.setVisibility(View.VISIBLE);
                                }

                            }
                        }, 700);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returns false so the list still performs its own DPAD handling after this
                // listener.
                return false;
            }
        });

        categoryList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus on the category list hides the grid-side controls again, undoing
                // what DPAD_RIGHT showed.
                if (hasFocus) {
                    if (groupInfoLayout != null)
                        groupInfoLayout.setVisibility(View.GONE);
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Links focus in both directions so DPAD right and left move between the list and the grid
        // even when the views are not adjacent on screen.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);

        channelGrid.setNextFocusLeftId(R.id.cat_list);

        // Both adapters get the same group name list. Click and load code treat positions 0 and 1
        // of this list as favourites and history, and position n from 2 as categoryGroups entry n
        // - 2.
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi))
            categoryList.setAdapter(new CategoryAdapterTv(this, ChannelRepository.seriesGroupNames()));
        else {
            categoryList.setAdapter(new StringAdapter(this, ChannelRepository.seriesGroupNames()));
        }

        categoryList.requestFocus();
        // Position 2 is the entry for categoryGroups.get(0), which is the group loaded into the
        // grid just below, so the selection and the grid agree at start.
        categoryList.setSelection(2);

        // The adapter keeps displayList itself, so later code changes the grid by editing that
        // vector and then calling notifyDataSetChanged.
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi))
            adapter = new TextItemAdapter(this, R.layout.category_text_item_androidtv, displayList);
        else {
            adapter = new TextItemAdapter(this, R.layout.category_text_item95, displayList);
        }
        try {
            CategoryGroup categoryGroup;
            // Loads the first repository group as the starting grid. If categoryGroups is empty,
            // get(0) throws, the catch absorbs it, and setAdapter below is never reached.
            categoryGroup = ChannelRepository.categoryGroups.get(0);
            displayList.addAll(categoryGroup.channels);
            allItems.addAll(categoryGroup.channels);
            // Applies the stored sort before the adapter is attached. Passing false skips
            // notifying and reselecting, which the next lines do themselves.
            sortItems(false);
            adapter.notifyDataSetChanged();
            channelGrid.setAdapter(adapter);
            channelGrid.setSelection(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            totalCount = displayList.size();
            if (countView != null) {
                // The count always starts as "1 / N" because the grid selection was set to 0
                // above. An empty group shows "1 / 0".
                countView.setText("1 / " + totalCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Any new category selection clears the click block, in case a long-press
                    // dialog was left without either button being pressed.
                    itemClickBlocked = false;

                    TextView textView = view.findViewById(R.id.label);
                    if (textView != null && categoryView != null) {
                        // Copies the selected row's label into the header, for example "Group  |
                        // Drama" for a row labelled Drama.
                        categoryView.setText("Group  |  " + textView.getText().toString());
                    }
                    // The first event after onCreate only sets categoriesReady. Later events
                    // record categoryIndex and start or extend the debounce: if sampleImage is
                    // already visible, a loadRunnable chain is pending and only selectTime moves;
                    // otherwise a new chain starts 100 ms later and sampleImage marks it pending.
                    if (categoriesReady) {
                        categoryIndex = position;
                        if (sampleImage.getVisibility() == View.VISIBLE) {
                            selectTime = SystemClock.uptimeMillis();
                        } else {
                            loadDone = false;
                            new Handler().postDelayed(loadRunnable, 100);
                            selectTime = SystemClock.uptimeMillis();
                            sampleImage.setVisibility(View.VISIBLE);
                        }
                    }
                    categoriesReady = true;

                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // While a long-press dialog is open, clicks are ignored so that the press
                    // which opened it does not also start playback.
                    if (itemClickBlocked)
                        return;

                    // The grid position indexes displayList directly, which holds because the
                    // adapter is built over this same vector.
                    Channel2 channel = displayList.get(position);
                    if (channel != null) {
                        playItem(channel, position);
                    } else {
                        Toast.makeText(M3uTvSeriesActivity.this, "Play Error...", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        channelGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Blocks clicks before the dialog appears. Each dialog button clears the flag
                // again when pressed.
                itemClickBlocked = true;
                // In history mode, a long press offers deletion from history. Otherwise it offers
                // a favourite add or remove, depending on the mode and on the store contents.
                if (historyMode) {
                    final Dialog dialog;
                    TextView descriptionTextView;

                    final Channel2 selected = displayList.get(position);
                    if (selected == null) return false;
                    dialog = new Dialog(M3uTvSeriesActivity.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    descriptionTextView = dialogView.findViewById(R.id.history_text);
                    Button dialogHeaderTextView = dialogView.findViewById(R.id.dialog_yes);
                    Button dialogPosterImageView = dialogView.findViewById(R.id.dialog_no);

                    // Not cancelable, so only the two buttons close the dialog, and both of them
                    // clear itemClickBlocked.
                    dialog.setCancelable(false);

                    descriptionTextView.setText("Do you want to delete " + selected.name + " from history?");
                    dialogHeaderTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Store entries are keyed as loginToken + name. After the removal,
                                // the history is rebuilt from the store, skipping entries of other
                                // tokens and names no longer in Channel2.channelsByName.
                                historyStore.remove(AppConfig.loginToken + selected.name);
                                displayList.clear();
                                allItems.clear();
                                Vector<String> hChIds = historyStore.getAll();
                                // Walks backwards so the last entry returned by getAll is shown
                                // first, the same order used by the category 1 click and load
                                // paths.
                                for (int i = hChIds.size() - 1; i >= 0; i--) {
                                    String name = hChIds.get(i);
                                    try {
                                        if (name.startsWith(AppConfig.loginToken) && Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())) != null) {
                                            displayList.add(Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())));
                                            allItems.add(Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                channelGrid.invalidate();
                                categoryList.clearFocus();
                                try {
                                    // After rebuilding, the count resets to "1 / N", with N the
                                    // new history size. The grid selection is not reset here.
                                    positionIndex = 1;
                                    totalCount = displayList.size();
                                    if (countView != null) {
                                        countView.setText(positionIndex + " / " + totalCount);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                itemClickBlocked = false;
                                if (dialog != null) {
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialogPosterImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                itemClickBlocked = false;
                                if (dialog != null) {
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.show();
                } else {
                    final Channel2 channel = displayList.get(position);

                    if (channel == null) return false;
                    final Dialog dialog = new Dialog(M3uTvSeriesActivity.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView descriptionTextView = dialogView.findViewById(R.id.fav_text);
                    Button dialogHeaderTextView = dialogView.findViewById(R.id.dialog_okay);
                    Button dialogPosterImageView = dialogView.findViewById(R.id.dialog_cancel);

                    // selectedName is set here and read by the button listeners when clicked. A
                    // second dialog or the favourite key can replace it in between.
                    selectedName = channel.name;
                    // Copies favouritesMode when the dialog opens, so the wording and the button's
                    // behaviour follow the mode at that moment.
                    boolean favMode = favouritesMode ? true : false;

                    dialog.setCancelable(false);

                    // Inside favourites, the button only removes. It then rebuilds displayList,
                    // allItems and ChannelRepository.favouriteIds from the store, so the removed
                    // item leaves the grid at once.
                    if (favMode) {
                        descriptionTextView.setText("Do you want to remove " + channel.name + " from Favorite?");
                        dialogHeaderTextView.setText("Remove");
                        dialogHeaderTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Removes the stored key for the current login token; the same
                                    // name saved under another token is not touched.
                                    favouritesStore.remove(AppConfig.loginToken + selectedName);
                                    displayList.clear();
                                    allItems.clear();
                                    ChannelRepository.favouriteIds.clear();
                                    Vector<String> fChIds = favouritesStore.getAll();
                                    for (String name : fChIds) {
                                        try {
                                            if (name.startsWith(AppConfig.loginToken) && Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())) != null) {
                                                displayList.add(Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())));
                                                allItems.add(Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())));
                                                ChannelRepository.favouriteIds.add(Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())).name);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Log.d("M3uTvSeriesActivity", "onClick: " + displayList.size());
                                    adapter.notifyDataSetChanged();
                                    channelGrid.invalidate();
                                    categoryList.clearFocus();
                                    // Uses the base context for the toast. The message shows even
                                    // if the rebuild below failed, because it runs only after the
                                    // loop finished.
                                    Toast.makeText(getBaseContext(),"Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    try {
                                        positionIndex = 1;
                                        totalCount = displayList.size();
                                        if (countView != null) {
                                            countView.setText(positionIndex + " / " + totalCount);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                itemClickBlocked = false;
                                if (dialog.isShowing())
                                    dialog.dismiss();
                            }
                        });
                        dialogPosterImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    itemClickBlocked = false;
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Outside favourites, the dialog text and button label depend on whether
                        // the token-prefixed key is already stored at the moment the dialog opens.
                        Vector<String> allMoviesList = favouritesStore.getAll();
                        if (allMoviesList.contains(AppConfig.loginToken + selectedName)) {
                            descriptionTextView.setText("Do you want to remove " + channel.name + " from Favourite?");
                            dialogHeaderTextView.setText("Remove");
                        } else {
                            descriptionTextView.setText("Do you want to add " + channel.name + " to Favourite?");
                            dialogHeaderTextView.setText("Add");
                        }
                        dialogHeaderTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Membership is checked again at click time, so the button toggles
                                // based on the current store contents even if they changed while
                                // the dialog was open.
                                Vector<String> allMoviesList = favouritesStore.getAll();
                                if (allMoviesList.contains(AppConfig.loginToken + selectedName)) {
                                    favouritesStore.remove(AppConfig.loginToken + selectedName);
                                    Toast.makeText(getBaseContext(),"Removed From Favorites.", Toast.LENGTH_LONG).show();
                                } else {
                                    favouritesStore.add(AppConfig.loginToken + selectedName);
                                    Toast.makeText(getBaseContext(),"Added To Favorites.", Toast.LENGTH_LONG).show();
                                }
                                // The grid is not rebuilt here, because the item stays in the
                                // current category. Only favouriteIds is rebuilt and the grid
                                // redrawn.
                                refreshFavourites("yes");
                                itemClickBlocked = false;
                                if (dialog.isShowing())
                                    dialog.dismiss();
                            }
                        });
                        dialogPosterImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    itemClickBlocked = false;
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    dialog.show();
                }
                // Returning false leaves the long press unconsumed; itemClickBlocked is what keeps
                // a following click from starting playback.
                return false;
            }
        });

        channelGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Updates the title, poster and count for the highlighted item. Nothing is
                    // played until a click.
                    Channel2 channel = displayList.get(position);
                    if (channel != null) {
                        movieNameView.setText(channel.name);

                        try {
                            // Falls back to the placeholder when logo is null, empty, or "n/a" in
                            // any case, for example "N/A". A real logo URL also shows the
                            // placeholder while loading.
                            if (channel.logo != null && !channel.logo.isEmpty() && !channel.logo.equalsIgnoreCase("n/a"))
                                Glide.with(M3uTvSeriesActivity.this).load(channel.logo).placeholder(R.drawable.placeholderblue1).into(posterView);
                            else
                                Glide.with(M3uTvSeriesActivity.this).load(Integer.valueOf(R.drawable.placeholderblue1)).into(posterView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // Converts to one-based numbering: grid position 4 with totalCount 20
                        // shows "5 / 20".
                        positionIndex = position + 1;
                        if (countView != null)
                            countView.setText(positionIndex + " / " + totalCount);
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
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    // Clicking a category loads it at once, using the same position mapping as
                    // loadRunnable but without the 500 ms debounce.
                    categoryIndex = position;
                    displayList.clear();
                    allItems.clear();
                    // Position 0 fills the grid from the favourites store, keeping store order,
                    // and rebuilds favouriteIds alongside, so both stay in step.
                    if (position == 0) {
                        ChannelRepository.favouriteIds.clear();
                        historyMode = false;
                        favouritesMode = true;
                        Vector<String> fChIds = favouritesStore.getAll();
                        for (String name : fChIds) {
                            try {
                                if (name.startsWith(AppConfig.loginToken) && Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())) != null) {
                                    displayList.add(Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())));
                                    allItems.add(Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())));
                                    ChannelRepository.favouriteIds.add(Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())).name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        adapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        channelGrid.setSelection(0);
                    } else if (position == 1) {
                        historyMode = true;
                        favouritesMode = false;
                        Vector<String> hChIds = historyStore.getAll();
                        for (int i = hChIds.size() - 1; i >= 0; i--) {
                            String name = hChIds.get(i);
                            try {
                                if (name.startsWith(AppConfig.loginToken) && Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())) != null) {
                                    displayList.add(Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())));
                                    allItems.add(Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        adapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        channelGrid.setSelection(0);
                    } else {
                        // Positions from 2 load in the task's onPreExecute, before the count set
                        // below, and onPostExecute sets it again.
                        LoadCategoryTask loadCategoryTask = new LoadCategoryTask();
                        loadCategoryTask.execute();
                    }
                    // For positions 0 and 1 the list is already filled here. For higher positions
                    // the task's onPreExecute has already run, so the size is known too, and
                    // onPostExecute rewrites the label as "1 / N".
                    try {
                        totalCount = displayList.size();
                        if (countView != null)
                            countView.setText(positionIndex + " / " + totalCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.d("M3uTvSeriesActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        try {
            // Only request code 7274 triggers a reload here. playItem starts its players with
            // request code 99, so results from those fall through to hideSystemUi alone.
            if (requestCode == 7274) {
                // In favourites mode the grid is rebuilt from the store, so items removed
                // elsewhere disappear. In any other mode only favouriteIds is rebuilt and the grid
                // redrawn.
                if (favouritesMode) {

                   try {
                       displayList.clear();
                       allItems.clear();
                       ChannelRepository.favouriteIds.clear();
                       Vector<String> favouritesList = favouritesStore.getAll();
                       for (String m : favouritesList) {
                           try {
                               if (m.startsWith(AppConfig.loginToken) && Channel2.channelsByName.get(m.substring(AppConfig.loginToken.length())) != null) {
                                   displayList.add(Channel2.channelsByName.get(m.substring(AppConfig.loginToken.length())));
                                   allItems.add(Channel2.channelsByName.get(m.substring(AppConfig.loginToken.length())));
                                   ChannelRepository.favouriteIds.add(Channel2.channelsByName.get(m.substring(AppConfig.loginToken.length())).name);
                               }
                           } catch (Exception e) {
                               e.printStackTrace();
                           }
                       }
                       Log.d("M3uTvSeriesActivity", "onClick: " + displayList.size());
                       adapter.notifyDataSetChanged();
                       channelGrid.invalidate();
                       categoryList.clearFocus();
                       try {
                           positionIndex = 1;
                           totalCount = displayList.size();
                           if (countView != null) {
                               countView.setText(positionIndex + " / " + totalCount);
                           }
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
                } else {
                    try {
                        refreshFavourites("yes");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after every result, whatever the request code, so the system UI is hidden again
        // after another activity returns.
        HomeActivity.hideSystemUi(this);
    }
    /**
     * Set when a loadRunnable chain has performed its load. It stops the chain from reposting and
     * is reset when a new chain starts.
     */
    public boolean loadDone;
    /**
     * Uptime of the latest category selection. loadRunnable compares against it to wait until the
     * selection has stayed still.
     */
    public long selectTime;
    // Loads the selected category once the selection has stayed unchanged for 500 ms.
    public Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Uses uptimeMillis, which does not run during deep sleep and so cannot jump with
                // clock changes. For example, a selection at t=1000 is loaded by the run at about
                // t=1600, the first run where elapsed exceeds 500; the run at t=1500 sees exactly
                // 500 and waits.
                long elapsed = SystemClock.uptimeMillis() - selectTime;
                if (elapsed > 500) {
                    loadDone = true;
                    // Hiding sampleImage ends the pending state, so the next category selection
                    // starts a fresh chain.
                    sampleImage.setVisibility(View.GONE);
                    try {
                        displayList.clear();
                        allItems.clear();
                        if (categoryIndex == 0) {
                            ChannelRepository.favouriteIds.clear();
                            historyMode = false;
                            favouritesMode = true;
                            Vector<String> fChIds = favouritesStore.getAll();
                            for (String name : fChIds) {
                                try {
                                    if (name.startsWith(AppConfig.loginToken) && Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())) != null) {
                                        displayList.add(Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())));
                                        allItems.add(Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())));
                                        ChannelRepository.favouriteIds.add(Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())).name);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            adapter.notifyDataSetChanged();
                            channelGrid.invalidate();
                            channelGrid.setSelection(0);
                        } else if (categoryIndex == 1) {
                            historyMode = true;
                            favouritesMode = false;
                            Vector<String> hChIds = historyStore.getAll();
                            for (int i = hChIds.size() - 1; i >= 0; i--) {
                                String name = hChIds.get(i);
                                try {
                                    if (name.startsWith(AppConfig.loginToken) && Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())) != null) {
                                        displayList.add(Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())));
                                        allItems.add(Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            adapter.notifyDataSetChanged();
                            channelGrid.invalidate();
                            channelGrid.setSelection(0);
                        } else {
                            LoadCategoryTask loadCategoryTask = new LoadCategoryTask();
                            loadCategoryTask.execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Returning here skips the count update below when building the list
                        // failed.
                        return;
                    }

                    try {
                        totalCount = displayList.size();
                        if (countView != null)
                            countView.setText(positionIndex + " / " + totalCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Polls every 100 ms until the selection has been still for more than 500 ms.
                    // Each new selection moves selectTime and so lengthens the wait.
                    if (!loadDone)
                        new Handler().postDelayed(loadRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Set only in onDestroy. It stops clockRunnable from scheduling its next tick, although a tick
     * already queued still runs once.
     */
    public boolean destroyed;
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar now = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat date = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                String dateTime = simpleDateFormat.format(now.getTime()) + " | " + date.format(now.getTime());
                // The view is checked for null because the clock chain can still run after
                // findViewById failed in onCreate.
                if (dateTimeView != null) dateTimeView.setText(dateTime);
                if (!destroyed) {
                    new Handler().postDelayed(clockRunnable, 20_000L);
                }
            } catch (Exception e) {
                Log.d("Robin", "Exception in setTime");
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A BACK press coming from the grid was already handled by the grid's key listener,
            // which set this flag. Consuming it here keeps the activity open; the next BACK, with
            // the flag clear, finishes.
            if (backToCategories) {
                backToCategories = false;
                return true;
            }
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == AppConfig.searchKeyCode) {
            showSearchDialog();
        } else if (keyCode == AppConfig.favouriteKeyCode) {
            try {
                if (displayList != null && channelGrid != null) {

                    // When nothing is selected, getSelectedItemPosition returns -1, Vector.get
                    // throws, and the catch below absorbs it, so the key does nothing.
                    Channel2 channel = displayList.get(channelGrid.getSelectedItemPosition());
                    if (channel != null) {
                        selectedName = channel.name;
                        if (favouritesMode) {
                            favouritesStore.remove(AppConfig.loginToken + selectedName);
                            displayList.clear();
                            allItems.clear();
                            ChannelRepository.favouriteIds.clear();
                            Vector<String> fChIds = favouritesStore.getAll();
                            for (String name : fChIds) {
                                try {
                                    if (name.startsWith(AppConfig.loginToken) && Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())) != null) {
                                        displayList.add(Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())));
                                        allItems.add(Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())));
                                        ChannelRepository.favouriteIds.add(Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())).name);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.d("M3uTvSeriesActivity", "onClick: " + displayList.size());
                            adapter.notifyDataSetChanged();
                            channelGrid.invalidate();
                            categoryList.clearFocus();
                            Toast.makeText(getBaseContext(),"Removed From Favorites.", Toast.LENGTH_LONG).show();
                            try {
                                positionIndex = 1;
                                totalCount = displayList.size();
                                if (countView != null) {
                                    countView.setText(positionIndex + " / " + totalCount);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Vector<String> allMoviesList = favouritesStore.getAll();
                            if (allMoviesList.contains(AppConfig.loginToken + selectedName)) {
                                favouritesStore.remove(AppConfig.loginToken + selectedName);
                                Toast.makeText(getBaseContext(),"Removed From Favorites.", Toast.LENGTH_LONG).show();
                            } else {
                                favouritesStore.add(AppConfig.loginToken + selectedName);
                                Toast.makeText(getBaseContext(),"Added To Favorites.", Toast.LENGTH_LONG).show();
                            }
                            refreshFavourites("yes");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every path except the consumed BACK press also passes the key to the default handling,
        // including BACK after finish().
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Records the item in history, then builds the launch intent for the player named by the
     * "appplayer" preference. The extras are the same for all three players; only the target
     * activity differs.
     */
    public final void playItem(Channel2 channel, int position) {
        try {
            // History is written before launching, and in its own try block, so a failed history
            // write does not stop playback.
            addToHistory(channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
            // With no stored value, the default "vodexoplayer" opens ExoNewMoviesPlayerActivity.
            // Any value other than the two checked strings opens VlcM3uMoviesActivity.
            final String appplayer = sharedPreferences.getString("appplayer", "vodexoplayer");
            Intent intent;
            if (appplayer.equals("vodijkplayer")) {
                intent = new Intent(this, IjkBoxPlayerActivity.class);
                intent.putExtra("url", channel.url);
                intent.putExtra("name", channel.name);
                intent.putExtra("description", "");
                intent.putExtra("orgName", channel.name);
                intent.putExtra("logo", channel.logo);
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", position);
                intent.putExtra("catIndex", categoryIndex);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", channel.name);
                intent.putExtra("mGenre", "");
                intent.putExtra("mYear", "");
                intent.putExtra("portal", "abnormal_series");
            } else if (appplayer.equals("vodexoplayer")) {
                intent = new Intent(this, ExoNewMoviesPlayerActivity.class);
                intent.putExtra("url", channel.url);
                intent.putExtra("name", channel.name);
                intent.putExtra("description", "");
                intent.putExtra("orgName", channel.name);
                intent.putExtra("logo", channel.logo);
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", position);
                intent.putExtra("catIndex", categoryIndex);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", channel.name);
                intent.putExtra("mGenre", "");
                intent.putExtra("mYear", "");
                intent.putExtra("portal", "abnormal_series");
            } else {
                intent = new Intent(this, VlcM3uMoviesActivity.class);
                intent.putExtra("url", channel.url);
                intent.putExtra("name", channel.name);
                intent.putExtra("description", "");
                intent.putExtra("orgName", channel.name);
                intent.putExtra("logo", channel.logo);
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", position);
                intent.putExtra("catIndex", categoryIndex);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", channel.name);
                intent.putExtra("mGenre", "");
                intent.putExtra("mYear", "");
                intent.putExtra("portal", "abnormal_series");
            }
            // Request code 99 does not match the 7274 check in onActivityResult, so returning from
            // a player does not reload favourites.
            startActivityForResult(intent, 99);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the token-prefixed name only if it is not already stored. Playing an item already in
     * history therefore neither duplicates it nor moves it within the stored order.
     */
    public final void addToHistory(Channel2 channel) {
        try {
            if (historyStore != null)
                if (!historyStore.getAll().contains(AppConfig.loginToken + channel.name))
                    historyStore.add(AppConfig.loginToken + channel.name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters allItems into displayList by a case-insensitive substring match, then resets the
     * count to "1 / N". For example, "ALP" keeps "Alpha" and "alphabet" but not "Beta", giving "1
     * / 2". An empty term leaves the grid unchanged.
     */
    public final void searchItems(String term) {
        if (term.length() != 0) {
            // filtering items
            displayList.clear();
            for (Channel2 channel : allItems) {
                if (channel.name.toLowerCase().contains(term.toLowerCase()))
                    displayList.add(channel);
            }
            adapter.notifyDataSetChanged();
            try {
                positionIndex = 1;
                totalCount = displayList.size();
                if (countView != null) {
                    countView.setText(positionIndex + " / " + totalCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds ChannelRepository.favouriteIds with the names of stored favourites for the current
     * token that still resolve in channelsByName. Only "yes", in any case, also notifies the
     * adapter and redraws the grid, which requires the adapter to exist.
     */
    public final void refreshFavourites(String update) {
        try {
            if (favouritesStore != null) {
                ChannelRepository.favouriteIds.clear();
                Vector<String> allMoviesList = favouritesStore.getAll();
                for (String name : allMoviesList) {
                    try {
                        if (name.startsWith(AppConfig.loginToken) && Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())) != null)
                            ChannelRepository.favouriteIds.add(Channel2.channelsByName.get(name.substring(AppConfig.loginToken.length())).name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (update.equalsIgnoreCase("yes")) {
                Log.d("M3uTvSeriesActivity", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteIds.size());
                adapter.notifyDataSetChanged();
                channelGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts displayList in place according to the stored sort preference; allItems keeps its load
     * order. With update true, it also notifies the adapter, redraws, and moves the selection to
     * the first item.
     */
    public final void sortItems(boolean update) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
            String prefName = sharedPreferences.getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            // The default, latest and rating options all leave the current order as it is; only
            // ascending and descending reorder the list.
            if (prefName.equals("stb_series_sort_default")) {
                // Keep the original order
            } else if (prefName.equals("stb_series_sort_latest")) {
                // No sorting for this option
            } else if (prefName.equals("stb_series_sort_rating")) {
                // No sorting for this option
            } else if (prefName.equals("stb_series_sort_ascending")) {
                // Orders by name ignoring case, for example "beta", "Alpha", "gamma" becomes
                // "Alpha", "beta", "gamma".
                Collections.sort(displayList, new Comparator() {
                    @Override
                    public int compare(Object chan1, Object chan2) {
                        try {
                            Channel2 m1 = (Channel2) chan1;
                            Channel2 m2 = (Channel2) chan2;
                            // If either name is null the comparator returns 0, so that pair counts
                            // as equal. The descending comparator below does the same, with its
                            // arguments swapped to reverse the order.
                            if (m1.name != null && m2.name != null)
                                return m1.name.compareToIgnoreCase(m2.name);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return 0;
                    }
                });
            } else if (prefName.equals("stb_series_sort_descending")) {
                Collections.sort(displayList, new Comparator() {
                    @Override
                    public int compare(Object chan1, Object chan2) {
                        try {
                            Channel2 m1 = (Channel2) chan1;
                            Channel2 m2 = (Channel2) chan2;
                            if (m1.name != null && m2.name != null)
                                return m2.name.compareToIgnoreCase(m1.name);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return 0;
                    }
                });
            }
            if (update) {
                adapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading indicator, then fills the lists for the selected repository group. The
     * filling happens in onPreExecute on the UI thread, and doInBackground does no work.
     */
    public class LoadCategoryTask extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {
            showLoading();
            try {
                historyMode = false;
                favouritesMode = false;
                // Category list position 2 maps to group 0, so position 5 loads categoryGroups
                // entry 3. An index out of range throws, the catch absorbs it, and the grid stays
                // empty.
                CategoryGroup categoryGroup = ChannelRepository.categoryGroups.get(categoryIndex - 2);
                displayList.addAll(categoryGroup.channels);
                allItems.addAll(categoryGroup.channels);
                // Passes true so the sorted list is drawn and selected right away, before
                // onPostExecute runs.
                sortItems(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String doInBackground(String... strings) {
            // Returns null at once, so onPostExecute follows as soon as the executor gets to this
            // task.
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            try {
                // Hides the indicator first, and the catch hides it again, so it goes away even if
                // a later step throws.
                hideLoading();
                adapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
                try {
                    totalCount = displayList.size();
                    if (countView != null) {
                        // Writes a fixed "1 / N", matching the selection reset to position 0 just
                        // above.
                        countView.setText("1 / " + totalCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                hideLoading();
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks the indicator up on each call rather than holding it in a field; the catch covers a
     * layout where it cannot be found or shown.
     */
    public void showLoading() {
        try {
            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoading() {
        try {
            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog with a text field. OK filters the current category through applySearch, and
     * Cancel only closes it.
     */
    public void showSearchDialog() {
        try {
            final Dialog searchDialog = new Dialog(this);
            View dialogView;
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                dialogView = getLayoutInflater().inflate(R.layout.series_search_dialog_tv, null);
            } else {
                dialogView = getLayoutInflater().inflate(R.layout.series_search_dialog, null);
            }
            EditText editTextView = dialogView.findViewById(R.id.search_et);
            Button okayButton = dialogView.findViewById(R.id.search_ok_button);
            Button cancelButton = dialogView.findViewById(R.id.search_cancel_button);

            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDialog.setContentView(dialogView);
            try {
                searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty field keeps the dialog open and shows a toast instead of searching,
                    // so searchItems is never called with an empty term from here.
                    if ((editTextView != null) && editTextView.getText().toString().isEmpty()) {
                        Toast.makeText(M3uTvSeriesActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (searchDialog.isShowing()) {
                        searchDialog.dismiss();
                    }
                    // The dialog is dismissed before filtering, and the text is read from the
                    // field after dismissal.
                    applySearch(M3uTvSeriesActivity.this, editTextView.getText().toString());
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchDialog.isShowing())
                        searchDialog.dismiss();
                }
            });
            searchDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a cancelable dialog with three checkboxes for default, ascending and descending order.
     * The stored preference decides which box starts checked, and each click saves its choice.
     */
    public final void showSortDialog() {
        try {
            final Dialog sortDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi))
                sortDialog.setContentView(R.layout.sort_option_m3u_dialog_tv);
            else {
                sortDialog.setContentView(R.layout.sort_option_m3u_dialog);
            }
            // Sets the window animation on the live attributes object before show() is called.
            sortDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            try {
                sortDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final CheckBox p1 = sortDialog.findViewById(R.id.p1_checkbox);
            final CheckBox p4 = sortDialog.findViewById(R.id.p4_checkbox);
            final CheckBox p5 = sortDialog.findViewById(R.id.p5_checkbox);
            SharedPreferences sharedPreferences = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
            String prefName = sharedPreferences.getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            Log.d("M3uTvSeriesActivity", "=>: " + prefName);
            // The latest and rating values have no checkbox, so with either of them stored the
            // dialog opens with every box unchecked.
            if (prefName.equals("stb_series_sort_default")) {
                p1.setChecked(true);
            } else if (prefName.equals("stb_series_sort_latest")) {
                // No checkbox for this option
            } else if (prefName.equals("stb_series_sort_rating")) {
                // No checkbox for this option
            } else if (prefName.equals("stb_series_sort_ascending")) {
                p4.setChecked(true);
            } else if (prefName.equals("stb_series_sort_descending")) {
                p5.setChecked(true);
            }
            // Choosing default clears the other two boxes and stores the preference but does not
            // re-sort; the current order stays until the list is next loaded and sorted.
            p1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    p4.setChecked(false);
                    p5.setChecked(false);
                    SharedPreferences sharedPreferences = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_default");
                    // commit writes synchronously, so the preference is already stored when
                    // sortItems reads it.
                    editor.commit();
                }
            });

            p4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    p1.setChecked(false);
                    p5.setChecked(false);
                    SharedPreferences sharedPreferences = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_ascending");
                    editor.commit();
                    // Re-sorts at once with update true, so the grid redraws and its selection
                    // returns to the first item.
                    applySort(M3uTvSeriesActivity.this,true);
                }
            });

            p5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    p1.setChecked(false);
                    p4.setChecked(false);
                    SharedPreferences sharedPreferences = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_descending");
                    editor.commit();
                    applySort(M3uTvSeriesActivity.this,true);
                }
            });

            sortDialog.setCancelable(true);
            sortDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static forwarder used by the sort button's listener; it only calls showSortDialog on the
     * given instance.
     */
    public static void onSortClicked(M3uTvSeriesActivity series) {
        series.showSortDialog();
    }

    /**
     * Static forwarder used by the search dialog's OK button; it passes the entered text to
     * searchItems.
     */
    public static void applySearch(M3uTvSeriesActivity series, String s) {
        series.searchItems(s);
    }
    /**
     * Static forwarder used by the ascending and descending checkboxes; it passes the update flag
     * to sortItems.
     */
    public static void applySort(M3uTvSeriesActivity series,boolean b) {
        series.sortItems(b);
    }
    @Override
    public void attachBaseContext(Context base) {

        // The activity runs on whatever context LocaleWrapper.wrap returns, and resources and
        // strings are resolved through it.
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so that the clock chain stops scheduling further ticks.
        destroyed = true;
        super.onDestroy();
    }
}
