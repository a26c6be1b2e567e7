// Stand-in for the Kakao SDK's com.kakao.auth.ISessionConfig: the session options an app gives.
package com.kakao.auth;

public interface ISessionConfig {
    AuthType[] getAuthTypes();

    boolean isUsingWebviewTimer();

    ApprovalType getApprovalType();

    boolean isSaveFormData();
}
