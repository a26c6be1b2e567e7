// Stand-in for the Kakao game SDK's paging context com.kakao.game.ReachInvitableFriendContext.
package com.kakao.game;

public class ReachInvitableFriendContext {
    final int offset;
    final int limit;

    private ReachInvitableFriendContext(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    public static ReachInvitableFriendContext createContext(int offset, int limit) {
        return new ReachInvitableFriendContext(offset, limit);
    }
}
