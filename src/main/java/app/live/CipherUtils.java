package app.live;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the "data" field of the activation panel's requests and answers: AES/CBC
 * with PKCS5 padding under the SHA-256 of the key text, a random IV before the cipher text, all in
 * Base64.
 */
public class CipherUtils {

    public static String encrypt(String key, String plain) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] data = Arrays.copyOf(iv, iv.length + body.length);
        System.arraycopy(body, 0, data, iv.length, body.length);
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String data) throws Exception {
        byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
        byte[] plain = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(bytes, 16)).doFinal(bytes, 16, bytes.length - 16);
        return new String(plain, StandardCharsets.UTF_8);
    }

    static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        byte[] secret = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(secret, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
