// Stand-in for the Kakao SDK's com.kakao.auth.KakaoSDK: holds the app's adapter and makes the
// current Session.
package com.kakao.auth;

public final class KakaoSDK {
    private static KakaoAdapter adapter;

    private KakaoSDK() {
    }

    public static synchronized void init(KakaoAdapter kakaoAdapter) {
        adapter = kakaoAdapter;
        Session.init(kakaoAdapter.getApplicationConfig().getApplicationContext());
    }

    public static synchronized KakaoAdapter getAdapter() {
        return adapter;
    }

    /** Not of the SDK: ends the process's SDK state (a new process), kept by KakaoAccountStandIn.reset and tests. */
    public static synchronized void reset() {
        adapter = null;
        Session.init(null);
    }
}
