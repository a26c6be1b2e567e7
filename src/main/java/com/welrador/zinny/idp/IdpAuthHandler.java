package com.welrador.zinny.idp;

import android.app.Activity;
import android.content.Intent;

import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZResult;

/**
 * A sign-in with one identity provider. IdpAuthManager creates each handler by reflection and
 * initializes it once.
 */
public interface IdpAuthHandler {

    NZResult<Void> initialize(Activity activity);

    NZResult<NZIdpAccount> idpLogin(Activity activity);

    NZResult<NZIdpAccount> checkAuth(Activity activity, NZIdpAccount idpAccount);

    NZResult<Void> logout();

    NZResult<Void> unregister();

    NZResult<Void> onActivityResult(int requestCode, int resultCode, Intent data);

    NZResult<NZIdpAccount> onActivityResultAndIdpLogin(Activity activity, int requestCode, int resultCode, Intent data);
}
