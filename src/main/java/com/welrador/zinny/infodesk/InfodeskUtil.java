package com.welrador.zinny.infodesk;

import com.welrador.zinny.core.CoreManager;

/**
 * Reads the sdk switches of the loaded infodesk; false while no infodesk is loaded.
 */
public final class InfodeskUtil {

    private InfodeskUtil() { }

    public static boolean isTeltaRix() {
        return getSdkBoolean("isTeltaRix");
    }

    public static boolean useGoogleGame() {
        return getSdkBoolean("useGoogleGame");
    }

    private static boolean getSdkBoolean(String key) {
        InfodeskData infodesk = CoreManager.getInstance().getInfodesk();
        return infodesk != null && infodesk.getSdk().getBoolean(key);
    }
}
