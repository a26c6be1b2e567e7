// Stand-in for the Kakao SDK's com.kakao.auth.ApprovalType: how the app's users are approved.
package com.kakao.auth;

public enum ApprovalType {
    INDIVIDUAL
}
