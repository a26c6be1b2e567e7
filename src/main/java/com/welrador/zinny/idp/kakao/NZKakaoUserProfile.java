package com.welrador.zinny.idp.kakao;

import com.kakao.usermgmt.response.model.UserProfile;

import java.util.LinkedHashMap;

/**
 * The signed-in Kakao user's profile (a map, written as JSON).
 */
public class NZKakaoUserProfile extends LinkedHashMap<String, Object> {

    public NZKakaoUserProfile(UserProfile userProfile) {
        put("id", userProfile.getId());
        put("uuid", userProfile.getUUID());
        put("serviceUserId", userProfile.getServiceUserId());
        put("nickname", userProfile.getNickname());
        put("profileImageUrl", userProfile.getProfileImagePath());
        put("thumbnailImageUrl", userProfile.getThumbnailImagePath());
        put("msgBlocked", userProfile.isMsgBlocked());
    }

    /**
     * The profile KakaoManager kept from its last requestMe, or null before any.
     */
    public static NZKakaoUserProfile getUserProfile() {
        UserProfile userProfile = KakaoManager.getUserProfile();
        return (userProfile == null) ? null : new NZKakaoUserProfile(userProfile);
    }

    /**
     * Whether the user blocks the game's messages.
     */
    public boolean isMsgBlocked() {
        return Boolean.TRUE.equals(get("msgBlocked"));
    }
}
