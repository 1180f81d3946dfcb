package app.live;

/**
 * Stand-in for the decoder of the address SettingActivity hides: by the house rule that address
 * is not decoded here, so decrypt hands the text back as it is; it is no address, and the request
 * made with it takes its error path.
 */
public class StringCipher {

    public static String decrypt(String text, byte[] key) {
        return text;
    }
}
