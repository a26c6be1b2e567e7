// Stand-in for the Kakao SDK's com.kakao.auth.AuthType: how a Kakao login is made.
package com.kakao.auth;

public enum AuthType {
    KAKAO_TALK
}
