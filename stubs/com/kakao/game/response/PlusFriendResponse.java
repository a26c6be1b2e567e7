// Stand-in for the Kakao game SDK's answer com.kakao.game.response.PlusFriendResponse.
package com.kakao.game.response;

public class PlusFriendResponse {
    private final boolean friend;

    public PlusFriendResponse(boolean friend) {
        this.friend = friend;
    }

    public boolean isFriend() {
        return friend;
    }
}
