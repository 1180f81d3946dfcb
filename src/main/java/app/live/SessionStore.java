package app.live;

/** What the app keeps about the session: the device's MAC address with ':' as "%3A". */
public class SessionStore {
    public static String macAddress = "";

    public static void setMacAddress(String encodedMac) {
        macAddress = encodedMac;
    }

    public static void save(String encodedMac) {
        setMacAddress(encodedMac);
    }
}
