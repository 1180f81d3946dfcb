/*
 * Builds an about screen showing the app's version name and code, an expiry value from AppConfig
 * and two MAC ids from LocaleWrapper, in a TV, tablet or phone layout chosen by device type. Every
 * value is read once, when the view is created, and nothing here refreshes it later.
 */
package app.live;

import android.app.UiModeManager;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.LocaleWrapper;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.koringa.cloud.R;

public class AppInfoFragment extends Fragment {
    public DisplayMetrics metrics;
    public boolean isTablet;

    @Override
    public void onDetach() {
        super.onDetach();
    }



    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.metrics);

        // Same three-way choice as the other settings screens: TV first, then the isTablet flag
        // picks between the tablet and phone layouts.
        int layoutId = HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService("uimode"), metrics.densityDpi)
                ? R.layout.fragment_app_info_tv
                : (isTablet ? R.layout.fragment_app_info : R.layout.fragment_app_info_mobile);

        View view = layoutInflater.inflate(layoutId, viewGroup, false);

        try {
            // Flag 0 asks only for basic package data about the app itself; this runs inside the
            // outer try, whose catch does nothing, so on any failure the view is returned with
            // only the fields filled before that point.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;

            TextView appVersion = (TextView) view.findViewById(R.id.app_version);
            TextView appVersionCode = (TextView) view.findViewById(R.id.app_versioncode);
            TextView appVersionInfo = (TextView) view.findViewById(R.id.appversioninfo);
            TextView appExpiry = (TextView) view.findViewById(R.id.app_expiry);

            // Prepending an empty string turns each value into text; a null versionName or
            // expireDate is shown as the word null.
            appVersion.setText("" + versionName);
            appVersionCode.setText("" + versionCode);
            // The localized prefix is joined directly to the version name, so any space or
            // separator must be part of the string resource.
            appVersionInfo.setText(getResources().getString(R.string.current_application_version) + versionName);
            appExpiry.setText("" + AppConfig.expireDate);

            TextView tvMac1 = (TextView) view.findViewById(R.id.app_mac1);
            TextView tvMac2 = (TextView) view.findViewById(R.id.app_mac2);

            try {
                // Each MAC label falls back to the no-MAC string when the id is null or empty; the
                // getter is called up to three times, so it must return the same value on each
                // call for the check and the shown text to agree.
                tvMac1.setText((LocaleWrapper.getPrimaryMacId(getActivity()) == null || LocaleWrapper.getPrimaryMacId(getActivity()).isEmpty())
                        ? getResources().getString(R.string.no_macid_available)
                        : ("" + LocaleWrapper.getPrimaryMacId(getActivity())));

                tvMac2.setText((LocaleWrapper.getSecondaryMacId() == null || LocaleWrapper.getSecondaryMacId().isEmpty())
                        ? getResources().getString(R.string.no_macid_available)
                        : ("" + LocaleWrapper.getSecondaryMacId()));
            } catch (Exception e) {
                // A failure here is logged and affects only the MAC labels; the version and expiry
                // texts are already set by this point.
                e.printStackTrace();
            }
        } catch (Exception e) {
        }

        return view;
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            String string = getArguments().getString("param1");
            String string2 = getArguments().getString("param2");
        }
    }

}
