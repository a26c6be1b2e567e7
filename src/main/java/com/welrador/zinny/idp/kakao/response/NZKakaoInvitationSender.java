package com.welrador.zinny.idp.kakao.response;

import com.kakao.game.response.model.InvitationSender;

import java.util.LinkedHashMap;

/**
 * The player whose invitation I joined through (a map, written as JSON).
 */
public class NZKakaoInvitationSender extends LinkedHashMap<String, Object> {

    public NZKakaoInvitationSender(InvitationSender sender, String playerId) {
        put("userId", sender.getUserId());
        put("nickname", sender.getProfileNickname());
        put("playerId", playerId);
    }
}
