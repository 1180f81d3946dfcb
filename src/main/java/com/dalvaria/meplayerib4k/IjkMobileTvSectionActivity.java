/*
 * Drives a live-TV screen with a category list, a channel list backed by displayedChannels, a
 * small IjkVideoView preview that can be stretched to full screen, and a two-row short EPG with a
 * progress bar. Category, search, favourites and recents actions refill displayedChannels in place
 * and notify channelAdapter. Clicks and next/previous go through playChannel, which builds the
 * stream URL, starts playback, records recents and starts the epgRefresher debounce. epgRefresher
 * calls loadEpg once zapping pauses for 700 ms, and loadEpg fills epgPrograms and the programme
 * views for currentChannel only. epgUpdater repolls every 8 seconds until onDestroy sets
 * destroyed.
 */
package com.dalvaria.meplayerib4k;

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

import app.live.AppConfig;
import app.live.ChannelRepository;
import app.live.ProgressCalculator;
import app.live.SessionStore;
import app.live.adapter.CategoryAdapter3;
import app.live.adapter.ChannelListAdapter;
import app.live.adapter.EpgAdapter;
import app.live.model.Channel;
import app.live.model.ChannelCategory;
import app.live.model.EpgProgram;
import app.live.storage.FavouritesStore;
import app.live.storage.HistoryStore;

import app.core.common.util.locale.LocaleWrapper;

import com.koringa.cloud.R;

import androidx.core.content.ContextCompat;

import app.util.MathUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Keeps its screen, playback, list and EPG state in public fields that the listeners installed by
 * onCreate and the helper methods below read and write in place; the displayedChannels and
 * epgPrograms vectors are the very lists the channel and EPG adapters display, so each change to
 * them is followed by notifyDataSetChanged.
 */
