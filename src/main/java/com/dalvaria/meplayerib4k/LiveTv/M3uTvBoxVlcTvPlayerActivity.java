/*
 * Plays live TV channels with LibVLC on a SurfaceView that switches between a small embedded
 * player and fullscreen, next to a category list and a channel list. onCreate wires the views and
 * listeners, fills the category list, loads the first channel group into two vectors and plays its
 * first channel: allChannels holds the whole current category and filteredChannels holds what the
 * channel list shows. Playback goes playChannel → RedirectResolver on a new thread →
 * resolveRedirect → back on the UI thread → startPlayback, which builds a new LibVLC and
 * MediaPlayer for each stream. Several Runnables act as debounce timers: each compares
 * SystemClock.uptimeMillis with a last-touch timestamp and posts itself again until a quiet period
 * passes, then hides an indicator or applies a category change. onPause releases the player and
 * sets playerPaused, which blocks startPlayback until onResume clears it and replays
 * currentChannel.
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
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
import app.live.adapters.CategoryAdapter2;
import app.live.adapters.ChannelCategoryAdapter;
import app.live.adapters.EpgAdapter2;
import app.live.adapters.EpgAdapterTv;
import app.live.adapter.ChannelListAdapter;
import app.live.listeners.FavouriteClickListener;
import app.live.listeners.SearchClickListener;
import app.live.listeners.SearchKeyListener;
import app.live.model.Channel2;
import app.live.model.ChannelGroup;
import app.live.model.EpgProgram;
import app.live.storage.FavouritesStore;
import app.live.storage.HistoryStore;

import com.dalvaria.meplayerib4k.HomeActivity;
import app.core.common.util.locale.LocaleWrapper;

import com.koringa.cloud.R;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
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

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Implements the LibVLC output callbacks so that startPlayback can register this activity on each
 * new player's video output, and onNewVideoLayout receives the visible video size to show in
 * resolutionText.
 */
