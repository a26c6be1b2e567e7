// Stand-in for the Kakao SDK's com.kakao.auth.KakaoAdapter: the app's configuration of the SDK.
package com.kakao.auth;

public abstract class KakaoAdapter {
    public abstract ISessionConfig getSessionConfig();

    public abstract IApplicationConfig getApplicationConfig();
}
