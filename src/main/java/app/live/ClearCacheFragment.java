/*
 * Builds the settings page whose single button wipes local app state. It picks a TV, tablet or
 * phone layout, then the click runs CacheCleaner and DataCleaner, clears a fixed list of named
 * SharedPreferences files, deletes the cache directory tree, removes .apk files from the external
 * download folder and deletes the entries in the files directory. A cancelable progress dialog
 * then stays up for three seconds before a toast confirms the refresh. Key handling comes from
 * ClearCacheKeyListener, which receives this fragment, and requestButtonFocus lets other code move
 * focus to the button.
 */
package app.live;

import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.live.storage.CacheCleaner;
import app.live.storage.DataCleaner;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.koringa.cloud.R;

import java.io.File;

public class ClearCacheFragment extends Fragment {
    public Button clearCacheButton;
    public CacheCleaner cacheCleaner;
    public boolean isTablet;
    public DataCleaner dataCleaner;
    public DisplayMetrics metrics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The TV check runs first, so a TV device gets the TV layout even when the isTablet
        // resource is true.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        int x;
        if (HomeActivity.isTvDevice(uiModeManager,metrics.densityDpi)) {
            x = R.layout.fragment_clear_cache_tv;
        }else{
            x = isTablet ? R.layout.fragment_clear_cache :  R.layout.fragment_clear_cache_mobile;
        }
        View rootView = inflater.inflate(x, container, false);
        // Both cleaners are created each time the view is built and are bound to the current
        // activity.
        cacheCleaner = new CacheCleaner(getActivity());
        dataCleaner = new DataCleaner(getActivity());
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        clearCacheButton = (Button) rootView.findViewById(R.id.clear_cache_btn);
        try {
            // If building or setting the key listener throws, the error is logged and the click
            // listener below is still attached.
            clearCacheButton.setOnKeyListener(new ClearCacheKeyListener(this));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        clearCacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each cleaner is checked for null before it is used.
                    if (cacheCleaner != null) {
                        cacheCleaner.clear();
                    }
                    if (dataCleaner != null) {
                        dataCleaner.clear();
                    }
                    // Clearing "liveplayerPreferences1" and "MainScreenPreferences" makes
                    // LivePlayerOptionsFragment and MainScreenFragment fall back to their defaults
                    // (the exo player and the grid screen). Clearing "Preferences" removes the
                    // "portalpass" value, but the in-memory AppConfig.parentPassword is not
                    // changed here. "Preferences" is named twice; both handles reach the same
                    // file.
                    SharedPreferences prefs = getActivity().getSharedPreferences("sortContentPreferences", Context.MODE_PRIVATE);
                    SharedPreferences prefs1 = getActivity().getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE);
                    SharedPreferences prefs2 = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                    SharedPreferences prefs3 = getActivity().getSharedPreferences("StbHwPreferences", Context.MODE_PRIVATE);
                    SharedPreferences prefs4 = getActivity().getSharedPreferences("livetvPreferences", Context.MODE_PRIVATE);
                    SharedPreferences prefs5 = getActivity().getSharedPreferences("vodPreferences", Context.MODE_PRIVATE);
                    SharedPreferences prefs6 = getActivity().getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
                    SharedPreferences prefs7 = getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
                    SharedPreferences prefs8 = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                    SharedPreferences prefs9 = getActivity().getSharedPreferences("MainScreenPreferences", Context.MODE_PRIVATE);
                    SharedPreferences prefs10 = getActivity().getSharedPreferences("SortManagementPref", Context.MODE_PRIVATE);
                    SharedPreferences prefs11 = getActivity().getSharedPreferences("stblanguagepref", Context.MODE_PRIVATE);
                    SharedPreferences prefs12 = getActivity().getSharedPreferences("loginauthprefs", Context.MODE_PRIVATE);
                    SharedPreferences prefs13 = getActivity().getSharedPreferences("backgroundPref", Context.MODE_PRIVATE);

                    // apply() empties the in-memory values at once and writes to disk in the
                    // background.
                    prefs.edit().clear().apply();
                    prefs1.edit().clear().apply();
                    prefs2.edit().clear().apply();
                    prefs3.edit().clear().apply();
                    prefs4.edit().clear().apply();
                    prefs5.edit().clear().apply();
                    prefs6.edit().clear().apply();
                    prefs7.edit().clear().apply();
                    prefs8.edit().clear().apply();
                    prefs9.edit().clear().apply();
                    prefs10.edit().clear().apply();
                    prefs11.edit().clear().apply();
                    prefs12.edit().clear().apply();
                    prefs13.edit().clear().apply();

                    try {
                        // Removes the cache directory itself along with its contents. A failure
                        // here is ignored and does not stop the steps that follow.
                        deleteRecursive(getActivity().getCacheDir());
                    } catch (Exception ex) {
                    }
                    try {

                        // If the folder is missing it is only created. Otherwise, only direct
                        // entries whose names end in ".apk" are deleted; the match is
                        // case-sensitive, so ".APK" files stay. listFiles() returns null when the
                        // folder cannot be read, which the null check guards against.
                        String downloadDir = Environment.getExternalStorageDirectory() + "/download/";
                        File apk = new File(downloadDir);

                        if (!apk.exists())
                            apk.mkdirs();
                        else {
                            File content[] = apk.listFiles();
                            if (content != null) {
                                for (int i = 0; i < content.length; i++) {
                                    if (content[i].getName().endsWith(".apk"))
                                        content[i].delete();
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        // Deletes only the top-level entries. File.delete fails on a non-empty
                        // folder, so subfolders that still hold files survive.
                        File filesDir =
                                new File(getActivity().getFilesDir().getAbsolutePath());
                        if (filesDir.exists()) {
                            File[] filesDirFiles = filesDir.listFiles();
                            if (filesDirFiles != null) {
                                for (int i = 0; i < filesDirFiles.length; i++) {
                                    // Delete the file
                                    filesDirFiles[i].delete();
                                }
                            }
                        }
                        // The deletions above have already run on this thread, so the dialog only
                        // covers a fixed wait. If the user cancels it, the toast still appears.
                        final ProgressDialog pd = new ProgressDialog(getActivity());
                        pd.setMessage(getResources().getString(R.string.refreshing_please_wait));
                        pd.setIndeterminate(false);
                        pd.setCancelable(true);
                        pd.show();
                        // This Handler posts to the looper of the thread that creates it, which
                        // here is the click's thread.
                        final Handler handler = new Handler();
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (pd.isShowing() && pd != null) {
                                    pd.dismiss();
                                }
                                // The toast uses the dialog's context rather than calling
                                // getActivity() again after the delay.
                                Toast.makeText(pd.getContext(), pd.getContext().getString(R.string.all_data_refreshed), Toast.LENGTH_LONG).show();
                            }
                        };
                        // The delay is 3 × 1000 = 3000 ms.
                        handler.postDelayed(runnable, 3 * 1000);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                } catch (Exception exx) {
                    exx.printStackTrace();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Deletes depth-first, children before their parent, and stops at the first child that fails,
     * returning false and leaving the remaining entries in place. It returns true only if the
     * given file or whole tree was removed. A null or missing path returns false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list())
                if (!deleteRecursive(new File(fileOrDirectory, child)))
                    return false;
            return fileOrDirectory.delete();
        }

        if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        }
        return false;
    }


    /**
     * Logs instead of throwing, for example when it is called before onCreateView has set the
     * button.
     */
    public void requestButtonFocus() {
        try {
            clearCacheButton.requestFocus();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public ClearCacheFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }
}
