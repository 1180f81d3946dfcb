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

    /** The quality name of a video as wide as videoWidth pixels. */
    public static String qualityLabel(int videoWidth) {
        if (videoWidth >= 3840)
            return "4K";
        if (videoWidth >= 1920)
            return "FHD";
        if (videoWidth >= 1280)
            return "HD";
        return "SD";
    }
}
