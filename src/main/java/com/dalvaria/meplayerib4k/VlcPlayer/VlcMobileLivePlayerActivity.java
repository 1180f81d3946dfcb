/*
 * Plays live TV channels with LibVLC on a SurfaceView beside a category list and a channel list,
 * both feeding one shared channels vector that the channel adapter displays. Category taps refill
 * that vector from favourites, recents or a repository category (adult ones only after a PIN), and
 * channel taps, arrow buttons or D-pad keys call playChannel, which builds the stream URL and
 * rebuilds the player through startPlayback and releasePlayer. On Android O and later a newly
 * playing channel triggers loadShortEpg, which keeps the current and next program in epgPrograms
 * while epgRefreshRunnable redraws the progress bar every eight seconds. Touching the video
 * switches to fullscreen, where timed runnables hide the info panel and arrow buttons, and the
 * player is released in onPause and rebuilt in onResume.
 */
package com.dalvaria.meplayerib4k.VlcPlayer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.live.AppConfig;
import app.live.ChannelRepository;
import app.live.ProgressCalculator;
import app.live.adapter.CategoryAdapter3;
import app.live.adapter.ChannelListAdapter;
import app.live.adapter.EpgAdapter;
import app.live.storage.FavouritesStore;
import app.live.storage.HistoryStore;
import app.live.model.Channel;
import app.live.model.ChannelCategory;
import app.live.model.EpgProgram;

import com.dalvaria.meplayerib4k.HomeActivity;
import app.core.common.util.locale.LocaleWrapper;

import com.koringa.cloud.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Acts as its own LibVLC video-output callback: the two surface callbacks are empty and
 * onNewVideoLayout only updates the resolution label. Every field is public and is shared by the
 * listeners, runnables and Handler callbacks below.
 */
public class VlcMobileLivePlayerActivity extends Activity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {

    /**
     * Taken from videoSurface in onCreate; startPlayback turns keep-screen-on on through it and
     * onDestroy sets it to null.
     */
    public SurfaceHolder surfaceHolder;
    /**
     * The channel most recently passed to playChannel. EPG responses are compared with it by
     * reference to discard replies meant for an earlier channel, and onResume, onActivityResult
     * and replayRunnable restart it.
     */
    public Channel currentChannel;

    /**
     * Non-null only between startPlayback and releasePlayer; releasePlayer treats null as nothing
     * to release and onResume treats null as a player that must be rebuilt.
     */
    public LibVLC libVlc;

    /**
     * Snapped display sizes from onCreate; being static, the values are shared by every instance
     * of this activity.
     */
    public static int screenWidth;

    public static int screenHeight;

    /**
     * Replaced by a new player on every startPlayback; releasePlayer releases it but leaves this
     * reference pointing at the released object.
     */
    public MediaPlayer mediaPlayer = null;

    public SurfaceView videoSurface;
    /**
     * Passed to vlcOut.setWindowSize each time a player is built.
     */
    public int windowWidth;
    public int windowHeight;


    /**
     * Refreshed at the start of every loadShortEpg and handed to EpgProgram.fromJson, together
     * with today's date formatted as yyyy-MM-dd in nowDateText.
     */
    public Calendar epgCalendar;
    public Calendar nowCalendar;
    public String nowDateText;

    /**
     * Created in onCreate only on Android O and later, where java.time exists; sourceZone comes
     * from AppConfig.timeZone and deviceZone from the device default, and both go to
     * EpgProgram.fromJson.
     */
    public ZoneId sourceZone;
    public ZoneId deviceZone;
    public DateTimeFormatter timeFormatter;
    public DateTimeFormatter dateFormatter;


    /**
     * Static patterns shared by the SimpleDateFormat and DateTimeFormatter fields; HH is the
     * 24-hour clock, so times read like 21:30.
     */
    public static String datePattern = "yyyy-MM-dd";
    public static String timePattern = "HH:mm";

    public SimpleDateFormat timeOnlyFormat;

    public SimpleDateFormat dateFormat;

    /**
     * Parses EPG start and end texts and formats the current time. A time-only parse yields a Date
     * on 1 January 1970 in the default zone, so subtracting two parsed values gives their gap
     * within one day in milliseconds; 21:30 minus 20:00, for example, is 5,400,000.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);

    /**
     * Texts of the program being measured and of the current clock, overwritten by both
     * updateProgressBar and epgRefreshRunnable.
     */
    public String startTimeText;
    public String nowTimeText;

    public String endTimeText;
    /**
     * Filled by each loadShortEpg response from the first two parsed programs and copied into the
     * title and time views; reset to null whenever a new request is made.
     */
    public String currentProgramTitle;
    public String currentProgramTime;
    public String nextProgramTitle;
    public String nextProgramTime;

    /**
     * Copy of the current title that the response handler writes into the requesting channel's
     * programTitle for the channel list.
     */
    public String currentProgramName;

    public ListView shortEpgList;

    /**
     * Adapter over epgPrograms; it receives that same Vector, and the response handler notifies it
     * after clearing and refilling the vector.
     */
    public EpgAdapter shortEpgAdapter;

    /**
     * Shown while a channel is starting; sampleChecker hides it once zapping has paused for 700
     * ms.
     */
    public ImageView playingSampleImage;

    /**
     * Its max is set to 100 in onCreate, and every path that updates it passes the int returned by
     * progressCalculator.calculate, given elapsed and total program time in milliseconds.
     */
    public SeekBar progressBar;
    /**
     * Total program length in milliseconds as last computed by epgRefreshRunnable.
     */
    public long progressDuration;
    public ProgressCalculator progressCalculator;

    /**
     * Created by the first loadShortEpg and stopped in onDestroy.
     */
    public RequestQueue requestQueue;

    public TextView currentProgramTitleView;
    public TextView currentProgramTimeView;
    public TextView nextProgramTitleView;
    public TextView nextProgramTimeView;
    /**
     * Shows the name of the row last selected in the channel list.
     */
    public TextView viewingChannelText;

    /**
     * Panel with logo, name and program lines shown in fullscreen; hideInfoRunnable and the back
     * key hide it.
     */
    public View channelInfoLayout;
    public ImageView channelLogo;
    public TextView channelNameView;

    public RelativeLayout topLayout;

    /**
     * playChannel removes any pending replayRunnable from this handler before starting a new
     * stream.
     */
    public Handler uiHandler = new Handler();




    /**
     * Visible frame size from onNewVideoLayout; 0 until a layout is reported.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;

    /**
     * Uptime stamp of the latest playChannel; sampleChecker waits until 700 ms have passed without
     * a newer stamp. Zapping through three channels 300 ms apart therefore delays the EPG request
     * until at least 700 ms after the third.
     */
    public long lastSampleTime;

