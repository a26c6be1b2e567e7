package com.welrador.zinny.idp.kakao;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;

import java.util.List;

/**
 * KakaoTalk calls made on the user's behalf by the SDK itself.
 */
public class NZKakaoTalkAPI {
    private static final String TAG = "NZKakaoTalkAPI";

    /**
     * Adds each plus friend (ids as decimal strings). Every id is tried; the result is the first
     * failure, or success.
     */
    public static NZResult<Void> requestAddPlusFriends(List<String> plusFriendIds) {
        NZLog.d(TAG, "requestAddPlusFriends: " + plusFriendIds);

        NZResult<Void> result = NZResult.getSuccessResult();
        for (String plusFriendId : plusFriendIds) {
            NZResult<Boolean> addResult;
            try {
                addResult = NZTeltaRixAPI.requestAddPlusFriend(Integer.parseInt(plusFriendId.trim()));
            } catch (NumberFormatException e) {
                addResult = NZResult.getResult(4000, "plusFriendId is not a number: " + plusFriendId);
            }
            if (!addResult.isSuccess() && result.isSuccess()) {
                result = NZResult.getResult(addResult);
            }
        }
        return result;
    }
}
