// Stand-in for the Kakao game SDK's recommended friend list answer (com.kakao.game.response
// .ExtendedFriendsResponse).
package com.kakao.game.response;

import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.response.model.ExtendedFriendInfo;

import java.util.ArrayList;
import java.util.List;

public class ExtendedFriendsResponse extends FriendsResponse {
    private final List<ExtendedFriendInfo> extendedFriendInfoList;

    public ExtendedFriendsResponse(int totalCount, List<ExtendedFriendInfo> extendedFriendInfoList) {
        super(totalCount, new ArrayList<FriendInfo>(extendedFriendInfoList));
        this.extendedFriendInfoList = extendedFriendInfoList;
    }

    public List<ExtendedFriendInfo> getExtendedFriendInfoList() {
        return extendedFriendInfoList;
    }
}
