// Stand-in for the Kakao game SDK's chat list context com.kakao.game.GameMultichatContext.
package com.kakao.game;

import com.kakao.kakaotalk.ChatFilterBuilder;

public class GameMultichatContext {
    final ChatFilterBuilder filter;
    final int offset;
    final int limit;

    private GameMultichatContext(ChatFilterBuilder filter, int offset, int limit) {
        this.filter = filter;
        this.offset = offset;
        this.limit = limit;
    }

    public static GameMultichatContext createContext(ChatFilterBuilder filter, int offset, int limit) {
        return new GameMultichatContext(filter, offset, limit);
    }
}
