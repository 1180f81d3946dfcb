/*
 * Plays live TV channels in an Android activity built on ExoPlayer. The screen has a category list
 * (favourites, recently watched, then channel groups), a channel list, a channel info overlay and
 * a progress bar for the current EPG programme. Choosing a channel calls playChannel, which starts
 * a worker thread that follows one HTTP redirect. The result comes back on the UI thread to
 * startPlayback, which picks an HLS, DASH or progressive source from the URL's last path segment.
 * Overlays and category loading are debounced by Runnables that record a timestamp, repost
 * themselves every 100 ms or 1 s, and act once that timestamp is old enough; playbackEnabled,
 * cleared in onPause and set again on resume, restart and activity result, gates whether a player
 * is built and prepared.
 */
package com.dalvaria.meplayerib4k.LiveTv;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.live.AppConfig;
import app.live.ChannelRepository;
import app.live.ProgressCalculator;
import app.live.TrackItem;
import app.live.adapters.CategoryAdapter2;
import app.live.adapters.ChannelCategoryAdapter;
import app.live.adapters.EpgAdapter2;
import app.live.adapters.EpgAdapterTv;
import app.shared.core.listeners.FavouriteButtonClickListener;
import app.shared.core.listeners.PlayerStateListener;
import app.shared.core.listeners.PlayerVideoListener;
import app.shared.core.listeners.SearchButtonClickListener;
import app.shared.core.listeners.SearchButtonKeyListener;
import app.live.adapter.ChannelListAdapter;
import app.live.model.Channel2;
import app.live.model.ChannelGroup;
import app.live.model.EpgProgram;
import app.live.storage.FavouritesStore;
import app.live.storage.HistoryStore;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.DefaultRenderersFactory;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.dalvaria.meplayerib4k.HomeActivity;
import app.core.common.util.locale.LocaleWrapper;

import com.koringa.cloud.R;

import androidx.appcompat.app.AppCompatActivity;

import java.net.HttpURLConnection;
import java.net.URL;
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

/**
 * Handlers, lifecycle callbacks and the timed Runnables all read and write these fields on the UI
 * thread. The worker started by playChannel reads none of them directly; its posted callback reads
 * currentChannel back on the UI thread.
 */
public class M3uTvBoxExoTvPlayerActivity extends AppCompatActivity {
    /**
     * Display size in pixels, set in onCreate and snapped to 1080/720 and 1920/1280 when close to
     * them; being static, it holds the values from the most recently created instance.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Shared by every instance: onCreate creates it only while it is still null, so later
     * instances reuse the first store. Entries are loginToken followed by a channel name.
     */
    public static FavouritesStore favouritesStore = null;
    public static String dateFormatPattern = "yyyy-MM-dd";
    public static String timeFormatPattern = "HH:mm";
    public ImageView playingSampleImage;
    /**
     * Stop flag for categoryLoadRunnable's polling loop. Category selection clears it when it
     * starts the loop, and the loop sets it once it has hidden sampleImage.
     */
    public boolean sampleHidden;
    /**
     * Uptime of the last channel switch; sampleHideRunnable hides playingSampleImage once this is
     * more than 500 ms old.
     */
    public long playingSampleShownAt;
    /**
     * Category row index: 0 is favourites, 1 is recently watched, and any n from 2 upward maps to
     * ChannelRepository.channelGroups index n - 2.
     */
    public int categoryIndex;
    /**
     * Stop flag for sampleHideRunnable, used for the playing image the same way sampleHidden is
     * used for the category image.
     */
    public boolean playingSampleHidden;
    public SeekBar progressBar;
    /**
     * Set only in onDestroy; clockRunnable and epgProgressRunnable stop rescheduling themselves
     * once it is true.
     */
    public boolean exiting;
    public ListView categoryList;
    /**
     * Uptime when the channel info overlay was last shown or refreshed; controlsHideRunnable
     * measures its 5 second window from here.
     */
    public long controlsShownAt;
    public ListView channelList;
    /**
     * When true, onRestart does not restart playback; onCreate and the result for request code
     * 12219 clear it.
     */
    public boolean resumeBlocked;
    public ChannelListAdapter channelAdapter;
    public RelativeLayout categoryLayout;
    /**
     * Gate for building and preparing the player in startPlayback. It is false from onPause until
     * onResume, onRestart or onActivityResult sets it again.
     */
    public boolean playbackEnabled;
    public TextView viewingChannelText;
    public SimpleExoPlayer player;
    public ImageView channelFullLogo;
    public SurfaceView surfaceView;
    public TextView channelFullName;
    public DefaultTrackSelector trackSelector;
    public View channelInfoLayout;
    /**
     * Track lists rebuilt by buildTrackLists from the player's mapped track info; each entry keeps
     * the group index, the group array and the renderer index.
     */
    public ArrayList<TrackItem> audioTracks;
    /**
     * Shows progress through the current EPG programme; epgProgressRunnable sets it and
     * playChannel resets it to 0 on every switch.
     */
    public SeekBar secondaryProgressBar;
    public ArrayList<TrackItem> subtitleTracks;
    public LinearLayout forwardBackwardLayout;
    public ArrayList<TrackItem> videoTracks;
    public TextView secondsForwardText;
    public ListView shortEpgList;
    /**
     * Accumulated seconds to jump forward and backward; seekRunnable applies them once and resets
     * both to zero together with the direction flags.
     */
    public int seekForwardSeconds;
    public EpgAdapter2 shortEpgAdapter;
    public int seekBackwardSeconds;
    public EpgAdapterTv shortEpgTvAdapter;
    public boolean seekingForward;
    public boolean seekingBackward;
    /**
     * Both zones are set in onCreate only on API 26 and later, from AppConfig.timeZone and from
     * the device default.
     */
    public ZoneId serverZone;
    public long seekTimestamp;
    public ZoneId deviceZone;
    public boolean seekTimeoutFired;
    public ProgressCalculator progressCalculator;
    public String programStartText;
    public TextView categoryTitle;
    public String currentTimeText;
    public TextView clockView;
    /**
     * Programme length in milliseconds from the last epgProgressRunnable pass, the same value it
     * passes to progressCalculator as the total.
     */
    public long programOffsetMs;
    public String programEndText;
    public Button searchButton;
    public boolean loadingChannels;
    public Button favouriteButton;
    /**
     * When true, startPlayback makes videoViewLayout visible before anything else; onCreate sets
     * it to false.
     */
    public boolean revealVideoLayout;
    public RelativeLayout videoViewLayout;
    /**
     * True while the video fills the screen. enterFullscreen and exitFullscreen are its only
     * writers, and several list handlers ignore input while it is set.
     */
    public boolean fullscreen;
    /**
     * Requests fullscreen on the next playChannel call. playChannel enters fullscreen when it is
     * set and then clears it, for a null channel as well.
     */
    public boolean pendingFullscreen;
    /**
     * currentChannel is the channel being played, set by playChannel. selectedChannel is the row
     * that has list focus, set by list selection and by category loads.
     */
    public Channel2 currentChannel;
    public Channel2 selectedChannel;
    public boolean recentCategorySelected;
    public RelativeLayout topLayout;
    /**
     * Lets the category selection listener skip loading on its first call; every call sets it to
     * true at the end.
     */
    public boolean categoryInitialized;
    /**
     * Recently played channels, stored as loginToken followed by the name. addToRecents adds each
     * such entry at most once.
     */
    public HistoryStore recentStore;
    public TextView channelsCountText;
    public UiModeManager uiModeManager;
    public ImageView epgSampleImage;
    /**
     * Number of rows after the last category load, shown as the total in the counter text;
     * loadCategories sets it to the size of group 0.
     */
    public int channelCount;
    /**
     * epgShownAt and epgHidden drive epgHideRunnable the same way sampleShownAt and sampleHidden
     * drive the category loop.
     */
    public long epgShownAt;
    public String streamLabel;
    public boolean epgHidden;
    public TextView channelResolutionText;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    public ImageView sampleImage;
    public long sampleShownAt;
    /**
     * Markers for the last D-pad direction on the channel list; epgHideRunnable compares
     * lastKeyAction with keyDownAction using equals.
     */
    public String keyUpAction = "keyUpPress";
    public String keyDownAction = "keyDownPress";
    public String lastKeyAction = "";

