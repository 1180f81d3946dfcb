/*
 * Runs a live TV screen with a category panel, a channel list, a small video window that can be
 * enlarged to full screen, and a timed info bar. Picking a category fills channelsShown and
 * allChannels from favourites, history or ChannelRepository.groups. Clicking a channel calls
 * playChannel, which starts a StreamUrlResolver thread; that thread resolves one redirect and
 * hands the URL back to playUrl on the UI thread. Most timed behaviour uses Runnables that compare
 * SystemClock.uptimeMillis with a last-touch timestamp and repost themselves until enough idle
 * time has passed. Player errors, completion and long buffering schedule switchChannelRunnable,
 * which replays currentChannel.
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
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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

import com.bumptech.glide.Glide;
import app.core.common.util.locale.LocaleWrapper;
import app.live.AppConfig;
import app.live.ChannelRepository;
import app.live.ProgressCalculator;
import app.live.SessionStore;
import app.live.adapters.CategoryAdapter2;
import app.live.adapters.ChannelCategoryAdapter;
import app.live.adapters.EpgAdapter2;
import app.live.adapters.EpgAdapterTv;
import app.live.storage.FavouritesStore;
import app.live.storage.HistoryStore;
import app.live.listeners.FavouriteClickListener;
import app.live.listeners.SearchClickListener;
import app.live.listeners.SearchKeyListener;
import app.live.adapter.ChannelListAdapter;
import app.live.model.Channel2;
import app.live.model.ChannelGroup;
import app.live.model.EpgProgram;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.koringa.cloud.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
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
 * Keeps all list, playback and overlay state in public fields that the Runnables, listeners and
 * listener classes such as SearchClickListener and FavouriteClickListener read and write. Nearly
 * every step runs on the UI thread; only StreamUrlResolver.run does network work off it.
 */
public class M3uTvBoxIjkTvPlayerActivity extends AppCompatActivity {

    /**
     * Set in onCreate from the default display, then snapped to a standard height; see the
     * snapping just below the read.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Static, so one store outlives this activity and is created only when the first instance's
     * onCreate finds it null. Each entry is AppConfig.loginToken followed by a channel name, and
     * this is the key that playChannel and the category loaders look up.
     */
    public static FavouritesStore favouriteStore = null;
    public static String datePattern = "yyyy-MM-dd";
    /**
     * The clock, timeFormat and the EPG parsing all use this 24-hour pattern. EPG start and end
     * strings must match it, or timeFormat.parse throws and that refresh is skipped.
     */
    public static String timePattern = "HH:mm";

    static {
        new LinkedList<>();
    }

    /**
     * The same Vector is handed to whichever EPG adapter onCreate builds, so the list and
     * epgUpdateRunnable read the same entries. Element 0 is treated as the programme now showing.
     */
    public Vector<EpgProgram> epgEntries = new Vector<>();
    public ListView channelList;
    public RelativeLayout categoryListLayout;
    public RelativeLayout videoViewLayout;
    public RelativeLayout topRelativeLayout;
    public ListView categoryList;
    public ListView shortEpgList;

    /*
        This is for showing epg and
        sample image while pressing up and down button
    */
    public ImageView playingSampleImage;
    public ImageView epgSampleImage;
    public ImageView channelSampleImage;

    public Button favouriteButton;
    public Button searchButton;

    /**
     * Each of the four timestamps pairs with one hide Runnable. Every key press or play moves its
     * timestamp forward, and the Runnable hides its view only after the gap has passed (500 ms
     * here and for the next two, 5000 ms for the info bar).
     */
    public long lastEpgTouchTime;
    public long lastSampleTouchTime;
    public long lastChannelFocusTime;
    public long lastInfoTouchTime;

    /**
     * When true, the next exitFullScreen leaves the channel list selection alone; exitFullScreen
     * sets it back to false on every call.
     */
    public boolean skipSelectionRestore = false;

    public String keyUpPressTag = "keyUpPress";
    public String keyDownPressTag = "keyDownPress";
    /**
     * Set to keyUpPressTag or keyDownPressTag by the channel list's D-pad handler before it shows
     * the EPG sample image.
     */
    public String lastKeyAction = "";
    public String videoResolution;
    public HistoryStore historyStore;

    public DisplayMetrics displayMetrics;
    public UiModeManager uiModeManager;

    public boolean fullScreen;
    public boolean playingSampleHidden;
    public boolean epgHidden;
    public boolean sampleHidden;
    /**
     * Read once by playChannel: if true and the channel is not null, playback goes straight to
     * full screen. It is then reset to false on every call, including a null channel.
     */
    public boolean fullScreenAfterPlay;
    /**
     * Set in onDestroy; clockRunnable and epgUpdateRunnable stop reposting themselves once they
     * see it.
     */
    public boolean isDestroyed;

    public IjkVideoView videoView;
    public TextView channelResolution;

    public TextView viewingChannelText;
    public TextView channelsCountView;
    public TextView channelsCategory;
    public TextView clockText;
    public TextView secondsForwardText;
    public View channelInfoLayout;
    public ImageView channelFullLogo;
    public TextView channelFullName;
    public LinearLayout forwardBackwardLayout;

    public boolean channelsLoading;
    /**
     * False until the category list has reported its first selection, so the selection made by the
     * initial layout does not start a category reload.
     */
    public boolean categorySelectionEnabled;

    /**
     * Only one of these two is true at a time: the first for category index 0 (favourites), the
     * second for index 1 (history). Both are false for a regular group.
     */
    public boolean favouritesCategoryActive = false;
    public boolean secondCategoryActive;
    /**
     * When true, a click on a channel row is ignored, except that a click in full screen still
     * leaves full screen.
     */
    public boolean itemClickBlocked = false;
    /**
     * One-based position of the highlighted row, shown as "(channelPosition / channelCount)".
     * Category reloads keep the old value until the list reports a new selection.
     */
    public int channelPosition = 0;
    /**
     * 0 means favourites, 1 means history, and any value from 2 upward selects
     * ChannelRepository.groups at index minus 2; for example, 4 loads groups.get(2).
     */
    public int selectedCategoryIndex;
    public int channelCount;
    public boolean isTablet;
    public boolean infoBarHidden = false;
    /**
     * channelsShown is the Vector that ChannelListAdapter is built on, so changing it and calling
     * notifyDataSetChanged changes the visible rows. allChannels keeps the whole category, so each
     * search filters from the full set and not from an earlier result.
     */
    public Vector<Channel2> channelsShown = new Vector<>();
    public Vector<Channel2> allChannels = new Vector<>();
    /**
     * switchChannelRunnable is only ever posted on this Handler, so handler.removeCallbacks can
     * cancel it. The other Runnables are posted on fresh Handler instances and cannot be removed
     * this way.
     */
    public Handler handler = new Handler();
    /**
     * While true, onRestart does not replay the channel. It is cleared in onCreate and when a
     * result for request code 12219 arrives.
     */
    public boolean pendingLockReturn;

    public ChannelListAdapter channelAdapter;
    /**
     * selectedChannel follows the highlighted row and changes without playing anything.
     * currentChannel is the channel last passed to playChannel, set before its stream URL has been
     * resolved.
     */
    public Channel2 selectedChannel;
    public Channel2 currentChannel;
    /**
     * Set by the error listener and cleared by playChannel. The completion listener schedules a
     * replay only while it is false, so an error followed by completion does not schedule a second
     * replay.
     */
    public boolean errorOccurred;

    public boolean backwardPending;
    public boolean forwardPending;
    public long lastSeekTime;
    public SeekBar progressBar;
    public SeekBar programProgressBar;
    /**
     * Pending seek amounts in seconds while a seek gesture builds up; seekRunnable turns them into
     * milliseconds, applies them and resets both to 0.
     */
    public int forwardSeconds;
    public int backwardSeconds;
    public boolean seekFinished;
    public ProgressCalculator progressCalculator;

