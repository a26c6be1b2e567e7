// Stand-in for the Kakao SDK's com.kakao.network.callback.ResponseCallback: the answer of a Kakao request.
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

public abstract class ResponseCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onFailure(ErrorResult errorResult);
}
