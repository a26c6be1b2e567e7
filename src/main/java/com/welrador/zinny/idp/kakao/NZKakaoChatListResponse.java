package com.welrador.zinny.idp.kakao;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * One page of KakaoTalk multi chats and the count of all of them (a map, written as JSON).
 */
public class NZKakaoChatListResponse extends LinkedHashMap<String, Object> {

    public NZKakaoChatListResponse(int totalCount, List<NZKakaoChatInfo> chatInfoList) {
        put("totalCount", totalCount);
        put("chatInfoList", chatInfoList);
    }

    public int getTotalCount() {
        return (Integer) get("totalCount");
    }

    @SuppressWarnings("unchecked")
    public List<NZKakaoChatInfo> getChatInfoList() {
        return (List<NZKakaoChatInfo>) get("chatInfoList");
    }
}