    public EpgAdapter2 tabletEpgAdapter;
    public EpgAdapterTv tvEpgAdapter;

    /**
     * Assigned only on API 26 and later, from AppConfig.timeZone and the device default zone; on
     * older versions they stay null.
     */
    public ZoneId inTimeZone;
    public ZoneId outTimeZone;

    /**
     * Index in channelsShown of the channel last played from the list; -1 before anything is
     * played. playNext/playPreviousChannel step from it, and playChannel shows it plus one in
     * front of the name.
     */
    public int selectedChannelIndex = -1;

    public SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);

    public String currentProgramStart;
    public String currentTimeString;
    public String programEndString;
    /**
     * Despite the name, epgUpdateRunnable stores a length in milliseconds here.
     */
    public long programDurationSeconds;

    /**
     * Hides epgSampleImage once 500 ms have passed since the last up/down key on the channel list.
     * While the image is visible it rechecks every 100 ms; for example, presses at 0 ms and 300 ms
     * hide it at the first check after 800 ms.
     */
    public Runnable hideEpgSampleRunnable = new Runnable() {

        @Override
        public void run() {

            try {
                long currentTime = SystemClock.uptimeMillis();
                // The idle gap is measured from lastEpgTouchTime, which the channel list key
                // handler moves forward on each up/down press while the image is shown.
                if ((currentTime - lastEpgTouchTime) > 500) {
                    epgHidden = true;
                    epgSampleImage.setVisibility(View.GONE);

                    try {
                        if (lastKeyAction.equals(keyDownPressTag)) {

                            if (channelList != null) {
                                int currentChannelPosition = channelList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                    if ((channelsShown != null && !channelsShown.isEmpty())) {
                                        int size = channelsShown.size();
                                    }
                                } else {

                                    if ((channelsShown != null && !channelsShown.isEmpty())) {
                                        int size = channelsShown.size();
                                    }
                                }
                            }

                        } else {

                            if (channelList != null) {
                                int currentChannelPosition = channelList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                    if (channelsShown != null) {
                                        channelsShown.isEmpty();
                                    }
                                } else {

                                    if (channelsShown != null) {
                                        channelsShown.isEmpty();
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (!epgHidden) {

                    // Only post new runnable if not top
                    new Handler().postDelayed(hideEpgSampleRunnable, 100);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The same 500 ms idle pattern for playingSampleImage, which playChannel shows and uses
     * lastSampleTouchTime for. A quick run of channel changes keeps the image up until the changes
     * stop.
     */
    public Runnable hideSampleRunnable = new Runnable() {

        @Override
        public void run() {

            try {
                long currentTime = SystemClock.uptimeMillis();
                // playingSampleHidden is set first, so the repost branch below no longer fires
                // after this pass.
                if ((currentTime - lastSampleTouchTime) > 500) {
                    playingSampleHidden = true;
                    playingSampleImage.setVisibility(View.GONE);

                    try {
                        int sdkInt = Build.VERSION.SDK_INT;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (!playingSampleHidden) {

                    // Only post new runnable if not top
                    new Handler().postDelayed(hideSampleRunnable, 100);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Replays currentChannel. It is posted 20 s after buffering starts, 4 s after an error and 200
     * ms after completion. Rendering starting, playChannel and onPause cancel it. With a null
     * currentChannel, playChannel only resets fullScreenAfterPlay.
     */
    public Runnable switchChannelRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    /**
     * Debounced category reload for focus moves in the category list. It rechecks every 100 ms and
     * acts only after 500 ms without a new focus change, so scrolling past rows does not reload
     * each one. In full screen it only hides channelSampleImage and returns without reloading.
     */
    public Runnable categorySwitchRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTime = SystemClock.uptimeMillis();
                if ((currentTime - lastChannelFocusTime) > 500) {
                    sampleHidden = true;
                    channelSampleImage.setVisibility(View.GONE);

                    try {
                        if (fullScreen) {
                            return;
                        }
                        // Both lists are emptied before refilling. The adapter reads
                        // channelsShown, so the rows stay stale until the notifyDataSetChanged
                        // call for the chosen branch.
                        channelsLoading = true;
                        channelsShown.clear();
                        allChannels.clear();
                        // Index 0 rebuilds favourites from favouriteStore, index 1 rebuilds
                        // history from historyStore, and any other index reads
                        // ChannelRepository.groups.
                        if (selectedCategoryIndex == 0) {
                            ChannelRepository.favouriteChannelNames.clear();
                            favouritesCategoryActive = true;
                            secondCategoryActive = false;

                            // Stored entries are the login token followed by a channel key.
                            // Entries of other logins are skipped, keys missing from
                            // Channel2.channelsByName are dropped, and favouriteChannelNames is
                            // rebuilt from the same entries.
                            for (String favourite : favouriteStore.getAll()) {
                                try {
                                    if (favourite.startsWith(AppConfig.loginToken)) {
                                        if (Channel2.channelsByName.get(favourite.substring(AppConfig.loginToken.length())) != null) {
                                            channelsShown.add(Channel2.channelsByName.get(favourite.substring(AppConfig.loginToken.length())));
                                            allChannels.add(Channel2.channelsByName.get(favourite.substring(AppConfig.loginToken.length())));
                                            ChannelRepository.favouriteChannelNames.add(Channel2.channelsByName.get(favourite.substring(AppConfig.loginToken.length())).name);
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else if (selectedCategoryIndex == 1) {

                            favouritesCategoryActive = false;
                            secondCategoryActive = true;
                            // History holds the same loginToken-plus-name keys as favourites.
                            // Names with no match in Channel2.channelsByName are skipped, and
                            // favouriteChannelNames is left untouched here.
                            Vector<String> checking = historyStore.getAll();
                            // Most recently played channels first
                            for (int i = checking.size() - 1; i >= 0; i--) {
                                String favourite = checking.get(i);
                                if (favourite.startsWith(AppConfig.loginToken)) {
                                    if (Channel2.channelsByName.get(favourite.substring(AppConfig.loginToken.length())) != null) {
                                        channelsShown.add(Channel2.channelsByName.get(favourite.substring(AppConfig.loginToken.length())));
                                        allChannels.add(Channel2.channelsByName.get(favourite.substring(AppConfig.loginToken.length())));
                                    }
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {

                            favouritesCategoryActive = false;
                            secondCategoryActive = false;
                            Log.d("IjkClassicTvPlayerAct", "run: else called...");
                            // Index minus 2 skips the favourites and history rows; for example,
                            // index 2 maps to groups.get(0). An index past the end throws, which
                            // the catch below absorbs, leaving both lists empty.
                            ChannelGroup channelGroup = ChannelRepository.groups.get(selectedCategoryIndex - 2);

                            // The title is lowercased and matched by substring, so "Adult" and
                            // "TOP XXX Movies" both qualify. For such a group the lists stay empty
                            // here, and showLockDialog fills them only after the correct PIN.
                            if (channelGroup.title.toLowerCase().contains("adults") || channelGroup.title.toLowerCase().contains("adult") || channelGroup.title.toLowerCase().contains("top xxx")) {
                                // Parental Lock is implemented here
                                showLockDialog(channelGroup);
                            } else {
                                channelsShown.addAll(channelGroup.channels);
                                allChannels.addAll(channelGroup.channels);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }

                        }

                        try {
                            // The first row becomes selectedChannel; an empty category leaves the
                            // previous selectedChannel in place.
                            if (!channelsShown.isEmpty()) {
                                selectedChannel = channelsShown.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // channelCount is the new category size, but channelPosition is still
                            // the old row number, so the text can read "(3 / 40)" until the list
                            // reports a new selection.
                            channelCount = channelsShown.size();
                            if (channelsCountView != null) {
                                channelsCountView.setText("(" + channelPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (!sampleHidden) {
                    // Only post new runnable if not top
                    new Handler().postDelayed(categorySwitchRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Refreshes the HH:mm clock and reposts itself every 20 s until isDestroyed is set, so the
     * shown minute can lag by up to 20 s. onCreate draws the first value and makes the first post.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat(timePattern);
                if (clockText != null) {
                    clockText.setText(sdf.format(c.getTime()));
                }
                if (!isDestroyed) {
                    new Handler().postDelayed(clockRunnable, 20000);
                }
            } catch (Exception e) {
                Log.d("PlayerDebug", "Exception in setTime");
            }
        }
    };

    /**
     * Hides the info bar once 5000 ms have passed since lastInfoTouchTime, rechecking every 1000
     * ms while it is shown. onChannelInfoHidden is called after each hide.
     */
    public Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTime = SystemClock.uptimeMillis();
                if ((currentTime - lastInfoTouchTime) > 5000) {
                    infoBarHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    // Runs even when channelInfoLayout is null, because only the visibility change
                    // is guarded.
                    onChannelInfoHidden();

                } else if (!infoBarHidden) {
                    // Only post new runnable if not top
                    new Handler().postDelayed(hideInfoRunnable, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Applies the pending forward/backward seek once the keys have been idle for a second
    public Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTime = SystemClock.uptimeMillis();
                // A seek is applied only after a full second without another seek step, so
                // repeated presses add up into one jump.
                if ((currentTime - lastSeekTime) > 1000) {
                    seekFinished = true;
                    // Nothing is applied, and the pending flags and amounts stay set, when
                    // secondsForwardText is null.
                    if (secondsForwardText != null) {
                        if (forwardPending && videoView != null) {
                            long position = videoView.getCurrentPosition();
                            // The target is limited to the stream length. For example, at position
                            // 10 000 ms with forwardSeconds 30, the seek goes to 40 000 ms if the
                            // duration is at least that, and to the duration otherwise.
                            if (forwardSeconds * 1000L + position <= videoView.getDuration()) {
                                forwardSeconds *= 1000;
                                videoView.seekTo((int) (position + forwardSeconds));
                            } else {
                                videoView.seekTo(videoView.getDuration());
                            }
                        }
                        if (backwardPending && videoView != null) {
                            long position = videoView.getCurrentPosition();
                            // A backward jump that would go below zero seeks to 0; for example, 5
                            // s back from 3 000 ms lands at 0.
                            if (position - backwardSeconds * 1000L >= 0) {
                                backwardSeconds *= 1000;
                                videoView.seekTo((int) (position - backwardSeconds));
                            } else {
                                videoView.seekTo(0);
                            }
                        }
                        // The pending state is cleared after both directions are handled, so a
                        // gesture that set both forward and backward applies both in turn.
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        forwardPending = false;
                        backwardPending = false;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        // Brings the info bar back for another 5 s after the jump so the new
                        // position is visible.
                        showChannelInfo();
                    }
                } else if (!seekFinished) {
                    new Handler().postDelayed(seekRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Updates the progress of the current EPG programme every 8 seconds
    public Runnable epgUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Progress is drawn only while a channel is playing and at least one EPG entry
                // exists; otherwise this pass only reposts.
                if (null != currentChannel && null != epgEntries && !epgEntries.isEmpty()) {
                    Calendar c = Calendar.getInstance();

                    if (epgEntries.get(0).endTime.equalsIgnoreCase(timeFormat.format(c.getTime()))) {
                        Log.d("IjkClassicTvPlayerAct", "run: update please...");
                        int sdkInt = Build.VERSION.SDK_INT;
                    }

                    if (!epgEntries.isEmpty()) {
                        // Start, end and the current time are all parsed with the HH:mm pattern
                        // onto the same base day, so each difference is under one day in either
                        // direction.
                        currentProgramStart = String.valueOf(epgEntries.get(0).startTime);
                        currentTimeString = timeFormat.format(c.getTime());
                        programEndString = String.valueOf(epgEntries.get(0).endTime);
                        Date epgProgramStartTime = timeFormat.parse(currentProgramStart);
                        Date currentTime = timeFormat.parse(currentTimeString);
                        Date epgProgramEndTime = timeFormat.parse(programEndString);

                        if ((currentProgramStart.contains("PM") || currentProgramStart.contains("pm"))
                                &&
                                (currentTimeString.contains("AM") || currentTimeString.contains("am"))) {

                            // The programme started before midnight and the current time is after it
                            long timeDifference = (epgProgramStartTime.getTime() - currentTime.getTime());

                            // The difference is split into hours, minutes and seconds and then
                            // recombined. Integer division truncates toward zero, so negative
                            // differences keep the same sign in every part and the sum equals the
                            // whole seconds of the difference.
                            int hours = (int) (timeDifference / (1000 * 60 * 60));
                            int mins = (int) (timeDifference / (1000 * 60)) % 60;
                            long seconds = (int) (timeDifference / 1000) % 60;

                            long totalSecondsToProgramStart = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(mins) + seconds + 86400L;

                            long timeDifference2 = (epgProgramEndTime.getTime() - epgProgramStartTime.getTime());
                            int hours2 = (int) (timeDifference2 / (1000 * 60 * 60));
                            int mins2 = (int) (timeDifference2 / (1000 * 60)) % 60;
                            long seconds2 = (int) (timeDifference2 / 1000) % 60;

                            // In this branch a full day is added to both the offset and the
                            // programme length before they are passed to progressCalculator.
                            long programDuration = (TimeUnit.HOURS.toSeconds(hours2) + TimeUnit.MINUTES.toSeconds(mins2) + seconds2 + 86400L) * 1000L;

                            programDurationSeconds = programDuration;

                            int percentageCovered = progressCalculator.calculate(totalSecondsToProgramStart * 1000L, programDuration);
                            programProgressBar.setProgress(percentageCovered);

                        } else {

                            // Usual case: elapsed is the current time minus the start. For
                            // example, start 20:00, end 21:30 and now 20:45 give calculate(2 700
                            // 000, 5 400 000).
                            long timeDifference = (currentTime.getTime() - epgProgramStartTime.getTime());

                            int hours = (int) (timeDifference / (1000 * 60 * 60));
                            int mins = (int) (timeDifference / (1000 * 60)) % 60;
                            long seconds = (int) (timeDifference / 1000) % 60;

                            long totalSecondsSinceProgramStart = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(mins) + seconds;

                            long timeDifference2 = (epgProgramEndTime.getTime() - epgProgramStartTime.getTime());
                            int hours2 = (int) (timeDifference2 / (1000 * 60 * 60));
                            int mins2 = (int) (timeDifference2 / (1000 * 60)) % 60;
                            long seconds2 = (int) (timeDifference2 / 1000) % 60;

                            long epgProgramDuration = (TimeUnit.HOURS.toSeconds(hours2) + TimeUnit.MINUTES.toSeconds(mins2) + seconds2) * 1000L;
                            long elapsed = totalSecondsSinceProgramStart * 1000L;

                            int percentageCovered;
                            // A negative length means the end clock time is earlier than the
                            // start, so the programme crosses midnight.
                            if (epgProgramDuration < 0) {
                                // The programme runs past midnight
                                Date epgProgramStartMidnight = timeFormat.parse("24:00");
                                Date epgProgramEndMidnight = timeFormat.parse("00:00");
                                long timeDifferenceToMidNight = epgProgramStartMidnight.getTime() - epgProgramStartTime.getTime();
                                long timeDifferenceFromMidNight = (epgProgramEndTime.getTime() - epgProgramEndMidnight.getTime()) + timeDifferenceToMidNight;
                                // After midnight the current time of day is earlier than the start.
                                if (elapsed < 0) {
                                    // For example, start 23:00, end 01:00 and now 00:30: the
                                    // length is 1 h to midnight plus 1 h after it, which is 7 200
                                    // 000 ms. Elapsed is -81 000 000 ms, and adding one day gives
                                    // 5 400 000 ms.
                                    elapsed += TimeUnit.DAYS.toMillis(1);
                                }

                                programDurationSeconds = timeDifferenceFromMidNight;
                                percentageCovered = progressCalculator.calculate(elapsed, timeDifferenceFromMidNight);
                            } else {
                                programDurationSeconds = epgProgramDuration;
                                percentageCovered = progressCalculator.calculate(elapsed, epgProgramDuration);
                            }
                            programProgressBar.setProgress(percentageCovered);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The repost sits outside the try, so a parse failure skips only this 8-second update
            // and not later ones.
            if (!isDestroyed) {
                new Handler().postDelayed(epgUpdateRunnable, 8000);
            }
        }
    };

    /**
     * Starts playing a channel. It resets the programme bar, cancels any pending replay, starts a
     * resolver thread for the stream URL and makes the channel current. It then refreshes the
     * sample image, history, favourite button text, name and logo. The video itself starts later,
     * when the resolver posts back.
     */
    public void playChannel(Channel2 channel) {

        if (null != channel) {

            if (null != programProgressBar) {
                programProgressBar.setProgress(0);
            }

            // The number shown is the list index plus one; for example, index 4 shows "5. " before
            // the name. A replay shows the index of the last channel played from the list.
            int pos = selectedChannelIndex + 1;
            errorOccurred = false;

            // Cancels any queued retry so an earlier error or buffering timer does not restart the
            // channel just chosen.
            handler.removeCallbacks(switchChannelRunnable);
            String chUrl = channel.url;
            // A new thread starts on every call. Results of older threads are dropped because
            // StreamUrlResolver plays only when its URL still equals currentChannel.url.
            Thread resolver = new Thread(new StreamUrlResolver(this, chUrl));
            resolver.start();

            Log.d("PlayerDebug", "ijkVideoView Actually Starts ");

            // Assigned right after the thread starts. The resolver's URL check is posted to the UI
            // thread, so when playChannel itself runs on the UI thread the check sees this new
            // value.
            currentChannel = channel;

            try {
                // If the sample image is already visible, only its timer is extended. Otherwise it
                // is shown and hideSampleRunnable is started.
                if (playingSampleImage.getVisibility() == View.VISIBLE) {
                    lastSampleTouchTime = SystemClock.uptimeMillis();
                } else {
                    playingSampleHidden = false;
                    new Handler().postDelayed(hideSampleRunnable, 100);
                    lastSampleTouchTime = SystemClock.uptimeMillis();
                    playingSampleImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Writes the channel into the recently played history, not the favourites.
                addFavourite(channel.name);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (currentChannel != null && favouriteStore != null) {
                    // Favourites are keyed by loginToken plus name, so the button text reflects
                    // the favourites of the current login only.
                    if (favouriteStore.getAll().contains(AppConfig.loginToken + currentChannel.name)) {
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
                // An empty logo string loads the local placeholder. A null logo throws here, the
                // catch absorbs it, and the previous logo stays on screen.
                if (channel.logo.isEmpty()) {
                    Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2)).into(channelFullLogo);

                } else {

                    Glide.with(this).load(channel.logo)
                            .placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2)
                            .into(channelFullLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Checked after the name and logo are set, so the full-screen view opens with the new
            // channel details.
            if (fullScreenAfterPlay) {
                enterFullScreen();
            }
            Log.d("PlayerDebug", "at the end of play LiveChannels ");
        }
        // Reset outside the null check, so one full-screen request is used up by the next call,
        // even one with a null channel.
        fullScreenAfterPlay = false;
    }

    /**
     * Fills channelsShown with the channels of allChannels whose names contain the text, ignoring
     * case; for example, "news" matches "BBC NEWS HD". An empty string changes nothing and keeps
     * the current rows.
     */
    public final void searchChannels(String searchChannelName) {
        try {
            if (searchChannelName.length() != 0) {
                channelsShown.clear();
                for (Channel2 chan : allChannels) {

                    if (chan.name.toLowerCase().contains(searchChannelName.toLowerCase())) {

                        channelsShown.add(chan);
                    }

                }

                channelAdapter.notifyDataSetChanged();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds ChannelRepository.favouriteChannelNames from favouriteStore, keeping only entries
     * of the current login whose names exist in Channel2.channelsByName. The adapter and list are
     * refreshed only when the argument equals "yes", ignoring case.
     */
    public final void updateFavouriteChNameList(String forUpdate) {
        try {
            if (favouriteStore != null) {

                ChannelRepository.favouriteChannelNames.clear();
                Log.d("IjkClassicTvPlayerAct", "updateFavouriteChNameList: clear...");
                for (String favourite : favouriteStore.getAll()) {
                    try {
                        if (favourite.startsWith(AppConfig.loginToken)
                                && Channel2.channelsByName.get(favourite.substring(AppConfig.loginToken.length())) != null) {
                            ChannelRepository.favouriteChannelNames.add(Channel2.channelsByName.get(favourite.substring(AppConfig.loginToken.length())).name);
                            Log.d("IjkClassicTvPlayerAct", "updateFavouriteChNameList: please...");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            // Callers pass "no" before channelAdapter exists; onCreate does so because the adapter
            // is built later in loadDefaultCategory.
            if (forUpdate.equalsIgnoreCase("yes")) {
                Log.d("IjkClassicTvPlayerAct", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteChannelNames.size());
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the TV or standard layout, finds the views, sets up player and list listeners, and
     * then loads the default category, which starts the first channel. Most of the setup sits in
     * one try, so an exception skips every step after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        isTablet = getResources().getBoolean(R.bool.isTablet);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("IjkClassicTvPlayerAct", "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " "
                + displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // The same isTvDevice test, with the same density, picks the EPG adapter, channel row
        // layout, search dialog layout and windowed player size elsewhere.
        setContentView(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? R.layout.activity_m3u_tv_box_ijk_tv_player_tv : R.layout.activity_m3u_tv_box_ijk_tv_player);
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = getActionBar();
            if (null != actionBar) {
                actionBar.hide();
            }
            refreshLayout();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            topRelativeLayout = findViewById(R.id.top_relative_layout);
            topRelativeLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorSettingBackground));
        } catch (Exception e) {
            topRelativeLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("IjkClassicTvPlayerAct", "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        screenHeight = display.getHeight();
        Log.d("IjkClassicTvPlayerAct", "Height: " + screenHeight);

        // Snap the reported height to the nearest standard resolution
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = display.getWidth();
        Log.d("IjkClassicTvPlayerAct", "Width: " + screenWidth);

        // For example, a reported width of 1900 becomes 1920 and 1300 becomes 1280; other widths
        // keep their raw value.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;

        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        shortEpgList = findViewById(R.id.short_epg);
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            // Both adapters get the epgEntries Vector itself, so entries added to it later show
            // after the adapter is notified.
            tvEpgAdapter = new EpgAdapterTv(epgEntries, this);
            shortEpgList.setAdapter(tvEpgAdapter);
        } else {
            tabletEpgAdapter = new EpgAdapter2(epgEntries, this);
            shortEpgList.setAdapter(tabletEpgAdapter);
        }

        // Keeps D-pad focus off the EPG list so up and down move through the channel list.
        shortEpgList.setFocusable(false);

        playingSampleImage = findViewById(R.id.playing_sample_img);
        epgSampleImage = findViewById(R.id.epg_sample_img);

        try {
            searchButton = findViewById(R.id.search_button);
            favouriteButton = findViewById(R.id.favourite_button);

            final SearchClickListener searchClickListener = new SearchClickListener(this);
            searchButton.setOnClickListener(searchClickListener);

            final SearchKeyListener searchKeyListener = new SearchKeyListener(this);
            searchButton.setOnKeyListener(searchKeyListener);

            // In a freshly created instance currentChannel is still null here, so the button text
            // is first set by playChannel.
            if (currentChannel != null && favouriteStore != null) {
                if (favouriteStore.getAll().contains(AppConfig.loginToken + currentChannel.name)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }

            final FavouriteClickListener favouriteClickListener = new FavouriteClickListener(this);
            favouriteButton.setOnClickListener(favouriteClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView currentProgramTv = findViewById(R.id.viewing_channel_program);
        TextView currentProgramDescTv = findViewById(R.id.viewing_channel_desc);
        viewingChannelText = findViewById(R.id.viewing_channel_text);
        channelsCountView = findViewById(R.id.channels_count);

        channelInfoLayout = findViewById(R.id.channel_info_layout);

        channelFullLogo = findViewById(R.id.channel_full_logo);
        channelFullName = findViewById(R.id.channel_full_name);
        TextView channelFullProgram = findViewById(R.id.channel_full_program);
        channelsCategory = findViewById(R.id.channels_category);
        TextView currentProgramTime = findViewById(R.id.current_program_date_time);
        TextView nextFullProgram = findViewById(R.id.channel_next_full_program);
        TextView nextProgramTime = findViewById(R.id.next_program_date_time);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        programProgressBar = findViewById(R.id.progressBar2);
        programProgressBar.setProgress(0);
        programProgressBar.setMax(100);
        progressCalculator = new ProgressCalculator();
        forwardSeconds = 0;
        backwardSeconds = 0;
        forwardPending = false;
        backwardPending = false;

        secondsForwardText = findViewById(R.id.sec_forward);

        forwardBackwardLayout = findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);
        try {
            skipSelectionRestore = false;
            pendingLockReturn = false;

            String licenseKey = AppConfig.licenseKey;
            String portalName = AppConfig.portalName;
            favouritesCategoryActive = false;
            categorySelectionEnabled = false;

            // A store left by an earlier instance is reused, because the field is static.
            if (favouriteStore == null)
                favouriteStore = new FavouritesStore(this);

            // HistoryStore is created before updateFavouriteChNameList and before the first
            // playChannel, which writes to it.
            historyStore = new HistoryStore(this);
            updateFavouriteChNameList("no");
            videoView = findViewById(R.id.video_window);

            // The video stays unfocusable in the windowed layout so D-pad focus stays on the
            // lists. enterFullScreen makes it focusable.
            videoView.clearFocus();
            videoView.setFocusable(false);

            // Runs for each prepared stream. It shows the width and height, then attaches a new
            // info listener to that player.
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {

                    try {
                        if (null != channelResolution) {
                            videoResolution = iMediaPlayer.getVideoWidth() + " x " + iMediaPlayer.getVideoHeight();
                            channelResolution.setText(videoResolution);
                        }

                        try {
                            String videoRes = SessionStore.qualityLabel(iMediaPlayer.getVideoWidth());
                            if (currentChannel.name.contains("HEVC")) {
                                videoRes = videoRes + "  HEVC";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    iMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int arg2) {
                            // The check returns false in every case, so the player's own info
                            // handling also runs.
                            if (what == 3 || what == 10002 || what == 702) {
                                // Rendering started or buffering finished
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (videoViewLayout != null) {
                                            videoViewLayout.setVisibility(View.GONE);
                                        }

                                        // Cancels the 20-second restart set when buffering began,
                                        // so a stream that recovers is not restarted.
                                        handler.removeCallbacks(switchChannelRunnable);
                                    }
                                });
                            } else if (what == 701) {
                                // Buffering started: restart the channel if it stays stalled
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Each buffering-start event posts another restart; one
                                        // rendering event removes all of them, because
                                        // removeCallbacks clears every queued copy.
                                        handler.postDelayed(switchChannelRunnable, 20000);
                                    }
                                });
                            }
                            Log.d("CHANNEL", "\n\n========= onInfo what=" + what + " extra=" + arg2);
                            return false;
                        }
                    });

                }
            });
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {

                    // The flag is set before the retry is posted, so a completion callback after
                    // the error does not add a second replay.
                    errorOccurred = true;
                    handler.postDelayed(switchChannelRunnable, 4000);

                    // The info bar is shown for 2 s only if it was hidden. This timer does not use
                    // lastInfoTouchTime, so it hides the bar even while hideInfoRunnable is
                    // counting.
                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                                onChannelInfoHidden();

                            }
                        }, 2000);
                    }

                    Log.d("CHANNEL", "\n\n========= onError what=" + what + " extra=" + extra);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Restores the hidden system bars 3 s after the error, in case
                                    // error handling has shown them.
                                    HomeActivity.hideSystemUi(M3uTvBoxIjkTvPlayerActivity.this);

                                }
                            }, 3000);

                        }
                    });

                    return false;
                }
            });
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    Log.d("CHANNEL", "\n\n========= onCompletion " + errorOccurred);
                    // A stream that ends without an error is replayed 200 ms later.
                    if (!errorOccurred) {
                        handler.postDelayed(switchChannelRunnable, 200);
                    }

                }
            });
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap toggles between full screen and the windowed layout.
                    if (!fullScreen) {
                        enterFullScreen();
                    } else {
                        exitFullScreen();
                    }
                }
            });

            categoryList = findViewById(R.id.cat_list);
            channelList = findViewById(R.id.chan_list);
            categoryListLayout = findViewById(R.id.cat_list_layout);
            channelSampleImage = findViewById(R.id.sample_img);

            channelResolution = findViewById(R.id.channel_resolution);

            videoViewLayout = findViewById(R.id.video_view_rl);

            try {
                clockText = findViewById(R.id.vod_date_time);
                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat(timePattern);
                clockText.setText(sdf.format(c.getTime()));
                // The clock is drawn once here, and clockRunnable then redraws it every 20 s.
                new Handler().postDelayed(clockRunnable, 20000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern);
            SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                inTimeZone = ZoneId.of(AppConfig.timeZone);
                outTimeZone = ZoneId.of(TimeZone.getDefault().getID());
                DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern(timePattern);
                DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(datePattern);
                Log.d("IjkClassicTvPlayerAct", "onCreate: " + AppConfig.timeZone + " " + inTimeZone + " " + outTimeZone);
            }
            // Right or left on the category list hides the category panel and moves focus to the
            // first channel row. It returns false, so the list's own key handling still runs.
            categoryList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                // The search and favourite buttons are made unfocusable for 500 ms
                                // so the right key lands on the channel list and not on them.
                                searchButton.setFocusable(false);
                                favouriteButton.setFocusable(false);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        searchButton.setFocusable(true);
                                        favouriteButton.setFocusable(true);
                                    }
                                }, 500);
                                Log.d("IjkClassicTvPlayerAct", "onKey: calls");
                                channelList.setSelection(0);

                                channelList.requestFocus();
                                categoryListLayout.setVisibility(View.GONE);
                                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                                Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                                categoryListLayout.startAnimation(animation1);
                                return false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                Log.d("IjkClassicTvPlayerAct", "onKey: calls");
                                channelList.setSelection(0);

                                channelList.requestFocus();
                                categoryListLayout.setVisibility(View.GONE);
                                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                                Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                                categoryListLayout.startAnimation(animation1);
                                return false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    return false;
                }
            });

            // On the channel list, left toggles the category panel (not in full screen), and up or
            // down shows the EPG sample image for a short time. Every path returns false, so the
            // list still moves its selection.
            channelList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                // In full screen the left key is passed on without changing the
                                // panel.
                                if (fullScreen) return false;

                                if (categoryListLayout.getVisibility() == View.VISIBLE) {
                                    categoryListLayout.setVisibility(View.GONE);
                                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                                    Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                                    categoryListLayout.startAnimation(animation1);
                                    return false;
                                } else {
                                    categoryListLayout.setVisibility(View.VISIBLE);
                                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
                                    Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);

                                    categoryListLayout.startAnimation(animation1);
                                    categoryList.requestFocus();
                                    return false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                        if (event.getAction() == KeyEvent.ACTION_DOWN) {

                            try {
                                lastKeyAction = keyDownPressTag;
                                // While the image is visible a press only extends its timer; the
                                // first press shows it and starts hideEpgSampleRunnable.
                                if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                    lastEpgTouchTime = SystemClock.uptimeMillis();
                                    return false;
                                } else {
                                    epgHidden = false;
                                    new Handler().postDelayed(hideEpgSampleRunnable, 100);
                                    lastEpgTouchTime = SystemClock.uptimeMillis();
                                    epgSampleImage.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                lastKeyAction = keyUpPressTag;
                                if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                    lastEpgTouchTime = SystemClock.uptimeMillis();
                                    return false;
                                } else {
                                    epgHidden = false;
                                    new Handler().postDelayed(hideEpgSampleRunnable, 100);
                                    lastEpgTouchTime = SystemClock.uptimeMillis();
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
            // The lists start empty; loadDefaultCategory builds the adapter and fills them.
            channelsShown.clear();
            allChannels.clear();
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {

                categoryList.setAdapter(new ChannelCategoryAdapter(this, ChannelRepository.getCategoryNames()));

            } else {
                categoryList.setAdapter(new CategoryAdapter2(this, ChannelRepository.getCategoryNames()));
            }
            Log.d("IjkClassicTvPlayerAct", "Fresh Load: 5");
            // Runs before the selection listener below is attached. The category selection it sets
            // does not run categorySwitchRunnable and only switches on categorySelectionEnabled
            // when the list first reports it.
            loadDefaultCategory();

            //Reading EPG after 3 seconds
            new Handler().postDelayed(epgUpdateRunnable, 3000);
            // Updates the category title on every focus move. Row 0 is labelled "Favourite"
            // whatever text its row shows. Reloading goes through the debounced
            // categorySwitchRunnable.
            categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {

                        Log.d("IjkClassicTvPlayerAct", "onItemSelected: catlist...");
                        TextView textName = view.findViewById(R.id.cat_name);

                        if (null != textName && null != channelsCategory) {
                            if (position == 0) {
                                channelsCategory.setText("Favourite");
                            } else {
                                String channelsCatg = textName.getText().toString().concat("");
                                channelsCategory.setText(channelsCatg);
                            }

                        }

                        // The first selection comes from the initial layout and is ignored
                        if (categorySelectionEnabled) {
                            selectedCategoryIndex = position;
                            // The same show-or-extend pattern as the other sample images. Here the
                            // 500 ms idle gap decides when the category actually reloads.
                            if (channelSampleImage.getVisibility() == View.VISIBLE) {
                                lastChannelFocusTime = SystemClock.uptimeMillis();
                            } else {
                                sampleHidden = false;
                                new Handler().postDelayed(categorySwitchRunnable, 100);
                                lastChannelFocusTime = SystemClock.uptimeMillis();
                                channelSampleImage.setVisibility(View.VISIBLE);
                            }

                        }
                        categorySelectionEnabled = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // A click in full screen only leaves full screen. Otherwise a click on the current
            // channel's row goes full screen or resumes, and a click on any other row plays it.
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (fullScreen) {

                            exitFullScreen();
                            return;
                        }

                        if (itemClickBlocked) return;
                        // The row is looked up in channelsShown, so after a search the index
                        // refers to the filtered rows.
                        Channel2 ch = channelsShown.get(position);
                        // Counts as the playing channel when the names are equal, ignoring case.
                        // A playing stream then goes full screen and a stopped one resumes
                        // instead of restarting.
                        if (null != ch && null != currentChannel
                                && currentChannel.name.equalsIgnoreCase(ch.name)) {

                            if (videoView.isPlaying()) {
                                enterFullScreen();
                            } else {
                                videoView.start();
                            }
                            return;
                        }

                        // play the selected channel
                        Log.d("PlayerDebug", "ijkVideoView Starts ");
                        // Stored before playChannel so the number shown and later next/previous
                        // steps use the clicked row.
                        selectedChannelIndex = position;
                        Channel2 cha = channelsShown.get(position);
                        playChannel(cha);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Moving the highlight only updates selectedChannel, the position counter and the name
            // text; nothing plays until a click.
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Channel2 ch = channelsShown.get(position);
                        selectedChannel = ch;

                        try {
                            // The adapter position is zero-based and the counter one-based; for
                            // example, position 0 shows "(1 / N)".
                            channelPosition = position + 1;
                            if (channelsCountView != null) {
                                channelsCountView.setText("(" + channelPosition + " / " + channelCount + ")");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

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
                    // Returns true, so a long press is consumed and does nothing.
                    return true;
                }
            });

            // Click version of the category reload. It uses the same rules as
            // categorySwitchRunnable but runs at once, and does nothing in full screen.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (fullScreen) return;
                        // Stored before loading so that index 0, index 1 and groups.get(position -
                        // 2) are read the same way as in categorySwitchRunnable.
                        selectedCategoryIndex = position;
                        channelsLoading = true;
                        channelsShown.clear();
                        allChannels.clear();
                        if (position == 0) {

                            ChannelRepository.favouriteChannelNames.clear();
                            favouritesCategoryActive = true;
                            secondCategoryActive = false;
                            for (String favourite : favouriteStore.getAll()) {
                                try {
                                    if (favourite.startsWith(AppConfig.loginToken)) {
                                        if (Channel2.channelsByName.get(favourite.substring(AppConfig.loginToken.length())) != null) {
                                            channelsShown.add(Channel2.channelsByName.get(favourite.substring(AppConfig.loginToken.length())));
                                            allChannels.add(Channel2.channelsByName.get(favourite.substring(AppConfig.loginToken.length())));
                                            ChannelRepository.favouriteChannelNames.add(Channel2.channelsByName.get(favourite.substring(AppConfig.loginToken.length())).name);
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

                            favouritesCategoryActive = false;
                            secondCategoryActive = true;
                            Vector<String> checking = historyStore.getAll();
                            // Most recently played channels first
                            for (int i = checking.size() - 1; i >= 0; i--) {
                                String favourite = checking.get(i);
                                if (favourite.startsWith(AppConfig.loginToken)) {
                                    if (Channel2.channelsByName.get(favourite.substring(AppConfig.loginToken.length())) != null) {
                                        channelsShown.add(Channel2.channelsByName.get(favourite.substring(AppConfig.loginToken.length())));
                                        allChannels.add(Channel2.channelsByName.get(favourite.substring(AppConfig.loginToken.length())));
                                    }
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {

                            favouritesCategoryActive = false;
                            secondCategoryActive = false;
                            Log.d("IjkClassicTvPlayerAct", "run: else called...");
                            ChannelGroup channelGroup = ChannelRepository.groups.get(position - 2);

                            if (channelGroup.title.toLowerCase().contains("adults") || channelGroup.title.toLowerCase().contains("adult") || channelGroup.title.toLowerCase().contains("top xxx")) {
                                // Parental Lock is implemented here
                                showLockDialog(channelGroup);
                            } else {
                                channelsShown.addAll(channelGroup.channels);
                                allChannels.addAll(channelGroup.channels);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }

                        try {
                            if (!channelsShown.isEmpty()) {
                                selectedChannel = channelsShown.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            channelCount = channelsShown.size();
                            if (channelsCountView != null) {
                                channelsCountView.setText("(" + channelPosition + " / " + channelCount + ")");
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
     * Opens the category panel on the first group, fills both lists from
     * ChannelRepository.groups.get(0), creates the channel adapter and plays the group's first
     * channel. If groups is empty, get(0) throws, the catch absorbs it and no adapter is set.
     */
    public final void loadDefaultCategory() {

        try {
            channelsShown.clear();
            allChannels.clear();
            categoryListLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);

            categoryListLayout.startAnimation(animation1);
            categoryList.requestFocus();
            // Row 2 is the first group, because rows 0 and 1 are favourites and history.
            categoryList.setSelection(2);
            ChannelGroup channelGroup = ChannelRepository.groups.get(0);
            channelsShown.addAll(channelGroup.channels);
            allChannels.addAll(channelGroup.channels);

            channelCount = channelGroup.channels.size();

            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (!HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {

                // The adapter is built on channelsShown itself, which is why the other methods
                // change that Vector and then call notifyDataSetChanged.
                channelAdapter = new ChannelListAdapter(this, R.layout.text_item7, channelsShown);
            } else {

                channelAdapter = new ChannelListAdapter(this, R.layout.text_item_androidtv, channelsShown);
            }
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);

            Vector<Channel2> groupChannels = channelGroup.channels;
            // With an empty first group nothing plays and selectedChannelIndex keeps its value.
            if (groupChannels != null && !groupChannels.isEmpty()) {
                selectedChannelIndex = 0;
                playChannel(channelGroup.channels.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point used by the search dialog's OK button; it only forwards to
     * searchChannels.
     */
    public static void searchFromDialog(M3uTvBoxIjkTvPlayerActivity m3uTvBoxIjkTvPlayerActivity, String toString) {
        m3uTvBoxIjkTvPlayerActivity.searchChannels(toString);
    }

    /**
     * Static entry point used by StreamUrlResolver once its URL has passed the current-channel
     * check.
     */
    public static void playResolvedUrl(M3uTvBoxIjkTvPlayerActivity m3uTvBoxIjkTvPlayerActivity, String url) {
        m3uTvBoxIjkTvPlayerActivity.playUrl(url);
    }

    /**
     * Plays the next row of channelsShown. On the last row the index stays and the current channel
     * is replayed; for example, with 10 rows and index 9 it restarts row 9. From -1 it plays row
     * 0.
     */
    public void playNextChannel() {

        try {
            Channel2 nextChannel;
            if (selectedChannelIndex + 1 < channelsShown.size()) {
                selectedChannelIndex++;
                nextChannel = channelsShown.get(selectedChannelIndex);
            } else {
                nextChannel = currentChannel;
            }
            playChannel(nextChannel);
            // In full screen the info bar is shown, or its 5-second timer is extended, so the new
            // channel name is visible.
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoTouchTime = SystemClock.uptimeMillis();
                } else {
                    infoBarHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000);
                    lastInfoTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of playNextChannel: at index 0 or below, the current channel is replayed and the
     * index does not change.
     */
    public void playPreviousChannel() {

        try {
            Channel2 previousChannel;
            if (selectedChannelIndex - 1 >= 0) {
                selectedChannelIndex--;
                previousChannel = channelsShown.get(selectedChannelIndex);

            } else {
                previousChannel = currentChannel;
            }
            playChannel(previousChannel);
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoTouchTime = SystemClock.uptimeMillis();
                } else {
                    infoBarHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000);
                    lastInfoTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the info bar, or extends its timer if it is already shown. hideInfoRunnable hides it 5
     * s after the last call.
     */
    public final void showChannelInfo() {
        try {
            if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                lastInfoTouchTime = SystemClock.uptimeMillis();
            } else {
                infoBarHidden = false;
                new Handler().postDelayed(hideInfoRunnable, 1000);
                lastInfoTouchTime = SystemClock.uptimeMillis();
                channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog with a search field. Blank or whitespace-only text shows a toast and leaves
     * the dialog open; other text closes the dialog and filters the channel list.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(M3uTvBoxIjkTvPlayerActivity.this);

            View view;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                view = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            else
                view = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            EditText editText = view.findViewById(R.id.search_et);

            Button ok = view.findViewById(R.id.search_ok_button);
            Button cancel = view.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {

                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (null != editText && editText.getText().toString().trim().isEmpty()) {

                        Toast.makeText(M3uTvBoxIjkTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing())
                            dialog.dismiss();

                        // The untrimmed text is passed, so leading or trailing spaces are part of
                        // the search.
                        searchFromDialog(M3uTvBoxIjkTvPlayerActivity.this, editText.getText().toString());
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the parental PIN for a locked group. The caller has already cleared the lists, so a
     * correct PIN appends exactly that group's channels. A wrong or empty PIN shows a toast and
     * keeps the dialog open.
     */
    public void showLockDialog(ChannelGroup channelGroup) {
        try {
            final Dialog dialog = new Dialog(M3uTvBoxIjkTvPlayerActivity.this);
            View view = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            EditText editText = view.findViewById(R.id.lock_et);

            Button ok = view.findViewById(R.id.lock_ok_button);
            Button cancel = view.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {

                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!editText.getText().toString().equals("") && !editText.getText().toString().trim().isEmpty()) {
                        String parentPassword = AppConfig.parentPassword;
                        // The entered text is trimmed before it is compared with
                        // AppConfig.parentPassword, so surrounding spaces do not cause a mismatch.
                        if (editText.getText().toString().trim().equals(parentPassword)) {
                            // Correct pin: show the locked category
                            channelsShown.addAll(channelGroup.channels);
                            allChannels.addAll(channelGroup.channels);
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                            if (dialog.isShowing())
                                dialog.dismiss();
                            return;
                        }

                        Toast.makeText(M3uTvBoxIjkTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(M3uTvBoxIjkTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleWrapper before the activity loads any resources, so
        // strings come from the chosen locale.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    // Records the channel in the recently played history
    public final void addFavourite(String liveChannelDto) {
        try {
            // A name is added only if its loginToken-plus-name key is missing. A channel already
            // in the history keeps its original place in the order.
            if (historyStore != null && !historyStore.getAll().contains(AppConfig.loginToken + liveChannelDto)) {
                historyStore.add(AppConfig.loginToken + liveChannelDto);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void playUrl(String urlToplay) {

        try {

            // Stops the running stream before setting the new URI.
            if (videoView.isPlaying()) {
                videoView.stopPlayback();

            }

            Map<String, String> headers = new HashMap<String, String>();
            // Each stream request carries this fixed User-Agent, the same one resolveRedirect
            // sends.
            headers.put("User-Agent", "cardimumtea");
            videoView.setVideoURI(Uri.parse(urlToplay), headers);
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Follows a single HTTP redirect and returns the final stream URL
    public String resolveRedirect(String url) {

        HttpURLConnection con = null;
        try {
            URL oUrl = new URL(url);
            String downloadUrl;
            con = (HttpURLConnection) oUrl.openConnection();
            con.setRequestProperty("User-Agent", "cardimumtea");
            // Automatic redirects are turned off so a 301, 302 or 303 response stays visible and
            // its Location header can be read.
            con.setInstanceFollowRedirects(false);
            con.connect();
            con.setReadTimeout(5000);
            final int responseCode = con.getResponseCode();
            Log.v("IjkClassicTvPlayerAct", " - Status: " + responseCode);
            // A 200 response keeps the URL as given.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                downloadUrl = url;
            } else {
                switch (responseCode) {

                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        downloadUrl = con.getHeaderField("Location");
                        // A Location starting with "/" is joined to the request's protocol, host
                        // and port; other forms are returned as given.
                        if (downloadUrl.startsWith("/")) {
                            downloadUrl = oUrl.getProtocol() + "://" + oUrl.getHost() + (oUrl.getPort() != -1 ? ":" + oUrl.getPort() : "") + downloadUrl;
                        }
                        break;
                    default:
                        Log.d("IjkClassicTvPlayerAct", "- default call...");
                        // Any other status, error codes included, keeps the original URL, so the
                        // player still attempts it.
                        downloadUrl = url;
                }
            }
            con.disconnect();
            url = downloadUrl;
        } catch (Exception e) {
            // On an exception, including a missing Location header, the connection is closed and
            // the original URL is returned.
            e.printStackTrace();
            if (con != null) {
                con.disconnect();
            }
        }

        return url;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("IjkClassicTvPlayerAct", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 12219) {
            pendingLockReturn = false;
            playChannel(currentChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Set before playback stops, so clockRunnable and epgUpdateRunnable each run at most once
        // more and then stop reposting.
        isDestroyed = true;
        IjkVideoView player = videoView;
        if (player != null) {
            player.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int pressedCode, KeyEvent keyEvent) {

        if (pressedCode == KeyEvent.KEYCODE_DPAD_UP && fullScreen) {
            playNextChannel();
        } else if (pressedCode == KeyEvent.KEYCODE_DPAD_DOWN && fullScreen) {
            playPreviousChannel();
        } else if (pressedCode == KeyEvent.KEYCODE_BACK) {
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullScreen();
                }
                return true;
            }

            // Outside full screen, back with the category panel open closes it and focuses the
            // first channel row instead of leaving.
            if (categoryListLayout.getVisibility() == View.VISIBLE) {
                try {
                    Log.d("IjkClassicTvPlayerAct", "onKey: calls");
                    channelList.setSelection(0);

                    channelList.requestFocus();
                    categoryListLayout.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                    Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                    categoryListLayout.startAnimation(animation1);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            this.finish();
        }

        // Up and down also reach the superclass after changing channel; back falls through to it
        // only on the path that calls finish.
        return super.onKeyDown(pressedCode, keyEvent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The queued replay is cancelled before playback stops, so a retry timer cannot restart
        // the stream while the screen is paused.
        handler.removeCallbacks(switchChannelRunnable);
        try {
            if (videoView != null) {
                videoView.stopPlayback();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestart() {

        super.onRestart();
        // The current channel is replayed on return unless pendingLockReturn is set, because
        // onPause stopped playback.
        if (!pendingLockReturn) {
            if (currentChannel != null) {
                playChannel(currentChannel);
            }
            Log.d("IjkClassicTvPlayerAct", "onRestart: called");
        }
    }

    //Function for showing full screen
    public void enterFullScreen() {

        //Change player canvas size to full screen
        //with left and top margin to zero
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The player and its container both fill the parent with zero margins. The video becomes
        // focusable so it receives taps and keys, and the lists become unfocusable.
        RelativeLayout.LayoutParams playerViewLayout = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        playerViewLayout.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        playerViewLayout.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        playerViewLayout.alignWithParent = true;
        playerViewLayout.leftMargin = 0;
        playerViewLayout.topMargin = 0;
        playerViewLayout.rightMargin = 0;
        videoView.setLayoutParams(playerViewLayout);
        videoView.setFocusable(true);
        videoView.requestFocus();

        RelativeLayout.LayoutParams playerViewLayout1 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        playerViewLayout1.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        playerViewLayout1.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        playerViewLayout1.alignWithParent = true;
        playerViewLayout1.leftMargin = 0;
        playerViewLayout1.topMargin = 0;
        playerViewLayout1.rightMargin = 0;
        videoViewLayout.setLayoutParams(playerViewLayout1);

        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        fullScreen = true;

        // Entering full screen shows the info bar, or extends its timer if it is already shown.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInfoTouchTime = SystemClock.uptimeMillis();
        } else {
            infoBarHidden = false;
            new Handler().postDelayed(hideInfoRunnable, 1000);
            lastInfoTouchTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }

        refreshLayout();
    }

    //Function to exit full screen
    public void exitFullScreen() {

        // Puts the highlight back on the playing row unless skipSelectionRestore asks to keep the
        // current one. An index past the end of a filtered list is skipped.
        if (!skipSelectionRestore) {
            try {
                if (selectedChannelIndex < channelsShown.size()) {
                    channelList.setSelection(selectedChannelIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        skipSelectionRestore = false;
        UiModeManager uiManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

        //Change player canvas size to normal
        RelativeLayout.LayoutParams playerViewLayout;
        if (HomeActivity.isTvDevice(uiManager, displayMetrics.densityDpi)) {
            DisplayMetrics displayMetrics1 = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics1);
            playerViewLayout = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            // The windowed size is in dp scaled by density: 515×290 on TV layouts and 622×350
            // otherwise. For example, density 2.0 gives 1244×700 pixels on a non-TV device.
            playerViewLayout.width = (int) (515 * displayMetrics1.density);
            playerViewLayout.height = (int) (290 * displayMetrics1.density);
        } else {
            DisplayMetrics displayMetrics1 = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics1);
            playerViewLayout = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            playerViewLayout.width = (int) (622 * displayMetrics1.density);
            playerViewLayout.height = (int) (350 * displayMetrics1.density);
        }

        // The info bar is hidden at once when leaving full screen; hideInfoRunnable may still run
        // later and finds it already gone.
        channelInfoLayout.setVisibility(View.GONE);
        videoView.setLayoutParams(playerViewLayout);
        videoView.clearFocus();
        videoView.setFocusable(false);
        RelativeLayout.LayoutParams playerViewLayout2;
        if (HomeActivity.isTvDevice(uiManager, displayMetrics.densityDpi)) {
            playerViewLayout2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            playerViewLayout2.width = (int) (515 * displayMetrics.density);
            playerViewLayout2.height = (int) (290 * displayMetrics.density);
        } else {
            playerViewLayout2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            playerViewLayout2.width = (int) (622 * displayMetrics.density);
            playerViewLayout2.height = (int) (350 * displayMetrics.density);
        }
        videoViewLayout.setLayoutParams(playerViewLayout2);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        fullScreen = false;
        // Focus returns to the channel list so D-pad keys drive the lists again.
        channelList.requestFocus();
        refreshLayout();
    }

    public void refreshLayout() {
        // Called on entering and leaving full screen, and from onCreate on tablets.
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Called each time hideInfoRunnable or the error listener's 2-second timer hides the info bar;
     * it does nothing here.
     */
    public final void onChannelInfoHidden() {
    }

    /**
     * Runs on its own thread, resolves redirects for the URL, then starts playback on the UI
     * thread because IjkVideoView is a view, if the URL still belongs to currentChannel and the
     * screen is not paused. Every playChannel call starts a separate resolver.
     */
    public class StreamUrlResolver implements Runnable {

        /**
         * The activity whose currentChannel and lifecycle are checked before playback.
         */
        public M3uTvBoxIjkTvPlayerActivity activity;
        /**
         * The channel URL as it was when playChannel ran; it is compared with currentChannel.url
         * before the resolved address is used.
         */
        public String url;

        public StreamUrlResolver(M3uTvBoxIjkTvPlayerActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void run() {
            // The blocking HTTP request runs here, off the UI thread; any failure falls back to
            // the unresolved URL.
            final String resolvedUrl = resolveRedirect(url);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Plays only if no other channel was chosen in the meantime and the activity
                    // is still resumed. Otherwise the resolved URL is dropped.
                    if (activity.currentChannel != null && TextUtils.equals(url, activity.currentChannel.url)
                            && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        // For resolvers created by playChannel, the outer instance here is the
                        // same object as activity.
                        playResolvedUrl(M3uTvBoxIjkTvPlayerActivity.this, resolvedUrl);
                    }
                }
            });
        }

    }

}
