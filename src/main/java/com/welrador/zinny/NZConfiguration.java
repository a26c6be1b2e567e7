/*
 * Holds the SDK settings as values fixed in the constructor, plus an enum mapping server type
 * names to constants.
 */
package com.welrador.zinny;

/**
 * The SDK settings read from the zinny_sdk_* configuration resources.
 */
public class NZConfiguration {

    /**
     * The platform server the app talks to, as zinny_sdk_server_type names it.
     */
    public enum NZServerType {
        /**
         * Each constant carries the lowercase name that fromValue matches against.
         */
        LIVE("live"), QA("qa"), SANDBOX("sandbox");

        private final String value;

        NZServerType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The type with this value (case ignored), or null. */
        public static NZServerType fromValue(String value) {
            // fromValue("Sandbox") returns SANDBOX; fromValue(null) finds no match, because
            // equalsIgnoreCase(null) is false, and returns null.
            for (NZServerType type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    private final String appId;
    private final String appSecret;
    private final NZServerType serverType;
    private final String market;
    private final String serverUrl;
    private final String appVersion;

    public NZConfiguration(String appId, String appSecret, NZServerType serverType, String market,
            String serverUrl, String appVersion) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.serverType = serverType;
        this.market = market;
        this.serverUrl = serverUrl;
        this.appVersion = appVersion;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public NZServerType getServerType() {
        return serverType;
    }

    public String getMarket() {
        return market;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getAppVersion() {
        return appVersion;
    }

    @Override
    public String toString() {
        // Lists every field except appSecret.
        return "NZConfiguration{appId=" + appId + ", serverType=" + serverType + ", market=" + market
                + ", serverUrl=" + serverUrl + ", appVersion=" + appVersion + "}";
    }
}
