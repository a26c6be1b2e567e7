package com.teltarix.webstore;

import com.teltarix.KGObject;
import com.teltarix.Logger;
import com.teltarix.util.json.JSONObject;

/**
 * Represents a order information of product.
 */
public class KGOrder extends KGObject {

	private static final String TAG = "KGOrder";
	public static final String ITEM_ID = "itemId";
	public static final String ITEM_COUNT = "itemCount";
	public static final String TRANSACTION_ID = "transactionId";
	public static final String PURCHASE_TOKEN = "purchaseToken";

	private static final long serialVersionUID = -5684282654915236764L;

	/**
	 * Missing string fields are stored as "", so their getters return "" rather than null.
	 * itemCount is stored as received and may be null.
	 */
	public KGOrder(JSONObject map) {
		put(ITEM_ID, checkNull(map.get(ITEM_ID)));
		put(ITEM_COUNT, map.get(ITEM_COUNT));
		put(TRANSACTION_ID, checkNull(map.get(TRANSACTION_ID)));
		put(PURCHASE_TOKEN, checkNull(map.get(PURCHASE_TOKEN)));
	}

	/**
	 * A present value that is not a String throws ClassCastException here, which fails the
	 * constructor.
	 */
	private String checkNull(Object data) {
		if(data == null) {
			return "";
		}

		return (String)data;
	}

	/**
	 * Returns the product identifier.
	 *
	 * @return the product identifier
	 */
	public String getItemId() {
		return (String) get(ITEM_ID);
	}

	/**
	 * Returns the purchase quantity.
	 *
	 * @return the purchase quantity
	 */
	public int getItemCount() {
		// Returns 0 when itemCount is absent or not a Number, after logging the error.
		try {
			return ((Number) get(ITEM_COUNT)).intValue();
		} catch(Exception e) {
			Logger.e(TAG, e.toString(), e);
			return 0;
		}
	}

	/**
	 * Returns the transaction identification number.
	 *
	 * @return the transaction identification number
	 */
	public String getTransactionId() {
		return (String) get(TRANSACTION_ID);
	}

	/**
	 * Returns the purchase token.
	 *
	 * @return the purchase token
	 */
	public String getPurchaseToken() {
		return (String) get(PURCHASE_TOKEN);
	}
}
