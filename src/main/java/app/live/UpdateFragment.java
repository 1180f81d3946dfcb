/*
 * Checks for a newer app build, downloads it and passes it to the system installer. onCreateView
 * picks a TV, tablet or phone layout, shows the app version and two device identifiers, and queues
 * a GET to an update URL built from the current version, with response and error listeners that
 * receive this fragment. showUpdateAvailable and showNoUpdate switch the screen between those two
 * outcomes. The update button runs ApkDownloadTask on downloadUrl, first asking for storage
 * permission when it is missing. The task writes app.apk, records its directory in downloadPath
 * and calls installApk only when the file's signatures equal the installed app's, and installApk
 * repeats that check before launching anything.
 */
package app.live;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import app.util.LocaleWrapper;

import com.android.volley.toolbox.StringRequest;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.koringa.cloud.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateFragment extends Fragment {

    public Button updateButton;
    public TextView checkingText;
    public RelativeLayout loadingLayout;
    public boolean isTablet;
    public DisplayMetrics displayMetrics;
    /**
     * Kept so the dialog's Cancel button can cancel the running download; it is replaced each time
     * a download starts.
     */
    public ApkDownloadTask downloadTask = null;
    public String downloadUrl = "";
    /**
     * Directory, ending in a slash, that the task last wrote app.apk into. installApk reads it, so
     * it stays empty until a download reaches its write step.
     */
    public String downloadPath = "";
    /**
     * Created on the first view creation and reused on later ones until onDestroy stops and clears
     * it.
     */
    private RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        isTablet = getResources().getBoolean(R.bool.isTablet);

        displayMetrics = new DisplayMetrics();
        (getActivity()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        View rootView = null;
        if(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)){
            rootView = inflater.inflate(R.layout.fragment_fragment_update_tv, container, false);
        }else{
            if(isTablet) {
                rootView = inflater.inflate(R.layout.fragment_fragment_update, container, false);
            }
            else{
                rootView = inflater.inflate(R.layout.fragment_fragment_update_mobile, container, false);
            }
        }
        try {
            updateButton = (Button)rootView.findViewById(R.id.getupdate_button);
            checkingText = (TextView) rootView.findViewById(R.id.update_checking_text);
            loadingLayout = (RelativeLayout) rootView.findViewById(R.id.update_loadinglayout);

            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // With write permission already held, the download starts at once;
                        // otherwise onRequestPermissionsResult starts it after a grant under
                        // request code 4123.
                        if (UpdateFragment.checkPermission(UpdateFragment.this)) {
                            downloadTask = new ApkDownloadTask(getActivity());
                            downloadTask.execute(downloadUrl);
                        } else {
                            requestStoragePermission();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            TextView versionText = (TextView)rootView.findViewById(R.id.appversioninfo);
            TextView deviceMacIdText = (TextView)rootView.findViewById(R.id.app_mac1);
            TextView deviceLiteMacIdText = (TextView)rootView.findViewById(R.id.app_mac2);

            try {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                // The version name is stored globally because the update URL below appends it.
                AppConfig.appVersion = pInfo.versionName;

                versionText.setText(getResources().getString(R.string.application_version) + AppConfig.appVersion);

                String deviceMacId = LocaleWrapper.getMacId(getActivity());
                try {
                    String macidStr = "";
                    // A null or empty identifier shows the no-id message instead of a blank field.
                    if(deviceMacId != null && !LocaleWrapper.getMacId(getActivity()).isEmpty()) {
                        macidStr = macidStr + LocaleWrapper.getMacId(getActivity());
                    }else{
                        macidStr = getResources().getString(R.string.no_macid_available);
                    }
                    deviceMacIdText.setText(macidStr);

                    String deviceLockMacId = LocaleWrapper.getLockMacId();
                    // Nested so that a failure reading the lock identifier leaves the first
                    // identifier, already set, on screen.
                    try {
                        String lockMacidStr = "";
                        if(deviceLockMacId != null && !LocaleWrapper.getLockMacId().isEmpty()) {
                            lockMacidStr = lockMacidStr + LocaleWrapper.getLockMacId();
                        }else{
                            lockMacidStr = getResources().getString(R.string.no_macid_available);
                        }
                        deviceLiteMacIdText.setText(lockMacidStr);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                } catch (Exception e){
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                updateButton.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent event) {
                        // A d-pad left press moves focus back to the host's settings list. This
                        // requires the host to be a SettingActivity, or the cast throws. Returning
                        // false lets the button still handle the key as usual.
                        if (keyCode==KeyEvent.KEYCODE_DPAD_LEFT) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                ((SettingActivity) getActivity()).focusSettingsList();
                            }
                        }
                        return false;
                    }
                });

                // The version is appended unencoded to the base URL, so the base must already end
                // where the version belongs. If the version lookup above threw, the previously
                // stored global value is used.
                String updateUrl = AppConfig.updateRequestUrl + AppConfig.appVersion;

                StringRequest configReq = new StringRequest(Request.Method.GET, updateUrl, new UpdateResponseListener(this), new UpdateErrorListener(this));

                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(getActivity());
                }
                requestQueue.add(configReq);

            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Stopping halts the queue's dispatchers, and clearing the field lets a later view
        // creation build a fresh queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    public static boolean checkPermission(UpdateFragment fragment){
        return fragment.hasWritePermission();
    }

    /**
     * Fails on the first permission in the array that is not granted; with WRITE_EXTERNAL_STORAGE
     * as the only entry, this is a single check.
     */
    public final boolean hasWritePermission() {
        String permissions[] = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        for (String perm : permissions) {
            if (getActivity().checkCallingOrSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts an archive only if it parses, names this same package, and carries a non-empty
     * signature set equal to the installed app's. A missing signature list, a different package or
     * any exception counts as no match.
     */
    private boolean hasMatchingSignature(File apkFile) {
        try {
            PackageManager pm = getActivity().getPackageManager();
            String packageName = getActivity().getPackageName();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || !packageName.equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            // Comparing sets ignores order, so archive {A,B} matches installed {B,A}, while {A}
            // does not match {A,B}.
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void installApk() {

        try {

            Log.d("FragmentUpdate", "installApkProgramatically: " + downloadPath);
            // Checked here as well as after the download, so the retry from onActivityResult also
            // verifies the file before it is installed.
            if (!hasMatchingSignature(new File(downloadPath, "app.apk"))) {
                Log.d("FragmentUpdate", "installApkProgramatically: package signature does not match");
                return;
            }
            // Built first as the settings screen where the user lets this app install packages; it
            // is used only when that right is missing.
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                    .setData(Uri.parse(String.format("package:%s", getActivity().getPackageName())));
            // There are three paths by API level. From 26 the install-unknown-apps right is needed
            // first, 24 and 25 need a FileProvider content URI, and older levels pass a file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d("FragmentUpdate", "installApkProgramatically: called0");
                if (!getActivity().getPackageManager().canRequestPackageInstalls()) {
                    Log.d("FragmentUpdate", "installApkProgramatically: called1");
                    // Request code 79 returns through onActivityResult, which retries the install
                    // only if the right is now granted.
                    startActivityForResult(intent, 79);
                } else {
                    Log.d("FragmentUpdate", "installApkProgramatically: called2");
                    // The authority is the package name plus ".provider", so a FileProvider with
                    // that authority must be configured to cover the download directory or
                    // getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(downloadPath + "app.apk"));
                    intent = new Intent(Intent.ACTION_VIEW,uri);
                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE,true);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Read permission on the content URI lets the installer open a file that
                    // belongs to this app.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivityForResult(intent,0);

                }
            } else if (Build.VERSION.SDK_INT >= 24) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(downloadPath + "app.apk")), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                startActivityForResult(intent,0);
            } else {
                // Below API 24 a plain file URI is accepted; newer levels reject file URIs passed
                // in intents, which is why the branches above use content URIs.
                Uri uri = Uri.fromFile(new File(downloadPath, "app.apk"));
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivityForResult(intent,0);
            }


        } catch (Exception e) {
            Log.i("FragmentUpdate", "" + e.getMessage());
        }
    }

    @TargetApi(23)
    public final void requestStoragePermission() {
        String permissions[] = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 4123 is matched in onRequestPermissionsResult; below API 23 nothing is requested,
            // because permissions there are granted at install.
            requestPermissions(permissions, 4123);
        }
    }

    /**
     * Every view is null-checked, so this method and showUpdateAvailable do nothing harmful if
     * views were never assigned.
     */
    public void showNoUpdate(){
        try {
            if (checkingText != null) {
                checkingText.setText(getResources().getString(R.string.no_update_available));
            }
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            if (updateButton != null) {
                updateButton.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showUpdateAvailable(){

        try {
            if (checkingText != null) {
                checkingText.setText(getResources().getString(R.string.update_is_available));
            }
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            if (updateButton != null) {
                updateButton.setVisibility(View.VISIBLE);
                updateButton.setText(getResources().getString(R.string.update_available));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored; the install is tried again only once install rights are given,
        // so a refused toggle does not reopen the settings screen.
        if(requestCode == 79 && getActivity().getPackageManager().canRequestPackageInstalls()){
            Log.d("FragmentUpdate", "onActivityResult: called ");
            installApk();
        }

    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 4123) {
            // Only the first result is read, which matches the single permission requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                downloadTask = new ApkDownloadTask(getActivity());
                downloadTask.execute(downloadUrl);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The denial toast appears only while the system would still allow asking
                    // again; after a permanent denial nothing is shown.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.oops_you_denied_permission), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Downloads the URL given to execute into app.apk behind a 0–100 progress dialog, then
     * verifies the file and starts the install from the background thread. doInBackground returns
     * the directory path when it finishes, the "shut" marker when the response has no length, and
     * null on an exception or a signature mismatch.
     */
    public class ApkDownloadTask extends AsyncTask<String, String, String> {

        public ProgressDialog progressDialog;
        public Context context;

        public ApkDownloadTask(Context context) {
            super();
            this.context = context;

        }

        @Override
        public void onCancelled() {
            // Cancelling skips onPostExecute, so the dialog also has to be closed here.
            super.onCancelled();

            try{
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            } catch (Exception e){
                Log.d("Bala", "exception in oncancelled of asynk " + e.getLocalizedMessage());
            }
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setMessage(getResources().getString(R.string.downloading_application));
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            // Back presses and outside touches cannot dismiss the dialog, so only the Cancel
            // button stops the download, through cancel(true), which also interrupts the worker
            // thread.
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    downloadTask.cancel(true);
                }
            });
            try{
                progressDialog.show();
            } catch (Exception e) {
            }
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {
            int count;
            String checkString = null;
            try {
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();

                // this will be useful so that you can show a tipical 0-100% progress bar
                int fileLength = connection.getContentLength();

                // download the file
                if(fileLength == -1) {
                    checkString = "shut";
                    return checkString;
                }
                else {
                    // The path ends in a slash, so downloadPath + "app.apk" and new
                    // File(downloadPath, "app.apk") in installApk name the same file.
                    downloadPath = Environment.getExternalStorageDirectory() + "/download/";
                    Log.d("app Path",downloadPath);

                    File apkStorage = new File(downloadPath);
                    apkStorage.mkdirs();

                    File outputFile = new File(apkStorage, "app.apk");
                    // A previous app.apk is deleted before the new download is written.
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }

                    FileOutputStream fos = new FileOutputStream(outputFile);
                    InputStream is = null;
                    try {
                        is = connection.getInputStream();
                        byte data[] = new byte[1024];
                        long total = 0;
                        while ((count = is.read(data)) != -1) {
                            // Cancellation is checked after each read, so a cancelled download
                            // stops within one 1024-byte chunk and leaves a partial file.
                            if(isCancelled()){
                                break;
                            }
                            // Progress is total*100/fileLength computed in long arithmetic, e.g.
                            // 512000 of 2048000 bytes gives 25, and the long product cannot
                            // overflow on large files.
                            total += count;
                            // publishing the progress....
                            publishProgress("" + (int) ((total * 100) / fileLength));
                            //writing data to file
                            fos.write(data, 0, count);
                        }
                    } finally {
                        // The finally block closes the file and the stream and disconnects whether
                        // the loop ends, breaks on cancel or throws.
                        fos.close();
                        if (is != null) {
                            is.close();
                        }
                        connection.disconnect();
                    }

                    // A cancelled download is neither verified nor installed; a signature mismatch
                    // deletes the file and reports failure with null.
                    if(!isCancelled()) {
                        if (!hasMatchingSignature(outputFile)) {
                            outputFile.delete();
                            return null;
                        }
                        installApk();
                    }
                    return downloadPath;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onProgressUpdate(String... progress) {
            // Values arrive as strings from publishProgress and are parsed back into the bar's
            // 0–100 value.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }


        @Override
        public void onPostExecute(String path) {
            // dismiss the dialog after the file was downloaded
            try{
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }catch (Exception e){
                Log.d("Bala", "Exception in on post execute . "+e.getLocalizedMessage());
            }

            // Null, the text "null", an empty string and the "shut" marker all show the same
            // cannot-download toast, while a directory path adds no message.
            if (path == null || path.equalsIgnoreCase("null") || path.isEmpty() || path.equals("shut")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.sorry_app_cannot_download_at_moment), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
