// Stand-in for the Kakao game SDK's recommended friend (com.kakao.game.response.model
// .ExtendedFriendInfo).
package com.kakao.game.response.model;

import com.kakao.friends.response.model.FriendInfo;

public class ExtendedFriendInfo extends FriendInfo {
    public ExtendedFriendInfo(long id, String uuid, String nickname, String thumbnailImage) {
        super(id, uuid, nickname, thumbnailImage);
    }
}
