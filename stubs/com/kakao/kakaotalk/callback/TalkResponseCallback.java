// Stand-in for the KakaoTalk SDK's com.kakao.kakaotalk.callback.TalkResponseCallback: the answer of
// a KakaoTalk request, which may also find the session closed, the user not signed up to the app or
// not a KakaoTalk user.
package com.kakao.kakaotalk.callback;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public abstract class TalkResponseCallback<T> extends ResponseCallback<T> {

    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onNotSignedUp();

    public abstract void onNotKakaoTalkUser();
}
