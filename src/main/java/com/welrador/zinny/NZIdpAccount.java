package com.welrador.zinny;

import java.util.LinkedHashMap;

/**
 * The account an identity provider signed in: its idp code, the idp's user id and access token,
 * plus what the provider adds. It is a map, so it is sent and saved as JSON as it is.
 */
public class NZIdpAccount extends LinkedHashMap<String, Object> {

    public static NZIdpAccount createIdpAccount(String idpCode, String idpUserId, String accessToken) {
        NZIdpAccount account = new NZIdpAccount();
        account.put("idpCode", idpCode);
        account.put("idpUserId", idpUserId);
        account.put("accessToken", accessToken);
        return account;
    }

    public static NZIdpAccount createKakao2Account(String userId, String accessToken, String serviceUserId, String uuid) {
        NZIdpAccount account = createIdpAccount("kakao2", userId, accessToken);
        account.put("serviceUserId", serviceUserId);
        account.put("uuid", uuid);
        return account;
    }

    public String getIdpCode() {
        return (String) get("idpCode");
    }
}
