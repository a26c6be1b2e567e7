// Stand-in for the Kakao game shop's coin balance (com.kakao.gameshop.sdk.response.model.CoinBalance).
package com.kakao.gameshop.sdk.response.model;

public class CoinBalance {
    private final int amountPaid;
    private final int amountBonus;
    private final int amountEvent;
    private final int toBeExpired;
    private final int checkExpireDay;

    public CoinBalance(int amountPaid, int amountBonus, int amountEvent, int toBeExpired, int checkExpireDay) {
        this.amountPaid = amountPaid;
        this.amountBonus = amountBonus;
        this.amountEvent = amountEvent;
        this.toBeExpired = toBeExpired;
        this.checkExpireDay = checkExpireDay;
    }

    public int getAmount() {
        return amountPaid + amountBonus + amountEvent;
    }

    public int getAmountPaid() {
        return amountPaid;
    }

    public int getAmountBonus() {
        return amountBonus;
    }

    public int getAmountEvent() {
        return amountEvent;
    }

    public int getToBeExpired() {
        return toBeExpired;
    }

    public int getCheckExpireDay() {
        return checkExpireDay;
    }
}
