/*
 * Builds a settings screen that shows a list of sixteen option labels on the left and one settings
 * fragment in settings_frame_container. It first chooses a TV, tablet or phone layout and a
 * matching list adapter. Moving focus to a row or clicking it replaces the shown fragment and
 * updates the currentOption header. The row position in settingItems is the only link between the
 * list, both switch statements and the D-pad key handler, so reordering labels means changing all
 * three. onCreate also sends one Volley string request, and a result with request code 79 launches
 * the system installer on app.apk.
 */
package com.dalvaria.meplayerib4k;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.live.AllSettingsFragment;
import app.live.AppInfoFragment;
import app.live.BackgroundFragment;
import app.live.ClearCacheFragment;
import app.live.ConfigErrorListener;
import app.live.ConfigSuccessListener;
import app.live.LivePlayerOptionsFragment;
import app.live.MainScreenFragment;
import app.live.ManageCategoriesFragment;
import app.live.NetworkStatusFragment;
import app.live.ParentalControlFragment;
import app.live.PlayerSelectionFragment;
import app.live.SettingBackgroundLoader;
import app.live.StringCipher;
import app.live.UpdateFragment;
import app.live.adapters.MobileSettingsAdapter;
import app.live.adapters.TabletSettingsAdapter;
import app.live.adapters.TvSettingsAdapter;
import app.settings.fragments.AutoBootFragment;
import app.settings.fragments.ChangeLanguageFragment;
import app.settings.fragments.ChangeLiveScreenFragment;
import app.settings.fragments.ContentStrategyFragment;
import app.settings.fragments.LiveTvTypeFragment;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.android.volley.toolbox.StringRequest;
import app.core.common.util.locale.LocaleWrapper;

import com.koringa.cloud.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.Vector;

/**
 * All fields are public, so code outside this class can read or change them. Most of them are
 * assigned only inside onCreate.
 */
public class SettingActivity extends AppCompatActivity {
    /**
     * Root layout of the screen. It is looked up just before SettingBackgroundLoader runs, and if
     * the loader throws, the catch block paints this view with colorSettingBackground instead.
     */
    public RelativeLayout topLayout;
    /**
     * Directory prefix for the downloaded package. The two FileProvider branches append "app.apk"
     * by plain string concatenation, so this must end with a separator: "/d/" gives "/d/app.apk",
     * while "/d" gives "/dapp.apk". The pre-N branch joins the two parts with File(parent, child),
     * so it does not need the separator. The default is empty, so it must be set before a
     * request-79 result arrives.
     */
    public String apkDirectory = "";


    /**
     * Filled from the default display in onCreate. Its densityDpi is passed to
     * HomeActivity.isTvDevice both times a layout or adapter is chosen.
     */
    public DisplayMetrics displayMetrics;

    @Override
    public void attachBaseContext(Context newBase) {
        // The context returned by LocaleWrapper.wrap becomes the base context, so every
        // getResources() call in this activity resolves through it. This includes the labels
        // loaded into settingItems and the currentOption texts.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * Header label naming the open option. It is assigned only after both list listeners are
     * registered, which is why every listener branch checks it for null before writing to it.
     */
    public TextView currentOption;

    /**
     * Read from the R.bool.isTablet resource. It chooses the tablet layout and adapter when the
     * device is not detected as a TV, and it also chooses which window flags are set.
     */
    public boolean isTablet;

    /**
     * Looked up and set to GONE in onCreate. Nothing in this class makes it visible again.
     */
    public Button firebaseUpdateButton;

    /**
     * Labels in the exact order of switch positions 0 to 15. Index 0 is network, 1 is parental
     * control, 7 is clear cache and 8 is manage categories. The adapters receive this same Vector.
     */
    public Vector<String> settingItems = new Vector<>();
    /**
     * Created in onCreate for the one config request and stopped in onDestroy. It stays null if
     * Volley.newRequestQueue throws.
     */
    private RequestQueue requestQueue;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 79 is handled, and resultCode and data are ignored. The installer
        // launched below uses request code 0, so its result comes back here and falls through
        // without any effect.
        if (requestCode == 79) {
            Log.d("SettingActivity", "onActivityResult: called ");
            try {

                Log.d("SettingActivity", "installApkProgramatically: " + apkDirectory);
                final Uri packageUri;

                // Targets the system screen where the user lets this package install unknown apps,
                // addressed by a "package:<name>" URI. In this method it is only written to the
                // log.
                Intent settingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName())));

