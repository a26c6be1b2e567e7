// Stand-in for the Kakao SDK's friend model (com.kakao.friends.response.model.FriendInfo): a Kakao
// friend as the stand-in's social data (com.kakao.standin.KakaoSocialStandIn) holds it.
package com.kakao.friends.response.model;

public class FriendInfo {
    private final long id;
    private final String uuid;
    private final String nickname;
    private final String thumbnailImage;

    public FriendInfo(long id, String uuid, String nickname, String thumbnailImage) {
        this.id = id;
        this.uuid = uuid;
        this.nickname = nickname;
        this.thumbnailImage = thumbnailImage;
    }

    public long getId() {
        return id;
    }

    public String getUUID() {
        return uuid;
    }

    public String getProfileNickname() {
        return nickname;
    }

    public String getProfileThumbnailImage() {
        return thumbnailImage;
    }
}
