// Stand-in for the Kakao game shop's answer com.kakao.gameshop.sdk.response.UserOrderListResponse.
package com.kakao.gameshop.sdk.response;

import com.kakao.gameshop.sdk.response.model.UserOrder;

import java.util.List;

public class UserOrderListResponse {
    private final List<UserOrder> userOrderList;

    public UserOrderListResponse(List<UserOrder> userOrderList) {
        this.userOrderList = userOrderList;
    }

    public List<UserOrder> getUserOrderList() {
        return userOrderList;
    }
}
