// Stand-in for the Kakao game shop's answer com.kakao.gameshop.sdk.response.CoinBalanceResponse.
package com.kakao.gameshop.sdk.response;

import com.kakao.gameshop.sdk.response.model.CoinBalance;

public class CoinBalanceResponse {
    private final CoinBalance coinBalance;

    public CoinBalanceResponse(CoinBalance coinBalance) {
        this.coinBalance = coinBalance;
    }

    public CoinBalance getCoinBalance() {
        return coinBalance;
    }
}
