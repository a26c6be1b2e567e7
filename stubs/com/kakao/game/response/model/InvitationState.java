// Stand-in for the Kakao game SDK's invitation state (com.kakao.game.response.model.InvitationState):
// a user who joined through one of my invitations.
package com.kakao.game.response.model;

public class InvitationState {
    private final long userId;
    private final String nickname;
    private final String senderRewardState;

    public InvitationState(long userId, String nickname, String senderRewardState) {
        this.userId = userId;
        this.nickname = nickname;
        this.senderRewardState = senderRewardState;
    }

    public long getUserId() {
        return userId;
    }

    public String getProfileNickname() {
        return nickname;
    }

    public String getSenderRewardState() {
        return senderRewardState;
    }
}
