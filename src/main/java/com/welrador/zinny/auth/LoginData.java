package com.welrador.zinny.auth;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the platform answers to a login: playerId, accessToken, firstLogin; for a restricted
 * player (462) restrReason, restrMessage, restrEndTime (epoch ms) and restrDay (negative: forever).
 */
public class LoginData extends LinkedHashMap<String, Object> {

    public LoginData(Map<String, Object> content) {
        if (content != null) {
            putAll(content);
        }
    }
}