    // Hides the sample image once the channel has settled and then loads its short EPG
    public Runnable sampleChecker = new Runnable() {
        @Override
        public void run() {
            try {
                // Same clock that playChannel stamps with, so wall-clock changes do not affect the
                // difference.
                long now = SystemClock.uptimeMillis();
                if (now - lastSampleTime > 700) {
                    sampleDone = true;
                    playingSampleImage.setVisibility(View.GONE);
                    try {
                        // The URL is the login token plus the backup player API path, with the
                        // license key and portal name as username and password, asking for up to
                        // 50 short EPG entries for the playing channel's streamId; loadShortEpg
                        // then keeps only the first two.
                        loadShortEpg(AppConfig.loginToken+AppConfig.playerApiPathBackup+"?username=" + AppConfig.licenseKey + "&password=" + AppConfig.portalName + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50",currentChannel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Polls again every 100 ms until sampleDone is set. playChannel only refreshes
                    // lastSampleTime while the image is visible instead of posting another
                    // checker, so one chain runs at a time.
                    if (!sampleDone)
                        new Handler().postDelayed(sampleChecker, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Row 0 is favourites, row 1 is recents, and row n from 2 on is ChannelRepository.categories
     * index n - 2.
     */
    public ListView categoryList;
    public ListView channelList;
    public ChannelListAdapter channelAdapter;

    /**
     * Vector handed to channelAdapter; every category switch, PIN success, search and favourites
     * or recents edit clears and refills this same object and then notifies the adapter.
     */
    public Vector<Channel> channels = new Vector<>();

    /**
     * True while the video fills the screen; enterFullscreen and exitFullscreen are the only
     * methods in this class that change it.
     */
    public boolean fullscreen;

    /**
     * When false, exitFullscreen moves the list selection back to selectedIndex; exitFullscreen
     * always resets it to false.
     */
    public boolean selectionPending = false;

    public TextView resolutionView;

    /**
     * Position in channels of the playing item, -1 until the first play. It is a position in
     * whatever channels holds now, so after a category switch playNext and playPrevious step from
     * that position in the new list.
     */
    public int selectedIndex = -1;

    public boolean categoryPicked; //to identify whether category or channel was changed

    /**
     * Set when a row is long-pressed and cleared by the dialog buttons; while true a row click is
     * ignored, so the press that opened the dialog does not also start a channel.
     */
    public boolean longPressing = false;

    /**
     * Tell the long-press dialog whether the list shows favourites (offer remove), recents (offer
     * remove) or anything else (offer add).
     */
    public boolean showingFavourites = false;
    public boolean showingRecents = false;
    public String selectedChannelName = "";


    /**
     * Copied from AppConfig once in onCreate and placed in the stream URL path by playChannel, so
     * a later change to AppConfig is not picked up until the activity is created again.
     */
    public String username;
    public String password;


    public Channel focusedChannel; //This will have the selected channel from list.

    /**
     * Row last highlighted in the channel list; its name is shown in viewingChannelText.
     */
    public Channel selectedChannel;


    /**
     * When set, the next playChannel with a non-null channel also enters fullscreen; playChannel
     * clears it on every call.
     */
    public boolean pendingFullscreen;
    /**
     * Set in onDestroy; epgRefreshRunnable stops posting itself once it sees it.
     */
    public boolean destroyed = false;

    /**
     * True once sampleChecker has hidden the sample image, which ends its 100 ms polling.
     */
    public boolean sampleDone;

    /**
     * Uptime of the last action that showed or refreshed the info panel; hideInfoRunnable hides
     * the panel once 5000 ms pass without a newer stamp.
     */
    public long lastTouchTime;

    /**
     * True once hideInfoRunnable has hidden the panel, which ends its one-second polling.
     */
    public boolean infoHidden = false;

    /**
     * Created in onCreate; the arrow buttons and the touch handler post hideButtonsRunnable on it
     * with a 5000 ms delay, removing the pending one first when the buttons are already visible so
     * the countdown restarts.
     */
    public Handler buttonsHandler = null;
    // Hides the channel info panel after five seconds without interaction
    public Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long now = SystemClock.uptimeMillis();
                if (now - lastTouchTime > 5000) {
                    infoHidden = true;
                    if (channelInfoLayout != null)
                        channelInfoLayout.setVisibility(View.GONE);
                } else {
                    // Re-checks every second until the panel is hidden; enterFullscreen, playNext
                    // and playPrevious only refresh lastTouchTime while the panel is visible,
                    // which pushes this deadline back.
                    if (!infoHidden)
                        new Handler().postDelayed(hideInfoRunnable, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Read from a boolean resource, so the value follows the resource qualifiers of the device;
     * tablets also hide the system UI through updateHomeActivity.
     */
    public boolean isTablet;

    /**
     * Loaded in onCreate and shared by the arrow buttons and back-arrow layout when they fade in
     * or out.
     */
    public Animation fadeOutAnim = null, fadeInAnim = null;

    public ImageView backArrowImage;

    public LinearLayout backArrowLayout;

    public ImageView nextButton;

    public ImageView prevButton;

    public TextClock clockView;

    public ImageButton searchButton;

    /**
     * Replays currentChannel through playChannel, which removes pending copies of this runnable
     * from uiHandler first.
     */
    public Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };




    /**
     * Static and created only when still null, so later instances of this activity reuse the first
     * store.
     */
    public static FavouritesStore favouritesStore;
    /**
     * A new store for each onCreate; its entries are the login token followed by a channel name.
     */
    public HistoryStore recentsStore;

    /**
     * Passes LocaleWrapper.wrap's result to the superclass, so resources read through this
     * activity come from the wrapped context.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }


    /**
     * Builds the screen in one pass: views are bound, the first repository category is listed and
     * its first channel played, list, button and touch listeners are installed, the EPG refresh
     * loop is scheduled, and sizes are adjusted for 480 and 560 dpi. Most of it runs in one try,
     * so an exception stops the rest of that block while the search button below is still wired.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vlc_mobile_live_player);
        try {
            topLayout = findViewById(R.id.top_relative_layout);

            // Glide loads the background into a CustomTarget; the settings background colour is
            // shown while it loads and if it fails.
            Glide.with(this)
                    .load(R.drawable.time_format_background)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                            topLayout.setBackground(drawable);
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(VlcMobileLivePlayerActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(VlcMobileLivePlayerActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        }catch (Exception e){
            // If setting up the target throws, topLayout gets the plain colour instead.
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }



        // Phones and tablets both go fullscreen with the screen kept on; only tablets also hide
        // the action bar and the system UI.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        if (isTablet) {

            //Hide actionbar and system bar
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = this.getActionBar();
            if (actionBar != null)
                actionBar.hide();

            updateHomeActivity();

        } else {
            //Hide statusbar
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        progressCalculator = new ProgressCalculator();

        // Only used for logging here; the metrics are read again further down for the dpi-specific
        // sizes.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.d("VlcMobileLivePlay", "metrics density: " + displayMetrics.density);





        // Read the display size and snap it to the nearest common resolution

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Height snaps to 1080 when strictly between 1000 and 1400 and to 720 when strictly
        // between 650 and 800; 1200 becomes 1080, 700 becomes 720 and 1440 stays 1440.
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("VlcMobileLivePlay", "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400)
            screenHeight = 1080;
        else if (screenHeight > 650 && screenHeight < 800)
            screenHeight = 720;


        // Width snaps to 1920 between 1850 and 2000 and to 1280 between 1200 and 1350, again with
        // open bounds, so 1900 becomes 1920 while 2000 stays 2000.
        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("VlcMobileLivePlay", "Width: " + screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000)
            screenWidth = 1920;
        else if (screenWidth > 1200 && screenWidth < 1350)
            screenWidth = 1280;

        // epgPrograms is initialized in its field declaration, which runs at construction before
        // onCreate, so the adapter gets a non-null list.
        shortEpgList = findViewById(R.id.short_epg);
        shortEpgAdapter = new EpgAdapter(epgPrograms, this);
        shortEpgList.setAdapter(shortEpgAdapter);

        playingSampleImage = findViewById(R.id.playing_sample_img);

        // The bar runs from 0 to 100 so the value from progressCalculator can be set on it
        // directly.
        progressBar = findViewById(R.id.progressBar2);
        progressBar.setProgress(0);
        progressBar.setMax(100);


        currentProgramTitleView = findViewById(R.id.channel_full_program);
        currentProgramTimeView = findViewById(R.id.current_program_date_time);
        nextProgramTitleView = findViewById(R.id.channel_next_full_program);
        nextProgramTimeView = findViewById(R.id.next_program_date_time);
        viewingChannelText = findViewById(R.id.viewing_channel_text);

        channelInfoLayout = findViewById(R.id.channel_info_layout);

        channelLogo = findViewById(R.id.channel_full_logo);
        channelNameView = findViewById(R.id.channel_full_name);

        // The zones, the java.time formatters and the two SimpleDateFormat fields used by
        // loadShortEpg are only created on Android O and later, matching the version check inside
        // the EPG response handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dateFormat = new SimpleDateFormat(datePattern);
            timeOnlyFormat = new SimpleDateFormat(timePattern);

            sourceZone = ZoneId.of(AppConfig.timeZone);
            deviceZone = ZoneId.of(TimeZone.getDefault().getID());

            timeFormatter = DateTimeFormatter.ofPattern(timePattern);
            dateFormatter = DateTimeFormatter.ofPattern(datePattern);
            Log.d("VlcMobileLivePlay", "onCreate: " + AppConfig.timeZone + " " + sourceZone + " " + deviceZone);
        }

        try {
            selectionPending = false;

            username = AppConfig.licenseKey;
            password = AppConfig.portalName;

            showingFavourites = false;

            if (favouritesStore == null)
                favouritesStore = new FavouritesStore(this);

            recentsStore = new HistoryStore(this);

            videoSurface = findViewById(R.id.surface);
            surfaceHolder = videoSurface.getHolder();

            // The small preview surface cannot take focus until enterFullscreen makes it
            // focusable.
            videoSurface.clearFocus();
            videoSurface.setFocusable(false);

            videoSurface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!fullscreen)
                        enterFullscreen();
                    else
                        exitFullscreen();

                }
            });

            categoryList = findViewById(R.id.cat_list);
            channelList = findViewById(R.id.chan_list);

            resolutionView = findViewById(R.id.channel_resolution);

            // The click handler treats rows 0 and 1 as favourites and recents, so row 2 is
            // categories.get(0), the category loaded into channels just below.
            CategoryAdapter3 adapter3 = new CategoryAdapter3(this, ChannelRepository.loadCategories());
            categoryList.setAdapter(adapter3);

            categoryList.setSelection(2);

            channels.clear();

            // If ChannelRepository holds no categories this get throws and the catch at the end of
            // the block skips the remaining setup.
            ChannelCategory selectedCategory = ChannelRepository.categories.get(0);
            channels.addAll(selectedCategory.channels);
            channelAdapter = new ChannelListAdapter(VlcMobileLivePlayerActivity.this, R.layout.text_item49, channels);
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            channelList.requestFocus();
            channelList.setSelection(0);

            // The first channel plays straight away and selectedIndex is set to 0 to match; an
            // empty category leaves it at -1 and plays nothing.
            if (selectedCategory.channels != null && !selectedCategory.channels.isEmpty()) {

                selectedIndex = 0;
                playChannel(selectedCategory.channels.get(0));
            }

            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                    try {

                        // Category taps are ignored in fullscreen.
                        if (fullscreen)
                            return;

                        categoryPicked = true;

                        channels.clear();
                        // channels was cleared just above, so a category that yields nothing
                        // leaves the channel list empty.
                        if (pos == 0) {

                            showingFavourites = true;
                            showingRecents = false;


                            // Favourites are listed in the order the store returns them.
                            Vector<String> favs = favouritesStore.getAll();
                            for (String favorite : favs) {
                                try {
                                    // Favourite entries are the login token followed by the
                                    // channel name saved by the long-press dialog. Entries from
                                    // another token, or with no match in Channel.channelsByName, are
                                    // skipped.
                                    if (favorite.startsWith(AppConfig.loginToken) && Channel.channelsByName.get(favorite.substring(AppConfig.loginToken.length())) != null)
                                        channels.add(Channel.channelsByName.get(favorite.substring(AppConfig.loginToken.length())));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                        } else if (pos == 1) {

                            showingFavourites = false;
                            showingRecents = true;

                            Vector<String> recents = recentsStore.getAll();

                            // Recents are walked from the last entry to the first, so the list
                            // shows them in reverse store order; entries A, B, C are listed as C,
                            // B, A.
                            for (int i = recents.size() - 1; i >= 0; --i) {

                                String recent = recents.get(i);

                                if (recent.startsWith(AppConfig.loginToken) && Channel.channelsByName.get(recent.substring(AppConfig.loginToken.length())) != null)
                                    channels.add(Channel.channelsByName.get(recent.substring(AppConfig.loginToken.length())));
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                        } else {


                            showingFavourites = false;
                            showingRecents = false;

                            // Row pos maps to category pos - 2; row 5, for example, opens
                            // ChannelRepository.categories.get(3).
                            ChannelCategory selectedCategory = ChannelRepository.categories.get(pos - 2);
                            // Any category whose lower-cased name contains "adult" goes through
                            // showPinDialog, and channels stays empty until the right PIN is
                            // entered.
                            if (selectedCategory.name.toLowerCase().contains("adults") || selectedCategory.name.toLowerCase().contains("adult")) {
                                showPinDialog(selectedCategory);

                            } else {
                                channels.addAll(selectedCategory.channels);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }
                        // focusedChannel follows the first row of the new list. For a PIN-locked
                        // category this runs before the PIN is entered, while channels is still
                        // empty, so focusedChannel keeps its old value.
                        try {
                            if (!channels.isEmpty())
                                focusedChannel = channels.get(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                    try {

                        // In fullscreen a row tap only leaves fullscreen and does not change
                        // channel.
                        if (fullscreen) {
                            exitFullscreen();
                        } else {

                            if (longPressing)
                                return;

                            Channel c = channels.get(pos);
                            selectedIndex = pos;

                            // The tapped channel counts as the one already playing when the
                            // numbers match ignoring case and the current name contains the tapped
                            // name, or when the names are equal ignoring case; && binds tighter
                            // than || here. Current "5"/"News HD" and tapped "5"/"News" match, so
                            // the tap goes fullscreen instead of restarting the stream.
                            if (c != null && currentChannel != null
                                    && (currentChannel.number != null && currentChannel.number.equalsIgnoreCase(c.number) && currentChannel.name.toLowerCase().contains(c.name.toLowerCase()) || currentChannel.name.equalsIgnoreCase(c.name))) {


                                // A matching channel that is playing goes fullscreen; one that is
                                // not playing is resumed on the existing player.
                                if (mediaPlayer.isPlaying()) {
                                    enterFullscreen();
                                } else {
                                    mediaPlayer.play();
                                }
                            } else {
                                Log.d("Nilo", "ijkVideoView Starts ");

                                Channel channel = channels.get(pos);

                             playChannel(channel);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Fires when a row becomes selected, as with keys or setSelection, and only updates
            // selectedChannel, focusedChannel and the label; it does not start playback.
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                    try

                    {
                        Log.d("VlcMobileLivePlay", "onItemSelected: called...");

                        selectedChannel = channels.get(pos);
                        focusedChannel = selectedChannel;

                        viewingChannelText.setText(selectedChannel.name);

                    } catch (Exception e) {

                        e.printStackTrace();

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    Log.d("Nilo", "long click pressed");

                    // Cleared again by whichever dialog button is pressed; each dialog variant is
                    // made non-cancelable, so one of its buttons must be used.
                    longPressing = true;

                    Channel channel = channels.get(pos);
                    if (channel == null)
                        return false;

                    // Store keys are AppConfig.loginToken followed by this name.
                    selectedChannelName = channel.name;

                    final Dialog dialog = new Dialog(VlcMobileLivePlayerActivity.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    final TextView favText = dialogView.findViewById(R.id.fav_text);
                    final Button okayButton = dialogView.findViewById(R.id.dialog_okay);
                    Button cancelButton = dialogView.findViewById(R.id.dialog_cancel);


                    // The dialog offers removal when the list shows recents or favourites, checked
                    // in that order, and adding to favourites otherwise, which includes search
                    // results.
                    if (showingRecents) {
                        okayButton.setText(getResources().getString(R.string.remove));
                        favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + getResources().getString(R.string.from_recents));
                        dialog.setCancelable(false);

                        okayButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // After removing the key, the recents list is rebuilt in
                                    // reverse store order exactly as the category handler builds
                                    // it.
                                    recentsStore.remove(AppConfig.loginToken + selectedChannelName);
                                    channels.clear();
                                    Vector<String> recents = recentsStore.getAll();
                                    for (int i = recents.size() - 1; i >= 0; --i) {
                                        String recent = recents.get(i);
                                        if (recent.startsWith(AppConfig.loginToken) && Channel.channelsByName.get(recent.substring(AppConfig.loginToken.length())) != null)
                                            channels.add(Channel.channelsByName.get(recent.substring(AppConfig.loginToken.length())));
                                    }

                                    channelAdapter.notifyDataSetChanged();
                                    channelList.invalidate();

                                    channelList.setSelection(0);

                                    longPressing = false;
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    longPressing = false;
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else if (showingFavourites) {
                        okayButton.setText(getResources().getString(R.string.remove));
                        favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + getResources().getString(R.string.from_favourites));
                        dialog.setCancelable(false);

                        okayButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // After removal the favourites list is rebuilt in store order;
                                    // keys from another login or without a matching channel are
                                    // left out.
                                    favouritesStore.remove(AppConfig.loginToken + selectedChannelName);
                                    channels.clear();
                                    Vector<String> favs = favouritesStore.getAll();
                                    for (String fav : favs) {
                                        if (fav.startsWith(AppConfig.loginToken) && Channel.channelsByName.get(fav.substring(AppConfig.loginToken.length())) != null)
                                        channels.add(Channel.channelsByName.get(fav.substring(AppConfig.loginToken.length())));
                                        Log.d("VlcMobileLivePlay", "onClick:1 " + fav);
                                    }
                                    Log.d("VlcMobileLivePlay", "onClick: " + channels.size());


                                    channelAdapter.notifyDataSetChanged();
                                    channelList.invalidate();

                                    categoryList.clearFocus();

                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();

                                    longPressing = false;
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    longPressing = false;
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        okayButton.setText(getResources().getString(R.string.add));
                        favText.setText(getResources().getString(R.string.do_you_want_to_add_channel) + selectedChannelName + getResources().getString(R.string.to_favourite));
                        dialog.setCancelable(false);

                        okayButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Adding is refused with a toast when the key is already
                                    // stored, so this dialog never creates two favourite entries
                                    // for one channel.
                                    if (favouritesStore.getAll().contains(AppConfig.loginToken + selectedChannelName)) {
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                        Log.d("Nilo", "exists");
                                    } else {
                                        Log.d("Nilo", "channel is added to Db " + AppConfig.loginToken.length() + " " + AppConfig.loginToken + selectedChannelName);

                                        favouritesStore.add(AppConfig.loginToken + selectedChannelName);

                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                    }

                                    longPressing = false;
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    longPressing = false;
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    dialog.show();

                    // The long press is reported as not handled; longPressing is what keeps the
                    // row-click handler from acting while the dialog is up.
                    return false;
                }

            });
            // The first EPG refresh runs three seconds after onCreate; the runnable then posts
            // itself every eight seconds until destroyed is set.
            long delay = 3000;
            new Handler().postDelayed(epgRefreshRunnable, delay);


            nextButton = findViewById(R.id.next);
            prevButton = findViewById(R.id.prev);
            backArrowLayout = findViewById(R.id.back_arrow_layout);

            backArrowImage = findViewById(R.id.back_arrow_iv);
            clockView = findViewById(R.id.text_clock);


            fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);

            buttonsHandler = new Handler();

            backArrowImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (fullscreen)
                            exitFullscreen();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // Restarts the five-second countdown so the arrows stay visible while they are
                    // being pressed.
                    buttonsHandler.removeCallbacks(hideButtonsRunnable);
                    buttonsHandler.postDelayed(hideButtonsRunnable, 5000);

                    playNext();
                }
            });

            prevButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    buttonsHandler.removeCallbacks(hideButtonsRunnable);
                    buttonsHandler.postDelayed(hideButtonsRunnable, 5000);
                    playPrevious();
                }
            });

            final long DOUBLE_PRESS_INTERVAL = System.currentTimeMillis();

            // Returning true consumes every touch event, and each one runs this body. A tap
            // delivers at least a down and an up: outside fullscreen the down enters fullscreen,
            // and the up, now in fullscreen, shows the arrow buttons and back arrow.
            videoSurface.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    if (!fullscreen) {

                        enterFullscreen();

                    } else {

                        // While the buttons are visible a touch only restarts their five-second
                        // timer; otherwise they fade in and the timer starts.
                        if (nextButton.isShown()) {
                            Log.d("REN", "it is visible");
                            buttonsHandler.removeCallbacks(hideButtonsRunnable);
                            buttonsHandler.postDelayed(hideButtonsRunnable, 5000);
                        } else {
                            nextButton.startAnimation(fadeInAnim);
                            prevButton.startAnimation(fadeInAnim);
                            backArrowLayout.startAnimation(fadeInAnim);
                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);
                            buttonsHandler.postDelayed(hideButtonsRunnable, 5000);
                        }

                    }
                    return true;
                }
            });

            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Sizes are given in dp and multiplied by density; at 480 dpi density is 3.0, so a
            // width of 200 becomes 600 px and the 395 left margin 1185 px. exitFullscreen applies
            // the same numbers when leaving fullscreen.
            if (displayMetrics.densityDpi == 480) {
                ViewGroup.LayoutParams params = channelList.getLayoutParams();
                params.width = (int) (200 * displayMetrics.density);
                channelList.setLayoutParams(params);

                RelativeLayout.LayoutParams clockParams = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                clockParams.width = (int) (200 * displayMetrics.density);
                clockParams.leftMargin = (int) (395 * displayMetrics.density);
                clockView.setLayoutParams(clockParams);


                RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
                surfaceParams.width = (int) (200 * displayMetrics.density);
                surfaceParams.height = (int) (106 * displayMetrics.density);
                surfaceParams.leftMargin = (int) (395 * displayMetrics.density);
                videoSurface.setLayoutParams(surfaceParams);


                RelativeLayout.LayoutParams playingTextParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                playingTextParams.width = (int) (200 * displayMetrics.density);
                playingTextParams.leftMargin = (int) (395 * displayMetrics.density);
                viewingChannelText.setLayoutParams(playingTextParams);


            }

            // At 560 dpi density is 3.5, so the 270-wide surface becomes 945 px and its 500 left
            // margin 1750 px.
            if (displayMetrics.densityDpi == 560) {


                ViewGroup.LayoutParams categoryParams = categoryList.getLayoutParams();
                categoryParams.width = (int) (190 * displayMetrics.density);
                categoryList.setLayoutParams(categoryParams);

                RelativeLayout.LayoutParams clockParams = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                clockParams.width = (int) (270 * displayMetrics.density);
                clockParams.leftMargin = (int) (500 * displayMetrics.density);
                clockView.setLayoutParams(clockParams);

                RelativeLayout.LayoutParams channelListParams = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
                channelListParams.width = (int) (275 * displayMetrics.density);
                channelListParams.leftMargin = (int) (215 * displayMetrics.density);
                channelList.setLayoutParams(channelListParams);

                RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
                surfaceParams.width = (int) (270 * displayMetrics.density);
                surfaceParams.height = (int) (136 * displayMetrics.density);
                surfaceParams.leftMargin = (int) (500 * displayMetrics.density);
                videoSurface.setLayoutParams(surfaceParams);


                RelativeLayout.LayoutParams playingTextParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                playingTextParams.width = (int) (270 * displayMetrics.density);
                playingTextParams.leftMargin = (int) (500 * displayMetrics.density);
                playingTextParams.topMargin = (int) (190 * displayMetrics.density);
                viewingChannelText.setLayoutParams(playingTextParams);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Wired after the try above, so search is set up even if that setup threw.
        searchButton = findViewById(R.id.live_search_button);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });

    }

    /**
     * Starts the given channel and refreshes everything tied to it: progress reset, stream URL,
     * sample image and EPG check, recents, name, logo and optional fullscreen. A null channel does
     * nothing except clear pendingFullscreen.
     */
    public void playChannel(Channel channel) {
        if (channel != null) {
            if (progressBar != null)
                progressBar.setProgress(0);

            uiHandler.removeCallbacks(replayRunnable);

            // The URL is the login token, username, password and streamId joined by slashes, in
            // the form token/user/pass/1234.
            String playId = channel.streamId;
            startPlayback(AppConfig.loginToken + "/" + username + "/" + password + "/" + playId);
            Log.d("Nilo", "ijkVideoView Actually Starts ");

            // Set after startPlayback and before the delayed sampleChecker runs, so the EPG
            // request built there uses this channel.
            currentChannel = channel;
            try {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // If the sample image is already visible a checker chain is still polling, so
                    // only the stamp is refreshed; otherwise a new chain starts. This step runs
                    // only on Android O and later, so older versions never hide the image or load
                    // the EPG through it.
                    if (playingSampleImage.getVisibility() == View.VISIBLE) {
                        lastSampleTime = SystemClock.uptimeMillis();
                    } else {
                        sampleDone = false;
                        new Handler().postDelayed(sampleChecker, 100);
                        lastSampleTime = SystemClock.uptimeMillis();
                        playingSampleImage.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // addToRecents ignores a channel that is already stored, so replaying one leaves
                // its place in recents unchanged.
                addToRecents(channel.name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The label reads number, dot, name, as in "5. News HD".
            channelNameView.setText(channel.number + ". " + channel.name);
            try {
                // A non-empty logo URL loads with the placeholder shown while loading and on
                // error; an empty one shows the placeholder directly.
                if (!channel.logoUrl.isEmpty())
                    Glide.with(this).load(channel.logoUrl).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelLogo);
                else
                    Glide.with(this).load(R.drawable.placefinal2).into(channelLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (pendingFullscreen)
                enterFullscreen();
        }
        pendingFullscreen = false;
    }

    /**
     * Required by IVLCVout.Callback; nothing is done when surfaces are created or destroyed.
     */
    @Override
    public void onSurfacesCreated(IVLCVout ivlcVout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout ivlcVout) {
    }

    /**
     * Runs the same arithmetic as epgRefreshRunnable, once for the first program of each EPG
     * response, so the bar is set before the next eight-second tick. Start and end are HH:mm
     * texts; one that does not parse throws ParseException, which is caught and leaves the bar
     * unchanged.
     */
    public final void updateProgressBar(EpgProgram currentProgram) {
        // Works out how far the current program has run and shows it on the progress bar

        if (currentProgram != null) {
            try {
                Date startDate, nowDate, endDate;
                int startHours, startMinutes;
                int nowHours, nowMinutes;
                int endHours, endMinutes;
                long startSeconds, nowSeconds, endSeconds;

                String currentTimeString;
                // This local calendar shadows the field of the same name; only the local one is
                // read here.
                Calendar nowCalendar = Calendar.getInstance();


                startTimeText = String.valueOf(currentProgram.startTime);
                nowTimeText = timeFormat.format(nowCalendar.getTime());
                endTimeText = String.valueOf(currentProgram.endTime);

                startDate = timeFormat.parse(startTimeText);
                nowDate = timeFormat.parse(nowTimeText);
                endDate = timeFormat.parse(endTimeText);

                int currentProgramPercentage;

                // Program started before midnight (PM) and the current time is after it (AM)
                if ((startTimeText.contains("PM") || startTimeText.contains("pm"))
                        && (nowTimeText.contains("AM") || nowTimeText.contains("am"))) {

                    long difStartNow = startDate.getTime() - nowDate.getTime();

                    startHours = (int) (difStartNow / 3600000L);
                    startMinutes = (int) (difStartNow / 60000L) % 60;
                    startSeconds = (int) (difStartNow / 1000L) % 60;

                    currentTimeString = startHours + ":" + startMinutes + ":" + startSeconds;

                    // In this branch elapsed time is a full day, 86400 s, minus the start-to-now
                    // gap split into hours, minutes and seconds, and the total is the start-to-end
                    // gap plus a day; both go to calculate in milliseconds.
                    long startTime = 86400L - (TimeUnit.HOURS.toSeconds(startHours) + TimeUnit.MINUTES.toSeconds(startMinutes) + startSeconds);

                    long difStartEnd = endDate.getTime() - startDate.getTime();

                    endHours = (int) (difStartEnd / 3600000L);
                    endMinutes = (int) (difStartEnd / 60000L) % 60;
                    endSeconds = (int) (difStartEnd / 1000L) % 60;

                    long endTime = (TimeUnit.HOURS.toSeconds(endHours) + TimeUnit.MINUTES.toSeconds(endMinutes) + endSeconds + 86400L) * 1000L;

                    currentProgramPercentage = progressCalculator.calculate(startTime * 1000L, endTime);

                } else {

                    // Example without midnight: start 20:00, end 21:30, now 20:45 gives 2,700,000
                    // ms, split into 0 h 45 min 0 s and rebuilt as 2,700,000, and a total of
                    // 5,400,000 ms, so calculate receives 2,700,000 and 5,400,000.
                    long difStartNow = nowDate.getTime() - startDate.getTime();
                    // Program runs past midnight and now is after midnight
                    if (difStartNow < 0L && endDate.getTime() < startDate.getTime())
                        difStartNow += TimeUnit.DAYS.toMillis(1);

                    // Example across midnight: start 23:30, end 00:30, now 00:10 gives 600,000
                    // minus 84,600,000, that is -84,000,000 ms, which the added day turns into
                    // 2,400,000 ms, forty minutes elapsed.
                    nowHours = (int) (difStartNow / 3600000L);
                    nowMinutes = (int) (difStartNow / 60000L) % 60;
                    nowSeconds = (int) (difStartNow / 1000L) % 60;

                    currentTimeString = nowHours + ":" + nowMinutes + ":" + nowSeconds;

                    long nowTimeSeconds = TimeUnit.HOURS.toSeconds(nowHours) + TimeUnit.MINUTES.toSeconds(nowMinutes) + nowSeconds;


                    // For a program crossing midnight this gap is negative, 00:30 minus 23:30
                    // being -82,800,000 ms, so totalProgramTime comes out negative and the wrapped
                    // branch below takes over.
                    long difStartEnd = endDate.getTime() - startDate.getTime();

                    endHours = (int) (difStartEnd / 3600000L);
                    endMinutes = (int) (difStartEnd / 60000L) % 60;
                    endSeconds = (int) (difStartEnd / 1000L) % 60;

                    long totalProgramTime = (TimeUnit.HOURS.toSeconds(endHours) + TimeUnit.MINUTES.toSeconds(endMinutes) + endSeconds) * 1000L;

                    long nowTimeMillis = nowTimeSeconds * 1000L;
                    if (totalProgramTime < 0L) {
                        // Program runs past midnight
                        Date midnight = timeFormat.parse("24:00");
                        Date dayStart = timeFormat.parse("00:00");
                        // SimpleDateFormat is lenient by default, so "24:00" parses to 86,400,000
                        // ms after "00:00". For 23:30 to 00:30 beforeMidnight is 1,800,000 and
                        // wrappedDuration 1,800,000 + 1,800,000 = 3,600,000, so at 00:10 calculate
                        // receives 2,400,000 of 3,600,000.
                        long beforeMidnight = midnight.getTime() - startDate.getTime();
                        long wrappedDuration = endDate.getTime() - dayStart.getTime() + beforeMidnight;
                        currentProgramPercentage = progressCalculator.calculate(nowTimeMillis, wrappedDuration);
                    } else {
                        currentProgramPercentage = progressCalculator.calculate(nowTimeMillis, totalProgramTime);
                    }

                }
                progressBar.setProgress(currentProgramPercentage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Makes the surface fill the parent with no margins, moves focus to it and away from both
     * lists, and shows the info panel for five seconds. The panel and its timer are only started
     * when hidden; a visible panel just gets a fresh lastTouchTime, so the running check waits
     * longer.
     */
    public void enterFullscreen() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
        surfaceParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        surfaceParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        surfaceParams.alignWithParent = true;
        surfaceParams.leftMargin = 0;
        surfaceParams.topMargin = 0;
        surfaceParams.rightMargin = 0;
        videoSurface.setLayoutParams(surfaceParams);

        // Both lists lose focusability while the video fills the screen, and exitFullscreen gives
        // it back.
        videoSurface.setFocusable(true);
        videoSurface.requestFocus();

        categoryList.setFocusable(false);
        channelList.setFocusable(false);

        fullscreen = true;


        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastTouchTime = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            new Handler().postDelayed(hideInfoRunnable, 1000);
            lastTouchTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }


        // On tablets this hides the system UI again after the layout change.
        updateHomeActivity();
    }

    /**
     * Puts the list selection back on selectedIndex unless selectionPending is set, restores the
     * dpi-specific preview layout with a 50 dp top margin, returns focus to the channel list and
     * hides the arrow and back buttons. On densities other than 480 and 560 the preview is 230 by
     * 116 dp at a 430 dp left margin and the info panel is hidden too; at those two densities the
     * panel keeps its state.
     */
    public void exitFullscreen() {
        if (!selectionPending) {

            try {
                // selectedIndex is a position in the current list; a value past its end, left from
                // a longer list, is skipped.
                if (selectedIndex < channels.size())
                    channelList.setSelection(selectedIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        selectionPending = false;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        RelativeLayout.LayoutParams surfaceParams;
        if (displayMetrics.densityDpi == 480) {

            ViewGroup.LayoutParams params = channelList.getLayoutParams();
            params.width = (int) (200 * displayMetrics.density);
            channelList.setLayoutParams(params);


            surfaceParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
            surfaceParams.width = (int) (200 * displayMetrics.density);
            surfaceParams.height = (int) (106 * displayMetrics.density);
            surfaceParams.leftMargin = (int) (395 * displayMetrics.density);
            surfaceParams.topMargin = (int) (50 * displayMetrics.density);
            videoSurface.setLayoutParams(surfaceParams);


            RelativeLayout.LayoutParams playingTextParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            playingTextParams.width = (int) (200 * displayMetrics.density);
            playingTextParams.leftMargin = (int) (395 * displayMetrics.density);
            viewingChannelText.setLayoutParams(playingTextParams);

        } else if (displayMetrics.densityDpi == 560) {

            ViewGroup.LayoutParams categoryParams = categoryList.getLayoutParams();
            categoryParams.width = (int) (190 * displayMetrics.density);
            categoryList.setLayoutParams(categoryParams);

            RelativeLayout.LayoutParams channelListParams = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
            channelListParams.width = (int) (275 * displayMetrics.density);
            channelListParams.leftMargin = (int) (215 * displayMetrics.density);
            channelList.setLayoutParams(channelListParams);

            surfaceParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
            surfaceParams.width = (int) (270 * displayMetrics.density);
            surfaceParams.height = (int) (136 * displayMetrics.density);
            surfaceParams.leftMargin = (int) (500 * displayMetrics.density);
            surfaceParams.topMargin = (int) (50 * displayMetrics.density);
            videoSurface.setLayoutParams(surfaceParams);


            RelativeLayout.LayoutParams playingTextParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            playingTextParams.width = (int) (270 * displayMetrics.density);
            playingTextParams.leftMargin = (int) (500 * displayMetrics.density);
            playingTextParams.topMargin = (int) (190 * displayMetrics.density);
            viewingChannelText.setLayoutParams(playingTextParams);

        } else {
            surfaceParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
            surfaceParams.width = (int) (230 * displayMetrics.density);
            surfaceParams.height = (int) (116 * displayMetrics.density);
            surfaceParams.leftMargin = (int) (430 * displayMetrics.density);
            surfaceParams.topMargin = (int) (50 * displayMetrics.density);
            channelInfoLayout.setVisibility(View.GONE);
            videoSurface.setLayoutParams(surfaceParams);
        }

        videoSurface.clearFocus();
        videoSurface.setFocusable(false);

        categoryList.setFocusable(true);
        channelList.setFocusable(true);

        fullscreen = false;
        channelList.requestFocus();

        if (nextButton != null && prevButton != null && backArrowLayout != null) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }
        updateHomeActivity();

    }

    /**
     * Only tablets hide the system UI, through HomeActivity.hideSystemUi; phones rely on the
     * fullscreen window flag set in onCreate.
     */
    public void updateHomeActivity() {
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }

    /**
     * Moves selectedIndex one row down in channels and plays that row; at the last row the index
     * stays and currentChannel is played again, restarting its stream. With 10 rows and
     * selectedIndex 9 the same channel restarts; from -1 it plays row 0.
     */
    public void playNext() {
        try {
            Channel ch = currentChannel;
            if (selectedIndex + 1 < channels.size()) {
                selectedIndex += 1;
                ch = channels.get(selectedIndex);
            }

            playChannel(ch);

            // In fullscreen the info panel is shown for five seconds, or its countdown restarted
            // if it is already visible.
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastTouchTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000);
                    lastTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of playNext: one row up, and at row 0 or from -1 the current channel restarts.
     */
    public void playPrevious() {
        try {
            Channel ch = currentChannel;
            if (selectedIndex - 1 >= 0) {
                selectedIndex -= 1;
                ch = channels.get(selectedIndex);
            }
            playChannel(ch);

            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastTouchTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000);
                    lastTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * D-pad up and down change channel only in fullscreen, up going to the next row. Back in
     * fullscreen first hides a visible info panel and a second press leaves fullscreen, both
     * consuming the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreen) {
            playNext();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen) {
            playPrevious();
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullscreen) {

                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            }
            // Outside fullscreen back finishes the activity, and the key then also reaches the
            // default handling below.
            finish();
        }

        // All other keys, including D-pad keys after a channel change, still go to the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the PIN dialog for a locked category. A correct entry fills channels, already cleared
     * by the caller, and closes the dialog; an empty or wrong entry only shows a toast and leaves
     * it open, and cancel closes it with the list still empty.
     */
    public void showPinDialog(final ChannelCategory category) {
        try {
            final Dialog dialog = new Dialog(VlcMobileLivePlayerActivity.this);
            View view = getLayoutInflater().inflate(R.layout.lock_dialog, null);

            final EditText pinEditText = (EditText) view.findViewById(R.id.lock_et);
            Button okButton = (Button) view.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) view.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!pinEditText.getText().toString().equals("") && !pinEditText.getText().toString().isEmpty()) {

                        String storedPassword = AppConfig.parentPassword;
                        // The entry must equal AppConfig.parentPassword exactly, compared as
                        // strings.
                        if (pinEditText.getText().toString().equals(storedPassword)) {
                            channels.addAll(category.channels);

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {
                            Toast.makeText(VlcMobileLivePlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(VlcMobileLivePlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
     * Stores AppConfig.loginToken plus the name in recents unless that exact key is already there,
     * so each channel appears once per login; nothing happens while recentsStore is null.
     */
    public final void addToRecents(String name) {
        try {
            if (recentsStore != null) {
                if (!recentsStore.getAll().contains(AppConfig.loginToken + name))
                    recentsStore.add(AppConfig.loginToken + name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int request_id, int result_id, Intent data) {
        Log.d("VlcMobileLivePlay", "onActivityResult req=" + request_id + ", res=" + result_id);

        // Only this request code restarts the current channel; every other result is just logged.
        if (request_id == 12219) {
            playChannel(currentChannel);
        }
    }


    /**
     * Tears the player down whenever the activity pauses, leaving libVlc null.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            releasePlayer();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * After onPause the player is gone, so libVlc is null and the channel starts again. On first
     * launch onCreate has already built a player, so libVlc is non-null here and the stream is not
     * started twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Restarts the channel whose player was torn down in onPause.
            if (libVlc == null && currentChannel != null)
                playChannel(currentChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks destroyed so the EPG loop stops reposting, releases the player and stops the Volley
     * queue before the superclass call.
     */
    @Override
    public void onDestroy() {
        surfaceHolder = null;
        destroyed = true;
        releasePlayer();
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }


    /**
     * Builds a new LibVLC and MediaPlayer for every stream after releasing the previous pair, so
     * two players never exist at once. The options select the opensles audio output, audio time
     * stretching, verbose logging and the Android display video output.
     */
    public void startPlayback(String playerUrl) {
        if (playerUrl != null) {
            releasePlayer();

            ArrayList<String> options = new ArrayList<>();
            options.add("--aout=opensles");
            options.add("--audio-time-stretch");
            options.add("-vvv");
            options.add("--vout=android-display");

            libVlc = new LibVLC(this, options);

            surfaceHolder.setKeepScreenOn(true);


            // LibVLC keeps only the last call's value, which is sent as the User-Agent with every
            // stream request made by this LibVLC instance.
            libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");

            libVlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");


            mediaPlayer = new MediaPlayer(libVlc);

            // The same eventListener instance is attached to every player built here.
            mediaPlayer.setEventListener(eventListener);

            // Forces a 16:9 picture whatever the stream's own aspect ratio.
            mediaPlayer.setAspectRatio("16:9");

            final IVLCVout vlcOut = mediaPlayer.getVLCVout();

            vlcOut.setVideoView(videoSurface);
            // Views are attached before play so the video output has the surface when playback
            // starts; addCallback and attachViews register this activity for the surface and
            // layout callbacks.
            vlcOut.setWindowSize(windowWidth, windowHeight);

            vlcOut.addCallback(this);
            vlcOut.attachViews(this);

            Media m = new Media(libVlc, Uri.parse(playerUrl));

            mediaPlayer.setMedia(m);

            // The Media is released once setMedia has taken it, as the player holds the media from
            // then on.
            m.release();
            mediaPlayer.play();
        }


    }









    /**
     * Returns at once when no player exists, so two calls in a row release only once. mediaPlayer
     * is expected to be set whenever libVlc is, since startPlayback creates both together.
     */
    public final void releasePlayer() {
        if (libVlc == null) {
            return;
        }

        // The player is stopped, its views detached and the player released before LibVLC itself
        // is released.
        mediaPlayer.stop();

        final IVLCVout vlcOut = mediaPlayer.getVLCVout();
        vlcOut.removeCallback(this);
        vlcOut.detachViews();
        mediaPlayer.release();

        libVlc.release();
        // A null libVlc is how releasePlayer, onResume and startPlayback recognise that no player
        // exists.
        libVlc = null;
    }


    /**
     * Called by LibVLC when the video layout changes; the visible size goes to the resolution
     * label, as in 1280 x 720, and a zero dimension clears it.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {

        try {
            if (resolutionView != null) {
                videoWidth = visibleWidth;
                videoHeight = visibleHeight;
                Log.d("VlcMobileLivePlay", "onNewVideoLayout: " + videoWidth + " " + videoHeight);
                if (videoWidth != 0 && videoHeight != 0) {
                    resolutionView.setText(videoWidth + " x " + videoHeight);
                } else {
                    resolutionView.setText("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the short EPG at urlAddress for sender; a success fills epgPrograms and the program
     * views, a failure clears them. synchronized covers the field resets here, while the listeners
     * run later when the reply arrives, and the captured sender lets them drop replies for a
     * channel that is no longer playing.
     */
    public final synchronized void loadShortEpg(String urlAddress, final Channel sender) {
        try {
            // Initialize date and time components
            epgCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();

            nowDateText = dateFormat.format(nowCalendar.getTime());
            timeOnlyFormat.format(nowCalendar.getTime());

            // Initialize RequestQueue if necessary
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this);

            // Reset program details
            currentProgramTitle = null;
            // Program fields are cleared before the request goes out, so a reply without a current
            // or next program leaves the matching views blank.
            currentProgramTime = null;
            nextProgramTitle = null;
            nextProgramTime = null;
            currentProgramName = "";

            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Responses for a channel that is no longer playing are ignored
                        if (sender != currentChannel) return;
                        // Check API version
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Parse response
                            JSONObject jsonObject = new JSONObject(response);
                            // A response without an "epg_listings" array throws JSONException,
                            // which the catch below swallows, leaving the views as they were.
                            JSONArray epglistArray = jsonObject.getJSONArray("epg_listings");

                            // Clear existing EPG programs and keep the current and the next one
                            epgPrograms.clear();
                            for (int i = 0; i < epglistArray.length(); i++) {
                                EpgProgram program = EpgProgram.fromJson(epglistArray.getJSONObject(i), sourceZone, deviceZone, epgCalendar, timeFormatter, nowDateText, dateFormatter);
                                if (program != null) {
                                    // The indexes are those of the JSON array, not of kept
                                    // programs: entries 0 and 1 are considered and the loop stops
                                    // at 2. A null parse at index 0 leaves no current program, so
                                    // index 1 fills only the next program, the current views are
                                    // blanked and the bar reset to 0.
                                    if (i > 1) break;

                                    epgPrograms.add(program);
                                    if (i == 0) {
                                        currentProgramTitle = program.title;
                                        currentProgramTime = program.startTime + " - " + program.endTime;
                                        // The bar is updated at once from the first program;
                                        // epgRefreshRunnable keeps it moving afterwards.
                                        updateProgressBar(program);
                                    }
                                    if (i == 1) {
                                        nextProgramTitle = program.title;
                                        nextProgramTime = program.startTime + " - " + program.endTime;
                                    }
                                }
                            }

                            // Update adapter and views
                            shortEpgAdapter.notifyDataSetChanged();
                            shortEpgList.invalidate();

                            // Update UI elements with current program information
                            if (currentProgramTitleView != null && currentProgramTimeView != null && currentProgramTitle != null && currentProgramTime != null) {
                                currentProgramTitleView.setText(currentProgramTitle);
                                currentProgramTimeView.setText(currentProgramTime);
                                currentProgramName = currentProgramTitle;
                            } else {
                                // Without a current program currentProgramName becomes null, and
                                // that null is what is written to sender.programTitle below.
                                currentProgramName = currentProgramTitle;
                                currentProgramTitleView.setText("");
                                currentProgramTimeView.setText("");
                                if (progressBar != null) progressBar.setProgress(0);
                            }

                            // Update UI elements with next program information
                            if (nextProgramTitleView != null && nextProgramTimeView != null && nextProgramTitle != null && nextProgramTime != null) {
                                nextProgramTitleView.setText(nextProgramTitle);
                                nextProgramTimeView.setText(nextProgramTime);
                            } else {
                                nextProgramTitleView.setText("");
                                nextProgramTimeView.setText("");
                            }

                            // Update the sender's program title
                            try {
                                // sender is the channel the request was made for.
                                if (sender != null && channelAdapter != null) {
                                    // The title is written to the channel object the request was
                                    // made for, and the adapter refresh shows it in the list.
                                    sender.programTitle = currentProgramName;
                                    channelAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Error listener for handling request errors
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    try {
                        // Errors for a channel that is no longer playing are ignored, as with
                        // responses.
                        if (sender != currentChannel) return;
                        epgPrograms.clear();
                        shortEpgAdapter.notifyDataSetChanged();
                        currentProgramTitleView.setText("");
                        currentProgramTimeView.setText("");
                        nextProgramTitleView.setText("");
                        nextProgramTimeView.setText("");
                        if (progressBar != null) progressBar.setProgress(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Create request and configure retry policy
            StringRequest request = new StringRequest(Request.Method.GET, urlAddress, responseListener, errorListener);
            // One attempt with a 4000 ms timeout and no retries, so a slow server reaches the
            // error listener after about four seconds; caching is off, so every call goes to the
            // network.
            RetryPolicy mRetryPolicy = new DefaultRetryPolicy(4000, 0, 1.0f);
            request.setRetryPolicy(mRetryPolicy);
            request.setShouldCache(false);
            requestQueue.add(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Refreshes the progress bar every eight seconds and reloads the EPG when the current program ends
    public Runnable epgRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Nothing is measured until the EPG holds at least one program; the loop still
                    // reposts itself below.
                    if (currentChannel != null && epgPrograms != null && !epgPrograms.isEmpty()) {
                        Log.d("VlcMobileLivePlay", "run: called...1");
                        Calendar nowCalendar = Calendar.getInstance();

                        // Reloads the EPG when the current program's end time, as HH:mm text,
                        // equals the current minute. The loop ticks every eight seconds, so during
                        // that minute the reload can be requested seven or eight times.
                        if (epgPrograms.get(0).endTime.equalsIgnoreCase(timeFormat.format(nowCalendar.getTime()))) {
                            Log.d("VlcMobileLivePlay", "run: update please...");
                            loadShortEpg(AppConfig.loginToken+AppConfig.playerApiPathBackup+"?username=" + AppConfig.licenseKey + "&password=" + AppConfig.portalName + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50",currentChannel);
                        }
                        // The arithmetic below mirrors updateProgressBar with the same midnight
                        // handling and also stores the total length in progressDuration.
                        if (!epgPrograms.isEmpty()) {

                            Log.d("VlcMobileLivePlay", "run: run 222...");

                            Date startDate, nowDate, endDate;
                            int startHours, startMinutes;
                            int nowHours, nowMinutes;
                            int endHours, endMinutes;
                            long startSeconds, nowSeconds, endSeconds;

                            String currentProgramTimeInString;

                            startTimeText = String.valueOf(epgPrograms.get(0).startTime);
                            nowTimeText = timeFormat.format(nowCalendar.getTime());
                            endTimeText = String.valueOf(epgPrograms.get(0).endTime);

                            startDate = timeFormat.parse(startTimeText);
                            nowDate = timeFormat.parse(nowTimeText);
                            endDate = timeFormat.parse(endTimeText);

                            int currentProgramPercentage;

                            // Program started before midnight (PM) and the current time is after it (AM)
                            if ((startTimeText.contains("PM") || startTimeText.contains("pm"))
                                    && (nowTimeText.contains("AM") || nowTimeText.contains("am"))) {

                                long difStartNow = startDate.getTime() - nowDate.getTime();

                                startHours = (int) (difStartNow / 3600000L);
                                startMinutes = (int) (difStartNow / 60000L) % 60;
                                startSeconds = (int) (difStartNow / 1000L) % 60;

                                currentProgramTimeInString = startHours + ":" + startMinutes + ":" + startSeconds;

                                long startTime = 86400L - (TimeUnit.HOURS.toSeconds(startHours) + TimeUnit.MINUTES.toSeconds(startMinutes) + startSeconds);

                                long difStartEnd = endDate.getTime() - startDate.getTime();

                                endHours = (int) (difStartEnd / 3600000L);
                                endMinutes = (int) (difStartEnd / 60000L) % 60;
                                endSeconds = (int) (difStartEnd / 1000L) % 60;

                                long endTime = (TimeUnit.HOURS.toSeconds(endHours) + TimeUnit.MINUTES.toSeconds(endMinutes) + endSeconds + 86400L) * 1000L;

                                // Here progressDuration includes the extra day, in milliseconds.
                                progressDuration = endTime;
                                currentProgramPercentage = progressCalculator.calculate(startTime * 1000L, endTime);

                            } else {

                                long difStartNow = nowDate.getTime() - startDate.getTime();
                                // Program runs past midnight and now is after midnight
                                if (difStartNow < 0L && endDate.getTime() < startDate.getTime())
                                    difStartNow += TimeUnit.DAYS.toMillis(1);

                                nowHours = (int) (difStartNow / 3600000L);
                                nowMinutes = (int) (difStartNow / 60000L) % 60;
                                nowSeconds = (int) (difStartNow / 1000L) % 60;

                                currentProgramTimeInString = nowHours + ":" + nowMinutes + ":" + nowSeconds;

                                long nowTimeSeconds = TimeUnit.HOURS.toSeconds(nowHours) + TimeUnit.MINUTES.toSeconds(nowMinutes) + nowSeconds;


                                long difStartEnd = endDate.getTime() - startDate.getTime();

                                endHours = (int) (difStartEnd / 3600000L);
                                endMinutes = (int) (difStartEnd / 60000L) % 60;
                                endSeconds = (int) (difStartEnd / 1000L) % 60;

                                long totalProgramTime = (TimeUnit.HOURS.toSeconds(endHours) + TimeUnit.MINUTES.toSeconds(endMinutes) + endSeconds) * 1000L;

                                long nowTimeMillis = nowTimeSeconds * 1000L;
                                if (totalProgramTime < 0L) {
                                    // Program runs past midnight
                                    Date midnight = timeFormat.parse("24:00");
                                    Date dayStart = timeFormat.parse("00:00");
                                    long beforeMidnight = midnight.getTime() - startDate.getTime();
                                    long wrappedDuration = endDate.getTime() - dayStart.getTime() + beforeMidnight;
                                    // For the 23:30 to 00:30 example progressDuration becomes
                                    // 3,600,000 ms.
                                    progressDuration = wrappedDuration;
                                    currentProgramPercentage = progressCalculator.calculate(nowTimeMillis, wrappedDuration);
                                } else {
                                    progressDuration = totalProgramTime;
                                    currentProgramPercentage = progressCalculator.calculate(nowTimeMillis, totalProgramTime);
                                }

                            }
                            progressBar.setProgress(currentProgramPercentage);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reposting happens outside the try, so an exception in one tick does not end the
            // loop; it also continues below Android O, where a tick does nothing.
            if (!destroyed) {
                new Handler().postDelayed(epgRefreshRunnable, 8000);
            }
        }
    };

    /**
     * Replaces channels with every channel in ChannelRepository.allChannels whose name contains
     * the text, ignoring case, so "sport" matches both "Sports HD" and "Esports". An empty string
     * changes nothing; otherwise the favourites and recents flags are cleared, so a long press
     * offers adding.
     */
    public final void filterChannels(String filterString) {
        try {
            if (filterString.length() != 0) {
                channels.clear();
                showingFavourites = false;
                showingRecents = false;
                for (Channel channel : ChannelRepository.allChannels) {
                    if (channel.name.toLowerCase().contains(filterString.toLowerCase())) {
                        channels.add(channel);
                    }
                }
                channelAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the search dialog; an empty entry only shows a toast, anything else closes the dialog
     * and filters the channel list.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(VlcMobileLivePlayerActivity.this);
            View view = getLayoutInflater().inflate(R.layout.live_mobile_search_dialog, null);

            final EditText searchText = (EditText) view.findViewById(R.id.search_et);
            Button okButton = (Button) view.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) view.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchText != null && searchText.getText().toString().isEmpty()) {
                        Toast.makeText(VlcMobileLivePlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        filterChannels(searchText.getText().toString());
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
     * Handles player events: Playing writes the current video track size to the resolution label,
     * EndReached releases the player, and EncounteredError shows a stream error toast. Every other
     * event type is ignored.
     */
    public class PlayerEventListener implements MediaPlayer.EventListener {
        public WeakReference<VlcMobileLivePlayerActivity> activityRef;

        public PlayerEventListener(VlcMobileLivePlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {

            // The activity comes from the weak reference, while the Playing branch reads
            // mediaPlayer and resolutionView of the enclosing instance directly.
            VlcMobileLivePlayerActivity activity = activityRef.get();

            switch (event.type) {
                case MediaPlayer.Event.Playing:
                    try {
                        // When no video track is returned the label is cleared instead.
                        Media.VideoTrack vt = mediaPlayer.getCurrentVideoTrack();

                        if (vt != null) {
                            int videoWidth = vt.width;
                            int videoHeight = vt.height;
                            Log.d("VlcMobileLivePlay", "ssf: sdfa" + vt.width);
                            resolutionView.setText(videoWidth + " x " + videoHeight);
                        } else {
                            resolutionView.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case MediaPlayer.Event.EndReached:
                    // After this release libVlc is null, so the stream stays stopped until
                    // onResume or a new playChannel starts it.
                    activity.releasePlayer();
                    break;
                case MediaPlayer.Event.EncounteredError:
                    // Only a toast; the player is left as it is and no replay is scheduled.
                    Toast.makeText(activity, VlcMobileLivePlayerActivity.this.getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Built during field initialization with this activity and shared by every MediaPlayer that
     * startPlayback creates.
     */
    public MediaPlayer.EventListener eventListener = new PlayerEventListener(this);

    /**
     * Fades out and hides the arrow buttons and back arrow, but only in fullscreen; exitFullscreen
     * hides them itself when leaving fullscreen.
     */
    public Runnable hideButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("REN", "here");
            if (fullscreen) {
                nextButton.startAnimation(fadeOutAnim);
                prevButton.startAnimation(fadeOutAnim);
                backArrowLayout.startAnimation(fadeOutAnim);
                nextButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
                backArrowLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Holds at most the current and next program from the latest EPG response; shared with
     * shortEpgAdapter and read by epgRefreshRunnable.
     */
    public Vector<EpgProgram> epgPrograms = new Vector<>();
}
