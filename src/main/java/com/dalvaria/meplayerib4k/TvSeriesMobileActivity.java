/*
 * Shows a browsable grid of TV series: a category list on the left fills the grid, and moving the
 * selection in the grid fetches that series' details over HTTP into the info panel. All views
 * share one mutable list, seriesList, which every mode (All, Favourites, History, one category or
 * a search) clears and refills before telling seriesAdapter to redraw. Favourites and history are
 * kept as strings of AppConfig.loginToken followed by a stream id and are resolved through
 * SeriesItem.itemsById. A long press opens a confirm dialog to add, remove or delete, a tap opens
 * the detail screen, and the stored sort choice reorders seriesList through sortSeries.
 */
package com.dalvaria.meplayerib4k;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.live.AppConfig;
import app.live.SortKeys;
import app.live.ChannelRepository;
import app.live.adapter.CategoryAdapter4;
import app.live.adapter.SeriesGridAdapter;
import app.live.model.SeriesCategory;
import app.live.model.SeriesItem;
import app.live.storage.FavouritesStore;
import app.live.storage.HistoryStore;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import app.util.StringHelper;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import app.core.common.util.locale.LocaleWrapper;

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
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONObject;

public class TvSeriesMobileActivity extends AppCompatActivity {

    /**
     * Left-hand list; the click handler treats positions 0 to 2 as All, Favourites and History and
     * maps later positions to repository categories.
     */
    public ListView categoryList;
    /**
     * Grid backed by seriesAdapter over seriesList; tap, long press and selection each have their
     * own handler.
     */
    public GridView seriesGrid;
    /**
     * Shows "currentPosition / totalCount"; each write is null-guarded because the layout may lack
     * this view.
     */
    public TextView channelsCountText;
    /**
     * Adapter over seriesList itself, so every refill of that list must be followed by
     * notifyDataSetChanged to redraw.
     */
    public SeriesGridAdapter seriesAdapter;

    /**
     * The one list behind the grid; every mode clears and refills it in place so the adapter keeps
     * the same reference.
     */
    public Vector<SeriesItem> seriesList = new Vector<>();

    public HistoryStore historyManager;
    /**
     * Static so a single store is created and then reused by later instances of this activity.
     */
    public static FavouritesStore favouritesManager;

    /**
     * One-based index of the selected grid item, used only in the counter text.
     */
    public int currentPosition;
    /**
     * Number of items in seriesList at the last refill.
     */
    public int totalCount;

    /**
     * True while the grid shows history; makes a long press open the delete-from-history dialog.
     */
    public boolean showingHistory = false;
    /**
     * Set by a long press so the tap that may follow it does not open the detail screen; cleared
     * by the dialog buttons and by category selection.
     */
    public boolean suppressItemClick = false;
    /**
     * True while the grid shows favourites; makes a long press offer removal and makes a return
     * from the detail screen rebuild the list.
     */
    public boolean showingFavourites = false;
    /**
     * Set in onDestroy; stops clockTicker from posting itself again.
     */
    public boolean destroyed;
    /**
     * Stream id of the item last long-pressed; the favourite dialog buttons read it from this
     * field.
     */
    public String selectedStreamId = "";
    public EditText searchField;
    public ImageButton searchButton;

    /**
     * Updates the clock text and reposts itself every 20 seconds until destroyed is set.
     */
    public Runnable clockTicker;

    public TextView dateTimeText;

    public DisplayMetrics displayMetrics;
    /**
     * Read from a resource boolean; picks which window flags onCreate applies.
     */
    public boolean isTablet;

    /**
     * Static entry used by the sort dialog's handlers; passing true also refreshes the grid.
     */
    public static void applySortAndRefresh(TvSeriesMobileActivity series, boolean updateAdapter) {
        series.sortSeries(updateAdapter);
    }

    /**
     * Static entry used by the sort button's click handler.
     */
    public static void openSortDialog(TvSeriesMobileActivity activity) {
    activity.showSortDialog();
}

