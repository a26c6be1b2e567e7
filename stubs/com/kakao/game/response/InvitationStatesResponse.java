// Stand-in for the Kakao game SDK's answer com.kakao.game.response.InvitationStatesResponse.
package com.kakao.game.response;

import com.kakao.game.response.model.InvitationState;

import java.util.List;

public class InvitationStatesResponse {
    private final List<InvitationState> invitationStates;

    public InvitationStatesResponse(List<InvitationState> invitationStates) {
        this.invitationStates = invitationStates;
    }

    public List<InvitationState> getInvitationStates() {
        return invitationStates;
    }
}
