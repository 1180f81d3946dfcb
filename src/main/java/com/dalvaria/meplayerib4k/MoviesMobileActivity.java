/*
 * Runs a movie browser in which a category list on the left decides what fills one shared Vector
 * of MovieItem, and that Vector backs the poster grid's MovieAdapter. Every view change clears the
 * Vector in place, refills it, optionally sorts it and notifies the adapter. Category positions 0,
 * 1 and 2 show all movies, favourites and history. Favourites and history are read from
 * FavouritesStore and HistoryStore entries keyed by AppConfig.loginToken plus the movie id, and
 * higher positions map to ChannelRepository.movieCategories, with any name containing "adult"
 * behind a PIN dialog. Tapping a movie posts a get_vod_info request through Volley and opens
 * MoviesM3uDetailActivity with the parsed fields; returning from it reloads favourite state. A
 * long press opens a dialog that toggles a favourite or deletes a history entry.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.live.AppConfig;
import app.live.SortKeys;
import app.live.ChannelRepository;
import app.live.adapter.CategoryAdapter4;
import app.live.adapter.MovieAdapter;
import app.live.model.MovieCategory;
import app.live.model.MovieItem;
import app.live.storage.FavouritesStore;
import app.live.storage.HistoryStore;
import com.android.volley.toolbox.Volley;

import app.core.common.util.locale.LocaleWrapper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.koringa.cloud.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoviesMobileActivity extends AppCompatActivity {

    /**
     * Left number of the "current / total" counter text; it starts at 0, and the search and
     * removal handlers set it to 1.
     */
    public int currentIndex = 0;
    /**
     * The one list the grid's adapter is bound to; every load mutates it in place (clear, then
     * add) instead of replacing it, so the adapter keeps seeing the same object.
     */
    public Vector<MovieItem> movies = new Vector<>();
    /**
     * Null until onCreate builds it after the first refreshFavourites and applySort calls, which
     * is why those early calls must not ask for a grid refresh.
     */
    public MovieAdapter movieAdapter;
    /**
     * Last category position tapped; sent to the detail screen as "catIndex" and used to pick the
     * branch in the category click handler.
     */
    public int selectedCategoryIndex;
    /**
     * True only after the History row is tapped; it makes a long press open the
     * delete-from-history dialog instead of the favourites dialog.
     */
    public boolean showingHistory = false;
    /**
     * Static, so every instance of this activity shares one store; it is created on the first
     * onCreate that finds it null, with that activity as its context.
     */
    public static FavouritesStore favourites;
    /**
     * Created fresh in each onCreate, unlike the shared favourites store.
     */
    public HistoryStore history;
    /**
     * Set by a long press and cleared by the dialog buttons or by moving the category selection;
     * while true, grid taps are ignored.
     */
    public boolean longPressed = false;
    /**
     * True only while the Favourites row is shown; it chooses the remove-only dialog, is sent as
     * "isFav", and decides whether onActivityResult rebuilds the grid.
     */
    public boolean showingFavourites = false;
    /**
     * Id of the movie last long-pressed outside the history view; the favourites dialog's yes
     * handler reads it when clicked, not when the dialog opens.
     */
    public String selectedStreamId = "";
    /**
     * Form fields for the next details request; replaced with a new map on each grid tap before
     * openMovieDetails captures it.
     */
    public HashMap<String, String> requestParams;
    /**
     * Created on first use in openMovieDetails and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    public Button sortButton;

    public GridView channelGrid;
    public ListView categoryList;

    public RelativeLayout topLayout;
    public EditText searchInput;
    public ImageButton searchButton;
    /**
     * Number of items in movies, written whenever the counter text is redrawn.
     */
    public int totalCount;
    public TextView countText;
    /**
     * Set in onDestroy; the clock runnable checks it to stop rescheduling itself.
     */
    public boolean destroyed;

    /**
     * Read from a boolean resource so the layout qualifiers decide it; it selects the extra window
     * setup in onCreate.
     */
    public boolean isTablet;
    public TextView dateTimeText;

    // Refreshes the clock text every 20 seconds until the activity is destroyed.
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                // Reads the time once so both parts of the text come from the same instant.
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                SimpleDateFormat df1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                // The text is "time | long date", built from the two patterns above, and is
                // skipped if the view was never found.
                if (dateTimeText != null)
                    dateTimeText.setText(df.format(c.getTime()) + " | " + df1.format(c.getTime()));
                // Each run posts the next one 20 seconds later, so the chain continues until
                // destroyed is set; the runnable is posted on a new Handler bound to the calling
                // thread's looper.
                if (!destroyed) {
                    new Handler().postDelayed(clockUpdater, (20 * 1000));
                }
            } catch (Exception e) {
                // An exception thrown before the postDelayed call ends the refresh chain, since
                // nothing posts the runnable again.
                Log.d("Jorin", "Exception in setTime");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before setContentView because the window flags chosen below depend on it.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        setContentView(R.layout.activity_movies_mobile);

        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // Glide loads the header background drawable asynchronously into a CustomTarget, so
            // topLayout gets a solid setting color while loading or on failure and the drawable
            // once ready.
            Glide.with(this).load(Integer.valueOf(R.drawable.time_format_background)).into(new CustomTarget<Drawable>() {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(MoviesMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    Drawable drawable = resource;
                    topLayout.setBackground(drawable);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(MoviesMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });
        } catch (Exception e) {
            // Covers a synchronous throw from the Glide call itself by applying the same solid
            // color the target uses on failure.
            topLayout.setBackgroundColor(ContextCompat.getColor(MoviesMobileActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        final TextView movieNameTextView = (TextView) findViewById(R.id.movie_name_is);
        final TextView textViewGenre = (TextView) findViewById(R.id.genre);
        final TextView textViewYear = (TextView) findViewById(R.id.age);
        final TextView textViewRatedNumber = (TextView) findViewById(R.id.year);
        final TextView textViewDuration = (TextView) findViewById(R.id.length);
        final RatingBar ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        final TextView textViewStars = (TextView) findViewById(R.id.director);
        final TextView textViewDirector = (TextView) findViewById(R.id.actors);
        final TextView description = (TextView) findViewById(R.id.description);
        final ImageView imageView = (ImageView) findViewById(R.id.poster);

        movies.clear();

        // Tablets also hide the action bar and system UI; both branches keep the screen on and go
        // full screen.
        if (isTablet) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            // The clock text is set right away; the runnable only takes over after its first
            // 20-second delay.
            dateTimeText = findViewById(R.id.vod_date_time);

            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            SimpleDateFormat df1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeText.setText(df.format(c.getTime()) + " | " + df1.format(c.getTime()));

            new Handler().postDelayed(clockUpdater, (20 * 1000));


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Keeps the soft keyboard closed on entry even though the layout has a search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Only the first instance creates the store; later instances reuse the shared one.
        if (favourites == null) {
            favourites = new FavouritesStore(MoviesMobileActivity.this);
        }

        history = new HistoryStore(MoviesMobileActivity.this);

        // Must be "no" here: movieAdapter is assigned further down, so the refresh branch would
        // reach a null adapter; this call only rebuilds ChannelRepository.favouriteIds.
        refreshFavourites("no");


        sortButton = findViewById(R.id.sort_btn);
        // Opens the same sort dialog that the static openSortDialog wrapper opens.
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
            }
        });


        categoryList = (ListView) findViewById(R.id.cat_list);
        channelGrid = (GridView) findViewById(R.id.vod_chan_list);

        countText = findViewById(R.id.channels_count);

        // D-pad right from the category list moves focus into the grid and left returns, so the
        // two lists can be reached with remote-style navigation.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        channelGrid.setNextFocusLeftId(R.id.cat_list);


        categoryList.setAdapter(new CategoryAdapter4(this, ChannelRepository.getCategories()));
        categoryList.requestFocus();
        // Position 3 is the row the click handler maps to movieCategories index 0, which matches
        // the initial grid fill below.
        categoryList.setSelection(3);

        movies.clear();
        // Falls back to a newly built MovieCategory when movieCategories is empty, so get(0) is
        // never called on an empty list.
        final MovieCategory category = ChannelRepository.movieCategories.isEmpty() ? new MovieCategory("") : ChannelRepository.movieCategories.get(0);
        movies.addAll(category.items);
        // Sorts without refreshing because the adapter is created on the next line, already bound
        // to the sorted list.
        applySort(false);
        movieAdapter = new MovieAdapter(this, R.layout.category_text_item96, movies);
        movieAdapter.notifyDataSetChanged();
        channelGrid.setAdapter(movieAdapter);


        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Every branch starts from a cleared list; which branch refills it depends on the
            // tapped position, and the count below is written once synchronously after the branch.
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                try {

                    movies.clear();
                    selectedCategoryIndex = pos;

                    // Positions 0 to 2 are fixed rows, All, Favourites and History; position 3 and
                    // above index movieCategories.
                    if (pos == 0) {
                        // All
                        new AllMoviesLoadTask().execute();
                    } else if (pos == 1) {
                        // Favourites
                        ChannelRepository.favouriteIds.clear();
                        showingHistory = false;
                        showingFavourites = true;
                        for (String fav : favourites.getAll()) {
                            try {
                                // Entries are loginToken plus movie id: with token "abc", the
                                // entry "abc42" yields id "42", which is looked up in
                                // MovieItem.byId. Entries with another prefix or an id no longer
                                // in byId are skipped.
                                if (fav.startsWith(AppConfig.loginToken) && MovieItem.byId.get(fav.substring(AppConfig.loginToken.length())) != null) {
                                    movies.add(MovieItem.byId.get(fav.substring(AppConfig.loginToken.length())));
                                    ChannelRepository.favouriteIds.add(MovieItem.byId.get(fav.substring(AppConfig.loginToken.length())).id);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        movieAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        // Scrolls back to the first item, since the list content was replaced.
                        channelGrid.setSelection(0);
                    } else if (pos == 2) {
                        // History
                        showingHistory = true;
                        showingFavourites = false;

                        try {
                            Vector<String> histtory = history.getAll();
                            // Walks the stored entries from the end, so the last stored entry is
                            // shown first.
                            for (int i = histtory.size() - 1; i >= 0; i--) {

                                String histDataId = histtory.get(i);

                                if (histDataId.startsWith(AppConfig.loginToken) && MovieItem.byId.get(histDataId.substring(AppConfig.loginToken.length())) != null) {
                                    movies.add(MovieItem.byId.get(histDataId.substring(AppConfig.loginToken.length())));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        movieAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        channelGrid.setSelection(0);
                    } else {
                        showingHistory = false;
                        showingFavourites = false;
                        // Subtracts the three fixed rows: position 3 maps to index 0, and position
                        // 5 maps to index 2.
                        MovieCategory category1 = ChannelRepository.movieCategories.get(pos - 3);

                        // Any name containing "adult" in any case, such as "Adult Movies", goes
                        // through the PIN dialog instead of loading directly.
                        if (category1.name.toLowerCase().contains("adults") || category1.name.toLowerCase().contains("adult")) {
                            // Adult category
                            unlockCategory(category1);
                        } else {
                            // The task fills and sorts the list in onPreExecute, which runs
                            // synchronously inside execute, so the items are present before the
                            // count below is taken.
                            new CategoryLoadTask(category1).execute();
                        }
                    }

                    // The count is taken right after the branch above. For All and normal
                    // categories the list is already filled by the task's onPreExecute, and for
                    // adult categories it is filled after the PIN; the tasks set it again.
                    try {
                        totalCount = movies.size();
                        if (countText != null)
                            countText.setText(currentIndex + " / " + totalCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Moving the category selection clears longPressed, so focus changes also release the grid
        // tap lock.
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    longPressed = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {

                    // Blocks the tap that can follow a long press, because the long-click handler
                    // returns false and does not consume the gesture.
                    if (longPressed) return;

                    // The position indexes movies directly, which is valid because the adapter
                    // shows that same list.
                    final MovieItem movie = movies.get(position);

                    // openMovieDetails keeps the map held in this field for the POST body, so it
                    // must be filled before openMovieDetails queues the request.
                    requestParams = new HashMap<String, String>();


                    requestParams.clear();
                    requestParams.put("username", AppConfig.licenseKey);
                    requestParams.put("password", AppConfig.portalName);
                    requestParams.put("action", "get_vod_info");
                    // The server is asked about this movie by its id; the other fields come from
                    // AppConfig on every request.
                    requestParams.put("vod_id", movie.id);

                    openMovieDetails(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        channelGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

                // Stays true until a dialog button or a category selection clears it.
                longPressed = true;

                // The dialog is chosen by the current view: in History the only action is delete,
                // otherwise it is add or remove favourite.
                if (showingHistory) {
                    final MovieItem item = movies.get(pos);
                    if (item != null) {

                        final Dialog prefDialog = new Dialog(MoviesMobileActivity.this);
                        LayoutInflater li = getLayoutInflater();
                        View view = li.inflate(R.layout.app_history_dialog, null);
                        prefDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        prefDialog.setContentView(view);
                        try{
                        prefDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                        TextView textView = (TextView) view.findViewById(R.id.history_text);
                        Button yesButton = (Button) view.findViewById(R.id.dialog_yes);
                        Button noButton = (Button) view.findViewById(R.id.dialog_no);
                        // Not cancelable so that only the two buttons close it, and both clear
                        // longPressed; a back-press dismissal would leave grid taps blocked.
                        prefDialog.setCancelable(false);


						// The message is two string resources wrapped around the movie title.
						textView.setText(
                                getResources().getString(R.string.do_you_want_to_delete) + item.title + getResources().getString(R.string.from_history));
                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {

                                    // Deletes the same loginToken plus id key format the history
                                    // list is built from, then rebuilds the visible list in the
                                    // same reverse order.
                                    history.remove(AppConfig.loginToken + item.id);

                                    movies.clear();

                                    Vector<String> h = history.getAll();
                                    for (int i = h.size() - 1; i >= 0; i--) {

                                        String histDataId = h.get(i);

                                        if (histDataId.startsWith(AppConfig.loginToken) && MovieItem.byId.get(histDataId.substring(AppConfig.loginToken.length())) != null) {
                                            movies.add(MovieItem.byId.get(histDataId.substring(AppConfig.loginToken.length())));
                                        }
                                    }

                                    movieAdapter.notifyDataSetChanged();
                                    channelGrid.invalidate();
                                    categoryList.clearFocus();

                                    try {
                                        // After a removal the counter reads "1 / n", where n is
                                        // the remaining history size.
                                        currentIndex = 1;
                                        totalCount = movies.size();
                                        if (countText != null)
                                            countText.setText(currentIndex + " / " + totalCount);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    longPressed = false;
                                    if (prefDialog != null && prefDialog.isShowing()) {
                                        prefDialog.dismiss();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                try {

                                    longPressed = false;
                                    if (prefDialog != null && prefDialog.isShowing()) {
                                        prefDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        prefDialog.show();
                    }
                } else {

                    // Outside History, the favourites dialog is used both in normal views and in
                    // the Favourites view, with different button wiring.
                    final MovieItem item = movies.get(pos);
                    if (item != null) {

                        final Dialog prefDialog = new Dialog(MoviesMobileActivity.this);
                        LayoutInflater li = getLayoutInflater();
                        View view = li.inflate(R.layout.app_fav_dialog, null);
                        prefDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        prefDialog.setContentView(view);
                        try{
                        prefDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                        TextView textView = (TextView) view.findViewById(R.id.fav_text);
                        Button yesButton = (Button) view.findViewById(R.id.dialog_okay);
                        Button noButton = (Button) view.findViewById(R.id.dialog_cancel);
                        prefDialog.setCancelable(false);
                        // Kept in a field, so the yes handler acts on this item even though the
                        // listener is created here.
                        selectedStreamId = item.id;
                        // In normal views the dialog toggles: the label says remove if the key is
                        // already stored and add otherwise.
                        if (!showingFavourites) {
                            Vector<String> favouriteIds = favourites.getAll();
                            if (favouriteIds.contains(AppConfig.loginToken + selectedStreamId)) {
                                textView.setText(getResources().getString(R.string.do_you_want_to_remove) + item.title + getResources().getString(R.string.from_favourites));
                                yesButton.setText(getResources().getString(R.string.remove));
                            } else {
                                textView.setText(getResources().getString(R.string.do_you_want_to_add) + item.title + getResources().getString(R.string.to_favourite));
                                yesButton.setText(getResources().getString(R.string.add));
                            }

                            yesButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Membership is checked again at click time, so the action
                                    // matches the store even if it changed while the dialog was
                                    // open.
                                    Vector<String> mFavouritesIds = favourites.getAll();
                                    if (mFavouritesIds.contains(AppConfig.loginToken + selectedStreamId)) {
                                        favourites.remove(AppConfig.loginToken + selectedStreamId);
                                        Toast.makeText(MoviesMobileActivity.this.getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                    } else {
                                        favourites.add(AppConfig.loginToken + selectedStreamId);
                                        Toast.makeText(MoviesMobileActivity.this.getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                    }

                                    // Rebuilds favouriteIds and redraws the grid; the list items
                                    // themselves do not change in a normal view.
                                    refreshFavourites("yes");

                                    longPressed = false;
                                    if (prefDialog != null && prefDialog.isShowing()) {
                                        prefDialog.dismiss();
                                    }
                                }
                            });

                        } else {
                            // In the Favourites view every item is already a favourite, so the
                            // dialog only offers removal.
                            textView.setText(getResources().getString(R.string.do_you_want_to_remove) + item.title + getResources().getString(R.string.from_favourites));
                            yesButton.setText(getResources().getString(R.string.remove));

                            yesButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // After removing, the visible list and favouriteIds are
                                    // rebuilt from the store, so the removed movie disappears from
                                    // the grid.
                                    favourites.remove(AppConfig.loginToken + selectedStreamId);
                                    movies.clear();

                                    ChannelRepository.favouriteIds.clear();
                                    for (String fav : favourites.getAll()) {
                                        try {
                                            if (fav.startsWith(AppConfig.loginToken) && MovieItem.byId.get(fav.substring(AppConfig.loginToken.length())) != null) {
                                                movies.add(MovieItem.byId.get(fav.substring(AppConfig.loginToken.length())));
                                                ChannelRepository.favouriteIds.add(MovieItem.byId.get(fav.substring(AppConfig.loginToken.length())).id);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }


                                    Log.d("MoviesMobileActivity", "onClick: " + movies.size());

                                    movieAdapter.notifyDataSetChanged();
                                    channelGrid.invalidate();
                                    categoryList.clearFocus();
                                    Toast.makeText(MoviesMobileActivity.this.getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();

                                    try {
                                        currentIndex = 1;
                                        totalCount = movies.size();
                                        if (countText != null)
                                            countText.setText(currentIndex + " / " + totalCount);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    longPressed = false;
                                    if (prefDialog != null && prefDialog.isShowing()) {
                                        prefDialog.dismiss();
                                    }
                                }
                            });
                        }
                        // Cancel only dismisses the dialog and releases the tap lock; the store is
                        // unchanged.
                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {

                                    longPressed = false;
                                    if (prefDialog.isShowing()) {
                                        prefDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        prefDialog.show();
                    }
                }

                // Returning false leaves the long press unconsumed, which is why the click handler
                // checks longPressed.
                return false;
            }
        });

        channelGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        searchInput = findViewById(R.id.search_et);
        searchButton = findViewById(R.id.movie_drama_search_button);
        LinearLayout searchLayout = findViewById(R.id.search_dialog);

        searchButton.setOnClickListener(new View.OnClickListener() {
            // Text that is only spaces passes this emptiness check, trims to "", and searchMovies
            // then returns without changing the list.
            @Override
            public void onClick(View view) {

                if (searchInput != null) {
                    if (searchInput.getText().toString().isEmpty()) {
                        Toast.makeText(MoviesMobileActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                searchMovies(searchInput.getText().toString().trim());
            }
        });
    }

    /**
     * Shows a PIN dialog and appends the category's items to the already cleared list only when
     * the entered text equals AppConfig.parentPassword; a wrong PIN keeps the dialog open for
     * another try.
     */
    public void unlockCategory(final MovieCategory category) {
        try {
            final Dialog dialog = new Dialog(this);

            LayoutInflater li = getLayoutInflater();
            View view = li.inflate(R.layout.lock_dialog, null);

            final EditText mEditText = (EditText) view.findViewById(R.id.lock_et);
            Button button1 = (Button) view.findViewById(R.id.lock_ok_button);
            Button button2 = (Button) view.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try{
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception e) {
            e.printStackTrace();
        }
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rejects input that is empty or only whitespace before any comparison with
                    // the stored PIN.
                    if (mEditText.getText().toString().trim().equals("") || mEditText.getText().toString().isEmpty()) {
                        Toast.makeText(MoviesMobileActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        // Compares the untrimmed text, so a correct PIN typed with surrounding
                        // spaces fails here, because only the emptiness check trims.
                        if (mEditText.getText().toString().equals(AppConfig.parentPassword)) {

                            // Appends without calling applySort, so adult categories keep the
                            // repository's item order.
                            movies.addAll(category.items);

                            movieAdapter.notifyDataSetChanged();
                            channelGrid.setSelection(0);
                            totalCount = movies.size();
                            if (countText != null)
                                countText.setText(currentIndex + " / " + totalCount);

                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {

                            Toast.makeText(MoviesMobileActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // Cancelling leaves the grid empty, because the click handler cleared it before
            // opening this dialog.
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null && dialog.isShowing()) {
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
     * Loads one category: onPreExecute appends and sorts the items on the UI thread and notifies
     * the grid, right after the caller's clear.
     */
    public class CategoryLoadTask extends AsyncTask<String, Void, String> {
        /**
         * The category whose items onPreExecute appends; set once by the constructor.
         */
        public MovieCategory category;

        public CategoryLoadTask(MovieCategory category) {
            this.category = category;
        }

        @Override
        public void onPreExecute() {

            try {

                movies.addAll(category.items);

                applySort(true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String doInBackground(String... params) {

            return null;
        }


        @Override
        public void onPostExecute(String result) {

            try {
                movieAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
                totalCount = movies.size();
                if (countText != null)
                    countText.setText(currentIndex + " / " + totalCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Filters ChannelRepository.allMovies by a case-insensitive substring of the title; searching
     * "sea" matches both "Deep Sea" and "SEASON". Results keep allMovies order and are not passed
     * through applySort.
     */
    public final void searchMovies(String search) {

        // An empty query returns before the clear, so the current list stays on screen.
        if (search.length() == 0) return;

        movies.clear();

        for( MovieItem movie : ChannelRepository.allMovies ) {
            if( movie.title.toLowerCase().contains(search.toLowerCase()) ) movies.add( movie );
        }

        movieAdapter.notifyDataSetChanged();

        try {
            // After a search the counter reads "1 / n", where n is the number of matches.
            currentIndex = 1;
            totalCount = movies.size();
            if (countText != null)
                countText.setText(currentIndex + " / " + totalCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts movies in place by the sort name saved in SharedPreferences. The default name leaves
     * the current order untouched, so choosing default again does not restore an earlier order.
     * With refresh true it also notifies the adapter and scrolls the grid to the top, which needs
     * movieAdapter to exist.
     */
    public final void applySort(boolean refresh) {

        try {

            // Read on every call, so a sort chosen in the dialog applies to later loads as well;
            // when no name is saved the default is returned.
            String sortName = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE).getString("stb_sort_Pref_name", "stb_sort_default");
            if (!sortName.equals("stb_sort_default")) {
                if (sortName.equals("stb_sort_latest")) {
                    // Collections.sort is stable, and items with no date or one that fails to
                    // parse sort after all others, keeping their relative order.
                    Collections.sort(movies, new Comparator() {
                        public int compare(Object em1, Object em2) {
                            MovieItem emp1 = (MovieItem) em1;
                            MovieItem emp2 = (MovieItem) em2;
                            try {
                                // The result is newest first because emp2 is compared to emp1.
                                return Long.compare(SortKeys.added(emp2.addedDate), SortKeys.added(emp1.addedDate));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });
                } else if (sortName.equals("stb_sort_rating")) {
                    Collections.sort(movies, new Comparator() {
                        public int compare(Object em1, Object em2) {
                            MovieItem emp1 = (MovieItem) em1;
                            MovieItem emp2 = (MovieItem) em2;
                            try {
                                // Ratings compare as numbers, highest first. A null or
                                // non-numeric rating sorts after all numeric ones.
                                return Double.compare(SortKeys.rating(emp2.rating), SortKeys.rating(emp1.rating));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });
                } else if (sortName.equals("stb_sort_ascending")) {
                    Collections.sort(movies, new Comparator() {
                        public int compare(Object em1, Object em2) {
                            MovieItem emp1 = (MovieItem) em1;
                            MovieItem emp2 = (MovieItem) em2;
                            try {
                                // If either title is null the pair compares as equal and keeps its
                                // relative order.
                                if (emp1.title != null && emp2.title != null) {
                                    // Ascending and case-insensitive, so "apple" sorts before
                                    // "Banana".
                                    return emp1.title.compareToIgnoreCase(emp2.title);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });
                } else if (sortName.equals("stb_sort_descending")) {
                    Collections.sort(movies, new Comparator() {
                        public int compare(Object em1, Object em2) {
                            MovieItem emp1 = (MovieItem) em1;
                            MovieItem emp2 = (MovieItem) em2;
                            try {
                                if (emp1.title != null && emp2.title != null) {
                                    // The arguments are swapped compared with the ascending case,
                                    // giving Z to A order.
                                    return emp2.title.compareToIgnoreCase(emp1.title);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });
                }
            }

            // Callers pass false while the adapter does not exist yet or when they notify it
            // themselves.
            if (refresh) {
                movieAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads every movie: onPreExecute clears both view flags, appends ChannelRepository.allMovies
     * and sorts, and onPostExecute redraws and updates the count; doInBackground does no work.
     */
    public class AllMoviesLoadTask extends AsyncTask<String, Void, String> {
        AllMoviesLoadTask() {
        }

        @Override
        public void onPreExecute() {
            try {
                showingHistory = false;
                showingFavourites = false;

                // Appends to the list the click handler has just cleared, so the grid shows
                // allMovies once.
                movies.addAll( ChannelRepository.allMovies );

                applySort(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String doInBackground(String... params) {
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            try {
                movieAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
                totalCount = movies.size();
                if (countText != null)
                    countText.setText(currentIndex + " / " + totalCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Rebuilds ChannelRepository.favouriteIds from the stored favourites, keeping only entries
     * with the current loginToken prefix whose id is in MovieItem.byId. "yes", matched
     * case-insensitively, also redraws the grid, which needs movieAdapter to exist.
     */
    public final void refreshFavourites(String reloadListView) {

        try {

            // Without a store the id list is left as it was rather than cleared.
            if (favourites != null) {

                ChannelRepository.favouriteIds.clear();

                for (String fav : favourites.getAll()) {
                    try {
                        if (fav.startsWith(AppConfig.loginToken) && MovieItem.byId.get(fav.substring(AppConfig.loginToken.length())) != null) {
                            ChannelRepository.favouriteIds.add(MovieItem.byId.get(fav.substring(AppConfig.loginToken.length())).id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (reloadListView.equalsIgnoreCase("yes")) {
                Log.d("MoviesMobileActivity", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteIds.size());

                movieAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Log.d("MoviesMobileActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);

        // 7274 is the request code openMovieDetails starts the detail screen with; resultCode is
        // not checked, so any return with that code reloads.
        if (requestCode == 7274) {
            try {

                // In the Favourites view the grid itself is rebuilt from the store, so it matches
                // whatever the store now holds.
                if (showingFavourites) {
                    if (favourites == null) return;

                    movies.clear();

                    ChannelRepository.favouriteIds.clear();
                    for (String fav : favourites.getAll()) {
                        try {
                            if (fav.startsWith(AppConfig.loginToken) && MovieItem.byId.get(fav.substring(AppConfig.loginToken.length())) != null) {
                                movies.add(MovieItem.byId.get(fav.substring(AppConfig.loginToken.length())));
                                ChannelRepository.favouriteIds.add(MovieItem.byId.get(fav.substring(AppConfig.loginToken.length())).id);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    movieAdapter.notifyDataSetChanged();
                    channelGrid.invalidate();
                    categoryList.clearFocus();

                    try {
                        currentIndex = 1;
                        totalCount = movies.size();
                        if (countText != null)
                            countText.setText(currentIndex + " / " + totalCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // In other views only the favourite ids are refreshed and the grid redrawn;
                    // the list items stay the same.
                    refreshFavourites("yes");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    /**
     * Posts the form in requestParams to AppConfig.loginToken plus AppConfig.playerApiPathAlt,
     * parses the "info" and "movie_data" objects, and starts MoviesM3uDetailActivity for result
     * with the parsed fields and the tapped index.
     */
    public final void openMovieDetails(final int index) {

        // Captures the current map, so a later tap that replaces requestParams cannot change this
        // request's body.
        final HashMap<String, String> sentParams = requestParams;

        StringRequest sr = new StringRequest(Request.Method.POST, AppConfig.loginToken + AppConfig.playerApiPathAlt, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("MoviesMobileActivity", "onResponse: " + response);

                    JSONObject responseObject = new JSONObject(response);

                    JSONObject infoObject = responseObject.getJSONObject("info");

                    // Every optional info field defaults to the text "n/a" when its key is absent.
                    String youtubeTrailer = "n/a";
                    if (infoObject.has("youtube_trailer"))
                        youtubeTrailer = infoObject.getString("youtube_trailer");

                    String movieImage = "n/a";
                    if (infoObject.has("movie_image"))
                        movieImage = infoObject.getString("movie_image");

                    String movieGenre = "n/a";
                    if (infoObject.has("genre"))
                        movieGenre = infoObject.getString("genre");

                    String moviePlot = "n/a";
                    if (infoObject.has("plot"))
                        moviePlot = infoObject.getString("plot");

                    String movieCast = "n/a";
                    if (infoObject.has("cast"))
                        movieCast = infoObject.getString("cast");

                    String movieRating = "n/a";
                    if (infoObject.has("rating"))
                        movieRating = infoObject.getString("rating");

                    String movieDirector = "n/a";
                    if (infoObject.has("director"))
                        movieDirector = infoObject.getString("director");

                    String releaseDate = "n/a";
                    if (infoObject.has("releasedate"))
                        releaseDate = infoObject.getString("releasedate");

                    String duration = "n/a";
                    if (infoObject.has("duration"))
                        duration = infoObject.getString("duration");

                    // Defaults to the text "null"; takes the first element of backdrop_path, and
                    // an empty array or a non-string element throws inside this try and keeps the
                    // default.
                    String coverback = "null";
                    try {
                        if (infoObject.has("backdrop_path")) {
                            JSONArray backdropPathArray = infoObject.getJSONArray("backdrop_path");
                            if (backdropPathArray != null) {
                                coverback = (String) backdropPathArray.get(0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // movie_data and its three fields are required: a missing one throws to the
                    // outer catch, and the detail screen is not opened.
                    JSONObject movieDataObject = responseObject.getJSONObject("movie_data");
                    String streamId = movieDataObject.getString("stream_id");
                    String streamName = movieDataObject.getString("name");
                    String streamExt = movieDataObject.getString("container_extension");


                    Intent intent = new Intent(MoviesMobileActivity.this, MoviesM3uDetailActivity.class);
                    intent.putExtra("movieImage", movieImage);
                    intent.putExtra("movieGenre", movieGenre);
                    intent.putExtra("moviePlot", moviePlot);
                    intent.putExtra("movieCast", movieCast);
                    intent.putExtra("movieRating", movieRating);
                    intent.putExtra("movieDirector", movieDirector);
                    intent.putExtra("releaseDate", releaseDate);
                    intent.putExtra("duration", duration);
                    intent.putExtra("coverback", coverback);
                    intent.putExtra("youtube", youtubeTrailer);
                    intent.putExtra("streamId", streamId);
                    intent.putExtra("name", streamName);
                    intent.putExtra("streamExt", streamExt);

                    // Passes the current view state so the detail screen knows whether the list is
                    // favourites, which item was tapped and which category row is active.
                    intent.putExtra("isFav", showingFavourites);
                    intent.putExtra("mIndex", index);
                    intent.putExtra("catIndex", selectedCategoryIndex);

                    // Matched by onActivityResult, which reloads favourites when the detail screen
                    // returns.
                    startActivityForResult(intent, 7274);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, and the user gets no message.
                Log.d("MoviesMobileActivity", "Volley error : " + error.toString());
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                // Returns a copy of the captured map; with no map there are no form fields to
                // send.
                if (sentParams == null) return null;
                Map<String, String> params = new HashMap<String, String>();
                for (String key : sentParams.keySet()) {
                    params.put(key, sentParams.get(key));
                }
                return params;

            }

            @Override
            public Map<String, String> getHeaders() {
                // Declares the body as form-encoded fields, matching the map that getParams
                // returns.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Created on the first tap and reused for later requests until onDestroy stops it.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(sr);
    }

    /**
     * Static entry point that sorts a given activity's list, used by the sort dialog's handlers.
     */
    public static void applySortAndRefresh(MoviesMobileActivity activity, boolean refresh) {
        activity.applySort(refresh);
    }

    @Override
    public void onDestroy() {

        // Set before super so the clock runnable stops rescheduling, and the Volley queue's
        // dispatchers are stopped.
        destroyed = true;
        if (requestQueue != null)
            requestQueue.stop();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        // Back closes this screen; super still sees the key afterwards.
        if (KeyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(KeyCode, event);
    }

    /**
     * Static entry point that opens the sort dialog for a given activity.
     */
    public static void openSortDialog(MoviesMobileActivity activity) {
        activity.showSortDialog();
    }

    /**
     * Shows five checkboxes acting as one choice. Each tap unchecks the others and commits a sort
     * name. Every choice except the default then re-sorts the list currently on screen.
     */
    public final void showSortDialog() {

        try {
            final Dialog prefDialog = new Dialog(MoviesMobileActivity.this, android.R.style.Theme_Holo_Dialog);
            prefDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            prefDialog.setContentView(R.layout.sort_option_dialog_tv);
            prefDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            try{
            prefDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception e) {
            e.printStackTrace();
        }

            final CheckBox p1 = (CheckBox) prefDialog.findViewById(R.id.p1_checkbox);
            final CheckBox p2 = (CheckBox) prefDialog.findViewById(R.id.p2_checkbox);
            final CheckBox p3 = (CheckBox) prefDialog.findViewById(R.id.p3_checkbox);
            final CheckBox p4 = (CheckBox) prefDialog.findViewById(R.id.p4_checkbox);
            final CheckBox p5 = (CheckBox) prefDialog.findViewById(R.id.p5_checkbox);

            String sortName = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE).getString("stb_sort_Pref_name", "stb_sort_default");
            Log.d("MoviesMobileActivity", "=>: " + sortName);
            // Checks the box for the saved name; an unrecognised name leaves all five unchecked.
            if (sortName.equals("stb_sort_default")) {
                p1.setChecked(true);
            } else if (sortName.equals("stb_sort_latest")) {
                p2.setChecked(true);
            } else if (sortName.equals("stb_sort_rating")) {
                p3.setChecked(true);
            } else if (sortName.equals("stb_sort_ascending")) {
                p4.setChecked(true);
            } else if (sortName.equals("stb_sort_descending")) {
                p5.setChecked(true);
            }

            // Choosing the default only stores the name and does not re-sort, because applySort
            // leaves the list order as it is for the default.
            p1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    p2.setChecked(false);
                    p3.setChecked(false);
                    p4.setChecked(false);
                    p5.setChecked(false);

                    SharedPreferences pref = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_default");
                    editor.commit();
                }
            });

            p2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    p1.setChecked(false);
                    p3.setChecked(false);
                    p4.setChecked(false);
                    p5.setChecked(false);

                    // The name is committed before the re-sort because applySort reads it back
                    // from these preferences rather than taking it as a parameter.
                    SharedPreferences pref = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_latest");
                    editor.commit();

                    // Re-sorts whatever list is current, including Favourites, History or search
                    // results.
                    applySortAndRefresh(MoviesMobileActivity.this, true);
                }
            });

            p3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    p1.setChecked(false);
                    p2.setChecked(false);
                    p4.setChecked(false);
                    p5.setChecked(false);

                    SharedPreferences pref = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_rating");
                    editor.commit();

                    applySortAndRefresh(MoviesMobileActivity.this, true);
                }
            });

            p4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    p1.setChecked(false);
                    p2.setChecked(false);
                    p3.setChecked(false);
                    p5.setChecked(false);

                    SharedPreferences pref = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_ascending");
                    editor.commit();

                    applySortAndRefresh(MoviesMobileActivity.this, true);
                }
            });

            p5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    p1.setChecked(false);
                    p2.setChecked(false);
                    p3.setChecked(false);
                    p4.setChecked(false);

                    SharedPreferences pref = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_descending");
                    editor.commit();

                    applySortAndRefresh(MoviesMobileActivity.this, true);
                }
            });


            // The dialog can be closed by back or outside taps; each choice is already saved when
            // its box is tapped.
            prefDialog.setCancelable(true);
            prefDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