public class M3uTvBoxVlcTvPlayerActivity extends  AppCompatActivity implements IVLCVout.Callback,
        IVLCVout.OnNewVideoLayoutListener   {

    static {
        new LinkedList<>();
    }

    /**
     * Set in onCreate from the default display, with readings near common sizes snapped to them (a
     * height of 1032 becomes 1080, a width of 1900 becomes 1920). enterFullscreen copies these
     * into surfaceWidth and surfaceHeight as the VLC window size. They are static, so every
     * instance sees the values from the latest onCreate.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Container of videoSurface; enterFullscreen and exitFullscreen resize it together with the
     * surface so the two keep the same bounds.
     */
    public RelativeLayout videoViewLayout;

    /**
     * True between enterFullscreen and exitFullscreen. While true, D-pad up and down in onKeyDown
     * switch channels, Back hides the banner or leaves fullscreen, a channel list click leaves
     * fullscreen, and category changes are ignored.
     */
    public boolean fullscreen = false;

    /**
     * The channel last passed to playChannel with a non-null value. RedirectResolver compares its
     * url with the one it resolved to decide whether the result may still start playback.
     */
    public Channel2 currentChannel;
    /**
     * The channel highlighted in the list; it changes on selection and on category load, without
     * starting playback.
     */
    public Channel2 selectedChannel;

    /**
     * Replaced by startPlayback on every stream. releasePlayer nulls libVlc but leaves this
     * reference in place, so code that must know whether a live player exists checks libVlc, not
     * this field.
     */
    public MediaPlayer mediaPlayer =null;

    /**
     * Set by the category handlers: index 0 turns favouritesSelected on, index 1 turns
     * recentSelected on, and any other index clears both.
     */
    public boolean recentSelected;
    public boolean favouritesSelected = false;

    /**
     * When true, clicks on the channel list are ignored before any channel lookup or playback.
     */
    public boolean busy = false;

    public SurfaceView videoSurface;

    /**
     * Visible video size last reported by onNewVideoLayout; either being 0 leaves resolutionText
     * empty.
     */
    public int videoLayoutWidth = 0;
    public int videoLayoutHeight = 0;

    // size handed to the VLC output window
    public int surfaceWidth;
    public int surfaceHeight;

    /**
     * Created once in onCreate when still null and then shared by all instances, since it is
     * static. Entries are AppConfig.loginToken followed by a channel name, so each login sees only
     * its own favourites after the prefix check.
     */
    public static FavouritesStore favourites = null;

    /**
     * Recently played channels, stored as AppConfig.loginToken followed by the channel name by
     * addRecent; recreated by each onCreate.
     */
    public HistoryStore recentStore;

    public RelativeLayout topLayout;

    /**
     * timePattern also builds epgFormat, so EPG start and end strings are read as 24-hour hours
     * and minutes.
     */
    public static String datePattern = "yyyy-MM-dd";
    public static String timePattern = "HH:mm";
    /**
     * Set in onCreate on API 26 and above only; on older versions both stay null.
     */
    public ZoneId sourceZone;
    public ZoneId localZone;


    /**
     * Filled once in onCreate; its densityDpi feeds the TV-device check in showSearchDialog,
     * loadDefaultCategory and exitFullscreen, and its density sizes the video container in
     * exitFullscreen.
     */
    public DisplayMetrics displayMetrics ;

    public UiModeManager uiModeManager ;
    /**
     * Read from a resource boolean in onCreate; only there does it decide which window flags are
     * set and whether the action bar is hidden.
     */
    public boolean isTablet;

    public TextView channelsCount;
    public TextView viewingChannelText;

    public ImageView channelLogo;
    public TextView channelName;
    public View channelInfoLayout;

    public Button searchButton;
    public Button favouriteButton;
    public boolean destroyed;
    /**
     * Timestamps in SystemClock.uptimeMillis, refreshed on each category move, D-pad key, channel
     * start and banner show; the matching debounce tasks measure the quiet period from them.
     */
    public long lastCategoryTouch;

    public long lastKeyTime;
    public long lastInfoTouch;
    public long lastControlsTouch;

    /**
     * Indicators shown while a burst of input lasts: playingSampleImage after each playChannel,
     * epgSampleImage after D-pad up or down on the channel list. Each is hidden by its task about
     * 500 ms after the last input.
     */
    public ImageView playingSampleImage;
    public ImageView epgSampleImage;

    /**
     * Each flag is set to false just before its task is first posted and to true when the task
     * hides its indicator; a task that finds input still recent posts itself again only while its
     * flag is false.
     */
    public boolean categoryTimedOut;
    public boolean keyPressTimedOut;
    public boolean infoTimedOut;

    /**
     * pendingKey records which of these two tags the last D-pad up or down on the channel list
     * set; hideEpgSampleTask reads it when the key burst ends.
     */
    public String keyUpTag = "keyUpPress";
    public String keyDownTag = "keyDownPress";
    public String pendingKey = "";

    /**
     * setKeepScreenOn is called on it for each new stream in startPlayback; onDestroy sets it to
     * null before releasing the player.
     */
    public SurfaceHolder surfaceHolder;
    /**
     * Non-null while a player exists: startPlayback creates it and releasePlayer releases and
     * nulls it. releasePlayer, enterFullscreen, exitFullscreen and the channel click handler all
     * use its null state as the test for a live player.
     */
    public LibVLC libVlc;
    public RelativeLayout categoryLayout;


    public TextView resolutionText;
    public TextView categoryLabel;
    public TextView dateTimeText;

    /**
     * filteredChannels backs channelAdapter and is the list that channelIndex, channelPosition and
     * the list row positions refer to. It is cleared and refilled in place, then the adapter is
     * notified, so the adapter never needs to be replaced after loadDefaultCategory.
     */
    public ListView categoryList;
    public Vector<Channel2> filteredChannels = new Vector();
    public ListView channelList;
    /**
     * The full content of the current category. filterChannels searches this copy, so a second
     * search starts again from the whole category instead of narrowing the first result. Every
     * category change clears and refills it together with filteredChannels.
     */
    public Vector<Channel2> allChannels = new Vector();

    /**
     * Parses and formats the EPG times. A string holding only hours and minutes parses to a time
     * on the first day of the epoch, so start, now and end are compared as times of day, which is
     * why epgUpdateTask handles programmes that span midnight separately.
     */
    public SimpleDateFormat epgFormat = new SimpleDateFormat(timePattern);
    /**
     * Created while the activity is built, so it posts to the main thread's looper. Only
     * playChannel uses it, to remove pending replayTask posts; the other delayed tasks are posted
     * through new Handler instances.
     */
    public Handler handler = new Handler();
    public ChannelListAdapter channelAdapter;
    /**
     * When true, the next playChannel call for a non-null channel enters fullscreen. playChannel
     * resets it to false at the end of each call, even when the channel is null.
     */
    public boolean autoPlayNext;
    /**
     * One listener instance, created with the activity and attached to every MediaPlayer that
     * startPlayback builds.
     */
    public MediaPlayer.EventListener eventListener = new M3uTvBoxVlcTvPlayerActivity.VlcEventListener(this);

    /**
     * Category row chosen: 0 is favourites, 1 is recent, and any n of 2 or more is
     * ChannelRepository.channelGroups.get(n - 2). For example, row 5 loads group 3.
     */
    public int selectedCategoryIndex;

    public boolean categoryChanged;

    /**
     * Cleared in onCreate. The first onItemSelected call on the category list only sets it to true
     * without loading anything, so that callback does not replace the channels loadDefaultCategory
     * has already loaded.
     */
    public boolean categoryReady;

    public M3uTvBoxVlcTvPlayerActivity() {
        new Handler();
        new SimpleDateFormat(timePattern);
    }

    /**
     * Static forwarding helper used by VlcEventListener to stop and free the player of a given
     * activity.
     */
    public static void releasePlayerOf(
            M3uTvBoxVlcTvPlayerActivity m3uTvBoxTvPlayerActivity) {
        m3uTvBoxTvPlayerActivity.releasePlayer();
    }

    /**
     * Static forwarding helper used by the search dialog's OK button to apply the typed text to
     * the channel list.
     */
    public static void filterChannelsOf(
            M3uTvBoxVlcTvPlayerActivity m3uTvBoxTvPlayerActivity,
            String currentSearch) {
        m3uTvBoxTvPlayerActivity.filterChannels(currentSearch);
    }

    /**
     * Static forwarding helper used by VlcEventListener when the player reports an error.
     */
    public static void onInfoHiddenOf(
            M3uTvBoxVlcTvPlayerActivity m3uTvBoxTvPlayerActivity) {
        m3uTvBoxTvPlayerActivity.onInfoHidden();
    }


    /**
     * When true, the next exitFullscreen leaves the list selection where it is instead of moving
     * it to channelIndex; exitFullscreen then resets it to false, so it affects one call.
     */
    public boolean suppressSelection = false;

    /**
     * Moves channelIndex forward by one within filteredChannels and plays that entry. At the last
     * entry the index stays and currentChannel is replayed: with 5 entries and channelIndex 4, 5 <
     * 5 fails. From -1, before any list pick, it moves to entry 0.
     */
    public void playNext() {
        try {
            Channel2 channelToPlay = currentChannel;
            if(channelIndex + 1 < filteredChannels.size()){
                channelIndex++;
                channelToPlay = filteredChannels.get(channelIndex);
            }
            playChannel(channelToPlay);

            // In fullscreen the info banner is shown on each switch. If it is already visible only
            // the timestamp moves; otherwise hideInfoTask is started, and since it checks once a
            // second and hides after 5000 ms without input, the banner goes about 5 to 6 seconds
            // after the last switch.
            if(fullscreen){
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastControlsTouch = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoTask, 1000L);
                    lastControlsTouch = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves channelIndex back by one and plays that entry. At index 0, and from -1, the check
     * fails and currentChannel is replayed instead.
     */
    public void playPrevious() {
        try {

            Channel2 channelToPlay = currentChannel;
            if(channelIndex - 1 >= 0){
                channelIndex--;
                channelToPlay = filteredChannels.get(channelIndex);
            }
            playChannel(channelToPlay);
            if(fullscreen){
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastControlsTouch = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoTask, 1000L);
                    lastControlsTouch = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops playback, removes this activity's output callback and detaches the views before
     * releasing the player and then LibVLC, which is the reverse of the order startPlayback builds
     * them in. Nulling libVlc makes a second call return at once. It is called before each new
     * stream, in onPause, in onDestroy and when a stream ends.
     */
    public final void releasePlayer() {
        if (libVlc == null){
            return;
        }
        mediaPlayer.stop();
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mediaPlayer.release();
        libVlc.release();
        libVlc = null;
    }


    /**
     * Sets the embedded VLC window size from a dp size converted with the display density: 515 by
     * 290 dp on TV devices, 622 by 350 dp otherwise. For example, density 2.0 on a non-TV device
     * gives 1244 by 700 pixels. These are the same dp sizes exitFullscreen gives the surface, so
     * the window and the view match.
     */
    public final void computeVideoSize() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                surfaceWidth = (int) (515 * metrics.density);
                surfaceHeight = (int) (290 * metrics.density);
            } else {
                surfaceWidth = (int) (622 * metrics.density);
                surfaceHeight = (int) (350 * metrics.density);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Shows a search dialog, with a different layout on TV devices. OK with text filters the
     * channel list and closes the dialog; OK with empty or whitespace-only text shows a message
     * and keeps it open; Cancel just closes it.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            View inflate = null;
            if(HomeActivity.isTvDevice(uiModeManager,displayMetrics.densityDpi)){
                inflate = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                inflate = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }
            EditText edittext = (EditText) inflate.findViewById(R.id.search_et);
            Button okButton = (Button) inflate.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) inflate.findViewById(R.id.search_cancel_button);

            // Window features must be requested before setContentView, so this call has to stay
            // ahead of the next line.
            dialog.requestWindowFeature(1);
            dialog.setContentView(inflate);

            // A failure to make the background transparent is only logged, so the dialog is still
            // shown.
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (edittext != null && edittext.getText().toString().trim().isEmpty()) {
                        AppCompatActivity m3uTvBoxTvPlayerActivity = M3uTvBoxVlcTvPlayerActivity.this;
                        Toast.makeText(m3uTvBoxTvPlayerActivity, m3uTvBoxTvPlayerActivity.getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The raw text is passed on, not the trimmed one, and filterChannels matches
                    // it as a substring, so leading or trailing spaces take part in the match: "
                    // news" does not match "Sports News".
                    M3uTvBoxVlcTvPlayerActivity.filterChannelsOf(M3uTvBoxVlcTvPlayerActivity.this, edittext.getText().toString());
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Asks for the parental pin before showing the channels of a locked category.
     */
    public void showLockDialog(final ChannelGroup cat) {
        // Used for categories whose names mark adult content. Callers have already cleared both
        // channel vectors, so until the right pin is entered the channel list stays empty.
        try {
            final Dialog dialog = new Dialog(this);
            View inflate = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            EditText edittext = (EditText) inflate.findViewById(R.id.lock_et);
            Button okButton = (Button) inflate.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) inflate.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(1);
            dialog.setContentView(inflate);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Empty or whitespace-only input shows a "field cannot be empty" message and
                    // keeps the dialog open.
                    if (!edittext.getText().toString().equals("") && !edittext.getText().toString().trim().isEmpty()) {
                        // The pin must equal AppConfig.parentPassword exactly, case and spaces
                        // included. On a match the category's channels are appended to both
                        // vectors, which the caller emptied, so they end up holding just this
                        // category, and the list is scrolled to the top.
                        if (edittext.getText().toString().equals(AppConfig.parentPassword)) {
                            filteredChannels.addAll(cat.channels);
                            allChannels.addAll(cat.channels);
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                                return;
                            }
                            return;
                        }
                        // A wrong pin shows a message and keeps the dialog open for another try,
                        // with the lists still empty.
                        Toast.makeText(M3uTvBoxVlcTvPlayerActivity.this, M3uTvBoxVlcTvPlayerActivity.this.getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(M3uTvBoxVlcTvPlayerActivity.this, M3uTvBoxVlcTvPlayerActivity.this.getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Stretches both the surface and its container to fill the parent with zero margins and moves
     * focus to the surface. The category and channel lists are made unfocusable so they no longer
     * consume the D-pad keys, which then reach onKeyDown's fullscreen handling for channel
     * switching.
     */
    public void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.videoSurface
                .getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        this.videoSurface.setLayoutParams(params);
        this.videoSurface.setFocusable(true);
        this.videoSurface.requestFocus();

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) this.videoViewLayout
                .getLayoutParams();
        params2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params2.alignWithParent = true;
        params2.leftMargin = 0;
        params2.topMargin = 0;
        params2.rightMargin = 0;
        this.videoViewLayout.setLayoutParams(params2);

        categoryList.setFocusable(false);
        channelList.setFocusable(false);

        fullscreen = true;
        try {
            // The VLC window takes the snapped screen size from onCreate, so a display reported as
            // 1032 pixels high renders into a 1080-high window.
            surfaceWidth = screenWidth;
            surfaceHeight = screenHeight;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The output is resized only when a player exists; otherwise the next startPlayback uses
        // surfaceWidth and surfaceHeight when it builds the output.
        if (libVlc != null) {
            mediaPlayer.getVLCVout().setWindowSize(surfaceWidth, surfaceHeight);
        }

        // Shows the info banner on entry and starts hideInfoTask, or only refreshes the timestamp
        // if the banner is already visible.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastControlsTouch = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            new Handler().postDelayed(hideInfoTask, 1000L);
            lastControlsTouch = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }

        // Hides the system bars again, as entering fullscreen can bring them back.
        applySystemUi();

    }



    /**
     * Loads ChannelRepository.channelGroups.get(0) as the starting category, builds channelAdapter
     * over filteredChannels and plays that group's first channel. It must run after videoSurface,
     * surfaceHolder and the lists are set up, because it plays a channel and attaches the adapter.
     */
    public final void loadDefaultCategory(){
        try {
            filteredChannels.clear();
            allChannels.clear();

            categoryLayout.setVisibility(View.VISIBLE);
            Animation scaleInAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.tvlist_zoom_in);
            Animation bottomUpAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.bottom_up);
            categoryLayout.startAnimation(bottomUpAnimation);
            categoryList.requestFocus();
            // Row 2 is group 0 under the category index mapping, since rows 0 and 1 are favourites
            // and recent, so the highlighted row matches the group loaded below.
            categoryList.setSelection(2);


            ChannelGroup cat = ChannelRepository.channelGroups.get(0);
            filteredChannels.addAll(cat.channels);

            allChannels.addAll(cat.channels);
            // channelsTotal is the second number of the "(position / total)" label.
            channelsTotal =  cat.channels.size();

            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                // The row layout depends on the TV-device check; both adapters are built over
                // filteredChannels itself, so later in-place changes to that vector show up after
                // notifyDataSetChanged.
                channelAdapter = new ChannelListAdapter(this, R.layout.text_item_androidtv, filteredChannels);
            } else {
                channelAdapter = new ChannelListAdapter(this, R.layout.text_item7, filteredChannels);
            }
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);

            // A null or empty group loads an empty list and plays nothing, leaving channelIndex
            // unchanged.
            if (null!= cat.channels && !cat.channels.isEmpty()) {
                channelIndex = 0;
                playChannel(cat.channels.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    public Runnable hideEpgSampleTask = new Runnable() {

        public void run() {
            try {
                // Debounce for D-pad up and down on the channel list: the task checks every 100 ms
                // and hides epgSampleImage once more than 500 ms have passed since lastKeyTime.
                // Example: keys at 0 and 300 ms give checks at 100, 200 and so on, and the first
                // one past 800 ms, at 900 ms, hides it.
                if (SystemClock.uptimeMillis() - lastKeyTime > 500) {
                    keyPressTimedOut = true;
                    epgSampleImage.setVisibility(View.GONE);
                    try {

                        if (pendingKey.equals(keyDownTag)) {
                            if (channelList != null) {
                                int position = channelList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if( filteredChannels !=null && !filteredChannels.isEmpty() ) {
                                        int maxPos = filteredChannels.size();
                                    }


                                } else {
                                    if( filteredChannels !=null && !filteredChannels.isEmpty() ) {
                                        int maxPos = filteredChannels.size();
                                    }

                                }
                            }

                        } else {
                            if (channelList != null) {
                                int position = channelList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if(filteredChannels !=null) {
                                        filteredChannels.isEmpty();
                                    }

                                } else {
                                    if(filteredChannels !=null) {
                                        filteredChannels.isEmpty();
                                    }
                                }
                            }
                        }

                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else if (!keyPressTimedOut) {
                    // Input is still recent, so the check runs again 100 ms later.
                    new Handler().postDelayed(hideEpgSampleTask, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public Runnable hideInfoSampleTask = new Runnable() {

        public void run() {
            try {
                // Same debounce as hideEpgSampleTask but timed from lastInfoTouch, which
                // playChannel refreshes, so quickly flipping through channels keeps the playing
                // indicator up until 500 ms after the last switch.
                if (SystemClock.uptimeMillis() - lastInfoTouch > 500) {
                    infoTimedOut = true;
                    playingSampleImage.setVisibility(View.GONE);
                } else if (!infoTimedOut) {
                    new Handler().postDelayed(hideInfoSampleTask, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };



    /* region FEATURES */

    public final void filterChannels(String searchTerm) {
        // Searches allChannels case-insensitively by substring of the name, replacing the content
        // of filteredChannels. Searching "news" matches "Evening News" and "NEWS 24" but leaves
        // out channels whose names lack it.
        try {

            // An empty term returns without touching the list, so it neither clears nor resets an
            // earlier search.
            if(searchTerm.length() != 0) {
                filteredChannels.clear();
                for (Channel2 channel : allChannels) {
                    if (channel.name.toLowerCase().contains(searchTerm.toLowerCase())) {
                        filteredChannels.add(channel);
                    }
                }
                channelAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds ChannelRepository.favouriteNames from the favourites entries that start with the
     * current AppConfig.loginToken. The prefix is stripped and the rest looked up in
     * Channel2.channelsByName; entries for other logins or names not in the map are skipped. With
     * token "ab", the entry "abNews" looks up "News".
     */
    public final void updateFavouriteList(String value){
        try {
            if (favourites != null) {
                ChannelRepository.favouriteNames.clear();
                Log.d(LOG_TAG,"updateFavouriteChNameList: clear...");
                for (String v : favourites.getAll()) {
                    // Each entry has its own try, so one failing lookup does not stop the others.
                    try {
                        if (v.startsWith(AppConfig.loginToken)) {
                            if (Channel2.channelsByName.get(v.substring(AppConfig.loginToken.length())) != null) {
                                ChannelRepository.favouriteNames.add(Channel2.channelsByName.get(v.substring(AppConfig.loginToken.length())).name);
                                Log.d(LOG_TAG,"updateFavouriteChNameList: please...");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            // Any case of "yes" also refreshes the channel list. onCreate passes "no" because
            // channelAdapter does not exist at that point.
            if (value.equalsIgnoreCase("yes")) {
                Log.d(LOG_TAG,"updateFavouriteChIdsList: called... " + ChannelRepository.favouriteNames.size());
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the login-prefixed key only when it is absent, so a channel appears once, at the place
     * of its first play. playChannel passes the channel name, so the keys are names and match the
     * channelsByName lookups in the recent category.
     */
    public final void addRecent(String streamId) {
        try {
            if (recentStore != null) {
                if (!recentStore.getAll().contains(AppConfig.loginToken + streamId)) {
                    recentStore.add(AppConfig.loginToken + streamId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Request code whose result restarts the current channel in onActivityResult.
     */
    private static final int REQUEST_ADVANCED_CHANNEL_EDIT = 12219;

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(LOG_TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // playerPaused is cleared first because startPlayback refuses to build a player while it
        // is set. onActivityResult runs before onResume, so clearing it here also keeps onResume
        // from starting the channel a second time.
        if (requestCode == REQUEST_ADVANCED_CHANNEL_EDIT) {
            playerPaused = false;
            playChannel(currentChannel);
        }
    }

    /**
     * Both bars have a maximum of 100, set in onCreate; epgProgressBar shows how far the current
     * programme has run.
     */
    public SeekBar progressBar;
    public SeekBar epgProgressBar;

    /**
     * Hook run when the info banner is hidden and when the player reports an error; it does
     * nothing here.
     */
    public final void onInfoHidden() {
    }

    public int channelsTotal;

    public ListView shortEpgList;
    public EpgAdapter2 epgAdapter;

    /**
     * Shared with the EPG list adapter. epgUpdateTask treats element 0 as the programme now on air
     * and reads its start and end strings.
     */
    public Vector<EpgProgram> epgItems = new Vector<>();
    public EpgAdapterTv epgAdapterTv;

    /**
     * Every 8 seconds computes how far the programme in epgItems[0] has run from its start and end
     * times and the current time, and puts the result on epgProgressBar. onCreate starts it 3
     * seconds after startup.
     */
    public Runnable epgUpdateTask = new Runnable() {

        @Override
        public void run() {
            try {
                if (currentChannel != null && epgItems != null && !epgItems.isEmpty()) {
                    Calendar c = Calendar.getInstance();
                    if (epgItems.get(0).end.equalsIgnoreCase(epgFormat.format(c.getTime()))) {
                        Log.d(LOG_TAG, "run: update please...");
                    }

                    // The times are parsed with epgFormat, so each Date carries only a time of day
                    // and differences between them are differences within one day.
                    if (!epgItems.isEmpty()) {
                        epgStart = String.valueOf(epgItems.get(0).start);
                        epgNow = (epgFormat.format(c.getTime()));
                        epgEnd = String.valueOf(epgItems.get(0).end);
                        Date d1 = epgFormat.parse(epgStart);
                        Date d2 = epgFormat.parse(epgNow);
                        Date d3 = epgFormat.parse(epgEnd);

                        int progress;
                        // The AM/PM branch counts the minutes from start to midnight and from
                        // midnight to now. Example: start 23:30, now 00:15 gives a start-minus-now
                        // of 23 h 15 min, 83700 s, so 86400 - 83700 = 2700 s, 45 min, have passed.
                        if ((epgStart.contains("PM") || epgStart.contains("pm")) && (epgNow.contains("AM") || epgNow.contains("am"))) {
                            // the programme started before midnight and it is now past midnight
                            long diff1 = d1.getTime() - d2.getTime();
                            int diffHours1 = (int) (diff1 / 3600000L);
                            int diffMinutes1 = (int) (diff1 / 60000L) % 60;
                            long diffSeconds1 = (int) (diff1 / 1000L) % 60;

                            long timePassed = 86400L - (TimeUnit.HOURS.toSeconds(diffHours1) + TimeUnit.MINUTES.toSeconds(diffMinutes1) + diffSeconds1);

                            long diff2 = d3.getTime() - d1.getTime();
                            int diffHours2 = (int) (diff2 / 3600000L);
                            int diffMinutes2 = (int) (diff2 / 60000L) % 60;
                            long diffSeconds2 = (int) (diff2 / 1000L) % 60;
                            // A day is added to the end-minus-start difference, which is negative
                            // across midnight. End 00:30 and start 23:30 give -82800 s, plus 86400
                            // is 3600 s, 3600000 ms; with the 45 minutes above the bar gets 2700
                            // of 3600.
                            long totalDuration = (TimeUnit.HOURS.toSeconds(diffHours2) + TimeUnit.MINUTES.toSeconds(diffMinutes2) + diffSeconds2 + 86400L) * 1000L;

                            epgDuration = totalDuration;
                            progress = progressCalculator.calculate(timePassed * 1000L, totalDuration);

                        } else {
                            // Same-day case: elapsed seconds from start to now, and the programme
                            // length from start to end, both split into hours, minutes and seconds
                            // and added back up. Java's remainder keeps the sign of the
                            // difference, so the parts stay consistent for negative values.
                            long diff3 = d2.getTime() - d1.getTime();
                            int diffHours3 = (int) (diff3 / 3600000L);
                            int diffMinutes3 = (int) (diff3 / 60000L) % 60;
                            long diffSeconds3 = (int) (diff3 / 1000L) % 60;

                            long timePassed = TimeUnit.HOURS.toSeconds(diffHours3) + TimeUnit.MINUTES.toSeconds(diffMinutes3) + diffSeconds3;

                            long diff2 = d3.getTime() - d1.getTime();
                            int diffHours2 = (int) (diff2 / 3600000L);
                            int diffMinutes2 = (int) (diff2 / 60000L) % 60;
                            long diffSeconds2 = (int) (diff2 / 1000L) % 60;
                            // Example: start 20:00, now 20:30, end 21:00 gives 1800 s elapsed and
                            // 3600000 ms in total, handed to progressCalculator for a bar whose
                            // maximum is 100.
                            long totalDuration = (TimeUnit.HOURS.toSeconds(diffHours2) + TimeUnit.MINUTES.toSeconds(diffMinutes2) + diffSeconds2) * 1000L;

                            if (totalDuration < 0L) {
                                // the programme ends after midnight
                                Date dayEnd = epgFormat.parse("24:00");
                                Date dayStart = epgFormat.parse("00:00");
                                long beforeMidnight = dayEnd.getTime() - d1.getTime();
                                epgDuration = d3.getTime() - dayStart.getTime() + beforeMidnight;
                                // Example: start 23:00, now 00:30 gives -81000 s; adding 86400
                                // gives 5400 s, 1.5 h into the 2 h programme.
                                if (timePassed < 0L) {
                                    // the programme started before midnight and it is now past midnight
                                    timePassed += 86400L;
                                }
                            } else {
                                epgDuration = totalDuration;
                            }
                            progress = progressCalculator.calculate(timePassed * 1000L, epgDuration);
                        }

                        epgProgressBar.setProgress(progress);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The repost sits outside the try, so a parse or lookup failure skips one update but
            // does not end the loop; only onDestroy, by setting destroyed, stops it.
            if (!destroyed) {
                new Handler().postDelayed(this, 8000L);
            }
        }

    };

    public ImageView categorySampleImage;
    public LinearLayout forwardBackwardLayout;
    /**
     * Replays currentChannel; playChannel removes any pending post of it from handler before
     * starting a new stream.
     */
    public Runnable replayTask = new Runnable() {
        public void run() {
            playChannel(currentChannel);
        }
    };

    /**
     * Position of the playing channel in filteredChannels, or -1 before any. The list click
     * handler and loadDefaultCategory set it, and playNext and playPrevious move it; playChannel
     * only reads it, for the number in the channel label.
     */
    public int channelIndex = -1;

    public void playChannel(Channel2 channel) {
        // A null channel changes nothing except clearing autoPlayNext below.
        if (channel != null) {
            if (null != epgProgressBar)
                epgProgressBar.setProgress(0);
            // The label number is channelIndex + 1 at the time of the call, so channelIndex 4
            // shows "5. " before the name.
            int ch_pos = channelIndex + 1;
            this.handler.removeCallbacks(replayTask);

            // The redirect check is an HTTP request and cannot run on the main thread, so each
            // call starts a new thread. Playback begins later, when that thread posts back, and
            // only if the url still belongs to currentChannel, so when channels change quickly
            // the last channel chosen is the one that plays.
            Thread thread = new Thread(new M3uTvBoxVlcTvPlayerActivity.RedirectResolver(this, channel.url));
            thread.start();

            Log.d("Jordan", "ijkVideoView Actually Starts ");

            // Assigned after the resolver thread starts, but this runs on the UI thread and the
            // resolver's result is posted to the UI thread, so the check there runs after this
            // line and sees the new channel.
            currentChannel = channel;

            // Shows the playing indicator and starts its debounce task, or only refreshes
            // lastInfoTouch while it is still shown.
            try {
                if (playingSampleImage.getVisibility() == View.VISIBLE) {
                    lastInfoTouch = SystemClock.uptimeMillis();
                } else {
                    infoTimedOut = false;
                    new Handler().postDelayed(hideInfoSampleTask, 100);
                    lastInfoTouch = SystemClock.uptimeMillis();
                    playingSampleImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                addRecent(channel.name);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The favourite button reads "remove" when loginToken plus the channel name is stored,
            // and "add" otherwise.
            try {
                if (currentChannel != null) {
                    if (favourites != null) {
                        if (favourites.getAll().contains(AppConfig.loginToken
                                + currentChannel.name)) {
                            favouriteButton.setText(getResources().getString(
                                    R.string.remove_from_favourites));
                        } else {
                            favouriteButton.setText(getResources().getString(
                                    R.string.add_to_favourite));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            channelName.setText(ch_pos + ". " + channel.name);

            int logoDrawableResId = R.drawable.placefinal2;

            // An empty logo loads the built-in drawable straight away; otherwise the logo URL
            // loads with that drawable as placeholder and as the image shown on error.
            try {
                if (channel.logo.isEmpty()) {
                    com.bumptech.glide.Glide.with(this)
                            .load(Integer.valueOf(logoDrawableResId))
                            .into(channelLogo);
                } else {
                    com.bumptech.glide.Glide.with(this)
                            .load(channel.logo)
                            .placeholder(logoDrawableResId)
                            .error(logoDrawableResId)
                            .into(channelLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Set before a call to make that channel open straight in fullscreen; it is reset just
            // below.
            if (autoPlayNext) {
                enterFullscreen();
            }

            Log.d("Jordan", "at the end of play LiveChannels ");
        }

        autoPlayNext = false;

    }

    public Runnable showChannelsTask = new Runnable() {

        public void run() {
            try {
                // Debounce for moving through the category list: the chosen category loads once
                // 500 ms pass without another move, so scrolling past five categories quickly
                // loads only the last one.
                if (SystemClock.uptimeMillis() - lastCategoryTouch > 500) {
                    categoryTimedOut = true;
                    categorySampleImage.setVisibility(View.GONE);
                    try {
                        // In fullscreen the change is dropped, although the category indicator has
                        // already been hidden above.
                        if (fullscreen) {
                            return;
                        }
                        categoryChanged = true;
                        filteredChannels.clear();
                        allChannels.clear();

                        // Row 0 (favourites): favouriteNames and both vectors are rebuilt from the
                        // favourites entries of the current login, with names resolved through the
                        // same name map updateFavouriteList uses, reached through currentChannel.
                        // Each entry has its own try, so a failed lookup skips just that entry.
                        if (selectedCategoryIndex == 0) {
                            ChannelRepository.favouriteNames.clear();
                            favouritesSelected = true;
                            recentSelected = false;

                            for (String v : favourites.getAll()) {
                                try {
                                    if (v.startsWith(AppConfig.loginToken)) {
                                        if (currentChannel.channelsByName.get(v.substring(AppConfig.loginToken.length())) != null) {
                                            filteredChannels.add(currentChannel.channelsByName.get(v.substring(AppConfig.loginToken.length())));
                                            allChannels.add(currentChannel.channelsByName.get(v.substring(AppConfig.loginToken.length())));
                                            ChannelRepository.favouriteNames.add(currentChannel.channelsByName.get(v.substring(AppConfig.loginToken.length())).name);

                                        }
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                        } else if (selectedCategoryIndex == 1) {
                            favouritesSelected = false;
                            recentSelected = true;
                            Vector<String> recent = recentStore.getAll();
                            for (int irs = (recent.size() - 1); irs >= 0; irs--) {
                                String v = recent.get(irs);
                                if (v.startsWith(AppConfig.loginToken)) {
                                    if (currentChannel.channelsByName.get(v.substring(AppConfig.loginToken.length())) != null) {

                                        filteredChannels.add(currentChannel.channelsByName.get(v.substring(AppConfig.loginToken.length())));
                                        allChannels.add(currentChannel.channelsByName.get(v.substring(AppConfig.loginToken.length())));
                                    }
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            favouritesSelected = false;
                            recentSelected = false;

                            Log.d(LOG_TAG, "run: else called...");
                            // Any other row n loads group n - 2. A group whose lowercase name
                            // contains "adult" or "top xxx" goes through the pin dialog and its
                            // channels appear only after the right pin; other groups load at once.
                            ChannelGroup cat = ChannelRepository.channelGroups.get(selectedCategoryIndex - 2);
                            if (cat.name.toLowerCase().contains("adults") || cat.name.toLowerCase().contains("adult") || cat.name.toLowerCase().contains("top xxx")) {

                                showLockDialog(cat);

                            } else {
                                filteredChannels.addAll(cat.channels);
                                allChannels.addAll(cat.channels);

                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        // After a failure the method returns here, leaving selectedChannel and the
                        // count label as they were.
                        return;
                    }
                    try {
                        if (!filteredChannels.isEmpty()) {
                            selectedChannel = filteredChannels.get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The position in the label keeps the value last set by the channel list's
                    // selection listener; only the total changes here.
                    try {
                        channelsTotal = filteredChannels.size();
                        if (channelsCount != null) {
                            channelsCount.setText("(" + channelPosition + " / " + channelsTotal + ")");
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else if (!categoryTimedOut) {
                    // A category move happened less than 500 ms ago, so the task checks again in
                    // 100 ms.
                    new Handler().postDelayed(showChannelsTask, 100);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Shows the current time as hours and minutes, updating every 20 seconds until destroyed is
     * set; onCreate sets the first value and posts the first run.
     */
    public Runnable clockUpdateTask = new Runnable() {

        public void run() {


            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

                String currentTime = timeFormat.format(c.getTime());
                if (null != dateTimeText)
                    dateTimeText.setText(currentTime);

                if (!destroyed) {
                    new Handler().postDelayed(clockUpdateTask, 20000L);
                }

            } catch (Exception e) {
                Log.d("Jordan", "Exception in setTime");

            }
        }

    };

    /**
     * Helper class to resolve redirect in background thread and play afterwards
     */

    public class RedirectResolver implements Runnable {

        /**
         * The channel url captured when the thread was started; it is compared with
         * currentChannel.url on the UI thread.
         */
        public String url;
        public M3uTvBoxVlcTvPlayerActivity activity;

        public RedirectResolver(M3uTvBoxVlcTvPlayerActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        /**
         * Runs on the background thread started by playChannel: the network request happens here,
         * then the result is posted to the UI thread.
         */
        public void run() {
            final String redirect = resolveRedirect(url);
            this.activity.runOnUiThread(new Runnable() {

                public void run() {
                    // A result is used only if its url is still the current channel's. When A and
                    // then B are picked quickly, A's resolver finds B's url and drops its result.
                    // If the same channel is picked twice, both results match; each startPlayback
                    // releases the player before it, so the last one to arrive keeps playing.
                    if (currentChannel != null && TextUtils.equals(url, currentChannel.url)) {
                        startPlayback(redirect);
                    }
                }
            });
        }
    }

    /**
     * Resolve (possible) redirects
     * @param url the url to resolve
     * @return resolved url or provided url when no redirect thrown
     */
    public String resolveRedirect(String url) {
        HttpURLConnection conn = null;
        try {
            URL next = new URL(url);
            conn = (HttpURLConnection) next.openConnection();
            String userAgent = "cardimumtea";
            conn.setRequestProperty("User-Agent",userAgent);
            conn.setInstanceFollowRedirects(false);
            conn.connect();
            conn.setReadTimeout(5000);
            int responseCode = conn.getResponseCode();
            Log.v(LOG_TAG, " - Status: " + responseCode);
            String location;
            // A 200 or any status other than 301, 302 and 303, such as 307 or 404, keeps the
            // original url.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                switch (responseCode) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        // Thrown redirect
                        location = conn.getHeaderField("Location");
                        // A Location that starts with "/" is host-relative, so it is rebuilt from
                        // the original protocol, host and port. Any other value is used as given.
                        if (location.startsWith("/")) {
                            location = next.getProtocol() + "://" + next.getHost()
                                    + (next.getPort() != -1 ? ":" + next.getPort() : "") + location;
                        }
                        break;

                    default:
                        Log.d(LOG_TAG, "- default call...");
                        location = url;
                        break;

                }
            } else {
                location = url;
            }
            conn.disconnect();
            url = location;
        } catch (Exception e) {
            e.printStackTrace();
            if (conn != null) {
                conn.disconnect();
            }
        }
        return url;
    }

    /**
     * Builds a new LibVLC and MediaPlayer for the given stream and starts it. Nothing happens for
     * a null location, after onPause has set playerPaused until it is cleared, or once onDestroy
     * has set destroyed, which stops late resolver results from starting a player.
     */
    public void startPlayback(String location) {
        if (location != null && !playerPaused && !destroyed) {

            // The previous player is released first so only one player renders into videoSurface
            // and holds the output callback.
            releasePlayer();

            // LibVLC options: the audio output module, audio time stretching, verbose logging and
            // the video output module.
            final ArrayList<String> args = new ArrayList<String>();
            args.add("--aout=opensles");
            args.add("--audio-time-stretch");
            args.add("-vvv");
            args.add("--vout=android-display");
            libVlc = new LibVLC(this,args);
            surfaceHolder.setKeepScreenOn(true);
            libVlc.setUserAgent("X-User-Agent","Model: MAG250; Link: Ethernet");
            libVlc.setUserAgent("User-Agent","Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            mediaPlayer = new MediaPlayer(libVlc);


           mediaPlayer.setEventListener(eventListener);

            // The aspect ratio is fixed at 16:9 for every stream, whatever the source size.
            mediaPlayer.setAspectRatio("16:9");
            final IVLCVout vout = mediaPlayer.getVLCVout();
            // The output renders into videoSurface at surfaceWidth by surfaceHeight, which is the
            // embedded size or the snapped screen size depending on the mode at this moment; the
            // fullscreen methods resize it later.
            vout.setVideoView(videoSurface);

            vout.setWindowSize(surfaceWidth, surfaceHeight);

            // The callback added here is the one releasePlayer removes, so the two stay paired for
            // each player.
            vout.addCallback(this);
            vout.attachViews(this);


            Uri uri = Uri.parse(location);
            // setMedia keeps its own reference to the media, so the local reference is released at
            // once and the player owns the media from here on.
            final Media  media = new Media(libVlc, uri);
            mediaPlayer.setMedia(media);
            media.release();

                mediaPlayer.play();

        }
    }

    public boolean infoHidden;
    public Runnable hideInfoTask;
    {
        // Instance initializer: it runs while the activity is constructed, before the constructor
        // body, so hideInfoTask exists before any method can post it.
        infoHidden = false;
        hideInfoTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Hides the info banner after more than 5000 ms without lastControlsTouch
                    // changing, checking once a second; each channel switch or fullscreen entry
                    // moves the timestamp and delays hiding.
                    if (SystemClock.uptimeMillis() - lastControlsTouch > 5000L) {
                        infoHidden = true;
                        if (channelInfoLayout != null) {
                            channelInfoLayout.setVisibility(View.GONE);
                        }

                        onInfoHidden();
                    }  else if (!infoHidden) {
                            new Handler().postDelayed(hideInfoTask, 1000L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Setup order matters here: stores come before updateFavouriteList, computeVideoSize before
     * the first playback, and the surface, lists and adapters before loadDefaultCategory, which
     * starts playing. Everything from the stores down sits in one try, so an exception there skips
     * the rest of the setup below it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        WindowManager defaultWindowManager = getWindowManager();
        defaultWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
        Log.d(LOG_TAG, "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // The layout depends on the TV-device check, so view ids found below must exist in both
        // layouts.
        setContentView(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? R.layout.activity_m3u_tv_box_vlc_tv_player_tv : R.layout.activity_m3u_tv_box_vlc_tv_player);
        // Hide both the navigation bar and the status bar.

        if (isTablet) {
            // Tablets get the screen kept on and fullscreen flags, the action bar hidden and the
            // system bars hidden; other devices get just the two window flags.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
           applySystemUi();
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
        Log.d(LOG_TAG, "metrics density: " + metrics.density);

        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Height readings between 1000 and 1400 snap to 1080 and between 650 and 800 to 720;
        // others stay as read. For example, 1032 becomes 1080 and 1500 stays 1500.
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d(LOG_TAG, "Height: "+ screenHeight);
        if ((screenHeight > 1000) && (screenHeight < 1400)) {
            screenHeight = 1080;
        } else if ((screenHeight > 650) && (screenHeight < 800)){
            screenHeight = 720;
        }
        screenWidth= windowManager.getDefaultDisplay().getWidth();
        Log.d(LOG_TAG, "Width: "+ screenWidth);
        // Width readings between 1850 and 2000 snap to 1920 and between 1200 and 1350 to 1280;
        // others stay as read.
        if ((screenWidth > 1850) && (screenWidth < 2000)) {
            screenWidth = 1920;
        } else if ((screenWidth > 1200) && (screenWidth < 1350)) {
            screenWidth = 1280;
        }

        shortEpgList = (ListView) findViewById(R.id.short_epg);
        // Both EPG adapters are built over epgItems, so the EPG list and epgUpdateTask read the
        // same data.
        if(HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            epgAdapterTv = new EpgAdapterTv(epgItems, this);
            shortEpgList.setAdapter(epgAdapterTv);
        } else {
            epgAdapter = new EpgAdapter2(epgItems, this);
            shortEpgList.setAdapter(epgAdapter);
        }
        shortEpgList.setFocusable(false);

        playingSampleImage = (ImageView) findViewById(R.id.playing_sample_img);
        epgSampleImage = (ImageView) findViewById(R.id.epg_sample_img);

        try {
            searchButton = (Button) findViewById(R.id.search_button);
            // The listener classes take this activity, so they can reach its fields and methods
            // such as showSearchDialog and the favourites.
            searchButton.setOnClickListener(new SearchClickListener(this));
            searchButton.setOnKeyListener(new SearchKeyListener(this));

            favouriteButton = (Button) findViewById(R.id.favourite_button);
            if (currentChannel != null) {
                if (favourites != null) {
                    if (favourites.getAll().contains(AppConfig.loginToken+ currentChannel.name)) {
                        favouriteButton.setText(getResources()
                                .getString(R.string.remove_from_favourites));
                    } else {
                        favouriteButton.setText(getResources().getString(
                                R.string.add_to_favourite));
                    }
                }
            }
            favouriteButton
                    .setOnClickListener(new FavouriteClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView viewingChannelCategoryText = (TextView) findViewById(R.id.viewing_channel_program);
        TextView viewingChannelTimeText = (TextView) findViewById(R.id.viewing_channel_desc);

        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelsCount = (TextView) findViewById(R.id.channels_count);

        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = (ImageView) findViewById(R.id.channel_full_logo);

        channelName = (TextView) findViewById(R.id.channel_full_name);
        TextView channelCategory = (TextView) findViewById(R.id.channel_full_program);
        categoryLabel = (TextView) findViewById(R.id.channels_category);
        TextView channelTime1 = (TextView) findViewById(R.id.current_program_date_time);

        TextView channelNextCategory = (TextView) findViewById(R.id.channel_next_full_program);
        TextView channelTime2 = (TextView) findViewById(R.id.next_program_date_time);

        // Both seek bars run from 0 to 100; playChannel resets epgProgressBar to 0 on each switch.
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        epgProgressBar = (SeekBar) findViewById(R.id.progressBar2);
        epgProgressBar.setProgress(0);
        epgProgressBar.setMax(100);

        // Created before epgUpdateTask first runs 3 seconds later, since that task calls it.
        progressCalculator = new ProgressCalculator();

        TextView secForward = (TextView) findViewById(R.id.sec_forward);
        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);

        try {
            suppressSelection = false;
            String licenseKey = AppConfig.licenseKey;
            String portal = AppConfig.portalName;

            favouritesSelected = false;

            categoryReady = false;
            // favourites is static and created only when still null; recentStore is built anew for
            // each instance.
            if (favourites == null) {
                favourites = new FavouritesStore(this);
            }
            recentStore = new HistoryStore(this);
            // "no" rebuilds the favourite names without refreshing the list, because
            // channelAdapter does not exist until loadDefaultCategory.
            updateFavouriteList("no");

            // Run before any playback so the first startPlayback gets the embedded window size.
            computeVideoSize();
            videoSurface = (SurfaceView) findViewById(R.id.surface);
            surfaceHolder = videoSurface.getHolder();
            // The surface starts unfocusable so the D-pad moves through the lists; enterFullscreen
            // makes it focusable.
            videoSurface.clearFocus();
            videoSurface.setFocusable(false);
            videoSurface.setOnClickListener(new View.OnClickListener() {       // toggles fullscreen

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
            categorySampleImage = (ImageView) findViewById(R.id.sample_img);
            resolutionText = (TextView) findViewById(R.id.channel_resolution);
            videoViewLayout = (RelativeLayout) findViewById(R.id.video_view_rl);
            try {
                // The clock is set once here and then refreshed by clockUpdateTask every 20
                // seconds.
                dateTimeText = (TextView) findViewById(R.id.vod_date_time);

                Calendar c = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

                String currentTime = timeFormat.format(c.getTime());
                dateTimeText.setText(currentTime);

                new Handler().postDelayed(clockUpdateTask, 20000);

            } catch (Exception e) {
                e.printStackTrace();
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
            SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // ZoneId.of throws for an unknown AppConfig.timeZone id; the outer catch then
                // skips the rest of this setup, including the list listeners and the first channel
                // load.
                sourceZone = ZoneId.of(AppConfig.timeZone);
                localZone = ZoneId.of(TimeZone.getDefault().getID());
                DateTimeFormatter timeFormat2 = DateTimeFormatter.ofPattern(timePattern);
                DateTimeFormatter dateFormat2 = DateTimeFormatter.ofPattern(datePattern);
                Log.d(LOG_TAG, "onCreate: "+AppConfig.timeZone+" "+sourceZone+" "+localZone);
            }

            categoryList.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View view , int keyCode, KeyEvent event) {
                    // D-pad right or left on the category list hides the panel and moves focus to
                    // the first row of the channel list. Right also makes the search and favourite
                    // buttons unfocusable for 500 ms, so focus does not jump to them.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                searchButton.setFocusable(false);
                                favouriteButton.setFocusable(false);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        searchButton.setFocusable(true);
                                        favouriteButton.setFocusable(true);
                                    }
                                },500);
                                Log.d(LOG_TAG, "onKey: calls");
                                channelList.setSelection(0);
                                channelList.requestFocus();
                                categoryLayout.setVisibility(View.GONE);
                                Animation scaleOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                                Animation bottomDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                                categoryLayout.startAnimation(bottomDownAnimation);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                Log.d(LOG_TAG, "onKey: calls");
                                channelList.setSelection(0);
                                channelList.requestFocus();
                                categoryLayout.setVisibility(View.GONE);
                                Animation scaleOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                                Animation bottomDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                                categoryLayout.startAnimation(bottomDownAnimation);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Returning false lets the list run its own key handling as well.
                    return false;
                }

            });

            channelList.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // D-pad left on the channel list toggles the category panel and gives it focus
                    // when shown; in fullscreen the key is left to other handlers.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                if (fullscreen) {
                                    return false;
                                }
                                if(categoryLayout.getVisibility() == View.VISIBLE){
                                    categoryLayout.setVisibility(View.GONE);
                                    Animation scaleOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                                    Animation bottomDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                                    categoryLayout.startAnimation(bottomDownAnimation);
                                    return false;
                                }
                                categoryLayout.setVisibility(View.VISIBLE);
                                Animation scaleInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
                                Animation bottomUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
                                categoryLayout.startAnimation(bottomUpAnimation);
                                categoryList.requestFocus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // D-pad down or up records the direction in pendingKey and shows the EPG
                        // indicator, starting hideEpgSampleTask or only refreshing lastKeyTime
                        // while the indicator is already up.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {


                                pendingKey = keyDownTag;
                                if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                    lastKeyTime = SystemClock.uptimeMillis();
                                } else {
                                    keyPressTimedOut = false;
                                    new Handler().postDelayed(hideEpgSampleTask, 100);
                                    lastKeyTime = SystemClock.uptimeMillis();
                                    epgSampleImage.setVisibility(View.VISIBLE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {

                                pendingKey = keyUpTag;
                                if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                    lastKeyTime = SystemClock.uptimeMillis();
                                } else {
                                    keyPressTimedOut = false;
                                    new Handler().postDelayed(hideEpgSampleTask, 100);
                                    lastKeyTime = SystemClock.uptimeMillis();
                                    epgSampleImage.setVisibility(View.VISIBLE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    return false;
                }

            });

            // Both vectors are emptied before the first category is loaded into them by
            // loadDefaultCategory.
            filteredChannels.clear();
            allChannels.clear();

            if(HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)){
                // The click and selection handlers map row n of 2 or more to channelGroups.get(n -
                // 2), so the names from getCategoryNames are expected in that row order, after the
                // two fixed rows.
                categoryList.setAdapter(new ChannelCategoryAdapter(this, ChannelRepository.getCategoryNames()));
            } else {
                categoryList.setAdapter(new CategoryAdapter2(this, ChannelRepository.getCategoryNames()));
            }

            Log.d(LOG_TAG, "Fresh Load: 5");
            loadDefaultCategory();

            // The EPG progress loop starts 3 seconds later and then runs every 8 seconds.
            new Handler().postDelayed(epgUpdateTask, 3000);


            // category change listener
            categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()  {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Log.d(LOG_TAG, "onItemSelected: catlist...");
                        TextView catName = (TextView) view.findViewById(R.id.cat_name);
                        if (catName != null && categoryLabel != null) {
                            // Row 0 is labelled "Favourite"; other rows copy the text shown in the
                            // row.
                            if (position == 0) {
                                categoryLabel.setText("Favourite");
                            } else {
                                categoryLabel.setText("" + catName.getText().toString());
                            }
                        }

                        // After the first callback, each move stores the row and hands the loading
                        // to showChannelsTask: the first move shows the indicator and posts the
                        // task, later moves only push lastCategoryTouch forward.
                        if (categoryReady) {
                            selectedCategoryIndex = position;

                            if (categorySampleImage.getVisibility() == View.VISIBLE) {
                                lastCategoryTouch = SystemClock.uptimeMillis();
                            } else {
                                categoryTimedOut = false;
                                new Handler().postDelayed(showChannelsTask, 100);
                                lastCategoryTouch = SystemClock.uptimeMillis();
                                categorySampleImage.setVisibility(View.VISIBLE);

                            }
                        }
                        categoryReady = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // In fullscreen a click only leaves fullscreen and starts nothing.
                        if (fullscreen) {
                            exitFullscreen();
                            return;
                        }
                        if (busy) return;

                        Channel2 channel = filteredChannels.get(position);
                        if (channel != null && currentChannel != null) {
                            // Clicking the channel already playing does not restart it: the player
                            // goes fullscreen if playing, otherwise it resumes. The names are
                            // compared ignoring case.
                            if (currentChannel.name.equalsIgnoreCase(channel.name)) {
                                // A null libVlc means the player was released, such as after a
                                // stream ended, so the channel is started again; a playing stream
                                // goes fullscreen and a stopped one resumes.
                                if (libVlc == null) {
                                    playChannel(currentChannel);
                                } else if (mediaPlayer.isPlaying()) {
                                    enterFullscreen();
                                } else {
                                    mediaPlayer.play();
                                }

                                return;
                            }
                        }
                        Log.d("Jordan", "ijkVideoView Starts ");
                        // channelIndex is set before playChannel because playChannel reads it for
                        // the "n. " prefix of the channel label.
                        channelIndex = position;
                        Channel2 ch = filteredChannels.get(position);
                        playChannel(ch);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Moving the selection only updates selectedChannel, the "(position /
                        // total)" label and the name shown; it does not start playback.
                        Channel2 ch = filteredChannels.get(position);

                        selectedChannel = ch;

                        try {
                            channelPosition = position + 1;
                            if (channelsCount != null) {
                                channelsCount.setText("(" + channelPosition + " / " + channelsTotal + ")");
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                        Channel2 eventChannel = selectedChannel;

                        viewingChannelText.setText(ch.name);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });

            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });

            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A click applies the category at once, with the same branches as
                    // showChannelsTask but without its debounce; in fullscreen the click is
                    // ignored.
                    try {
                        if (fullscreen) {
                            return;
                        }
                        selectedCategoryIndex = position;
                        categoryChanged = true;


                        filteredChannels.clear();
                        allChannels.clear();

                        if (selectedCategoryIndex == 0) {
                            ChannelRepository.favouriteNames.clear();
                            favouritesSelected = true;
                            recentSelected = false;

                            for (String v : favourites.getAll()) {
                                try {
                                    if (v.startsWith(AppConfig.loginToken)) {
                                        if (currentChannel.channelsByName.get(v.substring(AppConfig.loginToken.length())) != null) {
                                            filteredChannels.add(currentChannel.channelsByName.get(v.substring(AppConfig.loginToken.length())));
                                            allChannels.add(currentChannel.channelsByName.get(v.substring(AppConfig.loginToken.length())));
                                            ChannelRepository.favouriteNames.add(currentChannel.channelsByName.get(v.substring(AppConfig.loginToken.length())).name);

                                        }
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                        } else if (selectedCategoryIndex == 1) {
                            favouritesSelected = false;
                            recentSelected = true;
                            Vector<String> recent = recentStore.getAll();
                            for (int irs = (recent.size() - 1); irs >= 0; irs--) {
                                String v = recent.get(irs);
                                if (v.startsWith(AppConfig.loginToken)) {
                                    if (currentChannel.channelsByName.get(v.substring(AppConfig.loginToken.length())) != null) {

                                        filteredChannels.add(currentChannel.channelsByName.get(v.substring(AppConfig.loginToken.length())));
                                        allChannels.add(currentChannel.channelsByName.get(v.substring(AppConfig.loginToken.length())));
                                    }
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            favouritesSelected = false;
                            recentSelected = false;

                            Log.d(LOG_TAG, "run: else called...");
                            ChannelGroup cat = ChannelRepository.channelGroups.get(selectedCategoryIndex - 2);
                            if (cat.name.toLowerCase().contains("adults") || cat.name.toLowerCase().contains("adult") || cat.name.toLowerCase().contains("top xxx")) {

                                showLockDialog(cat);

                            } else {
                                filteredChannels.addAll(cat.channels);
                                allChannels.addAll(cat.channels);

                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }


                        // With an empty result, such as a locked category before the pin,
                        // selectedChannel keeps its previous value.
                        try {
                            if (!filteredChannels.isEmpty()) {
                                selectedChannel = filteredChannels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            channelsTotal = filteredChannels.size();
                            if (channelsCount != null) {
                                channelsCount.setText("(" + channelPosition + " / " + channelsTotal + ")");
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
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
     * Attach context so that language switching works properly
     *
     * @param newBase
     */

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onDestroy() {
        // destroyed is set before releasePlayer so resolver results still in flight and the EPG
        // and clock loops stop on their next run instead of rebuilding a player or posting again.
        surfaceHolder = null;
        destroyed = true;
        releasePlayer();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In fullscreen D-pad up plays the next channel and down the previous one, and both keys
        // still go on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreen) {
            playNext();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen) {
            playPrevious();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            }
            if (categoryLayout.getVisibility() == View.VISIBLE) {
                try {
                    Log.d(LOG_TAG, "onKey: calls");
                    channelList.setSelection(0);
                    channelList.requestFocus();
                    categoryLayout.setVisibility(View.GONE);
                    Animation scaleOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                    Animation bottomDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                    categoryLayout.startAnimation(bottomDownAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Log tag shared by this activity's log calls.
     */
    public static final String LOG_TAG = "M3uClassicVlcLiveTvBoxA";


    /**
     * One-based position of the selected channel list row, shown as the first number of the
     * "(position / total)" label.
     */
    public int channelPosition = 0;

    public ProgressCalculator progressCalculator;
    public String epgStart;
    public String epgNow;
    public String epgEnd;
    public long epgDuration;

    /**
     * Set in onPause and cleared in onResume or onActivityResult; while true startPlayback does
     * nothing.
     */
    private boolean playerPaused;

    @Override
    public void onPause() {

        super.onPause();

        // The player is released as soon as the activity is paused, so streams stop whenever it
        // leaves the foreground.
        try {
            playerPaused = true;
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback restarts only after a pause, so the onResume that follows onCreate does not
        // start a second stream on top of loadDefaultCategory's.
        if (playerPaused) {
            playerPaused = false;
            if (currentChannel != null) {
                playChannel(currentChannel);
            }
        }
    }

    public void exitFullscreen() {

        // Moves the list selection back to the playing channel unless suppressSelection asks
        // otherwise; the index is checked against the list size because a search or category
        // change may have shortened the list.
        if (!suppressSelection) {
            try {
                if (channelIndex < filteredChannels.size()) {
                    channelList.setSelection(channelIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        suppressSelection = false;

        RelativeLayout.LayoutParams playerParams = null;

        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // The surface returns to 515 by 290 dp on TV devices and 622 by 350 dp otherwise, the same
        // sizes computeVideoSize gives the VLC window.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            playerParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
            playerParams.width = (int) (metrics.density * 515);
            playerParams.height = (int) (metrics.density * 290);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            playerParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
            playerParams.width = (int) (metrics.density * 622);
            playerParams.height = (int) (metrics.density * 350);
        }
        // The info banner belongs to fullscreen, so it is hidden on exit.
        channelInfoLayout.setVisibility(View.GONE);
        videoSurface.setLayoutParams(playerParams);
        videoSurface.clearFocus();
        videoSurface.setFocusable(false);



        RelativeLayout.LayoutParams playerParams2 = null;


        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            playerParams2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            playerParams2.width = (int) (515 * displayMetrics.density);
            playerParams2.height = (int) (290 * displayMetrics.density);
        } else {
            playerParams2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            playerParams2.width = (int) (622 * displayMetrics.density);
            playerParams2.height = (int) (350 * displayMetrics.density);
        }
        videoViewLayout.setLayoutParams(playerParams2);
        // List focus is turned back on, mirroring enterFullscreen, so the D-pad moves through the
        // lists again.
        categoryList.setFocusable(true);
        channelList.setFocusable(true);

        fullscreen = false;
        channelList.requestFocus();

        // The VLC window is set back to the embedded size; an existing player gets it now, and a
        // later one gets it when startPlayback builds its output.
        computeVideoSize();
        if (libVlc != null) {
            mediaPlayer.getVLCVout().setWindowSize(surfaceWidth, surfaceHeight);
        }

        applySystemUi();


    }

    public void applySystemUi() {
        // Delegates to the home screen's helper that hides the system bars for this activity.
        HomeActivity.hideSystemUi(this);
    }

    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try {
            if (null!= resolutionText) {

                // Uses the visible size, not the full buffer size. A 1920 by 1080 stream shows
                // "1920 x 1080", and a zero in either dimension clears the text.
                videoLayoutWidth = visibleWidth;
                videoLayoutHeight = visibleHeight;
                Log.d(LOG_TAG, "onNewVideoLayout: " + videoLayoutWidth + " " + videoLayoutHeight);
                resolutionText.setText(videoLayoutWidth != 0 && videoLayoutHeight != 0 ? videoLayoutWidth + " x " + videoLayoutHeight : "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {

    }

    /**
     * Reacts to three player events: Playing shows the current video track size, EndReached
     * releases the player, and EncounteredError runs the onInfoHidden hook and shows a stream
     * error message. Other events are ignored.
     */
    public class VlcEventListener implements MediaPlayer.EventListener {


        public WeakReference<M3uTvBoxVlcTvPlayerActivity> activityRef;

        public VlcEventListener(M3uTvBoxVlcTvPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            final M3uTvBoxVlcTvPlayerActivity activity = activityRef.get();
            switch (event.type) {
                case MediaPlayer.Event.Playing:
                    try {
                        // getCurrentVideoTrack gives null when there is no video track, as for an
                        // audio-only stream, and the resolution label is then cleared.
                        final Media.VideoTrack vtrack = M3uTvBoxVlcTvPlayerActivity.this.mediaPlayer.getCurrentVideoTrack();
                        if (vtrack != null) {
                           final int vw =  vtrack.width;
                            final int vh = vtrack.height;
                            Log.d(LOG_TAG, "ssf: sdfa" + vtrack.width);
                            M3uTvBoxVlcTvPlayerActivity.this.resolutionText.setText(vw + " x " + vh);
                        } else {
                            M3uTvBoxVlcTvPlayerActivity.this.resolutionText.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MediaPlayer.Event.EndReached:
                    // After the release libVlc is null, so clicking the same channel again in the
                    // list starts it afresh instead of resuming.
                    releasePlayerOf(activity);
                    break;
                case MediaPlayer.Event.EncounteredError:
                    onInfoHiddenOf(M3uTvBoxVlcTvPlayerActivity.this);
                    // The error only shows a message; the player is not released here, so a
                    // channel switch or another click is needed to try again.
                    Toast.makeText(activity, M3uTvBoxVlcTvPlayerActivity.this.getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
}
