/*
 * Runs a live-TV screen that lists channel categories and channels, plays the chosen channel in a
 * SurfaceView through ExoPlayer, and shows the current and next programme from a short EPG fetched
 * with Volley. Taps, keys and buttons lead to playChannel, which builds the stream URL and hands
 * it to playUrl, records the channel in recents, fills the info bar and starts a 100 ms poll that
 * later calls loadShortEpg. loadShortEpg fills epgItems, the programme labels and the progress
 * bar, and epgProgressTask keeps that progress current every 8 seconds until the activity is
 * destroyed. The surface switches between a small window, sized by screen density, and fullscreen,
 * where the navigation controls and the info layout hide again after 5 seconds. Playback is gated
 * by playbackAllowed: onPause clears it and releases the player, and onResume sets it and replays
 * currentChannel.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.request.target.CustomTarget;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import app.core.common.util.locale.LocaleWrapper;

import com.koringa.cloud.R;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import app.live.AppConfig;
import app.live.ChannelRepository;
import app.shared.core.listeners.PlayerStateListener;
import app.shared.core.listeners.PlayerVideoListener;
import app.live.ProgressCalculator;
import app.live.TrackItem;
import app.live.adapter.CategoryAdapter3;
import app.live.adapter.ChannelListAdapter;
import app.live.adapter.EpgAdapter;
import app.live.storage.FavouritesStore;
import app.live.storage.HistoryStore;
import app.live.model.Channel;
import app.live.model.ChannelCategory;
import app.live.model.EpgProgram;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is held in public fields that the anonymous listeners and runnables below read and
 * write directly, so they share one view of the current channel, list and fullscreen mode.
 */
public class ExoMobileChannelsActivity extends Activity {
    /**
     * Shown while a newly chosen stream starts; epgPollTask hides it again once it has been
     * visible for 700 ms.
     */
    public ImageView loadingImage;
    /**
     * Filled by loadTracks from the player's mapped track info; the three lists are rebuilt on
     * every call.
     */
    public ArrayList<TrackItem> videoTracks;
    public ArrayList<TrackItem> audioTracks;
    public ArrayList<TrackItem> subtitleTracks;

    public RelativeLayout topLayout;

    /**
     * Uptime in milliseconds when the loading image was last shown or its timer reset; epgPollTask
     * measures its 700 ms from here.
     */
    public long loadStartTime;
    /**
     * Set once epgPollTask has fired, so the poll stops posting itself; playChannel clears it when
     * it starts a new poll.
     */
    public boolean epgRequestDone;
    /**
     * The channels currently listed, passed to the channel adapter; every branch that replaces its
     * contents calls notifyDataSetChanged afterwards, and selectedIndex indexes into it.
     */
    public Vector<Channel> visibleChannels = new Vector<Channel>();

    /**
     * Copied from AppConfig in onCreate and placed as path segments of every stream URL built in
     * playChannel.
     */
    public String username,password;
    public DefaultTrackSelector trackSelector;

    /**
     * Static patterns are assigned in the static block, which runs before any instance field such
     * as timeParser is built from them.
     */
    public static String datePattern;

    public static String timePattern;

    static {
        new LinkedList<>();
        // Date and 24-hour time patterns shared by the SimpleDateFormat and DateTimeFormatter
        // fields.
        datePattern = "yyyy-MM-dd";
        timePattern = "HH:mm";
    }

    public SeekBar progressBar;
    public ProgressCalculator progressCalculator ;
    public boolean isTablet ;
    /**
     * Created lazily by playUrl and set back to null by releasePlayer; onResume uses the null
     * value to know it must rebuild and replay.
     */
    public SimpleExoPlayer player;
    public SurfaceView surfaceView;
    /**
     * The channel last passed to playChannel; EPG responses and errors for any other channel are
     * dropped by comparing against this reference.
     */
    public Channel currentChannel;
    /**
     * The channel the list's selection is on (for example after D-pad movement), which can differ
     * from the one playing.
     */
    public Channel focusedChannel;
    /**
     * Static, so it is created by the first instance and reused by later ones; entries are stored
     * as AppConfig.loginToken followed by the channel name.
     */
    public static FavouritesStore favouritesStore;
    public RequestQueue requestQueue;

