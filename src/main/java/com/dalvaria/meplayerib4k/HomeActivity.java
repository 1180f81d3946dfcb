package com.dalvaria.meplayerib4k;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.core.common.util.locale.LocaleWrapper;
import app.live.AppConfig;
import app.live.AppListFragment;
import app.live.ContentLoader;
import app.live.HomeBackgroundTarget;

import com.bumptech.glide.Glide;
import com.dalvaria.meplayerib4k.VlcPlayer.VlcMobileLivePlayerActivity;
import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxExoTvPlayerActivity;
import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxIjkTvPlayerActivity;
import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxVlcTvPlayerActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uMoviesActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uTvSeriesActivity;
import com.dalvaria.meplayerib4k.M3uTv.M3uClassicExoMobileActivity;
import com.dalvaria.meplayerib4k.M3uTv.M3uClassicIjkMobileActivity;
import com.dalvaria.meplayerib4k.M3uTv.M3uClassicVlcMobileActivity;
import com.koringa.cloud.R;

/**
 * The launcher: the main menu that opens each part of the app, over the wallpaper chosen in the
 * settings.
 */
public class HomeActivity extends AppCompatActivity {
    public static final int PLAYLISTS_REQUEST = 1;
    public RelativeLayout rootLayout;
    public DisplayMetrics displayMetrics;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The main-screen style chosen in the settings ("MainScreenPreferences"/"stbmainscreen").
        setContentView(getSharedPreferences("MainScreenPreferences", MODE_PRIVATE).getString("stbmainscreen", "stbmainscreengrid")
                .equals("stbmainscreenitalic") ? R.layout.activity_home_italic : R.layout.activity_home);
        rootLayout = findViewById(R.id.root_layout);
        new BackgroundLoader(this).load();
        // The parental PIN last saved on the settings page.
        AppConfig.parentPassword = getSharedPreferences("Preferences", MODE_PRIVATE).getString("portalpass", AppConfig.parentPassword);

