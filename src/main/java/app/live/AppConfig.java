/*
 * Holds app-wide settings and session values as public static fields that other classes read and
 * assign directly, with no synchronization and no saving of its own, so every value goes back to
 * its initializer when the process starts. Shown callers use it this way:
 * ParentPasswordClickListener checks the entered password against parentPassword and replaces it
 * after writing the new one to the "Preferences" file, which is the file ClearCacheFragment wipes.
 */
package app.live;

import android.view.KeyEvent;

public class AppConfig {
    public static String authToken = "";
    /**
     * Both counts start at 0 until some caller assigns them.
     */
    public static int columnCount, rowCount;


    public static int playlistIndex;

    public static boolean isPremium;

    public static String platformName = "android";

    public static String contactEmail = "";

    public static String portalName = "";

    public static String portalUser = "";

    public static String portalSuffix = "";

    /**
     * These two start as null rather than an empty string, so readers must check for null before
     * calling methods on them.
     */
    public static String pendingUrl;
    public static String lastUpdate;
    public static String appVersion = "1.0";
    public static long lastSyncTime = 0L;
    /**
     * Starts at -1, which is below every valid zero-based position.
     */
    public static int selectedItem = -1;

    public static String loginToken = "";
    public static String sessionId = "";
    public static String deviceId = "";
    public static String macAddress = "";
    public static String licenseKey = "";

    /**
     * "0000" applies until ParentPasswordClickListener stores a new password here. That listener
     * compares the entered current password with this field exactly, without trimming it.
     */
    public static String parentPassword = "0000";
    public static String timeZone = "Europe/Luxembourg";

    /**
     * 168 hours is seven days (7 × 24).
     */
    public static int timeoutHours= 168;
    public static boolean isDebug = false;
    public static int retryCount = Integer.parseInt("1D", 16);
    /**
     * Null until assigned, like pendingUrl.
     */
    public static String selectedPlaylist =null;

    public static String updateRequestUrl="http://updates.example/iptv/update/updaterequest2/";
    public static String callbackUrl = "";
    public static String lastMessage = "";


    public static int maxDownloadSize =    16555;
    public static int favouriteKeyCode =  301;
    /** The remote's search key, which opens the M3U series screen's search as MENU does. */
    public static int searchKeyCode = KeyEvent.KEYCODE_SEARCH;

    public static int keyCodeCapsLock = Integer.parseInt("73", 16);
    public static int keyCodeAlt = Integer.parseInt("46", 16);
    /**
     * Filled from the framework's KeyEvent constants so they match the key codes in real events.
     * The fields are not final, so any caller can remap them at runtime.
     */
    public static int keyCodePlay = KeyEvent.KEYCODE_MEDIA_PLAY;
    public static int keyCodePause = KeyEvent.KEYCODE_MEDIA_PAUSE;
    public static int keyCodeStop = KeyEvent.KEYCODE_MEDIA_STOP;
    public static int keyCodeFastForward = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
    public static int keyCodeRewind = KeyEvent.KEYCODE_MEDIA_REWIND;
    public static int keyCodeNext = KeyEvent.KEYCODE_MEDIA_NEXT;
    public static int keyCodePrevious = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
    public static String contactDetailUrl ="https://service.example/api/media/contact_detail";
    public static String apkVersionUrl = "https://service.example/api/media/apk/version/";
    public static String domainUrl ="https://service.example/api/media/domain_Url";


    public static String encodedKey = "YOUR_SECRET_KEY";

    /**
     * All four paths start with the same value and can be reassigned independently of one another.
     */
    public static String playerApiPath = "/player_api.php";
    public static String playerApiPathAlt = "/player_api.php";
    public static String playerApiPathBackup = "/player_api.php";
    public static String playerApiPathLegacy = "/player_api.php";

    public static String apiBaseUrl = "https://portal.example/";
    public static String getAppUserPath = "/api/getappuser.php";

    /** The active server (as loginToken) and, for an Xtream login, its address before redirects. */
    public static String currentSession = "";
    /**
     * Starts empty, like the other portal fields.
     */
    public static String portalSlug = "";
    /** The device's licence expiry, as the activation panel sends it with the playlists. */
    public static String expireDate;

    static {
        Integer.parseInt("DA", 16);
        Integer.parseInt("70", 16);
        Integer.parseInt("40", 16);
    }

}
