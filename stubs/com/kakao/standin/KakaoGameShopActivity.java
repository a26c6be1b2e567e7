// Stand-in for the Kakao game shop's screens that GameAPI opens: the payment screen (with an item
// code; billing, it answers unpaid unless test code set KakaoSocialStandIn.paidOrderToken) and the
// order list screen (without one), which lists the user's orders until the user leaves it.
package com.kakao.standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.kakao.game.GameAPI;
import com.kakao.gameshop.sdk.response.model.UserOrder;

public class KakaoGameShopActivity extends Activity {
    public static final String EXTRA_ITEM_CODE = "item_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra(EXTRA_ITEM_CODE)) {
            String orderToken = KakaoSocialStandIn.paidOrderToken;
            if (orderToken == null) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(GameAPI.PAYMENT_RESULT_PAID, new Intent().putExtra("order_token", orderToken));
            }
            finish();
            return;
        }

        StringBuilder orders = new StringBuilder();
        for (UserOrder order : KakaoSocialStandIn.userOrders) {
            orders.append(order.getDate()).append(' ').append(order.getItemName()).append('\n');
        }
        TextView view = new TextView(this);
        view.setText(orders);
        setContentView(view);
    }
}
