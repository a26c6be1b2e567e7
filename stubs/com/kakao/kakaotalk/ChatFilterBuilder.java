// Stand-in for the KakaoTalk SDK's chat filter (com.kakao.kakaotalk.ChatFilterBuilder): the kinds of
// chat that a chat list asks for.
package com.kakao.kakaotalk;

import java.util.EnumSet;
import java.util.Set;

public class ChatFilterBuilder {
    public enum ChatFilter {
        MULTI
    }

    private final Set<ChatFilter> filters = EnumSet.noneOf(ChatFilter.class);

    public ChatFilterBuilder addFilter(ChatFilter filter) {
        filters.add(filter);
        return this;
    }

    public boolean contains(ChatFilter filter) {
        return filters.contains(filter);
    }
}
