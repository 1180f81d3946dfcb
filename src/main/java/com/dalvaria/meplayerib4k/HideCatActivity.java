/*
 * Screen that lets the user hide whole categories of live channels, movies and series, saving each
 * choice per table in BlockedCategoryStore. onCreate picks a layout by device kind and fills
 * tvCategories. It reads them from the local cache, dropping Favourite and History, or, when the
 * cache is empty, from a POST to the player API; both paths then call fetchVodCategories.
 * fetchSeriesCategories is static and takes the activity, so code outside it can start the series
 * step. setupAdapters binds the three category vectors to their lists and only then shows the
 * three section rows. The requestParams field is shared by every fetch and replaced by each one.
 */
package com.dalvaria.meplayerib4k;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.core.common.util.locale.LocaleWrapper;

import com.koringa.cloud.R;

import app.live.AppConfig;
import app.live.ContentLoader;
import app.live.SeriesCategoriesErrorListener;
import app.live.SeriesCategoriesRequest;
import app.live.SeriesCategoriesSuccessListener;
import app.live.VodCategoriesErrorListener;
import app.live.VodCategoriesRequest;
import app.live.VodCategoriesSuccessListener;
import lib.iptv.core.adapter.CategoryAdapter5;
import app.live.storage.BlockedCategoryStore;
import app.live.storage.CacheCleaner;
import lib.iptv.core.db.RecentChannelDb;
import lib.iptv.core.model.Category2;
import com.android.volley.toolbox.Volley;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class HideCatActivity extends AppCompatActivity {
    /**
     * Section rows that toggle a whole category type at once; they stay INVISIBLE from onCreate
     * until setupAdapters finishes binding all three lists.
     */
    public LinearLayout tvCatLayout,vodCatLayout,seriesCatLayout;
    public RelativeLayout topRelativeLayout;
    /**
     * Built in setupAdapters. Until then they are null, which the section click handlers and save
     * tasks check before touching the block tables.
     */
    public CategoryAdapter5 tvAdapter,vodAdapter,seriesAdapter;
    /**
     * Local cache read once in onCreate through getCategories(AppConfig.sessionId) to decide
     * whether live categories need a server fetch.
     */
    public CacheCleaner database;
    /**
     * Category names shown in the live list, and the names the live save task blocks one by one;
     * vodCategories and seriesCategories play the same role for their sections.
     */
    public Vector<String> tvCategories = new Vector<>();
    public Vector<String> vodCategories = new Vector<>();
    public ListView tvList,vodList,seriesList;
    /**
     * POST form fields for the next fetch. Each fetch assigns a new map, and the live request's
     * getParams reads this field when Volley builds the body rather than when the request is
     * created.
     */
    public HashMap<String,String> requestParams;
    public Vector<String> seriesCategories = new Vector<>();
    public DisplayMetrics metrics;
    public CheckBox tvCheckBox,vodCheckBox,seriesCheckBox;
    /**
     * Taken from the isTablet boolean resource; it chooses both the activity layout and the row
     * layout in setupAdapters, after the TV check.
     */
    public boolean isTablet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isTablet = this.getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        // metrics must be filled here before the TV check below and before setupAdapters, which
        // both pass metrics.densityDpi to HomeActivity.isTvDevice.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("HideCatActivity", "onCreate: "+ isTablet+" "+metrics.densityDpi+" "+metrics.density +" "+metrics.widthPixels+" "+metrics.heightPixels);
int resource;
UiModeManager manager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // TV is tested first, so a device that is both a TV by this check and flagged as tablet
        // gets the TV layout; everything else falls to the mobile layout.
        if(HomeActivity.isTvDevice(manager,metrics.densityDpi)){
            resource = R.layout.activity_hide_cat_tv;
        }
        else if(isTablet){
            resource = R.layout.activity_hide_cat;
        }
        else{
            resource = R.layout.activity_hide_cat_mobile;
        }
            setContentView(resource);

        // Both branches keep the screen on and go fullscreen; only the tablet branch also hides
        // the action bar and calls HomeActivity.hideSystemUi.
        if(isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            HomeActivity.hideSystemUi(HideCatActivity.this);
       } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The top bar's background image is loaded through Glide from a drawable resource. While
        // it loads, or if it fails, the bar shows the plain colorSettingBackground colour instead.
        try {
            int image = R.drawable.time_format_background;
            topRelativeLayout = (RelativeLayout)findViewById(R.id.top_relative_layout);
            Glide.with(HideCatActivity.this)
                    .load(Integer.valueOf(image)) // can accept a resource ID
                    .into(new CustomTarget<Drawable>() {
                        @Override public void onLoadStarted(@Nullable Drawable placeholder) {
                            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(HideCatActivity.this, R.color.colorSettingBackground));
                        }
                        @Override public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            topRelativeLayout.setBackground(resource);
                        }
                        @Override public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(HideCatActivity.this, R.color.colorSettingBackground));
                        }
                        @Override public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        } catch (Exception e) {
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(HideCatActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Must exist before the cache read further down in onCreate.
        database = new CacheCleaner(HideCatActivity.this);

        tvCatLayout = (LinearLayout)findViewById(R.id.man_tv_cat_layout);
        vodCatLayout = (LinearLayout)findViewById(R.id.man_vod_cat_layout);
        seriesCatLayout = (LinearLayout)findViewById(R.id.man_series_cat_layout);

        // Hidden so the section toggles cannot be seen before the lists have adapters;
        // setupAdapters makes them visible again.
        tvCatLayout.setVisibility(View.INVISIBLE);
        vodCatLayout.setVisibility(View.INVISIBLE);
        seriesCatLayout.setVisibility(View.INVISIBLE);

        tvCheckBox = (CheckBox)findViewById(R.id.cat_tv_checkbox);
        vodCheckBox = (CheckBox)findViewById(R.id.cat_vod_checkbox);
        seriesCheckBox = (CheckBox)findViewById(R.id.cat_series_checkbox);


        // A checked section box means nothing in that section is hidden. Tapping a checked box
        // unchecks it and runs TvSaveTask to block every current live name. Tapping an unchecked
        // box checks it and clears the live table.
        tvCatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tvCheckBox.isChecked()){
                    tvCheckBox.setChecked(false);
                    new TvSaveTask().execute(new String[0]);

                } else{
                    tvCheckBox.setChecked(true);
                    // Before setupAdapters has run, the checkbox flips but the block table is left
                    // untouched.
                    if(tvList !=null && tvAdapter!=null){
                        BlockedCategoryStore blocked = new BlockedCategoryStore(HideCatActivity.this);
                        blocked.clearBlocked("catptable");
                        tvAdapter.notifyDataSetChanged();
                    }

                }

            }
        });


        // Same toggle as the live row, acting on movieptable and the vod list.
        vodCatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(vodCheckBox.isChecked()){
                    vodCheckBox.setChecked(false);
                    new VodSaveTask().execute(new String[0]);

                } else{
                    vodCheckBox.setChecked(true);
                    if(vodList !=null && vodAdapter!=null){
                        BlockedCategoryStore blocked = new BlockedCategoryStore(HideCatActivity.this);
                        blocked.clearBlocked("movieptable");
                        vodAdapter.notifyDataSetChanged();
                    }

                }

            }
        });


        // Same toggle as the live row, acting on seriesptable and the series list.
        seriesCatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(seriesCheckBox.isChecked()){
                    seriesCheckBox.setChecked(false);
                    new SeriesSaveTask().execute(new String[0]);

                } else{
                    seriesCheckBox.setChecked(true);
                    if(seriesList !=null && seriesAdapter!=null){
                        BlockedCategoryStore blocked = new BlockedCategoryStore(HideCatActivity.this);
                        blocked.clearBlocked("seriesptable");
                        seriesAdapter.notifyDataSetChanged();
                    }

                }

            }
        });




        tvList = (ListView)findViewById(R.id.tv_list_is);
        vodList = (ListView)findViewById(R.id.movies_list_is);
        seriesList = (ListView)findViewById(R.id.tvseries_list_is);

        // D-pad focus moves right from live to movies to series, and left back the same way, so a
        // remote can cross the three columns.
        tvList.setNextFocusRightId(R.id.movies_list_is);
        vodList.setNextFocusRightId(R.id.tvseries_list_is);
        seriesList.setNextFocusLeftId(R.id.movies_list_is);
        vodList.setNextFocusLeftId(R.id.tv_list_is);

        // Emptied before either the cache or the server fills them, so a second onCreate on the
        // same instance does not append duplicates.
        tvCategories.clear();
        vodCategories.clear();
        seriesCategories.clear();

        Log.d("HideCatActivity", "onCreate: "+"load player categories" );
        try {
            Vector<Category2> cats = database.getCategories(AppConfig.sessionId);
            //sort on basis of order
            Collections.sort(cats, new Comparator<Category2>() {
                @Override
                public int compare(Category2 o1, Category2 o2) {
                    return o1.order - o2.order;
                }
            });

            // When the cache is empty, the live names come from the server. The form fields must
            // be in requestParams before fetchLiveCategories, because its getParams reads them at
            // send time. Otherwise cached names are copied and the chain goes straight to the vod
            // fetch.
            if(cats.isEmpty()){
                    //retrieve data from server
                    requestParams = new HashMap<>();
                    requestParams.clear();
                    requestParams.put("username",AppConfig.licenseKey);
                    requestParams.put("password",AppConfig.portalName);
                    requestParams.put("action","get_live_categories");
                fetchLiveCategories();
            } else {
                // Example: cached names Favourite, News, History, Sports leave tvCategories as
                // News, Sports. The comparison is exact and case-sensitive.
                for (Category2 cat : cats) {
                    if (cat.name.equals("Favourite") || cat.name.equals("History")) {
                        continue;
                    } else {
                        tvCategories.add(cat.name);
                    }
                }
                fetchVodCategories();
            }
        }catch (Exception e){
            // If the cache read throws, no fetch starts, so setupAdapters is never reached from
            // this chain and the section rows stay invisible.
            e.printStackTrace();
        }

        BlockedCategoryStore blocked = new BlockedCategoryStore(HideCatActivity.this);


        // These reads happen right after the fetches are queued and do not wait for them. Each
        // section box starts checked only when its table has no entries at all; one blocked name
        // leaves it unchecked.
        Vector<String> blockedcat = blocked.getBlocked("catptable");
        Vector<String> blockedvod = blocked.getBlocked("movieptable");
        Vector<String> blockedseries = blocked.getBlocked("seriesptable");

        if(blockedcat.isEmpty()){
            tvCheckBox.setChecked(true);
        }
        if(blockedvod.isEmpty()){
            vodCheckBox.setChecked(true);
        }
        if(blockedseries.isEmpty()){
            seriesCheckBox.setChecked(true);
        }

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, 2000);

                        }
                    }
                });

    }



    @Override
    public void onPause() {
        // Each time the screen pauses, the recentChannel row with pk_id 1 is deleted, when
        // RecentChannelDb reports it is available and has an open database. Any failure is only
        // printed.
        super.onPause();
        //removed item from recent channel db
        try {
            RecentChannelDb db = new RecentChannelDb(HideCatActivity.this);
            if(db.isAvailable()){
                if(db.getDatabase()!=null){
                    db.database.execSQL("DELETE FROM recentChannel WHERE pk_id=1");
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Sends the live-category POST to loginToken plus playerApiPathBackup. A parsed response, even
     * one that fails partway, ends in fetchVodCategories. A Volley error only logs, so the vod
     * step never starts on that path.
     */
    public final void fetchLiveCategories(){
        RequestQueue requestQueue;

            requestQueue = ContentLoader.sharedQueue(HideCatActivity.this);

        StringRequest strRequest = new StringRequest(Request.Method.POST,AppConfig.loginToken+AppConfig.playerApiPathBackup,
                response -> {
                    try {
                        tvCategories.clear();
                        // The body must be a JSON array. If it is not, the constructor throws and
                        // tvCategories stays empty, since it was cleared just above.
                        JSONArray jsonArray = new JSONArray(response);
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject currObj = jsonArray.getJSONObject(i);
                            // Each array element must be an object with "category_name". A missing
                            // key throws and leaves tvCategories partly filled; the vod fetch
                            // still runs.
                            String categoryName = currObj.getString("category_name");
                            tvCategories.add(categoryName);

                        }
                        //fetch vod categories
                        fetchVodCategories();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse failures still move the chain on, so the movie and series lists
                        // can appear even when the live list is empty or partial.
                        fetchVodCategories();
                    }

                },
                error -> Log.e("mylog", "Volley error : " + error)
        ) {
            @Override
            public Map<String, String> getHeaders(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                // With no requestParams set, null tells Volley to send no form body.
                if(requestParams == null)
                    return null;

                // The copy is made when Volley asks for the body. A requestParams map replaced
                // before then would send the replacing map's fields.
                Map<String, String> params = new HashMap<>();

                for(String key:requestParams.keySet()){
                    params.put(key,requestParams.get(key));
                }

                // handle your POST parameters here
                return params;
            }
        };
        // 10000 ms first timeout, one retry, multiplier 1. Volley adds timeout times multiplier on
        // retry, so the second attempt waits 20000 ms; about 30 s in all before the error listener
        // runs.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1f));
        // Volley's response cache is off, so each visit to the screen asks the server again.
        strRequest.setShouldCache(false);
        requestQueue.add(strRequest);
    }

    /**
     * Second step of the chain, reached from the cache path in onCreate or from the live response.
     * The connecting indicator is shown first, and requestParams is replaced with the
     * movie-category action. By this point the live request, which reads the field, has already
     * built its body.
     */
    public final void fetchVodCategories(){
        showConnectingIndicator();
        requestParams = new HashMap<>();
        requestParams.clear();
        requestParams.put("username",AppConfig.licenseKey);
        requestParams.put("password",AppConfig.portalName);
        requestParams.put("action","get_vod_categories");

        RequestQueue requestQueue = ContentLoader.sharedQueue(HideCatActivity.this);
        // Uses the same backup API path as the live fetch. The request and both listeners are
        // given this activity.
        VodCategoriesRequest volleyRequest =  new VodCategoriesRequest(HideCatActivity.this,Request.Method.POST, AppConfig.loginToken+AppConfig.playerApiPathBackup,
                new VodCategoriesSuccessListener(HideCatActivity.this),
                new VodCategoriesErrorListener(HideCatActivity.this));

        // Same retry policy as the live fetch: 10 s, then one retry at 20 s.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1f));
        volleyRequest.setShouldCache(false);
        requestQueue.add(volleyRequest);
    }


    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is wrapped before super receives it, so everything the activity
        // resolves goes through the wrapped context.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle key down

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // The toast only informs; the key is still passed to super below, so back keeps
                // its default behaviour and closes the screen.
                Toast toast = Toast.makeText(this, "Please Restart Application To Update Changes...", Toast.LENGTH_LONG);
                toast.show();
                 break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides connecting_indicator_player, the id that showConnectingIndicator shows. If a layout
     * lacks that view, the null lookup throws and is caught and printed.
     */
    public void hideConnectingIndicator() {
        try {
            findViewById(R.id.connecting_indicator_player).setVisibility(View.GONE);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Binds each category vector to its list, choosing the row layout the same way onCreate chose
     * the screen layout: TV, then tablet, then mobile. All steps share one try, so a failure in
     * any of them skips the remaining adapters and leaves the section rows hidden.
     */
    public final void setupAdapters(){
        try {
            final BlockedCategoryStore blocked = new BlockedCategoryStore(HideCatActivity.this);
            UiModeManager manager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if(HomeActivity.isTvDevice(manager,metrics.densityDpi)){
                tvAdapter = new CategoryAdapter5(HideCatActivity.this, R.layout.text_item24_tv,tvCategories,"live");
            }
            else if(isTablet){
                tvAdapter = new CategoryAdapter5(HideCatActivity.this, R.layout.text_item24,tvCategories,"live");
            }
            else{
                tvAdapter = new CategoryAdapter5(HideCatActivity.this, R.layout.text_item24_mobile,tvCategories,"live");
            }

            tvList.setAdapter(tvAdapter);

            // When I click on Show Categories
            tvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // The category name is read from this checkbox's label, not from
                        // tvCategories.get(i), so the row layout's label must carry the exact
                        // category name used as the block key.
                        CheckBox cb = (CheckBox)view.findViewById(R.id.cat_checkbox);


                        // Unblock when check and block when uncheck
                        if(cb.isChecked()){
                            Toast.makeText(HideCatActivity.this, cb.getText().toString()+" category is blocked.", Toast.LENGTH_SHORT).show();
                            cb.setChecked(false);
                            tvCheckBox.setChecked(false);
                            String cat = cb.getText().toString();
                            // Unchecking a row calls block and checking it calls
                            // unblock, each keyed as sessionId followed by the shown name
                            // (session "s1" and category "News" give "s1News"). Unchecking any row
                            // also clears the section checkbox, but checking a row never sets it
                            // again.
                            blocked.block(AppConfig.sessionId+cat,"catptable");
                        } else {
                            Toast.makeText(HideCatActivity.this, cb.getText().toString()+" category is unblocked.", Toast.LENGTH_SHORT).show();
                            cb.setChecked(true);
                            blocked.unblock(AppConfig.sessionId+cb.getText().toString(),"catptable");
                        }



                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Same row layout choice as the live list, bound to vodCategories.
            if(HomeActivity.isTvDevice(manager,metrics.densityDpi)){
                vodAdapter = new CategoryAdapter5(HideCatActivity.this, R.layout.text_item24_tv,vodCategories,"vod");
            }
            else if(isTablet){
                vodAdapter = new CategoryAdapter5(HideCatActivity.this, R.layout.text_item24,vodCategories,"vod");
            }
            else{
                vodAdapter = new CategoryAdapter5(HideCatActivity.this, R.layout.text_item24_mobile,vodCategories,"vod");
            }


            vodList.setAdapter(vodAdapter);

            // When I click on Show Categories
            vodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        CheckBox cb = (CheckBox)view.findViewById(R.id.cat_checkbox);

                        // Unblock when check and block when uncheck
                        if(cb.isChecked()){
                            Toast.makeText(HideCatActivity.this, cb.getText().toString()+" category is blocked.", Toast.LENGTH_SHORT).show();
                            cb.setChecked(false);
                            vodCheckBox.setChecked(false);
                            String cat = cb.getText().toString();
                            blocked.block(AppConfig.sessionId+cat,"movieptable");
                        } else {
                            Toast.makeText(HideCatActivity.this, cb.getText().toString()+" category is unblocked.", Toast.LENGTH_SHORT).show();
                            cb.setChecked(true);
                            blocked.unblock(AppConfig.sessionId+cb.getText().toString(),"movieptable");
                        }



                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Same row layout choice as the live list, bound to seriesCategories.
            if(HomeActivity.isTvDevice(manager,metrics.densityDpi)){
                seriesAdapter = new CategoryAdapter5(HideCatActivity.this, R.layout.text_item24_tv,seriesCategories,"series");
            }
            else if(isTablet){
                seriesAdapter = new CategoryAdapter5(HideCatActivity.this, R.layout.text_item24,seriesCategories,"series");
            }
            else{
                seriesAdapter = new CategoryAdapter5(HideCatActivity.this, R.layout.text_item24_mobile,seriesCategories,"series");
            }


            seriesList.setAdapter(seriesAdapter);

            // When I click on Show Categories
            seriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        CheckBox cb = (CheckBox)view.findViewById(R.id.cat_checkbox);

                        // Unblock when check and block when uncheck
                        if(cb.isChecked()){
                            Toast.makeText(HideCatActivity.this, cb.getText().toString()+" category is blocked.", Toast.LENGTH_SHORT).show();
                            cb.setChecked(false);
                            seriesCheckBox.setChecked(false);
                            String cat = cb.getText().toString();
                            blocked.block(AppConfig.sessionId+cat,"seriesptable");
                        } else {
                            Toast.makeText(HideCatActivity.this, cb.getText().toString()+" category is unblocked.", Toast.LENGTH_SHORT).show();
                            cb.setChecked(true);
                            blocked.unblock(AppConfig.sessionId+cb.getText().toString(),"seriesptable");
                        }



                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Shown only once all three adapters and click listeners are set, so the section
            // toggles never act on a list without an adapter.
            tvCatLayout.setVisibility(View.VISIBLE);
            vodCatLayout.setVisibility(View.VISIBLE);
            seriesCatLayout.setVisibility(View.VISIBLE);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shown at the start of the vod and series fetches. The save tasks use a different view,
     * connecting_indicator, for their own progress.
     */
    public void showConnectingIndicator() {
        try {
            findViewById(R.id.connecting_indicator_player).setVisibility(View.VISIBLE);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }





    /**
     * Blocks every live category when the live section box is unchecked. onPreExecute shows
     * connecting_indicator on the UI thread, and doInBackground writes catptable off the UI
     * thread. onPostExecute then refreshes tvAdapter and hides the indicator.
     */
    public class TvSaveTask extends AsyncTask {


        @Override
        public void onPostExecute(Object obj) {
            String status = (String) obj;
            try {


                // The refresh lets the adapter redraw its rows from the block table just written
                // in doInBackground.
                tvAdapter.notifyDataSetChanged();
                findViewById(R.id.connecting_indicator).setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        }

        @Override
        public Object doInBackground(Object[] params) {

            try {
                // If setupAdapters has not run, nothing is written, although the section box
                // already shows unchecked.
                if(tvList !=null && tvAdapter!=null){
                    BlockedCategoryStore blocked = new BlockedCategoryStore(HideCatActivity.this);
                    // The clear must come before the loop; run after it, it would erase the blocks
                    // just written.
                    blocked.clearBlocked("catptable");
                    if(tvCategories !=null && !tvCategories.isEmpty()){
                        for(String cat:tvCategories){
                            // Every current category gets the same block call that
                            // unchecking a single row makes, so an unchecked section checkbox
                            // leaves the table as if each row had been unchecked by hand.
                            blocked.block(AppConfig.sessionId+cat,"catptable");
                        }

                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Blocks every movie category when the movie section box is unchecked. It uses movieptable,
     * vodCategories and vodAdapter, with the same indicator and thread split as TvSaveTask.
     */
    public class VodSaveTask extends AsyncTask {


        @Override
        public void onPostExecute(Object obj) {
            String status = (String) obj;
            try {


                vodAdapter.notifyDataSetChanged();
                findViewById(R.id.connecting_indicator).setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        }

        @Override
        public Object doInBackground(Object[] params) {

            try {
                // Nothing is written until setupAdapters has built vodAdapter.
                if(vodList !=null && vodAdapter!=null){
                    BlockedCategoryStore blocked = new BlockedCategoryStore(HideCatActivity.this);
                    blocked.clearBlocked("movieptable");
                    if(vodCategories !=null && !vodCategories.isEmpty()){
                        for(String cat:vodCategories){
                            blocked.block(AppConfig.sessionId+cat,"movieptable");
                        }

                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Blocks every series category when the series section box is unchecked. It uses seriesptable,
     * seriesCategories and seriesAdapter, with the same steps as the other save tasks.
     */
    public class SeriesSaveTask extends AsyncTask {


        @Override
        public void onPostExecute(Object obj) {
            String status = (String) obj;
            try {


                seriesAdapter.notifyDataSetChanged();
                findViewById(R.id.connecting_indicator).setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        }

        @Override
        public Object doInBackground(Object[] params) {

            try {
                // Nothing is written until setupAdapters has built seriesAdapter.
                if(seriesList !=null && seriesAdapter!=null){
                    BlockedCategoryStore blocked = new BlockedCategoryStore(HideCatActivity.this);
                    blocked.clearBlocked("seriesptable");
                    if(seriesCategories !=null && !seriesCategories.isEmpty()){
                        for(String cat:seriesCategories){
                            blocked.block(AppConfig.sessionId+cat,"seriesptable");
                        }

                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Static and given the activity, so code holding the activity can run the series step. Unlike
     * the live and vod fetches, it posts to loginToken plus playerApiPath rather than the backup
     * path. It replaces the activity's requestParams with the series-category action.
     */
    public static void fetchSeriesCategories(HideCatActivity hide) {
        hide.showConnectingIndicator();
        hide.requestParams = new HashMap<>();
        hide.requestParams.clear();
        hide.requestParams.put("username", AppConfig.licenseKey);
        hide.requestParams.put("password", AppConfig.portalName);
        hide.requestParams.put("action","get_series_categories");

        RequestQueue requestQueue = ContentLoader.sharedQueue(hide);

        SeriesCategoriesRequest volleyRequest =  new SeriesCategoriesRequest(hide, Request.Method.POST, AppConfig.loginToken+AppConfig.playerApiPath,
                new SeriesCategoriesSuccessListener(hide), new SeriesCategoriesErrorListener(hide));

        // Same retry policy as the other fetches: 10 s, then one retry at 20 s, with Volley
        // caching off.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1f));
        volleyRequest.setShouldCache(false);
        requestQueue.add(volleyRequest);

    }

}
