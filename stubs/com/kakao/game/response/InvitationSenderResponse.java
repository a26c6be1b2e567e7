// Stand-in for the Kakao game SDK's answer com.kakao.game.response.InvitationSenderResponse.
package com.kakao.game.response;

import com.kakao.game.response.model.InvitationSender;

public class InvitationSenderResponse {
    private final InvitationSender invitationSender;

    public InvitationSenderResponse(InvitationSender invitationSender) {
        this.invitationSender = invitationSender;
    }

    public InvitationSender getInvitationSender() {
        return invitationSender;
    }
}
