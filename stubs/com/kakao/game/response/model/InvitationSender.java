// Stand-in for the Kakao game SDK's invitation sender (com.kakao.game.response.model
// .InvitationSender): the user whose invitation I joined through.
package com.kakao.game.response.model;

public class InvitationSender {
    private final long userId;
    private final String nickname;

    public InvitationSender(long userId, String nickname) {
        this.userId = userId;
        this.nickname = nickname;
    }

    public long getUserId() {
        return userId;
    }

    public String getProfileNickname() {
        return nickname;
    }
}
