/*
 * Shows a list of playlist servers for this device, reports the network state, and activates the
 * server the user picks before returning a result to the caller. onCreate picks a TV, tablet or
 * phone layout and adapter, reads the device MAC address, and posts an encrypted request whose
 * decrypted "urls" array fills the shared servers vector; if that request fails, resolveServerUrl
 * queries AppConfig.domainUrl and then calls loadServerListWithRetry. A click on an entry with
 * credentials runs activateServer, RedirectResolveTask, authenticateWithFallback and, on error,
 * authenticateServer; an entry without credentials, or a failed authenticateServer, loads its
 * playlist through PlaylistLoadTask. Each path clears the static caches first, saves the chosen
 * URL in the "Server_Activated_Playlist_Pref" preferences, and finishes with RESULT_OK and a
 * "loadtv" extra when it succeeds.
 */
package com.dalvaria.meplayerib4k;

import android.app.ActionBar;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import app.live.CipherUtils;
import app.live.DeviceInfo;
import app.live.NetworkTypes;
import app.live.ServerAdapter;
import app.live.adapter.MobileServerAdapter;
import app.live.adapter.TvServerAdapter;
import app.live.AppConfig;
import app.live.ChannelRepository;
import app.live.PlaylistFetcher;
import app.live.SessionStore;
import app.live.model.Category;
import app.live.model.CategoryEntry;
import app.live.model.CategoryGroup;
import app.live.model.Channel;
import app.live.model.ChannelEntry;
import app.live.model.ChannelCategory;
import app.live.model.ChannelGroup;
import app.live.model.MovieCategory;
import app.live.model.MovieItem;
import app.live.model.SeriesCategory;
import app.live.model.SeriesItem;
import app.live.model.ServerEntry;

import com.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.getlins;
import app.core.common.util.locale.LocaleWrapper;

import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.koringa.cloud.R;