        findViewById(R.id.settings_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, SettingActivity.class));
            }
        });
        findViewById(R.id.playlists_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaylists();
            }
        });
        findViewById(R.id.movies_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An M3U playlist has its own movie screen.
                openSection(ContentLoader.VOD, !isXtreamLogin() ? M3uMoviesActivity.class
                        : isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi) ? MoviesOneActivity.class : MoviesMobileActivity.class);
            }
        });
        findViewById(R.id.live_tv_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLiveTv();
            }
        });
        findViewById(R.id.series_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An M3U playlist has its own series screen.
                openSection(ContentLoader.SERIES, !isXtreamLogin() ? M3uTvSeriesActivity.class
                        : isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi) ? TvSeriesOneActivity.class : TvSeriesMobileActivity.class);
            }
        });
        findViewById(R.id.my_apps_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.my_apps_panel).setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().replace(R.id.my_apps_container, new AppListFragment())
                        .addToBackStack(null).commit();
            }
        });

        if (savedInstanceState == null) {
            // The activation screen's OK asks for the playlist list; with no entry activated yet the
            // activation screen comes first; else the last active Xtream login's content is loaded,
            // and for any other entry (an M3U playlist, or a login that Clear cache emptied) the
            // playlist list opens with it preselected, to load it again.
            if ("yes".equals(getIntent().getStringExtra("playlist"))) {
                openPlaylists();
            } else if (getSharedPreferences("Server_Activated_Playlist_Pref", 0).getString("Server_Activated_Playlist_Pref_Name", "").isEmpty()) {
                startActivity(new Intent(this, InstructionsActivity.class));
            } else {
                SharedPreferences login = getSharedPreferences("loginauthprefs", 0);
                AppConfig.loginToken = AppConfig.currentSession = AppConfig.sessionId = login.getString("url", "");
                AppConfig.licenseKey = login.getString("username", null);
                AppConfig.portalName = login.getString("password", null);
                AppConfig.timeZone = login.getString("timezone", AppConfig.timeZone);
                AppConfig.expireDate = login.getString("expireDate", AppConfig.expireDate);
                if (isXtreamLogin())
                    loadContent();
                else
                    openPlaylists();
            }
        }
    }

    /** The device's playlist list, which returns "loadtv"="yes" once an entry is activated. */
    public void openPlaylists() {
        startActivityForResult(new Intent(this, SettingsActivity.class), PLAYLISTS_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PLAYLISTS_REQUEST && resultCode == RESULT_OK && "yes".equals(data.getStringExtra("loadtv"))) {
            // The active login, which keys its hidden categories.
            AppConfig.sessionId = AppConfig.loginToken;
            getSharedPreferences("loginauthprefs", 0).edit().putString("url", AppConfig.loginToken)
                    .putString("username", AppConfig.licenseKey).putString("password", AppConfig.portalName)
                    .putString("timezone", AppConfig.timeZone).putString("expireDate", AppConfig.expireDate).commit();
            loadContent();
        }
    }

    /**
     * Loads an Xtream login's content at once when the content strategy ("sortContentPreferences"/
     * "contenttype") is "loadallinone"; with "loadonruntime" each section loads when it is opened
     * (ContentLoader.load). An M3U playlist is loaded by the playlist list itself.
     */
    public void loadContent() {
        if (isXtreamLogin() && getSharedPreferences("sortContentPreferences", MODE_PRIVATE).getString("contenttype", "loadallinone").equals("loadallinone"))
            ContentLoader.loadAll(this);
    }

    /**
     * Opens a section's screen; with the "loadonruntime" content strategy an Xtream login's section
     * is loaded first (ContentLoader.load).
     */
    public void openSection(String section, final Class<?> screen) {
        if (isXtreamLogin() && getSharedPreferences("sortContentPreferences", MODE_PRIVATE).getString("contenttype", "loadallinone").equals("loadonruntime")) {
            ContentLoader.load(this, section, new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(HomeActivity.this, screen));
                }
            });
        } else {
            startActivity(new Intent(this, screen));
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Shows a wallpaper chosen in the settings meanwhile.
        new BackgroundLoader(this).load();
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            findViewById(R.id.my_apps_panel).setVisibility(View.GONE);
        super.onBackPressed();
    }

    /**
     * Opens the live-TV screen of the active entry. For an Xtream login the Xtream live screens;
     * for an M3U playlist (no username) the TV-box screens serve a TV and the classic (touch) ones
     * any other device, or a TV whose live-screen setting asks for them; the live player setting
     * picks the player ("liveandroidplayer1" is Ijk).
     */
    public void openLiveTv() {
        String player = getSharedPreferences("liveplayerPreferences1", MODE_PRIVATE).getString("liveappplayer1", "liveexoplayer1");
        if (isXtreamLogin()) {
            openSection(ContentLoader.LIVE, player.equals("livevlcplayer1") ? VlcMobileLivePlayerActivity.class
                    : player.equals("liveandroidplayer1") ? IjkMobileTvSectionActivity.class : ExoMobileChannelsActivity.class);
        } else if (!isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)
                || getSharedPreferences("LiveScreenPreferences", MODE_PRIVATE).getString("Livemainscreen", "Livescreennormal").equals("Livescreenclassic")) {
            startActivity(new Intent(this, player.equals("livevlcplayer1") ? M3uClassicVlcMobileActivity.class
                    : player.equals("liveandroidplayer1") ? M3uClassicIjkMobileActivity.class : M3uClassicExoMobileActivity.class));
        } else {
            startActivity(new Intent(this, player.equals("livevlcplayer1") ? M3uTvBoxVlcTvPlayerActivity.class
                    : player.equals("liveandroidplayer1") ? M3uTvBoxIjkTvPlayerActivity.class : M3uTvBoxExoTvPlayerActivity.class));
        }
    }

    /** True when the active entry is an Xtream login (username and password); else an M3U playlist. */
    public static boolean isXtreamLogin() {
        return AppConfig.licenseKey != null && !AppConfig.licenseKey.isEmpty();
    }

    /** True when the TV layouts are to be used. */
    public static boolean isTvDevice(UiModeManager uiModeManager, int densityDpi) {
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /** Runs the activity full screen, with the status and navigation bars hidden. */
    public static void hideSystemUi(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Loads the wallpaper stored by the settings page ("backgroundPref"/"newbackgroundis", a
     * drawable name) into rootLayout.
     */
    public static class BackgroundLoader {
        public final HomeActivity activity;

        public BackgroundLoader(HomeActivity activity) {
            this.activity = activity;
        }

        public void load() {
            String name = activity.getSharedPreferences("backgroundPref", MODE_PRIVATE).getString("newbackgroundis", "back111");
            int image = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
            Glide.with(activity).load(image).into(new HomeBackgroundTarget(this));
        }
    }
}
