package com.welrador.zinny.idp.kakao;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * One page of Kakao friends and the count of all of them (a map, written as JSON).
 */
public class NZKakaoFriendsResponse extends LinkedHashMap<String, Object> {

    public NZKakaoFriendsResponse(int totalCount, List<NZKakaoFriendInfo> friendInfoList) {
        put("totalCount", totalCount);
        put("friendInfoList", friendInfoList);
    }

    public int getTotalCount() {
        return (Integer) get("totalCount");
    }

    @SuppressWarnings("unchecked")
    public List<NZKakaoFriendInfo> getFriendInfoList() {
        return (List<NZKakaoFriendInfo>) get("friendInfoList");
    }
}
