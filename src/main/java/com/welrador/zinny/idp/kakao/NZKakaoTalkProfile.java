/*
 * Copies the nickname, profile image URL and country ISO of a KakaoTalk profile into an
 * insertion-ordered map under fixed keys for JSON output; getNickname reads back the "nickname"
 * entry.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.kakaotalk.response.KakaoTalkProfile;

import java.util.LinkedHashMap;

/**
 * The user's KakaoTalk profile (a map, written as JSON).
 */
public class NZKakaoTalkProfile extends LinkedHashMap<String, Object> {

    public NZKakaoTalkProfile(KakaoTalkProfile talkProfile) {
        put("nickname", talkProfile.getNickName());
        put("profileImageUrl", talkProfile.getProfileImageUrl());
        put("countryISO", talkProfile.getCountryISO());
    }

    public String getNickname() {
        return (String) get("nickname");
    }
}
