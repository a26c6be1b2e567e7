package com.welrador.zinny.idp.kakao;

import com.kakao.friends.response.model.FriendInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Kakao friend as the engine sees it (a map, written as JSON). A friend who plays the game also
 * carries its playerId. Built back from the engine's map, only its uuid is read.
 */
public class NZKakaoFriendInfo extends LinkedHashMap<String, Object> {

    public NZKakaoFriendInfo(FriendInfo friendInfo) {
        put("id", friendInfo.getId());
        put("uuid", friendInfo.getUUID());
        put("nickname", friendInfo.getProfileNickname());
        put("thumbnailImageUrl", friendInfo.getProfileThumbnailImage());
    }

    public NZKakaoFriendInfo(FriendInfo friendInfo, String playerId) {
        this(friendInfo);
        put("playerId", playerId);
    }

    public NZKakaoFriendInfo(Map<String, Object> map) {
        super(map);
    }

    public String getUUID() {
        return (String) get("uuid");
    }

    public String getPlayerId() {
        return (String) get("playerId");
    }
}
