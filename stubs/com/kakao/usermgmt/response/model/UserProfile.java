// Stand-in for the Kakao SDK's com.kakao.usermgmt.response.model.UserProfile: the signed-in Kakao
// user's profile, as UserManagement.requestMe answers it.
package com.kakao.usermgmt.response.model;

public class UserProfile {
    private final long id;
    private final String nickname;
    private final String uuid;
    private final long serviceUserId;
    private final String profileImagePath;
    private final String thumbnailImagePath;
    private volatile boolean msgBlocked;

    public UserProfile(long id, String nickname, String uuid, long serviceUserId, String profileImagePath, String thumbnailImagePath) {
        this.id = id;
        this.nickname = nickname;
        this.uuid = uuid;
        this.serviceUserId = serviceUserId;
        this.profileImagePath = profileImagePath;
        this.thumbnailImagePath = thumbnailImagePath;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUUID() {
        return uuid;
    }

    public long getServiceUserId() {
        return serviceUserId;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    public String getThumbnailImagePath() {
        return thumbnailImagePath;
    }

    /** Whether the user blocks the game's messages; the message block dialog (GameAPI) sets it. */
    public boolean isMsgBlocked() {
        return msgBlocked;
    }

    public void setMsgBlocked(boolean msgBlocked) {
        this.msgBlocked = msgBlocked;
    }

    @Override
    public String toString() {
        return "UserProfile{id=" + id + ", nickname=" + nickname + ", uuid=" + uuid + ", serviceUserId=" + serviceUserId + "}";
    }
}
