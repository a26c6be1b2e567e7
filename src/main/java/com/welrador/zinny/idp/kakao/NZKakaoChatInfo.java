package com.welrador.zinny.idp.kakao;

import com.kakao.kakaotalk.response.model.ChatInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A KakaoTalk multi chat as the engine sees it (a map, written as JSON). Built back from the
 * engine's map, only its chatId is read.
 */
public class NZKakaoChatInfo extends LinkedHashMap<String, Object> {

    public NZKakaoChatInfo(ChatInfo chatInfo) {
        put("chatId", chatInfo.getChatId());
        put("title", chatInfo.getTitle());
        put("imageUrl", chatInfo.getImageUrl());
        put("memberCount", chatInfo.getMemberCount());
    }

    public NZKakaoChatInfo(Map<String, Object> map) {
        super(map);
    }

    public long getChatId() {
        return ((Number) get("chatId")).longValue();
    }
}
