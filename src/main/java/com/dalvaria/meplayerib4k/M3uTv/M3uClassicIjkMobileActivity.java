/*
 * Runs a live-TV screen that shows channel categories and channels next to a small IjkVideoView
 * preview, and plays the chosen stream with a fixed User-Agent header. onCreate wires every
 * listener, fills the lists from ChannelRepository and starts the first channel. Category clicks
 * refill the shared visibleChannels and allChannels vectors from favourites, recents (both stored
 * as login token plus channel name) or a repository group. Channel clicks, the arrow buttons and
 * D-pad keys start playback through playChannel, and a touch on the video enters a full-screen
 * mode tracked by controlsVisible, which hideControls leaves again. Self-rescheduling runnables
 * hide the sample image, the info panel and the arrows, a shared handler queues reconnects after
 * stalls, errors or completion, and an EPG runnable moves the programme progress bar every 8
 * seconds until onDestroy sets destroyed.
 */
package com.dalvaria.meplayerib4k.M3uTv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import app.util.MathUtils;
import com.bumptech.glide.Glide;
import app.core.common.util.locale.LocaleWrapper;
import app.live.AppConfig;
import app.live.ChannelRepository;
import app.live.ProgressCalculator;
import app.live.SessionStore;
import app.live.adapter.CategoryAdapter3;
import app.live.adapter.ChannelAdapter;
import app.live.adapter.EpgAdapter;
import app.live.storage.FavouritesStore;
import app.live.storage.HistoryStore;
import app.live.model.Channel2;
import app.live.model.ChannelGroup;
import app.live.model.EpgProgram;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.koringa.cloud.R;

import androidx.core.content.ContextCompat;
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

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Screen state lives in public fields that the anonymous listeners and runnables below read and
 * write directly, so a change to one field's meaning affects several callbacks at once.
 */
public class M3uClassicIjkMobileActivity  extends Activity {
    public IjkVideoView videoView;
    public ChannelAdapter channelAdapter;
    public ListView categoryList;
    public ListView channelList;
    /**
     * Backing list of channelAdapter, so each change here must be followed by
     * notifyDataSetChanged. It holds either the whole current category or the subset left by a
     * search.
     */
    public Vector<Channel2> visibleChannels = new Vector<Channel2>();
    /**
     * Full channel list of the current category. It is kept beside visibleChannels so that
     * filterChannels always searches the whole category and not the result of an earlier search,
     * and the category handler clears and refills the two together.
     */
    public Vector<Channel2> allChannels = new Vector<Channel2>();
    public TextView channelNameText;
    public String resolutionText;
    public TextView resolutionView;
    public View channelInfoLayout;
    public ImageView channelLogo;
    public TextView channelNameView;
    public SeekBar progressBar;
    /**
     * Static, so the values measured and snapped in onCreate are shared by every instance of this
     * class.
     */
    public static int screenHeight;
    public static int screenWidth;
    public boolean isTablet;
    public TextClock clockView;
    public ImageButton searchButton;

