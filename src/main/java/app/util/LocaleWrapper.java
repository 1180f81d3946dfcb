package app.util;

import android.content.Context;

import app.live.DeviceInfo;

/**
 * Despite its name, the device's MAC ids for the app-info and update pages: the first address
 * DeviceInfo finds and the second one ("" when there is none).
 */
public class LocaleWrapper {

    public static String getMacId(Context context) {
        return DeviceInfo.getMacAddresses(context)[0];
    }

    public static String getPrimaryMacId(Context context) {
        return getMacId(context);
    }

    public static String getLockMacId() {
        // DeviceInfo reads the network interfaces and needs no Context.
        String[] macs = DeviceInfo.getMacAddresses(null);
        return macs.length > 1 ? macs[1] : "";
    }

    public static String getSecondaryMacId() {
        return getLockMacId();
    }
}
