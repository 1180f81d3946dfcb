/*
 * Shows this device's MAC address, fetches a device key for it, and lets the user continue to
 * HomeActivity. onCreate picks a TV, tablet or mobile layout, reads the first MAC address, saves a
 * URL-encoded copy to SessionStore, and posts the encrypted MAC and platform name to
 * getlins.getlin() plus getAppUserPath through a DeviceKeyRequest. If building that request
 * throws, fetchServerUrl asks AppConfig.domainUrl for a server address and passes it through
 * startDeviceKeyRequest to requestDeviceKey, which writes the decrypted device_key into
 * deviceKeyView. All requests share one lazily created Volley queue, which onDestroy stops.
 */
package com.dalvaria.meplayerib4k;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.koringa.cloud.R;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.live.AppConfig;
import app.live.CipherUtils;
import app.live.DeviceInfo;
import app.live.DeviceKeyErrorListener;
import app.live.DeviceKeyListener;
import app.live.DeviceKeyRequest;
import app.live.SessionStore;
import app.core.common.util.locale.LocaleWrapper;
import com.android.volley.toolbox.Volley;
import app.support.StringSupport;

import com.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.getlins;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InstructionsActivity extends AppCompatActivity {
    /**
     * Empty until onCreate reads the device's addresses. It stays empty if that lookup fails, and
     * the request payloads then carry an empty mac_address.
     */
    public String macAddress="";
    public TextView deviceKeyView;
    public TextView deviceIdView;
    public Button okButton;
    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    public RelativeLayout topLayout;
    /**
     * Owned by this activity: it is created on first use and stopped in onDestroy.
     */
    private RequestQueue sharedRequestQueue;

    /**
     * Creates the queue on first use, so every request in this activity shares it. After onDestroy
     * sets it to null, a later call would build a new queue.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(this);
        }
        return sharedRequestQueue;
    }

    /**
     * Sends {"mac_address", "app_type"} encrypted with encodedKey inside a {"data": ...} wrapper.
     * It expects the reply's "data" to decrypt to JSON holding "device_key".
     */
    public final void requestDeviceKey(String url) {
        try {
            JSONObject credentialsJson = new JSONObject();
            credentialsJson.put("mac_address", macAddress);
            credentialsJson.put("app_type", AppConfig.platformName);
            String encryptedBody = CipherUtils.encrypt(AppConfig.encodedKey, credentialsJson.toString());
            JSONObject jsonCipher = new JSONObject();
            jsonCipher.put("data", encryptedBody);
            RequestQueue requestQueue = getRequestQueue();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonCipher,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The reply's data string is decrypted with the same key that
                                // encrypted the request. A missing field or bad ciphertext throws
                                // and is printed, and deviceKeyView keeps its old text.
                                String decryptedBody = CipherUtils.decrypt(AppConfig.encodedKey, response.getString("data"));
                                JSONObject responseJSON = new JSONObject(decryptedBody);
                                // On the fallback started from onCreate, deviceKeyView is already
                                // assigned, because the fallback runs after the views are found.
                                deviceKeyView.setText(responseJSON.getString("device_key"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP failures are only printed; nothing is retried
                            // beyond the retry policy.
                            error.printStackTrace();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            // The first timeout is 9 000 ms, with one retry and a multiplier of 1.0, so the retry
            // waits 18 000 ms.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(9000, 1, 1.0f));
            jsonObjectRequest.setShouldCache(false);
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // The densityDpi used for the layout choice comes from this DisplayMetrics object, which
        // is passed to metricsBuilder with the display in the log call.
        displayMetrics = new DisplayMetrics();
        Log.d("InstructionsActivity", StringSupport.metricsBuilder(
                getWindowManager().getDefaultDisplay(), displayMetrics, "onCreate: ")
                .append(isTablet).append(" ")
                .append(displayMetrics.densityDpi).append(" ")
                .append(displayMetrics.density).append(" ")
                .append(displayMetrics.widthPixels).append(" ")
                .append(displayMetrics.heightPixels).toString());
        // The TV check comes first, so a TV device gets the TV layout even when isTablet is true.
        // Otherwise isTablet picks the tablet or mobile layout.
        setContentView((HomeActivity.isTvDevice((UiModeManager)getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi))?R.layout.activity_instructions_tv:(isTablet)?R.layout.activity_instructions:R.layout.activity_instructions_mobile);
        try{
            topLayout=(RelativeLayout)findViewById(R.id.top_relative_layout);

            // Memory and disk caching are both skipped, so the background is decoded again on each
            // creation. Until the image is ready, or if loading fails, the header shows
            // colorSettingBackground.
            Glide.with(InstructionsActivity.this).load(R.drawable.settings_back11).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new CustomTarget() {
                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(InstructionsActivity.this,R.color.colorSettingBackground));
                        }

                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            // The raw CustomTarget passes an Object, which is cast back to the
                            // Drawable that Glide loads for a drawable resource.
                            Drawable background= (Drawable)resource;
                            topLayout.setBackground(background);
                        }

                        @Override
                        public void onLoadStarted(Drawable drawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(InstructionsActivity.this,R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {

                        }
                    });
        }catch (Exception e){
            topLayout.setBackgroundColor(ContextCompat.getColor(InstructionsActivity.this,R.color.colorSettingBackground));
            e.printStackTrace();
        }
        // Tablets also hide the action bar and call HomeActivity.hideSystemUi; other devices get
        // only the fullscreen and keep-screen-on flags.
        if(isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        Typeface font = Typeface.createFromAsset(getAssets(),"santor.otf");
        TextView settingsTextView=(TextView)findViewById(R.id.settings_text);
        settingsTextView.setTypeface(font);
        try{
            // The first address is used whether one or several come back. Colons become %3A in the
            // saved copy, so AA:BB:CC:DD:EE:FF is saved as AA%3ABB%3ACC%3ADD%3AEE%3AFF, while
            // macAddress keeps the colons. An empty or null result throws, is caught, and leaves
            // macAddress empty.
            String allMacAddresses[]=DeviceInfo.getMacAddresses(this);
            if(allMacAddresses.length>1){
                SessionStore.save(allMacAddresses[0].replace(":","%3A"));
                macAddress=allMacAddresses[0];
            }else{
                macAddress=allMacAddresses[0];
                SessionStore.save(allMacAddresses[0].replace(":","%3A"));
            }
        }catch(Exception e){e.printStackTrace();}
        deviceIdView=(TextView)findViewById(R.id.device_id);
        deviceKeyView=(TextView)findViewById(R.id.device_key);
        okButton=(Button)findViewById(R.id.ok_button);
        deviceIdView.setText(macAddress);
        // NEW_TASK together with CLEAR_TASK clears the existing task, so HomeActivity becomes its
        // root and Back does not return here. The playlist extra is set to yes.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent= new Intent(InstructionsActivity.this,HomeActivity.class);
                    intent.putExtra("playlist", "yes");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }catch (Exception e){e.printStackTrace();}
            }
        });
        // The server address comes from getlins.getlin(), and the payload is the same one
        // requestDeviceKey builds.
        String serverUrl = getlins.getlin() + AppConfig.getAppUserPath;
        try {
            JSONObject credentialsJson = new JSONObject();
            credentialsJson.put("mac_address", macAddress);
            credentialsJson.put("app_type", AppConfig.platformName);
            String encryptedBody = CipherUtils.encrypt(AppConfig.encodedKey, credentialsJson.toString());
            JSONObject jsonCipher = new JSONObject();
            jsonCipher.put("data", encryptedBody);
            RequestQueue requestQueue = getRequestQueue();
            // DeviceKeyRequest and its listeners receive this activity. Network failures go to
            // DeviceKeyErrorListener, not to the catch below.
            DeviceKeyRequest jsonObjectRequest = new DeviceKeyRequest(this, Request.Method.POST, serverUrl, jsonCipher,
                    new DeviceKeyListener(this),
                    new DeviceKeyErrorListener(this)
            );
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(9000, 1, 1.0f));
            jsonObjectRequest.setShouldCache(false);
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            // Only an exception thrown while building or queuing the request reaches here, and it
            // switches to the address lookup through AppConfig.domainUrl.
            fetchServerUrl();
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET to AppConfig.domainUrl and expects JSON with a url string; for {"url":"U"} the
     * key request goes to U followed by getAppUserPath. A missing url field or a failed request is
     * only printed, and no key request is sent.
     */
    public final void fetchServerUrl() {
        try {
            RequestQueue requestQueue = getRequestQueue();
            String URL = AppConfig.domainUrl;
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject responseJSON = new JSONObject(response);
                        String serverUrl = responseJSON.getString("url") + AppConfig.getAppUserPath;
                        startDeviceKeyRequest(InstructionsActivity.this, serverUrl);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            // No retry policy is set, so Volley's default applies. Caching is off, so each lookup
            // goes to the network.
            jsonObjectRequest.setShouldCache(false);
            requestQueue.add(jsonObjectRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static entry point that runs fetchServerUrl on the given activity.
     */
    public static void retryFetchServerUrl(InstructionsActivity instructionsActivity) {
        instructionsActivity.fetchServerUrl();
    }

    /**
     * Static entry point that sends the device-key request to the given URL on the given activity;
     * fetchServerUrl's success handler uses it.
     */
    public static void startDeviceKeyRequest(InstructionsActivity instructionsActivity, String getAppUserUrl) {
        instructionsActivity.requestDeviceKey(getAppUserUrl);
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatcher threads, so queued requests are no longer
        // processed. Setting it to null lets getRequestQueue build a new queue if one is needed.
        if (sharedRequestQueue != null) {
            sharedRequestQueue.stop();
            sharedRequestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context before onCreate makes this activity's resources use the locale
        // that LocaleWrapper sets.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }
}
