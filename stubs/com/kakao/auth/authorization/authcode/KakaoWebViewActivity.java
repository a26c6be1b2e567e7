// Stand-in for the Kakao SDK's com.kakao.auth.authorization.authcode.KakaoWebViewActivity: the
// Kakao login screen. It signs in the account set up on KakaoAccountStandIn (RESULT_OK), or is
// cancelled when there is none.
package com.kakao.auth.authorization.authcode;

import android.app.Activity;
import android.os.Bundle;

import com.kakao.standin.KakaoAccountStandIn;

public class KakaoWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(KakaoAccountStandIn.account != null ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