    // Hides the loading image once it has been shown for 700 ms and then loads the short EPG.
    public Runnable epgPollTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Example: playChannel shows the image at uptime 10,000 and posts this task at
                // 10,100; the checks at 10,100 to about 10,700 fail and repost every 100 ms, and
                // the first run after 10,700 hides the image and requests the EPG. A second
                // playChannel during that window only moves loadStartTime forward, so the wait
                // restarts without a second poll.
                if (SystemClock.uptimeMillis() - loadStartTime > 700) {
                    epgRequestDone = true;
                    loadingImage.setVisibility(View.GONE);
                    try {
                        loadShortEpg(AppConfig.loginToken + AppConfig.playerApiPathBackup + "?username=" + AppConfig.licenseKey + "&password=" + AppConfig.portalName + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50", currentChannel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!epgRequestDone) {
                    new Handler().postDelayed(epgPollTask, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sorts every format of every renderer into audio, video or subtitle entries, each keeping its
     * format index, group array and renderer index; audio and subtitle entries are labelled with
     * the language, video entries with the bitrate.
     */
    public final void loadTracks(MappingTrackSelector.MappedTrackInfo info) {
        videoTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        subtitleTracks = new ArrayList<>();
        // The lists are reset before this check, so a null info leaves three empty lists rather
        // than the previous stream's tracks.
        if (info == null) {
            return;
        }

        for (int i = 0; i < info.getRendererCount(); i++) {
            TrackGroupArray trackGroups = info.getTrackGroups(i);
            for (int j = 0; j < trackGroups.length; j++) {
                TrackGroup group = trackGroups.get(j);
                for (int k = 0; k < group.length; k++) {
                    Format track = group.getFormat(k);
                    // The type comes from the renderer, not the format, so every format in a
                    // renderer's groups lands in the same list. 1, 2 and 3 are ExoPlayer's audio,
                    // video and text track types.
                    int trackType = player.getRendererType(i);
                    switch (trackType) {
                        case 1:
                            audioTracks.add(new TrackItem(k, trackGroups, i, track.language));
                            break;

                        case 2:
                            videoTracks.add(new TrackItem(k, trackGroups, i, String.valueOf(track.bitrate)));
                            break;

                        case 3:
                            // CEA-608 caption formats are not offered as subtitle choices.
                            if (!track.sampleMimeType.equals("application/cea-608"))
                                subtitleTracks.add(new TrackItem(k, trackGroups, i, track.language));
                            break;

                        default:
                            break;
                    }
                }
            }
        }
        // When at least one subtitle exists, an entry with index -1, no group array and renderer
        // -1 is put first, ahead of the real tracks; with no subtitles the list stays empty.
        if (subtitleTracks.size() > 0){
            subtitleTracks.add(0, new TrackItem(-1, null, -1, "dddddd"));
        }
    }

    /**
     * Builds the player once, then for every call stops the current playback and creates a new
     * media source from the URL; it starts playback only while playbackAllowed is true, otherwise
     * the source is built and discarded.
     */
    public final void playUrl(String url){
        // Player, track selector and both listeners are built only on the first call after
        // creation or release; later calls reuse them.
        if (player == null){
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            DefaultLoadControl loadControl = new DefaultLoadControl();

            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this, 2 );
            player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

            player.setVideoScalingMode(1);
            player.setVideoSurfaceView(surfaceView);
            SimpleExoPlayer listenedPlayer = player;
            PlayerStateListener eventListener = new PlayerStateListener(this);
            listenedPlayer.addListener(eventListener);
            player.addVideoListener(new PlayerVideoListener(this));
        }
        // Stopping first drops the previous stream before the new source is prepared on the same
        // player.
        player.stop(false);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        // A new bandwidth meter and data source factory are made for each URL; HTTP requests go
        // out with the fixed user agent given here.
        DefaultDataSourceFactory dataSourceFactory = new  DefaultDataSourceFactory( this, bandwidthMeter, new DefaultHttpDataSource.Factory().setUserAgent(
                "cardimumtea"));

        MediaSource mediaSource;
        // The media source type is chosen from the last path segment of the stream URL.
        String s = Uri.parse(url).getLastPathSegment();
        // The check is a substring test on the last segment, so with playChannel's URLs the stream
        // id decides: an id such as 123.m3u8 gives HLS, 123.mpd gives DASH, and a bare 123 falls
        // through to the progressive source.
        if(s.contains("m3u8")||s.contains("m3u")||s.contains("M3U8")||s.contains("M3U")) {
            DefaultHlsExtractorFactory extractor = new DefaultHlsExtractorFactory();
            HlsMediaSource.Factory hlsSourceFactory = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(extractor);
            mediaSource = hlsSourceFactory.createMediaSource(Uri.parse(url));
        } else if(s.contains("mpd")||s.contains("MPD")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).
                    createMediaSource(Uri.parse(url));
        } else {
            // Progressive streams use the default extractors with these TS flags and check whether
            // to keep loading after each 1 MiB read (1024*1024 bytes).
            DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(9);
            mediaSource = new ProgressiveMediaSource.Factory(
                    dataSourceFactory, defaultExtractorsFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy()).setContinueLoadingCheckIntervalBytes(1024*1024).createMediaSource(Uri.parse(url));
        }

        // While paused the flag is false, so a channel change then builds the source without
        // preparing it; onResume replays currentChannel.
        if(playbackAllowed) {
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
        }
    }

    /**
     * When set before playChannel, the channel goes fullscreen once it has started; playChannel
     * always clears it afterwards, even for a null channel.
     */
    public boolean pendingFullscreen;
   /**
    * Starts the given channel and refreshes everything tied to it; a null channel does nothing
    * except clear pendingFullscreen.
    */
   public void playChannel(Channel channel){
       if(channel!=null){
           if(progressBar!=null){
               progressBar.setProgress(0);
           }
           // Cancels any pending refreshChannelTask so a queued replay cannot restart this channel
           // a second time.
           handler.removeCallbacks(refreshChannelTask);

           String i = channel.streamId;
          // The stream URL is loginToken/username/password/streamId; for example a stream id of 42
          // gives loginToken + "/" + username + "/" + password + "/42".
          playUrl(AppConfig.loginToken+ "/"+username + "/" + password+ "/" + i);
          Log.d("Alden", "ijkVideoView Actually Starts ");
           // Set after playUrl, so during playUrl currentChannel still refers to the previous
           // channel.
           currentChannel = channel;
           try {
               // The loading image and EPG poll run only on API 26 and up, the same versions on
               // which onCreate sets up the java.time zones and formatters that the EPG parsing
               // needs.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                   // If the image is already showing, a poll is already queued, so only the start
                   // time moves; otherwise a new poll is posted and the image shown.
                   if(loadingImage.getVisibility()==View.VISIBLE){
                       loadStartTime = SystemClock.uptimeMillis();
                   } else {
                       epgRequestDone = false;
                       new Handler().postDelayed(epgPollTask, 100);
                       loadStartTime = SystemClock.uptimeMillis();
                       loadingImage.setVisibility(View.VISIBLE);
                   }
               }
           } catch (Exception e) {
               e.printStackTrace();
           }

           // Failures while saving to recents are logged so they cannot stop the info bar from
           // updating.
           try {
               addToRecents(channel.name);
           } catch (Exception e){
               e.printStackTrace();
           }
           // The info bar shows number and name, for example "7. News".
           channelNameView.setText(channel.num+". "+channel.name);
           try {
               // Channels without a logo URL show the placeholder drawable, which is also used
               // while loading and on error.
               if (channel.logoUrl.isEmpty()) {
                   Glide.with(this).load(R.drawable.placefinal2).into(channelLogo);
               } else {
                   Glide.with(this)
                           .load(channel.logoUrl).placeholder(R.drawable.placefinal2)
                           .error(R.drawable.placefinal2).into(channelLogo);
               }
           } catch (Exception e){
               e.printStackTrace();
           }

           // Fullscreen is entered only when a caller asked for it; the flag is cleared below in
           // every case so the request applies to one call.
           if (pendingFullscreen){
               enterFullscreen();
           }
       }
       pendingFullscreen = false;
   }

   /**
    * Main-thread handler used only to post and cancel refreshChannelTask.
    */
   public Handler handler = new Handler();
    /**
     * Replays whatever channel is current at the time it runs, restarting its stream.
     */
    public Runnable refreshChannelTask = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    /**
     * When true, the next exitFullscreen leaves the list selection where it is; exitFullscreen
     * clears it every time.
     */
    public boolean ignoreSelection = false;

    public Channel selectedChannel;

    /**
     * Position of the playing channel in visibleChannels, -1 until a channel has been chosen;
     * nextChannel and previousChannel step from it.
     */
    public int selectedIndex = -1;

   /**
    * Set by a long press and cleared only by the dialog buttons; while set, taps on the channel
    * list are ignored.
    */
   public boolean longPressActive = false;

   /**
    * With showingRecents, records which fixed list is on screen so the long-press dialog offers
    * removal from that list instead of adding a favourite.
    */
   public boolean showingFavourites = false;

   public boolean showingRecents = false;

    public String selectedChannelName = "";

    /**
     * Hides the channel info layout once 5 seconds have passed since lastInfoShownTime, checking
     * once a second; showing the layout again only moves lastInfoShownTime, which pushes the hide
     * back.
     */
    public Runnable hideInfoTask = new Runnable()  {
        @Override
        public void run(){
            try{
                // Example: shown at uptime 20,000, the check at 21,000 reposts, and the first
                // check after 25,000 hides the layout and sets hideInfoDone so the chain stops.
                if((SystemClock.uptimeMillis() - lastInfoShownTime)> 5000){
                    hideInfoDone = true;
                    if (channelInfoLayout!=null){
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (!hideInfoDone){
                        new Handler().postDelayed(hideInfoTask, 1000);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Static size values from the default display, snapped to 1080/720 high and 1920/1280 wide
     * when the raw value falls near those sizes.
     */
    public static int screenHeight, screenWidth;
    public Animation fadeOutAnimation = null;
    public Animation fadeInAnimation = null;
    public Handler controlsHandler = null;
    /**
     * Fades out and hides the next/previous buttons and back arrow, but only while fullscreen;
     * controlsHandler posts it 5 seconds after the last tap on the surface or a navigation button.
     */
    public Runnable hideControlsTask = new Runnable()  {
        @Override
        public void run(){
            Log.d("MARLO", "here");
            if (isFullscreen) {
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
     * Calls HomeActivity.hideSystemUi on tablet layouts only; run after entering or leaving
     * fullscreen and at startup.
     */
    public void returnHomeIfTablet(){
       if (isTablet) {
           HomeActivity.hideSystemUi(this);
       }
    }


    /**
     * Stretches the surface to fill its parent, moves focus from both lists to the surface, sets
     * isFullscreen and shows the channel info layout with its 5-second auto-hide.
     */
    public void enterFullscreen(){

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Margins are zeroed so the full-size surface is not shifted by the small-window margins
        // set for the density.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        surfaceView.setLayoutParams(params);
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();
        // The lists lose focus so D-pad keys reach onKeyDown, which maps up and down to channel
        // changes while fullscreen.
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        isFullscreen = true;

        // If the info layout is already visible its hide task is still running, so resetting the
        // time is enough; otherwise a new hide task is started.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInfoShownTime = SystemClock.uptimeMillis();
        } else {
            hideInfoDone = false;
            new Handler().postDelayed(hideInfoTask, 1000);
            lastInfoShownTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);

        }

        returnHomeIfTablet();

    }
    public ImageButton liveSearchButton;

    /**
     * Parses and formats the HH:mm times used for the progress calculations; parsed values carry
     * no date, so only clock times are compared.
     */
    public SimpleDateFormat timeParser = new SimpleDateFormat(timePattern);

    /**
     * Holds at most the current and next programme from the last EPG response, in that order;
     * shared with the EPG adapter and read by epgProgressTask.
     */
    public Vector<EpgProgram> epgItems= new Vector<>();

   public EpgAdapter epgAdapter;

   public ListView shortEpgList;

   public ImageView channelLogo;
    /**
     * Created only on API 26 and up in onCreate, with the zones and formatters below.
     */
    public SimpleDateFormat timeFormat, dateFormat;
    public String todayDate;
    public Calendar nowCalendar;
    public Calendar epgCalendar;

    /**
     * serverZone comes from AppConfig.timeZone and localZone from the device default; both are
     * passed to EpgProgram.fromJson.
     */
    public ZoneId serverZone;
    public ZoneId localZone;

    public DateTimeFormatter timeFormatter;
    public DateTimeFormatter dateFormatter;

    /**
     * Values from the last EPG response or progress update; loadShortEpg clears the title and
     * range fields before each request.
     */
    public String currentProgramTitle, currentProgramStart, currentProgramEnd, currentProgramTimeRange, nextProgramTitle, nextProgramTimeRange;
    public String currentTimeText;
    public TextView channelResolutionView;
    /**
     * Length in milliseconds of the current programme as last worked out by epgProgressTask.
     */
    public long programDuration;


    // Refreshes the progress of the current program every 8 seconds and reloads the EPG when it has ended.
    public Runnable epgProgressTask = new Runnable()  {
        @Override
        public void run() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // Runs only when a channel is playing and the EPG has at least one programme;
                    // otherwise this pass does nothing but repost.
                    if (currentChannel != null && epgItems != null && !epgItems.isEmpty()) {
                        Log.d("ExoMobileChannelsAct", "run: called...1");
                        Calendar calendar = Calendar.getInstance();
                        // When the clock minute equals the current programme's end time, the EPG
                        // is reloaded; since the task runs every 8 seconds, this can request it
                        // several times within that minute.
                        if (epgItems.get(0).end.equalsIgnoreCase(timeParser.format(calendar.getTime()))) {
                            Log.d("ExoMobileChannelsAct", "run: update please...");
                            loadShortEpg(AppConfig.loginToken + AppConfig.playerApiPathBackup + "?username=" + AppConfig.licenseKey + "&password=" + AppConfig.portalName + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50", currentChannel);
                        }

                        if (!epgItems.isEmpty()) {
                            Log.d("ExoMobileChannelsAct", "run: run 222...");
                            // Start, now and end are all HH:mm strings, so each parses to a time
                            // of day on the same base date.
                            currentProgramStart = String.valueOf(epgItems.get(0).start);
                            currentTimeText = timeParser.format(calendar.getTime());
                            currentProgramEnd = String.valueOf(epgItems.get(0).end);

                            Date d1 = timeParser.parse(currentProgramStart);
                            Date d2 = timeParser.parse(currentTimeText);
                            Date d3 = timeParser.parse(currentProgramEnd);
                            long elapsed;
                            int progress;
                            if ((currentProgramStart.contains("PM") || currentProgramStart.contains("pm")) && (currentTimeText.contains("AM")||currentTimeText.contains("am"))) {
                                // the program started before midnight
                                elapsed = d1.getTime() - d2.getTime();
                                int hours = (int) (elapsed / 3600000L);
                                int min = (int) (elapsed / 60000L) % 60;
                                long sec = (int) (elapsed / 1000L) % 60;
                                long elapsedSeconds = (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec) * 86400L;

                                elapsed = d3.getTime() - d1.getTime();
                                hours = (int) (elapsed / 3600000L);
                                min = (int) (elapsed / 60000L) % 60;
                                sec = (int) (elapsed / 1000L) % 60;
                                long durationMillis = (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec) * 86400L * 1000L;

                                long elapsedMillis = elapsedSeconds * 1000L;
                                programDuration = durationMillis;
                                progress = progressCalculator.calculate(elapsedMillis, durationMillis);
                            } else {
                                // Example: start 23:30, now 00:15, end 00:45. Now minus start is
                                // 00:15 - 23:30 = -23 h 15 min, and since end is before start one
                                // day is added, giving 45 minutes elapsed.
                                elapsed = d2.getTime() - d1.getTime();
                                if (elapsed < 0 && d3.getTime() < d1.getTime()) {
                                    elapsed += TimeUnit.DAYS.toMillis(1);
                                }
                                // Splitting into hours, minutes and seconds and summing back
                                // yields whole seconds; for example 2,700,000 ms gives 0 h 45 min
                                // 0 s, that is 2,700 s.
                                int hours = (int) (elapsed / 3600000L);
                                int min = (int) (elapsed / 60000L) % 60;
                                long sec = (int) (elapsed / 1000L) % 60;
                                long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;

                                elapsed = d3.getTime() - d1.getTime();
                                hours = (int) (elapsed / 3600000L);
                                min = (int) (elapsed / 60000L) % 60;
                                sec = (int) (elapsed / 1000L) % 60;
                                long durationMillis = (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec) * 1000L;

                                long elapsedMillis = elapsedSeconds * 1000L;
                                // A negative duration means the end time is earlier on the clock
                                // than the start, as with 23:30 to 00:45, so the length is
                                // measured across midnight.
                                if (durationMillis < 0) {
                                    // the program ends after midnight
                                    Date d4 = timeParser.parse("24:00");
                                    Date d5 = timeParser.parse("00:00");

                                    // With the default lenient SimpleDateFormat, "24:00" parses to
                                    // the day after "00:00". For 23:30 to 00:45 this gives 30
                                    // minutes until midnight plus 45 after, a duration of 75
                                    // minutes, with 45 of them elapsed in the example above.
                                    long untilMidnight = d4.getTime() - d1.getTime();
                                    long wrappedMillis = d3.getTime() - d5.getTime() + untilMidnight;
                                    programDuration = wrappedMillis;

                                    progress = progressCalculator.calculate(elapsedMillis, wrappedMillis);
                                } else {
                                    programDuration = durationMillis;
                                    progress = progressCalculator.calculate(elapsedMillis, durationMillis);
                                }
                            }
                            progressBar.setProgress(progress);

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The repost sits outside the try, so an exception in one pass does not end the
            // 8-second cycle; only onDestroy does.
            if (!destroyed){
                new Handler().postDelayed(this, 8000);
            }
        }
    };

    /**
     * Loads the layout and background, sets window flags, reads screen metrics, binds views, wires
     * every list, button and touch listener, plays the first channel of the first category and
     * starts the EPG progress cycle. Most of the setup runs inside one try, so an exception
     * part-way through skips the remaining listener and layout steps.
     */
    @Override
   public void onCreate(Bundle savedInstanceState){
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_exo_mobile_channels);
       try{
           topLayout = findViewById(R.id.top_relative_layout);
           // The top bar falls back to a solid setting colour while the image loads and when it
           // fails.
           Glide.with(this).
                   load(R.drawable.time_format_background)
                   .into(new CustomTarget<Drawable>() {
                       @Override
                       public void onLoadStarted(Drawable drawable) {
                           topLayout.setBackgroundColor(ContextCompat.getColor(ExoMobileChannelsActivity.this, R.color.colorSettingBackground));
                       }

                       @Override
                       public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                           Drawable d = (Drawable) resource;
                           topLayout.setBackground(d);
                       }

                       @Override
                       public void onLoadFailed(Drawable drawable) {
                           topLayout.setBackgroundColor(ContextCompat.getColor(ExoMobileChannelsActivity.this, R.color.colorSettingBackground));
                       }

                       // Nothing is undone on clear, so the last background stays in place.
                       @Override
                       public void onLoadCleared(Drawable drawable) {

                       }
                   });
       } catch (Exception e){
           topLayout.setBackgroundColor(ContextCompat.getColor(ExoMobileChannelsActivity.this, R.color.colorSettingBackground));
           e.printStackTrace();
       }

       // The isTablet resource picks tablet handling: keep-screen-on, fullscreen flags, hidden
       // action bar and the HomeActivity system-UI call.
       isTablet = this.getResources().getBoolean(R.bool.isTablet);
       if (isTablet) {
           getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

           getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
           getWindow().getDecorView().setSystemUiVisibility(View.GONE);
           ActionBar actionBar = getActionBar();
           if (actionBar != null) {
               actionBar.hide();
           }
           returnHomeIfTablet();
       } else {
           getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
           getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
       }

       progressCalculator = new ProgressCalculator();
       DisplayMetrics metrics = new DisplayMetrics();
       getWindowManager().getDefaultDisplay().getMetrics(metrics);
       float scale = metrics.density;
       Log.d("ExoMobileChannelsAct", "metrics density: "+ scale);

       // Example: a raw height of 1200 falls in 1000 to 1400 and is stored as 1080; a height of
       // 1500 is kept as is.
       WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
       screenHeight = wm.getDefaultDisplay().getHeight();
       Log.d("ExoMobileChannelsAct", "Height: "+ screenHeight);
       if (screenHeight > 1000 && screenHeight < 1400){
           screenHeight = 1080;
       } else if (screenHeight > 650 && screenHeight < 800){
           screenHeight = 720;

       }

       // Example: a raw width of 1280 falls in 1200 to 1350 and stays 1280; 1900 becomes 1920.
       screenWidth = wm.getDefaultDisplay().getWidth();
       Log.d("ExoMobileChannelsAct", "Width: "+ screenWidth);
       if (screenWidth > 1850 && screenWidth < 2000){
           screenWidth = 1920;
       } else if (screenWidth > 1200 && screenWidth < 1350){
           screenWidth = 1280;
       }
       // The EPG adapter is given the same epgItems vector that loadShortEpg fills.
       shortEpgList = (ListView)findViewById(R.id.short_epg);
       epgAdapter = new EpgAdapter(epgItems, this);
       shortEpgList.setAdapter(epgAdapter);

       loadingImage = findViewById(R.id.playing_sample_img);

       // The bar runs from 0 to 100 and is set from ProgressCalculator results.
       progressBar = (SeekBar) findViewById(R.id.progressBar2);
       progressBar.setProgress(0);
       progressBar.setMax(100);
       currentProgramView = findViewById(R.id.channel_full_program);
       currentProgramTimeView = findViewById(R.id.current_program_date_time);
       nextProgramView = findViewById(R.id.channel_next_full_program);
       nextProgramTimeView = findViewById(R.id.next_program_date_time);
       viewingChannelText = findViewById(R.id.viewing_channel_text);
       channelInfoLayout = findViewById(R.id.channel_info_layout);
       channelLogo = findViewById(R.id.channel_full_logo);
       channelNameView = findViewById(R.id.channel_full_name);
       // Formatters and zones stay null below API 26; the EPG code paths that use them are guarded
       // by the same version check.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           dateFormat = new SimpleDateFormat(datePattern);
           timeFormat = new SimpleDateFormat(timePattern);
           serverZone = ZoneId.of(AppConfig.timeZone);
           localZone = ZoneId.of(TimeZone.getDefault().getID());
           timeFormatter = DateTimeFormatter.ofPattern(timePattern);
           dateFormatter = DateTimeFormatter.ofPattern(datePattern);
           Log.d("ExoMobileChannelsAct", "onCreate: "+AppConfig.timeZone + " "+ serverZone+ " "+ localZone);
       }
       // Credentials are read from AppConfig and playbackAllowed is set here so the first channel
       // below actually starts.
       try {
           ignoreSelection = false;
           username = AppConfig.licenseKey;
           password = AppConfig.portalName;
           showingFavourites = false;
           playbackAllowed = true;

           // Only created when absent, so a store made by an earlier instance is kept.
           if(favouritesStore == null) {
               favouritesStore = new FavouritesStore(this);
           }
           recentsStore = new HistoryStore(this);

           surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

           Log.d("ExoMobileChannelsAct", "onCreate: " + (screenWidth * 9/16 ));

           // The surface starts unfocusable so the D-pad works on the lists until fullscreen.
           surfaceView.clearFocus();
           surfaceView.setFocusable(false);
           // A click toggles between fullscreen and the small window.
           surfaceView.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                   if (!isFullscreen) {
                       enterFullscreen();
                   } else {
                       exitFullscreen();
                   }
               }
           });

           categoryList = (ListView)findViewById(R.id.cat_list);
           channelList = (ListView)findViewById(R.id.chan_list);
           channelResolutionView  =  (TextView) findViewById(R.id.channel_resolution);
           // Category rows 0 and 1 are favourites and recents, so the first real category is row
           // 2, the same category whose channels are loaded below.
           categoryList.setAdapter(new CategoryAdapter3(this, ChannelRepository.loadCategories()));
           categoryList.setSelection(2);
           // The channel list opens with the first category's channels and selection 0.
           visibleChannels.clear();
           ChannelCategory firstCategory = ChannelRepository.categories.get(0);
           visibleChannels.addAll(firstCategory.channels);
           channelAdapter = new ChannelListAdapter(this,
                   R.layout.text_item49, visibleChannels);
           channelAdapter.notifyDataSetChanged();
           channelList.setAdapter(channelAdapter);
           channelList.requestFocus(); //tv - initial focus.
           channelList.setSelection(0);
           // Only a non-empty first category starts playback; selectedIndex 0 matches that
           // channel.
           if(firstCategory.channels!=null&&!firstCategory.channels.isEmpty()) {
               selectedIndex = 0;
               playChannel(firstCategory.channels.get(0));
           }

           // Rebuilds visibleChannels from favourites, recents or a category; clicks are ignored
           // while fullscreen.
           categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               @Override
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   try {
                       if(isFullscreen==true) {
                           return;
                       }
                       categoryClicked = true;
                       visibleChannels.clear();
                       if(position==0){ //favourites
                           showingFavourites = true;
                           showingRecents = false;

                           // Stored names carry the loginToken prefix; entries with another
                           // prefix, or whose name no longer maps to a channel, are skipped.
                           for (String channelName : favouritesStore.getAll()) {
                               try {
                                   if (channelName.startsWith(AppConfig.loginToken)) {
                                       if (Channel.channelsByName.get(channelName.substring(AppConfig.loginToken.length())) != null)
                                           visibleChannels.add(Channel.channelsByName.get(channelName.substring(AppConfig.loginToken.length())));
                                   }
                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                           }
                           channelAdapter.notifyDataSetChanged();
                           channelList.invalidate();
                           channelList.setSelection(0);
                       } else if(position==1) {//recents
                           showingFavourites = false;
                           showingRecents = true;
                           Vector<String> recents = recentsStore.getAll();
                           // Recents are walked from the last stored entry to the first, so they
                           // are listed in reverse of the order getAll returns.
                           for(int i = recents.size()-1; i>=0;i--){
                               String channelName = recents.get(i);
                               if(channelName.startsWith(AppConfig.loginToken)) {
                                   if(Channel.channelsByName.get(channelName.substring(AppConfig.loginToken.length())) !=null)
                                       visibleChannels.add(Channel.channelsByName.get(channelName.substring(AppConfig.loginToken.length())));
                               }
                           }
                           channelAdapter.notifyDataSetChanged();
                           channelList.invalidate();
                           channelList.setSelection(0);
                       } else {
                           showingFavourites = false;
                           showingRecents = false;
                           // Rows after the two fixed ones map to categories by position - 2; for
                           // example row 5 is categories.get(3).
                           ChannelCategory cc = ChannelRepository.categories.get(position-2);
                           // Categories whose lower-cased name contains "adult" need the parental
                           // PIN; the list stays empty unless the PIN dialog accepts the entry.
                           if (cc.name.toLowerCase().contains("adults") || cc.name.toLowerCase().contains("adult") ) {
                               showPinDialog(cc);

                           } else {
                               visibleChannels.addAll(cc.channels);
                               channelAdapter.notifyDataSetChanged();
                               channelList.invalidate();
                               channelList.setSelection(0);
                           }
                       }

                       // selectedChannel is taken from the rebuilt list; for a PIN-locked category
                       // the list is still empty here, so it keeps its old value.
                       try {
                           if(visibleChannels.isEmpty() == false) {
                               selectedChannel = visibleChannels.get(0);
                           }
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
               }
           });

           // A tap while fullscreen only leaves fullscreen; otherwise it plays the tapped channel
           // unless it counts as the one already playing.
           channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               @Override
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   try {
                       if (isFullscreen == true) {
                           exitFullscreen();
                           return;
                       }

                       // A long press that was not consumed can still deliver a click when the
                       // finger lifts; this check ignores it until a dialog button clears the
                       // flag.
                       if (longPressActive == true) {
                           return;
                       }
                       Channel selectedChannel = visibleChannels.get(position);
                       selectedIndex = position;
                       if (selectedChannel != null && currentChannel != null && player != null) {
                           // A channel counts as the one already playing if its numbers match and
                           // its name is contained in the current name, or if the names are equal
                           // ignoring case. Tapping it again does not restart the stream while a
                           // player exists; once the player has been released, it is played again.
                           if ((currentChannel.num != null && currentChannel.num.equalsIgnoreCase(selectedChannel.num)
                                   && currentChannel.name.toLowerCase().contains(selectedChannel.name.toLowerCase()))
                                   || currentChannel.name.equalsIgnoreCase(selectedChannel.name)
                           ) {
                               int currentState = player.getPlaybackState();
                               // 3 is the player's ready state
                               if (currentState == 3)
                                   enterFullscreen();
                               return;
                           }
                       }

                       Log.d("Alden", "ijkVideoView Starts ");
                       // The position is read again from visibleChannels and passed to
                       // playChannel, which also updates the info bar and recents.
                       Channel name = visibleChannels.get(position);
                       playChannel(name);
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
               }
           });

           // Selection by D-pad or focus only records the focused channel and shows its name; it
           // does not change playback.
           channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
               @Override
               public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                   try {
                       Log.d("ExoMobileChannelsAct", "onItemSelected: called...");
                       focusedChannel = visibleChannels.get(position);
                       selectedChannel = focusedChannel;
                       viewingChannelText.setText(focusedChannel.name);
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
               }

               @Override
               public void onNothingSelected(AdapterView<?> parent) {
               }
           });

           // Opens a dialog whose action depends on the list on screen: remove from recents,
           // remove from favourites, or add to favourites.
           channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
               @Override
               public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                   Log.d("Alden", "long click pressed");
                   longPressActive = true;
                   final Channel selectedChannel = visibleChannels.get(position);
                   if (selectedChannel != null) {
                      selectedChannelName = selectedChannel.name;
                      // The dialog cannot be cancelled, so leaving it goes through one of its
                      // buttons, each of which clears longPressActive.
                      final Dialog dialog = new Dialog(ExoMobileChannelsActivity.this);
                      LayoutInflater inflater = getLayoutInflater();
                      View favDialog = inflater.inflate(R.layout.app_fav_dialog, null);
                      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                      dialog.setContentView(favDialog);
                      try
                      {
                          dialog.getWindow()
                                  .setBackgroundDrawableResource(android.R.color.transparent);

                      }
                      catch (Exception e)
                      {
                          e.printStackTrace();
                      }
                       TextView favText = (TextView) favDialog.findViewById(R.id.fav_text);
                       Button okButton = (Button) favDialog.findViewById(R.id.dialog_okay);
                       Button cancelButton = (Button) favDialog.findViewById(R.id.dialog_cancel);

                       if (showingRecents == true) {

                           okButton.setText(getResources().getString(R.string.remove));
                           favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels)+selectedChannelName+getResources().getString(R.string.from_recents));
                           dialog.setCancelable(false);
                           okButton.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   try {


                                        // After removal the recents list is rebuilt in the same
                                        // reverse order as the category click uses.
                                        recentsStore.remove(AppConfig.loginToken+selectedChannelName);
                                       visibleChannels.clear();
                                       Vector<String> recents = recentsStore.getAll();
                                       for(int i = recents.size()-1; i>=0; i--){
                                           String channelName = recents.get(i);
                                           if(channelName.startsWith(AppConfig.loginToken)) {
                                               if(Channel.channelsByName.get(channelName.substring(AppConfig.loginToken.length())) !=null)
                                                   visibleChannels.add(Channel.channelsByName.get(channelName.substring(AppConfig.loginToken.length())));
                                           }
                                       }
                                       channelAdapter.notifyDataSetChanged();
                                       channelList.invalidate();
                                       channelList.setSelection(0);
                                       longPressActive = false;
                                       if (dialog.isShowing()) {
                                           dialog.dismiss();
                                       }
                                   } catch (Exception e) {
                                       e.printStackTrace();
                                   }
                               }
                           });

                           cancelButton.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   try {

                                       longPressActive = false;
                                       if (dialog.isShowing()) {
                                           dialog.dismiss();
                                       }
                                   } catch (Exception e) {
                                       e.printStackTrace();
                                   }
                               }
                           });

                       } else if (showingFavourites == true) {
                           okButton.setText(getResources().getString(R.string.remove));
                           favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels)+selectedChannelName+getResources().getString(R.string.from_favourites));
                           dialog.setCancelable(false);
                           okButton.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   try {

                                       // Entries are removed by the prefixed name, then the
                                       // favourites list is rebuilt from the store.
                                       favouritesStore.remove(AppConfig.loginToken+selectedChannelName);
                                       visibleChannels.clear();
                                       for(String channelName: favouritesStore.getAll()){
                                           if (channelName.startsWith(AppConfig.loginToken) && Channel.channelsByName.get(channelName.substring(AppConfig.loginToken.length())) != null)
                                           visibleChannels.add(Channel.channelsByName.get(channelName.substring(AppConfig.loginToken.length())));
                                           Log.d("ExoMobileChannelsAct", "onClick:1 "+ channelName);
                                       }
                                       Log.d("ExoMobileChannelsAct", "onClick: " + visibleChannels.size());
                                       channelAdapter.notifyDataSetChanged();
                                       channelList.invalidate();
                                       categoryList.clearFocus();
                                       Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                       longPressActive = false;
                                       if (dialog.isShowing()) {
                                           dialog.dismiss();
                                       }
                                   } catch (Exception e) {
                                       e.printStackTrace();
                                   }
                               }
                           });

                           cancelButton.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   try {
                                       longPressActive = false;
                                       if (dialog.isShowing()) {
                                           dialog.dismiss();
                                       }
                                   } catch (Exception e) {
                                       e.printStackTrace();
                                   }
                               }
                           });
                       } else {
                           okButton.setText(getResources().getString(R.string.add));
                           favText.setText(getResources().getString(R.string.do_you_want_to_add_channel)+selectedChannelName+getResources().getString(R.string.to_favourite));
                           dialog.setCancelable(false);
                           okButton.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   try {
                                        // The prefixed name is checked before adding, so a channel
                                        // appears at most once in favourites; a repeat just shows
                                        // a message.
                                        if (favouritesStore.getAll().contains(AppConfig.loginToken + selectedChannelName)) {
                                           Toast.makeText(getBaseContext(), getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                           Log.d("Alden", "exists");
                                       } else {
                                           Log.d("Alden", "channel is added to Db " + AppConfig.loginToken.length() + " " + AppConfig.loginToken + selectedChannelName);
                                            favouritesStore.add(AppConfig.loginToken + selectedChannelName);
                                           Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                       }
                                       longPressActive = false;
                                       if (dialog.isShowing()) {
                                           dialog.dismiss();
                                       }
                                   } catch (Exception e) {
                                       e.printStackTrace();
                                   }
                               }
                           });

                           cancelButton.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   try {
                                       longPressActive = false;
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
                   // Returning false leaves the long press unconsumed, which is why
                   // longPressActive guards the click listener.
                   return false;
               }
           });


           // First EPG progress pass runs 3 seconds after creation; epgProgressTask then reposts
           // itself every 8 seconds.
           new Handler().postDelayed(epgProgressTask,3000);
           nextButton = (ImageView) findViewById(R.id.next);
           prevButton = (ImageView) findViewById(R.id.prev);
           backArrowLayout = (LinearLayout) findViewById( R.id.back_arrow_layout );
           backArrowImage = (ImageView) findViewById(R.id.back_arrow_iv);
           clockView = (TextClock) findViewById(R.id.text_clock);
           fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
           fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
           // Separate handler for hideControlsTask, so its callbacks can be cancelled without
           // touching other posted tasks.
           controlsHandler = new Handler();
           backArrowImage.setOnClickListener( new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   try {
                       if (isFullscreen) {
                           exitFullscreen();
                       }
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
               }
           });

           nextButton.setOnClickListener( new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    // Cancelling before posting restarts the 5-second hide countdown from this
                    // tap.
                    controlsHandler.removeCallbacks(hideControlsTask);
                   // hide navigation buttons after 5 seconds
                   controlsHandler.postDelayed(hideControlsTask, 5000);
                   nextChannel();

               }
           });

           prevButton.setOnClickListener( new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   controlsHandler.removeCallbacks(hideControlsTask);
                   // hide navigation buttons after 5 seconds
                   controlsHandler.postDelayed(hideControlsTask, 5000);
                   previousChannel();
               }
           });

           System.currentTimeMillis();

           // Because this returns true, the surface's own touch handling, and so the click
           // listener above, does not run for touches. It is called for each motion event of a
           // gesture, so the down event of a tap can enter fullscreen and a later event of the
           // same tap sees isFullscreen and shows the controls.
           surfaceView.setOnTouchListener(new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                  if(!isFullscreen) {
                      enterFullscreen();
                  } else {
                      // If the controls are hidden they fade in and a hide is scheduled; if shown,
                      // the pending hide is pushed back by 5 seconds.
                      if (! nextButton.isShown()) {
                          nextButton.startAnimation(fadeInAnimation);
                          prevButton.startAnimation(fadeInAnimation);
                          backArrowLayout.startAnimation(fadeInAnimation);
                          nextButton.setVisibility(View.VISIBLE);
                          prevButton.setVisibility(View.VISIBLE);
                          backArrowLayout.setVisibility(View.VISIBLE);
                          controlsHandler.postDelayed(hideControlsTask, 5000);

                      } else {
                          Log.d("MARLO", "it is visible");
                          controlsHandler.removeCallbacks(hideControlsTask);
                          // hide navigation buttons after 5 seconds
                          controlsHandler.postDelayed(hideControlsTask, 5000);

                      }

                  }
                  return true;
              }
          });
          getWindowManager().getDefaultDisplay().getMetrics(metrics);
           // Lists, clock, surface and caption get fixed dp sizes only on 480 and 560 dpi screens;
           // others keep the layout file sizes. Example: at 480 dpi the density is 3, so a 200 dp
           // width becomes 600 px.
           if (metrics.densityDpi == 480) {
               ViewGroup.LayoutParams params2 = channelList.getLayoutParams();
               params2.width = (int) (metrics.density * 200);
               channelList.setLayoutParams(params2);

               RelativeLayout.LayoutParams localLayoutParams2 = (RelativeLayout.LayoutParams)clockView.getLayoutParams();
               localLayoutParams2.width = (int)(200 * metrics.density);
               localLayoutParams2.leftMargin = (int)(395 * metrics.density);
               clockView.setLayoutParams(localLayoutParams2);

               RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)surfaceView.getLayoutParams();
               localLayoutParams.width = (int)(200 * metrics.density);
               localLayoutParams.height = (int)(106 * metrics.density);
               localLayoutParams.leftMargin = (int)(395 * metrics.density);
               surfaceView.setLayoutParams(localLayoutParams);



               RelativeLayout.LayoutParams localLayoutParams3 = (RelativeLayout.LayoutParams)viewingChannelText.getLayoutParams();
               localLayoutParams3.width = (int)(200 * metrics.density);
               localLayoutParams3.leftMargin = (int)(395 * metrics.density);
               viewingChannelText.setLayoutParams(localLayoutParams3);
           }
              if (metrics.densityDpi == 560) {
                  ViewGroup.LayoutParams params = categoryList.getLayoutParams();
                  params.width = (int) (metrics.density * 190);
                  categoryList.setLayoutParams(params);

                  RelativeLayout.LayoutParams localLayoutParams1 = (RelativeLayout.LayoutParams)clockView.getLayoutParams();
                  localLayoutParams1.width = (int)(270 * metrics.density);
                  localLayoutParams1.leftMargin = (int)(500 * metrics.density);
                  clockView.setLayoutParams(localLayoutParams1);

                  RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
                  params2.width = (int) (metrics.density * 275);
                  params2.leftMargin = (int) (metrics.density * 215);
                  channelList.setLayoutParams(params2);


                  RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)surfaceView.getLayoutParams();
                  localLayoutParams.width = (int)(270 * metrics.density);
                  localLayoutParams.height = (int)(136 * metrics.density);
                  localLayoutParams.leftMargin = (int)(500 * metrics.density);
                  surfaceView.setLayoutParams(localLayoutParams);



                  RelativeLayout.LayoutParams localLayoutParams3 = (RelativeLayout.LayoutParams)viewingChannelText.getLayoutParams();
                  localLayoutParams3.width = (int)(270 * metrics.density);
                  localLayoutParams3.topMargin = (int)(190 * metrics.density);
                  localLayoutParams3.leftMargin = (int)(500 * metrics.density);
                  viewingChannelText.setLayoutParams(localLayoutParams3);
              }
       }catch (Exception e){
           e.printStackTrace();
       }

        // Set up outside the large try, so the search button is wired even when earlier setup
        // failed.
        liveSearchButton = (ImageButton) findViewById(R.id.live_search_button);
        liveSearchButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });
   }
    /**
     * Shows a dialog for a search term; an empty term shows a message and keeps the dialog open,
     * any other text closes it and filters the channel list.
     */
    public void showSearchDialog(){
        try {
            final Dialog dialog;
            dialog = new Dialog(ExoMobileChannelsActivity.this);

            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.live_mobile_search_dialog, null);
            final EditText searchInput = (EditText) view.findViewById(R.id.search_et);
            Button okButton = (Button) view.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) view.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try
            {
                dialog.getWindow()
                        .setBackgroundDrawableResource(android.R.color.transparent);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (searchInput != null && searchInput.getText().toString().isEmpty()) {
                        Toast.makeText(ExoMobileChannelsActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        searchChannels(ExoMobileChannelsActivity.this, searchInput.getText().toString());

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
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Static entry that forwards the keyword to the given activity's filterChannels.
     */
    public static void searchChannels(ExoMobileChannelsActivity activity, String keyword) {
        activity.filterChannels(keyword);
    }

   /**
    * Replaces visibleChannels with every channel whose name contains the keyword, ignoring case,
    * for example "bbc" matches "BBC One"; an empty keyword leaves the list unchanged.
    */
   public final void filterChannels(String keyword){
       try {
           if (keyword.length() == 0 ){
              return;
           }
           visibleChannels.clear();
           // Both flags are cleared so a long press on a search result offers adding to
           // favourites.
           showingFavourites = false;
           showingRecents = false;
           for (Channel c : ChannelRepository.allChannels) {
               String cn = c.name;
               if (cn.toLowerCase().contains(keyword.toLowerCase())) {
                   visibleChannels.add(c);
               }
           }
           channelAdapter.notifyDataSetChanged();
       } catch (Exception e){
           e.printStackTrace();
       }
   }

    /**
     * Restores the small surface for the screen density, gives focus back to the lists, clears
     * isFullscreen and hides the fullscreen controls.
     */
    public void exitFullscreen(){

        // Unless asked to skip, the list selection returns to the playing channel's index when it
        // is within the current list.
        if (! ignoreSelection) {
            try {
                if (selectedIndex < visibleChannels.size()) {
                    channelList.setSelection(selectedIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ignoreSelection = false;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
         if (metrics.densityDpi == 480) {
             ViewGroup.LayoutParams params2 = channelList.getLayoutParams();
             params2.width = (int) (metrics.density * 200);
             channelList.setLayoutParams(params2);

             RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)surfaceView.getLayoutParams();
             localLayoutParams.width = (int)(200 * metrics.density);
             localLayoutParams.height = (int)(106 * metrics.density);
             localLayoutParams.leftMargin = (int)(395 * metrics.density);
             localLayoutParams.topMargin = (int)(50 * metrics.density);
             surfaceView.setLayoutParams(localLayoutParams);


             RelativeLayout.LayoutParams localLayoutParams3 = (RelativeLayout.LayoutParams)viewingChannelText.getLayoutParams();
             localLayoutParams3.width = (int)(200 * metrics.density);
             localLayoutParams3.leftMargin = (int)(395 * metrics.density);
             viewingChannelText.setLayoutParams(localLayoutParams3);
         } else if (metrics.densityDpi == 560) {
             ViewGroup.LayoutParams params = categoryList.getLayoutParams();
             params.width = (int) (metrics.density * 190);
             categoryList.setLayoutParams(params);

             RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
             params2.width = (int) (metrics.density * 275);
             params2.leftMargin = (int) (metrics.density * 215);
             channelList.setLayoutParams(params2);

             RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)surfaceView.getLayoutParams();
             localLayoutParams.width = (int)(270 * metrics.density);
             localLayoutParams.height = (int)(136 * metrics.density);
             localLayoutParams.leftMargin = (int)(500 * metrics.density);
             localLayoutParams.topMargin = (int)(50 * metrics.density);
             surfaceView.setLayoutParams(localLayoutParams);


             RelativeLayout.LayoutParams localLayoutParams3 = (RelativeLayout.LayoutParams)viewingChannelText.getLayoutParams();
             localLayoutParams3.width = (int)(270 * metrics.density);
             localLayoutParams3.topMargin = (int)(190 * metrics.density);
             localLayoutParams3.leftMargin = (int)(500 * metrics.density);
             viewingChannelText.setLayoutParams(localLayoutParams3);
         } else {
             RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)surfaceView.getLayoutParams();
             localLayoutParams.width = (int)(230 * metrics.density);
             localLayoutParams.height = (int)(116 * metrics.density);
             localLayoutParams.leftMargin = (int)(430 * metrics.density);
             localLayoutParams.topMargin = (int)(50 * metrics.density);
             channelInfoLayout.setVisibility(View.GONE);
             surfaceView.setLayoutParams(localLayoutParams);

         }
         surfaceView.clearFocus();
         surfaceView.setFocusable(false);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        isFullscreen = false;
        channelList.requestFocus();

        // The controls are hidden without animation; the null check covers a call before they were
        // bound in onCreate.
        if ((nextButton != null) && (prevButton != null) && (backArrowLayout != null)
                ) {
            nextButton.setVisibility(View.GONE);
           prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);

        }
        returnHomeIfTablet();

   }

   /**
    * destroyed is set in onDestroy and stops epgProgressTask from reposting.
    */
   public boolean isFullscreen, destroyed;
    public ListView categoryList;
    public ListView channelList;
   public ChannelListAdapter channelAdapter;

    public String programTitle;
    public TextView viewingChannelText;
    public View channelInfoLayout;
    public ImageView nextButton, prevButton;
    public LinearLayout backArrowLayout;
    public TextView channelNameView;
    public ImageView backArrowImage;
    public TextClock clockView;


    /**
     * Moves one row down the visible list; at the last row selectedIndex stays put and the current
     * channel is restarted. In fullscreen the info layout is shown again with its 5-second hide.
     */
    public void nextChannel(){
        try {
            Channel nextChannel = currentChannel;
            // Example: with 10 channels and index 9, 10 is not below 10, so the index stays 9;
            // from -1 the first step plays row 0.
            if(selectedIndex+1 < visibleChannels.size()){
                selectedIndex++;
                nextChannel = visibleChannels.get(selectedIndex);
            }
           playChannel(nextChannel);


            if (isFullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoShownTime = SystemClock.uptimeMillis();
                } else {
                    hideInfoDone = false;
                    new Handler().postDelayed(hideInfoTask, 1000);
                    lastInfoShownTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Moves one row up; at row 0 or with no selection it replays the current channel.
     */
    public void previousChannel(){
        try {
            Channel prevChannel = currentChannel;
            if(selectedIndex-1 >= 0){
                selectedIndex--;
                prevChannel = visibleChannels.get(selectedIndex);
            }
            playChannel(prevChannel);

            if (isFullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoShownTime = SystemClock.uptimeMillis();
                } else {
                    hideInfoDone = false;
                    new Handler().postDelayed(hideInfoTask, 1000);
                    lastInfoShownTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every context the activity uses is wrapped by LocaleWrapper before the activity is set up.
     */
    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleWrapper.wrap(context));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ExoMobileChannelsAct", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Only request code 12219 is handled: it re-enables playback and replays the current
        // channel.
        if (requestCode == 12219) {
            playbackAllowed = true;
            playChannel(currentChannel);
        }
    }

   /**
    * In fullscreen, D-pad up plays the next channel and down the previous; these keys still go on
    * to the default handling afterwards.
    */
   @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
       if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {
           nextChannel();
       } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {
           previousChannel();
       }
       // Back in fullscreen first hides the info layout, then on a second press leaves fullscreen;
       // outside fullscreen it finishes the activity.
       if (keyCode == KeyEvent.KEYCODE_BACK){
           if (isFullscreen){
               if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                   channelInfoLayout.setVisibility(View.GONE);
               } else {
                   exitFullscreen();
               }
               return true;
           } else {
               ExoMobileChannelsActivity.this.finish();
           }
       }
       return super.onKeyDown(keyCode, event);
   }


    @Override
    public void onPause(){
       super.onPause();
        try {
        // playbackAllowed is cleared before the release. onResume sets it again and restarts the
        // current channel.
        playbackAllowed = false;
            releasePlayer();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Gate checked by playUrl before preparing; cleared in onPause and set in onCreate, onResume
     * and onActivityResult.
     */
    public boolean playbackAllowed;
    @Override
    public void onResume(){
        super.onResume();
        playbackAllowed = true;
        // Only replays when a channel was playing and the player was released, so a resume without
        // a prior pause release does not restart the stream.
        if (currentChannel != null && player == null) {
            playChannel(currentChannel);
        }
    }

    @Override
    public void onDestroy(){
       // Set before release so the next epgProgressTask pass does not repost; pending Volley
       // requests are stopped with the queue.
       destroyed = true;
       releasePlayer();
       if (requestQueue != null) {
           requestQueue.stop();
       }
        super.onDestroy();
    }
    public boolean categoryClicked;

    /**
     * Stops and releases the player and nulls the field, so the next playUrl builds a fresh one;
     * calling it again with no player does nothing.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop(false);
            player.release();
            player = null;
        }
    }

    /**
     * Uptime when the info layout was last shown or refreshed; hideInfoTask compares against it.
     */
    public long lastInfoShownTime;
    public boolean hideInfoDone;

   /**
    * Asks for the parental PIN before listing a locked category; visibleChannels was cleared by
    * the caller, so cancelling leaves the channel list empty.
    */
   public void showPinDialog(final ChannelCategory category){
       try {
           final Dialog dialog;
           dialog = new Dialog(ExoMobileChannelsActivity.this);

           LayoutInflater inflater = getLayoutInflater();
           View view = inflater.inflate(R.layout.lock_dialog, null);
           final EditText pinInput = (EditText) view.findViewById(R.id.lock_et);
           Button okButton = (Button) view.findViewById(R.id.lock_ok_button);
           Button cancelButton = (Button) view.findViewById(R.id.lock_cancel_button);
           dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
           dialog.setContentView(view);
           try
           {
               dialog.getWindow()
                   .setBackgroundDrawableResource(android.R.color.transparent);

           }
           catch (Exception e)
           {
               e.printStackTrace();
           }
           okButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // An empty entry and a wrong PIN each show a message and keep the dialog open;
                   // only an exact match with AppConfig.parentPassword lists the channels and
                   // closes it.
                   if (pinInput.getText().toString().equals("") || pinInput.getText().toString().isEmpty()){
                       Toast.makeText(ExoMobileChannelsActivity.this, getResources().getString(R.string.field_cannot_empty),Toast.LENGTH_SHORT).show();
                   }
                   else if (pinInput.getText().toString().equals(AppConfig.parentPassword) == false ){
                       Toast.makeText(ExoMobileChannelsActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();

                   } else {
                       visibleChannels.addAll(category.channels);
                       channelAdapter.notifyDataSetChanged();
                       channelList.invalidate();
                       channelList.setSelection(0);
                       if (dialog.isShowing()) {
                           dialog.dismiss();
                       }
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
       } catch (Exception e){
           e.printStackTrace();
       }
   }
   public HistoryStore recentsStore;

    /**
     * Stores the channel under the loginToken prefix only when that exact entry is absent, so a
     * channel watched again is not added twice; with no recents store it does nothing.
     */
    public final void addToRecents(String channelName){
        try {
            if (recentsStore == null){
                return;
            }
            if(recentsStore.getAll().contains(AppConfig.loginToken + channelName) == false){
                recentsStore.add(AppConfig.loginToken + channelName);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    public TextView currentProgramView;

    public TextView nextProgramView;

    public TextView currentProgramTimeView;

    public TextView nextProgramTimeView;

    /**
     * Requests the short EPG for a channel and, if the channel is still current when the answer
     * arrives, shows its first two programmes, sets the progress bar and stores the current title
     * on the channel.
     */
    public final synchronized void loadShortEpg(String url, final Channel channel){
        try {
            // todayDate is computed per request and passed to EpgProgram.fromJson with the zones
            // and formatters.
            epgCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();
            todayDate = dateFormat.format(nowCalendar.getTime());
            timeFormat.format(nowCalendar.getTime());

            // One request queue is created on first use and kept until onDestroy stops it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }

            // Titles and ranges are cleared before sending, so fields from the previous channel do
            // not remain if the response lacks them.
            currentProgramTitle = null;
            currentProgramTimeRange = null;
            nextProgramTitle = null;
            nextProgramTimeRange = null;
            programTitle = "";

            Request<String> request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Compared by reference: a response arriving after the user switched channels
                    // changes nothing.
                    if (channel != currentChannel) {
                        return;
                    }
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            JSONObject object = new JSONObject(response);
                            JSONArray epgListings = object.getJSONArray("epg_listings");
                            EpgProgram epgProgram;
                            // The list is cleared here when a response parses, and in the
                            // error listener when the request fails or times out.
                            epgItems.clear();
                            // si counts raw listings, and listings from index 2 on are never kept.
                            // If listing 0 yields null, listing 1 is kept but only as the next
                            // programme, leaving no current programme.
                            for (int si=0; si<epgListings.length(); si++){
                                epgProgram = EpgProgram.fromJson(epgListings.getJSONObject(si),
                                        serverZone, localZone, epgCalendar, timeFormatter, todayDate, dateFormatter);
                                if (epgProgram != null){
                                    if (si > 1){
                                        break;
                                    }
                                    epgItems.add(epgProgram);
                                    // The first listing becomes the current programme and drives
                                    // the progress bar at once, before epgProgressTask's next
                                    // pass.
                                    if (si == 0){
                                        currentProgramTitle = epgProgram.title;
                                        currentProgramTimeRange = epgProgram.start + " - " + epgProgram.end;
                                        updateProgress(epgProgram);
                                    }

                                    if (si == 1){
                                        nextProgramTitle = epgProgram.title;
                                        nextProgramTimeRange = epgProgram.start + " - " + epgProgram.end;
                                    }

                                }
                            }
                            epgAdapter.notifyDataSetChanged();
                            shortEpgList.invalidate();

                            // When no current programme was found the labels are blanked and the
                            // progress bar is reset to 0.
                            if (currentProgramView!=null&& currentProgramTimeView!=null && currentProgramTitle!=null && currentProgramTimeRange!=null){
                                currentProgramView.setText(currentProgramTitle);
                                currentProgramTimeView.setText(currentProgramTimeRange);
                                programTitle = currentProgramTitle;
                            } else {
                                programTitle = currentProgramTitle;
                                currentProgramView.setText("");
                                currentProgramTimeView.setText("");
                                if (progressBar!=null) {
                                    progressBar.setProgress(0);
                                }
                            }

                            // The next programme's labels are filled only when the second listing
                            // was parsed; otherwise they are blanked.
                            if (nextProgramView!=null&& nextProgramTimeView!=null && nextProgramTitle!=null && nextProgramTimeRange!=null){
                                nextProgramView.setText(nextProgramTitle);
                                nextProgramTimeView.setText(nextProgramTimeRange);
                            } else {
                                nextProgramView.setText("");
                                nextProgramTimeView.setText("");
                            }

                            try {
                                // The title is stored on the channel that was passed in, which is
                                // currentChannel here because responses for other channels are
                                // ignored above. A null title is stored as well.
                                if (channel != null && channelAdapter != null) {
                                    channel.programTitle = programTitle;
                                    channelAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e){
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
                            // Failures for a channel that is no longer current are ignored; for
                            // the current one the list, labels and progress are cleared.
                            if (channel != currentChannel) {
                                return;
                            }
                            epgItems.clear();
                            epgAdapter.notifyDataSetChanged();
                            currentProgramView.setText("");
                            currentProgramTimeView.setText("");
                            nextProgramView.setText("");
                            nextProgramTimeView.setText("");
                            if (progressBar != null) {
                                progressBar.setProgress(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
            });
            // Each request waits 4000 ms with no retries and is not cached, so every poll fetches
            // fresh data.
            request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
            request.setShouldCache(false);
            requestQueue.add(request);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Works out the programme's progress from its HH:mm start and end and the current time, and
     * sets the bar; a null programme does nothing.
     */
    public final void updateProgress(EpgProgram epgProgram){
        if (epgProgram != null){
            try {
                Calendar cal = Calendar.getInstance();

                currentProgramStart = String.valueOf(epgProgram.start);
                currentTimeText = timeParser.format(cal.getTime());
                currentProgramEnd = String.valueOf(epgProgram.end);

                Date d1 = timeParser.parse(currentProgramStart);
                Date d2 = timeParser.parse(currentTimeText);
                Date d3 = timeParser.parse(currentProgramEnd);
                long difference;
                int progress;

                if ((currentProgramStart.contains("PM") || currentProgramStart.contains("pm")) && (currentTimeText.contains("AM")||currentTimeText.contains("am"))) {
                    // the program started before midnight
                    difference = d1.getTime() - d2.getTime();
                    int difHours = (int) (difference / 3600000L);
                    int difMinutes = (int) (difference / 60000L) % 60;
                    long difSeconds = (int) (difference / 1000L) % 60;
                    long elapsedSeconds = (TimeUnit.HOURS.toSeconds(difHours) + TimeUnit.MINUTES.toSeconds(difMinutes) + difSeconds) * 86400L;

                    difference = d3.getTime() - d1.getTime();
                    difHours = (int) (difference / 3600000L);
                    difMinutes = (int) (difference / 60000L) % 60;
                    difSeconds = (int) (difference / 1000L) % 60;
                    long durationMillis = (TimeUnit.HOURS.toSeconds(difHours) + TimeUnit.MINUTES.toSeconds(difMinutes) + difSeconds) * 86400L * 1000L;

                    long elapsedMillis = elapsedSeconds * 1000L;
                    progress = progressCalculator.calculate(elapsedMillis, durationMillis);

                } else {

                    // Same across-midnight handling as epgProgressTask: a negative elapsed time
                    // with an end before the start gains one day, for example 23:30 to 00:15
                    // becomes 45 minutes.
                    difference = d2.getTime() - d1.getTime();
                    if (difference < 0 && d3.getTime() < d1.getTime()) {
                        difference += TimeUnit.DAYS.toMillis(1);
                    }
                    int difHours = (int) (difference / 3600000L);
                    int difMinutes = (int) (difference / 60000L) % 60;
                    long difSeconds = (int) (difference / 1000L) % 60;
                    long elapsedSeconds = TimeUnit.HOURS.toSeconds(difHours) + TimeUnit.MINUTES.toSeconds(difMinutes) + difSeconds;

                    difference = d3.getTime() - d1.getTime();
                    difHours = (int) (difference / 3600000L);
                    difMinutes = (int) (difference / 60000L) % 60;
                    difSeconds = (int) (difference / 1000L) % 60;
                    long durationMillis = (TimeUnit.HOURS.toSeconds(difHours) + TimeUnit.MINUTES.toSeconds(difMinutes) + difSeconds) * 1000L;

                    long elapsedMillis = elapsedSeconds * 1000L;
                    // For a programme that ends after midnight, such as 23:30 to 00:45, the
                    // duration is 30 minutes before midnight plus 45 after, 75 minutes.
                    if (durationMillis < 0) {
                        // the program ends after midnight
                        Date d4 = timeParser.parse("24:00");
                        Date d5 = timeParser.parse("00:00");
                        long untilMidnight = d4.getTime() - d1.getTime();
                        long wrappedMillis = d3.getTime() - d5.getTime() + untilMidnight;
                        progress = progressCalculator.calculate(elapsedMillis, wrappedMillis);
                    } else {
                        progress = progressCalculator.calculate(elapsedMillis, durationMillis);
                    }
                }
                progressBar.setProgress(progress);
            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
