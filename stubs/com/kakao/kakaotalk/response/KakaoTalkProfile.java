// Stand-in for the KakaoTalk SDK's talk profile (com.kakao.kakaotalk.response.KakaoTalkProfile).
package com.kakao.kakaotalk.response;

public class KakaoTalkProfile {
    private final String nickName;
    private final String profileImageUrl;
    private final String countryISO;

    public KakaoTalkProfile(String nickName, String profileImageUrl, String countryISO) {
        this.nickName = nickName;
        this.profileImageUrl = profileImageUrl;
        this.countryISO = countryISO;
    }

    public String getNickName() {
        return nickName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getCountryISO() {
        return countryISO;
    }
}
