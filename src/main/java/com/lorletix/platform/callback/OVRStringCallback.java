package com.lorletix.platform.callback;

/**
 * Receives a platform request's string answer, or its client-side error.
 */
public interface OVRStringCallback {
    void onSuccess(String response);

    void onClientError(int errorCode, String message);
}
