// Stand-in for the Kakao game SDK's invitation event (com.kakao.game.response.model.InvitationEvent).
package com.kakao.game.response.model;

public class InvitationEvent {
    private final int id;
    private final boolean enabled;
    private final long startsAt;
    private final long endsAt;
    private final int maxSenderRewardsCount;
    private final String senderReward;
    private final String receiverReward;
    private final String invitationUrl;
    private final int totalReceiversCount;

    public InvitationEvent(int id, boolean enabled, long startsAt, long endsAt, int maxSenderRewardsCount,
            String senderReward, String receiverReward, String invitationUrl, int totalReceiversCount) {
        this.id = id;
        this.enabled = enabled;
        this.startsAt = startsAt;
        this.endsAt = endsAt;
        this.maxSenderRewardsCount = maxSenderRewardsCount;
        this.senderReward = senderReward;
        this.receiverReward = receiverReward;
        this.invitationUrl = invitationUrl;
        this.totalReceiversCount = totalReceiversCount;
    }

    public int getId() {
        return id;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public long getStartsAt() {
        return startsAt;
    }

    public long getEndsAt() {
        return endsAt;
    }

    public int getMaxSenderRewardsCount() {
        return maxSenderRewardsCount;
    }

    public String getSenderReward() {
        return senderReward;
    }

    public String getReceiverReward() {
        return receiverReward;
    }

    public String getInvitationUrl() {
        return invitationUrl;
    }

    public int getTotalReceiversCount() {
        return totalReceiversCount;
    }
}
