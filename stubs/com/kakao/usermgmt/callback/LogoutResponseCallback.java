// Stand-in for the Kakao SDK's com.kakao.usermgmt.callback.LogoutResponseCallback: the answer of a logout.
package com.kakao.usermgmt.callback;

import com.kakao.network.callback.ResponseCallback;

public abstract class LogoutResponseCallback extends ResponseCallback<Long> {

    public abstract void onCompleteLogout();

    @Override
    public void onSuccess(Long userId) {
        onCompleteLogout();
    }
}
