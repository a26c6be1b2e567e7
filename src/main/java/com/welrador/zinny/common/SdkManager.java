package com.welrador.zinny.common;

/**
 * Holds the SDK version that goes with platform requests.
 */
public class SdkManager {

    private static volatile String sdkVersion;

    private SdkManager() {
        // No instance.
    }

    public static void setSdkVersion(String version) {
        sdkVersion = version;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }
}
