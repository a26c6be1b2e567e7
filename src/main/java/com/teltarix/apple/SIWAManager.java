package com.teltarix.apple;

import com.teltarix.KGResult;

public class SIWAManager {
    private static final String TAG = "KakaoManager";

    /**
     * Revoke SIWA token.
     *
     * Not supported here; KGSession.unregister() must be used instead.
     * @return The result object that contains whether the processing of request is
     * successful or not and error values if it is failed.
     */
    public static KGResult<Void> revokeToken() {
        // This method always fails with 5001 and never contacts any token service.
        return KGResult.getResult(5001, "Use KGSession.unregister for Publishing Games.");
    }
}