    /**
     * Handles the return from the detail screen opened by a grid tap; only the request code used
     * there is acted on.
     */
    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        StringHelper.logValues("onActivityResult req=", request, ", res=", result, "TvSeriesMobileActivity");
        // In favourites mode the whole list is rebuilt from the store; otherwise only the
        // favourite id list is rebuilt and the grid redrawn, since seriesList holds a category,
        // search or history view.
        if (request == 7274) {
            try {
                if (showingFavourites) {
                    seriesList.clear();
                    // favouriteIds is a shared static list; it is rebuilt here in step with
                    // seriesList.
                    ChannelRepository.favouriteIds.clear();
                    Vector<String> favourites = favouritesManager.getAll();
                    for (String fav : favourites) {
                        try {
                            // Keys from another login token are skipped. With token "abc", the key
                            // "abc42" gives the id "42", which must be in itemsById for the item
                            // to be shown.
                            if (fav.startsWith(AppConfig.loginToken)) {
                                if (SeriesItem.itemsById.get(fav.substring(AppConfig.loginToken.length())) != null) {
                                    seriesList.add(SeriesItem.itemsById.get(fav.substring(AppConfig.loginToken.length())));
                                    ChannelRepository.favouriteIds.add(SeriesItem.itemsById.get(fav.substring(AppConfig.loginToken.length())).streamId);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    Log.d("TvSeriesMobileActivity", "onClick: " + seriesList.size());
                    seriesAdapter.notifyDataSetChanged();
                    seriesGrid.invalidate();
                    categoryList.clearFocus();
                    try {
                        // The counter restarts at the first item because the list was just
                        // rebuilt.
                        currentPosition = 1;
                        totalCount = seriesList.size();
                        if (channelsCountText != null)
                            channelsCountText.setText(currentPosition + " / " + totalCount);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    refreshFavourites("yes");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds the screen, loads the first repository category into the grid and wires every list,
     * grid, search and sort handler; most of the state these handlers share is held in fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = this.getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        Log.d("TvSeriesMobileActivity", StringHelper.describeDisplay(getWindowManager().getDefaultDisplay(), displayMetrics, "onCreate: ").append(isTablet)
                .append(" ").append(displayMetrics.densityDpi).append(" ").append(displayMetrics.density).append(" ").append(displayMetrics.widthPixels).append(" ")
                .append(displayMetrics.heightPixels).toString());
        setContentView(R.layout.activity_tv_series_mobile);
        // Tablets get fullscreen, keep-screen-on and hidden system bars and action bar; other
        // devices only get fullscreen and keep-screen-on.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            // topLayout must be found before the Glide call, since both the target callbacks and
            // the catch block use it.
            topLayout = findViewById(R.id.top_relative_layout);
            // Loads the header background drawable through Glide; the load start and failure
            // callbacks fall back to a plain color.
            Glide.with(this).load(R.drawable.time_format_background).into(new CustomTarget() {
                @Override
                public void onResourceReady(Object obj, Transition transition) {
                    Drawable drawable = (Drawable) obj;
                    topLayout.setBackground (drawable);
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileActivity.this, R.color.colorSettingBackground));
                }

                // Nothing is reset when the load is cleared, so the last background stays in
                // place.
                @Override
                public void onLoadCleared(Drawable drawable) {

                }

            });
        } catch (Exception e_1) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e_1.printStackTrace ();
        }
        // Info panel views, filled by loadSeriesInfo when a grid item is selected.
        movieNameText = findViewById(R.id.movie_name_is);
        genreText = findViewById(R.id.genre);
        ageText = findViewById(R.id.age);
        yearText = findViewById(R.id.year);
        lengthText = findViewById(R.id.length);
        ratingBar = findViewById(R.id.rating_bar);
        directorText = findViewById(R.id.director);
        actorsText = findViewById(R.id.actors);
        descriptionText = findViewById(R.id.description);
        posterImage = findViewById(R.id.poster);

        seriesList.clear();

        historyManager = new HistoryStore(this);
        // The static store is built only once and reused by later instances of this activity.
        if (favouritesManager == null) {
            favouritesManager = new FavouritesStore(this);
        }

        // "no" because seriesAdapter does not exist yet; "yes" would call notifyDataSetChanged on
        // a null adapter.
        refreshFavourites("no");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Writes the clock once now, then hands further updates to clockTicker, which was built in
        // the constructor and so already exists here.
        try {
            dateTimeText = findViewById(R.id.vod_date_time);
            Calendar instance = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            // The text reads as "HH:mm | weekday, day. month name year".
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeText.setText(simpleDateFormat.format(instance.getTime()) + " | " + simpleDateFormat2.format(instance.getTime()));
            new Handler().postDelayed(clockTicker, 20000L);
        } catch (Exception exp4) {
            exp4.printStackTrace();
        }

        categoryList = findViewById(R.id.cat_list);
        seriesGrid = findViewById(R.id.vod_chan_list);
        channelsCountText = findViewById(R.id.channels_count);

        seriesGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    event.getAction();
                }

                return false;
            }
        });

        // Focus links so D-pad left and right move between the category list and the grid.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        seriesGrid.setNextFocusLeftId(R.id.cat_list);

        categoryList.setAdapter(new CategoryAdapter4(this, ChannelRepository.seriesCategoryNames()));

        categoryList.requestFocus();
        // Position 3 maps to category index 0, the same category loaded into the grid below.
        categoryList.setSelection(3);