public class IjkMobileTvSectionActivity extends Activity {
    /**
     * Static, so one FavouritesStore can outlive this activity; onCreate only builds it while it
     * is still null. Entries are stored as AppConfig.loginToken followed by the channel name, and
     * lookups strip that prefix again before searching Channel.channelMap.
     */
    public static FavouritesStore favourites;
    /**
     * Rebuilt in each onCreate and keyed the same way as favourites, loginToken plus channel name.
     * playChannel calls addToRecents for every non-null channel it plays, and the recents category
     * and its remove dialog read the store back.
     */
    public HistoryStore recentStore;
    /**
     * Copied from AppConfig.licenseKey and AppConfig.portalName in onCreate and used as the second
     * and third path segments of the stream URL that playChannel builds.
     */
    public String username, password;
    /**
     * Static display size in pixels, snapped by onCreate to 1080/720 and 1920/1280 when close to
     * those values.
     */
    public static int screenHeight, screenWidth;
    /**
     * Tell the long-click handler which dialog to show: remove from favourites, remove from
     * recents, or otherwise add to favourites. The writers set them so that at most one of the two
     * is true at a time.
     */
    public boolean showingFavourites = false;
    public boolean showingRecents = false;
    /**
     * Set when a long-click dialog opens and cleared by each of its buttons; while true, channel
     * list item clicks return at once without playing anything.
     */
    public boolean dialogOpen = false;
    /**
     * Name of the long-pressed channel, captured when the dialog opens so its buttons act on that
     * channel; the store key is AppConfig.loginToken + pendingChannelName.
     */
    public String pendingChannelName = "";
    public boolean categorySelected;
    /**
     * Channel last passed to playChannel. loadEpg compares each reply's channel with this field by
     * reference and drops replies for any other channel, and replayRunnable restarts whatever it
     * holds.
     */
    public Channel currentChannel;
    public Channel selectedChannel;
    public IjkVideoView videoView;
    public ListView categoryList;
    public ListView channelList;
    public ListView shortEpgList;
    /**
     * Backing list for channelAdapter: the adapter is built with this same Vector, so lists are
     * swapped by clear/addAll followed by notifyDataSetChanged and the field is never reassigned.
     * Positions in it are what selectedIndex, next/previous and the list click handlers index.
     */
    public Vector<Channel> displayedChannels = new Vector<Channel>();
    public SeekBar progressBar;
    public Channel hoveredChannel;
    /**
     * Row of displayedChannels the player is on, -1 until the first channel plays. Channel clicks
     * set it, nextChannel and previousChannel step it within 0 to size - 1, and hideControls
     * scrolls the list back to it.
     */
    public int selectedIndex = -1;
    public String videoResolution;
    public TextView resolutionView;
    public TextView channelTitleView;
    public View infoLayout;
    public ImageView channelLogo;
    public TextView channelNameView;
    public TextView currentProgramView;
    public TextView currentTimeView;
    public TextView nextProgramView;
    public TextView nextTimeView;
    /**
     * Checked once by playChannel, which calls showControls when it is true and then resets it to
     * false on every call, a null channel included.
     */
    public boolean autoFullscreen;
    /**
     * True while the video fills the screen. showControls sets it and hideControls clears it; list
     * clicks, the back key, D-pad up/down and the touch listener all branch on it.
     */
    public boolean isFullscreen;
    public ChannelListAdapter channelAdapter;
    /**
     * Backing list of epgAdapter. loadEpg refills it with at most two programmes, the current one
     * at index 0 and the next at index 1, and epgUpdater reads index 0 for its progress bar.
     */
    public Vector<EpgProgram> epgPrograms = new Vector<EpgProgram>();
    public EpgAdapter epgAdapter;
    /**
     * Uptime in milliseconds when the info layout was last shown or extended; hideControlsRunnable
     * hides the layout once more than 5000 ms have passed since this value.
     */
    public long lastControlTouch;
    /**
     * Set by hideControlsRunnable when it hides the info layout, which ends its one-second polling
     * loop; showControls, nextChannel and previousChannel clear it before starting a new loop.
     */
    public boolean controlsHidden = false;
    /**
     * One-shot flag read and then reset by hideControls: when true, that single call skips
     * scrolling channelList back to selectedIndex.
     */
    public boolean skipSelectionRestore = false;
    public String currentProgramName;
    public String currentProgramTime;
    public String nextProgramName;
    public String nextProgramTime;
    public String currentProgramTitle;
    public String startTimeText;
    public String endTimeText;
    public String nowTimeText;
    /**
     * Length of the current programme in milliseconds as last computed by epgUpdater;
     * updateProgressBar computes the same length but does not store it here.
     */
    public long programDuration;
    public Calendar nowCalendar;
    public SimpleDateFormat dateFormat, timeFormat;
    public String todayDate;
    /**
     * Both patterns use 24-hour HH, so formatted times look like 21:05.
     */
    public static String dateFormatPattern = "yyyy-MM-dd";
    public static String timeFormatPattern = "HH:mm";
    public ImageView sampleImage;
    public boolean isTablet;
    /**
     * Parses and formats HH:mm times. A parsed time carries no date, so the start, now and stop
     * times in the progress calculations all land on the same day and only their differences
     * matter.
     */
    public SimpleDateFormat timeParser = new SimpleDateFormat(timeFormatPattern);
    public ImageView nextButton;
    public ImageView prevButton;
    public LinearLayout backArrowLayout;
    public ImageView backArrowImage;
    public TextClock textClock;
    public RelativeLayout topLayout;
    public ImageButton searchButton;
    public Calendar epgCalendar;
    public RequestQueue requestQueue;
    /**
     * Dedicated to hideButtonsRunnable, so removeCallbacks on it cancels a pending hide of the
     * next/previous/back overlay before a fresh 5000 ms one is posted.
     */
    public Handler controlsHandler;
    /**
     * Fades out and hides the next, previous and back-arrow overlay, but only while in fullscreen.
     * Touches and next/previous presses repost it 5000 ms ahead, so the overlay disappears after
     * five seconds without such input.
     */
    public Runnable hideButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("TouchDebug", "here");
            if (isFullscreen) {
                nextButton.startAnimation(fadeOutAnim);
                prevButton.startAnimation(fadeOutAnim);
                backArrowLayout.startAnimation(fadeOutAnim);
                nextButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
                backArrowLayout.setVisibility(View.GONE);
            }
        }
    };
    public Animation fadeOutAnim = null;
    public Animation fadeInAnim = null;
    /**
     * Used for every replayRunnable post, so handler.removeCallbacks(replayRunnable) in
     * playChannel, onPause and the info listener cancels all pending restarts; runnables posted
     * through the separate new Handler() instances in this class cannot be cancelled through this
     * one.
     */
    public Handler handler = new Handler();
    /**
     * Set by the error listener and cleared by playChannel. The completion listener only schedules
     * a restart while it is false, so an error followed by completion leaves just the 4000 ms
     * restart from onError.
     */
    public boolean hasError;
    /**
     * Restarts currentChannel through playChannel, which first cancels any other pending copy of
     * itself. Posted 4000 ms after an error, 20000 ms after buffering starts and 200 ms after
     * completion; removed when rendering starts or buffering ends, and in playChannel and onPause.
     */
    public Runnable replayRunnable = new Runnable() {
        public void run() {
            playChannel(currentChannel);
        }
    };
    /**
     * Created in onCreate; epgUpdater and updateProgressBar turn elapsed and total milliseconds
     * into the bar value through it.
     */
    public ProgressCalculator progressCalculator;

    static {
        new LinkedList<>();
    }

    // EPG Updater
    public Runnable epgUpdater = new Runnable() {
        // First posted 3000 ms after onCreate and then every 8000 ms. Each run refetches the short
        // EPG when the current programme's end time equals the current HH:mm, then recomputes the
        // progress of epgPrograms.get(0) and writes it to progressBar and programDuration. Every
        // exception is caught so the reschedule at the bottom still happens.
        @Override
        public void run() {
            try {
                // dateFormat and the zone fields that loadEpg needs are only created on API 26 and
                // up, so below that each run does nothing but reschedule. An empty epgPrograms, as
                // after a failed EPG load, also skips the whole block.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && currentChannel != null
                        && epgPrograms != null && !epgPrograms.isEmpty()) {
                    Log.d("IjkMobileTvSectionAct", "run: called...1");
                    Calendar now = Calendar.getInstance();
                    String formattedNow = timeParser.format(now.getTime());
                    String futureProgramTime = epgPrograms.get(0).endTime;
                    // String match on the minute: an end time of 21:00 matches from 21:00:00 to
                    // 21:00:59. With runs 8 seconds apart, several runs inside that minute match
                    // and each queues its own request.
                    if (futureProgramTime.equalsIgnoreCase(formattedNow)) {
                        Log.d("IjkMobileTvSectionAct", "run: update please...");
                        // Asks get_short_epg for the channel's streamId with limit 50, passing
                        // AppConfig.licenseKey and AppConfig.portalName as the credentials;
                        // loadEpg keeps only the first two listings.
                        loadEpg(AppConfig.loginToken + AppConfig.playerApiPathBackup + "?username=" + AppConfig.licenseKey + "&password=" + AppConfig.portalName + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50", currentChannel);
                    }

                    // loadEpg only queues a Volley request, so this block still works on the old
                    // epgPrograms; refreshed programmes take effect when the reply arrives and on
                    // a later run.
                    if (!epgPrograms.isEmpty()) {
                        Log.d("IjkMobileTvSectionAct", "run: run 222...");
                        startTimeText = String.valueOf(epgPrograms.get(0).startTime);
                        nowTimeText = timeParser.format(now.getTime());
                        endTimeText = String.valueOf(epgPrograms.get(0).endTime);

                        Date startTime = timeParser.parse(startTimeText);
                        Date nowTime = timeParser.parse(nowTimeText);
                        Date stopTime = timeParser.parse(endTimeText);

                        int progress;
                        if ((startTimeText.contains("PM") || startTimeText.contains("pm"))
                                && (nowTimeText.contains("AM") || nowTimeText.contains("am"))) {
                            // The programme started before midnight and it is now past midnight
                            long diff = startTime.getTime() - nowTime.getTime();
                            int hours = (int) (diff / (1000 * 60 * 60));
                            int mins = (int) (diff / (1000 * 60)) % 60;
                            long sec1 = (int) (diff / 1000) % 60;
                            long sec = MathUtils.daySeconds(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(mins), sec1, 86400L);

                            long max = stopTime.getTime() - startTime.getTime();
                            int maxHours = (int) (max / (1000 * 60 * 60));
                            int maxMins = (int) (max / (1000 * 60)) % 60;
                            long maxSec1 = (int) (max / 1000) % 60;
                            long maxSec = MathUtils.dayMillis(TimeUnit.HOURS.toSeconds(maxHours), TimeUnit.MINUTES.toSeconds(maxMins), maxSec1, 86400L, 1000L);
                            long calcProgressValue = sec * 1000;
                            programDuration = maxSec;
                            progress = progressCalculator.calculate(calcProgressValue, maxSec);
                        } else {
                            // Elapsed time is split into hours, minutes and seconds, joined back
                            // into seconds, then scaled to milliseconds at elapsedMillis. Example: start
                            // 20:00, now 20:30 gives 1,800,000 ms, then 0 h 30 min 0 s, then 1800
                            // s, then 1,800,000 ms again. nowTimeText was formatted as HH:mm, so
                            // seconds are always 0 and the bar moves at most once a minute.
                            long difference = nowTime.getTime() - startTime.getTime();
                            // A programme crossing midnight has stop before start, and after
                            // midnight now is also before start, so one day is added to get the
                            // real elapsed time. Example: start 23:30, stop 00:30, now 00:10 gives
                            // -84,000,000 ms, plus 86,400,000 gives 2,400,000 ms, which is 40
                            // minutes.
                            if (difference < 0 && stopTime.getTime() < startTime.getTime()) {
                                difference += TimeUnit.DAYS.toMillis(1);
                            }
                            int hours = (int) (difference / (1000 * 60 * 60));
                            int minutes = (int) (difference / (1000 * 60)) % 60;
                            long seconds = (int) (difference / 1000) % 60;

                            long timeprogress = TimeUnit.HOURS.toSeconds(hours)
                                    + TimeUnit.MINUTES.toSeconds(minutes)
                                    + seconds;

                            // Total length from the same start and stop times, split and rejoined
                            // like the elapsed time above before MathUtils.totalMillis combines
                            // it; for a programme crossing midnight this raw difference is
                            // negative.
                            long duration = stopTime.getTime() - startTime.getTime();
                            int durationHours = (int) (duration / (1000 * 60 * 60));
                            int durationMins = (int) (duration / (1000 * 60)) % 60;
                            long durationSecs = (int) (duration / 1000) % 60;
                            long durationMillis = MathUtils.totalMillis(TimeUnit.HOURS.toSeconds(durationHours), TimeUnit.MINUTES.toSeconds(durationMins), durationSecs, 1000L);

                            long elapsedMillis = timeprogress * 1000;
                            if (durationMillis < 0L) {
                                // The programme ends after midnight
                                Date midnight = timeParser.parse("24:00");
                                Date dayStart = timeParser.parse("00:00");
                                // Length across midnight is the part from start to 24:00 plus the
                                // part from 00:00 to stop; lenient parsing turns 24:00 into 00:00
                                // of the next day. Example: start 23:30, stop 00:30 gives
                                // 1,800,000 + 1,800,000 = 3,600,000 ms, one hour.
                                long beforeMidnight = midnight.getTime() - startTime.getTime();
                                long wrapped = stopTime.getTime() - dayStart.getTime() + beforeMidnight;
                                programDuration = wrapped;
                                progress = progressCalculator.calculate(elapsedMillis, wrapped);
                            } else {
                                programDuration = durationMillis;
                                progress = progressCalculator.calculate(elapsedMillis, durationMillis);
                            }
                        }
                        // progressBar's max was set to 100 in onCreate, and the calculator's
                        // result is applied on that scale.
                        progressBar.setProgress(progress);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // destroyed is the only stop condition: each run posts itself through a fresh Handler,
            // so no removeCallbacks call reaches it, and onDestroy setting destroyed ends the loop
            // at the next run.
            if (!destroyed) {
                new Handler().postDelayed(epgUpdater, 8000);
            }
        }
    };
    public boolean destroyed;
    public ZoneId sourceZoneId;
    public ZoneId displayZoneId;
    public DateTimeFormatter timeFormatterNew;
    public DateTimeFormatter dateFormatterNew;
    public Runnable epgRefresher = new Runnable() {
        // Debounces EPG loading while zapping. playChannel shows sampleImage, stamps
        // sampleShownTime and starts this loop; later playChannel calls while the image is still
        // visible only restamp the time. The loop checks every 100 ms and, once 700 ms pass
        // without a new stamp, hides the image and loads the EPG for currentChannel once. Example:
        // presses at 0, 300 and 600 ms fetch only the third channel's EPG, at about 1300 ms.
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - sampleShownTime > 700) {
                    // Marks the load as issued; a run that finds less than 700 ms elapsed while
                    // this is set stops instead of reposting, and playChannel clears it when it
                    // starts a new loop.
                    epgPending = true;
                    sampleImage.setVisibility(View.GONE);
                    try {
                        loadEpg(AppConfig.loginToken + AppConfig.playerApiPathBackup + "?username=" + AppConfig.licenseKey + "&password=" + AppConfig.portalName + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50", currentChannel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!epgPending) {
                    new Handler().postDelayed(epgRefresher, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Uptime in milliseconds of the latest playChannel on API 26 and up; epgRefresher measures its
     * 700 ms quiet period from here.
     */
    public long sampleShownTime;
    public boolean epgPending;

    /**
     * Shows each channel of ChannelRepository.allChannels whose name contains the query, ignoring
     * case, so "news" matches "World News HD". An empty query changes nothing and keeps the
     * current list. Both list-mode flags are cleared, so a long press afterwards offers adding to
     * favourites.
     */
    public final void filterChannels(String query) {
        try {
            if (query.length() != 0) {
                displayedChannels.clear();
                showingFavourites = false;
                showingRecents = false;
                java.util.Iterator<Channel> it = ChannelRepository.allChannels.iterator();
                while (it.hasNext()) {

                    Channel next = it.next();
                    if (next.name.toLowerCase().contains(query.toLowerCase())) {
                        displayedChannels.add(next);
                    }
                }
                // Must follow the refill because channelAdapter holds displayedChannels itself and
                // only redraws when notified.
                channelAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the screen in dependency order: views and EPG adapter first, then the stores, the
     * player listeners, the lists with autoplay of the first channel, the EPG poll, the fullscreen
     * overlay and the per-density layout. Most of it runs inside one try, so an exception there
     * skips every later step in that block, while the search button is wired outside it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.activity_ijk_mobile_tv_section);

        try {
            topLayout = findViewById(R.id.top_relative_layout);

            // Glide loads the background drawable asynchronously into a CustomTarget; the solid
            // settings colour is shown while loading and if loading fails, and onLoadCleared
            // leaves whatever background is already set.
            Glide.with(this).load(Integer.valueOf(R.drawable.time_format_background)).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    topLayout.setBackground((Drawable) resource);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(IjkMobileTvSectionActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(IjkMobileTvSectionActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable drawable) {
                }
            });

        } catch (Exception e) {
            // Fallback when starting the Glide load throws; topLayout was assigned as the first
            // step of the try.
            topLayout.setBackgroundColor(ContextCompat.getColor(IjkMobileTvSectionActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Read from a boolean resource, so its value follows the device's resource qualifiers.
        // Tablets get the system UI hidden and the action bar removed; other devices only get the
        // fullscreen and keep-screen-on window flags.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            goHomeIfTablet();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        //here we instantiate the progress calculator class
        progressCalculator  = new ProgressCalculator();


        DisplayMetrics metrics = new DisplayMetrics();
        // These metrics are only logged here; the density checks further down fetch them again
        // into the same object.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d("IjkMobileTvSectionAct", "metrics density: "+metrics.density);

        // To Bring in any(other) screen height into 720 or 1080
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Heights strictly between 1000 and 1400 become 1080 and those strictly between 650 and
        // 800 become 720, so 1200 becomes 1080 while 900 stays 900.
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d("IjkMobileTvSectionAct", "Height: " + screenHeight);

        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d("IjkMobileTvSectionAct", "Width: " + screenWidth);

        // Widths snap the same way: 1900 becomes 1920, 1280 stays 1280, and 1440 lies outside both
        // ranges and stays 1440.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        shortEpgList = (ListView) findViewById(R.id.short_epg);
        // epgAdapter shares the epgPrograms Vector, so loadEpg refills it in place and then
        // notifies.
        epgAdapter = new EpgAdapter(epgPrograms,this);
        shortEpgList.setAdapter(epgAdapter);

        sampleImage = findViewById(R.id.playing_sample_img);
        progressBar = (SeekBar) findViewById(R.id.progressBar2);
        progressBar.setProgress(0);
        // Every later setProgress call in this class is read on this 0 to 100 scale.
        progressBar.setMax(100);
        currentProgramView = (TextView) findViewById(R.id.channel_full_program);
        currentTimeView = (TextView) findViewById(R.id.current_program_date_time);
        nextProgramView = (TextView) findViewById(R.id.channel_next_full_program);
        nextTimeView = (TextView) findViewById(R.id.next_program_date_time);
        channelTitleView = (TextView) findViewById(R.id.viewing_channel_text);
        infoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelNameView = (TextView) findViewById(R.id.channel_full_name);

        // dateFormat, timeFormat, the zones and the java.time formatters exist only on API 26 and
        // up; loadEpg's parsing, epgUpdater and playChannel's start of epgRefresher are guarded on
        // the same level. sourceZoneId comes from AppConfig.timeZone, displayZoneId from the
        // device default, and both go to EpgProgram.fromJson.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dateFormat = new SimpleDateFormat(dateFormatPattern);
            timeFormat = new SimpleDateFormat(timeFormatPattern);
            sourceZoneId = ZoneId.of(AppConfig.timeZone);
            displayZoneId = ZoneId.of(TimeZone.getDefault().getID());
            timeFormatterNew = DateTimeFormatter.ofPattern(timeFormatPattern);
            dateFormatterNew = DateTimeFormatter.ofPattern(dateFormatPattern);
            Log.d("IjkMobileTvSectionAct", "onCreate: " + AppConfig.timeZone + " " + sourceZoneId + " " + displayZoneId);
        }

        try {
            skipSelectionRestore = false;
            username = AppConfig.licenseKey;
            password = AppConfig.portalName;
            showingFavourites = false;
            // Only created when null because the field is static and may already hold a store from
            // an earlier instance.
            if (favourites == null) {
                favourites = new FavouritesStore(this);
            }
            recentStore = new HistoryStore(this);
            videoView = (IjkVideoView) findViewById(R.id.video_window);
            // The video view starts unfocusable so D-pad focus stays on the lists; showControls
            // makes it focusable and hideControls takes that back.
            videoView.clearFocus();
            channelList = (ListView) findViewById(R.id.chan_list);
            videoView.setFocusable(false);
            // On each prepare, shows the stream size as width x height, e.g. 1920 x 1080, and
            // installs an info listener on that player which drives the buffering watchdog.
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mediaPlayer) {
                    try {
                        if (resolutionView != null) {
                            videoResolution = mediaPlayer.getVideoWidth() + " x " + mediaPlayer.getVideoHeight();
                            resolutionView.setText(videoResolution);
                        }
                        try {
                            String quality = SessionStore.qualityLabel(mediaPlayer.getVideoWidth());
                            if (currentChannel.name.contains("HEVC")) {
                                quality += "  HEVC";
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer mediaPlayer, int what, int extra) {
                            // Rendering start and buffering end cancel a pending restart, while
                            // buffering start schedules one in 20000 ms, so a stream that keeps
                            // buffering for 20 seconds is reopened by replayRunnable. Both go
                            // through runOnUiThread so the handler is used on the UI thread.
                            switch (what) {
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                case 10002:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.removeCallbacks(replayRunnable);
                                        }
                                    });
                                    break;
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.postDelayed(replayRunnable, 20000);
                                        }
                                    });
                                    break;
                            }
                            Log.d("CHANNEL", "\n\n========= onInfo what=" + what + " extra=" + extra);
                            // Returning false reports the event as not handled to the player.
                            return false;
                        }
                    });
                }
            });
            // On a playback error, marks hasError, schedules a restart of currentChannel in 4000
            // ms, flashes the info layout for 2000 ms if it was hidden, and hides the system UI
            // after 3000 ms through HomeActivity.hideSystemUi.
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
                    hasError = true;
                    handler.postDelayed(replayRunnable, 4000);
                    if (infoLayout.getVisibility() == View.GONE) {
                        infoLayout.setVisibility(View.VISIBLE);
                        // This local Handler shadows the field, so the 2000 ms hide it posts
                        // cannot be cancelled with handler.removeCallbacks.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                infoLayout.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                    Log.d("CHANNEL", "\n\n========= onError what=" + what + " extra=" + extra);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    HomeActivity.hideSystemUi(IjkMobileTvSectionActivity.this);
                                }
                            }, 3000);
                        }
                    });
                    return false;
                }
            });
            // A stream that ends normally is restarted after 200 ms; skipped when an error came
            // first, since onError has already posted its own restart.
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    Log.d("CHANNEL", "\n\n========= onCompletion " + hasError);
                    if (!hasError) {
                        handler.postDelayed(replayRunnable, 200);
                    }
                }
            });
            // Toggles between the small preview and fullscreen. The touch listener set later
            // returns true and so consumes touch events before click handling; this listener is
            // reached by key-driven clicks such as the D-pad centre.
            videoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isFullscreen) {
                        showControls();
                    } else {
                        hideControls();
                    }
                }
            });

            categoryList = (ListView) findViewById(R.id.cat_list);
            resolutionView = (TextView) findViewById(R.id.channel_resolution);

            // Row 2 is the first real category, since the category click handler treats rows 0 and
            // 1 as favourites and recents and maps row n to categories.get(n - 2); that is also
            // the category loaded just below.
            categoryList.setAdapter(new CategoryAdapter3(this, ChannelRepository.loadCategories()));
            categoryList.setSelection(2);

            displayedChannels.clear();
            // If ChannelRepository.categories is empty, get(0) throws, the outer catch swallows it
            // and none of the list, player-error or overlay listeners below are installed.
            ChannelCategory defaultCat = ChannelRepository.categories.get(0);
            displayedChannels.addAll(defaultCat.channels);
            // The adapter is given displayedChannels itself, so later clear/addAll calls change
            // what it shows once it is notified.
            channelAdapter = new ChannelListAdapter(this, R.layout.text_item49, displayedChannels);
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            channelList.requestFocus();
            channelList.setSelection(0);

            // Starts playing the first channel of the default category right away, with
            // selectedIndex on row 0 to match.
            if (defaultCat.channels != null && (!defaultCat.channels.isEmpty())) {
                selectedIndex = 0;
                playChannel(defaultCat.channels.get(0));
            }
            // Refills the channel list for the clicked category row: 0 is favourites, 1 is
            // recents, and 2 and above is ChannelRepository.categories.get(row - 2). Ignored in
            // fullscreen. displayedChannels is cleared first in all three cases.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (isFullscreen) {
                            return;
                        }

                        categorySelected = true;
                        displayedChannels.clear();
                        if (position == 0) {
                            showingFavourites = true;
                            showingRecents = false;
                            // Keeps only entries saved under the current loginToken and maps each
                            // to a Channel by its name; entries whose name is no longer in
                            // channelMap are skipped. Example: loginToken + "Sports 1" looks up
                            // the key "Sports 1".
                            for (String favChannel : favourites.getAll()) {
                                try {
                                    if (favChannel.startsWith(AppConfig.loginToken)) {
                                        if (Channel.channelMap.get(favChannel.substring(AppConfig.loginToken.length())) != null) {
                                            displayedChannels.add(Channel.channelMap.get(favChannel.substring(AppConfig.loginToken.length())));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else if (position == 1) {
                            showingFavourites = false;
                            showingRecents = true;
                            Vector<String> history = recentStore.getAll();
                            // Walks the history from its last element to its first, so channels
                            // appear in reverse stored order.
                            for (int i = history.size() - 1; i >= 0; i--) {
                                final String favChannel = history.get(i);
                                if (favChannel.startsWith(AppConfig.loginToken)) {
                                    if (Channel.channelMap.get(favChannel.substring(AppConfig.loginToken.length())) != null) {
                                        displayedChannels.add(Channel.channelMap.get(favChannel.substring(AppConfig.loginToken.length())));
                                    }
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            showingFavourites = false;
                            showingRecents = false;
                            final ChannelCategory cat = ChannelRepository.categories.get(position - 2);
                            // Any category whose name contains "adult" in any case, e.g. "Adults
                            // HD", opens the PIN dialog instead; its channels are only added when
                            // the PIN matches, so until then displayedChannels stays cleared.
                            if(cat.name.toLowerCase().contains("adults") || cat.name.toLowerCase().contains("adult")){
                                showLockDialog(cat);
                            }else {
                                displayedChannels.addAll(cat.channels);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }
                        try {
                            // A locked category leaves the list empty here, so selectedChannel
                            // keeps its old value.
                            if (!displayedChannels.isEmpty())
                                selectedChannel = displayedChannels.get(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // A list click in fullscreen only returns to the list view, and does nothing while a
            // long-click dialog is open. Clicking the channel already playing either enters
            // fullscreen or resumes playback; any other channel is played.
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (isFullscreen) {
                            hideControls();
                            return;
                        }

                        if (dialogOpen) {
                            return;
                        }

                        Channel channel = displayedChannels.get(position);
                        // Set before the same-channel check, so next/previous step from the
                        // clicked row even when that row was already playing.
                        selectedIndex = position;
                        if (channel != null) {
                            if (currentChannel != null) {
                                // && binds tighter than ||, so this reads as (equal numbers and
                                // the current name contains the clicked name) or equal names
                                // ignoring case. Example: playing "Sports 1 HD" with number 5 and
                                // clicking "Sports 1" with number 5 counts as the same channel.
                                if (currentChannel.number != null && currentChannel.number.equalsIgnoreCase(channel.number)
                                        && currentChannel.name.toLowerCase().contains(channel.name.toLowerCase()) || currentChannel.name.equalsIgnoreCase(channel.name)) {
                                    if (videoView.isPlaying()) {
                                        showControls();
                                    } else {
                                        videoView.start();
                                    }
                                    return;
                                }
                            }
                        }
                        Log.d("TvDebug", "ijkVideoView Starts ");
                        final Channel cChannel = displayedChannels.get(position);
                        playChannel(cChannel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // D-pad movement over the list only updates hoveredChannel, selectedChannel and the
            // title text; nothing plays until a click.
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Log.d("IjkMobileTvSectionAct", "onItemSelected: called...");
                        hoveredChannel = displayedChannels.get(position);
                        selectedChannel = hoveredChannel;
                        channelTitleView.setText(hoveredChannel.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Opens a two-button dialog for the long-pressed channel whose action depends on the
            // list mode: remove from recents, remove from favourites, or add to favourites.
            // dialogOpen stays true until one of its buttons runs.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("TvDebug", "long click pressed");

                    dialogOpen=true;
                    Channel channel = displayedChannels.get(position);
                    if (channel != null) {
                        pendingChannelName = channel.name;

                        final Dialog dialog = new Dialog(IjkMobileTvSectionActivity.this);
                        View dialogView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialogView);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView dialogText = (TextView) dialogView.findViewById(R.id.fav_text);
                        Button okButton = (Button) dialogView.findViewById(R.id.dialog_okay);
                        Button cancelButton = (Button) dialogView.findViewById(R.id.dialog_cancel);

                        if (showingRecents) {
                            okButton.setText(getResources().getString(R.string.remove));
                            dialogText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + pendingChannelName + getResources().getString(R.string.from_recents));
                            // Not cancelable, so the dialog only closes through its buttons, and
                            // both of them reset dialogOpen; a back-key dismissal would otherwise
                            // leave channel clicks blocked.
                            dialog.setCancelable(false);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Removes by the name captured at long-press time, then
                                        // rebuilds the recents list in reverse stored order, the
                                        // same walk the category click uses.
                                        recentStore.remove(AppConfig.loginToken + pendingChannelName);
                                        displayedChannels.clear();
                                        Vector<String> history = recentStore.getAll();
                                        for (int i = history.size() - 1; i >= 0; i--) {
                                            final String favChannel = history.get(i);
                                            if (favChannel.startsWith(AppConfig.loginToken)) {
                                                if (Channel.channelMap.get(favChannel.substring(AppConfig.loginToken.length())) != null) {
                                                    displayedChannels.add(Channel.channelMap.get(favChannel.substring(AppConfig.loginToken.length())));
                                                }
                                            }
                                        }
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        channelList.setSelection(0);
                                        dialogOpen = false;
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
                                        dialogOpen = false;
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (showingFavourites) {
                            okButton.setText(getResources().getString(R.string.remove));
                            dialogText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + pendingChannelName + getResources().getString(R.string.from_favourites));
                            dialog.setCancelable(false);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Rebuilds favourites in stored order, without the
                                        // reversal used for recents, and leaves the list selection
                                        // where it was.
                                        favourites.remove(AppConfig.loginToken + pendingChannelName);
                                        displayedChannels.clear();
                                        for (String s : favourites.getAll()) {
                                            // The if has no braces, so only the add is
                                            // conditional; the log line runs for every stored
                                            // entry.
                                            if (s.startsWith(AppConfig.loginToken) && Channel.channelMap.get(s.substring(AppConfig.loginToken.length())) != null)
                                            displayedChannels.add(Channel.channelMap.get(s.substring(AppConfig.loginToken.length())));
                                            Log.d("IjkMobileTvSectionAct", "onClick:1 " + s);
                                        }
                                        Log.d("IjkMobileTvSectionAct", "onClick: " + displayedChannels.size());
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        categoryList.clearFocus();
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                        dialogOpen = false;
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
                                        dialogOpen = false;
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else {
                            okButton.setText(getResources().getString(R.string.add));
                            dialogText.setText(getResources().getString(R.string.do_you_want_to_add_channel) + pendingChannelName + getResources().getString(R.string.to_favourite));
                            dialog.setCancelable(false);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // A duplicate add is refused with a toast by checking the
                                        // full prefixed key against the stored entries.
                                        if ( favourites.getAll().contains(AppConfig.loginToken + pendingChannelName)) {
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                            Log.d("TvDebug", "exists");
                                        } else {
                                            Log.d("TvDebug", "channel is added to Db "+AppConfig.loginToken.length()+" "+AppConfig.loginToken+pendingChannelName);
                                            favourites.add(AppConfig.loginToken + pendingChannelName);
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                        }
                                        dialogOpen = false;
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
                                        dialogOpen = false;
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

            // First EPG poll 3000 ms after creation; epgUpdater reposts itself every 8000 ms from
            // then on.
            new Handler().postDelayed(epgUpdater, 3000);
            nextButton = findViewById(R.id.next);
            prevButton = findViewById(R.id.prev);
            backArrowLayout = findViewById(R.id.back_arrow_layout);
            backArrowImage = findViewById(R.id.back_arrow_iv);
            textClock = findViewById(R.id.text_clock);
            fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            controlsHandler = new Handler();
            // The back arrow only acts in fullscreen, where it returns to the list view.
            backArrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (isFullscreen) {

                            hideControls();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restarts the 5000 ms overlay timer before switching, so the buttons stay up
                    // while being pressed repeatedly.
                    controlsHandler.removeCallbacks(hideButtonsRunnable);
                    controlsHandler.postDelayed(hideButtonsRunnable, 5000);
                    nextChannel();
                }
            });

            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controlsHandler.removeCallbacks(hideButtonsRunnable);
                    controlsHandler.postDelayed(hideButtonsRunnable, 5000);
                    previousChannel();
                }
            });

            // Returns true for every event, so this listener consumes all touches on the video. In
            // list mode any touch event enters fullscreen. In fullscreen a visible overlay gets
            // its 5000 ms hide timer restarted, and a hidden one fades in with a new timer.
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (!isFullscreen) {
                        showControls();
                    }else {
                        if (nextButton.isShown()){
                            Log.d("TouchDebug", "it is visible");
                            controlsHandler.removeCallbacks(hideButtonsRunnable);
                            controlsHandler.postDelayed(hideButtonsRunnable, 5000);
                        } else {
                            nextButton.startAnimation(fadeInAnim);
                            prevButton.startAnimation(fadeInAnim);
                            backArrowLayout.startAnimation(fadeInAnim);
                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);
                            controlsHandler.postDelayed(hideButtonsRunnable, 5000);}
                    }
                    return true;
                }
            });

            // Two screen densities get hand-sized views in dp scaled by metrics.density, and all
            // others keep the XML layout. At 480 dpi (density 3.0) 200 dp becomes 600 px and a 395
            // dp margin becomes 1185 px.
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (metrics.densityDpi == 480) {
                ViewGroup.LayoutParams l = channelList.getLayoutParams();
                l.width = (int) (200 * metrics.density);
                channelList.setLayoutParams(l);

                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
                p.width = (int) (200 * metrics.density);
                p.leftMargin = (int) (395 * metrics.density);
                textClock.setLayoutParams(p);

                p = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                p.width = (int) (200 * metrics.density);
                p.height = (int) (106 * metrics.density);
                p.leftMargin = (int) (395 * metrics.density);
                videoView.setLayoutParams(p);

                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) channelTitleView.getLayoutParams();
                rl.width = (int) (200 * metrics.density);
                rl.leftMargin = (int) (395 * metrics.density);
                channelTitleView.setLayoutParams(rl);
            }
            // At 560 dpi (density 3.5) the preview becomes 270 x 136 dp, that is 945 x 476 px, at
            // a 500 dp (1750 px) left margin.
            if (metrics.densityDpi == 560) {
                ViewGroup.LayoutParams l = categoryList.getLayoutParams();
                l.width = (int) (190 * metrics.density);
                categoryList.setLayoutParams(l);

                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
                p.width = (int) (270 * metrics.density);
                p.leftMargin = (int) (500 * metrics.density);
                textClock.setLayoutParams(p);

                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
                rl.width = (int) (275 * metrics.density);
                rl.leftMargin = (int) (215 * metrics.density);
                channelList.setLayoutParams(rl);

                p = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                p.width = (int) (270 * metrics.density);
                p.height = (int) (136 * metrics.density);
                p.leftMargin = (int) (500 * metrics.density);
                videoView.setLayoutParams(p);

                RelativeLayout.LayoutParams rrl = (RelativeLayout.LayoutParams) channelTitleView.getLayoutParams();
                rrl.width = (int) (270 * metrics.density);
                rrl.leftMargin = (int) (500 * metrics.density);
                rrl.topMargin = (int) (190 * metrics.density);
                channelTitleView.setLayoutParams(rrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // To search
        searchButton = findViewById(R.id.live_search_button);
        // Wired outside the try above, so the search button still works when that block stopped
        // early.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }

        });

    }

    /**
     * Switches playback to cChannel. A null channel does nothing except reset autoFullscreen.
     * Otherwise it zeroes the bar, cancels pending restarts, opens
     * loginToken/username/password/streamId with a fixed User-Agent header, makes cChannel
     * current, starts the EPG debounce, adds it to recents and shows its number, name and logo.
     */
    public void playChannel(final Channel cChannel) {
        if (cChannel != null) {
            if (progressBar != null) {
                progressBar.setProgress(0);
            }
            hasError = false;
            handler.removeCallbacks(replayRunnable);
            String url = cChannel.streamId;
            url = AppConfig.loginToken + "/" + username + "/" + password + "/" + url;
            try {
                // Only stops when isPlaying reports true; a paused or failed stream goes straight
                // to setVideoURI.
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
                final Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "cardimumtea");
                videoView.setVideoURI(Uri.parse(url), headers);
                videoView.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("TvDebug", "ijkVideoView Actually Starts ");
            // Assigned after the new stream is opened and before the EPG debounce and the recents
            // step, which both act on the new channel; any loadEpg reply for the previous channel
            // is dropped from here on.
            currentChannel = cChannel;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A visible sample image means an epgRefresher loop is already waiting, so
                    // only its timestamp moves; otherwise a fresh loop starts with epgPending
                    // cleared.
                    if(sampleImage.getVisibility()==View.VISIBLE){
                        sampleShownTime = SystemClock.uptimeMillis();
                    } else {
                        epgPending = false;
                        new Handler().postDelayed(epgRefresher, 100);
                        sampleShownTime = SystemClock.uptimeMillis();
                        sampleImage.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                addToRecents(cChannel.name);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Shows number and name together, e.g. "5. Sports 1".
            channelNameView.setText(cChannel.number +". "+cChannel.name);

            try {
                // An empty icon string loads the placeholder directly; a non-empty one shows the
                // same placeholder while loading and on error.
                if (cChannel.icon.isEmpty()) {
                    Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2)).into(channelLogo);
                }
                else {
                    Glide.with(this).load(cChannel.icon).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (autoFullscreen) {
                showControls();
            }
        }
        // Reset on every call, a null channel included, so a true autoFullscreen affects at most
        // one playChannel.
        autoFullscreen = false;
    }

    /**
     * Computes the same progress as epgUpdater for the given programme, without storing
     * programDuration; loadEpg calls it with the first listing so the bar is set as soon as the
     * EPG arrives. A null programme leaves the bar as it is.
     */
    public final void updateProgressBar(EpgProgram epgProgram) {
        if (epgProgram != null) {
            try {
                Calendar now = Calendar.getInstance();
                startTimeText = String.valueOf(epgProgram.startTime);
                nowTimeText = timeParser.format(now.getTime());
                endTimeText = String.valueOf(epgProgram.endTime);

                Date startTime = timeParser.parse(startTimeText);
                Date nowTime = timeParser.parse(nowTimeText);
                Date stopTime = timeParser.parse(endTimeText);

                long elapsedSeconds, durationMillis, calcProgressValue;
                int hours;
                int mins;
                long sec1;
                int progress;
                if ((startTimeText.contains("PM") || startTimeText.contains("pm"))
                        && (nowTimeText.contains("AM") || nowTimeText.contains("am"))) {
                    // The programme started before midnight and it is now past midnight
                    long diff = startTime.getTime() - nowTime.getTime();
                    hours = (int) (diff / (1000 * 60 * 60));
                    mins = (int) (diff / (1000 * 60)) % 60;
                    sec1 = (int) (diff / 1000) % 60;
                    elapsedSeconds = MathUtils.daySeconds(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(mins), sec1, 86400L);

                    long diff1 = stopTime.getTime() - startTime.getTime();
                    hours = (int) (diff1 / (1000 * 60 * 60));
                    mins = (int) (diff1 / (1000 * 60)) % 60;
                    sec1 = (int) (diff1 / 1000) % 60;
                    durationMillis = MathUtils.dayMillis(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(mins), sec1, 86400L, 1000L);

                    calcProgressValue = elapsedSeconds * 1000;
                    progress = progressCalculator.calculate(calcProgressValue, durationMillis);
                } else {
                    // Elapsed time from start to now, with a day added when both now and stop fall
                    // before start: start 23:30, stop 00:30, now 00:10 gives 2,400,000 ms.
                    long diff = nowTime.getTime() - startTime.getTime();
                    if (diff < 0 && stopTime.getTime() < startTime.getTime()) {
                        diff += TimeUnit.DAYS.toMillis(1);
                    }
                    hours = (int) (diff / (1000 * 60 * 60));
                    mins = (int) (diff / (1000 * 60)) % 60;
                    sec1 = (int) (diff / 1000) % 60;

                    elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(mins) + sec1;

                    long diff1 = stopTime.getTime() - startTime.getTime();
                    hours = (int) (diff1 / (1000 * 60 * 60));
                    mins = (int) (diff1 / (1000 * 60)) % 60;
                    sec1 = (int) (diff1 / 1000) % 60;
                    durationMillis = MathUtils.totalMillis(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(mins), sec1, 1000L);

                    calcProgressValue = (elapsedSeconds * 1000);
                    if (durationMillis < 0L) {
                        // The programme ends after midnight
                        Date midnight = timeParser.parse("24:00");
                        Date dayStart = timeParser.parse("00:00");
                        // Programme length across midnight: start 23:00, stop 01:00 gives
                        // 3,600,000 ms before midnight plus 3,600,000 ms after, 7,200,000 ms in
                        // total.
                        long beforeMidnight = midnight.getTime() - startTime.getTime();
                        long wrapped = stopTime.getTime() - dayStart.getTime() + beforeMidnight;
                        progress = progressCalculator.calculate(calcProgressValue, wrapped);
                    } else {
                        progress = progressCalculator.calculate(calcProgressValue, durationMillis);
                    }
                }
                progressBar.setProgress(progress);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enters fullscreen: the video view is stretched to MATCH_PARENT with zero margins and takes
     * focus from both lists. lastControlTouch is refreshed, which pushes back the hide of a
     * running hideControlsRunnable loop; a new loop is started and the info layout shown only when
     * the layout was hidden.
     */
    public void showControls() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        p.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        p.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        p.alignWithParent = true;
        p.leftMargin = 0;
        p.topMargin = 0;

        p.rightMargin = 0;
        videoView.setLayoutParams(p);
        videoView.setFocusable(true);
        videoView.requestFocus();
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        isFullscreen = true;
        if (infoLayout.getVisibility() == View.VISIBLE) {
            lastControlTouch = SystemClock.uptimeMillis();
        } else {
            controlsHidden = false;
            // Starts a one-second polling loop on a new Handler; controlsHidden is cleared first
            // so the loop keeps reposting until the timeout.
            new Handler().postDelayed(hideControlsRunnable, 1000);
            lastControlTouch = SystemClock.uptimeMillis();
            infoLayout.setVisibility(View.VISIBLE);
        }
        goHomeIfTablet();
    }

    /**
     * Shows a PIN dialog that unlocks the channels of the given category.
     *
     * @param cat The category.
     */
    public void showLockDialog(final ChannelCategory cat) {
        try {
            final Dialog dialog = new Dialog(IjkMobileTvSectionActivity.this);
            View dialogView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText pinEditText = (EditText) dialogView.findViewById(R.id.lock_et);
            Button ok_button = (Button) dialogView.findViewById(R.id.lock_ok_button);
            Button cancel_button = (Button) dialogView.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input only shows a toast and keeps the dialog open; a wrong PIN does
                    // the same with another message, so the user can retry.
                    if (MathUtils.textEquals(pinEditText, "") || MathUtils.isTextEmpty(pinEditText)) {
                        Toast.makeText(IjkMobileTvSectionActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else if (MathUtils.textMatches(pinEditText, AppConfig.parentPassword)) {

                        // Adds the category's channels to the list the category click already
                        // cleared; cancelling the dialog leaves that list empty.
                        displayedChannels.addAll(cat.channels);
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(IjkMobileTvSectionActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cancel_button.setOnClickListener(new View.OnClickListener() {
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
     * Stores AppConfig.loginToken + channelName in recents unless the same key is already present,
     * so each channel is recorded once per login token. Nothing happens while recentStore is null.
     */
    public final void addToRecents(String channelName) {
        try {
            if (recentStore != null && !recentStore.getAll().contains(AppConfig.loginToken + channelName)) {
                recentStore.add(AppConfig.loginToken + channelName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the base context with LocaleWrapper before the activity is attached, so the
     * getResources().getString calls in this class resolve against the wrapped context.
     */
    @Override
    public void attachBaseContext (Context newBase){
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * Leaves fullscreen: scrolls channelList back to selectedIndex unless skipSelectionRestore was
     * set, shrinks the video view back to its preview box for the current density, hands focus
     * back to the lists and hides the next/previous/back overlay.
     */
    public void hideControls() {
        if (!skipSelectionRestore) {
            try {
                // Guards against a list that shrank since the channel was chosen, e.g.
                // selectedIndex 7 after a search left five rows.
                if (selectedIndex < displayedChannels.size()) {
                    channelList.setSelection(selectedIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Cleared here so the flag suppresses only a single restore.
        skipSelectionRestore = false;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics.densityDpi == 480) {
            ViewGroup.LayoutParams l = channelList.getLayoutParams();
            l.width = (int) (200 * metrics.density);
            channelList.setLayoutParams(l);

            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            p.width = (int) (200 * metrics.density);
            p.height = (int) (106 * metrics.density);
            p.leftMargin = (int) (395 * metrics.density);
            p.topMargin = (int) (50 * metrics.density);
            videoView.setLayoutParams(p);

            RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) channelTitleView.getLayoutParams();
            pp.width = (int) (200 * metrics.density);
            pp.leftMargin = (int) (395 * metrics.density);
            channelTitleView.setLayoutParams(pp);
        } else if (metrics.densityDpi == 560) {

            ViewGroup.LayoutParams crl = categoryList.getLayoutParams();
            crl.width = (int) (190 * metrics.density);
            categoryList.setLayoutParams(crl);

            RelativeLayout.LayoutParams cl = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
            cl.width = (int) (275 * metrics.density);
            cl.leftMargin = (int) (215 * metrics.density);
            channelList.setLayoutParams(cl);

            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            p.width = (int) (270 * metrics.density);
            p.height = (int) (136 * metrics.density);
            p.leftMargin = (int) (500 * metrics.density);
            p.topMargin = (int) (50 * metrics.density);
            videoView.setLayoutParams(p);

            RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) channelTitleView.getLayoutParams();
            pp.width = (int) (270 * metrics.density);
            pp.leftMargin = (int) (500 * metrics.density);
            pp.topMargin = (int) (190 * metrics.density);
            channelTitleView.setLayoutParams(pp);
        } else {
            // Other densities use a 230 x 116 dp preview 430 dp from the left, which at density
            // 2.0 is 460 x 232 px; only this branch also hides the info layout.
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            p.width = (int) (230 * metrics.density);
            p.height = (int) (116 * metrics.density);
            p.leftMargin = (int) (430 * metrics.density);
            p.topMargin = (int) (50 * metrics.density);
            infoLayout.setVisibility(View.GONE);
            videoView.setLayoutParams(p);
        }
        videoView.clearFocus();
        videoView.setFocusable(false);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        isFullscreen = false;
        channelList.requestFocus();
        if (nextButton != null && prevButton != null && backArrowLayout != null) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }
        goHomeIfTablet();
    }

    /**
     * Calls HomeActivity.hideSystemUi for this activity when the isTablet resource is true, and
     * does nothing otherwise.
     */
    public void goHomeIfTablet() {
        if (isTablet) {
            HomeActivity.hideSystemUi(IjkMobileTvSectionActivity.this);
        }
    }

    /**
     * Plays the next row of displayedChannels; on the last row it replays currentChannel instead
     * of wrapping, so with 10 rows and selectedIndex 9 the index stays 9. From -1 it moves to row
     * 0. In fullscreen the info layout is shown or its timer extended.
     */
    public void nextChannel() {
        try {
            Channel next;
            if (selectedIndex + 1 < displayedChannels.size()) {
                selectedIndex++;
                next = displayedChannels.get(selectedIndex);
            } else {
                next = currentChannel;
            }
            playChannel(next);
            if (isFullscreen) {
                if (infoLayout.getVisibility() == View.VISIBLE) {
                    lastControlTouch = SystemClock.uptimeMillis();
                } else {
                    controlsHidden = false;
                    new Handler().postDelayed(hideControlsRunnable, 1000);
                    lastControlTouch = SystemClock.uptimeMillis();
                    infoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of nextChannel: at row 0, or at -1, it replays currentChannel and leaves
     * selectedIndex unchanged.
     */
    public void previousChannel() {
        try {
            Channel prev;
            if (selectedIndex - 1 >= 0) {
                selectedIndex--;
                prev = displayedChannels.get(selectedIndex);
            } else {
                prev = currentChannel;
            }
            playChannel(prev);
            if (isFullscreen) {
                if (infoLayout.getVisibility() == View.VISIBLE) {
                    lastControlTouch = SystemClock.uptimeMillis();
                } else {
                    controlsHidden = false;
                    new Handler().postDelayed(hideControlsRunnable, 1000);
                    lastControlTouch = SystemClock.uptimeMillis();
                    infoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a search term; empty text shows a toast and keeps the dialog open, otherwise the
     * dialog closes and applySearch filters the channel list.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(IjkMobileTvSectionActivity.this);
            View dialogView = getLayoutInflater().inflate(R.layout.live_mobile_search_dialog, null);
            final EditText searchEditText = (EditText) dialogView.findViewById(R.id.search_et);
            Button ok_button = (Button) dialogView.findViewById(R.id.search_ok_button);
            Button cancel_button = (Button) dialogView.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (searchEditText != null && MathUtils.isTextEmpty(searchEditText)) {
                        Toast.makeText(IjkMobileTvSectionActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        applySearch(IjkMobileTvSectionActivity.this, searchEditText.getText().toString());
                    }
                }
            });

            cancel_button.setOnClickListener(new View.OnClickListener() {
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
     * Only request code 12219 restarts the current channel; every other result is just logged.
     */
    @Override
    public void onActivityResult(int req, int res, Intent data) {
        Log.d("IjkMobileTvSectionAct", "onActivityResult req=" + req + ", res=" + res);
        if (req == 12219) {
            playChannel(currentChannel);
        }
    }

    /**
     * destroyed stops the epgUpdater loop at its next run, stopping the queue halts pending EPG
     * requests, and playback is stopped before the activity goes away.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        if (requestQueue != null) {
            requestQueue.stop();
        }
        if (videoView!=null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Pending restarts are cancelled before playback stops, so replayRunnable does not reopen the
     * stream while the activity is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(replayRunnable);
        try{
            if (videoView != null) {
                videoView.stopPlayback();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reopens currentChannel because onPause stopped it. This only runs after onStop; a pause
     * followed directly by onResume does not pass through here.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (currentChannel != null) {
            playChannel(currentChannel);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * D-pad up and down switch to the next and previous channel only in fullscreen and still reach
     * super afterwards. Back in fullscreen first hides a visible info layout, then on the next
     * press leaves fullscreen, and is consumed; back in list mode finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {
            nextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {
            previousChannel();
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullscreen) {
                if (infoLayout.getVisibility() == View.VISIBLE) {
                    infoLayout.setVisibility(View.GONE);
                } else {
                    hideControls();
                }
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public Runnable hideControlsRunnable = new Runnable() {
        // Polls once a second and hides the info layout once more than 5000 ms have passed since
        // lastControlTouch. Example: shown at 0 ms, the checks at 1000 to 5000 ms repost and the
        // one at about 6000 ms hides it; a channel change at 3000 ms moves that to about 9000 ms.
        @Override
        public void run() {
            try {
                if ((SystemClock.uptimeMillis() - lastControlTouch) > 5000) {
                    controlsHidden = true;
                    if (infoLayout != null) {
                        infoLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Reposts only while controlsHidden is false; setting it true ends the loop,
                    // and whoever clears it again starts a new one.
                    if (!controlsHidden) {
                        new Handler().postDelayed(hideControlsRunnable, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Fetches the short EPG for a channel and fills the current and next programme views. The
     * fields are reset before the request, so a failed request leaves them null, and the views of
     * the current channel are blanked.
     */
    public final synchronized void loadEpg(String url, final Channel arrivedChannel) {
        // Also builds todayDate with dateFormat, which exists only on API 26 and up; below that
        // the call throws here, is caught, and no request is sent.
        try {
            this.epgCalendar = Calendar.getInstance();
            this.nowCalendar = Calendar.getInstance();
            this.todayDate = this.dateFormat.format(this.nowCalendar.getTime());

            // Created lazily on first use and stopped in onDestroy.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }

            currentProgramName = null;
            currentProgramTime = null;
            nextProgramName = null;
            nextProgramTime = null;
            currentProgramTitle = "";

            Request<String> logoLoadRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Drops replies that arrive after the user switched channels:
                            // arrivedChannel is compared by reference with currentChannel at
                            // delivery time.
                            if (arrivedChannel != currentChannel) {
                                return;
                            }
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A reply without epg_listings throws here and is caught, so
                                    // epgPrograms and the views keep their previous content.
                                    JSONArray pVal = jsonObject.getJSONArray("epg_listings");


                                    // Cleared only after the array parsed, so a malformed reply
                                    // does not blank the current list.
                                    epgPrograms.clear();
                                    EpgProgram epgProgram;

                                    for (int f=0;f<pVal.length();f++) {

                                        // f is the raw array index, not the number kept: index 2
                                        // ends the loop even if earlier entries were null. If
                                        // index 0 yields null, index 1 is kept as the only entry
                                        // and fills the next-programme fields while the current
                                        // ones stay null.
                                        epgProgram = EpgProgram.fromJson(pVal.getJSONObject(f), sourceZoneId, displayZoneId, epgCalendar, timeFormatterNew, todayDate, dateFormatterNew);
                                        if(epgProgram!=null) {
                                            if (f <= 1) {
                                                epgPrograms.add(epgProgram);
                                            }else{
                                                break;
                                            }

                                            if(f==0) {
                                                currentProgramName = epgProgram.title;
                                                currentProgramTime = epgProgram.startTime + " - " + epgProgram.endTime;
                                                // Updates the bar from the current programme as soon
                                                // as it parses, before epgUpdater's next run.
                                                updateProgressBar(epgProgram);
                                            }
                                            if(f==1) {
                                                nextProgramName = epgProgram.title;
                                                nextProgramTime = epgProgram.startTime + " - " + epgProgram.endTime;
                                            }

                                        }
                                    }
                                    epgAdapter.notifyDataSetChanged();
                                    shortEpgList.invalidate();



                                    // When no current programme was found, for instance with an
                                    // empty epg_listings array, both current views are blanked and
                                    // the bar goes back to 0.
                                    if (currentProgramView != null && currentTimeView != null && currentProgramName != null && currentProgramTime!=null) {
                                        currentProgramView.setText(currentProgramName);
                                        currentTimeView.setText(currentProgramTime);
                                        currentProgramTitle = currentProgramName;
                                    }else{
                                        // When currentProgramName is null, that null is what the
                                        // channel's programTitle receives below.
                                        currentProgramTitle = currentProgramName;

                                        currentProgramView.setText("");
                                        currentTimeView.setText("");
                                        if (progressBar != null) {
                                            progressBar.setProgress(0);

                                        }
                                    }

                                    if (nextProgramView != null && nextTimeView != null && nextProgramName != null && nextProgramTime != null) {
                                        nextProgramView.setText(nextProgramName);
                                        nextTimeView.setText(nextProgramTime);
                                    }else{
                                        nextProgramView.setText("");
                                        nextTimeView.setText("");
                                    }

                                    try {
                                        // arrivedChannel is the channel captured when the request
                                        // was made, which is currentChannel here because replies
                                        // for other channels are ignored above.
                                        if (arrivedChannel != null && channelAdapter != null) {
                                            // Stores the current programme title on the Channel
                                            // object and refreshes channelAdapter so the channel
                                            // list can redraw with it.
                                            arrivedChannel.programTitle = currentProgramTitle;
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
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    try {
                        // Same stale check as the success path; only the current channel's failure
                        // clears its EPG rows, views and bar.
                        if (arrivedChannel != currentChannel) {
                            return;
                        }
                        epgPrograms.clear();
                        epgAdapter.notifyDataSetChanged();
                        currentProgramView.setText("");
                        currentTimeView.setText("");
                        nextProgramView.setText("");
                        nextTimeView.setText("");
                        if (progressBar != null) {
                            progressBar.setProgress(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // 4000 ms timeout, zero retries and a backoff multiplier of 1.0: a slow server fails
            // once after four seconds instead of being retried.
            logoLoadRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            // Not cached, so every poll and refresh goes to the network for fresh listings.
            logoLoadRequest.setShouldCache(false);
            requestQueue.add(logoLoadRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IjkMobileTvSectionActivity() {
        new ArrayList<>();
        new HashMap<>();
    }

    /**
     * Static entry used by the search dialog; it runs filterChannels on the given activity.
     */
    public static void applySearch(IjkMobileTvSectionActivity a, java.lang.String query) {
        a.filterChannels(query);
    }

}
