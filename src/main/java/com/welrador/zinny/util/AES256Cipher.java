package com.welrador.zinny.util;

import android.util.Base64;

import com.welrador.zinny.NZLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 encoding of short texts. The 256-bit key is the SHA-256 of the key string and the IV
 * is taken from it, so the same key and text always give the same output.
 */
public class AES256Cipher {

    private static final String TAG = "AES256Cipher";

    private AES256Cipher() {
        // No instance.
    }

    /**
     * Encrypts the text and returns it as Base64, or null on any failure.
     */
    public static String encodeString(String key, String text) {
        try {
            if (key == null || text == null) {
                return null;
            }
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(Arrays.copyOf(keyBytes, 16));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return null;
        }
    }
}
