/*
 * Reads device and app identifiers from the Android platform: model, brand, serial, Android ID,
 * signing-key hash and the Google Play advertising ID. getDeviceId builds on getAndroidId and
 * getSerial, encodes the Android ID through AES256Cipher and checks CoreManager's configuration.
 * The class holds no state and every method is static. Most lookups catch exceptions and fall back
 * to an empty string; getKeyHash falls back to null instead.
 */
package com.welrador.zinny.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.core.CoreManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    private DeviceUtil() { }

    /**
     * 기기 모델명 반환
     * 
     * @return 기기 모델명
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 기기 브랜드명 반환
     * 
     * @return 기기 브랜드명
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 기기의 시리얼 번호 반환
     *
     * @return 시리얼 번호
     */
    public static String getSerial() {
        // Starts empty so an exception while reading the field leaves the result as "" rather than
        // propagating.
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
        }
        return serial;
    }

    /**
     * 기기 고유번호 반환
     * 
     * @param context context
     * @return 기기 고유번호
     */
    public static String getDeviceId(Context context) {
        // A null context and a missing Android ID both give "", so callers test for emptiness
        // rather than null.
        if (context == null) {
            return "";
        }

        String androidId = getAndroidId(context);
        if (TextUtils.isEmpty(androidId)) {
            return "";
        }

        String encryptDeviceId = AES256Cipher.encodeString("DEVICE_ID_KEY_PLACEHOLDER", androidId);
        NZLog.d(TAG, "Android ID: " + androidId);
        NZLog.d(TAG, "Encrypted Device ID: " + encryptDeviceId);
        // When encoding yields null, the raw Android ID is returned unencoded instead.
        if (encryptDeviceId == null) {
            encryptDeviceId = androidId;
        }

        // The serial suffix is added only when a configuration exists and its market string
        // contains the checked substring. Since getSerial can return "", the result may end with a
        // bare colon, e.g. "abc:".
        if (CoreManager.getInstance().getConfiguration() != null &&
                CoreManager.getInstance().getConfiguration().getMarket().contains("amazon")) {
            encryptDeviceId += ":" + getSerial();
        }

        return encryptDeviceId;
    }

    /**
     * Android ID 반환
     * 
     * @param context context
     * @return Android ID
     */
    public static String getAndroidId(Context context) {
        // Settings.Secure.getString may itself return null, which getDeviceId treats like an empty
        // ID.
        return (context == null) ? "" : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Key hash 반환
     *
     * @param context context
     * @return Key hash 값
     */
    public static String getKeyHash(Context context) {
        // Stays null when the context is null, the package lookup fails, or no signature can be
        // digested, because the outer catch absorbs those exceptions.
        String keyHash = null;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                return null;
            }

            // Only the first signature that digests successfully is used; the loop breaks after
            // it, so later signatures are ignored.
            for (Signature signature : packageInfo.signatures) {
                try {
                    // "SHA" selects SHA-1, so its 20-byte digest becomes a 28-character Base64
                    // string.
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    keyHash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                    break;
                } catch (NoSuchAlgorithmException e) {
                    NZLog.w(TAG, "Unable to get MessageDigest. signature=" + signature, e);
                }
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }

        return keyHash;
    }

    /**
     * Google Play Services 광고 고유번호 값 반환
     * 
     * @param context context
     * @return Google advertisement id
     */
    public static String getAdvertisingId(Context context) {
        String advertisingId = "";
        try {
            // This call throws when run on the main thread; that exception lands in the catch
            // below and the method returns "".
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo == null) {
                NZLog.e(TAG, "AdvertisingIdClient.Info is null");
            } else {
                advertisingId = adInfo.getId();
                NZLog.d(TAG, "advertisingId: " + advertisingId);

                // A null ID is normalized to "" so callers get the same empty value on every
                // failure path.
                if (advertisingId == null) {
                    advertisingId = "";
                    NZLog.e(TAG, "advertisingId is null");
                }
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            advertisingId = "";
        }
        return advertisingId;
    }
}
