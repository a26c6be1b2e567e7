// Stand-in for the KakaoTalk SDK's chat list answer (com.kakao.kakaotalk.response.ChatListResponse).
package com.kakao.kakaotalk.response;

import com.kakao.kakaotalk.response.model.ChatInfo;

import java.util.List;

public class ChatListResponse {
    private final int totalCount;
    private final List<ChatInfo> chatInfoList;

    public ChatListResponse(int totalCount, List<ChatInfo> chatInfoList) {
        this.totalCount = totalCount;
        this.chatInfoList = chatInfoList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<ChatInfo> getChatInfoList() {
        return chatInfoList;
    }
}
