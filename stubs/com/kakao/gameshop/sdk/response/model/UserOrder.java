// Stand-in for the Kakao game shop's order (com.kakao.gameshop.sdk.response.model.UserOrder): an
// order as the shop server would list it, kept as its named text fields.
package com.kakao.gameshop.sdk.response.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserOrder {
    private final Map<String, String> fields;

    public UserOrder(Map<String, String> fields) {
        this.fields = new LinkedHashMap<String, String>(fields);
    }

    public String getTradeNo() {
        return fields.get("tradeNo");
    }

    public String getAccountId() {
        return fields.get("accountId");
    }

    public String getDeviceType() {
        return fields.get("deviceType");
    }

    public String getDeveloperPayload() {
        return fields.get("developerPayload");
    }

    public String getServiceUserId() {
        return fields.get("serviceUserId");
    }

    /** The order date, yyyyMMdd, which the date filter of the order list compares. */
    public String getDate() {
        return fields.get("date");
    }

    public String getOrderId() {
        return fields.get("orderId");
    }

    public String getOrderStatus() {
        return fields.get("orderStatus");
    }

    public String getOrderAmount() {
        return fields.get("orderAmount");
    }

    public String getCancelTime() {
        return fields.get("cancelTime");
    }

    public String getApprovalTime() {
        return fields.get("approvalTime");
    }

    public String getItemCode() {
        return fields.get("itemCode");
    }

    public String getItemName() {
        return fields.get("itemName");
    }

    public String getItemId() {
        return fields.get("itemId");
    }

    public String getGcenterAppId() {
        return fields.get("gCenterAppId");
    }

    public String getCapriAppId() {
        return fields.get("capriAppId");
    }

    public String getUserId() {
        return fields.get("userId");
    }

    public String getClientId() {
        return fields.get("clientId");
    }

    public String getPayId() {
        return fields.get("payId");
    }

    public String getOrderToken() {
        return fields.get("orderToken");
    }
}
