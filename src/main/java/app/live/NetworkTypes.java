package app.live;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The kind of the active network: "wifi", "eth", "mobile", or "none" when not connected. */
public class NetworkTypes {

    public static String getConnectionType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return "none";
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return "wifi";
        if (info.getType() == ConnectivityManager.TYPE_ETHERNET)
            return "eth";
        return "mobile";
    }
}
