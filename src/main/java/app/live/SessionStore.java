package app.live;

/** What the live players keep about the session in play. */
public class SessionStore {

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