        sortButton = findViewById(R.id.sort_btn);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSortDialog(TvSeriesMobileActivity.this);
            }
        });

        seriesList.clear();
        // When the repository has no categories, a new SeriesCategory is used rather than reading
        // index 0 of an empty list, which would throw.
        SeriesCategory seriesCategory = ChannelRepository.seriesCategories.isEmpty() ? new SeriesCategory("") : ChannelRepository.seriesCategories.get(0);
        seriesList.addAll(seriesCategory.items);

        // false because the adapter is created only afterwards; this call just reorders
        // seriesList.
        sortSeries(false);

        // The adapter gets seriesList itself, so later clear and refill calls show up after
        // notifyDataSetChanged.
        seriesAdapter = new SeriesGridAdapter(this, R.layout.category_text_item96, seriesList);
        seriesAdapter.notifyDataSetChanged();

        seriesGrid.setAdapter(seriesAdapter);
        totalCount = seriesList.size();

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    seriesList.clear();
                    // seriesList is cleared above for every case. All and the real categories fill
                    // it in their task's onPreExecute; Favourites and History fill it here.
                    if(position == 0) {
                        //All
                        AllSeriesTask allSeriesTask = new AllSeriesTask();
                        // execute() runs onPreExecute on this thread before returning, so
                        // seriesList is already filled when the count below is taken.
                        allSeriesTask.execute();
                    } else if(position == 1) {
                        //Favourites
                        ChannelRepository.favouriteIds.clear();
                        // Switching to favourites turns history mode off, which changes what a
                        // long press does.
                        showingHistory = false;
                        showingFavourites = true;
                        // Rebuilds favouriteIds at the same time as the grid list; keys of other
                        // tokens and ids missing from itemsById are skipped.
                        Vector<String> favourites = favouritesManager.getAll();
                        for(String fav : favourites) {
                            try {
                                // Stored keys are prefixed with the login token
                                if (fav.startsWith(AppConfig.loginToken)) {
                                    if (SeriesItem.itemsById.get(fav.substring(AppConfig.loginToken.length())) != null) {
                                        seriesList.add(SeriesItem.itemsById.get(fav.substring(AppConfig.loginToken.length())));
                                        ChannelRepository.favouriteIds.add(SeriesItem.itemsById.get(fav.substring(AppConfig.loginToken.length())).streamId);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        seriesAdapter.notifyDataSetChanged();
                        seriesGrid.invalidate();
                        // Moves the grid back to its first item for the new list.
                        seriesGrid.setSelection(0);
                    } else if(position == 2) {
                        // History
                        showingHistory = true;
                        showingFavourites = false;
                        Vector<String> history = historyManager.getAll();
                        // Walks the stored vector backwards, so its last entry appears first in
                        // the grid.
                        for(int i=history.size()-1; i>=0; i--) {
                            String stream_id = history.get(i);
                            try {
                                if (stream_id.startsWith(AppConfig.loginToken)) {
                                    if (SeriesItem.itemsById.get(stream_id.substring(AppConfig.loginToken.length())) != null) {
                                        seriesList.add(SeriesItem.itemsById.get(stream_id.substring(AppConfig.loginToken.length())));
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        seriesAdapter.notifyDataSetChanged();
                        seriesGrid.invalidate();
                        seriesGrid.setSelection(0);
                    } else {
                        // Positions from 3 on belong to repository categories; the task subtracts
                        // 3 to get the category index.
                        CategorySeriesTask categorySeriesTask = new CategorySeriesTask(position);
                        categorySeriesTask.execute();
                    }
                    try {
                        // Only the total is recomputed; the left number is whatever
                        // currentPosition last held until a grid item is selected.
                        totalCount = seriesList.size();
                        if (channelsCountText != null)
                            channelsCountText.setText(currentPosition + " / " + totalCount);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Moving in the category list clears a suppression left behind by a long
                    // press.
                    suppressItemClick = false;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A tap opens the detail screen for that item, passing its name, image, release date,
        // rating, trailer and stream id as extras.
        seriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Ignored right after a long press, while its dialog is handling the item.
                    if(suppressItemClick) return;
                    SeriesItem selectedSeries = seriesList.get(position);
                    Intent intent = new Intent(TvSeriesMobileActivity.this, TvSeriesMobileDetailActivity.class);

                    intent.putExtra("seriesName", selectedSeries.name);
                    intent.putExtra("seriesImage", selectedSeries.image);
                    intent.putExtra("releaseDate", selectedSeries.releaseDate);
                    intent.putExtra("seriesRating", selectedSeries.rating);
                    intent.putExtra("youtube", selectedSeries.youtube);
                    intent.putExtra("series_stream_id", selectedSeries.streamId);
                    // This request code is the one onActivityResult acts on.
                    startActivityForResult(intent, 7274);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // A long press opens a confirm dialog: delete from history in history mode, otherwise add
        // to or remove from favourites.
        seriesGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before any dialog opens; returning false leaves the event unconsumed, so
                // this flag keeps a later tap from opening the detail screen.
                suppressItemClick = true;
                if(showingHistory) {
                    final SeriesItem item = seriesList.get(position);
                    if(item == null) return false;

                    final Dialog historyDialog = new Dialog(TvSeriesMobileActivity.this);
                    View historyDeleteView = getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                    historyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    historyDialog.setContentView(historyDeleteView);
                    try {
                        historyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView deleteText = historyDeleteView.findViewById(R.id.history_text);
                    final Button deleteOkButton = historyDeleteView.findViewById(R.id.dialog_yes);
                    final Button deleteNoButton = historyDeleteView.findViewById(R.id.dialog_no);
                    // Not cancelable, so only the two buttons close it, and both clear
                    // suppressItemClick.
                    historyDialog.setCancelable(false);
                    deleteText.setText(getResources().getString(R.string.do_you_want_to_delete) + item.name + getResources().getString(R.string.from_history));
                    deleteOkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Removes the key in the same token-plus-id form that the history
                                // loops read.
                                historyManager.remove(AppConfig.loginToken+item.streamId);  // Remove From History

                                // Update List
                                seriesList.clear();
                                Vector<String> history = historyManager.getAll();
                                for (int i = history.size() - 1; i >= 0; i--) {
                                    String stream_id = history.get(i);
                                    try {
                                        if (stream_id.startsWith(AppConfig.loginToken)) {
                                            if (SeriesItem.itemsById.get(stream_id.substring(AppConfig.loginToken.length())) != null) {
                                                seriesList.add(SeriesItem.itemsById.get(stream_id.substring(AppConfig.loginToken.length())));
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                seriesAdapter.notifyDataSetChanged();
                                seriesGrid.invalidate();
                                categoryList.clearFocus();

                                try {
                                    currentPosition = 1;
                                    totalCount = seriesList.size();
                                    if (channelsCountText != null)
                                        channelsCountText.setText(currentPosition + " / " + totalCount);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                // Cleared before dismissing so taps work again once the dialog
                                // closes.
                                suppressItemClick = false;
                                if (historyDialog != null && historyDialog.isShowing()) {
                                    historyDialog.dismiss();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    deleteNoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                suppressItemClick = false;
                                if (historyDialog != null && historyDialog.isShowing()) {
                                    historyDialog.dismiss();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                    historyDialog.show();
                    return false;
                } else {
                    final SeriesItem item = seriesList.get(position);
                    if(item == null) return false;

                    final Dialog favDialog = new Dialog(TvSeriesMobileActivity.this);
                    View favView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                    favDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    favDialog.setContentView(favView);
                    try {
                        favDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView favText = favView.findViewById(R.id.fav_text);
                    final Button favOKButton = favView.findViewById(R.id.dialog_okay);
                    final Button favCancelButton = favView.findViewById(R.id.dialog_cancel);

                    // Stored in a field because the OK handlers read the id from here rather than
                    // from item.
                    selectedStreamId = item.streamId;

                    // The mode at long-press time fixes which dialog variant is built.
                    final boolean isFav = showingFavourites;
                    favDialog.setCancelable(false);
                    // In favourites view the action is always removal, followed by a rebuild of
                    // the favourites list and favouriteIds.
                    if (isFav) {
                        favText.setText(getResources().getString(R.string.do_you_want_to_remove) + item.name + getResources().getString(R.string.from_favourites));
                        favOKButton.setText(getResources().getString(R.string.remove));
                        favOKButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    favouritesManager.remove(AppConfig.loginToken + selectedStreamId);
                                    seriesList.clear();
                                    ChannelRepository.favouriteIds.clear();
                                    Vector<String> favourites = favouritesManager.getAll();
                                    for (String fav : favourites) {
                                        try {
                                            if(fav.startsWith(AppConfig.loginToken)) {
                                                if (SeriesItem.itemsById.get(fav.substring(AppConfig.loginToken.length())) != null) {
                                                    seriesList.add(SeriesItem.itemsById.get(fav.substring(AppConfig.loginToken.length())));
                                                    ChannelRepository.favouriteIds.add(SeriesItem.itemsById.get(fav.substring(AppConfig.loginToken.length())).streamId);
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    Log.d("TvSeriesMobileActivity", "onClick: " + seriesList.size());
                                    seriesAdapter.notifyDataSetChanged();
                                    seriesGrid.invalidate();
                                    categoryList.clearFocus();
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();

                                    try {
                                        currentPosition = 1;
                                        totalCount = seriesList.size();
                                        if (channelsCountText != null)
                                            channelsCountText.setText(currentPosition + " / " + totalCount);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Reset outside the try block, so taps work again even when the
                                // removal threw.
                                suppressItemClick = false;
                                if (favDialog.isShowing())
                                    favDialog.dismiss();
                            }
                        });
                        favCancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    suppressItemClick = false;
                                    if (favDialog.isShowing())
                                        favDialog.dismiss();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Outside favourites view, the result of StringHelper.containsFavourite
                        // for this id picks between remove and add wording.
                        Vector<String> favourites = favouritesManager.getAll();

                        if (StringHelper.containsFavourite(new StringBuilder().append(AppConfig.loginToken), selectedStreamId, favourites)) {
                            favText.setText(getResources().getString(R.string.do_you_want_to_remove)+item.name+getResources().getString(R.string.from_favourites));
                            favOKButton.setText(getResources().getString(R.string.remove));
                        } else {
                            favText.setText(getResources().getString(R.string.do_you_want_to_add)+item.name+getResources().getString(R.string.to_favourite));
                            favOKButton.setText(getResources().getString(R.string.add));
                        }

                        favOKButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The store is read again on click, so the add or remove choice
                                // follows the store at click time rather than at dialog-open time.
                                Vector<String> favourites = favouritesManager.getAll();
                                if (StringHelper.containsFavourite(new StringBuilder().append(AppConfig.loginToken), selectedStreamId, favourites)) {
                                    favouritesManager.remove(AppConfig.loginToken + selectedStreamId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                } else {
                                    favouritesManager.add(AppConfig.loginToken + selectedStreamId);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                }
                                // seriesList stays the same here; only favouriteIds is rebuilt and
                                // the grid redrawn.
                                refreshFavourites("yes");
                                suppressItemClick = false;
                                if (favDialog.isShowing())
                                    favDialog.dismiss();
                            }
                        });

                        favCancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    suppressItemClick = false;
                                    if (favDialog.isShowing())
                                        favDialog.dismiss();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }

                    favDialog.show();
                    return false;
                }
            }
        });

        // Moving the grid selection fetches details for that series into the info panel and
        // updates the counter.
        seriesGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    final SeriesItem selectedSeries = seriesList.get(position);
                    if (selectedSeries != null) {
                        try {
                            // A new map for each selection; loadSeriesInfo compares map identity
                            // to drop replies for earlier selections.
                            requestParams = new HashMap<>();
                            requestParams.clear();
                            // The form fields sent with the request: credentials from AppConfig,
                            // the action name and the series id.
                            requestParams.put("username", AppConfig.licenseKey);
                            requestParams.put("password", AppConfig.portalName);
                            requestParams.put("action", "get_series_info");
                            requestParams.put("series_id", selectedSeries.streamId);
                            loadSeriesInfo();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    try {
                        // Position is zero-based, so selecting the first item shows "1 /
                        // totalCount".
                        currentPosition = position + 1;
                        if (channelsCountText != null)
                            channelsCountText.setText(currentPosition + " / " + totalCount);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        LinearLayout searchDialog;
        searchField = findViewById(R.id.search_et);
        searchButton = findViewById(R.id.movie_drama_search_button);
        searchDialog = findViewById(R.id.search_dialog);

        // Shows a toast when the search text is empty; otherwise filters every series by the
        // trimmed text.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchField != null && StringHelper.isEmptyText(searchField)) {
                    Toast.makeText(TvSeriesMobileActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                } else {
                    filterSeries(searchField.getText().toString().trim());
                }
            }
        });

    }

    /**
     * Sets field defaults and builds clockTicker before onCreate, which posts the ticker's first
     * run.
     */
    public TvSeriesMobileActivity() {
        new Vector<>();
        suppressItemClick = false;
        showingFavourites = false;
        selectedStreamId = "";
        currentPosition = 0;
        title = "";
        cover = "";
        genre = "";
        plot = "";
        cast = "";
        director = "";
        releaseDate = "";
        rating = "";
        // Each run posts itself again after 20000 ms, so the clock text changes at most 20 seconds
        // late.
        clockTicker = new Runnable() {
            @Override
            public void run() {
                try {
                    Calendar instance = Calendar.getInstance();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                    if (dateTimeText != null) {
                        dateTimeText.setText(simpleDateFormat.format(instance.getTime()) + " | " + simpleDateFormat2.format(instance.getTime()));
                    }

                    // Once onDestroy sets destroyed, the chain ends after the run in progress.
                    if (!destroyed) {
                        new Handler().postDelayed(clockTicker, 20000L);
                    }
                    return;
                } catch (Exception ex) {
                    // A failure ends the chain here, since only the try block posts the next run.
                    Log.d("Arlo", "Exception in setTime");
                }
            }
        };
    }

    /**
     * Replaces seriesList with every repository series whose name holds searchKey, ignoring case;
     * "lost" matches "The Lost Room". An empty key returns early and leaves the list as it was.
     */
    public final void filterSeries(String searchKey) {

        if(searchKey.length() == 0) return;
        seriesList.clear();
        for(SeriesItem seriesItem : ChannelRepository.seriesItems) {
            if(seriesItem.name.toLowerCase().contains(searchKey.toLowerCase())) {
                seriesList.add(seriesItem);
            }
        }

        // Only the adapter is told of the change; the results keep repository order and are not
        // sorted.
        seriesAdapter.notifyDataSetChanged();
        try {
            currentPosition = 1;
            totalCount = seriesList.size();
            if (channelsCountText != null)
                channelsCountText.setText(currentPosition + " / " + totalCount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Rebuilds the shared favouriteIds list from the store; only "yes", in any case, also redraws
     * the grid, which needs seriesAdapter to exist.
     */
    public final void refreshFavourites(String load) {

        try {
            // With no store yet, favouriteIds is left as it was.
            if (favouritesManager != null) {
                ChannelRepository.favouriteIds.clear();
                Vector<String> favourites = favouritesManager.getAll();
                for (String fav : favourites) {
                    try {
                        if (fav.startsWith(AppConfig.loginToken)) {
                            if (SeriesItem.itemsById.get(fav.substring(AppConfig.loginToken.length())) != null) {
                                // Only ids present in SeriesItem.itemsById are added, so stored
                                // favourites of unloaded series are dropped from the list.
                                ChannelRepository.favouriteIds.add(SeriesItem.itemsById.get(fav.substring(AppConfig.loginToken.length())).streamId);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            if(load.equalsIgnoreCase("yes")) {
                Log.d("TvSeriesMobileActivity", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteIds.size());
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reorders seriesList in place by the stored sort choice; forUpdate also redraws the grid and
     * moves it to the first item, which needs the adapter to exist.
     */
    public final void sortSeries(boolean forUpdate) {
        try {

            SharedPreferences myPref = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
            String sort = myPref.getString("stb_series_sort_Pref_name", "stb_series_sort_default");

            // The default choice, and any value not matched below, keep the order in which the
            // list was filled.
            if(sort.equals("stb_series_sort_default")) {

            } else if(sort.equals("stb_series_sort_latest")) {
                Collections.sort(seriesList, new Comparator<SeriesItem>() {
                    @Override
                    public int compare(SeriesItem lhs, SeriesItem rhs) {
                        // Any exception in the comparison leaves 0, so that pair counts as equal.
                        int dateSort = 0;
                        try{
                            // Newest first. A date that is null or does not parse as
                            // "MM-dd-yyyy hh:mm:ss" sorts after all parsed dates.
                            dateSort = Long.compare(SortKeys.added(rhs.added), SortKeys.added(lhs.added));
                        }catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return dateSort;
                    }
                });
            } else if(sort.equals("stb_series_sort_rating")) {
                // Highest rating first; Collections.sort is stable, so equal ratings keep their
                // earlier order.
                Collections.sort(seriesList, new Comparator<SeriesItem>() {
                    @Override
                    public int compare(SeriesItem lhs, SeriesItem rhs) {
                        int ratingSort = 0;
                        try{
                            // Ratings are compared as numbers, highest first. A null or
                            // non-numeric rating sorts after all numeric ones.
                            ratingSort = Double.compare(SortKeys.rating(rhs.rating), SortKeys.rating(lhs.rating));
                        }catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return ratingSort;
                    }
                });
            } else if(sort.equals("stb_series_sort_ascending")) {
                Collections.sort(seriesList, new Comparator<SeriesItem>() {
                    @Override
                    public int compare(SeriesItem lhs, SeriesItem rhs) {
                        int ratingSort = 0;
                        try{
                            // A null name on either side counts as equal to anything.
                            if(lhs.name != null && rhs.name != null) {
                                ratingSort = lhs.name.compareToIgnoreCase(rhs.name);
                            }
                        }catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return ratingSort;
                    }
                });
            } else if(sort.equals("stb_series_sort_descending")) {
                Collections.sort(seriesList, new Comparator<SeriesItem>() {
                    @Override
                    public int compare(SeriesItem lhs, SeriesItem rhs) {
                        int ratingSort = 0;
                        try{
                            if(lhs.name != null && rhs.name != null) {
                                // Operands are swapped to give Z to A order, ignoring case.
                                ratingSort = rhs.name.compareToIgnoreCase(lhs.name);
                            }
                        }catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return ratingSort;
                    }
                });
            }

            // Callers pass false before the adapter exists and true once the grid is on screen.
            if(forUpdate) {
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
                seriesGrid.setSelection(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public RelativeLayout topLayout;
    public Button sortButton;

    /**
     * Info panel views filled by loadSeriesInfo for the selected series.
     */
    public TextView movieNameText;
    public TextView genreText;
    public TextView ageText;
    public TextView yearText;
    public TextView lengthText;
    public RatingBar ratingBar;
    public TextView directorText;
    public TextView actorsText;
    public TextView descriptionText;
    public ImageView posterImage;

    /**
     * Last parsed details; each one becomes "n/a" when the reply lacks its key.
     */
    public String title = "", cover = "", genre = "", plot = "", cast = "", director = "", releaseDate = "", rating = "";
    /**
     * Replaced with a new map on each grid selection; its identity marks which request is the
     * current one.
     */
    public HashMap<String, String> requestParams;
    /**
     * Created on first use in loadSeriesInfo and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    public void attachBaseContext(Context base) {
        // The activity runs on the context returned by LocaleWrapper.wrap, so its resources are
        // looked up through that wrapper.
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    /**
     * Posts the current requestParams as a form to the player API and fills the info panel from
     * the "info" object of the JSON reply.
     */
    public final void loadSeriesInfo() {
        // Captures the map at request time so the reply handler can tell whether a newer selection
        // has replaced it.
        final HashMap<String, String> sentParams = requestParams;
        // The URL is the login token with the legacy player API path appended.
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.loginToken+AppConfig.playerApiPathLegacy, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply for an earlier selection is ignored.
                if (sentParams != requestParams) return;
                try {
                    JSONObject seriesInfo = new JSONObject(response);
                    // A reply without an "info" object throws here and is caught below, leaving
                    // the panel as it was.
                    JSONObject infoObj = seriesInfo.getJSONObject("info");

                    // A missing key becomes "n/a"; a JSON null value comes back from getString as
                    // the text "null".
                    if(infoObj.has("name")) {
                        title = infoObj.getString("name");
                    } else {
                        title = "n/a";
                    }
                    if(infoObj.has("cover")) {
                        cover = infoObj.getString("cover");
                    } else {
                        cover = "n/a";
                    }
                    if(infoObj.has("genre")) {
                        genre = infoObj.getString("genre");
                    } else {
                        genre = "n/a";
                    }
                    if(infoObj.has("plot")) {
                        plot = infoObj.getString("plot");
                    } else {
                        plot = "n/a";
                    }
                    if(infoObj.has("cast")) {
                        cast = infoObj.getString("cast");
                    } else {
                        cast = "n/a";
                    }
                    if(infoObj.has("rating")) {
                       rating = infoObj.getString("rating");
                    } else {
                        rating = "n/a";
                    }
                    if(infoObj.has("director")) {
                        director = infoObj.getString("director");
                    } else {
                        director = "n/a";
                    }
                    if(infoObj.has("releaseDate")) {
                        releaseDate = infoObj.getString("releaseDate");
                    } else {
                        releaseDate = "n/a";
                    }

                    try {
                        // A cover of "n/a" is not empty, so it is still passed to Glide as a URL.
                        if(cover != null && !cover.isEmpty()) {
                            Glide.with(TvSeriesMobileActivity.this).load(cover).placeholder(R.drawable.placeholderblue1).into(posterImage);
                        } else {
                            Glide.with(TvSeriesMobileActivity.this).load(R.drawable.placeholderblue1).into(posterImage);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    movieNameText.setText(title);
                    // Age and length are cleared because this reply does not fill them.
                    ageText.setText("");
                    genreText.setText(genre);
                    yearText.setText(releaseDate);
                    lengthText.setText("");
                    directorText.setText("" + director);
                    actorsText.setText("" + cast);
                    descriptionText.setText(plot);
                    try {
                        Log.d("TvSeriesMobileActivity", "onCreateView: " + rating);
                        // null, "null", empty and "n/a" in any case all set the bar to 0.
                        if (rating != null && !"null".equals(rating) && !rating.isEmpty()) {
                            if(!rating.equalsIgnoreCase("N/A")) {
                                // The number is halved for the bar; "7.4" gives 3.7. Non-numeric
                                // text throws, is caught, and leaves the bar at its previous
                                // value.
                                float res = Float.parseFloat (rating) / 2;
                                Log.d("TvSeriesMobileActivity", "onCreateView: " + res);
                                ratingBar.setRating(res);
                            } else {
                                ratingBar.setRating(0);
                            }
                        } else {
                            ratingBar.setRating(0);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError vE) {
                // Failures are only logged; the panel keeps showing the previous series.
                StringHelper.logError(vE, StringHelper.newBuilder("Volley error : "), "TvSeriesMobileActivity");
            }
        }
        ) {
            // Declares the body as URL-encoded form fields.
            @Override
            public Map<String, String> getHeaders() {
                return StringHelper.singletonMap ("Content-Type","application/x-www-form-urlencoded");
            }
            @Override
            public Map<String, String> getParams() {
                // Sends no parameters when requestParams was null; otherwise returns a copy of the
                // map taken when the request was built.
                if(sentParams == null) return null;
                Map<String, String> params = new HashMap<>();
                Set<String> keys = sentParams.keySet();
                for(String key : keys) {
                    params.put(key, sentParams.get(key));
                }
                return params;
            }
        };
        // One queue per activity, created on the first request and reused after that.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    @Override
    public void onDestroy() {
        // Set first so a clockTicker run in progress does not post itself again.
        destroyed = true;
        // Stopping the queue stops any in-flight series info requests for this activity.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        // Back finishes the activity; the event still goes on to the superclass afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, keyEvent);

    }

    /**
     * Shows five checkboxes for the sort choices, with the stored one checked; picking an option
     * unchecks the others, saves the choice and, except for default, re-sorts the grid.
     */
    public final void showSortDialog() {
        try {
            final Dialog sortDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sortDialog.setContentView(R.layout.sort_option_dialog_tv);
            sortDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            try {
                sortDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final CheckBox default_sort = sortDialog.findViewById(R.id.p1_checkbox);
            final CheckBox latest_sort = sortDialog.findViewById(R.id.p2_checkbox);
            final CheckBox rating_sort = sortDialog.findViewById(R.id.p3_checkbox);
            final CheckBox asc_sort = sortDialog.findViewById(R.id.p4_checkbox);
            final CheckBox desc_sort = sortDialog.findViewById(R.id.p5_checkbox);

            // Same preferences file and key that sortSeries reads.
            SharedPreferences myPref = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
            String sort = myPref.getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            Log.d("TvSeriesMobileActivity", "=>: " + sort);
            // A stored value that matches none of these leaves every box unchecked.
            if(sort.equals("stb_series_sort_default")) {
                default_sort.setChecked(true);
            } else if(sort.equals("stb_series_sort_latest")) {
                latest_sort.setChecked(true);
            } else if(sort.equals("stb_series_sort_rating")) {
                rating_sort.setChecked(true);
            } else if(sort.equals("stb_series_sort_ascending")) {
                asc_sort.setChecked(true);
            } else if(sort.equals("stb_series_sort_descending")) {
                desc_sort.setChecked(true);
            }

            // Stores the default choice without re-sorting; sortSeries does not reorder the list
            // for this value anyway.
            default_sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    latest_sort.setChecked(false);
                    rating_sort.setChecked(false);
                    asc_sort.setChecked(false);
                    desc_sort.setChecked(false);
                    SharedPreferences myPref = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = myPref.edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_default");
                    // commit() writes before returning, so a later sortSeries call reads the new
                    // value.
                    editor.commit();
                }
            });
            latest_sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    default_sort.setChecked(false);
                    rating_sort.setChecked(false);
                    asc_sort.setChecked(false);
                    desc_sort.setChecked(false);
                    SharedPreferences myPref = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = myPref.edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_latest");
                    editor.commit();
                    // true, because the grid exists and the reordered list must be redrawn and
                    // reselected.
                    applySortAndRefresh(TvSeriesMobileActivity.this, true);
                }
            });
            rating_sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    default_sort.setChecked(false);
                    latest_sort.setChecked(false);
                    asc_sort.setChecked(false);
                    desc_sort.setChecked(false);
                    SharedPreferences myPref = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = myPref.edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_rating");
                    editor.commit();
                    applySortAndRefresh(TvSeriesMobileActivity.this, true);
                }
            });
            asc_sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    default_sort.setChecked(false);
                    latest_sort.setChecked(false);
                    rating_sort.setChecked(false);
                    desc_sort.setChecked(false);
                    SharedPreferences myPref = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = myPref.edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_ascending");
                    editor.commit();
                    applySortAndRefresh (TvSeriesMobileActivity.this, true);
                }
            });
            desc_sort.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    default_sort.setChecked(false);
                    latest_sort.setChecked(false);
                    rating_sort.setChecked(false);
                    asc_sort.setChecked(false);
                    SharedPreferences myPref = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = myPref.edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_descending");
                    editor.commit();
                    applySortAndRefresh(TvSeriesMobileActivity.this, true);
                }
            });

            // Back or a tap outside closes the dialog without changing the choice.
            sortDialog.setCancelable(true);
            sortDialog.show();
            
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads one repository category into the grid for a category list position of 3 or more.
     */
    public class CategorySeriesTask extends AsyncTask<String, Void, String> {
        /**
         * Adds one repository category's items to seriesList on the main thread before the task
         * runs, then refreshes the grid and selects the first item. Expects the caller to have
         * cleared seriesList first.
         */
        public int categoryIndex;
        public CategorySeriesTask(int categoryIndex) {
            this.categoryIndex = categoryIndex;
        }

        @Override
        public void onPreExecute() {
            try {
                showingHistory = false;
                showingFavourites = false;
                // The first three list entries are All, Favourites and History
                SeriesCategory seriesCategory = ChannelRepository.seriesCategories.get(categoryIndex - 3);
                seriesList.addAll(seriesCategory.items);
                // Runs on the main thread, so true refreshes the grid at once.
                sortSeries(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * No background work; returning null lets onPostExecute run straight away on the main
         * thread.
         */
        @Override
        public String doInBackground(String... params) {
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            try {
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
                seriesGrid.setSelection(0);
                totalCount = seriesList.size();
                if (channelsCountText != null)
                    channelsCountText.setText(currentPosition + " / " + totalCount);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Adds every series to seriesList on the main thread before the task runs, then refreshes the
     * grid and selects the first item. Expects the caller to have cleared seriesList first.
     */
    public class AllSeriesTask extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            try {
                showingHistory = false;
                showingFavourites = false;
                // Adds the repository's full series list in its stored order, before the sort
                // runs.
                seriesList.addAll(ChannelRepository.seriesItems);
                // Runs on the main thread, so true refreshes the grid at once.
                sortSeries(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public String doInBackground(String... params) {
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            try {
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
                seriesGrid.setSelection(0);
                totalCount = seriesList.size();
                if (channelsCountText != null)
                    channelsCountText.setText(currentPosition + " / " + totalCount);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
