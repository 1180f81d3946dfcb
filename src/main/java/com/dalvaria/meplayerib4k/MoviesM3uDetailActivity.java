/*
 * Shows the details of one movie passed in through intent extras, fills the text views and poster,
 * and starts a player when Play is pressed. onCreate reads every extra into fields first, then
 * binds the views. It then loads the poster twice with Glide: once into the poster view and once
 * as a downscaled background for the top layout. The play listener records the stream in the
 * history store, builds the playback url from AppConfig values and the movie's id and extension,
 * and picks one of three player activities from a saved preference.
 */
package com.dalvaria.meplayerib4k;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koringa.cloud.R;

import app.live.AppConfig;
import app.live.storage.HistoryStore;
import app.core.common.util.locale.LocaleWrapper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class MoviesM3uDetailActivity extends AppCompatActivity {


    public ImageView mPoster;
    public TextView mName;

    public Button mPlay;


    public String movieName;

    public String streamExtension;
    /**
     * Each starts as an empty string, but onCreate overwrites it with the matching intent extra,
     * which is null when that key was not sent.
     */
    public String movieImage = "", movieGenre = "", moviePlot = "",
            movieCast = "", movieRating = "", movieDirector = "", releaseDate = "", duration = "";
    public RelativeLayout mRelativeLayout;
    public TextView mYear;
    public TextView mLength;
    public TextView mRatingTextView;
    public TextView mDirector;
    public TextView mCast;
    public TextView mGenre;

    public TextView mPlot;
    public HistoryStore historyManager;
    public boolean isTablet;


    /**
     * username and password are copied from AppConfig when the activity is created. Together with
     * streamId they become path segments of the playback url.
     */
    public String username, password, streamId;
    /**
     * These come from the int extras "mIndex" and "catIndex", which are 0 when absent. They are
     * only passed through to the player intent.
     */
    public int movieIndex,categoryIndex;

    @Override
    public void attachBaseContext(Context baseContext) {
        // Wrapping the base context here means resources and strings resolve through LocaleWrapper
        // before any view is inflated.
        super.attachBaseContext(LocaleWrapper.wrap(baseContext));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_m3u_detail);
        Log.d("MoviesM3uDetailActivity", "onCreate: movies single activity");


        username = AppConfig.licenseKey;
        password = AppConfig.portalName;
        historyManager = new HistoryStore(this);

        // getExtras() returns null when the intent carries no extras, so launching this activity
        // without extras throws here and onCreate never finishes.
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

        mName = findViewById(R.id.movie_name_is);
        mPoster = findViewById(R.id.poster);
        mPlay = findViewById(R.id.play_movie_button);
        mRatingTextView = findViewById(R.id.rating);

        mGenre = findViewById(R.id.genre);
        mYear = findViewById(R.id.year);
        mLength = findViewById(R.id.length);
        mDirector = findViewById(R.id.director);
        mCast = findViewById(R.id.actors);
        mPlot = findViewById(R.id.description);

        Button mButton_goBack;
        mButton_goBack = findViewById(R.id.finish_movie_button);
        mButton_goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });


        // Any exception in this block skips the remaining setters, leaving later views at their
        // layout defaults, but the background and button setup below still run.
        try {

            mName.setText(movieName);

            // fall back to the placeholder when there is no usable poster url
            if (TextUtils.isEmpty(movieImage) || movieImage.isEmpty() || movieImage.equalsIgnoreCase("n/a")) {
                Glide.with(this).load(Integer.valueOf(R.drawable.placeholderblue1)).into(mPoster);
            } else {
                ((RequestBuilder) Glide.with(this).load(movieImage).placeholder(R.drawable.placeholderblue1)).into(mPoster);

            }


            try {
                // The rating extra is shown as raw text with no parsing, so a value such as "7.4"
                // or "N/A" appears exactly as received.
                mRatingTextView.setText(movieRating);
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
            // Only null gets the plain color up front. Any other value, including an empty string
            // or "n/a", goes to Glide, which decodes the image at 3 by 5 pixels and center-crops
            // it, so the poster is stretched coarsely over the whole layout.
            if (movieImage == null) {
                mRelativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            } else {
                // load the poster as the background of the top layout
                ((RequestBuilder) ((RequestBuilder) Glide.with(this).load(movieImage).override(3, 5)).centerCrop()).into(new CustomTarget() {

                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        // The target is raw-typed, so the resource arrives as Object and must be
                        // cast to Drawable before it can become the background.
                        Drawable d = (Drawable) resource;
                        mRelativeLayout.setBackground(d);
                    }

                    @Override
                    public void onLoadStarted(Drawable drawable) {
                        // The plain color covers the layout while the download runs, and
                        // onResourceReady replaces it on success.
                        mRelativeLayout.setBackgroundColor(ContextCompat.getColor(MoviesM3uDetailActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        mRelativeLayout.setBackgroundColor(ContextCompat.getColor(MoviesM3uDetailActivity.this, R.color.colorSettingBackground));
                    }

                    // With nothing done on clear, whatever background was last set stays in place
                    // after Glide releases the request.
                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }
                });
            }

        } catch (Exception e) {
            // The catch uses mRelativeLayout, which is assigned first in the try, so the fallback
            // color applies as long as that lookup succeeded.
            mRelativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        isTablet = getResources().getBoolean(R.bool.isTablet);

        // Both branches keep the screen on and go fullscreen. Only tablets also change the decor
        // view's UI visibility, hide the action bar and call HomeActivity.hideSystemUi.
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

        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // History is saved before launch, and its failure is only logged, so playback
                    // still starts when the store throws.
                    saveToHistory();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                SharedPreferences sharedPreferences = getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
                // With no saved choice the ExoPlayer activity is used. "vodijkplayer" picks
                // IjkBoxPlayerActivity, and any other string falls to the VLC activity in the
                // default branch.
                String appplayer = sharedPreferences.getString("appplayer", "vodexoplayer");
                Intent intent;
                // For example, with streamId "42" and streamExt "mkv" the url is
                // AppConfig.loginToken followed by "/movie/<username>/<password>/42.mkv". A null
                // extension becomes the literal text "null".
                String m_url = AppConfig.loginToken + "/movie/" + username + "/" + password + "/" + streamId + "." + streamExtension;
                // All three branches send the same extras with the same request code; they differ
                // only in the target activity class.
                switch (appplayer) {

                    case "vodexoplayer":
                        intent = new Intent(MoviesM3uDetailActivity.this, ExoNewMoviesPlayerActivity.class);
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
                        startActivityForResult(intent, PLAYER_ACTIVIY_REQUEST_CODE);
                        break;

                    case "vodijkplayer":
                        intent = new Intent(MoviesM3uDetailActivity.this, IjkBoxPlayerActivity.class);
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
                        startActivityForResult(intent, PLAYER_ACTIVIY_REQUEST_CODE);
                        break;

                    default:
                        intent = new Intent(MoviesM3uDetailActivity.this, VlcM3uMoviesActivity.class);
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
                        startActivityForResult(intent, PLAYER_ACTIVIY_REQUEST_CODE);
                        break;

                }

            }
        });


    }

    /**
     * Adds AppConfig.loginToken + streamId to the history store only when getAll() does not
     * already contain it, so repeated plays of one movie keep a single entry. The key has no
     * separator, so token "T" and id "42" give "T42". Errors are caught and logged, and nothing
     * happens when historyManager is null.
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

    /**
     * Every player launch from this activity uses this code with startActivityForResult.
     */
    private static final int PLAYER_ACTIVIY_REQUEST_CODE = 99;
}
