/*
 * Plays live channels in an activity with category and channel lists, a short EPG list and an
 * ExoPlayer surface that toggles between a small preview and fullscreen. onCreate fills
 * visibleChannels and allChannels from the first repository group, plays its first channel and
 * wires the handlers. Category clicks refill both lists from a group, favourites or recents, and
 * channel clicks go through playChannel to playUrl, which picks an HLS, DASH or progressive
 * source. Runnables reposted on Handlers hide overlays after timeouts and redraw programme
 * progress from the first EPG item. onPause releases the player and onResume replays
 * playingChannel.
 */
package com.dalvaria.meplayerib4k.M3uTv;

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

import com.bumptech.glide.request.target.CustomTarget;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.DefaultRenderersFactory;

import app.live.AppConfig;
import app.live.ChannelRepository;
import app.live.ProgressCalculator;
import app.live.TrackItem;
import app.live.adapter.CategoryAdapter3;
import app.live.adapter.ChannelAdapter;
import app.live.adapter.EpgAdapter;
import app.live.model.Channel2;
import app.live.model.ChannelGroup;
import app.live.model.EpgProgram;
import app.shared.core.listeners.PlayerStateListener;
import app.shared.core.listeners.PlayerVideoListener;
import app.live.storage.FavouritesStore;
import app.live.storage.HistoryStore;

import com.google.android.exoplayer2.Format;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import app.core.common.util.locale.LocaleWrapper;

import com.koringa.cloud.R;

import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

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

public class M3uClassicExoMobileActivity extends Activity{

    /**
     * playUrl checks this before calling prepare. onCreate, onResume and onActivityResult set it
     * to true, and onPause sets it to false. While it is false, a source can still be built but
     * the player is not prepared, so nothing plays until one of those paths sets it again and
     * calls playChannel.
     */
    public boolean                  keepPlaying;
    /**
     * The constructor builds timeFormat from this pattern, and epgUpdateTask parses EPG start and
     * end strings with that formatter. Those strings must therefore look like "HH:mm", or the
     * parse throws and that tick's progress update is skipped.
     */
    public static String timePattern = "HH:mm";
    public static String datePattern = "yyyy-MM-dd";
    /**
     * This is the formatter epgUpdateTask uses for both parsing and formatting. The locals of the
     * same name in onCreate's API 26 block are separate objects and leave this field unchanged.
     */
    public SimpleDateFormat timeFormat;

    /**
     * Holds the last non-null channel handed to playChannel. replayTask, onResume,
     * onActivityResult and the previous/next methods all restart or step from it, and it persists
     * across onPause so a resume can play it again.
     */
    public Channel2 playingChannel;
    public SurfaceView surfaceView;
    public int                      pendingIndex;
    public String currentUrl;

    public TextView viewingChannelText;
    public ImageView channelLogo;
    public TextView channelNameText;
    public View channelInfoLayout;
    public ZoneId channelZone;
    public ZoneId deviceZone;

    /**
     * Its result is passed straight to progressBar, whose maximum is 100. It receives the elapsed
     * and total programme time, both in milliseconds.
     */
    public ProgressCalculator progressCalculator;
    /**
     * These hold the first EPG item's start and end times and the current time as text.
     * epgUpdateTask overwrites all three on each tick before parsing them.
     */
    public String startTimeText;
    public String nowTimeText;
    public String endTimeText;

    public ListView categoryList;
    public ListView channelList;
    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;
    /**
     * loadTracks recreates these three lists on every call. Each TrackItem records the track group
     * index, the group array and the renderer index of the track it stands for.
     */
    public ArrayList<TrackItem> audioTracks;
    public ArrayList<TrackItem> videoTracks;
    public ArrayList<TrackItem> textTracks;

    /**
     * Acts as the stop flag for the polling loop in sampleHideTask. The loop ends once the task
     * has hidden the image.
     */
    public boolean sampleHidden;
    /**
     * Uptime in milliseconds taken when playChannel shows the sample image. sampleHideTask hides
     * the image once more than 500 ms have passed since this value.
     */
    public long playStartTime;
    /**
     * Total length of the current programme in milliseconds, as last computed by epgUpdateTask.
     */
    public long programDuration;
    /**
     * The row under D-pad selection in the channel list. It is shown in viewingChannelText without
     * being played.
     */
    public Channel2  focusedChannel;

    public TextView channelResolution;
    /**
     * Passed to EpgAdapter in onCreate. epgUpdateTask reads only index 0, which it treats as the
     * programme now on air.
     */
    public Vector<EpgProgram> epgItems = new Vector<>();

    public EpgAdapter epgAdapter;
    public ListView shortEpgList;

    /**
     * Static, so every instance shares these. onCreate snaps the values to 1920/1280 and 1080/720
     * when they are close to those sizes.
     */
    public static int screenWidth;
    public static int screenHeight ;

