/*
 * Shows a live-channel screen that pairs a category list and a channel list with a small libVLC
 * video preview, which can be toggled to fill the screen. Picking a category refills two shared
 * vectors: allChannels holds the category's full contents and filteredChannels holds what the
 * channel adapter shows, which search narrows. Favourites and recents come from persistent stores
 * whose keys are AppConfig.loginToken followed by the channel name. playChannel is the main way a
 * stream starts: it tears down the previous LibVLC pair through startPlayback and releasePlayer,
 * records the channel in recents and refreshes the info overlay. Runnables posted on Handlers hide
 * overlays after idle periods and recompute the programme progress bar every 8 seconds until
 * onDestroy sets destroyed; onPause releases the player and onResume replays currentChannel.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.transition.Transition;
import app.core.common.util.locale.LocaleWrapper;
import app.live.AppConfig;
import app.live.ChannelRepository;
import app.live.ProgressCalculator;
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

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Implements the libVLC video-output callbacks so startPlayback can register the activity on each
 * new vout; onNewVideoLayout then reports the visible video size into resolutionText.
 */
public class M3uClassicVlcMobileActivity extends Activity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener{
    // display surface
    public SurfaceView surfaceView;

    /**
     * Holder of surfaceView; startPlayback turns keep-screen-on on through it, and onDestroy nulls
     * it before releasing the player.
     */
    public SurfaceHolder surfaceHolder;

    // media player libVlc;
    public LibVLC libVlc;

    /**
     * Recreated for every stream by startPlayback. releasePlayer releases it but does not null it;
     * a null libVlc is what marks "no live player" throughout this class.
     */
    public org.videolan.libvlc.MediaPlayer mediaPlayer = null;
    public RelativeLayout topLayout;

    /**
     * Last visible video size reported by onNewVideoLayout; both stay 0 until libVLC reports a
     * layout.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;
    public int windowWidth;
    public int windowHeight;
    /**
     * fullScreen drives most input handling: while true, category clicks are ignored, channel
     * clicks only leave full screen, and D-pad up/down switch channels. categoryChosen is set on
     * any category click.
     */
    public boolean fullScreen = false, categoryChosen;
    /**
     * History store created per instance in onCreate; each entry is AppConfig.loginToken followed
     * by the channel name.
     */
    public HistoryStore recents;
    /**
     * Display size in pixels, snapped in onCreate to 720 or 1080 for height and 1280 or 1920 for
     * width when the real value is close to those.
     */
    public static int screenHeight, screenWidth;
    public ListView categoryList;
    public ListView channelList;
    public ChannelAdapter channelAdapter;
    public TextView resolutionText;
    /**
     * Full-screen overlay controls; a touch on the surface shows them and hideControlsTask fades
     * them out after 5 seconds.
     */
    public ImageView nextButton, prevButton, backArrowImage;
    public LinearLayout backArrowLayout;
    public SeekBar progressBar;
    public ImageView channelLogo;
    public TextView channelNameView, channelTitle;
    public TextClock clockView;
    public View channelInfoLayout;
    public ImageButton searchButton;

   
    /**
     * Used only for retryTask, which playChannel removes from it before each start.
     */
    public Handler handler = new Handler();
    /**
     * Set in onDestroy; epgUpdateTask checks it before posting itself again.
     */
    public boolean destroyed;
    /**
     * One-shot flag: playChannel enters full screen when it is set and clears it on every call,
     * even when the channel is null.
     */
    public boolean startFullScreen;

    private static final List<String> mediaOptions = new LinkedList<>();
    /**
     * Channel whose stream was last started; retryTask, onResume, onActivityResult and the
     * next/previous logic all replay it or locate it in filteredChannels.
     */
    public Channel2 currentChannel;
    /**
     * Highlighted channel rather than the playing one; set by focus moves and by category clicks
     * to the first entry of the new list.
     */
    public Channel2 selectedChannel;
    public Channel2 pendingChannel;
    /**
     * When true, exitFullScreen skips restoring the list selection to currentIndex; every exit
     * resets it to false.
     */
    public boolean pendingSeek;
    /**
     * Position of the playing channel in filteredChannels, -1 before anything plays; playChannel
     * displays it plus one as the channel number.
     */
    public int currentIndex = -1;
    /**
     * True while the long-press dialog is showing; channel clicks return early while it is set,
     * and each dialog button handler clears it.
     */
    public boolean dialogOpen = false;
    /**
     * Which pseudo-category is on screen: list position 0 sets inFavourites, position 1 sets
     * inRecents, any real group clears both. The long-press dialog chooses between add,
     * remove-from-favourites and remove-from-recents from these two flags.
     */
    public boolean inFavourites = false, inRecents = false;
    public String selectedName = "";
    /**
     * Uptime of the last event that should keep the info overlay visible; hideInfoTask hides the
     * overlay once 5 seconds have passed since this value.
     */
    public long lastTouchTime;
    /**
     * Programme length in milliseconds as last computed by epgUpdateTask, passed as the total to
     * the progress calculator.
     */
    public long programProgress;
    /**
     * Once true, hideInfoTask stops posting itself; cleared whenever a new hide chain is started.
     */
    public boolean overlayHidden = false;
    public Animation fadeOutAnim = null;
    public Animation fadeInAnim = null;
    /**
     * Carries hideControlsTask, so removeCallbacks on this handler resets the 5-second fade-out
     * timer before it is posted again.
     */
    public Handler overlayHandler = null;


    /**
     * Static, so the store created by the first instance is reused by later instances; onCreate
     * builds it only when null.
     */
    public static FavouritesStore favorites;


    /**
     * HH:mm format used by epgUpdateTask both to print the current time and to parse programme
     * start and end. Parsed values carry no date, so every comparison is between times of day on
     * one base day.
     */
    public SimpleDateFormat timeFormat;


    /**
     * Turns elapsed and total milliseconds into the int progress set on progressBar, whose maximum
     * is 100.
     */
    public ProgressCalculator timeCalculator;


    /**
     * Short EPG list backed by epgPrograms; epgUpdateTask reads element 0 of that vector as the
     * programme airing now.
     */
    public ListView epgList;
    public EpgAdapter epgAdapter;

    public static String datePattern = "yyyy-MM-dd";
    public static String timePattern = "HH:mm";

    /**
     * Read from a boolean resource; when true the activity hides the action bar and calls
     * HomeActivity.hideSystemUi on creation and on every full-screen change.
     */
    public boolean isTablet;

