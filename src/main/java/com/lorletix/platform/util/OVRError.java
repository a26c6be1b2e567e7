package com.lorletix.platform.util;

/**
 * Client-side error codes handed to the platform callbacks.
 */
public enum OVRError {
    UNKNOWN_ERROR(-1);

    public final int mCode;

    OVRError(int code) {
        mCode = code;
    }
}
