/*
 * Shows a movie's details from intent extras, together with a bar for how much of it was already
 * watched, and launches a chosen player on Play. onCreate first picks a TV or regular layout and
 * the window flags. It then reads the extras and fills the progress bar from ProgressStore entries
 * keyed by the movie name. Next it binds the text views, converts the rating for a star bar, and
 * loads the poster as both an image and a background. After the player returns with request code
 * 99, onActivityResult copies the static pendingIndex and pendingStreamId into the instance and
 * redraws the progress bar from the same store.
 */
package com.dalvaria.meplayerib4k;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.koringa.cloud.R;

import app.live.AppConfig;
import app.live.ProgressCalculator;
import app.live.storage.FavouritesStore;
import app.live.storage.HistoryStore;
import app.live.core.storage.ProgressStore;
import app.core.common.util.locale.LocaleWrapper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class MoviesOneSingleActivity extends AppCompatActivity {


    public ImageView mPoster;
    public TextView mName;


    public Button mPlay;

    public String movieName;

    public String streamExtension;
    /**
     * Each starts as an empty string, but onCreate replaces it with the matching intent extra,
     * which is null when that key was not sent.
     */
    public String movieImage = "", movieGenre = "", moviePlot = "",
            movieCast = "", movieRating = "", movieDirector = "", releaseDate = "", duration = "";
    public RelativeLayout mRelativeLayout;
    public TextView mYear;
    public TextView mLength;
    public TextView mDirector;
    public TextView mCast;
    public RatingBar ratingBar;

    public TextView mGenre;

    public TextView mPlot;
    public HistoryStore historyManager;
    public boolean isTablet;


    /**
     * username and password are copied from AppConfig in onCreate. Together with streamId they
     * form the path of the playback url.
     */
    public String username, password, streamId;
    public int movieIndex,categoryIndex;
    /**
     * This one FavouritesStore is static, so it is created by the first instance whose onCreate
     * finds it null and then shared by every later instance.
     */
    public static FavouritesStore dataStore;

    @Override
    public void attachBaseContext(Context baseContext) {
        // Wrapping the base context before anything else means strings and layouts below resolve
        // in the locale LocaleWrapper picks.
        super.attachBaseContext(LocaleWrapper.wrap(baseContext));
    }
    /**
     * resumeStore holds saved position and duration strings per movie name. calculator turns a
     * pair of them into the int that progressBar shows inside progressLayout.
     */
    public ProgressStore resumeStore;
    public RelativeLayout progressLayout;
    public ProgressCalculator calculator;
    public SeekBar progressBar;

    public DisplayMetrics metrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);

        metrics = new DisplayMetrics();
        // getRealMetrics fills in the full display size and density. densityDpi then goes to
        // HomeActivity.isTvDevice together with the UI mode service to choose the layout.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        UiModeManager uiModeManager = (UiModeManager) getSystemService("uimode");
        Log.d("MoviesOneSingleActivity", "onCreate: " + isTablet + " " + metrics.densityDpi + " " + metrics.density + " " + metrics.widthPixels + " " + metrics.heightPixels);

        // Both layouts must define every id looked up below. A missing view in either one makes
        // the first call on it throw a NullPointerException, and those calls run outside the try
        // blocks.
        setContentView(HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)
                ? R.layout.activity_movies_one_single_tv : R.layout.activity_movies_one_single);
        // Window flags are set before any extras are read. Tablets also get the UI visibility
        // change, a hidden action bar and HomeActivity.hideSystemUi, while other devices only keep
        // the screen on and go fullscreen.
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
        Log.d("MoviesOneSingleActivity", "onCreate: movies single activity");


        username = AppConfig.licenseKey;
        password = AppConfig.portalName;

        // getExtras() is null for an intent without extras, which makes this line throw and aborts
        // onCreate.
        movieImage = getIntent().getExtras().getString("movieImage");
        movieGenre = getIntent().getExtras().getString("movieGenre");
        moviePlot = getIntent().getExtras().getString("moviePlot");
        movieCast = getIntent().getExtras().getString("movieCast");
        movieRating = getIntent().getExtras().getString("movieRating");
        movieDirector = getIntent().getExtras().getString("movieDirector");
        releaseDate = getIntent().getExtras().getString("releaseDate");
        duration = getIntent().getExtras().getString("duration");
        streamId = getIntent().getExtras().getString("streamId");
        movieName = getIntent().getExtras().getString("name");
        streamExtension = getIntent().getExtras().getString("streamExt");
        getIntent().getExtras().getBoolean("isFav");
        movieIndex = getIntent().getExtras().getInt("mIndex");
        categoryIndex = getIntent().getExtras().getInt("catIndex");

        resumeStore = new ProgressStore(this);

        progressLayout = findViewById(R.id.movie_progress_layout);
        progressBar = findViewById(R.id.movie_progressBar);
        progressBar.setPadding(0, 0, 0, 0);
        // The layout starts hidden, so it stays hidden when the lookup below throws, for example
        // when a stored value is not a number and Long.parseLong fails.
        progressLayout.setVisibility(View.GONE);
        calculator = new ProgressCalculator();

        // show how much of the movie was already watched
        try {
            if (resumeStore != null) {
                // Progress is keyed by movieName, not streamId, so two movies with the same name
                // share one progress entry. A null name is looked up as is.
                if (resumeStore.getKeys().contains(movieName)) {
                    // The inner local duration shadows the duration field, so the field keeps the
                    // extra's text while this value is only the stored number.
                    long progress = Long.parseLong(resumeStore.getPosition(movieName));
                    long duration = Long.parseLong(resumeStore.getDuration(movieName));
                    int p = calculator.calculate(progress, duration);
                    progressBar.setProgress(p);
                    progressLayout.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setProgress(0);
                    progressLayout.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        mName = findViewById(R.id.movie_name_is);
        mPoster = findViewById(R.id.poster);
        mPlay = findViewById(R.id.play_movie_button);

        ratingBar = findViewById(R.id.rating_bar);

        mGenre = findViewById(R.id.genre);
        mYear = findViewById(R.id.year);
        mLength = findViewById(R.id.length);
        mDirector = findViewById(R.id.director);
        mCast = findViewById(R.id.actors);
        mPlot = findViewById(R.id.description);

        // The store is created only once per process. Because it was built with the first activity
        // as its context, later instances reuse that same object.
        if (dataStore == null) {
            dataStore = new FavouritesStore(this);

        }
        // Created after the progress code and the view lookups, but it is only read by
        // saveToHistory, which runs from the Play click.
        historyManager = new HistoryStore(this);

        ImageView btn_goBack;
        btn_goBack = findViewById(R.id.back_btn);
        btn_goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });


        try {

            mName.setText(movieName);

            // fall back to the placeholder when there is no usable poster url
            if (TextUtils.isEmpty(movieImage) || movieImage.isEmpty() || movieImage.equalsIgnoreCase("n/a")) {
                Glide.with(this).load(Integer.valueOf(R.drawable.placeholderblue1)).into(mPoster);
            } else {
                ((RequestBuilder) Glide.with(this).load(movieImage).placeholder(R.drawable.placeholderblue1)).into(mPoster);
            }


            try {
                // Null, the text "null", an empty string and "N/A" in any case all give zero
                // stars. A value such as "7.4" becomes 3.7 stars. A non-numeric value makes
                // parseFloat throw, which is caught and leaves the bar at its layout default.
                if (movieRating != null && !"null".equals(movieRating) && !movieRating.isEmpty() && !movieRating.equalsIgnoreCase("N/A")) {
                    float rating;
                    float rat = Float.parseFloat(movieRating);
                    // the rating comes on a 10 point scale, the bar shows 5 stars
                    rating = rat / 2;
                    Log.d("MoviesOneSingleActivity", "onCreateView: " + rating);
                    ratingBar.setRating(rating);

                } else {
                    ratingBar.setRating(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mGenre.setText(movieGenre);
            mYear.setText(releaseDate);
            mLength.setText(duration);
            mDirector.setText(movieDirector);
            mCast.setText(movieCast);
            mPlot.setText(moviePlot);


        } catch (Exception e) {
            e.printStackTrace();

        }

        try {
            mRelativeLayout = findViewById(R.id.top_relative_layout);
            getIntent().getExtras().getString("coverback");
            // Only null skips Glide. An empty string or "n/a" still goes to Glide, which decodes
            // at 3 by 5 pixels and center-crops, so the image is stretched coarsely over the whole
            // top layout.
            if (movieImage == null) {
                mRelativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            } else {
                // load the poster as the background of the top layout
                ((RequestBuilder) ((RequestBuilder) Glide.with(this).load(movieImage).override(3, 5)).centerCrop()).into(new CustomTarget() {

                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        Drawable d = (Drawable) resource;
                        mRelativeLayout.setBackground(d);
                    }

                    @Override
                    public void onLoadStarted(Drawable drawable) {
                        // The plain color shows while loading, and onResourceReady swaps in the
                        // decoded drawable when it arrives.
                        mRelativeLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneSingleActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        mRelativeLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneSingleActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }
                });
            }

        } catch (Exception e) {
            // This fallback relies on the lookup at the top of the try having succeeded. Otherwise
            // mRelativeLayout is still null here.
            mRelativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // History is recorded before launch, and its failure is only logged, so the
                    // player still starts.
                    saveToHistory();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String m_url;
                SharedPreferences sharedPreferences = getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
                String appplayer = sharedPreferences.getString("appplayer", "vodexoplayer");
                Intent intent;

                // The url is built the same way in all three branches; only the target class
                // differs. The default "vodexoplayer" picks the ExoPlayer activity, "vodijkplayer"
                // picks Ijk, and any other stored string picks the VLC activity. With streamId
                // "42" and streamExt "mp4" the url ends in "/movie/<username>/<password>/42.mp4".
                if (appplayer.equals("vodijkplayer")) {
                    m_url = AppConfig.loginToken + "/movie/" + username + "/" + password + "/" + streamId + "." + streamExtension;
                    intent = new Intent(MoviesOneSingleActivity.this, IjkBoxPlayerActivity.class);
                } else if (appplayer.equals("vodexoplayer")) {
                    m_url = AppConfig.loginToken + "/movie/" + username + "/" + password + "/" + streamId + "." + streamExtension;
                    intent = new Intent(MoviesOneSingleActivity.this, ExoNewMoviesPlayerActivity.class);
                } else {
                    m_url = AppConfig.loginToken + "/movie/" + username + "/" + password + "/" + streamId + "." + streamExtension;
                    intent = new Intent(MoviesOneSingleActivity.this, VlcM3uMoviesActivity.class);

                    intent.putExtra("url", m_url);
                    intent.putExtra("name", movieName);

                    intent.putExtra("description", moviePlot);
                    intent.putExtra("orgName", movieName);
                    intent.putExtra("logo", movieImage);

                    intent.putExtra("vodOrSeries", "vod");
                    intent.putExtra("mIndex", movieIndex);
                    intent.putExtra("catIndex", categoryIndex);
                    intent.putExtra("sFocus", "natural");


                }
                // These extras go to every branch. A repeated key in the VLC branch is overwritten
                // with the same value, and "portal" tells the player that the launch came from
                // "m3uplay".
                intent.putExtra("url", m_url);
                intent.putExtra("name", movieName);
                intent.putExtra("description", moviePlot);
                intent.putExtra("orgName", movieName);
                intent.putExtra("logo", movieImage);

                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", movieIndex);
                intent.putExtra("catIndex", categoryIndex);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", streamId);
                intent.putExtra("mGenre", movieGenre);
                intent.putExtra("mYear", releaseDate);
                intent.putExtra("portal", "m3uplay");
                // Request code 99 is the one onActivityResult checks before refreshing the
                // progress bar.
                startActivityForResult(intent, 99);

            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MoviesOneSingleActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Runs for code 99 whatever the resultCode and even when data is null. A cancelled player
        // therefore still triggers the refresh.
        if (requestCode == 99) {
            try {
                // The static pending values replace the instance fields, so a later Play click or
                // history save uses that movieIndex and streamId. Until something assigns them,
                // the statics hold 0 and null.
                movieIndex = pendingIndex;
                streamId = pendingStreamId;
                // refresh the watched progress after returning from the player
                try {
                    // This repeats onCreate's lookup by movieName, so a position saved by the
                    // player under that name shows up here. A parse failure leaves the bar as it
                    // was before.
                    if (resumeStore != null) {
                        if (resumeStore.getKeys().contains((movieName))) {
                            long progress = Long.parseLong(resumeStore.getPosition((movieName)));
                            long duration = Long.parseLong(resumeStore.getDuration(movieName));
                            int p = calculator.calculate(progress, duration);
                            progressBar.setProgress(p);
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
    }

    /**
     * Being static, these are shared by every instance and survive after this activity finishes.
     */
    public static int pendingIndex;
    public static String pendingStreamId;

    /**
     * Adds AppConfig.loginToken + streamId only if getAll() does not already contain it, so
     * replays do not duplicate the entry. The key has no separator: token "T" and id "42" give
     * "T42". It does nothing when historyManager is null and logs any exception instead of
     * throwing.
     */
    public final void saveToHistory() {
        try {
            if (historyManager != null && !historyManager.getAll().contains(AppConfig.loginToken + streamId)) {
                historyManager.add(AppConfig.loginToken + streamId);
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