    /**
     * Set in onCreate on API 26 and above from AppConfig.timeZone and the device default zone;
     * within this class they are only logged.
     */
    public ZoneId serverZone;
    public ZoneId deviceZone;
    /**
     * Raw HH:mm strings of the first EPG entry and of the current time, rewritten on each
     * epgUpdateTask run.
     */
    public String programStart;
    public String programEnd;
    public String currentTime;

    /**
     * playerListener must exist before onCreate's first playChannel, because startPlayback
     * attaches it to the new MediaPlayer.
     */
    public M3uClassicVlcMobileActivity() {
        playerListener = new PlayerEventListener(this);
         timeFormat = new SimpleDateFormat(timePattern);
    }

    /**
     * Builds the UI, loads group 0 and plays its first channel, then wires list, dialog and
     * overlay listeners and schedules the first EPG progress update for 3 seconds later. Most of
     * it runs inside one try, so an exception part way through leaves the later listeners unset;
     * the search button is wired after that try.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m3u_classic_vlc_mobile);

        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // The background image loads asynchronously; while it loads, and if it fails, the
            // layout shows the settings background colour instead.
            Glide.with(this)
                    .load(Integer.valueOf(R.drawable.time_format_background))
                    .into(new CustomTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            Drawable drawable = (Drawable) resource;
                            topLayout.setBackground(drawable);
                        }

                        @Override
                        public void onLoadFailed(Drawable placeholder) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicVlcMobileActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadStarted(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicVlcMobileActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        } catch (Exception e) {
            // Same fallback colour when starting the Glide load throws before any callback runs.
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        isTablet= getResources().getBoolean(R.bool.isTablet);



        // Tablets additionally hide the action bar and the system UI; both branches keep the
        // screen on and request a full-screen window.
        if(isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(8);
            ActionBar actionBar = this.getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            syncHomeActivity();
        }
        else { getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //for mobile
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    timeCalculator = new ProgressCalculator();


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("VlcMobileLivePlay", "metrics density: "+metrics.density);

        // Snaps near-standard heights: a reported 1200 becomes 1080 and 700 becomes 720. Values
        // outside both open ranges, such as exactly 1000 or 1400, are kept as reported.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("VlcMobileLivePlay", "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("VlcMobileLivePlay", "Width: " + screenWidth);
        // Same snapping for width: a reported 1900 becomes 1920 and 1300 becomes 1280.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        epgList = findViewById(R.id.short_epg);
        // epgPrograms is initialised at its declaration, so it already exists when the adapter is
        // built here.
        epgAdapter = new EpgAdapter(epgPrograms, this);
        epgList.setAdapter(epgAdapter);

        sampleImage = (ImageView) findViewById(R.id.playing_sample_img);
        progressBar = (SeekBar) findViewById(R.id.progressBar2);
        // Progress runs 0..100, the range epgUpdateTask writes into.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        TextView channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        TextView currentProgramDateTime = (TextView) findViewById(R.id.current_program_date_time);
        TextView channelNextFullProgram = (TextView) findViewById(R.id.channel_next_full_program);
        TextView nextProgramDateTime = (TextView) findViewById(R.id.next_program_date_time);
        channelTitle = findViewById(R.id.viewing_channel_text);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelNameView = (TextView) findViewById(R.id.channel_full_name);


        // The java.time classes used here need API 26, hence the version check; ZoneId.of throws
        // for an id it does not recognise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
            SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);

            String serverTimeZone = AppConfig.timeZone;
            serverZone = ZoneId.of(serverTimeZone);

            deviceZone = ZoneId.of(TimeZone.getDefault().getID());
            DateTimeFormatter timeFormatterHMm = DateTimeFormatter.ofPattern(timePattern);
            DateTimeFormatter dateFormatterYMd = DateTimeFormatter.ofPattern(datePattern);
            Log.d("VlcMobileLivePlay", "onCreate: " + serverTimeZone + " " + serverZone + " " + deviceZone);

        }


        try {
            pendingSeek = false;

            inFavourites = false;
            // Reuses the static store left by an earlier instance when there is one.
            if (favorites == null) favorites = new FavouritesStore(this);
            recents = new HistoryStore(this);


            surfaceView = (SurfaceView) findViewById(R.id.surface);
            surfaceHolder = surfaceView.getHolder();
            // The preview starts unfocusable so D-pad focus stays on the lists; enterFullScreen
            // makes it focusable and exitFullScreen reverts this.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);


            // Tapping the preview toggles between preview and full screen.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!fullScreen) {
                        enterFullScreen();
                    } else {
                        exitFullScreen();
                    }
                }
            });

            categoryList = (ListView) findViewById(R.id.cat_list);
            channelList = (ListView) findViewById(R.id.chan_list);
            resolutionText = (TextView) findViewById(R.id.channel_resolution);


            // List positions are offset by two: 0 is favourites, 1 is recents, and position n of 2
            // or more maps to ChannelRepository.channelGroups.get(n - 2). Selecting position 2
            // therefore highlights group 0, which is what the lists are loaded with below.
            categoryList.setAdapter(new CategoryAdapter3(this, ChannelRepository.getCategoryNames()));
            categoryList.setSelection(2);
            filteredChannels.clear();
            allChannels.clear();
            // get(0) throws when the repository has no groups; the surrounding catch only logs it,
            // and the rest of the setup in this try is skipped.
            ChannelGroup initGroup = ChannelRepository.channelGroups.get(0);
            filteredChannels.addAll(initGroup.channels);
            allChannels.addAll(initGroup.channels);


            // The adapter is given filteredChannels itself, and every later change mutates that
            // same vector and then calls notifyDataSetChanged instead of swapping lists.
            channelAdapter = new ChannelAdapter(this, R.layout.text_item49, filteredChannels);
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            channelList.requestFocus();
            channelList.setSelection(0);


            // Autoplays the first channel of group 0 with currentIndex 0, so the info line reads
            // "1. " followed by its name.
            if (initGroup.channels != null && !initGroup.channels.isEmpty()) {

                   currentIndex = 0;
                   playChannel(initGroup.channels.get(0));

            }


            // Rebuilds both vectors for the clicked category. Favourites and recents turn stored
            // keys back into channels by stripping the loginToken prefix and looking the rest up
            // in Channel2.byName; keys for another login or names not in the map are skipped.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (fullScreen) return;
                        categoryChosen = true;
                            filteredChannels.clear();
                            allChannels.clear();
                            if (position == 0) {
                                inFavourites = true;
                                inRecents = false;
                                Vector<String> allFavorites = favorites.getAll();


                                // Favourites keep store order; each lookup has its own try, so one
                                // failing entry does not stop the rest from loading.
                                for (String baseName : allFavorites) {
                                    try {
                                        if (baseName.startsWith(AppConfig.loginToken) && currentChannel.byName.get(baseName.substring(AppConfig.loginToken.length())) != null) {
                                            filteredChannels.add(currentChannel.byName.get(baseName.substring(AppConfig.loginToken.length())));
                                            allChannels.add(currentChannel.byName.get(baseName.substring(AppConfig.loginToken.length())));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);



                            } else if (position == 1) {
                                inFavourites = false;
                                inRecents = true;
                                Vector<String> temp = recents.getAll();
                                // Recents are walked from the end so the most recently added
                                // channel comes first: stored [A, B, C] is listed as C, B, A.
                                for (int x = temp.size() - 1; x >= 0; x--) {

                                    String baseName = temp.get(x);
                                    if (baseName.startsWith(AppConfig.loginToken) && currentChannel.byName.get(baseName.substring(AppConfig.loginToken.length())) != null) {
                                        filteredChannels.add(currentChannel.byName.get(baseName.substring(AppConfig.loginToken.length())));
                                        allChannels.add(currentChannel.byName.get(baseName.substring(AppConfig.loginToken.length())));
                                    }
                                }

                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);


                            } else {
                                inFavourites = false;
                                inRecents = false;
                                // A group whose lower-cased name contains "adult" opens the PIN
                                // dialog instead; the vectors were cleared above and stay empty
                                // until the correct PIN adds the group.
                                ChannelGroup cg = ChannelRepository.channelGroups.get(position - 2);
                                if (cg.name.toLowerCase().contains("adults") || cg.name.toLowerCase().contains("adult")) {
                                    showLockedCategory(cg);
                                } else {
                                    filteredChannels.addAll(cg.channels);
                                    allChannels.addAll(cg.channels);
                                    channelAdapter.notifyDataSetChanged();
                                    channelList.invalidate();
                                    channelList.setSelection(0);
                                }
                            }
                        // selectedChannel follows the first entry of the new list; for a locked
                        // group it is left unchanged because the lists are still empty at this
                        // point.
                        try {
                            if (!filteredChannels.isEmpty()) {
                                selectedChannel = filteredChannels.get(0);


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });





            // In full screen a click only leaves full screen. Otherwise the clicked position
            // becomes currentIndex and its channel plays, unless it is already the playing one.
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (fullScreen) {
                            exitFullScreen();
                            return;
                        }
                        if (dialogOpen) return;
                        Channel2 chan = filteredChannels.get(position);
                        currentIndex = position;


                        // Clicking the playing channel (name compared case-insensitively) does not
                        // restart the stream. It goes full screen if playing, or resumes otherwise.
                        if (chan != null && currentChannel != null
                                && currentChannel.name.equalsIgnoreCase(chan.name)) {
                            // A null libVlc means the player was released, for example by
                            // EndReached or onPause, so the stream is rebuilt from scratch; a live
                            // but paused player is only resumed.
                            if (libVlc == null)
                                playChannel(chan);
                            else if (mediaPlayer.isPlaying())
                                enterFullScreen();
                            else {
                                mediaPlayer.play();
                            }
                            return;
                        }
                        Log.d("Bala", "ijkVideoView Starts ");
                        // A different channel: playChannel replaces the running player with a new
                        // one.
                        Channel2 chll = filteredChannels.get(position);
                        playChannel(chll);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


            // Focus movement only updates selectedChannel and the title above the preview;
            // playback is not changed.
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                    try {

                        Log.d("VlcMobileLivePlay", "onItemSelected: called...");
                        pendingChannel = filteredChannels.get(position);
                        selectedChannel = pendingChannel;


                        channelTitle.setText(pendingChannel.name);
                    }
                   catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Long press opens a yes/no dialog whose action depends on the current
            // pseudo-category: in recents it removes from recents, outside favourites it adds to
            // favourites, and inside favourites it removes from favourites. The dialog is not
            // cancelable, so only its two buttons close it.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("Bala", "long click pressed");
                    // Set before the dialog is built so channel clicks are ignored while it is
                    // open.
                    dialogOpen = true;
                    Channel2 chan = filteredChannels.get(position);
                    if (chan != null) {
                        // Kept in a field because the button handlers read it later, after the
                        // dialog is shown.
                        selectedName = chan.name;
                        final Dialog dialog = new Dialog(M3uClassicVlcMobileActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogLayout = inflater.inflate(R.layout.app_fav_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialogLayout);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView header = (TextView) dialogLayout.findViewById(R.id.fav_text);
                        Button yesButton = (Button) dialogLayout.findViewById(R.id.dialog_okay);
                        Button noButton = (Button) dialogLayout.findViewById(R.id.dialog_cancel);

                        if (inRecents) {
                            yesButton.setText(getResources().getString(R.string.remove));
                            header.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedName + getResources().getString(R.string.from_recents));
                            dialog.setCancelable(false);
                            yesButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Removes the key, then rebuilds the recents list
                                        // newest-first in the same way the category click does, so
                                        // the removed channel disappears from view.
                                        recents.remove(AppConfig.loginToken + selectedName);
                                        filteredChannels.clear();
                                        allChannels.clear();
                                        Vector<String> temp = recents.getAll();
                                        for (int x = temp.size() - 1; x >= 0; x--) {

                                            String baseName = temp.get(x);
                                            if (baseName.startsWith(AppConfig.loginToken) && currentChannel.byName.get(baseName.substring(AppConfig.loginToken.length())) != null) {
                                                filteredChannels.add(currentChannel.byName.get(baseName.substring(AppConfig.loginToken.length())));
                                                allChannels.add(currentChannel.byName.get(baseName.substring(AppConfig.loginToken.length())));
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
                            noButton.setOnClickListener(new View.OnClickListener() {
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

                        } else if (!inFavourites) {
                            yesButton.setText(getResources().getString(R.string.add));
                            header.setText(getResources().getString(R.string.do_you_want_to_add_channel) + selectedName + getResources().getString(R.string.to_favourite));
                            dialog.setCancelable(false);

                            yesButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    try {
                                        // Duplicate check on the full loginToken+name key: an
                                        // existing favourite only shows a toast and is not stored
                                        // a second time.
                                        if (favorites.getAll().contains(AppConfig.loginToken + selectedName)) {
                                            Toast.makeText(M3uClassicVlcMobileActivity.this.getBaseContext(), getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                            Log.d("Bala", "exists");
                                        } else {
                                            Log.d("Bala", "channel is added to Db " + AppConfig.loginToken.length() + " " + AppConfig.loginToken + selectedName);
                                            favorites.add(AppConfig.loginToken + selectedName);
                                            Toast.makeText(M3uClassicVlcMobileActivity.this.getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                        }


                                        dialogOpen = false;
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }


                            });
                            noButton.setOnClickListener(new View.OnClickListener() {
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
                            yesButton.setText(getResources().getString(R.string.remove));
                            header.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedName + getResources().getString(R.string.from_favourites));
                            dialog.setCancelable(false);
                            yesButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // After removal the favourites list is rebuilt from the
                                        // store, so the view reflects the stored set rather than a
                                        // local deletion.
                                        favorites.remove(AppConfig.loginToken + selectedName);
                                        filteredChannels.clear();
                                        allChannels.clear();
                                        Vector<String> temp = favorites.getAll();
                                        for (String s : temp) {
                                            // Skips keys from another login and names no longer
                                            // present in the byName map.
                                            if (!s.startsWith(AppConfig.loginToken) || Channel2.byName.get(s.substring(AppConfig.loginToken.length())) == null) continue;


                                            filteredChannels.add(currentChannel.byName.get(s.substring(AppConfig.loginToken.length())));
                                            allChannels.add(currentChannel.byName.get(s.substring(AppConfig.loginToken.length())));
                                            Log.d("VlcMobileLivePlay", "onClick:1 " + s);
                                        }
                                        Log.d("VlcMobileLivePlay", "onClick: " + filteredChannels.size());

                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        categoryList.clearFocus();
                                        Toast.makeText(M3uClassicVlcMobileActivity.this.getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                        dialogOpen = false;
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            noButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                        dialogOpen = false;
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


            // First EPG progress update 3 seconds after start; the task then posts itself every 8
            // seconds.
            new Handler().postDelayed(epgUpdateTask, 3000);

            nextButton = (ImageView) findViewById(R.id.next);
            prevButton = (ImageView) findViewById(R.id.prev);
            backArrowLayout = (LinearLayout) findViewById(R.id.back_arrow_layout);
            backArrowImage = (ImageView) findViewById(R.id.back_arrow_iv);
            clockView = findViewById(R.id.text_clock);
            fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            overlayHandler = new Handler();

            // The back arrow only acts in full screen, where it returns to the preview layout.
            backArrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (fullScreen)
                            exitFullScreen();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Each tap restarts the 5-second hide timer, so the controls stay up while the user
            // keeps switching channels.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    overlayHandler.removeCallbacks(hideControlsTask);
                    overlayHandler.postDelayed(hideControlsTask, 5000);
                    nextChannel();
                }
            });

            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    overlayHandler.removeCallbacks(hideControlsTask);
                    overlayHandler.postDelayed(hideControlsTask, 5000);
                    previousChannel();
                }
            });

            long now = System.currentTimeMillis();
            // Touching the preview enters full screen. In full screen a touch shows the controls,
            // or only extends their timer when they are already visible. Returning true consumes
            // every touch event, including move and up.
            surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!fullScreen) {
                        enterFullScreen();
                    } else {
                        if (nextButton.isShown()) {
                            Log.d("LEE", "it is visible");
                            overlayHandler.removeCallbacks(hideControlsTask);
                            overlayHandler.postDelayed(hideControlsTask, 5000);
                        } else {
                            nextButton.startAnimation(fadeInAnim);
                            prevButton.startAnimation(fadeInAnim);
                            backArrowLayout.startAnimation(fadeInAnim);
                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);
                            overlayHandler.postDelayed(hideControlsTask, 5000);

                        }
                    }
                    return true;
                }
            });

            // Fixed layouts for two exact densities; any other density keeps the XML values. Sizes
            // are dp times density: at 480 dpi the density is 3.0, so 200 dp becomes 600 px and
            // 395 dp becomes 1185 px.
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (metrics.densityDpi == 480) {
                ViewGroup.LayoutParams chlp = channelList.getLayoutParams();
                chlp.width = (int) (200 * metrics.density);
                channelList.setLayoutParams(chlp);
                RelativeLayout.LayoutParams cllp = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                cllp.width = (int) (200 * metrics.density);
                cllp.leftMargin = (int) (395 * metrics.density);
                clockView.setLayoutParams(cllp);
                RelativeLayout.LayoutParams rrlp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                rrlp.width = (int) (200 * metrics.density);
                rrlp.height = (int) (106 * metrics.density);
                rrlp.leftMargin = (int) (395 * metrics.density);
                surfaceView.setLayoutParams(rrlp);
                RelativeLayout.LayoutParams thlp = (RelativeLayout.LayoutParams) channelTitle.getLayoutParams();
                thlp.width = (int) (200 * metrics.density);
                thlp.leftMargin = (int) (395 * metrics.density);
                channelTitle.setLayoutParams(thlp);
            }
            // At 560 dpi the density is 3.5, so the 190 dp category width becomes 665 px and the
            // 270 dp preview width becomes 945 px.
            if (metrics.densityDpi == 560) {
                ViewGroup.LayoutParams chlp = categoryList.getLayoutParams();
                chlp.width = (int) (190 * metrics.density);
                categoryList.setLayoutParams(chlp);
                RelativeLayout.LayoutParams cllp = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                cllp.width = (int) (270 * metrics.density);
                cllp.leftMargin = (int) (500 * metrics.density);
                clockView.setLayoutParams(cllp);
                RelativeLayout.LayoutParams chll = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
                chll.width = (int) (275 * metrics.density);
                chll.leftMargin = (int) (215 * metrics.density);
                channelList.setLayoutParams(chll);
                RelativeLayout.LayoutParams rrlp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                rrlp.width = (int) (270 * metrics.density);
                rrlp.height = (int) (136 * metrics.density);
                rrlp.leftMargin = (int) (500 * metrics.density);
                surfaceView.setLayoutParams(rrlp);
                RelativeLayout.LayoutParams thlp = (RelativeLayout.LayoutParams) channelTitle.getLayoutParams();
                thlp.width = (int) (270 * metrics.density);
                thlp.leftMargin = (int) (500 * metrics.density);
                thlp.topMargin = (int) (190 * metrics.density);
                channelTitle.setLayoutParams(thlp);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Wired after the main try, so search still works when part of the setup above failed.
        searchButton = (ImageButton) findViewById(R.id.live_search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });
    }

    /**
     * Stretches the preview to fill its parent with no margins, moves focus onto it and off the
     * lists, then shows the info overlay and starts its hide timer.
     */
    public void enterFullScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();


        rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        rlp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        rlp.alignWithParent = true;
        rlp.leftMargin = 0;
        rlp.topMargin = 0;
        rlp.rightMargin = 0;
        surfaceView.setLayoutParams(rlp);

        surfaceView.setFocusable(true);
        surfaceView.requestFocus();

        categoryList.setFocusable(false);
        channelList.setFocusable(false);



        fullScreen = true;

            // If the overlay is already up only its timer is refreshed; otherwise a new
            // hideInfoTask chain starts, checking once a second until 5 seconds pass without a
            // refresh.
            if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                lastTouchTime = SystemClock.uptimeMillis();
            } else {
                overlayHidden = false;
                final Handler rh = new Handler();
                rh.postDelayed(hideInfoTask, 1000);
                lastTouchTime = SystemClock.uptimeMillis();
                channelInfoLayout.setVisibility(View.VISIBLE);
            }


        syncHomeActivity();
    }

    /**
     * Created in the constructor; startPlayback attaches it to each new MediaPlayer.
     */
    public PlayerEventListener playerListener;

    /**
     * Image shown briefly when a channel starts; hideSampleTask hides it once lastSampleTime is
     * more than 500 ms old.
     */
    public ImageView sampleImage;
    public long lastSampleTime;
    public boolean sampleHidden;

    /**
     * Polls every 100 ms until more than 500 ms have passed since lastSampleTime, then hides the
     * image and stops. Example: a start at t=0 and another at t=300 ms keep it visible until the
     * check at about t=900 ms, since at 800 ms the gap is exactly 500 and not greater.
     */
    public Runnable hideSampleTask = new Runnable() {
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastSampleTime > 500) {
                    sampleHidden = true;
                    sampleImage.setVisibility(View.GONE);
                } else if (!sampleHidden) {
                    new Handler().postDelayed(hideSampleTask, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };





    /**
     * Restarts playback for the given channel: cancels a queued retry, rebuilds the player, makes
     * the channel current, flashes sampleImage on API 26 and above, adds it to recents and fills
     * the info line and logo. A null channel does nothing except clear startFullScreen.
     */
    public void playChannel(Channel2 channel) {
        if (channel != null) {
            if (progressBar != null) {
                progressBar.setProgress(0);
            }

            // Number shown in the info line; currentIndex is 0-based, so index 4 is displayed as
            // "5. " plus the name.
            int chIndex = currentIndex + 1;

            // Removes any queued retryTask so it does not restart the stream again right after
            // this start.
            handler.removeCallbacks(retryTask);

            startPlayback(channel.url);



            Log.d("Bala", "ijkVideoView Actually Starts ");
            // Assigned after startPlayback, so while the new player is built currentChannel still
            // names the previous channel.
            currentChannel = channel;

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {



                    // If the image is already visible only its timestamp is refreshed; otherwise a
                    // new hideSampleTask chain is started.
                    if (sampleImage.getVisibility() == View.VISIBLE) {
                        lastSampleTime = SystemClock.uptimeMillis();
                    } else {
                        sampleHidden = false;
                        new Handler().postDelayed(hideSampleTask, 100);
                        lastSampleTime = SystemClock.uptimeMillis();
                        sampleImage.setVisibility(View.VISIBLE);
                    }
                }

            } catch (Exception e) {
               e.printStackTrace();
            }

            try {
                // Adds the channel only when its key is not already stored; see addToRecents.
                addToRecents(channel.name);
            } catch (Exception e) {
                e.printStackTrace();
            }


            channelNameView.setText(chIndex + ". " + channel.name);

            // An empty logo URL loads the placeholder resource directly; otherwise the URL is
            // loaded with that same image as placeholder and as error fallback.
            try {
                (channel.logo.isEmpty() ? Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2))
                        : (RequestBuilder) ((RequestBuilder) Glide.with(this).load(channel.logo).placeholder(R.drawable.placefinal2))
                        .error(R.drawable.placefinal2)).into(channelLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }



            if (startFullScreen) {
                enterFullScreen();
            }

        }
        startFullScreen = false;
    }



    /**
     * filteredChannels is what the channel list shows; allChannels is the unfiltered contents of
     * the current category, the source search filters from. Every refill in this class rewrites
     * both vectors together, except filterChannels, which rewrites only filteredChannels.
     */
    public Vector<Channel2> filteredChannels = new Vector<Channel2>();
    public Vector<Channel2> allChannels = new Vector<Channel2>();

    /**
     * Case-insensitive substring filter from allChannels into filteredChannels, e.g. "news" keeps
     * "World News HD". An empty filter returns with the list unchanged, and a null filter throws
     * inside the try and is only logged.
     */
    public final void filterChannels(String filter) {
        try {
            if(filter.length() == 0)
                return;


            filteredChannels.clear();
            for (Channel2 chan : allChannels) {
                if (chan.name.toLowerCase().contains(filter.toLowerCase())){
                    filteredChannels.add(chan);
                }
            }
                channelAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replays currentChannel when run; playChannel removes any queued copy from handler before it
     * starts a stream.
     */
    public Runnable retryTask = new Runnable() {
        public void run() {
            playChannel(currentChannel);
        }
    };
    /**
     * Hides the channel info overlay once more than 5 seconds have passed since lastTouchTime,
     * otherwise checks again a second later; a chain stops once overlayHidden is true. Example:
     * shown at t=0 and refreshed at t=3 s, it hides at the check near t=9 s, because at 8 s the
     * gap is exactly 5000 ms.
     */
    public Runnable hideInfoTask = new Runnable() {
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastTouchTime > 5000) {
                    overlayHidden = true;
                    if (channelInfoLayout != null)
                        channelInfoLayout.setVisibility(View.GONE);
                } else {
                    if (!overlayHidden) {
                        final Handler rh = new Handler();
                        rh.postDelayed(hideInfoTask, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };





    /**
     * Fades out and hides the overlay controls, but only while still in full screen;
     * exitFullScreen hides them by itself.
     */
    public Runnable hideControlsTask = new Runnable() {
        public void run() {
            Log.d("LEE", "here");
            if (fullScreen) {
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
     * Gates a channel group behind AppConfig.parentPassword. Blank or whitespace-only input shows
     * a toast, a mismatch shows another and keeps the dialog open, and a match appends the group
     * to both vectors and dismisses. Cancel leaves the lists as empty as the category click left
     * them.
     */
    public void showLockedCategory(final ChannelGroup cg) {
        try {
            final Dialog dialog = new Dialog(M3uClassicVlcMobileActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.lock_dialog, null);
            final EditText pinEditText = (EditText) dialogLayout.findViewById(R.id.lock_et);
            Button lockOk = (Button) dialogLayout.findViewById(R.id.lock_ok_button);
            Button lockCancel = (Button) dialogLayout.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogLayout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            lockOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimmed-empty input covers the plain empty case as well, so nothing blank is
                    // ever compared with the PIN.
                    if (pinEditText.getText().toString().equals("") || pinEditText.getText().toString().trim().isEmpty()) {
                        Toast.makeText(M3uClassicVlcMobileActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        String actualPin = AppConfig.parentPassword;
                        // Exact, untrimmed comparison: surrounding spaces in the input make it a
                        // mismatch.
                        if (pinEditText.getText().toString().equals(actualPin)) {
                            filteredChannels.addAll(cg.channels);
                            allChannels.addAll(cg.channels);
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                            if (dialog.isShowing()) dialog.dismiss();
                        } else {
                            Toast.makeText(M3uClassicVlcMobileActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            lockCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores loginToken+name unless that key is already present, so replaying a channel does not
     * duplicate its entry; a null store is skipped.
     */
    public final void addToRecents(String name) {
        try {
            if (recents != null && !recents.getAll().contains(AppConfig.loginToken + name)) {
                recents.add(AppConfig.loginToken + name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleWrapper.wrap before the activity uses it.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }


    /**
     * Undoes enterFullScreen: restores the list selection to the playing channel, shrinks the
     * preview back to the per-density geometry, returns focus to the lists and hides the overlay
     * controls.
     */
    public void exitFullScreen() {
        if (!pendingSeek) {
            try {
                // Only selects when currentIndex is still inside the list, e.g. a search may have
                // left fewer entries than the playing channel's old position.
                if (currentIndex < filteredChannels.size())
                    channelList.setSelection(currentIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        pendingSeek = false;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Preview geometry matches onCreate's per-density values plus a 50 dp top margin. Any
        // other density gets a 230 by 116 dp preview at 430 dp from the left and also hides the
        // info overlay, which the two fixed-density branches leave as it is.
        if (metrics.densityDpi == 480) {
            ViewGroup.LayoutParams rlp = channelList.getLayoutParams();
            rlp.width = (int) (200 * metrics.density);
            channelList.setLayoutParams(rlp);
            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            llp.width = (int) (200 * metrics.density);
            llp.height = (int) (106 * metrics.density);
            llp.leftMargin = (int) (395 * metrics.density);
            llp.topMargin = (int) (50 * metrics.density);
            surfaceView.setLayoutParams(llp);
            RelativeLayout.LayoutParams thlp = (RelativeLayout.LayoutParams) channelTitle.getLayoutParams();
            thlp.width = (int) (200 * metrics.density);
            thlp.leftMargin = (int) (395 * metrics.density);
            channelTitle.setLayoutParams(thlp);
        } else if (metrics.densityDpi == 560) {
            ViewGroup.LayoutParams chlp = categoryList.getLayoutParams();
            chlp.width = (int) (190 * metrics.density);
            categoryList.setLayoutParams(chlp);
            RelativeLayout.LayoutParams chll = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
            chll.width = (int) (275 * metrics.density);
            chll.leftMargin = (int) (215 * metrics.density);
            channelList.setLayoutParams(chll);
            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            llp.width = (int) (270 * metrics.density);
            llp.height = (int) (136 * metrics.density);
            llp.leftMargin = (int) (500 * metrics.density);
            llp.topMargin = (int) (50 * metrics.density);
            surfaceView.setLayoutParams(llp);
            RelativeLayout.LayoutParams thlp = (RelativeLayout.LayoutParams) channelTitle.getLayoutParams();
            thlp.width = (int) (270 * metrics.density);
            thlp.leftMargin = (int) (500 * metrics.density);
            thlp.topMargin = (int) (190 * metrics.density);
            channelTitle.setLayoutParams(thlp);
        } else {
            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            llp.width = (int) (230 * metrics.density);
            llp.height = (int) (116 * metrics.density);
            llp.leftMargin = (int) (430 * metrics.density);
            llp.topMargin = (int) (50 * metrics.density);
            channelInfoLayout.setVisibility(View.GONE);
            surfaceView.setLayoutParams(llp);
        }

        surfaceView.clearFocus();
        surfaceView.setFocusable(false);

        categoryList.setFocusable(true);
        channelList.setFocusable(true);

        fullScreen = false;
        channelList.requestFocus();
        if (nextButton != null && prevButton != null && backArrowLayout!= null) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);


        }

        syncHomeActivity();
    }

    /**
     * Static forwarders that take the activity instance explicitly; the search dialog uses the
     * first and PlayerEventListener the second.
     */
    public static void filterChannelsFrom(M3uClassicVlcMobileActivity xml,String name)
    {
        xml.filterChannels(name);
    }
    public static void releaseFromEvent(M3uClassicVlcMobileActivity xml)
    {
        xml.releasePlayer();
    }


    /**
     * No work is needed when surfaces appear or go; attaching and detaching happen in
     * startPlayback and releasePlayer.
     */
    @Override
    public void onSurfacesCreated(IVLCVout ivlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout ivlcVout) {

    }

    /**
     * Records the visible video size and shows it as "W x H", for example "1920 x 1080"; a zero in
     * either dimension clears the label instead.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
       try
       {
           if (resolutionText != null) {
               videoWidth = visibleWidth;
               videoHeight = visibleHeight;
               Log.d("VlcMobileLivePlay", "onNewVideoLayout: " + videoWidth + " " + videoHeight);
               resolutionText.setText(videoWidth != 0 && videoHeight != 0 ?
                       videoWidth + " x " + videoHeight : "");
           }
       }
       catch (Exception e)
       {
           e.printStackTrace();
       }
    }

    /**
     * Non-static inner class: it reaches the activity's mediaPlayer, resolutionText and
     * getResources directly, and uses the weak reference only for the release and toast calls.
     */
    public class PlayerEventListener implements MediaPlayer.EventListener {

        public WeakReference<M3uClassicVlcMobileActivity> activityRef;

        public PlayerEventListener(M3uClassicVlcMobileActivity activity) {
            activityRef = new WeakReference<M3uClassicVlcMobileActivity>(activity);
        }

        @Override
        public void onEvent(org.videolan.libvlc.MediaPlayer.Event event) {
            M3uClassicVlcMobileActivity activity = activityRef.get();
            // End of stream releases the player, so a later click on the same channel rebuilds it
            // because libVlc is then null. An error only shows a toast; Playing reads the current
            // video track's size into resolutionText.
            switch (event.type) {
                case MediaPlayer.Event.EndReached:
                    releaseFromEvent(activity);
                    break;
                case MediaPlayer.Event.EncounteredError:
                    Toast.makeText(activity, getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                    break;
                case MediaPlayer.Event.Playing:
                    try {
                        // A null track, as for an audio-only stream, clears the resolution label.
                        Media.VideoTrack vtrack = mediaPlayer.getCurrentVideoTrack();
                        if (vtrack != null) {
                            int videoWidth = vtrack.width;
                            int videoHeight = vtrack.height;
                            Log.d("VlcMobileLivePlay", "ssf: sdfa" + vtrack.width);
                            resolutionText.setText(videoWidth + " x " + videoHeight);
                        } else {
                            resolutionText.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }

    }

    /**
     * Locates currentChannel in filteredChannels and plays the next entry; at the end of the list
     * it replays the same channel, with no wraparound. If currentChannel is absent, indexOf gives
     * -1 and the first entry plays. In full screen it also shows the info overlay and restarts its
     * hide timer.
     */
    public void nextChannel() {
        try {
            Channel2 next = null;
            currentIndex = filteredChannels.indexOf(currentChannel);
            if (currentIndex + 1 < filteredChannels.size()) {
                next = filteredChannels.get(++currentIndex);
            } else {
                next = currentChannel;
            }
            playChannel(next);
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastTouchTime = SystemClock.uptimeMillis();
                } else {
                    overlayHidden = false;
                    final Handler rh = new Handler();
                    rh.postDelayed(hideInfoTask, 1000);
                    lastTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of nextChannel: at index 0, or when currentChannel is absent (-1), it replays
     * currentChannel instead of wrapping to the end.
     */
    public void previousChannel() {
        try {
            Channel2 next = null;
            currentIndex = filteredChannels.indexOf(currentChannel);
            if (currentIndex - 1 >= 0) {
                next = filteredChannels.get(--currentIndex);
            } else {
                next = currentChannel;
            }
            playChannel(next);
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastTouchTime = SystemClock.uptimeMillis();
                } else {
                    overlayHidden = false;
                    final Handler rh = new Handler();
                    rh.postDelayed(hideInfoTask, 1000);
                    lastTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-hides the system UI after each full-screen change, but only on tablets.
     */
    public void syncHomeActivity() {
        if(isTablet) HomeActivity.hideSystemUi(this);
    }

    /**
     * Builds a fresh LibVLC and MediaPlayer for the URL after releasing any previous pair, so at
     * most one player exists at a time. A null URL leaves whatever was playing untouched.
     */
    public void startPlayback(String media) {
        if (media != null) {

            releasePlayer();
            ArrayList<String> options = new ArrayList<>();
            options.add("--aout=opensles");
            options.add("--audio-time-stretch");
            options.add("-vvv");
            options.add("--vout=android-display");
            // Each stream gets its own LibVLC instance built from these options; releasePlayer
            // frees it again.
            libVlc = new LibVLC(this, options);
            surfaceHolder.setKeepScreenOn(true);
            libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
            libVlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            mediaPlayer = new org.videolan.libvlc.MediaPlayer(libVlc);
            mediaPlayer.setEventListener(playerListener);
            // The aspect ratio is fixed to 16:9 whatever the source reports.
            mediaPlayer.setAspectRatio("16:9");
            final IVLCVout vout = mediaPlayer.getVLCVout();
            // The output is bound to surfaceView and the activity registered for layout callbacks
            // before play, so the first frames have a target.
            vout.setVideoView(surfaceView);
            vout.setWindowSize(windowWidth, windowHeight);
            vout.addCallback(this);
            vout.attachViews(this);
            Media m = new Media(libVlc, Uri.parse(media));
            mediaPlayer.setMedia(m);
            // The local Media is released right after setMedia; the player keeps its own reference
            // to it.
            m.release();
            mediaPlayer.play();
        }
    }

    /**
     * Returns at once when libVlc is null, so onPause, onDestroy, EndReached and startPlayback can
     * all call it; only the first call after a start does any work. It stops playback, detaches
     * the output, frees player then library, and clears libVlc.
     */
    public final void releasePlayer() {
        if (libVlc == null)
            return;
        mediaPlayer.stop();
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mediaPlayer.release();
        libVlc.release();
        libVlc = null;
    }


    /**
     * Request code 12219 replays currentChannel; every other result is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("VlcMobileLivePlay", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 12219) {
            playChannel(currentChannel);
        }
    }

    /**
     * destroyed stops epgUpdateTask from posting itself again; the player is released before
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {
        surfaceHolder = null;
        destroyed = true;
        releasePlayer();
        super.onDestroy();
    }


    /**
     * In full screen, D-pad up plays the next channel and down the previous one, then the key
     * still goes to default handling. Back first hides a visible info overlay, on the next press
     * leaves full screen, and outside full screen finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullScreen) {
           nextChannel();
       }
       else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullScreen) {
            previousChannel();
      }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullScreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullScreen();
                }
                return true;
            } else {

                finish();

            }
        }
        return super.onKeyDown(keyCode, event);
    }


    private Handler mHandler = new Handler();

    /**
     * Blank input shows a toast and keeps the dialog open; otherwise the dialog closes and the
     * untrimmed text filters the current category. Each search starts again from allChannels, so
     * it never narrows the previous search result.
     */
    public void showSearchDialog() {
        try {
            final Dialog searchDialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.live_mobile_search_dialog, null);

            final EditText EditText = (EditText) dialogLayout.findViewById(R.id.search_et);
            Button lockOk = (Button) dialogLayout.findViewById(R.id.search_ok_button);
            Button lockCancel = (Button) dialogLayout.findViewById(R.id.search_cancel_button);
            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDialog.setContentView(dialogLayout);

            try {
                searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            lockOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if ((EditText != null) && EditText.getText().toString().trim().isEmpty()) {
                        Toast.makeText(M3uClassicVlcMobileActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (searchDialog.isShowing()) searchDialog.dismiss();
                       filterChannelsFrom(M3uClassicVlcMobileActivity.this,EditText.getText().toString());

                    }
                }
            });

            lockCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchDialog.isShowing()) searchDialog.dismiss();
                }
            });

            searchDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Playback stops whenever the activity pauses; onResume restarts the current channel.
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
     * Restarts currentChannel only when the player was released, as onPause does; nothing happens
     * before a channel has played.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (currentChannel != null && libVlc == null) {
            playChannel(currentChannel);
        }
    }


    /**
     * Programmes for the short EPG; epgUpdateTask treats element 0 as the one airing now.
     */
    public Vector<EpgProgram> epgPrograms = new Vector<>();



      /**
       * Computes how far the first EPG programme has run from its HH:mm start and end and the
       * current time, and sets progressBar. It acts only on API 26 and above with a current
       * channel and a non-empty epgPrograms, and posts itself again every 8 seconds until
       * destroyed.
       */
      public Runnable epgUpdateTask = new Runnable() {
        public void run() {
          try {

              if (currentChannel != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && epgPrograms != null && !epgPrograms.isEmpty()) {

                  Log.d("VlcMobileLivePlay", "run: called...1");
                  Calendar cal1 = Calendar.getInstance();
                  // A match with the programme's end time is only logged; the list itself is not
                  // advanced here.
                  if (epgPrograms.get(0).end
                          .equalsIgnoreCase(timeFormat.format(cal1.getTime()))) {
                      Log.d("VlcMobileLivePlay", "run: update please...");
                  }

                  if (!epgPrograms.isEmpty()) {
                      Log.d("VlcMobileLivePlay", "run: run 222...");
                      programStart = String.valueOf(epgPrograms.get(0).start);
                      currentTime = timeFormat.format(cal1.getTime());
                      programEnd = String.valueOf(epgPrograms.get(0).end);
                      Date date1 = timeFormat.parse(programStart);
                      Date date2 = timeFormat.parse(currentTime);
                      Date date3 = timeFormat.parse(programEnd);
                      // This branch is only for a programme that started in the evening while the
                      // current time is in the morning. It is detected by the start time being
                      // later in the day than both the current time and the end time.
                      if (date1.getTime() > date2.getTime() && date3.getTime() < date1.getTime()) {
                          // Start later than now, special case...
                          long difference = date1.getTime() - date2.getTime();
                          // Example: start 22:00, now 01:00, end 02:00. difference is 21 h, so
                          // elapsed is 86400 − 75600 = 10800 s, 3 h since the start; elapsed1 is
                          // −20 h, and adding a day gives elapsed3 = 14,400,000 ms, 4 h. The bar
                          // then gets calculate(3 h, 4 h).
                          int diffHours = (int) (difference / 3600000L);
                          int diffMinutes = (int) (difference / 60000L) % 60;
                          long diffSeconds = (int) (difference / 1000L) % 60;
                          long elapsed = 24 * 60 * 60 - (TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds);
                          long elapsed1 = (date3.getTime() - date1.getTime());
                          int elapsedHours1 = (int) (elapsed1 / 3600000L);
                          int elapsedMinutes1 = (int) (elapsed1 / 60000L) % 60;
                          long elapsedSeconds1 = (int) (elapsed1 / 1000L) % 60;
                          long elapsed3 = (TimeUnit.HOURS.toSeconds(elapsedHours1) + TimeUnit.MINUTES.toSeconds(elapsedMinutes1) + elapsedSeconds1 + 24 * 60 * 60) * 1000L;
                          programProgress = elapsed3;
                          int progress = timeCalculator.calculate(elapsed * 1000L, elapsed3);
                          progressBar.setProgress(progress);
                      } else {
                          // Usual case: elapsed is now minus start in seconds and elapsed2 is end
                          // minus start in milliseconds. Example: programme 18:00–19:30 at 18:45
                          // gives elapsed 2700 s and elapsed2 5,400,000 ms.
                          long elapsedTime1 = date2.getTime() - date1.getTime();
                          int elapsedHours = (int) (elapsedTime1 / 3600000L);
                          int elapsedMinutes = (int) (elapsedTime1 / 60000L) % 60;
                          long elapsedSeconds = (int) (elapsedTime1 / 1000L) % 60;
                          long elapsed = TimeUnit.HOURS.toSeconds(elapsedHours) + TimeUnit.MINUTES.toSeconds(elapsedMinutes) + elapsedSeconds;
                          long elapsed1 = (date3.getTime() - date1.getTime());
                          int elapsedHours1 = (int) (elapsed1 / 3600000L);
                          int elapsedMinutes1 = (int) (elapsed1 / 60000L) % 60;
                          long elapsedSeconds1 = (int) (elapsed1 / 1000L) % 60;
                          long elapsed2 = (TimeUnit.HOURS.toSeconds(elapsedHours1) + TimeUnit.MINUTES.toSeconds(elapsedMinutes1) + elapsedSeconds1) * 1000L;
                          // Reached when the end is earlier than the start and now is not before
                          // the start, e.g. 23:00–01:00 at 23:30. Lenient parsing rolls "24:00" to
                          // the next midnight, so sa is 1 h and sb is 1 h, giving 7,200,000 ms
                          // against 1800 s elapsed.
                          if (elapsed2 < 0) {
                              // If we ended at 00:00 after starting e.g. 18:00 last night, or something similar.
                              Date d3 = timeFormat.parse("24:00");
                              Date d4 = timeFormat.parse("00:00");
                              long sa = d3.getTime() - date1.getTime();
                              long sb = date3.getTime() - d4.getTime();
                              long dx = sa + sb;
                              programProgress = dx;
                              int progress = timeCalculator.calculate(elapsed * 1000L, programProgress);
                              progressBar.setProgress(progress);

                          } else {
                              programProgress = elapsed2;
                              int progress = timeCalculator.calculate(elapsed * 1000L, programProgress);
                              progressBar.setProgress(progress);
                          }
                      }
                   }

              }
          } catch (Exception e) {
              e.printStackTrace();
          }
            // Posted outside the try, so a failed or skipped run still schedules the next one
            // until onDestroy sets destroyed.
            if(!destroyed)
              new Handler().postDelayed(epgUpdateTask, 8000);
        }
    };

}