    /**
     * Main-thread handler that is used only to post and cancel reconnectTask, so a single
     * removeCallbacks on it drops every pending reconnect.
     */
    public Handler handler = new Handler();
    /**
     * Reconnect step: it replays currentChannel from scratch through playChannel, which first
     * cancels any other queued copy of this task before reloading the stream.
     */
    public Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };
    /**
     * Set by the error listener and cleared by playChannel. While it is true, onCompletion queues
     * no reconnect, because the error path has already posted one 4 seconds out.
     */
    public boolean errorShown;
    public boolean categoryClicked;   // whether any category is clicked or not

    public ListView shortEpgList;
    public EpgAdapter epgAdapter;

    /**
     * Shared with epgAdapter for the short EPG list. epgUpdateTask reads entry 0 as the programme
     * now airing and computes nothing while the vector is empty.
     */
    public Vector<EpgProgram> epgEntries = new Vector<EpgProgram>();

    static {
        new LinkedList<>();
    }

    {
        new ArrayList<>();
        new HashMap<>();
    }

    /**
     * Turns elapsed and total milliseconds into the value written to the progress bar. It is
     * created in onCreate, before the EPG loop first runs.
     */
    public ProgressCalculator progressCalculator;
    public ZoneId serverZone;
    public ZoneId deviceZone;
    public static String datePattern = "yyyy-MM-dd";
    public static String timePattern = "HH:mm";
    /**
     * Formats and parses plain 24-hour HH:mm text. Parsed times all fall on the same reference
     * day, so differences between them stay within one day, and the progress arithmetic relies on
     * that.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);

    public ImageView sampleImage;
    /**
     * Uptime of the last channel start while the sample image was showing. hideSampleTask hides
     * the image once 500 ms pass without a refresh.
     */
    public long lastSampleCheckTime;
    public boolean sampleHidden;

    /**
     * Channel last handed to playChannel. Reconnects, onRestart, onActivityResult and
     * next/previous all start from it.
     */
    public Channel2 currentChannel;
    /**
     * When true, the next playChannel call also switches to full screen. playChannel clears it at
     * the end of every call, even for a null channel.
     */
    public boolean controlsPending;
    /**
     * One-shot flag: when true, the next hideControls leaves the channel list selection alone, and
     * hideControls then resets it to false.
     */
    public boolean skipSelectionRestore = false;
    /**
     * True while the video fills the screen. In that mode list clicks are ignored or turned into
     * hideControls, and D-pad up/down change channel.
     */
    public boolean controlsVisible;
    /**
     * Position in visibleChannels of the playing channel, or -1 before anything is picked.
     * hideControls restores the list selection to it, and playChannel shows it plus one as the
     * channel number.
     */
    public int channelIndex = -1;        // current selected channel index

    /**
     * True from a long press until a button of the favourites dialog runs. The channel click
     * listener returns early in the meantime, so the press does not also switch channels.
     */
    public boolean favouriteBusy = false;
    /**
     * Static and created only while still null, so later instances reuse the same store.
     */
    public static FavouritesStore favouritesStore;
    public HistoryStore recentsStore;
    /**
     * At most one of showingFavourites and showingRecents is true. The category handler sets them,
     * and the long-press dialog picks its remove or add action from them.
     */
    public boolean showingFavourites = false;
    public boolean showingRecents = false;
    public String selectedChannelName = "";
    /**
     * Set in onDestroy. epgUpdateTask checks it after each run and stops re-posting itself.
     */
    public boolean destroyed;
    public boolean infoHidden = false;
    /**
     * Uptime of the last action that should keep the channel info panel up. hideInfoTask hides the
     * panel once 5 seconds pass without a refresh.
     */
    public long lastInteractionTime;
    public ImageView nextButton, prevButton;
    public LinearLayout backArrowLayout;

    public ImageView backArrowImage;
    public Animation fadeOutAnimation = null;
    public Animation fadeInAnimation = null;
    public Handler controlsHandler = null;
    public RelativeLayout topLayout;
    /**
     * selectedChannel follows category clicks and D-pad focus, while focusedChannel holds the last
     * channel highlighted with the D-pad.
     */
    public Channel2 selectedChannel;
    public Channel2 focusedChannel;

    /**
     * Text forms of the current programme's start, the current clock time and the programme's end,
     * as last set by epgUpdateTask.
     */
    public String nowTimeText,currentProgramStart, nextProgramStart;
    /**
     * Length of the current programme in milliseconds, as last computed by epgUpdateTask,
     * including the across-midnight case.
     */
    public long currentProgramDuration;



    /**
     * Moves the programme progress bar from the first EPG entry's HH:mm start and end times and
     * the current clock, then re-posts itself every 8 seconds. It computes only on API 26 and
     * above, with a current channel and at least one entry. Any parse or arithmetic exception is
     * printed and the loop continues.
     */
    public Runnable epgUpdateTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && currentChannel != null
                        && epgEntries != null && !epgEntries.isEmpty()) {

                    Log.d("IjkMobileTvSectionAct", "run: called...1");
                    Calendar cal = Calendar.getInstance();

                    if(epgEntries.get(0).endTime.equalsIgnoreCase(timeFormat.format(cal.getTime()))){

                        Log.d("IjkMobileTvSectionAct", "run: update please...");
                    }

                    if (!epgEntries.isEmpty()) {

                        Log.d("IjkMobileTvSectionAct", "run: run 222...");

                        int progress;

                        // Start and end of the airing programme and the current time, all as HH:mm
                        // text, so that one format can parse them and the results can be
                        // subtracted.
                        currentProgramStart =  String.valueOf(epgEntries.get(0).startTime);
                        nowTimeText = timeFormat.format(cal.getTime());
                        nextProgramStart = String.valueOf(epgEntries.get(0).endTime);

                        Date startTime = timeFormat.parse(currentProgramStart);
                        Date getEpgStartTime = timeFormat.parse(nowTimeText);
                        Date getEpgEndTime = timeFormat.parse(nextProgramStart);

                        // The first branch runs unless the programme start carries a PM marker and
                        // the current time carries an AM marker.
                        if (!(currentProgramStart.contains("PM")||currentProgramStart.contains("pm"))
                                || !(nowTimeText.contains("AM")||nowTimeText.contains("am"))){

                            // Elapsed time into the programme is split into hours, minutes and
                            // seconds and summed back to seconds. For a 20:30 start at 20:50 the
                            // difference is 1,200,000 ms, giving 0 h, 20 min and 0 s, so current
                            // is 1200 and currentMillis is 1,200,000. Before the start the parts
                            // come out negative, because integer division and % keep the sign.
                            long startTimeMills = getEpgStartTime.getTime() - startTime.getTime();
                            int startHour = (int) (startTimeMills / (1000 * 60 * 60));
                            int startMin = (int) (startTimeMills / (1000 * 60)) % 60;
                            long startSec = (int) (startTimeMills / 1000) % 60;

                            long current = TimeUnit.HOURS.toSeconds(startHour) +
                                    TimeUnit.MINUTES.toSeconds(startMin)+startSec;

                            // Programme length is end minus start, split the same way and passed
                            // to MathUtils.totalMillis with a factor of 1000. A 20:30 to 21:15
                            // programme gives 0 h, 45 min and 0 s.
                            long endTimeMillis = getEpgEndTime.getTime()-startTime.getTime();
                            int endHour = (int) (endTimeMillis / (1000 * 60 * 60));
                            int endMin = (int) (endTimeMillis / (1000 * 60)) % 60;
                            long endSec = (int) (endTimeMillis / 1000) % 60;
                            long duration = MathUtils.totalMillis(TimeUnit.HOURS.toSeconds(endHour),
                                    TimeUnit.MINUTES.toSeconds(endMin), endSec, 1000L);

                            long currentMillis = current*1000 ;

                            // Across midnight both values are rebuilt against a full day. With
                            // start 23:30, end 00:30 and now 00:10, now minus start gives
                            // currentMillis of -84,000,000, and adding the 86,400,000 ms day span
                            // gives 2,400,000, which is 40 minutes in. The length becomes 00:30
                            // minus 00:00 plus 24:00 minus 23:30, that is 1,800,000 + 1,800,000 =
                            // 3,600,000, so the calculator receives 2,400,000 and 3,600,000.
                            if (duration < 0) {
                                // the programme runs past midnight
                                Date dayEnd = timeFormat.parse("24:00");
                                // 24:00 parses leniently to one day after 00:00, so the span
                                // between them is 86,400,000 ms. Only a negative elapsed time,
                                // meaning the clock has already passed midnight, is shifted
                                // forward by it.
                                Date dayStart = timeFormat.parse("00:00");
                                if (currentMillis < 0) {
                                    currentMillis += dayEnd.getTime() - dayStart.getTime();
                                }
                                long beforeMidnight = dayEnd.getTime() - startTime.getTime();
                                long wrappedDuration = getEpgEndTime.getTime() - dayStart.getTime() + beforeMidnight;
                                currentProgramDuration = wrappedDuration;
                                progress = progressCalculator.calculate(currentMillis, wrappedDuration);
                            } else {
                                currentProgramDuration = duration;
                                progress = progressCalculator.calculate(currentMillis, duration);
                            }

                        }else{
                            // In this branch elapsed is taken as start minus now, and both values
                            // go through MathUtils.daySeconds and MathUtils.dayMillis with a day
                            // of 86400 seconds.
                            long startTimeMills = startTime.getTime() - getEpgStartTime.getTime();
                            int startHour = (int) (startTimeMills / (1000 * 60 * 60));
                            int startMin = (int) (startTimeMills / (1000 * 60)) % 60;
                            long startSec = (int) (startTimeMills / 1000) % 60;

                            long current = MathUtils.daySeconds(TimeUnit.HOURS.toSeconds(startHour),
                                    TimeUnit.MINUTES.toSeconds(startMin), startSec, 86400L);

                            long endTimeMillis = getEpgEndTime.getTime() - startTime.getTime();
                            int endHour = (int) (endTimeMillis / (1000 * 60 * 60));
                            int endMin = (int) (endTimeMillis / (1000 * 60)) % 60;
                            long endSec = (int) (endTimeMillis / 1000) % 60;
                            long duration = MathUtils.dayMillis(TimeUnit.HOURS.toSeconds(endHour),
                                    TimeUnit.MINUTES.toSeconds(endMin), endSec, 86400L, 1000L);

                            long currentMillis = current*1000 ;
                            currentProgramDuration = duration;
                            progress = progressCalculator.calculate(currentMillis, duration);
                        }

                        // The bar was given a maximum of 100 in onCreate, so the value from
                        // ProgressCalculator is shown on a 0 to 100 scale.
                        progressBar.setProgress(progress);
                    }
                }

            } catch(Exception ex) {
                ex.printStackTrace();
            }
            // No re-post after onDestroy. Otherwise a fresh Handler on this thread's looper runs
            // the task again in 8 seconds.
            if (destroyed) return;
            new Handler().postDelayed(this, 8000);
        }
    };

    /**
     * Hides the sample image once more than 500 ms have passed since lastSampleCheckTime, polling
     * every 100 ms until then. A playChannel call while the image is still up moves the timestamp
     * forward. With starts at 0 and 300 ms, the 800 ms poll sees exactly 500 and keeps the image,
     * and the 900 ms poll hides it.
     */
    public Runnable hideSampleTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastSampleCheckTime > 500) {
                    sampleHidden = true;
                    sampleImage.setVisibility(View.GONE);
                } else {
                    if (!sampleHidden) {
                        new Handler().postDelayed(hideSampleTask, 100);
                    }
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Hides the channel info panel once more than 5 seconds pass since lastInteractionTime,
     * polling every second, and infoHidden ends the loop. If the panel is shown at 0 with no later
     * refresh, the polls at 1 to 5 s keep it up, because 5000 is not more than 5000, and the 6 s
     * poll hides it.
     */
    public Runnable hideInfoTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastInteractionTime > 5000) {
                    infoHidden = true;
                    if (channelInfoLayout != null) channelInfoLayout.setVisibility(View.GONE);
                } else {
                    if (!infoHidden) new Handler().postDelayed(hideInfoTask, 1000);
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public void showControlsToggled(){

    }

    /**
     * Fades out and hides the next, previous and back-arrow controls while in full screen. It
     * leaves controlsVisible true, so the video stays full size and the touch listener can fade
     * the controls back in.
     */
    public Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            Log.d("ControlsDebug", "here");
            if (controlsVisible) {
                nextButton.startAnimation(fadeOutAnimation);
                prevButton.startAnimation(fadeOutAnimation);
                backArrowLayout.startAnimation(fadeOutAnimation);
                nextButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
                backArrowLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Sets up the window, snaps the screen size, finds views, wires the player and list listeners,
     * fills the lists with the first group and starts its first channel. It then schedules the EPG
     * loop and adjusts the layout for 480 and 560 dpi screens. Most of this sits in one try block,
     * so an exception there skips the remaining steps inside it, while the search button is still
     * wired afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m3u_classic_ijk_mobile);

        try {

            topLayout = findViewById(R.id.top_relative_layout);

            // Loads the background drawable through Glide into a CustomTarget and applies it to
            // the top layout. While the load runs, when it fails, or when the request throws, the
            // layout gets the plain colorSettingBackground colour instead.
            Glide.with(this).load(Integer.valueOf(R.drawable.time_format_background)).
                    into(new CustomTarget() {
                        @Override
                        public void onResourceReady(Object o, Transition transition) {

                            topLayout.setBackground((Drawable)o);

                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicIjkMobileActivity.this,R.color
                                    .colorSettingBackground));
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicIjkMobileActivity.this,R.color
                                    .colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        }catch(Exception e){
            topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicIjkMobileActivity.this,R.color
                    .colorSettingBackground));
            e.printStackTrace();

        }

        // Tablets and phones both get the fullscreen and keep-screen-on flags; only tablets also
        // change the decor view's system UI flags and hide the action bar.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) actionBar.hide();
            showControlsToggled();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        progressCalculator = new ProgressCalculator();

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.d("IjkMobileTvSectionAct", "metrics density: "+dm.density);

        WindowManager panel = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

           // Heights near common panel sizes are snapped, with both bounds exclusive: anything
           // between 1000 and 1400 becomes 1080, and anything between 650 and 800 becomes 720. For
           // example, 1200 is stored as 1080 and 900 stays 900.
           screenHeight = panel.getDefaultDisplay().getHeight();
            Log.d("IjkMobileTvSectionAct", "Height: "+screenHeight);

            if ((screenHeight > 1000 )&& (screenHeight < 1400)){
                screenHeight = 1080;
            }else if((screenHeight > 650 )&& (screenHeight<800)){
                screenHeight = 720;
            }

        screenWidth = panel.getDefaultDisplay().getWidth();
            Log.d("IjkMobileTvSectionAct", "Width: "+screenWidth);


            // Widths are snapped the same way: 1850 to 2000 exclusive becomes 1920, and 1200 to
            // 1350 becomes 1280, so 1900 is stored as 1920.
            if ((screenWidth > 1850 )&& (screenWidth < 2000)){
                screenWidth = 1920;
            }else if ((screenWidth > 1200 )&& (screenWidth < 1350)) {
                screenWidth = 1280;
            }


        shortEpgList =  findViewById(R.id.short_epg);

        // Built over epgEntries, the same vector that epgUpdateTask reads entry 0 from.
        epgAdapter = new EpgAdapter(epgEntries, this);

        shortEpgList.setAdapter(epgAdapter);

        sampleImage = (ImageView) findViewById(R.id.playing_sample_img);



        progressBar = (SeekBar)findViewById(R.id.progressBar2);
        // Range is 0 to 100. epgUpdateTask writes its progress here, and playChannel resets it to
        // 0 on every switch.
        progressBar.setProgress(0);
        progressBar.setMax(100);

        TextView channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        TextView fullChannelInfo = (TextView) findViewById(R.id.current_program_date_time);
        TextView channelNextFullProgram = (TextView) findViewById(R.id.channel_next_full_program);
        TextView fullNxtSotInfo = (TextView) findViewById(R.id.next_program_date_time);

        channelNameText = (TextView)findViewById(R.id.viewing_channel_text);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelNameView = (TextView) findViewById(R.id.channel_full_name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern);
            SimpleDateFormat stf = new SimpleDateFormat(timePattern);
            // Only on API 26 and above: the server zone is read from AppConfig.timeZone, the
            // device zone from the default TimeZone, and both are kept in fields.
            serverZone = ZoneId.of(AppConfig.timeZone);
            deviceZone = ZoneId.of(TimeZone.getDefault().getID());
            DateTimeFormatter sdf = DateTimeFormatter.ofPattern(timePattern);
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(datePattern);
            Log.d("IjkMobileTvSectionAct", "onCreate: "+AppConfig.timeZone+" "+serverZone+" "+deviceZone);
        }

        try {
            skipSelectionRestore = false;

            String licenseKey = AppConfig.licenseKey;
            String portalName = AppConfig.portalName;

            showingFavourites = false;
            // The store is static, so it is built once and later instances reuse it, whereas
            // recentsStore below is rebuilt for each instance.
            if (favouritesStore == null) {
                favouritesStore = new FavouritesStore(this);
            }


            recentsStore = new HistoryStore(this);

            videoView = findViewById(R.id.video_window);
            // The video view starts out of the focus chain so that D-pad focus lands on the lists.
            // showControls makes it focusable only while in full screen.
            videoView.clearFocus();
            videoView.setFocusable(false);
            // On prepare, the decoded size is shown as width x height (for example 1920 x 1080),
            // and an info listener that drives the stall watchdog is attached to the player.
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    try {

                        if (resolutionView != null) {
                            resolutionText= iMediaPlayer.getVideoWidth() + " x " + iMediaPlayer.getVideoHeight();
                            resolutionView.setText(resolutionText);
                        }

                        try {
                            String quality = SessionStore.qualityLabel(iMediaPlayer.getVideoWidth());
                            if (currentChannel.name.contains("HEVC")) {
                                quality+= "  HEVC";
                            }
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    // Stall watchdog: the end of buffering, or the start of video or audio
                    // rendering, cancels the pending reconnect, while the start of buffering
                    // queues one 20 seconds out. So only a stall that lasts 20 seconds without
                    // recovery replays the channel. Both actions go through runOnUiThread onto the
                    // shared handler.
                    iMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                            switch (what) {
                                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START: {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.removeCallbacks(reconnectTask);
                                        }
                                    });
                                    break;
                                }
                                case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.postDelayed(reconnectTask, 20000);
                                        }
                                    });


                                    break;
                                }
                                default: { }
                            }

                            Log.d("CHANNEL", "\n\n========= onInfo what=" + what + " extra=" + extra);

                            return false;
                        }
                    });
                }
            });

            // On any player error a reconnect is queued after 4 seconds, and errorShown stops the
            // completion listener from adding a second one.
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {

                    errorShown = true;
                    handler.postDelayed(reconnectTask, 4000);

                    // A hidden info panel is flashed for 2 seconds; an already visible panel is
                    // left to hideInfoTask.
                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                    Log.d("CHANNEL", "\n\n========= onError what=" + what + " extra=" + extra);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Three seconds after the error, the system UI is hidden again through
                            // HomeActivity.hideSystemUi.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    HomeActivity.hideSystemUi(M3uClassicIjkMobileActivity.this);
                                }
                            }, 3000);
                        }
                    });
                    return false;

                }
            });
            // A stream that ends without an error is replayed after 200 ms. After an error, the
            // 4-second reconnect from onError is left as the only one.
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    Log.d("CHANNEL", "\n\n========= onCompletion "+errorShown);
                    if (!errorShown) {
                        handler.postDelayed(reconnectTask, 200);
                    }
                }
            });

            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!controlsVisible) {
                        showControls();
                    } else {

                        hideControls();
                    }
                }
            });



            categoryList = ((ListView)findViewById(R.id.cat_list));
            channelList = ((ListView)findViewById(R.id.chan_list));
            resolutionView = (TextView) findViewById(R.id.channel_resolution);

            // The click handler treats positions 0 and 1 as favourites and recents and position p
            // as group p - 2, so selecting position 2 points at the first group, the one loaded
            // below.
            categoryList.setAdapter(new CategoryAdapter3(this, ChannelRepository.getCategoryNames()));
            categoryList.setSelection(2);

            visibleChannels.clear();
            allChannels.clear();
            // Starts on groups.get(0), which the click handler maps to position 2, and both
            // vectors get its channels. An empty repository makes get(0) throw, and the
            // surrounding catch then skips the rest of this setup.
            ChannelGroup cg = ChannelRepository.groups.get(0);
            visibleChannels.addAll(cg.channels);
            allChannels.addAll(cg.channels);
            channelAdapter = new ChannelAdapter(this,  R.layout.text_item49, visibleChannels);
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);

            channelList.requestFocus();
            channelList.setSelection(0);

            // Plays the first channel when the group has any, with channelIndex 0 so the info
            // panel numbers it 1.
            if (cg.channels != null) {
                if (!cg.channels.isEmpty()) {
                    channelIndex = 0;
                    playChannel(cg.channels.get(0));
                }
            }



            // Category clicks are ignored in full screen. Otherwise both channel vectors are
            // emptied and refilled from favourites (position 0), recents (position 1) or group
            // position - 2, and the first entry becomes selectedChannel.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (controlsVisible) {
                            return;
                        }
                        categoryClicked = true;
                        visibleChannels.clear();
                        allChannels.clear();
                        // Only favourites stored with the current login token are shown, looked up
                        // in channelsByName by the rest of the string. With a token of abc, the
                        // entry abcNews HD shows the channel named News HD, and an entry whose
                        // name is no longer found is skipped.
                        if (position == 0) {
                            showingFavourites = true;
                            showingRecents = false;
                            Vector<String> favourites = favouritesStore.getAll();
                            for (String favName : favourites) {
                                try {
                                    if (favName.startsWith(AppConfig.loginToken)) {
                                        if (currentChannel.channelsByName.get(favName.substring(AppConfig.loginToken.length())) != null) {
                                            visibleChannels.add(currentChannel.channelsByName.get(favName.substring(AppConfig.loginToken.length())));
                                            allChannels.add(currentChannel.channelsByName.get(favName.substring(AppConfig.loginToken.length())));
                                        }
                                    }
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();

                           channelList.setSelection(0);
                        } else if (position == 1) {
                            showingFavourites = false;
                            showingRecents = true;
                            Vector<String> recents = recentsStore.getAll();



                            // Recents are walked from the last stored entry to the first, so the
                            // list shows them in reverse storage order. The same token filter and
                            // name lookup as for favourites apply.
                            for (int i = recents.size() - 1; i >= 0; i--) {
                                String lastName= recents.get(i);
                                                        if (lastName.startsWith(AppConfig.loginToken)) {
                                                           if(currentChannel.channelsByName.get(lastName.substring(AppConfig.loginToken.length()))!=null) {
                                                               visibleChannels.add(currentChannel.channelsByName.get(lastName.substring(AppConfig.loginToken.length())));
                                                               allChannels.add(currentChannel.channelsByName.get(lastName.substring(AppConfig.loginToken.length())));
                                                           }
                                                        }
                                                    }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();

                               channelList.setSelection(0);

                        } else {
                            showingFavourites = false;
                            showingRecents = false;
                            // Positions from 2 on map to repository groups, so position 2 is
                            // groups.get(0).
                            ChannelGroup ccg = ChannelRepository.groups.get(position - 2);
                            // Any group whose lower-cased name contains adult, such as Adult
                            // Movies, stays empty until promptPin accepts the PIN and fills the
                            // vectors itself.
                            if (ccg.name.toLowerCase().contains("adults") || ccg.name.toLowerCase().contains("adult")){

                                promptPin(ccg);

                            }else {
                                visibleChannels.addAll(ccg.channels);
                                allChannels.addAll(ccg.channels);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }
                        // The first channel of the new list becomes selectedChannel. For a
                        // PIN-locked group the list is still empty here, so the previous value is
                        // kept.
                        try {
                            if (!visibleChannels.isEmpty()) {
                                selectedChannel = visibleChannels.get(0);
                            }
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // In full screen a click only returns to the preview layout. Otherwise a click on the
            // playing channel goes full screen or restarts the view without reloading, and any
            // other channel is played and recorded as channelIndex.
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {

                        if (controlsVisible) {
                            hideControls();
                            return;
                        }

                        // Set while the long-press dialog is open, so a click that follows an
                        // unconsumed long press does not switch channels.
                        if (favouriteBusy) return;

                        Channel2 selectedChannel = visibleChannels.get(position);
                        channelIndex = position;

                        if (selectedChannel != null && currentChannel != null) {
                            // The same-channel check is a case-insensitive exact name match. For
                            // example, playing "News HD" and then clicking "News HD" counts as the
                            // same channel and resumes instead of reloading.
                            if (currentChannel.name.equalsIgnoreCase(selectedChannel.name)) {
                                // If the stream is playing, go full screen; otherwise call start
                                // on the video view without setting a new URI.
                                if (videoView.isPlaying()) {
                                    showControls();
                                } else {
                                    videoView.start();
                                }
                                return;
                            }
                        }

                        Log.d("ChannelDebug", "ijkVideoView Starts ");

                        Channel2 c = visibleChannels.get(position);

                        playChannel(c);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Tracks the D-pad highlight: the focused channel becomes selectedChannel and its name
            // is shown in channelNameText, without starting playback.
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Log.d("IjkMobileTvSectionAct", "onItemSelected: called...");

                        focusedChannel = visibleChannels.get(position);
                        selectedChannel = focusedChannel;
                        channelNameText.setText(focusedChannel.name);
                   } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // A long press opens a dialog whose action depends on the list shown: remove from
            // recents, remove from favourites, or add to favourites. Entries are keyed as login
            // token plus channel name, the same form that addRecent and the category handler use.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("ChannelDebug", "long click pressed");

                    // Held until one of the dialog's buttons runs. The dialog is made
                    // non-cancelable in every branch, so pressing a button is the only way to
                    // close it, and each button clears this flag.
                    favouriteBusy = true;

                    Channel2 c = visibleChannels.get(position);
                    if (c == null) return  false;

                    selectedChannelName = c.name;

                    final Dialog addToFavouritesDialog = new Dialog(M3uClassicIjkMobileActivity.this);
                    LayoutInflater passwordInflater = getLayoutInflater();
                    final View passwordPopupLayout = passwordInflater.inflate(R.layout.app_fav_dialog, null);
                    addToFavouritesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    addToFavouritesDialog.setContentView(passwordPopupLayout);
                    try {
                        addToFavouritesDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }

                    TextView text = (TextView) passwordPopupLayout.findViewById(R.id.fav_text);
                    Button okButton = (Button) passwordPopupLayout.findViewById(R.id.dialog_okay);
                    Button cancelButton = (Button) passwordPopupLayout.findViewById(R.id.dialog_cancel);

                    if (showingRecents) {
                        okButton.setText(getResources().getString(R.string.remove));
                        text.setText(getResources().getString(R.string.do_you_want_to_remove_channels)+ selectedChannelName+
                                getResources().getString(R.string.from_recents));
                        addToFavouritesDialog.setCancelable(false);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // Removes the entry, rebuilds both vectors from the remaining
                                    // recents in the same last-to-first order as the category
                                    // handler, and moves the selection to the top.
                                    recentsStore.remove(AppConfig.loginToken + selectedChannelName);
                                    visibleChannels.clear();
                                    allChannels.clear();

                                    Vector<String> recents = recentsStore.getAll();
                                    for (int i = recents.size() - 1; i >= 0; i--) {
                                        String lastName= recents.get(i);
                                            if (lastName.startsWith(AppConfig.loginToken)) {
                                                if(currentChannel.channelsByName.get(lastName.substring(AppConfig.loginToken.length()))!=null) {
                                                    visibleChannels.add(currentChannel.channelsByName.get(lastName.substring(AppConfig.loginToken.length())));
                                                    allChannels.add(currentChannel.channelsByName.get(lastName.substring(AppConfig.loginToken.length())));
                                                }
                                            }
                                    }
                                    channelAdapter.notifyDataSetChanged();
                                    channelList.invalidate();
                                    channelList.setSelection(0);

                                    favouriteBusy = false;
                                    if (addToFavouritesDialog.isShowing()) {
                                        addToFavouritesDialog.dismiss();
                                    }
                                } catch(Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    favouriteBusy = false;
                                    if (addToFavouritesDialog.isShowing()) {
                                        addToFavouritesDialog.dismiss();
                                    }
                                } catch(Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                    } else if (showingFavourites) {
                        okButton.setText(getResources().getString(R.string.remove));
                        text.setText(getResources().getString(R.string.do_you_want_to_remove_channels)+ selectedChannelName+
                                getResources().getString(R.string.from_favourites));
                        addToFavouritesDialog.setCancelable(false);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // After removing the entry, the favourites list is rebuilt in
                                    // stored order. Entries with another token, or with a name no
                                    // longer in channelsByName, are skipped.
                                    favouritesStore.remove(AppConfig.loginToken + selectedChannelName);
                                    visibleChannels.clear();
                                    allChannels.clear();

                                    Iterable<String> fs = favouritesStore.getAll();
                                    for (String favName : fs) {
                                        if (!favName.startsWith(AppConfig.loginToken) || Channel2.channelsByName.get(favName.substring(AppConfig.loginToken.length())) == null) continue;
                                        visibleChannels.add(currentChannel.channelsByName.get(favName.substring(AppConfig.loginToken.length())));
                                        allChannels.add(currentChannel.channelsByName.get(favName.substring(AppConfig.loginToken.length())));
                                        Log.d("IjkMobileTvSectionAct", "onClick:1 "+favName);

                                    }
                                    Log.d("IjkMobileTvSectionAct", "onClick: "+visibleChannels.size());

                                    channelAdapter.notifyDataSetChanged();
                                    channelList.invalidate();
                                    categoryList.clearFocus();
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();

                                    favouriteBusy = false;
                                    if (addToFavouritesDialog.isShowing()) {
                                        addToFavouritesDialog.dismiss();
                                    }
                                } catch(Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    favouriteBusy = false;
                                    if (addToFavouritesDialog.isShowing()) {
                                        addToFavouritesDialog.dismiss();
                                    }
                                } catch(Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                    } else {
                        okButton.setText(getResources().getString(R.string.add));
                        text.setText(getResources().getString(R.string.do_you_want_to_add_channel)+ selectedChannelName+
                                getResources().getString(R.string.to_favourite));
                        addToFavouritesDialog.setCancelable(false);

                        okButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // An entry that is already present only shows a notice, so
                                    // this dialog stores each token-and-name pair at most once.
                                    if (favouritesStore.getAll().contains(AppConfig.loginToken+selectedChannelName)) {
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                        Log.d("ChannelDebug", "exists");
                                    } else {
                                        Log.d("ChannelDebug", "channel is added to Db "+AppConfig.loginToken.length()+" "+ AppConfig.loginToken + selectedChannelName);
                                        favouritesStore.add(AppConfig.loginToken + selectedChannelName);
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                    }
                                    favouriteBusy = false;
                                    if (addToFavouritesDialog.isShowing()) {
                                        addToFavouritesDialog.dismiss();
                                    }
                                } catch(Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    favouriteBusy = false;
                                    if (addToFavouritesDialog.isShowing()) {
                                        addToFavouritesDialog.dismiss();
                                    }
                                } catch(Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                    addToFavouritesDialog.show();

                    return false;
                }
            });

            // The first EPG update runs 3 seconds after start, and the task then re-posts itself
            // every 8 seconds.
            new Handler().postDelayed(epgUpdateTask, 3000);


                nextButton = findViewById(R.id.next);
            prevButton = findViewById(R.id.prev);

            backArrowLayout = findViewById(R.id.back_arrow_layout);
            backArrowImage = findViewById(R.id.back_arrow_iv);

            clockView = (TextClock) findViewById(R.id.text_clock);

            fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            controlsHandler = new Handler();

            // The back arrow returns from full screen to the preview; outside full screen it does
            // nothing.
            backArrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{

                        if (controlsVisible) {
                            hideControls();
                        }

                    }catch (Exception ex){ex.printStackTrace();}

                }
            });

            // Each press restarts the 5-second timer that fades the arrows out, then moves one
            // channel down the list; the previous button below mirrors this, moving one channel
            // up.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    controlsHandler.removeCallbacks(hideControlsTask);
                    controlsHandler.postDelayed(hideControlsTask, 5000);

                    nextChannel();
                }
            });

            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    controlsHandler.removeCallbacks(hideControlsTask);
                    controlsHandler.postDelayed(hideControlsTask, 5000);

                    previousChannel();
                }
            });


            System.currentTimeMillis();
            // onTouch runs for every event of a gesture and returns true, consuming it. Outside
            // full screen any event calls showControls. In full screen, visible arrows get their
            // 5-second hide timer restarted, and hidden ones fade back in with a new timer.
            // Because down and up are separate events, one tap can enlarge the video on the down
            // event and fade hidden arrows in on the up event.
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!controlsVisible) {
                        showControls();
                    } else{

                        if (nextButton.isShown()){
                            Log.d("ControlsDebug", "it is visible");
                            controlsHandler.removeCallbacks(hideControlsTask);
                            controlsHandler.postDelayed(hideControlsTask, 5000);

                        }else{
                            nextButton.startAnimation(fadeInAnimation);
                            prevButton.startAnimation(fadeInAnimation);
                            backArrowLayout.startAnimation(fadeInAnimation);
                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);
                            controlsHandler.postDelayed(hideControlsTask, 5000);

                        }
                    }
                    return true;
                }
            });

            // Re-reads the metrics and resizes views only on screens of exactly 480 or 560 dpi.
            // Other densities keep the XML layout until hideControls applies its own default.
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (dm.densityDpi == 480) {

                ViewGroup.LayoutParams params = channelList.getLayoutParams();

                // Sizes are given in dp and multiplied by density. At 480 dpi the density is 3.0,
                // so 200 becomes 600 px and the 395 margin becomes 1185 px.
                params.width =(int) (200 * dm.density);

                channelList.setLayoutParams(params);



              RelativeLayout.LayoutParams clockParams = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                clockParams.width = (int) (200 * dm.density);
                clockParams.leftMargin = (int) (395 * dm.density);
                clockView.setLayoutParams(clockParams);

                RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                videoParams.width = (int) (200 * dm.density);
                videoParams.height = (int) (106 * dm.density);
                videoParams.leftMargin = (int) (395 * dm.density);
                   videoView.setLayoutParams(videoParams);

                RelativeLayout.LayoutParams channelNameParams = (RelativeLayout.LayoutParams) channelNameText.getLayoutParams();
                  channelNameParams.width = (int) (200 * dm.density);
                  channelNameParams.leftMargin = (int) (395 * dm.density);
                channelNameText.setLayoutParams(channelNameParams);
            }
            // At 560 dpi (density 3.5), the category list is 190 dp wide, the channel list is 275
            // dp wide starting 215 dp from the left, and the preview is 270 by 136 dp at 500 dp,
            // which comes to 945 by 476 px.
            if (dm.densityDpi == 560) {
                ViewGroup.LayoutParams catParams = categoryList.getLayoutParams();
                catParams.width = (int) (190 * dm.density);
                categoryList.setLayoutParams(catParams);

                RelativeLayout.LayoutParams clockParams = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                clockParams.width = (int) (270 * dm.density);
                clockParams.leftMargin = (int) (500 * dm.density);
                clockView.setLayoutParams(clockParams);


                RelativeLayout.LayoutParams channelListParams = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
                channelListParams.width = (int) (275 * dm.density);
                channelListParams.leftMargin = (int) (215 * dm.density);
                channelList.setLayoutParams(channelListParams);

                RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                videoParams.width = (int) (270 * dm.density);
                videoParams.height = (int) (136 * dm.density);
                videoParams.leftMargin = (int) (500 * dm.density);
                videoView.setLayoutParams(videoParams);

                RelativeLayout.LayoutParams channelNameParams = (RelativeLayout.LayoutParams) channelNameText.getLayoutParams();
                channelNameParams.width = (int) (270 * dm.density);
                channelNameParams.leftMargin = (int) (500 * dm.density);
                channelNameParams.topMargin = (int) (190 * dm.density);
                channelNameText.setLayoutParams(channelNameParams);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        searchButton = findViewById(R.id.live_search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });
    }

    /**
     * Shows a PIN dialog for a locked group. An empty field gives a notice. A PIN matching
     * AppConfig.parentPassword appends the group's channels to both vectors, which the category
     * handler has just emptied, and closes the dialog. A wrong PIN keeps the dialog open with a
     * notice, and cancel closes it while leaving the channel list empty.
     */
    public void promptPin(final ChannelGroup ccg) {
        try {

            final Dialog addToFavouritesDialog = new Dialog(M3uClassicIjkMobileActivity.this);
            LayoutInflater passwordInflater = getLayoutInflater();
            final View passwordPopupLayout = passwordInflater.inflate(R.layout.lock_dialog, null);
            EditText pinEditText = (EditText) passwordPopupLayout.findViewById(R.id.lock_et);
            Button okButton = (Button) passwordPopupLayout.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) passwordPopupLayout.findViewById(R.id.lock_cancel_button);

            addToFavouritesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            addToFavouritesDialog.setContentView(passwordPopupLayout);
            try {
                addToFavouritesDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!MathUtils.textEquals(pinEditText, "") && !MathUtils.isTextEmpty(pinEditText)) {
                        if (MathUtils.textMatches(pinEditText, AppConfig.parentPassword)) {
                            visibleChannels.addAll(ccg.channels);
                            allChannels.addAll(ccg.channels);
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                            if (addToFavouritesDialog.isShowing()) {
                                addToFavouritesDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(M3uClassicIjkMobileActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        Toast.makeText(M3uClassicIjkMobileActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();

                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (addToFavouritesDialog.isShowing()) {
                        addToFavouritesDialog.dismiss();
                    }

                }
            });
            addToFavouritesDialog.show();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Enters full screen: the preview grows to match its parent with zero margins, focus moves
     * from the lists to the video, and the info panel is shown. If the panel is already visible,
     * only its timestamp is refreshed, so the running hideInfoTask poll keeps it up for 5 more
     * seconds; otherwise a new poll is started.
     */
    public void showControls() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        videoParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoParams.alignWithParent = true;
        videoParams.leftMargin = 0;
        videoParams.topMargin = 0;
        videoParams.rightMargin = 0;
        videoView.setLayoutParams(videoParams);

        videoView.setFocusable(true);
        videoView.requestFocus();
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        controlsVisible = true;

        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInteractionTime = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            new Handler().postDelayed(hideInfoTask, 1000);
            lastInteractionTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }

        showControlsToggled();
    }

    /**
     * Every resource lookup of this activity goes through the context returned by
     * LocaleWrapper.wrap.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }
    /**
     * Records a channel in recents under login token plus name, skipping names already stored so
     * each appears once. It does nothing while recentsStore is still null.
     */
    public final void addRecent(String channelName) {
        try {

            if (recentsStore != null) {
                if (!recentsStore.getAll().contains(AppConfig.loginToken + channelName)) {
                    recentsStore.add(AppConfig.loginToken + channelName);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Case-insensitive substring search over allChannels, written into visibleChannels. For
     * example, news matches BBC News and Newsline. Because each search starts from allChannels,
     * searching news and then hd lists every HD channel in the category, not only HD news
     * channels.
     */
    public final void filterChannels(String keyword) {
        try {
            // An empty keyword returns with the list unchanged.
            if (keyword.length() == 0) return;
            visibleChannels.clear();
            for (Channel2 c : allChannels) {
                if (c.name.toLowerCase().contains(keyword.toLowerCase())) {
                    visibleChannels.add(c);
                }
            }

            channelAdapter.notifyDataSetChanged();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Leaves full screen: restores the channel list selection to channelIndex unless
     * skipSelectionRestore is set, shrinks the preview to the size for the screen density, puts
     * focus back on the channel list and hides the arrow controls.
     */
    public void hideControls() {
        if (!skipSelectionRestore) {
            try {
                // An index left over from a longer list, at or past the current size, is not
                // applied.
                if (channelIndex < visibleChannels.size()) {
                    channelList.setSelection(channelIndex);
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }

        }



        // Cleared on every call, so one set of skipSelectionRestore affects only one hideControls.
        skipSelectionRestore = false;


        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Same dp sizes as onCreate for 480 and 560 dpi, plus a 50 dp top margin for the preview,
        // which showControls had set to 0.
        if (dm.densityDpi == 480) {

            ViewGroup.LayoutParams params = channelList.getLayoutParams();

            params.width =(int) (200 * dm.density);

            channelList.setLayoutParams(params);

            RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            videoParams.width = (int) (200 * dm.density);
            videoParams.height = (int) (106 * dm.density);
            videoParams.leftMargin = (int) (395 * dm.density);
            videoParams.topMargin = (int) (50 * dm.density);
            videoView.setLayoutParams(videoParams);

            RelativeLayout.LayoutParams channelNameParams = (RelativeLayout.LayoutParams) channelNameText.getLayoutParams();
            channelNameParams.width = (int) (200 * dm.density);
            channelNameParams.leftMargin = (int) (395 * dm.density);
            channelNameText.setLayoutParams(channelNameParams);
        }else if (dm.densityDpi == 560) {
            ViewGroup.LayoutParams catParams = categoryList.getLayoutParams();
            catParams.width = (int) (190 * dm.density);
            categoryList.setLayoutParams(catParams);

            RelativeLayout.LayoutParams channelListParams = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
            channelListParams.width = (int) (275 * dm.density);
            channelListParams.leftMargin = (int) (215 * dm.density);
            channelList.setLayoutParams(channelListParams);

            RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            videoParams.width = (int) (270 * dm.density);
            videoParams.height = (int) (136 * dm.density);
            videoParams.leftMargin = (int) (500 * dm.density);
              videoParams.topMargin = (int) (50 * dm.density);
            videoView.setLayoutParams(videoParams);

               RelativeLayout.LayoutParams channelNameParams = (RelativeLayout.LayoutParams) channelNameText.getLayoutParams();
                channelNameParams.width = (int) (270 * dm.density);
                channelNameParams.leftMargin = (int) (500 * dm.density);
                channelNameParams.topMargin = (int) (190 * dm.density);
            channelNameText.setLayoutParams(channelNameParams);
        } else {
            // Any other density gets a 230 by 116 dp preview, 430 dp from the left and 50 dp from
            // the top, and only this branch also hides the info panel.
            RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            videoParams.width = (int) (230 * dm.density);
            videoParams.height = (int) (116 * dm.density);
            videoParams.leftMargin = (int) (430 * dm.density);
            videoParams.topMargin = (int) (50 * dm.density);
            channelInfoLayout.setVisibility(View.GONE);
            videoView.setLayoutParams(videoParams);
        }





            // Hands focus back to the lists and takes the video out of the focus chain, undoing
            // what showControls did.
            videoView.clearFocus();
        videoView.setFocusable(false);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        controlsVisible = false;
        channelList.requestFocus();


        // Guarded because these views are found only partway through onCreate's try block, which
        // can stop early.
        if (nextButton != null&&prevButton !=null&&backArrowLayout!=null){

            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }

        showControlsToggled();
    }
    /**
     * Plays the channel after the current one in visibleChannels. channelIndex is re-derived with
     * indexOf, so a current channel missing from the list gives -1 and the first entry plays. On
     * the last entry the current channel is replayed. In full screen the info panel is then shown,
     * or its timer refreshed.
     */
    public void nextChannel() {
        try {
            Channel2 selectedChannelss = currentChannel;
            channelIndex = visibleChannels.indexOf(currentChannel);
            if (channelIndex + 1 < visibleChannels.size()) {
                channelIndex++;
                selectedChannelss = visibleChannels.get(channelIndex);
            }
            playChannel(selectedChannelss);
            if (controlsVisible) {

                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInteractionTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoTask, 1000);
                    lastInteractionTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mirror of nextChannel, moving up the list. On the first entry, or when the current channel
     * is not in the list, the current channel is replayed and channelIndex stays at 0 or -1.
     */
    public void previousChannel() {
        try {


            Channel2 selectedChannelss = currentChannel;
            channelIndex = visibleChannels.indexOf(currentChannel);
            if (channelIndex - 1 >= 0) {
                channelIndex--;
                selectedChannelss = visibleChannels.get(channelIndex);
            }
            playChannel(selectedChannelss);

            if (controlsVisible) {

                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInteractionTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoTask, 1000);
                    lastInteractionTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Switches playback to the given channel: resets the bar, cancels any pending reconnect, loads
     * the URL with a User-Agent header and starts it. It then updates currentChannel, the sample
     * image, recents, the number and name text and the logo. A null channel only clears
     * controlsPending.
     */
    public void playChannel(Channel2 selectedChannel) {
        if (selectedChannel != null) {
            if (progressBar != null) {
                progressBar.setProgress(0);
            }


            // The display number is channelIndex plus one, read before anything else changes. At
            // index 4 the prefix passed on is 5. followed by a space, then the channel name.
            int listSelectionIndex = channelIndex + 1;

            errorShown = false;

            // Cancelling here keeps a reconnect queued for the old stream from restarting it over
            // the new one. errorShown is cleared so that completion can queue reconnects again.
            handler.removeCallbacks(reconnectTask);
            String url = selectedChannel.url;

            try {
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
                Map<String, String> headers = new HashMap<>();
                // Every stream request from here carries this fixed User-Agent header.
                String ua = "cardimumtea";
                headers.put("User-Agent", ua);

                videoView.setVideoURI(Uri.parse(url), headers);
                videoView.start();
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            Log.d("ChannelDebug", "ijkVideoView Actually Starts ");

            // Set even if loading the stream threw, so reconnectTask and onRestart retry the same
            // channel.
            currentChannel = selectedChannel;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On API 26 and above, this shows the sample image and starts hideSampleTask,
                    // or only refreshes its timestamp when the image is still up.
                    boolean imageVisible = sampleImage.getVisibility() == View.VISIBLE;
                    if (imageVisible) {
                        lastSampleCheckTime = SystemClock.uptimeMillis();
                    } else {
                        sampleHidden = false;
                        new Handler().postDelayed(hideSampleTask, 100);
                        lastSampleCheckTime = SystemClock.uptimeMillis();
                        sampleImage.setVisibility(View.VISIBLE);
                    }
                 }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            try {
                addRecent(selectedChannel.name);
            } catch(Exception ex) {
                ex.printStackTrace();
            }



            MathUtils.appendAndSetText(new StringBuilder().append(listSelectionIndex).append(". "), selectedChannel.name, channelNameView);

            try {

                // An empty logo string loads the placeholder drawable directly. A logo URL is
                // loaded with that same drawable as placeholder and as error image.
                if (!selectedChannel.logo.isEmpty()) {
                    Glide.with(this).load(selectedChannel.logo).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelLogo);
                } else {
                    Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2)).into(channelLogo);
                }


            }catch(Exception ex){
                ex.printStackTrace();
            }

            // controlsPending makes this switch also enter full screen; it is cleared below either
            // way.
            if (controlsPending) showControls();



        }
        controlsPending = false;
    }



    /**
     * Asks for a search text. An empty field gives a notice and keeps the dialog open; otherwise
     * the dialog closes and the text goes to filterChannels through searchChannels.
     */
    public void showSearchDialog() {
        try {

            final Dialog addToFavouritesDialog = new Dialog(M3uClassicIjkMobileActivity.this);
            LayoutInflater passwordInflater = getLayoutInflater();
            final View passwordPopupLayout = passwordInflater.inflate(R.layout.live_mobile_search_dialog, null);
            EditText pinEditText = (EditText) passwordPopupLayout.findViewById(R.id.search_et);
            Button okButton = (Button) passwordPopupLayout.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) passwordPopupLayout.findViewById(R.id.search_cancel_button);

            addToFavouritesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            addToFavouritesDialog.setContentView(passwordPopupLayout);
            try {
                addToFavouritesDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((pinEditText != null && MathUtils.isTextEmpty(pinEditText))) {
                        Toast.makeText(M3uClassicIjkMobileActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (addToFavouritesDialog.isShowing()) {
                            addToFavouritesDialog.dismiss();
                        }

                        searchChannels(M3uClassicIjkMobileActivity.this, pinEditText.getText().toString());
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (addToFavouritesDialog.isShowing()) {
                        addToFavouritesDialog.dismiss();
                    }

                }
            });
            addToFavouritesDialog.show();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Static helper that forwards the text to filterChannels on the given activity.
     */
    public static void searchChannels(M3uClassicIjkMobileActivity mobileTvSectionActivity, String toString) {

        mobileTvSectionActivity.filterChannels(toString);

    }

    /**
     * For request code 12219 the current channel is reloaded; other results are only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("IjkMobileTvSectionAct", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 12219) {
            playChannel(currentChannel);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Marks the activity destroyed so that epgUpdateTask stops re-posting, and stops playback
     * before the superclass tears down.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * In full screen, D-pad up plays the next channel and down the previous, and the event still
     * goes on to the superclass. Back in full screen is consumed: the first press hides a visible
     * info panel and the next returns to the preview. Outside full screen, back finishes the
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && controlsVisible) {
                nextChannel();

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && controlsVisible) {
           previousChannel();

        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!controlsVisible) {
                finish();
            } else {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    hideControls();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Playback stops whenever the activity pauses; onRestart starts the current channel again once
     * the activity comes back from a stop.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (videoView != null) {
                videoView.stopPlayback();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops any pending reconnect so that no stream restarts while the activity is stopped.
     */
    @Override
    public void onStop() {
        handler.removeCallbacks(reconnectTask);
        super.onStop();
    }

    /**
     * Returning from a stop replays the current channel, undoing the stop made in onPause.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (currentChannel != null) {
            playChannel(currentChannel);
        }
    }
}
