// Stand-in for the Kakao SDK's friend list answer (com.kakao.friends.response.FriendsResponse): one
// page of friends and the count of all of them.
package com.kakao.friends.response;

import com.kakao.friends.response.model.FriendInfo;

import java.util.List;

public class FriendsResponse {
    private final int totalCount;
    private final List<FriendInfo> friendInfoList;

    public FriendsResponse(int totalCount, List<FriendInfo> friendInfoList) {
        this.totalCount = totalCount;
        this.friendInfoList = friendInfoList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<FriendInfo> getFriendInfoList() {
        return friendInfoList;
    }
}
