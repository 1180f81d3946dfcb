/*
 * Shows three side-by-side lists of live, movie and series category names and lets the user switch
 * each name between blocked and allowed. onCreate sets up the window and header, links D-pad focus
 * across the three lists, puts the credentials and the live action into requestParams, and calls
 * loadLiveCategories. That method's success handler fills liveCategories and then calls
 * loadVodCategories. Each load method overwrites the shared requestParams before queuing its POST,
 * and the VOD and series requests are given this activity along with their listeners.
 * setupCategoryLists binds the three vectors to adapters and adds click handlers that save each
 * change in a BlockedCategoryStore.
 */
package com.dalvaria.meplayerib4k;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.koringa.cloud.R;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.live.AppConfig;
import app.live.ContentLoader;
import app.live.SeriesCategoriesErrorListener;
import app.live.SeriesCategoriesListener;
import app.live.SeriesCategoriesRequest;
import app.live.VodCategoriesErrorListener;
import app.live.VodCategoriesListener;
import app.live.VodCategoriesRequest;
import app.live.CategoryAdapter;
import app.live.storage.BlockedCategoryStore;
import app.core.common.util.locale.LocaleWrapper;
import com.android.volley.toolbox.Volley;
import app.support.StringSupport;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class HideMobileCatActivity extends AppCompatActivity {
    public RelativeLayout topLayout;
    /**
     * Shared request body for the category load queued last. Each load method replaces it, and the
     * live request's getParams copies it when Volley builds the body, so it has to hold the live
     * action until that request is sent.
     */
    public HashMap<String, String> requestParams;
    /**
     * Category names in server order. liveCategories is filled by loadLiveCategories, and all
     * three vectors are handed to the adapters in setupCategoryLists.
     */
    public Vector<String> liveCategories = new Vector<>();
    public Vector<String> movieCategories = new Vector<>();
    public Vector<String> seriesCategories = new Vector<>();
    public ListView liveListView;
    public ListView movieListView;
    public ListView seriesListView;
    public CategoryAdapter liveAdapter;
    public CategoryAdapter movieAdapter;
    public CategoryAdapter seriesAdapter;
    /**
     * Read from a boolean resource; it decides how onCreate sets up the window.
     */
    public boolean isTablet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        setContentView(R.layout.activity_hide_mobile_cat);

        // Tablets also hide the action bar and call HomeActivity.hideSystemUi, while phones get
        // only the fullscreen and keep-screen-on flags.
        if(isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            // getActionBar returns the framework action bar, which can be null under an AppCompat
            // theme, hence the check.
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try{
            topLayout=(RelativeLayout)findViewById(R.id.top_relative_layout);
            // Every callback except onLoadCleared fills the header. It uses the loaded drawable or falls back
            // to colorSettingBackground, so the header always gets some background.
            Glide.with(HideMobileCatActivity.this).load(R.drawable.time_format_background)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(HideMobileCatActivity.this,R.color.colorSettingBackground));
                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            Drawable background= (Drawable) resource;
                            topLayout.setBackground(background);
                        }

                        @Override
                        public void onLoadStarted(Drawable drawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(HideMobileCatActivity.this,R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {

                        }
                    });
        }catch (Exception e){
            // Reached only if the Glide chain throws while it is being set up; the header then
            // gets the same fallback color the callbacks use.
            topLayout.setBackgroundColor(ContextCompat.getColor(HideMobileCatActivity.this,R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // The focus links make D-pad left and right move between the columns in the order live,
        // movies, series, and back.
        movieListView=(ListView)findViewById(R.id.movies_list_is);
        liveListView=(ListView)findViewById(R.id.tv_list_is);
        seriesListView=(ListView)findViewById(R.id.tvseries_list_is);
        liveListView.setNextFocusRightId(R.id.movies_list_is);
        movieListView.setNextFocusRightId(R.id.tvseries_list_is);
        seriesListView.setNextFocusLeftId(R.id.movies_list_is);
        movieListView.setNextFocusLeftId(R.id.tv_list_is);
        liveCategories.clear();
        movieCategories.clear();
        seriesCategories.clear();
        Log.d("HideMobileCatActivity", "onCreate: load player categories" );
        // The credentials and the live action go into requestParams before the call, because the
        // live request's getParams reads this field instead of taking arguments.
        try{
            requestParams = new HashMap<>();
            requestParams.clear();
            requestParams.put("username", AppConfig.licenseKey);
            requestParams.put("password", AppConfig.portalName);
            requestParams.put("action", "get_live_categories");
            loadLiveCategories();
        }catch (Exception e){e.printStackTrace();}

        // Runs on each system UI visibility change. The test is true when either the fullscreen
        // bit or the hide-navigation bit is clear, meaning a system bar has become visible, and it
        // then posts a runnable on a new Handler after 2000 ms.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) ||
                    ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 2000);

                }
            }
        });

    }
    /**
     * Posts the live-category request, parses the reply and starts the VOD load. It has to run
     * after requestParams holds the get_live_categories action.
     */
    public final void loadLiveCategories() {

        RequestQueue requestQueue = ContentLoader.sharedQueue(this);
        // Live and VOD categories use playerApiPathBackup, while series categories use
        // playerApiPathLegacy.
        String URL = AppConfig.loginToken + AppConfig.playerApiPathBackup;

        // Request a string response from the provided URL.
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    // The vector is cleared first, so a repeated response replaces the names
                    // instead of adding to them. The reply must be a JSON array of objects with a
                    // category_name string; for
                    // [{"category_name":"News"},{"category_name":"Sports"}] the vector becomes
                    // News, Sports.
                    liveCategories.clear();
                    JSONArray tempObject=new JSONArray(response);
                    int index;
                    for(index=0;index<tempObject.length();index++){
                        JSONObject channelJO = tempObject.getJSONObject(index);
                        String channelName = channelJO.getString("category_name");
                        liveCategories.add(channelName);
                    }
                    // The VOD load starts only after parsing succeeds. If the reply is not an
                    // array or an entry lacks category_name, the exception is printed, any names
                    // already added stay, and the VOD request is not sent.
                    loadVodCategories();
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure is only logged, so loadVodCategories is not
                        // called and liveCategories stays empty.
                        StringSupport.logError(error, StringSupport.newBuilder("Volley error : "), "mylog");
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // A form-encoded content type, matching the key/value body that getParams
                // supplies.
                return StringSupport.mapOf("Content-Type", "application/x-www-form-urlencoded");
            }

            @Override
            public Map<String, String> getParams() {
                // Volley calls getParams when it builds the body at dispatch, so the copy reflects
                // requestParams at that moment. A null map leaves the body empty.
                if(requestParams == null) return null;
                Map<String, String> params = new HashMap<String, String>();
                Set<String> keys = requestParams.keySet();
                for (String key : keys) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }
        };
        // The first timeout is 10 000 ms, with one retry and a backoff multiplier of 1.0. The
        // retry therefore waits 10 000 + 10 000 × 1.0 = 20 000 ms, so an unresponsive server is
        // given up after about 30 s in total.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));
        // Caching is off, so each load fetches the categories from the server again.
        postRequest.setShouldCache(false);
        requestQueue.add(postRequest);

    }

    /**
     * Follows the same pattern as loadVodCategories but with the get_series_categories action. It
     * replaces the shared requestParams, so any request that reads that field when it is sent will
     * see the series action afterwards.
     */
    public final void loadSeriesCategories() {
        requestParams = new HashMap<>();
        requestParams.clear();
        requestParams.put("username", AppConfig.licenseKey);
        requestParams.put("password", AppConfig.portalName);
        requestParams.put("action", "get_series_categories");
        RequestQueue requestQueue = ContentLoader.sharedQueue(this);
        String URL = AppConfig.loginToken + AppConfig.playerApiPathLegacy;

        // The request and both listeners receive this activity, which gives them access to its
        // public fields such as the category vectors and requestParams.
        SeriesCategoriesRequest postRequest = new SeriesCategoriesRequest(this,Request.Method.POST, URL, new SeriesCategoriesListener(this),
                new SeriesCategoriesErrorListener(this)
        );
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));
        postRequest.setShouldCache(false);
        requestQueue.add(postRequest);

    }
    /**
     * Called from the live response handler. By then the live request has been sent, so replacing
     * requestParams with the get_vod_categories action no longer affects its body.
     */
    public final void loadVodCategories() {
        requestParams = new HashMap<>();
        requestParams.clear();
        requestParams.put("username", AppConfig.licenseKey);
        requestParams.put("password", AppConfig.portalName);
        requestParams.put("action", "get_vod_categories");

        RequestQueue requestQueue = ContentLoader.sharedQueue(this);
        String URL = AppConfig.loginToken + AppConfig.playerApiPathBackup;

        VodCategoriesRequest postRequest = new VodCategoriesRequest(this,Request.Method.POST,
                URL,
                new VodCategoriesListener(this),
                new VodCategoriesErrorListener(this)
        );
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));
        postRequest.setShouldCache(false);
        requestQueue.add(postRequest);

    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before onCreate runs, makes resources loaded by this
        // activity use the locale that LocaleWrapper sets.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }
    public final void setupCategoryLists() {
        // A single BlockedCategoryStore instance is shared by all three click handlers.
        try{
            final BlockedCategoryStore blockedStore = new BlockedCategoryStore(HideMobileCatActivity.this);
            // Each list gets its own vector, the same row layout and a type tag: live, vod or
            // series.
            liveAdapter=new CategoryAdapter(this, R.layout.text_item24_mobile, liveCategories,"live");
            liveListView.setAdapter(liveAdapter);
            liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter,final View v,final int position,final long arg3)
                {
                    try {
                        ImageView catImageView = (ImageView) v.findViewById(R.id.cat_img);
                        TextView catTextView = (TextView)v.findViewById(R.id.cat_name);
                        // the icon's content description holds the row's current lock state
                        if(catImageView.getContentDescription().equals("allowit")){
                            Toast.makeText(HideMobileCatActivity.this,
                                    catTextView.getText().toString()+" category is blocked.", Toast.LENGTH_SHORT).show();
                            // The stored key is AppConfig.sessionId followed by the shown category
                            // name, and the table name keeps the three lists apart. With a
                            // sessionId of S1 and the row News, blocking in the live list writes
                            // S1News to catptable.
                            blockedStore.block(AppConfig.sessionId+catTextView.getText().toString(),"catptable");
                            catImageView.setBackgroundResource(R.drawable.lock_pic);
                            // Setting the description to lockit sends the next click on this row
                            // to the unblock branch.
                            catImageView.setContentDescription("lockit");
                        }else{
                            // Any description other than allowit, such as lockit, lands here and
                            // unblocks. A row with no description throws on equals; the exception
                            // is caught and nothing changes.
                            Toast.makeText(HideMobileCatActivity.this,
                                    catTextView.getText().toString()+" category is unblocked.", Toast.LENGTH_SHORT).show();
                            blockedStore.unblock(AppConfig.sessionId+catTextView.getText().toString(),"catptable");
                            catImageView.setBackgroundResource(R.drawable.allow_pic);
                            catImageView.setContentDescription("allowit");
                        }
                    } catch(Exception e){e.printStackTrace();}
                }
            });

            // Movie rows use the same toggle, stored under movieptable.
            movieAdapter=new CategoryAdapter(this, R.layout.text_item24_mobile, movieCategories,"vod");
            movieListView.setAdapter(movieAdapter);

            movieListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter,final View v,final int arg2,final long arg3)
                {
                    try {
                        ImageView catImageView = (ImageView) v.findViewById(R.id.cat_img);
                        TextView catTextView = (TextView)v.findViewById(R.id.cat_name);
                        if(catImageView.getContentDescription().equals("allowit")){
                            Toast.makeText(HideMobileCatActivity.this,
                                    catTextView.getText().toString()+" category is blocked.", Toast.LENGTH_SHORT).show();
                            blockedStore.block(AppConfig.sessionId+catTextView.getText().toString(),"movieptable");
                            catImageView.setBackgroundResource(R.drawable.lock_pic);
                            catImageView.setContentDescription("lockit");
                        }else{
                            Toast.makeText(HideMobileCatActivity.this,
                                    catTextView.getText().toString()+" category is unblocked.", Toast.LENGTH_SHORT).show();
                            blockedStore.unblock(AppConfig.sessionId+catTextView.getText().toString(),"movieptable");
                            catImageView.setBackgroundResource(R.drawable.allow_pic);
                            catImageView.setContentDescription("allowit");
                        }
                    } catch(Exception e){e.printStackTrace();}
                }
            });

            // Series rows use the same toggle, stored under seriesptable.
            seriesAdapter=new CategoryAdapter(this, R.layout.text_item24_mobile, seriesCategories,"series");
            seriesListView.setAdapter(seriesAdapter);
            seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter,final View v,final int arg2,final long arg3)
                {
                    try {
                        ImageView catImageView = (ImageView) v.findViewById(R.id.cat_img);
                        TextView catTextView = (TextView)v.findViewById(R.id.cat_name);
                        if(catImageView.getContentDescription().equals("allowit")){
                            Toast.makeText(HideMobileCatActivity.this,
                                    catTextView.getText().toString()+" category is blocked.", Toast.LENGTH_SHORT).show();
                            blockedStore.block(AppConfig.sessionId+catTextView.getText().toString(),"seriesptable");
                            catImageView.setBackgroundResource(R.drawable.lock_pic);
                            catImageView.setContentDescription("lockit");
                        }else{
                            Toast.makeText(HideMobileCatActivity.this,
                                    catTextView.getText().toString()+" category is unblocked.", Toast.LENGTH_SHORT).show();
                            blockedStore.unblock(AppConfig.sessionId+catTextView.getText().toString(),"seriesptable");
                            catImageView.setBackgroundResource(R.drawable.allow_pic);
                            catImageView.setContentDescription("allowit");
                        }
                    } catch(Exception e){e.printStackTrace();}

                }
            });

        }catch (Exception e){e.printStackTrace();}

    }

}
