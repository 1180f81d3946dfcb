package app.live;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Vector;

/**
 * The device's MAC addresses ("AA:BB:CC:DD:EE:FF"), one per network interface that has one,
 * sorted by interface name; a single "" when there is none, so that [0] always exists.
 */
public class DeviceInfo {

    public static String[] getMacAddresses(Context context) {
        Vector<String> names = new Vector<>();
        Vector<String> macs = new Vector<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length != 6)
                    continue;
                StringBuilder mac = new StringBuilder();
                for (byte b : address)
                    mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02X", b));
                int i = 0;
                while (i < names.size() && names.get(i).compareTo(networkInterface.getName()) < 0)
                    i++;
                names.add(i, networkInterface.getName());
                macs.add(i, mac.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (macs.isEmpty())
            macs.add("");
        return macs.toArray(new String[0]);
    }
}