    /**
     * Rebuilds audioTracks, videoTracks and textTracks from ExoPlayer's mapped track info. A null
     * argument leaves all three lists empty rather than null. Every track of every group of every
     * renderer is visited, and its kind comes from the player's renderer type at that renderer
     * index, so player must already exist. Audio and text items are labelled with the format's
     * language, and video items with the bitrate as text.
     */
    public final void loadTracks(MappingTrackSelector.MappedTrackInfo mappedInfo) {
        textTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();
        if (mappedInfo == null) {
            return;
        }

        for (int rendererIndex = 0; rendererIndex < mappedInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroups = mappedInfo.getTrackGroups(rendererIndex);
            for (int trackGroupIndex = 0; trackGroupIndex < trackGroups.length; trackGroupIndex++) {
                TrackGroup trackGroup = trackGroups.get(trackGroupIndex);

                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    Format format = trackGroup.getFormat(trackIndex);
                    // The type depends only on rendererIndex, so all tracks of one renderer land
                    // in the same list. For example, a renderer holding one group of two audio
                    // tracks yields two audio items, both with group index 0.
                    int trackType = player.getRendererType(rendererIndex);
                    if (trackType == 1) { // audio
                        TrackItem item = new TrackItem(trackGroupIndex, trackGroups, rendererIndex, format.language);
                        audioTracks.add(item);
                    } else if (trackType == 2) { // video
                        TrackItem item = new TrackItem(trackGroupIndex, trackGroups, rendererIndex,
                                String.valueOf(format.bitrate));
                        videoTracks.add(item);
                    } else if (trackType == 3) { // text
                        // Text tracks with the CEA-608 MIME type are left out of textTracks, while
                        // every other text format is kept.
                        if (!format.sampleMimeType.equals("application/cea-608")) {
                            TrackItem item = new TrackItem(trackGroupIndex, trackGroups, rendererIndex, format.language);
                            textTracks.add(item);
                        }
                    }
                }
            }
        }
        // An entry with index -1 and no group is put at position 0, so real text tracks start at
        // index 1. It is added only when at least one real text track was found.
        if (textTracks.size() > 0) {
            textTracks.add(0, new TrackItem(-1, null, -1, "dddddd"));
        }
    }

    /**
     * Plays a URL on the shared player, creating the player and track selector on the first call
     * or after releasePlayer has cleared them. The source type is chosen from the URL's last path
     * segment: if it contains m3u or m3u8 in all-lower or all-upper case, HLS is used; if it
     * contains mpd or MPD, DASH is used; anything else is progressive. For example, a path ending
     * in "/live/index.m3u8" or "/list.m3u" gives HLS, "/manifest.mpd" gives DASH, and "/stream.ts"
     * or "/index.M3u8" falls through to progressive.
     */
    public final void playUrl(String url) {
        if (player == null) {
            AdaptiveTrackSelection.Factory param = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(param);
            DefaultLoadControl loadControl = new DefaultLoadControl();
            // Both listeners receive this activity. They are attached only inside this null check,
            // so each player instance gets exactly one pair.
            player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this, 2)).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
            player.setVideoScalingMode(1);
            player.setVideoSurfaceView(surfaceView);
            // register the player listener and the video size listener
            PlayerStateListener stateListener = new PlayerStateListener(this);
            player.addListener(stateListener);
            PlayerVideoListener sizeListener = new PlayerVideoListener(this);
            player.addVideoListener(sizeListener);
        }
        // Halts whatever the player is playing before the new source is prepared on the same
        // instance. This lets channel switching reuse one player.
        player.stop(false);
        // A new bandwidth meter and data source factory are made on every call. Every HTTP request
        // carries the fixed user agent string given here.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter,
                new DefaultHttpDataSource.Factory().setUserAgent("cardimumtea"));

        // Uri.getLastPathSegment returns null when the URL has no path segments. That case becomes
        // an empty string, which matches no branch and is played as a progressive source.
        String output = Uri.parse(url).getLastPathSegment();
        if (output == null) {
            output = "";
        }
        MediaSource mediaSource;
        if((output.contains("m3u8"))||(output.contains("m3u"))||(output.contains("M3U8"))||(output.contains("M3U"))){
            DefaultHlsExtractorFactory playlistParserFactory = new DefaultHlsExtractorFactory();
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(playlistParserFactory)
                    .createMediaSource(Uri.parse(url));
        } else if((output.contains("mpd"))||(output.contains("MPD"))) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
        } else {
            // The extractor flags value is passed to the library unchanged. The source checks
            // whether to keep loading every 1024 * 1024 = 1,048,576 bytes.
            DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(9);
            DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
            ProgressiveMediaSource extractorSource = new ProgressiveMediaSource.Factory(dataSourceFactory, defaultExtractorsFactory)
                    .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy).setContinueLoadingCheckIntervalBytes(1024 * 1024).createMediaSource(Uri.parse(url));
            mediaSource = extractorSource;
        }
        // After onPause, keepPlaying is false. The source is then built but never prepared, and
        // the player stays stopped.
        if (keepPlaying) {
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
        }
    }

    /**
     * playChannel shows this image when it starts a channel, and sampleHideTask hides it again
     * shortly afterwards.
     */
    public ImageView playingSampleImage;

    /**
     * Nulls player after releasing it, so the next playUrl builds a fresh player with new
     * listeners. A second call does nothing, which lets both onPause and onDestroy call it.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop(false);

            player.release();
            player = null;
        }
    }

    /**
     * Carries only replayTask. playChannel and onPause remove any pending post of it, so a queued
     * replay cannot restart a stream after the user has switched channels or the activity has
     * paused.
     */
    public Handler handler = new Handler();
    public Runnable replayTask = new Runnable() {
        @Override
        public void run()
        {
            playChannel(playingChannel);

        }
    };
    public RelativeLayout topLayout;
    /**
     * Static, so it outlives this activity instance. onCreate creates it only when it is still
     * null, and later instances reuse it.
     */
    public static FavouritesStore favouritesStore;
    /**
     * Recreated in every onCreate. addToRecents and the recents views read and write it using keys
     * made of the login token followed by the channel name.
     */
    public HistoryStore recentsStore;

    private static LinkedList<Integer>	 prevIndexes = new LinkedList<>();

    /**
     * visibleChannels is the list the ChannelAdapter shows, and click positions index into it.
     * allChannels keeps the whole current category, so filterChannels always searches the full
     * set. Category changes clear and refill both lists together.
     */
    public Vector<Channel2> visibleChannels = new Vector<Channel2>();
    public Vector<Channel2> allChannels = new Vector<Channel2>();

    /**
     * Set to the first row after a category change and to the selected row on D-pad selection.
     */
    public Channel2 		   selectedChannel;

    /**
     * Set by enterFullscreen and cleared by exitFullscreen. While it is true, category clicks are
     * ignored, a channel-list click only leaves fullscreen, D-pad up and down change channel, and
     * Back hides the info panel or exits fullscreen.
     */
    public boolean		   fullscreen;
    public boolean			showingFavourites = false;
    public boolean			showingRecents = false;
    /**
     * Position of the playing channel in visibleChannels, or -1 before anything has played.
     * playChannel shows it plus one in front of the channel name, and exitFullscreen reselects it.
     */
    public int				currentIndex = -1;
    /**
     * onItemLongClick returns false, so the list can still deliver a click when the long press
     * ends. The channel click handler returns early while this is true, and only the dialog's
     * buttons clear it.
     */
    public boolean			longPressActive = false;
    /**
     * Name of the long-pressed channel. The dialog buttons read it when they are clicked and
     * prefix it with AppConfig.loginToken to form the store key.
     */
    public String selectedChannelName =  "";
    /**
     * A one-shot flag: playChannel enters fullscreen when it is set and then always clears it,
     * even when called with null.
     */
    public boolean playOnLoad;
    public boolean isTablet;
    /**
     * Stop flag for the infoHideTask polling loop. It is set to false each time a new loop is
     * started.
     */
    public boolean infoHidden = false;
    public boolean categoryChanged;
    /**
     * When true, the next exitFullscreen skips restoring the list selection. exitFullscreen resets
     * it to false every time, so it affects only one call.
     */
    public boolean skipSelection = false;

    /**
     * Uptime in milliseconds of the last time the info panel was shown or refreshed. infoHideTask
     * hides the panel once more than 5000 ms have passed since this value.
     */
    public long            lastControlTouch;

    /**
     * Checked at the end of each epgUpdateTask run, which stops reposting itself once the activity
     * has been destroyed.
     */
    public boolean destroyed;

    public ImageView  backArrow;
    public LinearLayout backArrowLayout;
    public ImageView nextButton;
    public ImageView prevButton;

    public TextClock clockView;

    public ImageButton searchButton;

    /**
     * Bound to visibleChannels. Every code path that changes that vector calls
     * notifyDataSetChanged afterwards so the list shows the change.
     */
    public ChannelAdapter channelAdapter;

    /**
     * destroyed is set before anything else, so a pending EPG tick does not reschedule itself.
     * onPause normally runs first and has already released the player, in which case releasePlayer
     * does nothing here.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Shows programme progress on a 0 to 100 scale, set by epgUpdateTask and reset to 0 by
     * playChannel.
     */
    public SeekBar progressBar;

    /**
     * Builds the screen in a fixed order. It loads the background, sets window flags, reads the
     * display size, sets up the EPG list and views, creates the stores, fills the category and
     * channel lists, auto-plays the first channel, attaches the list and control handlers, starts
     * the EPG timer, applies density-specific sizes and hooks up search. Most of this sits in one
     * try block, so an exception stops the remaining steps inside it but still reaches the search
     * setup at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m3u_classic_exo_mobile);


        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // Glide loads the drawable resource asynchronously into a custom target. Both while
            // loading and on failure the top layout gets the plain setting colour, and the loaded
            // drawable replaces it only when ready.
            Glide.with(this).load(Integer.valueOf(R.drawable.time_format_background)).into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Drawable drawable = (Drawable) resource;
                    topLayout.setBackground(drawable);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicExoMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicExoMobileActivity.this,
                            R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });
        } catch (Exception e) {
            // topLayout is assigned before the Glide call. So if Glide setup throws, the same
            // fallback colour can still be applied here.
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if(isTablet) {
            // Both branches keep the screen on and request fullscreen. Only the tablet branch also
            // sets the system UI visibility flag and hides the action bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            refreshControls();
        } else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        progressCalculator = new ProgressCalculator();
        // This metrics object is refilled and reused at the end of the main try block to pick
        // density-specific sizes.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("ExoMobileChannelsAct", "metrics density: "+displayMetrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("ExoMobileChannelsAct", "Height: "+screenHeight);
        // Raw heights strictly between 1000 and 1400 become 1080, and heights strictly between 650
        // and 800 become 720. For example, 1200 becomes 1080, while 1000 and 900 are kept as they
        // are.
        if(screenHeight>1000&& screenHeight <1400){
            screenHeight = 1080;
        }else if(screenHeight>650&& screenHeight <800){
            screenHeight = 720;
        }
        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("ExoMobileChannelsAct", "Width: "+screenWidth);
        // Widths strictly between 1850 and 2000 become 1920, and widths strictly between 1200 and
        // 1350 become 1280. For example, 1900 becomes 1920 and 2400 is kept.
        if(screenWidth>1850&& screenWidth <2000){
            screenWidth = 1920;
        }else if(screenWidth>1200&& screenWidth <1350){
            screenWidth = 1280;
        }

        shortEpgList = findViewById(R.id.short_epg);
        epgAdapter = new EpgAdapter(epgItems, this);
        shortEpgList.setAdapter(epgAdapter);

        playingSampleImage = findViewById(R.id.playing_sample_img);
        // With a maximum of 100, the percentage from progressCalculator can be set directly.
        progressBar = findViewById(R.id.progressBar2);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        TextView currentProgramName = findViewById(R.id.channel_full_program);
        TextView currentProgramtDateTime = findViewById(R.id.current_program_date_time);
        TextView nextProgramName = findViewById(R.id.channel_next_full_program);
        TextView nextProgramDateTime = findViewById(R.id.next_program_date_time);


        viewingChannelText = findViewById(R.id.viewing_channel_text);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = findViewById(R.id.channel_full_logo);
        channelNameText = findViewById(R.id.channel_full_name);



        // Runs only on API 26 and above, which is where java.time is available. ZoneId.of throws a
        // DateTimeException for an id it cannot resolve.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
            SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);
            channelZone = ZoneId.of(AppConfig.timeZone);
            deviceZone = ZoneId.of(TimeZone.getDefault().getID());
            DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern(timePattern);
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(datePattern);
            Log.d("ExoMobileChannelsAct", "onCreate: "+AppConfig.timeZone+" "+channelZone+" "+deviceZone);
        }


        try
        {
            // Resets the view-state flags for a fresh screen. keepPlaying must be true before the
            // auto-play below, or playUrl would build a source without preparing it.
            skipSelection = false;
            String licenseKey = AppConfig.licenseKey;
            String portalName = AppConfig.portalName;
            showingFavourites = false;

            keepPlaying = true;
            if (favouritesStore==null)
                favouritesStore = new FavouritesStore(this);

            recentsStore = new HistoryStore(this);
            surfaceView = findViewById(R.id.surfaceView);

            Log.d("ExoMobileChannelsAct", "onCreate: "+screenWidth*9/16);

            // The preview surface starts out unfocusable, so D-pad focus stays on the lists until
            // enterFullscreen makes the surface focusable.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!fullscreen)
                    {
                        enterFullscreen();
                    }
                    else
                    {
                        exitFullscreen();
                    }
                }
            });

            categoryList = findViewById(R.id.cat_list);
            channelList = findViewById(R.id.chan_list);
            channelResolution = findViewById(R.id.channel_resolution);


            // The click handler maps position 0 to favourites, 1 to recents and 2 onward to
            // ChannelRepository.groups at pos - 2. Selecting position 2 therefore matches group 0,
            // the group loaded just below.
            categoryList.setAdapter(new CategoryAdapter3(this, ChannelRepository.getCategoryNames()));
            categoryList.setSelection(2);

            visibleChannels.clear();
            allChannels.clear();
            // Throws when the repository has no groups. The outer catch then prints the error,
            // leaving the lists empty and nothing playing.
            ChannelGroup firstGroup = ChannelRepository.groups.get(0);
            visibleChannels.addAll(firstGroup.channels);
            allChannels.addAll(firstGroup.channels);
            channelAdapter = new ChannelAdapter(this, R.layout.text_item49, visibleChannels);
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            channelList.requestFocus();
            channelList.setSelection(0);

            // currentIndex is set before playChannel, so the info panel labels the first channel
            // as "1. name".
            if (firstGroup.channels!=null && !firstGroup.channels.isEmpty())
            {
                currentIndex = 0;
                playChannel(firstGroup.channels.get(0));
            }

            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> av, View v, int pos, long id)
                {
                    try
                    {
                        // Ignored while fullscreen, so the lists cannot change under the
                        // fullscreen player.
                        if (fullscreen)
                            return;
                        categoryChanged = true;
                        // Both lists are emptied before any branch refills them, so channels from
                        // the previous category never mix in.
                        visibleChannels.clear();
                        allChannels.clear();

                        // Keeps only keys that start with the current AppConfig.loginToken and
                        // strips that prefix to get a channel name. Names no longer found in
                        // channelsByName are skipped. For example, with token "T1", the key
                        // "T1Sports" yields "Sports", while "T2News" is ignored.
                        if (pos == 0) //show favourites
                        {
                            showingFavourites = true;
                            showingRecents = false;

                            for (String favs : favouritesStore.getAll())
                            {
                                try
                                {
                                    if (favs.startsWith(AppConfig.loginToken))
                                    {
                                        // channelsByName is the static map that other lines reach
                                        // as Channel2.channelsByName. Reading it through
                                        // playingChannel gives the same map whichever channel is
                                        // playing.
                                        if (playingChannel.channelsByName.get(favs.substring(AppConfig.loginToken.length())) != null)
                                        {
                                            visibleChannels.add(playingChannel.channelsByName.get(favs.substring(AppConfig.loginToken.length())));
                                            allChannels.add(playingChannel.channelsByName.get(favs.substring(AppConfig.loginToken.length())));
                                        }

                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            ListView view = channelList;
                            view.setSelection(0);
                        }
                        else if (pos == 1) //show recents
                        {
                            showingFavourites = false;
                            showingRecents = true;

                            // Uses the same prefix filter and channelsByName lookup as the
                            // favourites branch, but walks the stored list from its end.
                            Vector<String> allRecents = recentsStore.getAll();
                            // reverse list so newer items first
                            for (int i=allRecents.size()-1; i>=0; i--)
                            {
                                String recent = allRecents.get(i);
                                if (recent.startsWith(AppConfig.loginToken))
                                {
                                    if (playingChannel.channelsByName.get(recent.substring(AppConfig.loginToken.length())) != null)
                                    {
                                        visibleChannels.add(Channel2.channelsByName.get(recent.substring(AppConfig.loginToken.length())));
                                        allChannels.add(Channel2.channelsByName.get(recent.substring(AppConfig.loginToken.length())));
                                    }
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            ListView view = channelList;
                            view.setSelection(0);
                        }
                        else
                        {
                            showingFavourites = false;
                            showingRecents = false;
                            // Shifts the position past the two fixed entries. For example,
                            // position 5 opens ChannelRepository.groups.get(3).
                            int categoryPos = pos - 2;

                            ChannelGroup group = ChannelRepository.groups.get(categoryPos);

                            // Any group whose lower-cased name contains "adult" goes through the
                            // PIN dialog. Both lists stay empty until the correct PIN is entered,
                            // and cancelling leaves them empty.
                            if (group.name.toLowerCase().contains("adults") ||
                                    group.name.toLowerCase().contains("adult"))
                            {
                                showParentalLockDialog(group);
                            }
                            else
                            {
                                visibleChannels.addAll(group.channels);
                                allChannels.addAll(group.channels);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                ListView view = channelList;
                                view.setSelection(0);
                            }
                        }

                        // For a locked group, visibleChannels is still empty at this point, so
                        // selectedChannel keeps its earlier value.
                        try
                        {
                            if(!visibleChannels.isEmpty())
                            {
                                selectedChannel  = visibleChannels.get(0);
                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> av, View v, int pos, long id)
                {
                    try
                    {
                        // In fullscreen, a list click only returns to the preview and does not
                        // change the channel.
                        if (fullscreen)
                        {
                            exitFullscreen();
                            return;
                        }
                        // Drops the click that the list can deliver after a long press, while the
                        // favourites dialog is open.
                        if(longPressActive)
                            return;

                        final Channel2 selected = visibleChannels.get(pos);

                        // Set before the early return, so exitFullscreen later reselects this row
                        // even when the same channel is clicked again.
                        currentIndex = pos;

                        // the clicked channel is already playing: just go fullscreen once it is ready
                        if (selected != null && playingChannel != null
                                && playingChannel.name.equalsIgnoreCase(selected.name))
                        {
                            // Channels are compared by name ignoring case. Clicking the current
                            // channel while it is not yet ready does nothing and does not restart
                            // the stream.
                            if (player.getPlaybackState() == 3)
                            {
                                enterFullscreen();
                            }
                            return;
                        }

                        Log.d("PlayerTrace","ijkVideoView Starts ");

                        Channel2 chan = visibleChannels.get(pos);
                        playChannel(chan);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
                {
                    try
                    {
                        Log.d("ExoMobileChannelsAct", "onItemSelected: called...");
                        // D-pad selection only updates the focused channel and its label; playback
                        // starts only on a click.
                        focusedChannel = visibleChannels.get(arg2);
                        selectedChannel = focusedChannel;
                        viewingChannelText.setText(focusedChannel.name);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0)
                {
                }
            });

            // Builds a new dialog for each long press. In recents view it offers removal from
            // recents, in favourites view removal from favourites, and in any other view adding to
            // favourites. Store keys are AppConfig.loginToken followed by the channel name.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id)
                {
                    Log.d("PlayerTrace", "long click pressed");
                    longPressActive = true;
                    Channel2 channel = visibleChannels.get(pos);
                    if (channel != null)
                    {
                        selectedChannelName = channel.name;
                        Dialog dialog = new Dialog(M3uClassicExoMobileActivity.this);
                        View favView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(favView);
                        try
                        {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        TextView favText = favView.findViewById(R.id.fav_text);
                        Button okButton = favView.findViewById(R.id.dialog_okay);
                        Button cancelButton = favView.findViewById(R.id.dialog_cancel);
                        View.OnClickListener cancelListener;
                        if (showingRecents)
                        {
                            okButton.setText(getResources().getString(R.string.remove));
                            favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels)
                                    + selectedChannelName
                                    + getResources().getString(R.string.from_recents));
                            // The dialog is not cancelable, so only its two buttons can close it,
                            // and both clear longPressActive.
                            dialog.setCancelable(false);
                            okButton.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    try
                                    {
                                        // Removes the key and then rebuilds the recents view from
                                        // the store with the same prefix filter and reverse order
                                        // as the category handler.
                                        recentsStore.remove(AppConfig.loginToken + selectedChannelName);
                                        visibleChannels.clear();
                                        allChannels.clear();
                                        Vector<String> allRecents = recentsStore.getAll();
                                        for (int i = allRecents.size() - 1; i >= 0; i--)
                                        {
                                            String recent = allRecents.get(i);
                                            if (recent.startsWith(AppConfig.loginToken))
                                            {
                                                if (playingChannel.channelsByName.get(recent.substring(AppConfig.loginToken.length())) != null)
                                                {
                                                    visibleChannels.add(playingChannel.channelsByName.get(recent.substring(AppConfig.loginToken.length())));
                                                    allChannels.add(playingChannel.channelsByName.get(recent.substring(AppConfig.loginToken.length())));
                                                }
                                            }
                                        }
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        channelList.setSelection(0);
                                        longPressActive = false;
                                        if (dialog.isShowing())
                                        {
                                            dialog.dismiss();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancelListener = new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    try
                                    {
                                        longPressActive = false;
                                        if (dialog.isShowing())
                                        {
                                            dialog.dismiss();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            };
                        }
                        else if (showingFavourites)
                        {
                            okButton.setText(getResources().getString(R.string.remove));
                            favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels)
                                    + selectedChannelName
                                    + getResources().getString(R.string.from_favourites));
                            dialog.setCancelable(false);
                            okButton.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    try
                                    {
                                        // Removes the key and then rebuilds the favourites view.
                                        // The continue skips keys for other tokens and names that
                                        // no longer map to a channel.
                                        favouritesStore.remove(AppConfig.loginToken + selectedChannelName);
                                        visibleChannels.clear();
                                        allChannels.clear();
                                        for (String favs : favouritesStore.getAll())
                                        {
                                            if (!favs.startsWith(AppConfig.loginToken) || Channel2.channelsByName.get(favs.substring(AppConfig.loginToken.length())) == null) continue;
                                            visibleChannels.add(playingChannel.channelsByName.get(favs.substring(AppConfig.loginToken.length())));
                                            allChannels.add(playingChannel.channelsByName.get(favs.substring(AppConfig.loginToken.length())));
                                            Log.d("ExoMobileChannelsAct", "onClick:1 " + favs.substring(AppConfig.loginToken.length()));
                                        }
                                        Log.d("ExoMobileChannelsAct", "onClick: " + visibleChannels.size());
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        categoryList.clearFocus();
                                        Toast.makeText(getBaseContext(),
                                                getResources().getString(R.string.removed_from_favourites),
                                                Toast.LENGTH_LONG).show();
                                        longPressActive = false;
                                        if (dialog.isShowing())
                                        {
                                            dialog.dismiss();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancelListener = new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    try
                                    {
                                        longPressActive = false;
                                        if (dialog.isShowing())
                                        {
                                            dialog.dismiss();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            };
                        }
                        else
                        {
                            okButton.setText(getResources().getString(R.string.add));
                            favText.setText(getResources().getString(R.string.do_you_want_to_add_channel)
                                    + selectedChannelName
                                    + getResources().getString(R.string.to_favourite));
                            dialog.setCancelable(false);
                            okButton.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    try
                                    {
                                        // The check matches the full token-plus-name key, so the
                                        // same name saved under a different token counts as a
                                        // separate favourite.
                                        if (favouritesStore.getAll().contains(AppConfig.loginToken + selectedChannelName))
                                        {
                                            Toast.makeText(getBaseContext(),
                                                    getResources().getString(R.string.channel_already_added),
                                                    Toast.LENGTH_LONG).show();
                                            Log.d("PlayerTrace", "exists");
                                        }
                                        else
                                        {
                                            Log.d("PlayerTrace", "channel is added to Db " + AppConfig.loginToken.length()
                                                    + " " + selectedChannelName);
                                            favouritesStore.add(AppConfig.loginToken + selectedChannelName);
                                            Toast.makeText(getBaseContext(),
                                                    getResources().getString(R.string.added_to_favourites),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                        longPressActive = false;
                                        if (dialog.isShowing())
                                        {
                                            dialog.dismiss();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancelListener = new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    try
                                    {
                                        longPressActive = false;
                                        if (dialog.isShowing())
                                        {
                                            dialog.dismiss();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            };
                        }
                        // Each branch supplies its own cancel listener, and every one of them
                        // clears longPressActive before dismissing.
                        cancelButton.setOnClickListener(cancelListener);
                        dialog.show();
                    }
                    // Returning false leaves the long press unconsumed, which is why
                    // longPressActive has to block the click that may follow it.
                    return false;
                }
            });

            // The first EPG tick runs 3 seconds after creation. The task then reposts itself every
            // 8 seconds until destroyed is set.
            new Handler().postDelayed(epgUpdateTask, 3000);


            nextButton = findViewById(R.id.next);
            prevButton = findViewById(R.id.prev);
            backArrowLayout = findViewById(R.id.back_arrow_layout);
            backArrow = findViewById(R.id.back_arrow_iv);
            clockView = findViewById(R.id.text_clock);

            // Both animations are shared by the three overlay views. controlsHandler carries only
            // hideControlsTask.
            fadeOutAnim = AnimationUtils.loadAnimation(this,R.anim.fade_out);
            fadeInAnim = AnimationUtils.loadAnimation(this,R.anim.fade_in);
            controlsHandler = new Handler();

            backArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(fullscreen) {
                        try {
                            exitFullscreen();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Restarts the 5-second hide timer before changing channel, so the controls
                    // stay up while the user keeps tapping.
                    controlsHandler.removeCallbacks(hideControlsTask);
                    controlsHandler.postDelayed(hideControlsTask,5000);
                    playNextChannel();
                }
            });
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    controlsHandler.removeCallbacks(hideControlsTask);
                    controlsHandler.postDelayed(hideControlsTask,5000);
                    playPreviousChannel();
                }
            });
            // Runs for every MotionEvent, not only taps. In preview, the down event enters
            // fullscreen and the following up event then finds fullscreen set and shows the
            // controls. Returning true consumes each event, so the view's own click handling gets
            // no touch taps.
            surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (!fullscreen)
                    {
                        enterFullscreen();
                    }
                    else
                    {
                        // If the controls are already showing, only the hide timer is pushed back
                        // 5 seconds. Otherwise they fade in and a hide is scheduled.
                        if(nextButton.isShown()) {
                            Log.d("ControlsTrace", "it is visible");
                            controlsHandler.removeCallbacks(hideControlsTask);
                            controlsHandler.postDelayed(hideControlsTask, 5000);
                        } else {
                            nextButton.startAnimation(fadeInAnim);
                            prevButton.startAnimation(fadeInAnim);
                            backArrowLayout.startAnimation(fadeInAnim);
                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);
                            controlsHandler.postDelayed(hideControlsTask, 5000);
                        }
                    }
                    return true;
                }
            });


            DisplayMetrics metrics = displayMetrics;
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Only densities of exactly 480 or 560 dpi get hand-set sizes; any other density keeps
            // the layout file's sizes. For example, at 480 dpi with density 3.0, the channel list
            // becomes 600 px wide and the surface 600 by 318 px at a left margin of 1185 px.
            if (metrics.densityDpi == 480)
            {
                ViewGroup.LayoutParams channelParam = channelList.getLayoutParams();
                channelParam.width = (int)(200 * metrics.density);
                channelList.setLayoutParams(channelParam);
                RelativeLayout.LayoutParams clockParam = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                clockParam.width = (int) (200 * metrics.density);
                clockParam.leftMargin = (int) (395 * metrics.density);
                clockView.setLayoutParams(clockParam);

                RelativeLayout.LayoutParams SVParam = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                SVParam.width = (int) (200 * metrics.density);
                SVParam.height = (int) (106 * metrics.density);
                SVParam.leftMargin = (int) (395 * metrics.density);
                surfaceView.setLayoutParams(SVParam);

                RelativeLayout.LayoutParams VCTParam = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                VCTParam.width = (int) (200 * metrics.density);
                VCTParam.leftMargin = (int) (395 * metrics.density);
                viewingChannelText.setLayoutParams(VCTParam);
            }
            // At 560 dpi with density 3.5, the surface becomes 945 by 476 px with a left margin of
            // 1750 px, and the channel list becomes 962 px wide.
            if (metrics.densityDpi == 560)
            {
                // categoryList
                ViewGroup.LayoutParams categoryParam = categoryList.getLayoutParams();
                categoryParam.width = (int)(190 * metrics.density);
                categoryList.setLayoutParams(categoryParam);
                // clock text
                RelativeLayout.LayoutParams clockParam = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                clockParam.width = (int) (270 * metrics.density);
                clockParam.leftMargin = (int) (500 * metrics.density);
                clockView.setLayoutParams(clockParam);
                // channelList
                RelativeLayout.LayoutParams channelParam = (RelativeLayout.LayoutParams)channelList.getLayoutParams();
                channelParam.width = (int)(275 * metrics.density);
                channelParam.leftMargin = (int)(215 * metrics.density);
                channelList.setLayoutParams(channelParam);

                RelativeLayout.LayoutParams SVParam = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                SVParam.width = (int) (270 * metrics.density);
                SVParam.height = (int) (136 * metrics.density);
                SVParam.leftMargin = (int) (500 * metrics.density);
                surfaceView.setLayoutParams(SVParam);

                RelativeLayout.LayoutParams VCTParam = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                VCTParam.width = (int) (270 * metrics.density);
                VCTParam.leftMargin = (int) (500 * metrics.density);
                VCTParam.topMargin = (int) (190 * metrics.density);
                viewingChannelText.setLayoutParams(VCTParam);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Outside the main try block, so search is still wired when earlier setup threw.
        searchButton = findViewById(R.id.live_search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });
    }

    /**
     * timeFormat is built at construction, so it exists before onCreate or any EPG tick uses it.
     */
    public M3uClassicExoMobileActivity() {
        timeFormat = new SimpleDateFormat(timePattern);
    }

    public Handler controlsHandler;
    public Animation fadeOutAnim;

    public Animation fadeInAnim;
    public Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            Log.d("ControlsTrace","here");
            // Hides the overlay only while still fullscreen. exitFullscreen hides these views
            // itself when leaving.
            if (fullscreen)
            {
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
     * Stretches the surface to fill its parent with zero margins and gives it focus. Both lists
     * are made unfocusable so they no longer take the D-pad keys. It then sets fullscreen and
     * shows or refreshes the info panel.
     */
    public void enterFullscreen()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)surfaceView.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

        layoutParams.alignWithParent = true;

        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        surfaceView.setLayoutParams(layoutParams);
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();

        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        fullscreen = true;

        // If the panel is already visible, only the timestamp is refreshed, so the running
        // infoHideTask counts from now. Otherwise a new polling loop starts after 1 second, with
        // checks at 1000, 2000 and so on; 5000 is not above 5000, so the panel hides at the check
        // about 6 seconds after it was shown.
        if(channelInfoLayout.getVisibility() == View.VISIBLE)
            lastControlTouch =  SystemClock.uptimeMillis();
        else
        {
            infoHidden = false;
            new Handler().postDelayed(infoHideTask, 1000);
            lastControlTouch =  SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        refreshControls();
    }

    public Runnable infoHideTask = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                // Polls once a second and hides the panel after more than 5 seconds without a
                // refresh. The loop stops either when it hides the panel or when something else
                // sets infoHidden.
                if( SystemClock.uptimeMillis() - lastControlTouch > 5000)
                {
                    infoHidden = true;
                   if(channelInfoLayout!=null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                }
                else if (infoHidden == false)
                    new Handler().postDelayed(this, 1000);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    public Runnable epgUpdateTask = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                // Only on API 26 and above, and only with a playing channel and at least one EPG
                // item. Otherwise the run does nothing except reschedule itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (playingChannel != null && epgItems != null && !epgItems.isEmpty())
                    {
                        Log.d("ExoMobileChannelsAct", "run: called...1");
                        Calendar calendar = Calendar.getInstance();
                        // Whether the current programme ends at this minute is only logged; it
                        // does not change what follows.
                        boolean isCurrentTimeContains = epgItems.get(0).end.equalsIgnoreCase(
                                timeFormat.format(calendar.getTime()));
                        if (isCurrentTimeContains)
                        {
                            Log.d("ExoMobileChannelsAct", "run: update please...");
                        }

                        if (!epgItems.isEmpty())
                        {
                            Log.d("ExoMobileChannelsAct", "run: run 222...");

                            startTimeText = (epgItems.get(0).start)+"";

                            nowTimeText = timeFormat.format(calendar.getTime());
                            endTimeText = (epgItems.get(0).end)+"";
                            // Parsing "HH:mm" text without a date puts all three times on the same
                            // epoch day, so only the time of day is compared.
                            Date startTime = timeFormat.parse(startTimeText);
                            Date currentTime = timeFormat.parse(nowTimeText);
                            Date endTime = timeFormat.parse(endTimeText);
                            long timeRemainingProgramTime;
                            long completeProgramTime;

                            // Taken when the start text carries a PM marker and the current time
                            // an AM marker, meaning the programme began before midnight and it is
                            // now after it.
                            if ((startTimeText.contains("PM")||startTimeText.contains("pm"))&&
                                    (nowTimeText.contains("AM")||nowTimeText.contains("am"))) {

                                // Here the difference runs from now back to start. For example,
                                // parsed start 23:00 and now 01:00 give a difference of 22 h, so
                                // elapsed is 86400 - 79200 = 7200 s.
                                long difference = startTime.getTime() - currentTime.getTime();

                                int hours = (int) (difference / (1000 * 60 * 60));
                                int mins = (int) (difference / (1000 * 60)) % 60;
                                long secs = (int) (difference / 1000) % 60;

                                // the program started before midnight: count the elapsed time across it
                                timeRemainingProgramTime = 86400L - (TimeUnit.HOURS.toSeconds(hours)
                                        + TimeUnit.MINUTES.toSeconds(mins)
                                        + secs);

                                // The end is earlier than the start on the clock, so the negative
                                // difference plus a full day gives the length. For example, start
                                // 23:00 and end 00:30 give -22 h and -30 min, which is -81000 s;
                                // adding 86400 gives 5400 s, or 5,400,000 ms.
                                difference = endTime.getTime() - startTime.getTime();

                                hours = (int) (difference / (1000 * 60 * 60));
                                mins = (int) (difference / (1000 * 60)) % 60;
                                secs = (int) (difference / 1000) % 60;

                                completeProgramTime = (TimeUnit.HOURS.toSeconds(hours)
                                        + TimeUnit.MINUTES.toSeconds(mins)
                                        + secs + 86400L) * 1000L;

                                long currentTimeMilli = (timeRemainingProgramTime*1000);
                                programDuration = completeProgramTime;
                                int completedPercentage = progressCalculator.calculate(currentTimeMilli,
                                        completeProgramTime);

                                progressBar.setProgress(completedPercentage);
                            }
                            else {
                                // Same-day case: elapsed time is now minus start, and total time
                                // is end minus start. For example, start 20:00, end 21:00 and now
                                // 20:15 pass 900,000 ms and 3,600,000 ms to the calculator.
                                long difference = currentTime.getTime() - startTime.getTime();

                                int hours = (int) (difference / (1000 * 60 * 60));
                                int mins = (int) (difference / (1000 * 60)) % 60;
                                long secs = (int) (difference / 1000) % 60;

                                timeRemainingProgramTime = TimeUnit.HOURS.toSeconds(hours)
                                        + TimeUnit.MINUTES.toSeconds(mins)
                                        + secs;

                                difference = endTime.getTime() - startTime.getTime();

                                hours = (int) (difference / (1000 * 60 * 60));
                                mins = (int) (difference / (1000 * 60)) % 60;
                                secs = (int) (difference / 1000) % 60;

                                long servingCompletedProgramTime = (TimeUnit.HOURS.toSeconds(hours)
                                        + TimeUnit.MINUTES.toSeconds(mins)
                                        + secs) * 1000L;

                                long currentTimeMilli = (timeRemainingProgramTime*1000);

                                if (servingCompletedProgramTime < 0) {// the program ends after midnight
                                    // SimpleDateFormat is lenient by default, so "24:00" parses to
                                    // the next day's midnight. That makes midnightStart minus
                                    // start equal the time left before midnight.
                                    Date midnightStart = timeFormat.parse("24:00");
                                    Date midnightEnd = timeFormat.parse("00:00");

                                    long difference1 = midnightStart.getTime() - startTime.getTime();
                                    // For example, start 23:00 and end 00:30 give 1 h before
                                    // midnight plus 30 min after it, a total of 5,400,000 ms. At
                                    // now 00:10, elapsed is -82,200,000 ms, which becomes
                                    // 4,200,000 ms (70 min) once a day is added.
                                    completeProgramTime = endTime.getTime() - midnightEnd.getTime() + difference1;
                                    if (currentTimeMilli < 0) {
                                        currentTimeMilli += TimeUnit.DAYS.toMillis(1);
                                    }
                                }
                                else {
                                    completeProgramTime = servingCompletedProgramTime;
                                }
                                programDuration = completeProgramTime;
                                int completedPercentage = progressCalculator.calculate(currentTimeMilli,
                                        completeProgramTime);

                                progressBar.setProgress(completedPercentage);
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // A parse failure, such as an EPG time not in "HH:mm", is printed and only this
                // tick's update is skipped. The reschedule below sits outside the try and still
                // runs.
                e.printStackTrace();
            }

            // A new Handler is made on each run. Once onDestroy has set destroyed, the chain ends
            // after the current run.
            if (!destroyed)
                new Handler().postDelayed(epgUpdateTask, 8000);

        }
    };

    /**
     * Starts playback of a channel and updates the info panel. A null channel only clears
     * playOnLoad. Callers must set currentIndex first, because the label shows it plus one; for
     * example, index 4 gives "5. Name". playUrl runs outside any try here, so if it throws,
     * playingChannel keeps its old value and the exception reaches the caller.
     */
    public void playChannel(Channel2 selected)
    {
        if (selected != null)
        {
            if (progressBar != null)
            {
                progressBar.setProgress(0);
            }
            int channelNumber = currentIndex + 1;
            // Removes any queued replay, so a pending replay of the old channel cannot follow this
            // manual switch.
            handler.removeCallbacks(replayTask);

            playUrl(selected.url);
            Log.d("PlayerTrace","ijkVideoView Actually Starts ");
            playingChannel = selected;

            try
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Only on API 26 and above. If the image is already showing, restarting the
                    // clock keeps it up for another 500 ms under the running loop; otherwise a new
                    // 100 ms polling loop starts.
                    if(playingSampleImage.getVisibility() == View.VISIBLE) {
                        playStartTime = SystemClock.uptimeMillis();
                    }else{
                        sampleHidden = false;
                        new Handler().postDelayed(sampleHideTask, 100);
                        playStartTime = SystemClock.uptimeMillis();
                        playingSampleImage.setVisibility(View.VISIBLE);
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                // Recents are written on every play, including the automatic first channel and
                // replays. addToRecents skips keys that are already stored.
                addToRecents(selected.name);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            channelNameText.setText(channelNumber + ". " + selected.name);

            try
            {
                // An empty logo string uses the placeholder drawable directly. A null logo throws
                // here and is only printed, leaving the previous logo image.
                if(selected.logo.isEmpty()) {
                    Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2)).into(channelLogo);
                }
                else
                {
                    Glide.with(this).load(selected.logo).placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2).into(channelLogo);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            if(playOnLoad){
                enterFullscreen();
            }
        }
        // Cleared on every call, including a null channel, so one request to play in fullscreen
        // affects only one playChannel call.
        playOnLoad = false;
    }

    /**
     * Asks for a PIN before showing a locked group. Input must exactly equal
     * AppConfig.parentPassword. On a match, the group's channels are appended to the lists the
     * caller already emptied, the adapter is notified and the dialog closes. A wrong PIN or empty
     * input shows a toast and leaves the dialog open.
     */
    public void showParentalLockDialog(ChannelGroup vodGroup)
    {
        try
        {
            Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            final View lock_view = inflater.inflate(R.layout.lock_dialog,null);

            final EditText lockEditText = (EditText) lock_view.findViewById(R.id.lock_et);
            Button lockOkButton = (Button) lock_view.findViewById(R.id.lock_ok_button);
            Button lockCancelButton = (Button) lock_view.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(lock_view);
            try
            {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            lockOkButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!lockEditText.getText().toString().equals("") && !lockEditText.getText().toString().isEmpty())
                    {
                        String checkPin = AppConfig.parentPassword;
                        if (lockEditText.getText().toString().equals(checkPin))
                        {
                            visibleChannels.addAll(vodGroup.channels);
                            allChannels.addAll(vodGroup.channels);
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                            if(dialog.isShowing())
                            {
                                dialog.dismiss();
                            }
                        }
                        else
                        {
                            Toast.makeText(M3uClassicExoMobileActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(M3uClassicExoMobileActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            lockCancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void addToRecents(String channelName)
    {
        try
        {
            if (recentsStore!=null)
            {
                // Only adds a key that is not already stored, so replaying a channel does not add
                // a duplicate or move the existing entry. With no store, nothing happens.
                if (recentsStore.getAll().contains(AppConfig.loginToken+channelName) == false)
                    recentsStore.add(AppConfig.loginToken+channelName);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("ExoMobileChannelsAct", "onActivityResult req="+requestCode+", res="+resultCode);
        // Returning with request 12219 restarts the last playing channel.
        if (requestCode == 12219)
        {
            // Set first because playUrl skips prepare while keepPlaying is false.
            keepPlaying = true;
            playChannel(playingChannel);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // In fullscreen, D-pad up moves to the next channel and down to the previous one. Neither
        // branch returns, so the key still reaches super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreen)
        {
            playNextChannel();
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen)
        {
            playPreviousChannel();
        }
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (fullscreen)
            {
                // In fullscreen, the first Back press hides the info panel and the next one leaves
                // fullscreen. Both are consumed.
                if(channelInfoLayout.getVisibility() == View.VISIBLE){
                    channelInfoLayout.setVisibility(View.GONE);
                }else{
                    exitFullscreen();
                }
                return true;
            }
            // In preview, Back finishes the activity, and the key is then still passed to
            // super.onKeyDown.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void playPreviousChannel()
    {
        try
        {
            Channel2 selected = null;
            // The position is recomputed from playingChannel by indexOf rather than trusted from
            // currentIndex. At index 0 the same channel is replayed. If the channel is not in the
            // list, indexOf gives -1, the same channel is replayed and its label becomes "0.
            // name".
            currentIndex = visibleChannels.indexOf(playingChannel);
            if (currentIndex - 1 >= 0)
            {
                currentIndex--;
                selected = visibleChannels.get(currentIndex);
            }
            else
                selected = playingChannel;

            playChannel(selected);

            // In fullscreen, the info panel is shown again, or its hide countdown restarted, so
            // the new channel's name is visible.
            if(fullscreen) {

                if(channelInfoLayout.getVisibility() == View.VISIBLE)
                    lastControlTouch =  SystemClock.uptimeMillis();
                else
                {
                    infoHidden = false;
                    new Handler().postDelayed(infoHideTask, 1000);
                    lastControlTouch =  SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    public void playNextChannel()
    {
        try
        {
            Channel2 selected = null;
            currentIndex = visibleChannels.indexOf(playingChannel);
            // At the last position the same channel is replayed. If the playing channel is missing
            // from the list, for instance after a search, -1 + 1 = 0 and the first visible channel
            // plays.
            if (currentIndex + 1 < visibleChannels.size())
            {
                currentIndex++;
                selected= visibleChannels.get(currentIndex);
            }
            else
                selected= playingChannel;

            playChannel(selected);

            if(fullscreen) {

                if(channelInfoLayout.getVisibility() == View.VISIBLE)
                    lastControlTouch =  SystemClock.uptimeMillis();
                else
                {
                    infoHidden = false;
                    new Handler().postDelayed(infoHideTask, 1000);
                    lastControlTouch =  SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            // Clearing keepPlaying and removing replayTask stop any later playUrl from preparing
            // before onResume. playingChannel is kept so onResume can replay it.
            keepPlaying = false;
            handler.removeCallbacks(replayTask);
            releasePlayer();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        keepPlaying = true;
        // Replays only after the player has been released. On the first resume after onCreate, the
        // player already exists because onCreate auto-played, so nothing restarts.
        if (playingChannel != null && player == null) {
            playChannel(playingChannel);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Resources and strings for this activity are resolved through the context that
        // LocaleWrapper.wrap returns.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    public void exitFullscreen()
    {
        // Reselects the playing row in the channel list unless skipSelection is set. skipSelection
        // is always reset afterwards, so it skips this step only once.
        if (skipSelection == false)
        {
            try
            {
                if(currentIndex  <  visibleChannels.size()) {
                    channelList.setSelection(currentIndex);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        skipSelection = false;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The 480 and 560 dpi sizes match those set in onCreate, with a top margin added.
        if (metrics.densityDpi == 480)
        {
            ViewGroup.LayoutParams params = channelList.getLayoutParams();
            params.width = (int)(200 * metrics.density);
            channelList.setLayoutParams(params);

            RelativeLayout.LayoutParams SVParam = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            SVParam.width = (int) (200 * metrics.density);
            SVParam.height = (int) (106 * metrics.density);
            SVParam.leftMargin = (int) (395 * metrics.density);
            SVParam.topMargin = (int) (50 * metrics.density);
            surfaceView.setLayoutParams(SVParam);


            RelativeLayout.LayoutParams VCTParam = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            VCTParam.width = (int) (200 * metrics.density);
            VCTParam.leftMargin = (int) (395 * metrics.density);
            viewingChannelText.setLayoutParams(VCTParam);
        }
        else if (metrics.densityDpi == 560)
        {
            ViewGroup.LayoutParams categoryParam = categoryList.getLayoutParams();
            categoryParam.width = (int)(190 * metrics.density);
            categoryList.setLayoutParams(categoryParam);

            RelativeLayout.LayoutParams channelParam = (RelativeLayout.LayoutParams)channelList.getLayoutParams();
            channelParam.width  = (int)(275 * metrics.density);
            channelParam.leftMargin = (int)(215 * metrics.density);
            channelList.setLayoutParams(channelParam);

            RelativeLayout.LayoutParams SVParam = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            SVParam.width = (int) (270 * metrics.density);
            SVParam.height = (int) (136 * metrics.density);
            SVParam.leftMargin = (int) (500 * metrics.density);
            SVParam.topMargin = (int) (50 * metrics.density);
            surfaceView.setLayoutParams(SVParam);


            RelativeLayout.LayoutParams VCTParam = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            VCTParam.width = (int) (270 * metrics.density);
            VCTParam.leftMargin = (int) (500 * metrics.density);
            VCTParam.topMargin = (int) (190 * metrics.density);
            viewingChannelText.setLayoutParams(VCTParam);
        }
        else
        {
            // Any other density gets a 230 by 116 dp surface at left 430 dp and top 50 dp; at
            // density 2.0 that is 460 by 232 px at 860 and 100 px. Only this branch also hides the
            // info panel.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int) (230 * metrics.density);
            params.height = (int) (116 * metrics.density);
            params.leftMargin = (int) (430 * metrics.density);
            params.topMargin = (int) (50 * metrics.density);
            channelInfoLayout.setVisibility(View.GONE);
            surfaceView.setLayoutParams(params);
        }
        // Undoes enterFullscreen's focus changes so the D-pad goes back to the lists.
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        fullscreen = false;
        channelList.requestFocus();
        // These stay null if onCreate's main try block failed before finding them.
        if(nextButton != null && prevButton != null && backArrowLayout != null ) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }
        refreshControls();
    }

    public void refreshControls()
    {
    }

    /**
     * Shows a search dialog. Empty input gets a toast and keeps the dialog open; otherwise the
     * dialog closes and the text is passed to filterChannels.
     */
    public void showSearchDialog() {
        try {
            Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            final View lock_view = inflater.inflate(R.layout.live_mobile_search_dialog, null);

            final EditText search = (EditText) lock_view.findViewById(R.id.search_et);
            Button lockOkButton = (Button) lock_view.findViewById(R.id.search_ok_button);
            Button lockCancelButton = (Button) lock_view.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(lock_view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            lockOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (search != null && search.getText().toString().isEmpty()) {
                        Toast.makeText(M3uClassicExoMobileActivity.this,
                                getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        applySearch(M3uClassicExoMobileActivity.this, search.getText().toString());
                    }
                }
            });

            lockCancelButton.setOnClickListener(new View.OnClickListener() {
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
     * A static entry point that forwards to the given activity's filterChannels.
     */
    public static void applySearch(M3uClassicExoMobileActivity liveActivity,
            String searchText) {

        liveActivity.filterChannels(searchText);
    }
    /**
     * Refills visibleChannels with the allChannels entries whose names contain the text,
     * case-insensitively; for example, "spo" matches "Sports HD" and "ESPORTS". Each search starts
     * from allChannels, so searches do not narrow earlier ones. Empty text leaves the list
     * unchanged.
     */
    public final void filterChannels(String searchText) {
        try{
        if (searchText.length() != 0) {
            visibleChannels.clear();
            for (Channel2 channel : allChannels) {
                if (channel.name.toLowerCase().contains(searchText.toLowerCase())) {
                    visibleChannels.add(channel);
                }
            }

            channelAdapter.notifyDataSetChanged();
        }
    }catch (Exception e){
            e.printStackTrace();
        }

    }

    public Runnable sampleHideTask = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                // Polls every 100 ms and hides the image once more than 500 ms have passed since
                // playStartTime. With a start at 0, checks run at 100 through 500 ms and the image
                // hides at the 600 ms check.
                if( SystemClock.uptimeMillis() - playStartTime > 500)
                {
                    sampleHidden = true;
                    playingSampleImage.setVisibility(View.GONE);
                }
                else if (sampleHidden == false)
                    new Handler().postDelayed(this, 100);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
}