    // Hides the EPG sample image once no up/down key was pressed for 500 ms
    public Runnable epgHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Example: a last key press at uptime 10000 posts a check for 10100. The check
                // reposts itself every 100 ms, and the pass at 10600 sees 600 > 500 and hides the
                // image. Key presses while the image is visible only move epgShownAt, so one loop
                // runs at a time.
                if (SystemClock.uptimeMillis() - M3uTvBoxExoTvPlayerActivity.this.epgShownAt > 500L) {
                    M3uTvBoxExoTvPlayerActivity.this.epgHidden = true;
                    M3uTvBoxExoTvPlayerActivity.this.epgSampleImage.setVisibility(View.GONE);
                    try {
                        // These reads have no effect; the selection is left as it is
                        if (M3uTvBoxExoTvPlayerActivity.this.lastKeyAction.equals(M3uTvBoxExoTvPlayerActivity.this.keyDownAction)) {
                            if (M3uTvBoxExoTvPlayerActivity.this.channelList != null) {
                                M3uTvBoxExoTvPlayerActivity.this.channelList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (M3uTvBoxExoTvPlayerActivity.this.visibleChannels != null
                                            && !M3uTvBoxExoTvPlayerActivity.this.visibleChannels.isEmpty()) {
                                        M3uTvBoxExoTvPlayerActivity.this.visibleChannels.size();
                                    }
                                } else if (M3uTvBoxExoTvPlayerActivity.this.visibleChannels != null
                                        && !M3uTvBoxExoTvPlayerActivity.this.visibleChannels.isEmpty()) {
                                    M3uTvBoxExoTvPlayerActivity.this.visibleChannels.size();
                                }
                            }
                        } else if (M3uTvBoxExoTvPlayerActivity.this.channelList != null) {
                            M3uTvBoxExoTvPlayerActivity.this.channelList.getSelectedItemPosition();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (M3uTvBoxExoTvPlayerActivity.this.visibleChannels != null) {
                                    M3uTvBoxExoTvPlayerActivity.this.visibleChannels.isEmpty();
                                }
                            } else if (M3uTvBoxExoTvPlayerActivity.this.visibleChannels != null) {
                                M3uTvBoxExoTvPlayerActivity.this.visibleChannels.isEmpty();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!M3uTvBoxExoTvPlayerActivity.this.epgHidden) {
                    // epgHidden ends the loop; the key handlers clear it just before they post a
                    // new one.
                    new Handler().postDelayed(M3uTvBoxExoTvPlayerActivity.this.epgHideRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Hides the "playing" sample image 500 ms after the last channel switch
    public Runnable sampleHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Same 500 ms debounce as the EPG image. playChannel refreshes
                // playingSampleShownAt while the image is visible and starts this loop only when
                // the image was hidden.
                if (SystemClock.uptimeMillis() - M3uTvBoxExoTvPlayerActivity.this.playingSampleShownAt > 500L) {
                    M3uTvBoxExoTvPlayerActivity.this.playingSampleHidden = true;
                    M3uTvBoxExoTvPlayerActivity.this.playingSampleImage.setVisibility(View.GONE);
                    try {
                        int sdkInt = Build.VERSION.SDK_INT;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!M3uTvBoxExoTvPlayerActivity.this.playingSampleHidden) {
                    new Handler().postDelayed(M3uTvBoxExoTvPlayerActivity.this.sampleHideRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * visibleChannels is the list handed to channelAdapter, so loads clear and refill it in place
     * rather than assigning a new vector. allChannels holds the unfiltered rows of the current
     * category so filterChannels can search them.
     */
    public Vector<Channel2> visibleChannels = new Vector<Channel2>();
    public Vector<Channel2> allChannels = new Vector<Channel2>();
    /**
     * Used to cancel pending posts of playCurrentRunnable; the other delays post through new
     * Handler instances created on the UI thread.
     */
    public Handler uiHandler = new Handler();
    /**
     * Replays currentChannel when run; playChannel and onPause remove any pending post of it from
     * uiHandler.
     */
    public Runnable playCurrentRunnable = new Runnable() {
        @Override
        public void run() {
            M3uTvBoxExoTvPlayerActivity.this.playChannel(M3uTvBoxExoTvPlayerActivity.this.currentChannel);
        }
    };
    /**
     * One-shot flag: when set, exitFullscreen leaves the channel list selection where it is, then
     * clears the flag.
     */
    public boolean keepChannelFocus = false;
    /**
     * Row of the playing channel in visibleChannels, or -1 before the first play. playNext,
     * playPrevious and exitFullscreen use it, and playChannel shows it plus one as the channel
     * number.
     */
    public int channelIndex = -1;
    /**
     * While true, clicking a channel row outside fullscreen does nothing.
     */
    public boolean channelClickBlocked = false;
    public boolean favouriteCategorySelected = false;
    /**
     * One-based row of the selected channel for the counter text; category loads keep the previous
     * value.
     */
    public int channelPosition = 0;

    // Loads the selected category once the category selection has settled for 500 ms
    public Runnable categoryLoadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Repeated category selections inside the window only refresh sampleShownAt, so
                // the loop settles on the last categoryIndex. For example, moving from row 3 to
                // row 6 within 500 ms loads only row 6.
                if (SystemClock.uptimeMillis() - M3uTvBoxExoTvPlayerActivity.this.sampleShownAt <= 500L) {
                    if (!M3uTvBoxExoTvPlayerActivity.this.sampleHidden) {
                        new Handler().postDelayed(M3uTvBoxExoTvPlayerActivity.this.categoryLoadRunnable, 100L);
                    }
                    return;
                }
                M3uTvBoxExoTvPlayerActivity.this.sampleHidden = true;
                M3uTvBoxExoTvPlayerActivity.this.sampleImage.setVisibility(View.GONE);
                try {
                    // sampleHidden and the image are already updated at this point, so in
                    // fullscreen the loop still ends and no category is loaded.
                    if (M3uTvBoxExoTvPlayerActivity.this.fullscreen) {
                        return;
                    }
                    M3uTvBoxExoTvPlayerActivity.this.loadingChannels = true;
                    M3uTvBoxExoTvPlayerActivity.this.visibleChannels.clear();
                    M3uTvBoxExoTvPlayerActivity.this.allChannels.clear();
                    // Favourites are rebuilt from the store. Entries for another loginToken are
                    // skipped, the token prefix is cut off, and names that Channel2.byName no
                    // longer resolves are dropped. Example: with token "t", the entry "tNews"
                    // looks up "News".
                    if (M3uTvBoxExoTvPlayerActivity.this.categoryIndex == 0) {
                        ChannelRepository.favouriteChannelNames.clear();
                        M3uTvBoxExoTvPlayerActivity.this.favouriteCategorySelected = true;
                        M3uTvBoxExoTvPlayerActivity.this.recentCategorySelected = false;
                        for (String fav : M3uTvBoxExoTvPlayerActivity.favouritesStore.getAll()) {
                            // A failure on one entry is caught inside the loop, so the remaining
                            // favourites still load.
                            try {
                                if (fav.startsWith(AppConfig.loginToken)) {
                                    if (Channel2.byName.get(fav.substring(AppConfig.loginToken.length())) != null) {
                                        M3uTvBoxExoTvPlayerActivity.this.visibleChannels.add(Channel2.byName.get(fav.substring(AppConfig.loginToken.length())));
                                        M3uTvBoxExoTvPlayerActivity.this.allChannels.add(Channel2.byName.get(fav.substring(AppConfig.loginToken.length())));
                                        ChannelRepository.favouriteChannelNames.add(Channel2.byName.get(fav.substring(AppConfig.loginToken.length())).name);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        M3uTvBoxExoTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                        M3uTvBoxExoTvPlayerActivity.this.channelList.invalidate();
                        M3uTvBoxExoTvPlayerActivity.this.channelList.setSelection(0);
                    } else if (M3uTvBoxExoTvPlayerActivity.this.categoryIndex == 1) {
                        M3uTvBoxExoTvPlayerActivity.this.favouriteCategorySelected = false;
                        M3uTvBoxExoTvPlayerActivity.this.recentCategorySelected = true;
                        Vector<String> history = M3uTvBoxExoTvPlayerActivity.this.recentStore.getAll();
                        // Walks the history from the last stored entry to the first, so the most
                        // recently added channel is listed first; entries that do not resolve to a
                        // channel are skipped.
                        for (int i = history.size() - 1; i >= 0; i--) {
                            String str = history.get(i);
                            if (str.startsWith(AppConfig.loginToken)) {
                                if (Channel2.byName.get(str.substring(AppConfig.loginToken.length())) != null) {
                                    M3uTvBoxExoTvPlayerActivity.this.visibleChannels.add(Channel2.byName.get(str.substring(AppConfig.loginToken.length())));
                                    M3uTvBoxExoTvPlayerActivity.this.allChannels.add(Channel2.byName.get(str.substring(AppConfig.loginToken.length())));
                                }
                            }
                        }
                        M3uTvBoxExoTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                        M3uTvBoxExoTvPlayerActivity.this.channelList.invalidate();
                        M3uTvBoxExoTvPlayerActivity.this.channelList.setSelection(0);
                    } else {
                        M3uTvBoxExoTvPlayerActivity.this.favouriteCategorySelected = false;
                        M3uTvBoxExoTvPlayerActivity.this.recentCategorySelected = false;
                        Log.d("M3uClassicExoLiveTvBoxA", "run: else called...");
                        // Row 2 maps to group 0, row 3 to group 1, and so on. A row past the last
                        // group throws, and the outer catch leaves both lists empty.
                        ChannelGroup channelCat = ChannelRepository.channelGroups.get(M3uTvBoxExoTvPlayerActivity.this.categoryIndex - 2);
                        // A group whose name contains "adult" or "top xxx", in any case, leaves
                        // the lists empty and asks for the parental PIN; showLockDialog fills the
                        // lists only on a correct PIN.
                        if (channelCat.name.toLowerCase().contains("adults") || channelCat.name.toLowerCase().contains("adult")
                                || channelCat.name.toLowerCase().contains("top xxx")) {
                            M3uTvBoxExoTvPlayerActivity.this.showLockDialog(channelCat);
                        } else {
                            M3uTvBoxExoTvPlayerActivity.this.visibleChannels.addAll(channelCat.channels);
                            M3uTvBoxExoTvPlayerActivity.this.allChannels.addAll(channelCat.channels);
                            M3uTvBoxExoTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                            M3uTvBoxExoTvPlayerActivity.this.channelList.invalidate();
                            M3uTvBoxExoTvPlayerActivity.this.channelList.setSelection(0);
                        }
                    }

                    try {
                        // With an empty list, for example a locked group before the PIN,
                        // selectedChannel keeps its previous value.
                        if (!M3uTvBoxExoTvPlayerActivity.this.visibleChannels.isEmpty()) {
                            M3uTvBoxExoTvPlayerActivity.this.selectedChannel = M3uTvBoxExoTvPlayerActivity.this.visibleChannels.get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // channelPosition is not reset here, so the counter pairs the previous
                        // selection's position with the new total, for example (3 / 40), until the
                        // channel list's selection listener updates it.
                        M3uTvBoxExoTvPlayerActivity.this.channelCount = M3uTvBoxExoTvPlayerActivity.this.visibleChannels.size();
                        if (M3uTvBoxExoTvPlayerActivity.this.channelsCountText != null) {
                            M3uTvBoxExoTvPlayerActivity.this.channelsCountText.setText("(" + M3uTvBoxExoTvPlayerActivity.this.channelPosition
                                    + " / " + M3uTvBoxExoTvPlayerActivity.this.channelCount + ")");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Refreshes clockView with the time as HH:mm every 20 seconds until exiting is set; onCreate
     * sets the first text and posts the first run. The repost sits inside the try, so an exception
     * here ends the loop.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                if (M3uTvBoxExoTvPlayerActivity.this.clockView != null) {
                    M3uTvBoxExoTvPlayerActivity.this.clockView.setText(dateFormat.format(cal.getTime()));
                }
                if (!M3uTvBoxExoTvPlayerActivity.this.exiting) {
                    new Handler().postDelayed(M3uTvBoxExoTvPlayerActivity.this.clockRunnable, 20000L);
                }
            } catch (Exception e) {
                Log.d("Jorin", "Exception in setTime");
            }
        }
    };
    public boolean controlsHidden = false;

    // Hides the channel info overlay after 5 seconds without interaction
    public Runnable controlsHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The 5000 ms window is checked once a second, so the overlay hides 5 to 6 seconds
                // after the last refresh of controlsShownAt. While the overlay is visible, callers
                // only refresh the timestamp.
                if (SystemClock.uptimeMillis() - M3uTvBoxExoTvPlayerActivity.this.controlsShownAt > 5000L) {
                    M3uTvBoxExoTvPlayerActivity.this.controlsHidden = true;
                    if (M3uTvBoxExoTvPlayerActivity.this.channelInfoLayout != null) {
                        M3uTvBoxExoTvPlayerActivity.this.channelInfoLayout.setVisibility(View.GONE);
                    }
                    M3uTvBoxExoTvPlayerActivity.this.onControlsHidden();
                } else if (!M3uTvBoxExoTvPlayerActivity.this.controlsHidden) {
                    new Handler().postDelayed(M3uTvBoxExoTvPlayerActivity.this.controlsHideRunnable, 1000L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Applies the accumulated forward/backward seek once the keys were idle for a second
    public Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Example: with seekTimestamp at 20000, passes at 20100 and later repost
                // themselves every 100 ms, and the first pass after 21000 applies the jump and
                // sets seekTimeoutFired.
                if (SystemClock.uptimeMillis() - M3uTvBoxExoTvPlayerActivity.this.seekTimestamp > 1000L) {
                    M3uTvBoxExoTvPlayerActivity.this.seekTimeoutFired = true;
                    // seekTimeoutFired is already set, so when secondsForwardText is missing the
                    // loop ends without seeking or resetting the counters.
                    if (M3uTvBoxExoTvPlayerActivity.this.secondsForwardText != null) {
                        if (M3uTvBoxExoTvPlayerActivity.this.seekingForward && M3uTvBoxExoTvPlayerActivity.this.player != null) {
                            long position = M3uTvBoxExoTvPlayerActivity.this.player.getCurrentPosition();
                            // A forward jump is clamped to the end. At position 60000 ms with 10
                            // seconds, 60000 + 10000 = 70000 is within the duration and becomes
                            // the target; a target past the duration seeks to the duration itself.
                            if (M3uTvBoxExoTvPlayerActivity.this.seekForwardSeconds * 1000L + position
                                    <= M3uTvBoxExoTvPlayerActivity.this.player.getDuration()) {
                                // The field is scaled to milliseconds in place before the seek; it
                                // is set back to zero below, so the next round starts counting in
                                // seconds again.
                                M3uTvBoxExoTvPlayerActivity.this.seekForwardSeconds *= 1000;
                                M3uTvBoxExoTvPlayerActivity.this.player.seekTo(position
                                        + M3uTvBoxExoTvPlayerActivity.this.seekForwardSeconds);
                            } else {
                                M3uTvBoxExoTvPlayerActivity.this.player.seekTo(M3uTvBoxExoTvPlayerActivity.this.player.getDuration());
                            }
                        }
                        if (M3uTvBoxExoTvPlayerActivity.this.seekingBackward && M3uTvBoxExoTvPlayerActivity.this.player != null) {
                            long position = M3uTvBoxExoTvPlayerActivity.this.player.getCurrentPosition();
                            // A backward jump is clamped to the start. At 5000 ms with 10 seconds,
                            // 5000 - 10000 is negative, so it seeks to 0.
                            if (position - M3uTvBoxExoTvPlayerActivity.this.seekBackwardSeconds * 1000L >= 0) {
                                M3uTvBoxExoTvPlayerActivity.this.seekBackwardSeconds *= 1000;
                                M3uTvBoxExoTvPlayerActivity.this.player.seekTo(position
                                        - M3uTvBoxExoTvPlayerActivity.this.seekBackwardSeconds);
                            } else {
                                M3uTvBoxExoTvPlayerActivity.this.player.seekTo(0);
                            }
                        }
                        M3uTvBoxExoTvPlayerActivity.this.seekForwardSeconds = 0;
                        M3uTvBoxExoTvPlayerActivity.this.seekBackwardSeconds = 0;
                        M3uTvBoxExoTvPlayerActivity.this.seekingForward = false;
                        M3uTvBoxExoTvPlayerActivity.this.seekingBackward = false;
                        // The seek overlay is hidden, then showControls shows the channel info
                        // overlay or extends its timer.
                        M3uTvBoxExoTvPlayerActivity.this.forwardBackwardLayout.setVisibility(View.GONE);
                        M3uTvBoxExoTvPlayerActivity.this.showControls();
                    }
                } else if (!M3uTvBoxExoTvPlayerActivity.this.seekTimeoutFired) {
                    new Handler().postDelayed(M3uTvBoxExoTvPlayerActivity.this.seekRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public Vector<EpgProgram> epgEntries = new Vector<EpgProgram>();
    public SimpleDateFormat epgTimeFormat;
    public Runnable epgProgressRunnable;

    static {
        new LinkedList<>();
    }

    /**
     * Stops without resetting, releases the player and drops the reference, so the next
     * startPlayback builds a new player, track selector and listeners. A second call does nothing
     * because player is then null.
     */
    public void releasePlayer() {
        SimpleExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            currentPlayer.stop(false);
            this.player.release();
            this.player = null;
        }
    }

    /**
     * Rebuilds the three lists from scratch on each call; with null track info they stay empty.
     * The renderer type is read from player, so a player must exist whenever trackInfo is given.
     */
    public final void buildTrackLists(MappingTrackSelector.MappedTrackInfo trackInfo) {
        subtitleTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();

        if (trackInfo == null) return;

        for (int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                TrackGroup tracksInGroup = trackGroups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < tracksInGroup.length; trackIndex++) {
                    com.google.android.exoplayer2.Format format = tracksInGroup.getFormat(trackIndex);
                    // Renderer types follow ExoPlayer's track type constants: 1 is audio, 2 is
                    // video and 3 is text.
                    switch (player.getRendererType(rendererIndex)) {
                        case 3:
                            // Subtitle track (text/captions)
                            if (!format.sampleMimeType.equals("application/cea-608")) {
                                subtitleTracks.add(new TrackItem(groupIndex, trackGroups, rendererIndex, format.language));
                            }
                            break;
                        case 1:
                            // Audio track
                            audioTracks.add(new TrackItem(groupIndex, trackGroups, rendererIndex, format.language));
                            break;
                        case 2:
                            // Video track (quality)
                            videoTracks.add(new TrackItem(groupIndex, trackGroups, rendererIndex, String.valueOf(format.bitrate)));
                            break;
                        default:
                            // Ignore other types
                            break;
                    }
                }
            }
        }
        // When at least one subtitle exists, an entry with group and renderer -1 and no track
        // groups is put at index 0 ahead of the real tracks. Lists without subtitles get no such
        // entry.
        if (subtitleTracks.size() > 0) {
            subtitleTracks.add(0, new TrackItem(-1, null, -1, "dddddd"));
        }
    }

    /**
     * Runs on the UI thread, posted by ResolveUrlTask with the URL after one redirect has been
     * followed.
     */
    public final void startPlayback(String resolvedUrl) {
        if (this.revealVideoLayout) {
            RelativeLayout relativeLayout = this.videoViewLayout;
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.VISIBLE);
            }
        }
        // After onPause this is false, so a worker-thread result that arrives late returns
        // before any player or source is built.
        if (!this.playbackEnabled) {
            return;
        }
        // The player, track selector and both listeners are built once and then reused.
        // releasePlayer sets player to null, so the first call after onPause builds them anew.
        if (this.player == null) {
            com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
            this.trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            DefaultLoadControl renderersFactory = new DefaultLoadControl();
            // Renderer mode 2 is DefaultRenderersFactory's prefer-extensions mode, so extension
            // decoders are tried before the platform ones.
            this.player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this, 2)).setTrackSelector(this.trackSelector).setLoadControl(renderersFactory).build();
            // Scaling mode 1 is ExoPlayer's scale-to-fit mode.
            this.player.setVideoScalingMode(1);
            this.player.setVideoSurfaceView(this.surfaceView);
            SimpleExoPlayer eventPlayer = this.player;
            PlayerStateListener stateListener = new PlayerStateListener(this);
            eventPlayer.addListener(stateListener);
            SimpleExoPlayer videoPlayer = this.player;
            PlayerVideoListener videoListener = new PlayerVideoListener(this);
            videoPlayer.addVideoListener(videoListener);
        }
        // Stops the previous stream without resetting before the new source is prepared.
        this.player.stop(false);


        // A new HTTP source and data source factory are built on every call, and they carry the
        // same User-Agent as resolveRedirect.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                this,
                new DefaultBandwidthMeter(),
                new com.google.android.exoplayer2.upstream.DefaultHttpDataSource.Factory().setUserAgent("cardimumtea"));

        // The source type is chosen from the last path segment: "42.m3u8" or "list.m3u" gives HLS,
        // "manifest.mpd" gives DASH, and anything else, such as "42.ts", goes to a progressive
        // source. These are substring tests, so the marker may appear anywhere in the segment.
        String lastPathSegment = Uri.parse(resolvedUrl).getLastPathSegment();
        com.google.android.exoplayer2.source.MediaSource mediaSource;
        if (lastPathSegment.contains("m3u8") || lastPathSegment.contains("m3u") || lastPathSegment.contains("M3U8") || lastPathSegment.contains("M3U")) {
            com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory playlistParserFactory = new com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory();
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(playlistParserFactory).createMediaSource(Uri.parse(resolvedUrl));
        } else if (lastPathSegment.contains("mpd") || lastPathSegment.contains("MPD")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(resolvedUrl));
        } else {
            // TS extractor flags 9 combine bits 1 and 8 of DefaultTsPayloadReaderFactory: allow
            // non-IDR keyframes and detect access units.
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(9);
            com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy();
            Uri uri = Uri.parse(resolvedUrl);
            // The progressive loader checks whether to keep loading every 1048576 bytes, that is,
            // every MiB.
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(uri);
        }
        // Checked again just before preparing, so a source built in this call is not prepared once
        // playback has been disabled.
        if (this.playbackEnabled) {
            this.player.prepare(mediaSource);
            this.player.setPlayWhenReady(true);
        }
    }

    /**
     * Rebuilds visibleChannels from allChannels with a case-insensitive substring match; for
     * example, the query "news" keeps "BBC News". An empty query changes nothing, so an earlier
     * filter stays in place, and channelCount and the counter text are not updated.
     */
    public final void filterChannels(String query) {
        try {
            if (query.length() != 0) {
                this.visibleChannels.clear();
                for (Channel2 channel : this.allChannels) {
                    if (channel.name.toLowerCase().contains(query.toLowerCase())) {
                        this.visibleChannels.add(channel);
                    }
                }
                this.channelAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds ChannelRepository.favouriteChannelNames from the store for the current loginToken.
     * Pass "yes", in any case, to also refresh the channel list; onCreate passes "no" because
     * channelAdapter does not exist until loadCategories runs.
     */
    public final void refreshFavourites(String updateUI) {
        try {
            if (favouritesStore != null) {
                ChannelRepository.favouriteChannelNames.clear();
                Log.d("M3uClassicExoLiveTvBoxA", "updateFavouriteChNameList: clear...");
                for (String fav : favouritesStore.getAll()) {
                    try {
                        if (fav.startsWith(AppConfig.loginToken) && Channel2.byName.get(fav.substring(AppConfig.loginToken.length())) != null) {
                            ChannelRepository.favouriteChannelNames.add(Channel2.byName.get(fav.substring(AppConfig.loginToken.length())).name);
                            Log.d("M3uClassicExoLiveTvBoxA", "updateFavouriteChNameList: please...");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (updateUI.equalsIgnoreCase("yes")) {
                Log.d("M3uClassicExoLiveTvBoxA", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteChannelNames.size());
                channelAdapter.notifyDataSetChanged();
                this.channelList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isTablet decides the window flags; HomeActivity's TV check decides the layout and
        // adapters here and in later methods.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("M3uClassicExoLiveTvBoxA", "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        setContentView(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? R.layout.activity_m3u_tv_box_exo_tv_player_tv : R.layout.activity_m3u_tv_box_exo_tv_player);

        // Tablets also hide the action bar and enter immersive mode; both branches keep the screen
        // on and set the fullscreen window flag.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            applyImmersiveMode();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            topLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorSettingBackground));
        } catch (Exception e) {
            topLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("M3uClassicExoLiveTvBoxA", "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("M3uClassicExoLiveTvBoxA", "Height: " + screenHeight);

        // Snap near-standard heights to 1080 / 720
        if (screenHeight > 1000 && screenHeight < 1400) {
            // Example: a reported height of 1200 becomes 1080 and 768 becomes 720; values outside
            // both ranges stay as reported.
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("M3uClassicExoLiveTvBoxA", "Width: " + screenWidth);
        // Widths get the same treatment: 1900 becomes 1920 and 1300 becomes 1280.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        // Both EPG adapters are given the same epgEntries vector that epgProgressRunnable reads,
        // so the list and the progress bar describe the same programmes.
        shortEpgList = (ListView) findViewById(R.id.short_epg);
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            shortEpgTvAdapter = new EpgAdapterTv(this.epgEntries, this);
            shortEpgList.setAdapter(shortEpgTvAdapter);
        } else {
            shortEpgAdapter = new EpgAdapter2(this.epgEntries, this);
            shortEpgList.setAdapter(shortEpgAdapter);
        }
        // Kept out of D-pad focus so navigation moves between the category and channel lists.
        shortEpgList.setFocusable(false);
        playingSampleImage = (ImageView) findViewById(R.id.playing_sample_img);
        epgSampleImage = (ImageView) findViewById(R.id.epg_sample_img);

        try {
            searchButton = (Button) findViewById(R.id.search_button);
            favouriteButton = (Button) findViewById(R.id.favourite_button);
            searchButton.setOnClickListener(new SearchButtonClickListener(this));
            searchButton.setOnKeyListener(new SearchButtonKeyListener(this));

            // currentChannel is still null during onCreate, so the favourite button's label is
            // first set by playChannel.
            if (currentChannel != null && favouritesStore != null) {
                if (favouritesStore.getAll().contains(AppConfig.loginToken + currentChannel.name)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }

            favouriteButton.setOnClickListener(new FavouriteButtonClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView viewingChannel = (TextView) findViewById(R.id.viewing_channel_program);
        TextView viewingService = (TextView) findViewById(R.id.viewing_channel_desc);

        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelsCountText = (TextView) findViewById(R.id.channels_count);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullName = (TextView) findViewById(R.id.channel_full_name);
        TextView currentChannelProgram = (TextView) findViewById(R.id.channel_full_program);

        categoryTitle = (TextView) findViewById(R.id.channels_category);

        TextView currentProgramTimes = (TextView) findViewById(R.id.current_program_date_time);
        TextView nextChannelProgram = (TextView) findViewById(R.id.channel_next_full_program);
        TextView nextProgramTimes = (TextView) findViewById(R.id.next_program_date_time);

        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        secondaryProgressBar = (SeekBar) findViewById(R.id.progressBar2);
        secondaryProgressBar.setProgress(0);
        secondaryProgressBar.setMax(100);

        progressCalculator = new ProgressCalculator();

        seekForwardSeconds = 0;
        seekBackwardSeconds = 0;
        seekingForward = false;
        seekingBackward = false;
        secondsForwardText = (TextView) findViewById(R.id.sec_forward);
        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);

        try {
            this.keepChannelFocus = false;
            this.resumeBlocked = false;
            this.favouriteCategorySelected = false;
            this.playbackEnabled = true;
            this.categoryInitialized = false;

            // The static store outlives this activity and is reused by later instances, while a
            // new history store is created for each instance.
            if (favouritesStore == null) {
                favouritesStore = new FavouritesStore(this);
            }
            recentStore = new HistoryStore(this);
            // "no" skips the list refresh because channelAdapter is built only in loadCategories.
            refreshFavourites("no");
            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            Log.d("M3uClassicExoLiveTvBoxA", "onCreate: " + screenWidth * 9 / 16);

            // The surface stays out of focus while windowed; enterFullscreen makes it focusable
            // and focused.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);

            // A tap on the video toggles between the windowed and fullscreen layouts.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!fullscreen) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }
                }
            });
            categoryList = (ListView) findViewById(R.id.cat_list);
            channelList = (ListView) findViewById(R.id.chan_list);
            categoryLayout = (RelativeLayout) findViewById(R.id.cat_list_layout);

            sampleImage = (ImageView) findViewById(R.id.sample_img);
            channelResolutionText = (TextView) findViewById(R.id.channel_resolution);
            videoViewLayout = (RelativeLayout) findViewById(R.id.video_view_rl);

            this.revealVideoLayout = false;

            try {
                clockView = (TextView) findViewById(R.id.vod_date_time);
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                clockView.setText(dateFormat.format(cal.getTime()));
                // Starts the 20-second clock loop; the text set just above covers the first
                // interval.
                new Handler().postDelayed(clockRunnable, 20000L);
            } catch (Exception e) {
                e.printStackTrace();
            }

            new SimpleDateFormat(dateFormatPattern);
            new SimpleDateFormat(timeFormatPattern);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // ZoneId needs API 26, so on older devices both zone fields stay null.
                this.serverZone = ZoneId.of(AppConfig.timeZone);
                this.deviceZone = ZoneId.of(TimeZone.getDefault().getID());
                DateTimeFormatter.ofPattern(timeFormatPattern);
                DateTimeFormatter.ofPattern(dateFormatPattern);
                Log.d("M3uClassicExoLiveTvBoxA", "onCreate: " + AppConfig.timeZone + " " + this.serverZone + " " + this.deviceZone);
            }
            categoryList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // DPAD_RIGHT and DPAD_LEFT both close the category panel
                    // and put focus on the first channel.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            // Briefly make the buttons unfocusable so focus moves into the channel list
                            searchButton.setFocusable(false);
                            favouriteButton.setFocusable(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searchButton.setFocusable(true);
                                    favouriteButton.setFocusable(true);
                                }
                            }, 500L);

                            Log.d("M3uClassicExoLiveTvBoxA", "onKey: calls");

                            channelList.setSelection(0);
                            channelList.requestFocus();
                            categoryLayout.setVisibility(View.GONE);
                            Animation zoomout = AnimationUtils.loadAnimation(M3uTvBoxExoTvPlayerActivity.this.getApplicationContext(), R.anim.tvlist_zoom_out);
                            Animation catAnim = AnimationUtils.loadAnimation(M3uTvBoxExoTvPlayerActivity.this.getApplicationContext(), R.anim.bottom_down);
                            categoryLayout.startAnimation(catAnim);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            Log.d("M3uClassicExoLiveTvBoxA", "onKey: calls");

                            channelList.setSelection(0);
                            channelList.requestFocus();
                            categoryLayout.setVisibility(View.GONE);
                            Animation zoomout = AnimationUtils.loadAnimation(M3uTvBoxExoTvPlayerActivity.this.getApplicationContext(), R.anim.tvlist_zoom_out);
                            Animation catAnim = AnimationUtils.loadAnimation(M3uTvBoxExoTvPlayerActivity.this.getApplicationContext(), R.anim.bottom_down);
                            categoryLayout.startAnimation(catAnim);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Returning false lets the list's own key handling run after this code.
                    return false;
                }
            });

            channelList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // LEFT toggles the category panel while windowed; in fullscreen the key is
                    // passed on unhandled.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            if (M3uTvBoxExoTvPlayerActivity.this.fullscreen) {
                                return false;
                            }
                            if (M3uTvBoxExoTvPlayerActivity.this.categoryLayout.getVisibility() == View.VISIBLE) {
                                M3uTvBoxExoTvPlayerActivity.this.categoryLayout.setVisibility(View.GONE);
                                Animation zoomout = AnimationUtils.loadAnimation(M3uTvBoxExoTvPlayerActivity.this.getApplicationContext(), R.anim.tvlist_zoom_out);
                                Animation catAnim = AnimationUtils.loadAnimation(M3uTvBoxExoTvPlayerActivity.this.getApplicationContext(), R.anim.bottom_down);
                                M3uTvBoxExoTvPlayerActivity.this.categoryLayout.startAnimation(catAnim);
                            } else {
                                M3uTvBoxExoTvPlayerActivity.this.categoryLayout.setVisibility(View.VISIBLE);
                                Animation catAnim = AnimationUtils.loadAnimation(M3uTvBoxExoTvPlayerActivity.this.getApplicationContext(), R.anim.tvlist_zoom_in);
                                catAnim = AnimationUtils.loadAnimation(M3uTvBoxExoTvPlayerActivity.this.getApplicationContext(), R.anim.bottom_up);
                                M3uTvBoxExoTvPlayerActivity.this.categoryLayout.startAnimation(catAnim);
                                M3uTvBoxExoTvPlayerActivity.this.categoryList.requestFocus();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            // UP and DOWN record the direction and start or extend the EPG image
                            // debounce; returning false below still lets the list move its
                            // selection.
                            M3uTvBoxExoTvPlayerActivity.this.lastKeyAction = M3uTvBoxExoTvPlayerActivity.this.keyDownAction;
                            // While the image is visible only the timestamp moves, so one
                            // epgHideRunnable loop runs at a time.
                            if (M3uTvBoxExoTvPlayerActivity.this.epgSampleImage.getVisibility() == View.VISIBLE) {
                                M3uTvBoxExoTvPlayerActivity.this.epgShownAt = SystemClock.uptimeMillis();
                            } else {
                                M3uTvBoxExoTvPlayerActivity.this.epgHidden = false;
                                new Handler().postDelayed(M3uTvBoxExoTvPlayerActivity.this.epgHideRunnable, 100L);
                                M3uTvBoxExoTvPlayerActivity.this.epgShownAt = SystemClock.uptimeMillis();
                                M3uTvBoxExoTvPlayerActivity.this.epgSampleImage.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            M3uTvBoxExoTvPlayerActivity.this.lastKeyAction = M3uTvBoxExoTvPlayerActivity.this.keyUpAction;
                            if (M3uTvBoxExoTvPlayerActivity.this.epgSampleImage.getVisibility() == View.VISIBLE) {
                                M3uTvBoxExoTvPlayerActivity.this.epgShownAt = SystemClock.uptimeMillis();
                            } else {
                                M3uTvBoxExoTvPlayerActivity.this.epgHidden = false;
                                new Handler().postDelayed(M3uTvBoxExoTvPlayerActivity.this.epgHideRunnable, 100L);
                                M3uTvBoxExoTvPlayerActivity.this.epgShownAt = SystemClock.uptimeMillis();
                                M3uTvBoxExoTvPlayerActivity.this.epgSampleImage.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            // Both lists are emptied before loadCategories refills them from the first group.
            visibleChannels.clear();
            allChannels.clear();
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                categoryList.setAdapter(new ChannelCategoryAdapter(this, ChannelRepository.getCategoryNames()));
            } else {
                categoryList.setAdapter(new CategoryAdapter2(this, ChannelRepository.getCategoryNames()));
            }
            Log.d("M3uClassicExoLiveTvBoxA", "Fresh Load: 5");
            // loadCategories builds channelAdapter and starts playing the first channel of group
            // 0.
            loadCategories();
            // The EPG progress loop first runs 3 seconds after creation and then every 8 seconds.
            new Handler().postDelayed(epgProgressRunnable, 3000L);
            categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Log.d("M3uClassicExoLiveTvBoxA", "onItemSelected: catlist...");
                        TextView catname = (TextView) view.findViewById(R.id.cat_name);
                        if (catname != null && M3uTvBoxExoTvPlayerActivity.this.categoryTitle != null) {
                            // Row 0 gets a fixed title; the other rows copy the text of their
                            // cat_name view.
                            if (position == 0) {
                                M3uTvBoxExoTvPlayerActivity.this.categoryTitle.setText("Favourite");
                            } else {
                                M3uTvBoxExoTvPlayerActivity.this.categoryTitle.setText("" + catname.getText().toString());
                            }
                        }
                        // The first selection comes from the initial layout, not from the user
                        if (M3uTvBoxExoTvPlayerActivity.this.categoryInitialized) {
                            M3uTvBoxExoTvPlayerActivity.this.categoryIndex = position;
                            // Selections are debounced. While sampleImage is visible only
                            // sampleShownAt moves; otherwise the image is shown and
                            // categoryLoadRunnable is started, which loads categoryIndex 500 to
                            // 600 ms after the last selection.
                            if (M3uTvBoxExoTvPlayerActivity.this.sampleImage.getVisibility() == View.VISIBLE) {
                                M3uTvBoxExoTvPlayerActivity.this.sampleShownAt = SystemClock.uptimeMillis();
                            } else {
                                M3uTvBoxExoTvPlayerActivity.this.sampleHidden = false;
                                new Handler().postDelayed(M3uTvBoxExoTvPlayerActivity.this.categoryLoadRunnable, 100L);
                                M3uTvBoxExoTvPlayerActivity.this.sampleShownAt = SystemClock.uptimeMillis();
                                M3uTvBoxExoTvPlayerActivity.this.sampleImage.setVisibility(View.VISIBLE);
                            }
                        }
                        M3uTvBoxExoTvPlayerActivity.this.categoryInitialized = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // In fullscreen a click only returns to the windowed layout.
                        if (M3uTvBoxExoTvPlayerActivity.this.fullscreen) {
                            M3uTvBoxExoTvPlayerActivity.this.exitFullscreen();
                            return;
                        }
                        if (M3uTvBoxExoTvPlayerActivity.this.channelClickBlocked) {
                            return;
                        }

                        Channel2 vodSeries = M3uTvBoxExoTvPlayerActivity.this.visibleChannels.get(position);
                        // Treated as the channel already playing when the names are equal,
                        // ignoring case.
                        if (vodSeries != null && M3uTvBoxExoTvPlayerActivity.this.currentChannel != null && M3uTvBoxExoTvPlayerActivity.this.currentChannel.name.equalsIgnoreCase(vodSeries.name)) {
                            // Clicking the channel already playing switches to fullscreen once it is ready
                            if (M3uTvBoxExoTvPlayerActivity.this.player.getPlaybackState() == 3) {
                                M3uTvBoxExoTvPlayerActivity.this.enterFullscreen();
                            }
                            return;
                        }

                        Log.d("Jorin", "ijkVideoView Starts ");
                        // channelIndex is set first because playChannel numbers the channel from
                        // it.
                        M3uTvBoxExoTvPlayerActivity.this.channelIndex = position;
                        Channel2 channelData = M3uTvBoxExoTvPlayerActivity.this.visibleChannels.get(position);
                        M3uTvBoxExoTvPlayerActivity.this.playChannel(channelData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Selection only tracks focus and updates the counter; playback starts on
                        // click.
                        Channel2 channel = M3uTvBoxExoTvPlayerActivity.this.visibleChannels.get(position);
                        M3uTvBoxExoTvPlayerActivity.this.selectedChannel = channel;

                        try {
                            // Rows are zero-based and the counter is one-based: the third row
                            // shows (3 / 40) when channelCount is 40.
                            channelPosition = position + 1;
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Channel2 selectedChannelData = M3uTvBoxExoTvPlayerActivity.this.selectedChannel;
                        M3uTvBoxExoTvPlayerActivity.this.viewingChannelText.setText(channel.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Returning true consumes long presses, so a long press on a row does not also act as
            // a click.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    return true;
                }
            });

            // Clicking a category loads it at once, with the same steps as categoryLoadRunnable
            // but without the debounce; in fullscreen, clicks are ignored.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (M3uTvBoxExoTvPlayerActivity.this.fullscreen) {
                            return;
                        }
                        M3uTvBoxExoTvPlayerActivity.this.categoryIndex = position;
                        M3uTvBoxExoTvPlayerActivity.this.loadingChannels = true;
                        M3uTvBoxExoTvPlayerActivity.this.visibleChannels.clear();
                        M3uTvBoxExoTvPlayerActivity.this.allChannels.clear();
                        // Position 0 is favourites, 1 is recently watched, the rest are channel groups
                        if (position == 0) {
                            ChannelRepository.favouriteChannelNames.clear();
                            M3uTvBoxExoTvPlayerActivity.this.favouriteCategorySelected = true;
                            M3uTvBoxExoTvPlayerActivity.this.recentCategorySelected = false;
                            for (String fav : M3uTvBoxExoTvPlayerActivity.favouritesStore.getAll()) {
                                try {
                                    if (fav.startsWith(AppConfig.loginToken)) {
                                        if (Channel2.byName.get(fav.substring(AppConfig.loginToken.length())) != null) {
                                            M3uTvBoxExoTvPlayerActivity.this.visibleChannels.add(Channel2.byName.get(fav.substring(AppConfig.loginToken.length())));
                                            M3uTvBoxExoTvPlayerActivity.this.allChannels.add(Channel2.byName.get(fav.substring(AppConfig.loginToken.length())));
                                            ChannelRepository.favouriteChannelNames.add(Channel2.byName.get(fav.substring(AppConfig.loginToken.length())).name);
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
                            M3uTvBoxExoTvPlayerActivity.this.favouriteCategorySelected = false;
                            M3uTvBoxExoTvPlayerActivity.this.recentCategorySelected = true;
                            Vector<String> history = recentStore.getAll();
                            for (int i = history.size() - 1; i >= 0; i--) {
                                String str = history.get(i);
                                if (str.startsWith(AppConfig.loginToken)) {
                                    if (Channel2.byName.get(str.substring(AppConfig.loginToken.length())) != null) {
                                        M3uTvBoxExoTvPlayerActivity.this.visibleChannels.add(Channel2.byName.get(str.substring(AppConfig.loginToken.length())));
                                        M3uTvBoxExoTvPlayerActivity.this.allChannels.add(Channel2.byName.get(str.substring(AppConfig.loginToken.length())));
                                    }
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            M3uTvBoxExoTvPlayerActivity.this.favouriteCategorySelected = false;
                            M3uTvBoxExoTvPlayerActivity.this.recentCategorySelected = false;
                            Log.d("M3uClassicExoLiveTvBoxA", "run: else called...");
                            // Same mapping as the debounced load: row 2 is group 0.
                            ChannelGroup channelCat = ChannelRepository.channelGroups.get(position - 2);
                            if (channelCat.name.toLowerCase().contains("adults") || channelCat.name.toLowerCase().contains("adult")
                                    || channelCat.name.toLowerCase().contains("top xxx")) {
                                M3uTvBoxExoTvPlayerActivity.this.showLockDialog(channelCat);
                            } else {
                                M3uTvBoxExoTvPlayerActivity.this.visibleChannels.addAll(channelCat.channels);
                                M3uTvBoxExoTvPlayerActivity.this.allChannels.addAll(channelCat.channels);
                                M3uTvBoxExoTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                M3uTvBoxExoTvPlayerActivity.this.channelList.invalidate();
                                M3uTvBoxExoTvPlayerActivity.this.channelList.setSelection(0);
                            }
                        }
                        try {
                            if (!M3uTvBoxExoTvPlayerActivity.this.visibleChannels.isEmpty()) {
                                M3uTvBoxExoTvPlayerActivity.this.selectedChannel = M3uTvBoxExoTvPlayerActivity.this.visibleChannels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            channelCount = visibleChannels.size();
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the first screen. It shows the category panel, selects row 2, fills both lists from
     * group 0, builds channelAdapter and plays that group's first channel. With no groups, the get
     * throws and is caught, and nothing plays.
     */
    public final void loadCategories() {
        try {
            this.visibleChannels.clear();
            this.allChannels.clear();

            this.categoryLayout.setVisibility(View.VISIBLE);
            Animation catAnim = AnimationUtils.loadAnimation(M3uTvBoxExoTvPlayerActivity.this.getApplicationContext(), R.anim.tvlist_zoom_in);
            catAnim = AnimationUtils.loadAnimation(M3uTvBoxExoTvPlayerActivity.this.getApplicationContext(), R.anim.bottom_up);
            this.categoryLayout.startAnimation(catAnim);
            this.categoryList.requestFocus();
            // Row 2 is the row of group 0, matching channelGroups.get(0) below. The first category
            // selection event is skipped through categoryInitialized, so it does not start a
            // second load.
            this.categoryList.setSelection(2);
            ChannelGroup defaultCat = ChannelRepository.channelGroups.get(0);
            this.visibleChannels.addAll(defaultCat.channels);
            this.allChannels.addAll(defaultCat.channels);
            this.channelCount = defaultCat.channels.size();
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                // The row layout depends on the TV check; both adapters are given visibleChannels.
                this.channelAdapter = new ChannelListAdapter(this, R.layout.text_item_androidtv, this.visibleChannels);
            } else {
                this.channelAdapter = new ChannelListAdapter(this, R.layout.text_item7, this.visibleChannels);
            }
            this.channelAdapter.notifyDataSetChanged();
            this.channelList.setAdapter(this.channelAdapter);
            if (!(defaultCat.channels == null || defaultCat.channels.isEmpty())) {
                this.channelIndex = 0;
                // channelIndex 0 makes the first channel show as number 1.
                playChannel(defaultCat.channels.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to a channel. It starts a worker that resolves the URL, then updates the sample
     * image, recents, favourite label, name and logo on the UI thread; playback itself begins
     * later in startPlayback. A null channel only clears pendingFullscreen.
     */
    public void playChannel(Channel2 channel) {
        if (channel != null) {
            if (secondaryProgressBar != null) {
                secondaryProgressBar.setProgress(0);
            }
            // The number shown is channelIndex + 1, read before anything changes; for example,
            // channelIndex 4 shows "5. Name".
            int pos = this.channelIndex + 1;
            // Cancels a pending replay of the previous current channel so it cannot start after
            // this switch.
            this.uiHandler.removeCallbacks(this.playCurrentRunnable);

            // The stream URL is resolved off the UI thread, playback starts once it is known
            new Thread(new ResolveUrlTask(this, channel.url)).start();

            Log.d("Jorin", "ijkVideoView Actually Starts ");
            // currentChannel is set in the same UI-thread turn that started the worker. The
            // worker's callback runs later on the UI thread, so it compares its URL with this
            // channel or a newer one.
            this.currentChannel = channel;
            try {
                if (playingSampleImage.getVisibility() == View.VISIBLE) {
                    playingSampleShownAt = SystemClock.uptimeMillis();
                } else {
                    playingSampleHidden = false;
                    new Handler().postDelayed(sampleHideRunnable, 100L);
                    playingSampleShownAt = SystemClock.uptimeMillis();
                    playingSampleImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Adds the name to the recents for the current loginToken; a channel that is
                // already there keeps its place.
                addToRecents(channel.name);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The button offers removal when the store holds loginToken plus this name, and
                // adding otherwise.
                if (currentChannel != null && favouritesStore != null) {
                    if (favouritesStore.getAll().contains(AppConfig.loginToken + currentChannel.name)) {
                        favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                    } else {
                        favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            channelFullName.setText(pos + ". " + channel.name);
            try {
                // An empty logo string shows the placeholder; otherwise Glide loads the logo URL
                // and shows the placeholder while loading and on error.
                if (channel.logo.isEmpty()) {
                    com.bumptech.glide.Glide.with(M3uTvBoxExoTvPlayerActivity.this).load(Integer.valueOf(R.drawable.placefinal2)).into(channelFullLogo);
                } else {
                    ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(M3uTvBoxExoTvPlayerActivity.this).load(channel.logo).placeholder(R.drawable.placefinal2)).error(R.drawable.placefinal2)).into(channelFullLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (this.pendingFullscreen) {
                enterFullscreen();
            }
            Log.d("Jorin", "at the end of play ");
        }
        this.pendingFullscreen = false;
    }

    /**
     * epgTimeFormat and epgProgressRunnable are built here because the runnable refers to the
     * instance; onCreate posts it for the first time.
     */
    public M3uTvBoxExoTvPlayerActivity() {
        new SimpleDateFormat(timeFormatPattern);
        epgTimeFormat = new SimpleDateFormat(timeFormatPattern);
        // Updates the progress of the current EPG programme every 8 seconds
        epgProgressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the first EPG entry is used, as the current programme; its start and
                    // end texts are parsed as HH:mm.
                    if (M3uTvBoxExoTvPlayerActivity.this.currentChannel != null && M3uTvBoxExoTvPlayerActivity.this.epgEntries != null && !M3uTvBoxExoTvPlayerActivity.this.epgEntries.isEmpty()) {
                        Calendar now = Calendar.getInstance();
                        if (M3uTvBoxExoTvPlayerActivity.this.epgEntries.get(0).end.equalsIgnoreCase(M3uTvBoxExoTvPlayerActivity.this.epgTimeFormat.format(now.getTime()))) {
                            Log.d("M3uClassicExoLiveTvBoxA", "run: update please...");
                            int sdkInt = Build.VERSION.SDK_INT;
                        }
                        if (!M3uTvBoxExoTvPlayerActivity.this.epgEntries.isEmpty()) {
                            M3uTvBoxExoTvPlayerActivity.this.programStartText = String.valueOf(M3uTvBoxExoTvPlayerActivity.this.epgEntries.get(0).start);
                            M3uTvBoxExoTvPlayerActivity.this.currentTimeText = M3uTvBoxExoTvPlayerActivity.this.epgTimeFormat.format(now.getTime());
                            M3uTvBoxExoTvPlayerActivity.this.programEndText = String.valueOf(M3uTvBoxExoTvPlayerActivity.this.epgEntries.get(0).end);
                            // HH:mm texts parse to times on the same base day, so differences
                            // between these dates are time-of-day differences in milliseconds.
                            Date serverEventStartDate = M3uTvBoxExoTvPlayerActivity.this.epgTimeFormat.parse(M3uTvBoxExoTvPlayerActivity.this.programStartText);
                            Date serverCurrentDate = M3uTvBoxExoTvPlayerActivity.this.epgTimeFormat.parse(M3uTvBoxExoTvPlayerActivity.this.currentTimeText);
                            Date programEnd = M3uTvBoxExoTvPlayerActivity.this.epgTimeFormat.parse(M3uTvBoxExoTvPlayerActivity.this.programEndText);
                            int progress;
                            // This branch adds a full day to both the elapsed time and the length
                            // before computing progress.
                            if ((M3uTvBoxExoTvPlayerActivity.this.programStartText.contains("PM") || M3uTvBoxExoTvPlayerActivity.this.programStartText.contains("pm")) && (M3uTvBoxExoTvPlayerActivity.this.currentTimeText.contains("AM") || M3uTvBoxExoTvPlayerActivity.this.currentTimeText.contains("am"))) {
                                // The programme started before midnight and it is now past midnight
                                long duration = serverEventStartDate.getTime() - serverCurrentDate.getTime();
                                int hours = (int) (duration / 3600000L);
                                int minutes = (int) (duration / 60000L) % 60;
                                long seconds = (int) (duration / 1000L) % 60;
                                long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds + 86400L;
                                duration = programEnd.getTime() - serverEventStartDate.getTime();
                                int endHours = (int) (duration / 3600000L);
                                int endMinutes = (int) (duration / 60000L) % 60;
                                long endSeconds = (int) (duration / 1000L) % 60;
                                long eventEndMillis = (TimeUnit.HOURS.toSeconds(endHours) + TimeUnit.MINUTES.toSeconds(endMinutes) + endSeconds + 86400L) * 1000L;
                                long currentTimeMillis = elapsedSeconds * 1000L;
                                M3uTvBoxExoTvPlayerActivity.this.programOffsetMs = eventEndMillis;
                                progress = M3uTvBoxExoTvPlayerActivity.this.progressCalculator.calculate(currentTimeMillis, eventEndMillis);
                            } else {
                                // The elapsed time is split into hours, minutes and seconds and
                                // rebuilt in whole seconds. Example: start 20:00, now 20:30 and
                                // end 21:00 give 1800 s elapsed and a 3600 s length, so calculate
                                // receives 1800000 and 3600000.
                                long duration = serverCurrentDate.getTime() - serverEventStartDate.getTime();
                                int hours = (int) (duration / 3600000L);
                                int minutes = (int) (duration / 60000L) % 60;
                                long seconds = (int) (duration / 1000L) % 60;
                                long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                                duration = programEnd.getTime() - serverEventStartDate.getTime();
                                int endHours = (int) (duration / 3600000L);
                                int endMinutes = (int) (duration / 60000L) % 60;
                                long endSeconds = (int) (duration / 1000L) % 60;
                                long eventEndMillis = (TimeUnit.HOURS.toSeconds(endHours) + TimeUnit.MINUTES.toSeconds(endMinutes) + endSeconds) * 1000L;
                                long currentTimeMillis = elapsedSeconds * 1000L;
                                // Example: start 23:30 and end 00:30 give 00:30 - 23:30 = -23
                                // hours, so this branch runs. beforeMidnight is 30 minutes and the
                                // total is 30 + 30 = 60 minutes; at 00:10 the elapsed value is -23
                                // h 20 min, and adding one day gives 40 minutes.
                                if (eventEndMillis < 0L) {
                                    // The programme ends after midnight
                                    Date dayEnd = M3uTvBoxExoTvPlayerActivity.this.epgTimeFormat.parse("24:00");
                                    Date dayStart = M3uTvBoxExoTvPlayerActivity.this.epgTimeFormat.parse("00:00");
                                    long beforeMidnight = dayEnd.getTime() - serverEventStartDate.getTime();
                                    long totalEventDuration = programEnd.getTime() - dayStart.getTime() + beforeMidnight;
                                    // After midnight the current time of day is earlier than the start.
                                    if (currentTimeMillis < 0L) {
                                        currentTimeMillis += TimeUnit.DAYS.toMillis(1);
                                    }
                                    M3uTvBoxExoTvPlayerActivity.this.programOffsetMs = totalEventDuration;
                                    progress = M3uTvBoxExoTvPlayerActivity.this.progressCalculator.calculate(currentTimeMillis, totalEventDuration);
                                } else {
                                    M3uTvBoxExoTvPlayerActivity.this.programOffsetMs = eventEndMillis;
                                    progress = M3uTvBoxExoTvPlayerActivity.this.progressCalculator.calculate(currentTimeMillis, eventEndMillis);
                                }
                            }
                            M3uTvBoxExoTvPlayerActivity.this.secondaryProgressBar.setProgress(progress);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The repost is outside the try, so the loop keeps running after a failed pass
                // until exiting is set.
                if (!M3uTvBoxExoTvPlayerActivity.this.exiting) {
                    new Handler().postDelayed(M3uTvBoxExoTvPlayerActivity.this.epgProgressRunnable, 8000L);
                }
            }
        };
    }

    /**
     * Entry point used by the search dialog's OK button.
     */
    public static void applySearch(M3uTvBoxExoTvPlayerActivity activity, String query) {
        activity.filterChannels(query);
    }

    /**
     * Moves to the next row of visibleChannels, or replays currentChannel when there is no next
     * row. Example: with 10 rows and channelIndex 9 the current channel restarts; from -1 with
     * rows present it plays row 0.
     */
    public void playNext() {
        try {
            Channel2 channel;
            if (this.channelIndex + 1 < this.visibleChannels.size()) {
                this.channelIndex++;
                channel = this.visibleChannels.get(this.channelIndex);
            } else {
                channel = this.currentChannel;
            }

            playChannel(channel);
            // In fullscreen the info overlay is shown or its hide timer extended, the same steps
            // as showControls.
            if (this.fullscreen) {
                if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
                    this.controlsShownAt = SystemClock.uptimeMillis();
                } else {
                    this.controlsHidden = false;
                    new Handler().postDelayed(this.controlsHideRunnable, 1000L);
                    this.controlsShownAt = SystemClock.uptimeMillis();
                    this.channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors playNext: on row 0, or before any play, it replays currentChannel.
     */
    public void playPrevious() {
        try {
            Channel2 channel;
            if (this.channelIndex - 1 >= 0) {
                this.channelIndex--;
                channel = this.visibleChannels.get(this.channelIndex);
            } else {
                channel = this.currentChannel;
            }
            playChannel(channel);
            if (this.fullscreen) {
                if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
                    this.controlsShownAt = SystemClock.uptimeMillis();
                } else {
                    this.controlsHidden = false;
                    new Handler().postDelayed(this.controlsHideRunnable, 1000L);
                    this.controlsShownAt = SystemClock.uptimeMillis();
                    this.channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the info overlay for at least 5 seconds. A new hide loop is posted only when the
     * overlay was hidden, so one loop runs at a time.
     */
    public final void showControls() {
        try {
            if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
                this.controlsShownAt = SystemClock.uptimeMillis();
            } else {
                this.controlsHidden = false;
                new Handler().postDelayed(this.controlsHideRunnable, 1000L);
                this.controlsShownAt = SystemClock.uptimeMillis();
                this.channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a search dialog. OK with text dismisses it and filters the current category through
     * applySearch; OK with no text shows a toast and keeps the dialog open.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            View inflate;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                inflate = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                inflate = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }

            final EditText editText = (EditText) inflate.findViewById(R.id.search_et);
            Button button = (Button) inflate.findViewById(R.id.search_ok_button);
            Button button2 = (Button) inflate.findViewById(R.id.search_cancel_button);
            // Feature 1 is Window.FEATURE_NO_TITLE, which has to be requested before
            // setContentView.
            dialog.requestWindowFeature(1);
            dialog.setContentView(inflate);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editText != null && editText.getText().toString().isEmpty()) {
                        Toast.makeText(M3uTvBoxExoTvPlayerActivity.this, M3uTvBoxExoTvPlayerActivity.this.getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        M3uTvBoxExoTvPlayerActivity.applySearch(M3uTvBoxExoTvPlayerActivity.this, editText.getText().toString());
                    }
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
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
     * Asks for the parental PIN before a locked group is listed. An empty field or a wrong PIN
     * shows a toast and keeps the dialog open. A PIN equal to AppConfig.parentPassword appends the
     * group's rows to both lists, which the caller cleared; Cancel leaves the lists empty.
     */
    public void showLockDialog(final ChannelGroup category) {
        try {
            final Dialog dialog = new Dialog(this);
            View inflate = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText editText = (EditText) inflate.findViewById(R.id.lock_et);
            Button button = (Button) inflate.findViewById(R.id.lock_ok_button);
            Button button2 = (Button) inflate.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(1);
            dialog.setContentView(inflate);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editText.getText().toString().compareTo("") == 0 || editText.getText().toString().isEmpty()) {
                        Toast toast = Toast.makeText(M3uTvBoxExoTvPlayerActivity.this, M3uTvBoxExoTvPlayerActivity.this.getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (editText.getText().toString().equals(AppConfig.parentPassword)) {
                        // Correct parental PIN: show the locked group's channels
                        visibleChannels.addAll(category.channels);
                        allChannels.addAll(category.channels);
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        Toast toast = Toast.makeText(M3uTvBoxExoTvPlayerActivity.this, M3uTvBoxExoTvPlayerActivity.this.getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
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

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleWrapper before it is attached, so resources and
        // strings come from the wrapped context.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * Stores loginToken plus the name unless that exact entry exists, so repeated plays neither
     * move nor duplicate it.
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

    // Follows one HTTP redirect manually and returns the final stream URL
    public String resolveRedirect(String originalUrl) {
        // Blocking network call, run on the worker thread from ResolveUrlTask. Any exception, such
        // as a failed connection or a missing Location header, returns the original URL so
        // playback still tries it.
        HttpURLConnection conn = null;
        try {
            String resolvedUrl = originalUrl;
            URL url = new URL(originalUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "cardimumtea");
            // Automatic following is off so the redirect status and Location header can be read
            // here.
            conn.setInstanceFollowRedirects(false);
            conn.connect();
            conn.setReadTimeout(5000);
            // getResponseCode sends the request and blocks until the status line arrives.
            int status = conn.getResponseCode();
            Log.v("M3uClassicExoLiveTvBoxA", " - Status: " + status);
            switch (status) {
                case 200:
                    break;
                case 301:
                case 302:
                case 303:
                    String location = conn.getHeaderField("Location");
                    if (location.startsWith("/")) {
                        location = url.getProtocol() + "://" + url.getHost() + (url.getPort() != -1 ? ":" + url.getPort() : "") + location;
                    }
                    resolvedUrl = location;
                    break;
                // Any other status, including 307 and 308, keeps the original URL.
                default:
                    Log.d("M3uClassicExoLiveTvBoxA", "- default call...");
                    resolvedUrl = originalUrl;
                    break;
            }
            conn.disconnect();
            return resolvedUrl;
        } catch (Exception e) {
            e.printStackTrace();
            if (conn != null) {
                conn.disconnect();
            }
            return originalUrl;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("M3uClassicExoLiveTvBoxA", "onActivityResult req=" + requestCode + ", res=" + resultCode);

        // For request code 12219, resumeBlocked is cleared, playback is re-enabled and the current
        // channel is started again.
        if (requestCode == 12219) {
            this.resumeBlocked = false;
            this.playbackEnabled = true;
            playChannel(this.currentChannel);
        }
    }

    @Override
    public void onDestroy() {
        // exiting is set first so the clock and EPG loops stop at their next run.
        this.exiting = true;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // In fullscreen, UP plays the next row and DOWN the previous one; these keys still reach
        // the default handling afterwards.
        if (keycode == KeyEvent.KEYCODE_DPAD_UP && this.fullscreen) {
            playNext();
        } else if (keycode == KeyEvent.KEYCODE_DPAD_DOWN && this.fullscreen) {
            playPrevious();
        } else if (keycode == KeyEvent.KEYCODE_BACK) {
            if (this.fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            }

            if (categoryLayout.getVisibility() == View.VISIBLE) {
                try {
                    Log.d("M3uClassicExoLiveTvBoxA", "onKey: calls");

                    channelList.setSelection(0);
                    channelList.requestFocus();
                    categoryLayout.setVisibility(View.GONE);
                    Animation zoomout = AnimationUtils.loadAnimation(M3uTvBoxExoTvPlayerActivity.this.getApplicationContext(), R.anim.tvlist_zoom_out);
                    Animation catAnim = AnimationUtils.loadAnimation(M3uTvBoxExoTvPlayerActivity.this.getApplicationContext(), R.anim.bottom_down);
                    categoryLayout.startAnimation(catAnim);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            // After finish, the key also goes to super.onKeyDown.
            finish();
        }
        return super.onKeyDown(keycode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending replay, then clears playbackEnabled and releases the player; a
        // redirect result that arrives later is dropped in startPlayback.
        this.uiHandler.removeCallbacks(this.playCurrentRunnable);
        try {
            this.playbackEnabled = false;
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Unless blocked, replays the channel that was playing before the stop, since onPause
        // released the player. playbackEnabled is set first so startPlayback builds the player
        // when the resolved URL arrives.
        if (!this.resumeBlocked) {
            Channel2 channel = this.currentChannel;
            if (channel != null) {
                this.playbackEnabled = true;
                playChannel(channel);
            }
            Log.d("M3uClassicExoLiveTvBoxA", "onRestart: called");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables playback only; the player is rebuilt by the next startPlayback call, for
        // example the one that onRestart triggers.
        this.playbackEnabled = true;
    }

    /**
     * Expands the surface and its container to fill the parent, gives the surface focus, takes
     * focus away from both lists and shows the info overlay for at least 5 seconds.
     */
    public void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        // -1 is MATCH_PARENT for both dimensions.
        surfaceParams.width = -1;
        surfaceParams.height = -1;
        surfaceParams.alignWithParent = true;
        surfaceParams.leftMargin = 0;
        surfaceParams.topMargin = 0;
        surfaceParams.rightMargin = 0;

        surfaceView.setLayoutParams(surfaceParams);
        // Focus moves to the surface while both lists become unfocusable, so the lists no longer
        // take D-pad keys.
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();

        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        videoParams.width = -1;
        videoParams.height = -1;
        videoParams.alignWithParent = true;
        videoParams.leftMargin = 0;
        videoParams.topMargin = 0;
        videoParams.rightMargin = 0;
        videoViewLayout.setLayoutParams(videoParams);

        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        fullscreen = true;

        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            controlsShownAt = SystemClock.uptimeMillis();
        } else {
            controlsHidden = false;
            new Handler().postDelayed(controlsHideRunnable, 1000L);
            controlsShownAt = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }

        applyImmersiveMode();
    }

    public final void onControlsHidden() {
    }

    /**
     * Returns to the windowed layout. It restores the list selection to the playing row unless
     * keepChannelFocus is set, sizes the surface and its container for the device type, hides the
     * info overlay and gives focus back to the channel list.
     */
    public void exitFullscreen() {
        if (!keepChannelFocus) {
            try {
                if (channelIndex < visibleChannels.size()) {
                    channelList.setSelection(channelIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        keepChannelFocus = false;
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            // The windowed size on TV is 515 by 290 dp, converted with the display density;
            // density 2.0 gives 1030 by 580 pixels.
            surfaceParams.width = (int) (metrics.density * 515.0F);
            surfaceParams.height = (int) (metrics.density * 290.0F);

            channelInfoLayout.setVisibility(View.GONE);

            surfaceView.setLayoutParams(surfaceParams);
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);

            RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            videoParams.width = (int) (displayMetrics.density * 515.0F);
            videoParams.height = (int) (displayMetrics.density * 290.0F);
            videoViewLayout.setLayoutParams(videoParams);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            // Other devices use 622 by 350 dp; at density 1.5 that is 933 by 525 pixels.
            surfaceParams.width = (int) (metrics.density * 622.0F);
            surfaceParams.height = (int) (metrics.density * 350.0F);

            channelInfoLayout.setVisibility(View.GONE);

            surfaceView.setLayoutParams(surfaceParams);
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);

            RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            videoParams.width = (int) (displayMetrics.density * 622.0F);
            videoParams.height = (int) (displayMetrics.density * 350.0F);
            videoViewLayout.setLayoutParams(videoParams);
        }

        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        fullscreen = false;
        channelList.requestFocus();
        applyImmersiveMode();
    }

    public void applyImmersiveMode() {
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Worker task started by playChannel: it resolves one redirect off the UI thread and hands the
     * result to startPlayback on the UI thread.
     */
    public class ResolveUrlTask implements Runnable {
        public M3uTvBoxExoTvPlayerActivity activity;
        public String url;

        public ResolveUrlTask(M3uTvBoxExoTvPlayerActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void run() {
            final String resolved = M3uTvBoxExoTvPlayerActivity.this.resolveRedirect(this.url);
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Channel2 current = M3uTvBoxExoTvPlayerActivity.this.currentChannel;
                    // The result is dropped when currentChannel's URL differs from the one this
                    // task resolved, so after a quick switch from A to B only B's result starts
                    // playback. The comparison uses the original URL, not the resolved one.
                    if (current != null && ResolveUrlTask.this.url != null && !ResolveUrlTask.this.url.equals(current.url)) {
                        return;
                    }
                    M3uTvBoxExoTvPlayerActivity.this.startPlayback(resolved);
                }
            });
        }
    }
}
