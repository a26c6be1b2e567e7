package com.welrador.zinny.idp.kakao.response;

import com.kakao.game.response.model.InvitationState;

import java.util.LinkedHashMap;

/**
 * A player who joined through one of my invitations (a map, written as JSON).
 */
public class NZKakaoInvitationState extends LinkedHashMap<String, Object> {

    public NZKakaoInvitationState(InvitationState state, String playerId) {
        put("userId", state.getUserId());
        put("nickname", state.getProfileNickname());
        put("senderRewardState", state.getSenderRewardState());
        put("playerId", playerId);
    }
}