import androidx.appcompat.app.AppCompatActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Raw form of the first address from DeviceInfo.getMacAddresses, sent as "mac_address" in both
     * server list requests; it stays empty if that lookup throws in onCreate.
     */
    public String macAddress = "";
    /**
     * Backing list shared with whichever adapter onCreate creates. Response listeners add entries
     * to it and then notify that adapter, and item clicks index into it by grid position, so
     * positions and vector indexes must stay aligned.
     */
    public Vector<ServerEntry> servers = new Vector<>();
    /**
     * Entry from the last item click. The error handler of authenticateServer reads its url and
     * playlistUrl, so it must be set before any authentication request can fail.
     */
    public ServerEntry selectedServer;
    public GridView serverGridView;
    /**
     * Grid position of the entry whose url equals the saved preference name. Both list loaders set
     * it and then select it, and it stays at its previous value, 0 after onCreate, when nothing
     * matches.
     */
    public int selectedPosition = 0;
    public TextView notificationTitleView;
    public TextView notificationContentView;
    public RelativeLayout topLayout;
    /**
     * Label for the active network, left empty unless that network is Wi-Fi or Ethernet.
     */
    public String netTypeName = "";
    public TextView netStatusView;
    public TextView netTypeView;
    public String netStatusText = "";
    public ImageView networkImageView;
    public TextView deviceIdView;
    public TextView deviceKeyView;
    /**
     * Updated by the grid's selection listener whenever focus or selection moves, for example by
     * D-pad.
     */
    public int selectedIndex;
    /**
     * Only one of the three adapter fields is assigned, matching the layout chosen in onCreate.
     * Every notify block repeats the same TV, tablet, phone test so that it reaches the adapter
     * that exists.
     */
    public ServerAdapter tabletAdapter;
    public MobileServerAdapter mobileAdapter;
    public TvServerAdapter tvAdapter;
    /**
     * Read from the R.bool.isTablet resource. It picks the layout and adapter when the device is
     * not detected as a TV, and it decides whether immersive mode is applied.
     */
    public boolean isTablet;
    /**
     * Form fields built by activateServer from the entry's username and password. getParams in
     * both authentication requests returns a copy of this map; while it is null, those requests
     * carry no form fields.
     */
    public HashMap<String, String> requestHeaders;
    /**
     * Bound to the thread that constructs the activity, the main thread. It runs
     * networkCheckRunnable after 1200 ms, and again every 1200 ms while no network is connected.
     * onDestroy removes its pending callbacks.
     */
    private final Handler networkHandler = new Handler();
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy, so every request this
     * activity makes shares one queue.
     */
    private RequestQueue requestQueue;

    /**
     * Screen metrics filled in onCreate. densityDpi is passed to HomeActivity.isTvDevice wherever
     * the adapter type is checked again, so these metrics must exist before any network callback
     * runs.
     */
    public DisplayMetrics displayMetrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        // The metrics are filled before setContentView because the TV test that chooses the layout
        // needs densityDpi.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("SettingsActivity", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // A TV layout wins first, then the tablet or phone layout by the isTablet resource. The
        // same test later picks the adapter, so layout and adapter always come from the same
        // branch.
        setContentView(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? R.layout.activity_tv_servers : isTablet ? R.layout.activity_servers : R.layout.activity_servers_mobile);

        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Glide loads the background drawable asynchronously into a custom target. While
            // loading, or if loading fails, the top layout gets the plain setting background
            // colour; on success the loaded drawable replaces it.
            Glide.with(this).load(Integer.valueOf(R.drawable.settings_back11)).into(new CustomTarget() {
                @Override
                public void onLoadStarted(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorSettingBackground));

                }

                @Override
                public void onResourceReady(Object o, Transition transition) {
                    // Glide hands over an untyped resource here because the target is raw; for a
                    // drawable resource id it is a Drawable.
                    Drawable resource = (Drawable) o;
                    topLayout.setBackground(resource);
                }

                @Override
                public void onLoadCleared(Drawable drawable) {
                }
            });
        } catch (Exception e) {
            // If setting up the Glide load throws, the layout falls back to the same solid colour
            // used while loading.
            topLayout.setBackgroundColor(ContextCompat.getColor(SettingsActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Tablets go fullscreen, hide the action bar and call HomeActivity.hideSystemUi. Phones
        // only go fullscreen and keep the screen on.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            // The framework action bar can be null, for example under a theme without one, so it
            // is checked before hiding.
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        TextView textView;
        textView = (TextView) findViewById(R.id.settings_text);
        // The typeface for the settings title is loaded from the app's assets each time the screen
        // is created.
        final Typeface tf_my = Typeface.createFromAsset(getAssets(), "santor.otf");
        textView.setTypeface(tf_my);

        selectedPosition = 0;

        try {
            // Only the first address is used, whichever branch runs. SessionStore gets it with
            // each colon percent-encoded, so "AA:BB" becomes "AA%3ABB", while macAddress keeps the
            // raw form for the JSON request body. An empty array throws on the index, and the
            // catch then leaves macAddress empty.
            String[] macAddresses = DeviceInfo.getMacAddresses(this);
            if (macAddresses.length > 1) {
                SessionStore.setMacAddress(macAddresses[0].replace(":", "%3A"));
                macAddress = macAddresses[0];
            } else {
                macAddress = macAddresses[0];
                SessionStore.setMacAddress(macAddresses[0].replace(":", "%3A"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
        } catch (Exception e) {
            e.printStackTrace();
        }
        serverGridView = (GridView) findViewById(R.id.server_list);
        notificationTitleView = (TextView) findViewById(R.id.not_title);
        notificationContentView = (TextView) findViewById(R.id.not_content);
        netStatusView = (TextView) findViewById(R.id.net_status);
        netTypeView = (TextView) findViewById(R.id.net_type);
        networkImageView = (ImageView) findViewById(R.id.net_iv);
        // Default icon id, used by the later connection-type check only in the Wi-Fi case.
        int networkResourceId = R.drawable.wifi_net;
        try {
            // getActiveNetworkInfo describes the network the system routes through by default. For
            // any type other than Wi-Fi or Ethernet, or with no active network, the label stays
            // empty and no background is set.
            ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    netTypeName = getResources().getString(R.string.wlan);
                    networkImageView.setBackgroundResource(R.drawable.wifi_net);
                }
                if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    netTypeName = getResources().getString(R.string.lan);
                    networkImageView.setBackgroundResource(R.drawable.ethernet_net);
                }
            }

            // The status text uses isNetworkConnected, which checks every network, not just the
            // active one, so it can read connected while the type label is empty.
            if (isNetworkConnected(SettingsActivity.this)) {
                netStatusText = getResources().getString(R.string.connected);
            } else {
                netStatusText = getResources().getString(R.string.not_connected);
            }
            netStatusView.setText(netStatusText);
            netTypeView.setText(netTypeName);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A second pass sets the icon's image, whereas the block above only set its background.
        // NetworkTypes results are compared ignoring case, and any value other than "wifi" or
        // "eth" shows the no-network icon.
        String netResult = NetworkTypes.getConnectionType(this);
        if (netResult.equalsIgnoreCase("wifi")) {
            networkImageView.setImageResource(networkResourceId);
        } else if (netResult.equalsIgnoreCase("eth")) {
            networkImageView.setImageResource(R.drawable.ethernet_net);
        } else {
            networkImageView.setImageResource(R.drawable.nonetwork);
        }

        // Starts the polling loop; the runnable keeps posting itself until a network is connected.
        networkHandler.postDelayed(networkCheckRunnable, 1200);

        // The adapter holds this same Vector, so entries added later in the response listener
        // appear after notifyDataSetChanged without building a new adapter.
        servers.clear();
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            tvAdapter = new TvServerAdapter(SettingsActivity.this, servers);
            serverGridView.setAdapter(tvAdapter);
        } else if (isTablet) {
            tabletAdapter = new ServerAdapter(SettingsActivity.this, servers);
            serverGridView.setAdapter(tabletAdapter);
        } else {
            mobileAdapter = new MobileServerAdapter(SettingsActivity.this, servers);
            serverGridView.setAdapter(mobileAdapter);
        }
        serverGridView.invalidate();

        deviceIdView = (TextView) findViewById(R.id.device_id);
        deviceKeyView = (TextView) findViewById(R.id.device_key);

        // The device id view shows the first address, the same value sent in the list request.
        String[] ids = DeviceInfo.getMacAddresses(this);
        if (ids.length > 1) {
            deviceIdView.setText("" + ids[0]);
        } else {
            deviceIdView.setText("" + ids[0]);
        }

        try {
            // The base URL comes from getlins.getlin() and AppConfig.getAppUserPath is appended.
            // If this throws, the catch only logs, so no request and no fallback happen and the
            // list stays empty.
            String urlCiphered = getlins.getlin();
            String url = urlCiphered + AppConfig.getAppUserPath;
            loadServerList(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        serverGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                try {
                    // An entry counts as having credentials only if both username and password are
                    // non-null and neither is the literal text "null". Such entries go through
                    // activateServer and authentication; any other entry is loaded directly as a
                    // playlist.
                    selectedServer = servers.get(position);
                    if (selectedServer.username != null && !"null".equals(selectedServer.username) && selectedServer.password != null && !"null".equals(selectedServer.password)) {
                        activateServer(selectedServer);
                    } else {
                        // Direct playlist path: clear old data, point AppConfig at the entry URL
                        // with no license key or portal name, save the choice, refresh the grid,
                        // then download entry.playlistUrl in PlaylistLoadTask.
                        showConnectingIndicator();
                        clearCaches();
                        AppConfig.loginToken = selectedServer.url;
                        AppConfig.licenseKey = null;
                        AppConfig.portalName = null;
                        AppConfig.currentSession = selectedServer.url;
                        SharedPreferences prefs = SettingsActivity.this.getSharedPreferences("Server_Activated_Playlist_Pref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("Server_Activated_Playlist_Pref_Name", AppConfig.loginToken);
                        // commit writes synchronously, so the saved name is stored before the
                        // playlist task starts and before a later list load reads it to preselect
                        // this server.
                        editor.commit();
                        if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                            tvAdapter.notifyDataSetChanged();
                        } else if (isTablet) {
                            tabletAdapter.notifyDataSetChanged();
                        } else {
                            mobileAdapter.notifyDataSetChanged();
                        }
                        // invalidateViews redraws the rows already on screen after the adapter
                        // notification.
                        serverGridView.invalidateViews();
                        // execute runs the task on AsyncTask's default executor; its single
                        // parameter arrives in doInBackground as a String array.
                        new PlaylistLoadTask().execute(new String[]{selectedServer.playlistUrl});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        serverGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Returning false reports the long press as not handled.
                return false;
            }
        });

        serverGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Records keyboard or D-pad selection; touch clicks are handled separately by the
                // click listener.
                selectedIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Whenever the fullscreen flag is cleared, for example when the user reveals the system
        // bars, immersive mode is reapplied 2000 ms later. The callback runs on the main thread,
        // so the new Handler posts there too.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reapplyImmersiveMode();
                        }
                    }, 2000);

                }
            }
        });
    }

    /**
     * Only tablets hide the system UI again; on phones the bars the user revealed stay visible.
     */
    public void reapplyImmersiveMode() {
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }

    @Override
    public void onDestroy() {
        // Removing the runnable stops the polling loop from touching views after the activity is
        // gone. Stopping the queue halts Volley's dispatcher threads, and clearing the field makes
        // getRequestQueue build a new queue if it is asked for one later.
        networkHandler.removeCallbacks(networkCheckRunnable);
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Creates one Volley queue per activity on first use. It is only called from the main thread
     * here (onCreate, Volley listeners and AsyncTask.onPostExecute), so it needs no locking.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    /**
     * Builds {"mac_address", "app_type"}, encrypts its JSON text with CipherUtils and
     * AppConfig.encodedKey, and POSTs {"data": cipher text}. The reply's "data" field is decrypted
     * with the same key and parsed. "urls" is required, while "notification", "expire_date" and
     * "device_key" each sit in their own try, so one missing field does not block the others. Any
     * failure calls resolveServerUrl, which can lead to loadServerListWithRetry.
     */
    public final void loadServerList(String url) {
        try {
            JSONObject dataObject = new JSONObject();
            dataObject.put("mac_address", macAddress);
            dataObject.put("app_type", AppConfig.platformName);
            String data = dataObject.toString();
            String encrypted = CipherUtils.encrypt(AppConfig.encodedKey, data);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("data", encrypted);
            showConnectingIndicator();
            RequestQueue queue = getRequestQueue();
            // Method 1 is Volley's POST.
            Request jsonObjectRequest = new JsonObjectRequest(1, url, jsonBody,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object o) {
                            JSONObject response = (JSONObject) o;
                            try {
                                // The indicator is hidden before parsing, so it disappears on both
                                // success and parse failure.
                                hideConnectingIndicator();
                                String d = response.getString("data");
                                String dec = CipherUtils.decrypt(AppConfig.encodedKey, d);
                                JSONObject responseObject = new JSONObject(dec);
                                // A missing or malformed "urls" array throws to the outer catch,
                                // which starts the domain lookup fallback.
                                JSONArray array = responseObject.getJSONArray("urls");

                                try {
                                    JSONObject ndata = responseObject.getJSONObject("notification");
                                    notificationTitleView.setText(ndata.getString("title"));
                                    notificationContentView.setText(ndata.getString("content"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    AppConfig.expireDate = responseObject.getString("expire_date");
                                    Log.d("SettingsActivity", "onResponse:::: " + AppConfig.expireDate);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    deviceKeyView.setText(responseObject.getString("device_key"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The saved name preselects a server. For example, if it equals
                                // the url of the third entry, selectedPosition becomes 2. With
                                // duplicate urls the last match wins, and with an empty saved name
                                // the position stays unchanged.
                                SharedPreferences prefs = SettingsActivity.this.getSharedPreferences("Server_Activated_Playlist_Pref", Context.MODE_PRIVATE);
                                String prefname = prefs.getString("Server_Activated_Playlist_Pref_Name", "");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject data = array.getJSONObject(i);
                                    ServerEntry entry = ServerEntry.fromJson(data);
                                    // Entries are appended without clearing first, which relies on
                                    // onCreate having emptied the list. loadServerListWithRetry
                                    // clears before adding instead.
                                    servers.add(entry);
                                    if (prefname != null && !prefname.isEmpty()) {
                                        if (entry.url.equals(prefname)) {
                                            selectedPosition = i;
                                        }
                                    }
                                }
                                // Notifies whichever adapter exists, using the same device test
                                // that chose it in onCreate.
                                if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                                    tvAdapter.notifyDataSetChanged();
                                } else if (isTablet) {
                                    tabletAdapter.notifyDataSetChanged();
                                } else {
                                    mobileAdapter.notifyDataSetChanged();
                                }
                                serverGridView.invalidateViews();
                                // Focus plus selection lets D-pad users start on the previously
                                // activated server.
                                serverGridView.requestFocus();
                                serverGridView.setSelection(selectedPosition);
                            } catch (Exception e) {
                                // A failure after some entries were added still triggers the
                                // fallback; the retry loader clears the list, so those entries are
                                // not duplicated.
                                retryResolveServerUrl(SettingsActivity.this);
                                hideConnectingIndicator();
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP errors also start the domain lookup fallback. This
                            // request keeps Volley's default retry policy.
                            retryResolveServerUrl(SettingsActivity.this);
                            error.printStackTrace();
                            hideConnectingIndicator();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();
                    String k = "Content-Type";
                    String v = "application/json; charset=utf-8";
                    params.put(k, v);
                    return params;
                }
            };
            // Disables Volley's response cache, so every call reaches the server and is never
            // answered from a stored reply.
            jsonObjectRequest.setShouldCache(false);
            queue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the current layout has no indicator view, findViewById returns null and the resulting
     * NullPointerException is caught and logged.
     */
    public void showConnectingIndicator() {
        try {
            findViewById(R.id.connecting_indicator_player).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideConnectingIndicator() {
        try {
            findViewById(R.id.connecting_indicator_player).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the entry into AppConfig: url into loginToken, currentSession and portalSlug,
     * username into licenseKey, password into portalName. It saves the url as the activated server
     * and puts the credentials into requestHeaders for the login form. portalSlug keeps this
     * unredirected url, which authenticateWithFallback retries on error and which keys the stored
     * expiry text. isPremium is set as soon as the task starts, before any result.
     */
    public final void activateServer(ServerEntry entry) {
        try {
            showConnectingIndicator();
            clearCaches();
            AppConfig.loginToken = entry.url;
            AppConfig.licenseKey = entry.username;
            AppConfig.portalName = entry.password;
            AppConfig.currentSession = AppConfig.loginToken;
            AppConfig.portalSlug = AppConfig.loginToken;
            SharedPreferences prefs = SettingsActivity.this.getSharedPreferences("Server_Activated_Playlist_Pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("Server_Activated_Playlist_Pref_Name", AppConfig.loginToken);
            editor.commit();
            requestHeaders = new HashMap<>();
            requestHeaders.clear();
            requestHeaders.put("username", AppConfig.licenseKey);
            requestHeaders.put("password", AppConfig.portalName);

            // THREAD_POOL_EXECUTOR lets the redirect lookup run alongside other AsyncTasks instead
            // of waiting behind them on the serial executor.
            new RedirectResolveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{AppConfig.loginToken});
            AppConfig.isPremium = true;
        } catch (Exception e) {
            e.printStackTrace();
            hideConnectingIndicator();
        }
    }

    /**
     * Empties the static model caches and ChannelRepository lists before another server's data is
     * loaded, so content from the previous server does not remain. A single try wraps every step,
     * so an exception in one clear skips all the clears after it.
     */
    public final void clearCaches() {
        try {
            ChannelCategory.cache.clear();
            Channel.cache.clear();
            MovieCategory.cache.clear();
            MovieItem.cache.clear();
            SeriesItem.cache.clear();
            SeriesCategory.cache.clear();

            // reset runs before the explicit list clears; the clears that follow empty the lists
            // whatever reset leaves behind.
            ChannelRepository.reset();
            ChannelRepository.channels.clear();
            ChannelRepository.channelGroups.clear();
            ChannelEntry.cache.clear();
            ChannelGroup.cache.clear();

            ChannelRepository.movies.clear();
            ChannelRepository.movieGroups.clear();
            Category.cache.clear();

            ChannelRepository.seriesList.clear();
            ChannelRepository.seriesGroups.clear();
            CategoryGroup.cache.clear();

            CategoryEntry.cache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls every 1200 ms only while no network is connected. Once isNetworkConnected reports
     * true, it updates the icon from NetworkTypes and stops posting itself, so a later disconnect
     * is not shown until the screen is opened again.
     */
    public Runnable networkCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Uses the application context for the connectivity service.
            boolean isNetConnectd = isNetworkConnected(getApplication());
            if (!isNetConnectd) {
                networkHandler.postDelayed(networkCheckRunnable, 1200);
            }
            if (isNetConnectd) {
                String netResult = NetworkTypes.getConnectionType(SettingsActivity.this);
                if (netResult.equalsIgnoreCase("wifi")) {
                    networkImageView.setImageResource(R.drawable.wifi_net);
                } else if (netResult.equalsIgnoreCase("eth")) {
                    networkImageView.setImageResource(R.drawable.ethernet_net);
                } else {
                    networkImageView.setImageResource(R.drawable.nonetwork);
                }
            }
        }
    };

    /**
     * Returns true as soon as any network from getAllNetworkInfo is CONNECTED. It returns false
     * when the service or the array is null, or when the array is empty.
     */
    public boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] infos = cm.getAllNetworkInfo();
            if (infos != null)
                for (int i = 0; i < infos.length; i++)
                    if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
        }
        return false;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    /**
     * Downloads the playlist of a server without credentials on a background thread, passing an
     * empty header map. onPostExecute judges success only by whether ChannelRepository holds any
     * channels, movies or series, not by the "error" string that doInBackground returns when the
     * fetch throws.
     */
    public class PlaylistLoadTask extends AsyncTask {
        public Map<String, String> headers = new HashMap<>();

        @Override
        public Object doInBackground(Object[] params) {
            // The single argument is the entry's playlist URL, passed as a String array by both
            // callers.
            String playlistUrl = ((String[]) params)[0];
            String result = "";

            try {
                new PlaylistFetcher().fetch(playlistUrl, "GET", headers);
            } catch (Exception e) {
                e.printStackTrace();
                result = "error";
            }
            return result;
        }

        @Override
        public void onPostExecute(Object result) {
            try {
                hideConnectingIndicator();
                // If all three lists are empty, an error toast is shown and the activity stays
                // open. Otherwise a success toast is shown and the activity finishes with
                // RESULT_OK and "loadtv" set to "yes".
                if (ChannelRepository.channels.size() == 0 && ChannelRepository.movies.size() == 0 && ChannelRepository.seriesList.size() == 0) {
                    Toast.makeText(SettingsActivity.this, getResources().getString(R.string.playlist_error), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(SettingsActivity.this, getResources().getString(R.string.playlist_successfully_added), Toast.LENGTH_LONG).show();
                    try {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("loadtv", "yes");
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                hideConnectingIndicator();
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs resolveRedirect off the main thread. onPostExecute then picks the address to
     * authenticate: the redirect target when there is one, otherwise the current loginToken.
     */
    public class RedirectResolveTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            String serverUrl = ((String[]) params)[0];
            String response = null;
            try {
                // resolveRedirect catches its own errors and returns an empty string; this catch
                // only guards unexpected failures, which leave the result null.
                response = resolveRedirect(serverUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        public void onPostExecute(Object o) {
            try {
                String response = (String) o;
                // A non-empty result that is not one of the four fixed URLs in this condition
                // replaces loginToken and currentSession. For example, a redirect result of
                // scheme, host and port 8080 is authenticated directly, while portalSlug still
                // holds the original url for the fallback.
                if (response != "" && !response.equalsIgnoreCase("https://www.google.com:80") && !response.equalsIgnoreCase("http://www.google.com:80")
                        && !response.equalsIgnoreCase("https://www.google.com") && !response.equalsIgnoreCase("http://www.google.com")) {
                    AppConfig.loginToken = response;
                    AppConfig.currentSession = response;
                    retryAuthenticate(SettingsActivity.this, response);
                } else {
                    // With no usable redirect, authentication goes to the url activateServer
                    // stored.
                    retryAuthenticate(SettingsActivity.this, AppConfig.loginToken);
                }
            } catch (Exception e) {
                e.printStackTrace();
                hideConnectingIndicator();
            }
        }
    }

    public String resolveRedirect(String urlString) {
        String resolvedUrl = "";
        HttpURLConnection conn = null;
        try {
            if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
                // An address without a scheme is assumed to be plain http, so a bare host and port
                // still forms a valid URL.
                urlString = "http://" + urlString;
            }
            URL obj = new URL(urlString);
            conn = (HttpURLConnection) obj.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            // Redirects are not followed, so the 301 or 302 status and its Location header reach
            // this code instead of the final page.
            conn.setInstanceFollowRedirects(false);
            boolean redirect = false;
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_MOVED_TEMP
                    || status == HttpURLConnection.HTTP_MOVED_PERM) {
                redirect = true;
                String sourceUrl = conn.getHeaderField("Location");
                URL sourceUrlObj = new URL(sourceUrl);
                if (sourceUrl.startsWith("http://")) {
                    if (sourceUrlObj.getPort() == -1) {
                        sourceUrl = "http://" + sourceUrlObj.getHost() + ":80";
                    } else {
                        sourceUrl = "http://" + sourceUrlObj.getHost() + ":" + sourceUrlObj.getPort();
                    }
                } else {
                    if (sourceUrlObj.getPort() == -1) {
                        sourceUrl = "https://" + sourceUrlObj.getHost() + ":443";
                    } else {
                        sourceUrl = "https://" + sourceUrlObj.getHost() + ":" + sourceUrlObj.getPort();
                    }
                }
                if (redirect) {
                    return sourceUrl;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection is disconnected on every path, including after an early return or an
            // exception.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return resolvedUrl;
    }

    /**
     * Sends a GET (method 0) to AppConfig.domainUrl and expects JSON with a "url" field. Both
     * retry branches build the list address the same way, from getlins.getlin() plus
     * AppConfig.getAppUserPath. The reply's "url" and AppConfig.callbackUrl only decide whether
     * the retry happens: with neither set, or with an unparseable reply, nothing is retried and
     * the list stays empty.
     */
    public final void resolveServerUrl() {
        try {
            RequestQueue queue = getRequestQueue();
            Request sr = new StringRequest(0, AppConfig.domainUrl, new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    String response = (String) o;
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        String endpoint = responseObject.getString("url");
                        if (endpoint != null && !endpoint.isEmpty()) {
                            Log.d("SettingsActivity", "run: via dash...");
                            getlins.getlin();
                            String urlCiphered = getlins.getlin();
                            // The retry goes through loadServerListWithRetry, which does not call
                            // back into resolveServerUrl, so failures cannot loop.
                            retryLoadServerList(SettingsActivity.this, urlCiphered + AppConfig.getAppUserPath);
                        } else if (AppConfig.callbackUrl != null && !AppConfig.callbackUrl.isEmpty()) {
                            Log.d("SettingsActivity", "run: via fire...");
                            String _fcmUrl = AppConfig.callbackUrl;
                            getlins.getlin();
                            String urlCiphered = getlins.getlin();
                            retryLoadServerList(SettingsActivity.this, urlCiphered + AppConfig.getAppUserPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();

                    // On a failed lookup, the retry happens only when AppConfig.callbackUrl is
                    // set.
                    if (AppConfig.callbackUrl != null && !AppConfig.callbackUrl.isEmpty()) {
                        Log.d("SettingsActivity", "run: via fire...");
                        String _fcmUrl = AppConfig.callbackUrl;
                        getlins.getlin();
                        retryLoadServerList(SettingsActivity.this, getlins.getlin() + AppConfig.getAppUserPath);
                    }
                }
            });
            sr.setShouldCache(false);
            queue.add(sr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point used by the list-loading listeners to start the domain lookup.
     */
    public static void retryResolveServerUrl(SettingsActivity activity) {
        activity.resolveServerUrl();
    }

    /**
     * POSTs the login form (username and password from requestHeaders) to serverURL plus
     * AppConfig.playerApiPath. "user_info" is required, "server_info" is optional, and failed or
     * expired logins stop with a toast and leave the activity open. On success it stores the
     * expiry, computes the days left, and finishes with RESULT_OK. A network or HTTP failure after
     * retries switches to loading the selected entry's playlist directly, which ends the fallback
     * chain.
     */
    public final void authenticateServer(final String serverURL) {
        RequestQueue queue = getRequestQueue();
        Request sr = new StringRequest(1, serverURL + AppConfig.playerApiPath,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        String response = (String) o;
                        JSONObject userInfo;
                        try {
                            showConnectingIndicator();
                            JSONObject responseObject = new JSONObject(response);
                            // A reply without "user_info", or one that is not JSON, hides the
                            // indicator and returns without any message.
                            userInfo = responseObject.getJSONObject("user_info");
                            try {
                                String address;
                                JSONObject serverInfo = responseObject.getJSONObject("server_info");
                                String protocol = serverInfo.getString("server_protocol");
                                if (protocol.equals("http")) {
                                    address = "http://" + serverInfo.getString("url") + ":" + serverInfo.getString("port");
                                } else if (protocol.equals("https")) {
                                    address = "https://" + serverInfo.getString("url") + ":" + serverInfo.getString("https_port");
                                } else {
                                    address = "http://" + serverInfo.getString("url") + ":" + serverInfo.getString("port");
                                }

                                AppConfig.contactEmail = address;
                                AppConfig.timeZone = serverInfo.getString("timezone");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            hideConnectingIndicator();
                            e.printStackTrace();
                            return;
                        }

                        String exp_date = "Unlimited";
                        boolean hasExpDate;
                        try {
                            String s = userInfo.getString("auth");
                            // An "auth" of "0" means bad credentials, and a "status" of "Expired",
                            // in any case, means an expired account. Both show a toast and return
                            // without finishing; a missing field throws and also returns.
                            if (s.equals("0")) {
                                hideConnectingIndicator();
                                Toast.makeText(SettingsActivity.this, getResources().getString(R.string.incorrect_up), Toast.LENGTH_LONG).show();
                                return;
                            }

                            if (userInfo.getString("status").equalsIgnoreCase("Expired")) {
                                hideConnectingIndicator();
                                Toast.makeText(SettingsActivity.this, getResources().getString(R.string.user_account_is_expired), Toast.LENGTH_LONG).show();
                                return;
                            }

                            // The success toast appears before expiry handling, so it shows even
                            // if the steps below throw.
                            Toast.makeText(SettingsActivity.this, getResources().getString(R.string.user_successfully_added), Toast.LENGTH_LONG).show();
                            hasExpDate = userInfo.has("exp_date");
                        } catch (Exception e) {
                            hideConnectingIndicator();
                            e.printStackTrace();
                            return;
                        }

                        try {
                            String separatedDate = "";
                            String expiryText = "";
                            // With no "exp_date" key nothing is saved and expiryText stays empty.
                            // A JSON null saves "Unlimited" under the portalSlug key in
                            // "M3UPreferences". Otherwise the value, in seconds, is multiplied by
                            // 1000 to milliseconds and formatted as a long English date for
                            // display and a yyyy-MM-dd form for the day count.
                            if (hasExpDate) {
                                if (userInfo.isNull("exp_date")) {
                                    SharedPreferences.Editor editor = getSharedPreferences("M3UPreferences", MODE_PRIVATE).edit();
                                    editor.putString(AppConfig.portalSlug, exp_date);
                                    editor.commit();

                                } else {
                                    Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                                    // Non-numeric text makes Long.parseLong throw. The outer catch
                                    // then skips the rest of this block, but the activity still
                                    // finishes below.
                                    cal.setTimeInMillis(Long.parseLong(userInfo.getString("exp_date")) * 1000);
                                    exp_date = DateFormat.format("EEEE dd, MMM yyyy", cal).toString();
                                    separatedDate = DateFormat.format("yyyy-MM-dd", cal).toString();

                                    SharedPreferences.Editor editor = getSharedPreferences("M3UPreferences", MODE_PRIVATE).edit();
                                    editor.putString(AppConfig.portalSlug, exp_date);
                                    editor.commit();
                                }
                                expiryText = exp_date;
                            }
                            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                                tvAdapter.notifyDataSetChanged();
                            } else if (isTablet) {
                                tabletAdapter.notifyDataSetChanged();
                            } else {
                                mobileAdapter.notifyDataSetChanged();
                            }
                            serverGridView.invalidateViews();

                            // AppConfig.macAddress receives the license key, the username, and
                            // AppConfig.deviceId receives the formatted expiry or an empty string.
                            AppConfig.macAddress = AppConfig.licenseKey;
                            AppConfig.deviceId = expiryText;
                            try {
                                // Both dates are reparsed from yyyy-MM-dd text at midnight, so
                                // time of day drops out. An expiry ten calendar days ahead gives
                                // 10, today gives 0, and a past date gives a negative count.
                                // Without a numeric expiry, separatedDate is empty and the value
                                // stays 0.
                                String todaysDate = DateFormat.format("yyyy-MM-dd", Calendar.getInstance(Locale.ENGLISH)).toString();
                                Log.d("SettingsActivity", "check org: " + todaysDate + " --- " + separatedDate);
                                long diffInDays = 0;
                                if (!todaysDate.isEmpty() && !separatedDate.isEmpty()) {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                    try {
                                        Date d1 = sdf.parse(todaysDate);
                                        Date d2 = sdf.parse(separatedDate);

                                        long diffInMillisec = d2.getTime() - d1.getTime();
                                        diffInDays = TimeUnit.DAYS.convert(diffInMillisec, TimeUnit.MILLISECONDS);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Log.d("SettingsActivity", "check org: " + diffInDays);
                                AppConfig.lastSyncTime = diffInDays;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Reached after a successful login even if the expiry block threw, so the
                        // caller always gets RESULT_OK with "loadtv".
                        hideConnectingIndicator();
                        try {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("loadtv", "yes");
                            setResult(Activity.RESULT_OK, resultIntent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // After the request has failed on every attempt, the selected entry is
                        // treated as a plain playlist, repeating the no-credential click path.
                        // licenseKey and portalName are cleared, but requestHeaders keeps the old
                        // credentials.
                        try {
                            showConnectingIndicator();
                            clearCaches();
                            AppConfig.loginToken = selectedServer.url;
                            AppConfig.licenseKey = null;
                            AppConfig.portalName = null;
                            AppConfig.currentSession = selectedServer.url;
                            SharedPreferences prefs = SettingsActivity.this.getSharedPreferences("Server_Activated_Playlist_Pref", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("Server_Activated_Playlist_Pref_Name", AppConfig.loginToken);
                            editor.commit();
                            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                                tvAdapter.notifyDataSetChanged();
                            } else if (isTablet) {
                                tabletAdapter.notifyDataSetChanged();
                            } else {
                                mobileAdapter.notifyDataSetChanged();
                            }
                            serverGridView.invalidateViews();
                            new PlaylistLoadTask().execute(new String[]{selectedServer.playlistUrl});

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                String k = "Content-Type", v = "application/x-www-form-urlencoded";
                params.put(k, v);
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                // Returns a new map with the same entries, so the request does not hold the
                // field's own map.
                if (requestHeaders == null) {
                    return null;
                } else {
                    Map<String, String> localizedHeaders = new HashMap<String, String>();
                    for (String key : requestHeaders.keySet()) {
                        localizedHeaders.put(key, requestHeaders.get(key));
                    }
                    return localizedHeaders;
                }
            }
        };
        // With a 10000 ms timeout, 2 retries and backoff 1.0, Volley adds the current timeout
        // times the multiplier after each try, so up to three attempts wait 10 s, 20 s and 40 s.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1.0f));
        sr.setShouldCache(false);
        queue.add(sr);
    }

    /**
     * Sends the same login request and handles the reply the same way as authenticateServer, but
     * with a short retry policy. On failure it retries with portalSlug, the unredirected url,
     * through authenticateServer. The chain is redirected address, then original address, then
     * direct playlist load.
     */
    public final void authenticateWithFallback(final String serverURL) {
        RequestQueue queue = getRequestQueue();
        Request sr = new StringRequest(1, serverURL + AppConfig.playerApiPath,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        String response = (String) o;
                        JSONObject userInfo;
                        try {
                            showConnectingIndicator();
                            JSONObject responseObject = new JSONObject(response);
                            userInfo = responseObject.getJSONObject("user_info");
                            try {
                                String address;
                                JSONObject serverInfo = responseObject.getJSONObject("server_info");
                                String protocol = serverInfo.getString("server_protocol");
                                if (protocol.equals("http")) {
                                    address = "http://" + serverInfo.getString("url") + ":" + serverInfo.getString("port");
                                } else if (protocol.equals("https")) {
                                    address = "https://" + serverInfo.getString("url") + ":" + serverInfo.getString("https_port");
                                } else {
                                    address = "http://" + serverInfo.getString("url") + ":" + serverInfo.getString("port");
                                }
                                AppConfig.contactEmail = address;
                                AppConfig.timeZone = serverInfo.getString("timezone");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            hideConnectingIndicator();
                            e.printStackTrace();
                            return;
                        }

                        String exp_date = "Unlimited";
                        boolean hasExpDate;
                        try {
                            String s = userInfo.getString("auth");
                            if (s.equals("0")) {
                                hideConnectingIndicator();
                                Toast.makeText(SettingsActivity.this, getResources().getString(R.string.incorrect_up), Toast.LENGTH_LONG).show();
                                return;
                            }

                            if (userInfo.getString("status").equalsIgnoreCase("Expired")) {
                                hideConnectingIndicator();
                                Toast.makeText(SettingsActivity.this, getResources().getString(R.string.user_account_is_expired), Toast.LENGTH_LONG).show();
                                return;
                            }

                            Toast.makeText(SettingsActivity.this, getResources().getString(R.string.user_successfully_added), Toast.LENGTH_LONG).show();
                            hasExpDate = userInfo.has("exp_date");
                        } catch (Exception e) {
                            hideConnectingIndicator();
                            e.printStackTrace();
                            return;
                        }

                        try {
                            String separatedDate = "";
                            String expiryText = "";
                            if (hasExpDate) {
                                if (userInfo.isNull("exp_date")) {
                                    SharedPreferences.Editor editor = getSharedPreferences("M3UPreferences", MODE_PRIVATE).edit();
                                    editor.putString(AppConfig.portalSlug, exp_date);
                                    editor.commit();

                                } else {
                                    Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                                    cal.setTimeInMillis(Long.parseLong(userInfo.getString("exp_date")) * 1000);
                                    exp_date = DateFormat.format("EEEE dd, MMM yyyy", cal).toString();
                                    separatedDate = DateFormat.format("yyyy-MM-dd", cal).toString();

                                    SharedPreferences.Editor editor = getSharedPreferences("M3UPreferences", MODE_PRIVATE).edit();
                                    editor.putString(AppConfig.portalSlug, exp_date);
                                    editor.commit();
                                }
                                expiryText = exp_date;
                            }
                            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                                tvAdapter.notifyDataSetChanged();
                            } else if (isTablet) {
                                tabletAdapter.notifyDataSetChanged();
                            } else {
                                mobileAdapter.notifyDataSetChanged();
                            }
                            serverGridView.invalidateViews();

                            AppConfig.macAddress = AppConfig.licenseKey;
                            AppConfig.deviceId = expiryText;
                            try {
                                String todaysDate = DateFormat.format("yyyy-MM-dd", Calendar.getInstance(Locale.ENGLISH)).toString();
                                Log.d("SettingsActivity", "check org: " + todaysDate + " --- " + separatedDate);
                                long diffInDays = 0;
                                if (!todaysDate.isEmpty() && !separatedDate.isEmpty()) {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                    try {
                                        Date d1 = sdf.parse(todaysDate);
                                        Date d2 = sdf.parse(separatedDate);

                                        long diffInMillisec = d2.getTime() - d1.getTime();
                                        diffInDays = TimeUnit.DAYS.convert(diffInMillisec, TimeUnit.MILLISECONDS);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Log.d("SettingsActivity", "check org: " + diffInDays);
                                AppConfig.lastSyncTime = diffInDays;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        hideConnectingIndicator();
                        try {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("loadtv", "yes");
                            setResult(Activity.RESULT_OK, resultIntent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Fall back to the server's original address
                        hideConnectingIndicator();
                        // portalSlug was set to the entry url in activateServer and is not touched
                        // by the redirect step, so this retries the address as it came from the
                        // list.
                        AppConfig.loginToken = AppConfig.portalSlug;
                        AppConfig.currentSession = AppConfig.portalSlug;
                        // authenticateServer's own error handler falls back to the playlist load,
                        // so the chain ends there.
                        authenticateServer(AppConfig.currentSession);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                String k = "Content-Type", v = "application/x-www-form-urlencoded";
                params.put(k, v);
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                if (requestHeaders == null) {
                    return null;
                } else {
                    Map<String, String> localizedHeaders = new HashMap<String, String>();
                    for (String key : requestHeaders.keySet()) {
                        localizedHeaders.put(key, requestHeaders.get(key));
                    }
                    return localizedHeaders;
                }
            }
        };
        // A 3000 ms timeout with one retry and backoff 1.0 allows two attempts, of 3 s and 6 s,
        // before falling back.
        sr.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
        sr.setShouldCache(false);
        queue.add(sr);
    }

    /**
     * Static entry point used by RedirectResolveTask to start the first login attempt.
     */
    public static void retryAuthenticate(SettingsActivity activity, String serverURL) {
        activity.authenticateWithFallback(serverURL);
    }

    /**
     * Static entry point used by resolveServerUrl to request the list again from the address it
     * built.
     */
    public static void retryLoadServerList(SettingsActivity activity, String url) {
        activity.loadServerListWithRetry(url);
    }

    /**
     * Sends the same encrypted request and parses the reply the same way as loadServerList, but
     * clears servers before adding entries and uses its own retry policy. On any failure it only
     * hides the indicator, with no further fallback, which ends the chain started by
     * resolveServerUrl.
     */
    public final void loadServerListWithRetry(String url) {
        try {
            JSONObject dataObject = new JSONObject();
            dataObject.put("mac_address", macAddress);
            dataObject.put("app_type", AppConfig.platformName);
            String data = dataObject.toString();
            String encrypted = CipherUtils.encrypt(AppConfig.encodedKey, data);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("data", encrypted);
            showConnectingIndicator();
            RequestQueue queue = getRequestQueue();
            Request jsonObjectRequest = new JsonObjectRequest(1, url, jsonBody,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object o) {
                            JSONObject response = (JSONObject) o;
                            try {
                                hideConnectingIndicator();
                                String d = response.getString("data");
                                String dec = CipherUtils.decrypt(AppConfig.encodedKey, d);
                                JSONObject responseObject = new JSONObject(dec);
                                JSONArray array = responseObject.getJSONArray("urls");

                                try {
                                    JSONObject ndata = responseObject.getJSONObject("notification");
                                    notificationTitleView.setText(ndata.getString("title"));
                                    notificationContentView.setText(ndata.getString("content"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    AppConfig.expireDate = responseObject.getString("expire_date");
                                    Log.d("SettingsActivity", "onResponse:::: " + AppConfig.expireDate);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    deviceKeyView.setText(responseObject.getString("device_key"));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                SharedPreferences prefs = SettingsActivity.this.getSharedPreferences("Server_Activated_Playlist_Pref", Context.MODE_PRIVATE);
                                String prefname = prefs.getString("Server_Activated_Playlist_Pref_Name", "");
                                // Clearing first drops any entries the earlier loadServerList call
                                // added before it failed, so entries are not shown twice.
                                servers.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject data = array.getJSONObject(i);
                                    ServerEntry entry = ServerEntry.fromJson(data);
                                    servers.add(entry);
                                    if (prefname != null && !prefname.isEmpty()) {
                                        if (entry.url.equals(prefname)) {
                                            selectedPosition = i;
                                        }
                                    }
                                }
                                if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                                    tvAdapter.notifyDataSetChanged();
                                } else if (isTablet) {
                                    tabletAdapter.notifyDataSetChanged();
                                } else {
                                    mobileAdapter.notifyDataSetChanged();
                                }
                                serverGridView.invalidateViews();
                                serverGridView.requestFocus();
                                serverGridView.setSelection(selectedPosition);
                            } catch (Exception e) {
                                hideConnectingIndicator();
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            hideConnectingIndicator();

                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<>();
                    String k = "Content-Type";

                    String v = "application/json; charset=utf-8";
                    params.put(k, v);
                    return params;
                }
            };
            // A 9000 ms timeout with one retry and backoff 1.0 gives two attempts, of 9 s and then
            // 18 s.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(9000, 1, 1.0f));
            jsonObjectRequest.setShouldCache(false);
            queue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