                // From API 26, an app may open the package installer only after the user has
                // granted it the install-unknown-apps right. Without that right the method returns
                // here and launches nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.d("SettingActivity", "installApkProgramatically: called0");
                    if (!getPackageManager().canRequestPackageInstalls()) {
                        Log.d("SettingActivity", "installApkProgramatically: called1");
                        Log.d("SettingActivity", "installApkProgramatically: install permission not granted " + settingsIntent);
                        return;
                    }
                    Log.d("SettingActivity", "installApkProgramatically: called2");
                    // Builds a content URI whose authority is the package name plus ".provider". A
                    // FileProvider with that authority, with a path covering apkDirectory, must be
                    // declared for this to work. Otherwise getUriForFile throws
                    // IllegalArgumentException, which the outer catch logs.
                    Uri packageUriIO = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(apkDirectory + "app.apk"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, packageUriIO);
                    // Marks the install as not coming from an unknown source, using the installer
                    // intent extra of that name.
                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    // setDataAndType is used because setting the type alone would clear the data
                    // URI, and the installer needs both the URI and the package-archive MIME type.
                    intent.setDataAndType(packageUriIO, "application/vnd.android.package-archive");
                    // setFlags replaces every flag, so it must come before addFlags. Reversed, the
                    // read-URI grant would be wiped and the installer could not open the content
                    // URI.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Request code 0 is not handled by this method, so finishing the installer
                    // triggers nothing here.
                    startActivityForResult(intent, 0);

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        Intent intentIO = new Intent(Intent.ACTION_VIEW);
                        intentIO.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(apkDirectory + "app.apk")), "application/vnd.android.package-archive");
                        // Only NEW_TASK is set here. Unlike the API 26 branch, the task is not
                        // cleared. The grant flag is added afterwards for the same reason as
                        // above.
                        intentIO.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentIO.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(intentIO, 0);

                    } else {
                        // Below API 24 a plain file URI may be shared. File(parent, child) inserts
                        // the separator itself.
                        packageUri= Uri.fromFile(new File(apkDirectory, "app.apk"));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(packageUri, "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 0);
                    }
                }
            } catch (Exception e) {
                // Any failure in the three branches ends here: a missing provider, a bad path or
                // no activity able to handle the intent. Only the exception message is logged, and
                // the user sees nothing.
                Log.i("SettingActivity", "" + e.getMessage());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must be read before the layout is chosen, because both the layout branch and the
        // window-flag branch depend on it.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();

        // Fills the metrics of the default display. The log line below records the values that
        // decided the layout.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("SettingActivity", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        final UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // The TV check runs first, so a device that is both TV and isTablet gets the TV layout.
        // Every layout must contain settings_lv, current_option, firebase_update_button,
        // settings_text and settings_frame_container. Several of these are used below without null
        // checks, so a layout missing one would throw NullPointerException.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {

            setContentView(R.layout.activity_mainsettings_tv);

        } else if (isTablet)
            setContentView(R.layout.activity_mainsettings);
        else {
            setContentView(R.layout.activity_mainsettings_mobile);

        }
        // This branch depends only on isTablet, not on the TV check. A TV device therefore gets
        // the tablet or phone window setup, depending on that resource. Both paths keep the screen
        // on and go fullscreen.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            // The framework action bar may be null, so it is hidden only when present.
            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Checks each listed permission and stops at the first one that is not granted. The
        // runtime request exists only from API 23, so older versions skip it. The request is
        // asynchronous with code 4123, and onCreate carries on without waiting for the answer.
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        int permsRequestCode = 4123;
        boolean permisionsGranted = true;
        for (String perm : perms) {
            int res = checkCallingOrSelfPermission(perm);
            if (!(res == PackageManager.PERMISSION_GRANTED)) {
                permisionsGranted = false;
                break;
            }
        }
        if (!permisionsGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(perms, permsRequestCode);
        }


        try {

            topLayout = findViewById(R.id.top_relative_layout);
            // The loader is given this activity. If it throws, the catch falls back to a solid
            // color on topLayout, so the screen still gets a background.
            new SettingBackgroundLoader(this).load();
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(SettingActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }


        // The first selection event after the list is filled is ignored
        selectionReady = false;

        // Labels are added in switch order. If any getString throws, the list keeps only the
        // labels added before it, and later positions never appear.
        try {
            settingItems.clear();
            settingItems.add(getResources().getString(R.string.set_network));
            settingItems.add(getResources().getString(R.string.set_parental_control));
            settingItems.add(getResources().getString(R.string.set_check_for_updates));
            settingItems.add(getResources().getString(R.string.set_main_screen_options));
            settingItems.add(getResources().getString(R.string.live_screen_options));
            settingItems.add(getResources().getString(R.string.set_language_options));
            settingItems.add(getResources().getString(R.string.set_app_info));
            settingItems.add(getResources().getString(R.string.clear_cache));
            settingItems.add(getResources().getString(R.string.set_manage_categories));
            settingItems.add(getResources().getString(R.string.set_choose_live_player));
            settingItems.add(getResources().getString(R.string.set_choose_vod_player));
            settingItems.add(getResources().getString(R.string.set_change_main_wall));
            settingItems.add(getResources().getString(R.string.set_content_strategy));
            settingItems.add(getResources().getString(R.string.live_tv_type));
            settingItems.add(getResources().getString(R.string.auto_boot));
            settingItems.add(getResources().getString(R.string.set_all_settings));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list must be assigned before the adapters and listeners below, and before
        // focusSettingsList is called.
        settingsList = (ListView) findViewById(R.id.settings_lv);


        // Mirrors the layout choice with the same priority: TV first, then tablet, then phone.
        // Each adapter then matches its layout.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            settingsList.setAdapter(new TvSettingsAdapter(this, settingItems));
        } else if (isTablet)
            settingsList.setAdapter(new TabletSettingsAdapter(this, settingItems));
        else
            settingsList.setAdapter(new MobileSettingsAdapter(this, settingItems));

        // Fires when the selected row changes through focus or keys, such as D-pad movement. The
        // first event after the adapter is set is skipped because selectionReady is still false.
        // It usually reports position 0, whose network fragment onCreate already shows. For
        // example, the first event at position 0 is skipped and sets the flag, and moving down to
        // position 1 then opens parental control.
        settingsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (selectionReady) {
                    // Positions outside 0 to 15 match no case and change nothing, apart from
                    // setting the flag below.
                    switch (position) {
                        case 0:
                            try {
                                NetworkStatusFragment networkStatusFragment = new NetworkStatusFragment();
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                // Most fragments are added without a tag. Only positions 1, 7 and
                                // 8 get tags, because the key listener looks those three up by
                                // tag.
                                ft.replace(R.id.settings_frame_container, networkStatusFragment, null);
                                // commit() schedules the replacement rather than running it now.
                                // After the state has been saved it throws IllegalStateException,
                                // which this catch swallows, so the old fragment stays.
                                ft.commit();
                                if (currentOption != null)
                                    currentOption.setText(getResources().getString(R.string.set_network));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case 1:
                            try {
                                ParentalControlFragment parentalControlFragment = new ParentalControlFragment();
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                // The tag "FragmentParentalControl" must match the lookup in the
                                // DPAD_RIGHT handler. A different string would silently stop focus
                                // from moving into the PIN fields.
                                ft.replace(R.id.settings_frame_container, parentalControlFragment, "FragmentParentalControl");
                                ft.commit();

                                if (currentOption != null)
                                    currentOption.setText(getResources().getString(R.string.set_parental_control));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case 2:
                            try {
                                UpdateFragment updateFragment = new UpdateFragment();
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                // Each case builds a new fragment instance. Reselecting a row
                                // therefore discards the old fragment and any input it held.
                                ft.replace(R.id.settings_frame_container, updateFragment, null);
                                ft.commit();

                                if (currentOption != null)
                                    currentOption.setText(getResources().getString(R.string.set_check_for_updates));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case 3:
                            try {
                                MainScreenFragment mainScreenFragment = new MainScreenFragment();
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.settings_frame_container, mainScreenFragment, null);
                                ft.commit();

                                if (currentOption != null)
                                    currentOption.setText(getResources().getString(R.string.set_main_screen_options));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case 4:
                            try {
                                ChangeLiveScreenFragment changeLiveScreenFragment = new ChangeLiveScreenFragment();
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.settings_frame_container, changeLiveScreenFragment, null);
                                ft.commit();

                                if (currentOption != null)
                                    currentOption.setText(getResources().getString(R.string.live_screen_options));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case 5:
                            try {
                                ChangeLanguageFragment changeLanguageFragment = new ChangeLanguageFragment();
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.settings_frame_container, changeLanguageFragment, null);
                                ft.commit();

                                if (currentOption != null)
                                    currentOption.setText(getResources().getString(R.string.set_language_options));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 6:
                            try {
                                AppInfoFragment appInfoFragment = new AppInfoFragment();
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.settings_frame_container, appInfoFragment, null);
                                ft.commit();

                                if (currentOption != null)
                                    currentOption.setText(getResources().getString(R.string.set_app_info));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 7:
                            try {
                                ClearCacheFragment clearCacheFragment = new ClearCacheFragment();
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                // The tag "FragmentClearCache" must stay equal to the key
                                // handler's lookup string.
                                ft.replace(R.id.settings_frame_container, clearCacheFragment, "FragmentClearCache");
                                ft.commit();

                                if (currentOption != null)
                                    currentOption.setText(getResources().getString(R.string.clear_cache));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case 8:
                            try {
                                ManageCategoriesFragment manageCategoriesFragment = new ManageCategoriesFragment();
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                // The tag "HideCatFragment" must stay equal to the key handler's
                                // lookup string.
                                ft.replace(R.id.settings_frame_container, manageCategoriesFragment, "HideCatFragment");
                                ft.commit();

                                if (currentOption != null)
                                    currentOption.setText(getResources().getString(R.string.set_manage_categories));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case 9:
                            try {
                                LivePlayerOptionsFragment livePlayerOptionsFragment = new LivePlayerOptionsFragment();
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.settings_frame_container, livePlayerOptionsFragment, null);
                                ft.commit();

                                if (currentOption != null)
                                    currentOption.setText(getResources().getString(R.string.set_choose_live_player));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 10:
                            try {
                                PlayerSelectionFragment playerSelectionFragment = new PlayerSelectionFragment();
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.settings_frame_container, playerSelectionFragment, null);
                                ft.commit();

                                if (currentOption != null)
                                    currentOption.setText(getResources().getString(R.string.set_choose_vod_player));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 11:
                            try {
                                BackgroundFragment backgroundFragment = new BackgroundFragment();
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                // As in every case, the header text is set only after commit()
                                // returns without throwing. A failed transaction leaves both the
                                // fragment and the label unchanged.
                                ft.replace(R.id.settings_frame_container, backgroundFragment, null);
                                ft.commit();

                                if (currentOption != null)
                                    currentOption.setText(getResources().getString(R.string.set_change_main_wall));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 12:
                            try {
                                ContentStrategyFragment contentStrategyFragment = new ContentStrategyFragment();
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.settings_frame_container, contentStrategyFragment, null);
                                ft.commit();

                                if (currentOption != null)
                                    currentOption.setText(getResources().getString(R.string.set_content_strategy));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 13:
                            try {
                                LiveTvTypeFragment liveTvTypeFragment = new LiveTvTypeFragment();
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.settings_frame_container, liveTvTypeFragment, null);
                                ft.commit();

                                if (currentOption != null)
                                    currentOption.setText(getResources().getString(R.string.live_tv_type));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 14:
                            try {
                                AutoBootFragment autoBootFragment = new AutoBootFragment();
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.settings_frame_container, autoBootFragment, null);
                                ft.commit();

                                if (currentOption != null)
                                    currentOption.setText(getResources().getString(R.string.auto_boot));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 15:
                            try {
                                AllSettingsFragment allSettingsFragment = new AllSettingsFragment();
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.settings_frame_container, allSettingsFragment, null);
                                ft.commit();

                                if (currentOption != null)
                                    currentOption.setText(getResources().getString(R.string.set_all_settings));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
                // Set after the switch on every call, so only the very first selection event is
                // ignored and every later one swaps fragments.
                selectionReady = true;
            }

            // Losing the selection keeps whatever fragment is currently shown.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Pressing D-pad right on rows 1, 7 or 8 hands focus to a control inside the shown
        // fragment. Returning false lets the list still process the key. For example, with row 7
        // selected, the first ACTION_DOWN of right finds ClearCacheFragment by its tag and calls
        // requestButtonFocus.
        settingsList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so the matching ACTION_UP does not run the focus
                // call a second time.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (settingsList != null) {
                        int pos = settingsList.getSelectedItemPosition();
                        // In touch mode, or with nothing selected, the position is
                        // INVALID_POSITION and no fragment is looked up.
                        if (pos != ListView.INVALID_POSITION) {
                            if (pos == 1) {
                                ParentalControlFragment parentalControlFragment = (ParentalControlFragment) getSupportFragmentManager().findFragmentByTag("FragmentParentalControl");
                                // findFragmentByTag returns null while the replace transaction is
                                // still pending, or when another row's fragment is shown. In those
                                // cases the key does nothing extra.
                                if (parentalControlFragment != null)
                                    parentalControlFragment.focusIncompletePin();
                            } else if (pos == 7) {
                                ClearCacheFragment clearCacheFragment = (ClearCacheFragment) getSupportFragmentManager().findFragmentByTag("FragmentClearCache");
                                if (clearCacheFragment != null)
                                    clearCacheFragment.requestButtonFocus();
                            } else if (pos == 8) {
                                ManageCategoriesFragment manageCatFragment = (ManageCategoriesFragment) getSupportFragmentManager().findFragmentByTag("HideCatFragment");
                                if (manageCatFragment != null)
                                    manageCatFragment.focusNextField();
                            }
                        }
                    }
                }
                // False means the event is not consumed, so the list and the views' default focus
                // search still react to the same key.
                return false;
            }
        });

        // Handles clicks and taps. Unlike the selection listener, this one has no selectionReady
        // gate, so every click replaces the fragment, even for the row already shown. Both
        // listeners use the same position mapping.
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case 0:
                        try {
                            NetworkStatusFragment networkStatusFragment = new NetworkStatusFragment();
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.settings_frame_container, networkStatusFragment, null);
                            ft.commit();

                            if (currentOption != null)
                                currentOption.setText(getResources().getString(R.string.set_network));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 1:
                        try {
                            ParentalControlFragment parentalControlFragment = new ParentalControlFragment();
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            // Same tag as the selection path, so the key handler finds the
                            // fragment whichever listener opened it.
                            ft.replace(R.id.settings_frame_container, parentalControlFragment, "FragmentParentalControl");
                            ft.commit();

                            if (currentOption != null)
                                currentOption.setText(getResources().getString(R.string.set_parental_control));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 2:
                        try {
                            UpdateFragment updateFragment = new UpdateFragment();
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.settings_frame_container, updateFragment, null);
                            ft.commit();

                            if (currentOption != null)
                                currentOption.setText(getResources().getString(R.string.set_check_for_updates));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 3:
                        try {
                            MainScreenFragment mainScreenFragment = new MainScreenFragment();
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.settings_frame_container, mainScreenFragment, null);
                            ft.commit();

                            if (currentOption != null)
                                currentOption.setText(getResources().getString(R.string.set_main_screen_options));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 4:
                        try {
                            ChangeLiveScreenFragment changeLiveScreenFragment = new ChangeLiveScreenFragment();
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.settings_frame_container, changeLiveScreenFragment, null);
                            ft.commit();

                            if (currentOption != null)
                                currentOption.setText(getResources().getString(R.string.live_screen_options));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 5:
                        try {
                            ChangeLanguageFragment changeLanguageFragment = new ChangeLanguageFragment();
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.settings_frame_container, changeLanguageFragment, null);
                            ft.commit();

                            if (currentOption != null)
                                currentOption.setText(getResources().getString(R.string.set_language_options));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 6:
                        try {
                            AppInfoFragment appInfoFragment = new AppInfoFragment();
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.settings_frame_container, appInfoFragment, null);
                            ft.commit();

                            if (currentOption != null)
                                currentOption.setText(getResources().getString(R.string.set_app_info));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 7:
                        try {
                            ClearCacheFragment clearCacheFragment = new ClearCacheFragment();
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            // Same "FragmentClearCache" tag as the selection path.
                            ft.replace(R.id.settings_frame_container, clearCacheFragment, "FragmentClearCache");
                            ft.commit();

                            if (currentOption != null)
                                currentOption.setText(getResources().getString(R.string.clear_cache));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 8:
                        try {
                            ManageCategoriesFragment manageCategoriesFragment = new ManageCategoriesFragment();
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            // Same "HideCatFragment" tag as the selection path.
                            ft.replace(R.id.settings_frame_container, manageCategoriesFragment, "HideCatFragment");
                            ft.commit();

                            if (currentOption != null)
                                currentOption.setText(getResources().getString(R.string.set_manage_categories));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 9:
                        try {
                            LivePlayerOptionsFragment livePlayerOptionsFragment = new LivePlayerOptionsFragment();
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.settings_frame_container, livePlayerOptionsFragment, null);
                            ft.commit();

                            if (currentOption != null)
                                currentOption.setText(getResources().getString(R.string.set_choose_live_player));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 10:
                        try {
                            PlayerSelectionFragment playerSelectionFragment = new PlayerSelectionFragment();
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.settings_frame_container, playerSelectionFragment, null);
                            ft.commit();

                            if (currentOption != null)
                                currentOption.setText(getResources().getString(R.string.set_choose_vod_player));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 11:
                        try {
                            BackgroundFragment backgroundFragment = new BackgroundFragment();
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.settings_frame_container, backgroundFragment, null);
                            ft.commit();

                            if (currentOption != null)
                                currentOption.setText(getResources().getString(R.string.set_change_main_wall));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 12:
                        try {
                            ContentStrategyFragment contentStrategyFragment = new ContentStrategyFragment();
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.settings_frame_container, contentStrategyFragment, null);
                            ft.commit();

                            if (currentOption != null)
                                currentOption.setText(getResources().getString(R.string.set_content_strategy));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 13:
                        try {
                            LiveTvTypeFragment liveTvTypeFragment = new LiveTvTypeFragment();
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.settings_frame_container, liveTvTypeFragment, null);
                            ft.commit();

                            if (currentOption != null)
                                currentOption.setText(getResources().getString(R.string.live_tv_type));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 14:
                        try {
                            AutoBootFragment autoBootFragment = new AutoBootFragment();
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.settings_frame_container, autoBootFragment, null);
                            ft.commit();

                            if (currentOption != null)
                                currentOption.setText(getResources().getString(R.string.auto_boot));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 15:
                        try {
                            // Position 15 is the last label. Any position past it matches no case
                            // and leaves the current fragment in place.
                            AllSettingsFragment allSettingsFragment = new AllSettingsFragment();
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.settings_frame_container, allSettingsFragment, null);
                            ft.commit();

                            if (currentOption != null)
                                currentOption.setText(getResources().getString(R.string.set_all_settings));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });

        // Assigned after the listeners exist. Callbacks fire only once the activity is running, so
        // by then this is normally set, and the null checks cover the gap.
        currentOption = (TextView) findViewById(R.id.current_option);

        firebaseUpdateButton = (Button) findViewById(R.id.firebase_update_button);
        // Hidden on every device type at startup.
        firebaseUpdateButton.setVisibility(View.GONE);
        final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        TextView settingsText = (TextView) findViewById(R.id.settings_text);
        // Typeface.createFromAsset throws a RuntimeException when the asset is missing. Nothing
        // here catches it, so "santor.otf" must be present in the assets.
        Typeface currentTypeface = Typeface.createFromAsset(getAssets(), "santor.otf");

        settingsText.setTypeface(currentTypeface);

        // Shows the network fragment directly to match label 0. This is why the first automatic
        // selection event is skipped instead of rebuilding the same fragment.
        NetworkStatusFragment networkStatusFragment = new NetworkStatusFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.settings_frame_container, networkStatusFragment, null);
        ft.commit();


        try {
            // Method 0 is Volley's GET. The URL comes from StringCipher.decrypt at run time, and
            // the response and any error go to the listeners constructed with this activity. If
            // decryption or queue creation throws, the exception is printed and the settings
            // screen still opens.
            requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(new StringRequest(0,
                    StringCipher.decrypt("JxszghSZ8jBp8rydLbkzb8960Q4q3i8T11FahaWl-czeeiloLvTTcvkkyKYVx0zD7UNLCnNIA_pKq5qQtS08Uw==", "PLACEHOLDER_KEY_".getBytes()),
                    new ConfigSuccessListener(this),
                    new ConfigErrorListener(this)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sets the header to match the default network fragment committed above.
        if (currentOption != null)
            currentOption.setText(getResources().getString(R.string.set_network));


    }

    @Override
    public void onDestroy() {
        // requestQueue is null if onCreate failed before it was created. stop() halts the queue's
        // dispatcher threads so they do not outlive the activity.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Stays false until the first onItemSelected call. Resetting it to false makes the next
     * selection event be skipped again.
     */
    public boolean selectionReady = false;
    /**
     * Assigned in onCreate. Until then it is null, and focusSettingsList's catch absorbs the
     * resulting exception.
     */
    public ListView settingsList;

    /**
     * Lets callers outside this class move focus back to the options list. Any exception, for
     * example when called before onCreate assigns the list, is printed and ignored.
     */
    public void focusSettingsList() {
        try {
            settingsList.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
