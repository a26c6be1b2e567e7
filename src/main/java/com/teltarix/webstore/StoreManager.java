/*
 * Runs in-app purchases against a payment server whose base URL comes from InfodeskHelper.
 * startPayment posts a readyPurchase request and shows the returned transaction page in a
 * PaymentWebDialog on the UI thread, while the calling thread waits on a MutexLock. It then asks
 * the server for the transaction and returns a KGOrder only when the status is PAID.
 * loadIncompleteOrders fetches pending purchases as KGOrder objects, and completeOrder sends a
 * consume request for one transaction and token. Every request goes through requestOpenApi as a
 * JSON POST with app secret and access token headers, and convertErrorCode maps the server's
 * status codes to the SDK's codes.
 */
package com.teltarix.webstore;

import android.app.Activity;
import android.text.TextUtils;

import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.teltarix.Logger;
import com.teltarix.core.CoreManager;
import com.teltarix.core.KGResultUtil;
import com.teltarix.infodesk.InfodeskHelper;
import com.teltarix.server.KeyBaseResult;
import com.teltarix.server.http.HttpService;
import com.teltarix.util.MutexLock;
import com.teltarix.util.json.JSONArray;
import com.teltarix.util.json.JSONObject;
import com.teltarix.util.json.JSONValue;
import com.teltarix.util.json.parser.ParseException;
import com.teltarix.web.PaymentWebDialog;
import com.teltarix.web.WebDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used for in-app purchasing.
 *
 * Status
 *     1. startPayment
 *     2. loadIncompleteOrders
 *     3. completeOrder
 */
public class StoreManager {

	private static final String TAG = "StoreManager";

	/**
	 * Shared static guard that rejects a second startPayment while one is running; every exit path
	 * of startPayment after it is set puts it back to false.
	 */
	private static boolean processFlag = false;

	/**
	 * Payment processing
	 */
	public static KGResult<KGOrder> startPayment(Activity activity, String itemId) {

		// Returns 4003 without touching the flag, so the payment already running keeps ownership
		// of it.
		if (processFlag) {
			return KGResult.getResult(4003, "payment in progress!");
		}

		processFlag = true;

		Logger.d(TAG, "startPayment");
		String url = InfodeskHelper.getGispPaymentUrl();
		Logger.d(TAG, "gispPaymentUrl: " + url);

		// The flag is cleared by hand here and after readyPurchase, because these returns happen
		// before the try/finally below.
		if (url.isEmpty()) {
			processFlag = false;
			return KGResult.getResult(4001, "url is empty!");
		}

		KGResult<String> readyPurchaseResult = readyPurchase(url, itemId);

		if (!readyPurchaseResult.isSuccess()) {
			processFlag = false;
			return KGResult.getResult(readyPurchaseResult);
		}

		// From here on, the finally block clears processFlag on every return, on a ParseException,
		// and on any other exception that escapes, such as a failed cast.
		try {

			JSONObject readyPurchase = (JSONObject) JSONValue.parse(readyPurchaseResult.getContent());
			String transactionUrl = (String) readyPurchase.get(Settings.TRANSACTION_URL);
			String transactionId = (String) readyPurchase.get(Settings.TRANSACTION_ID);
			// The base payment URL is passed along so the dialog's close URL matches the
			// redirectUrl sent in readyPurchase.
			KGResult<String> showWebViewResult = showTransactionWebView(activity, transactionUrl, url);

			if (!showWebViewResult.isSuccess()) {
				return KGResult.getResult(showWebViewResult);
			}

			// A successful dialog alone does not complete the payment; the server's transaction
			// record decides the outcome.
			KGResult<String> transactionResult = getTransaction(url, transactionId);

			if (!transactionResult.isSuccess()) {
				return KGResult.getResult(transactionResult);
			}

			JSONObject transaction = (JSONObject) JSONValue.parse(transactionResult.getContent());
			String status = (String) transaction.get(Settings.STATUS);

			// The match ignores case, so "paid" passes. A missing status or any other value, such
			// as "PENDING", gives 4001.
			if (status == null || !status.equalsIgnoreCase("PAID")) {
				return KGResult.getResult(4001, "Webview is crashed without payment completed");
			}

			// KGOrder copies itemId, itemCount, transactionId and purchaseToken from the
			// transaction JSON and turns missing string fields into empty strings.
			KGOrder order = new KGOrder(transaction);
			return KGResult.getSuccessResult(order);

		} catch (ParseException e) {
			e.printStackTrace();
			return KGResult.getResult(4001 , e.toString());
		} finally {
			processFlag = false;
		}
	}

	/**
	 * Posts to base + "/client/readyPurchase". On success, the content is expected to be a JSON
	 * object holding transactionUrl and transactionId.
	 */
	private static KGResult<String> readyPurchase(String url, String itemId) {

		String readyPurchaseUri = Settings.readyPurchaseUri;
		String readyPurchaseUrl = url + readyPurchaseUri;

		Map<String, String> header = createCommonHeader();
		String body = createReadyPurchaseBody(itemId, url);

		return requestOpenApi(readyPurchaseUrl, header, body);
	}

	private static KGResult<String> getTransaction(String url, String transactionId) {

		String transactionUri = Settings.getTransactionUri;
		String transactionUrl = url + transactionUri;

		Map<String, String> header = createCommonHeader();
		String body = createGetTransactionBody(transactionId);

		return requestOpenApi(transactionUrl, header, body);
	}

	private static String createGetTransactionBody(String transactionId) {

		Map<String, String> body = new LinkedHashMap<>();
		body.put(Settings.APP_ID, CoreManager.getInstance().getAppId());
		body.put(Settings.PLAYER_ID, CoreManager.getInstance().getPlayerId());
		body.put(Settings.TRANSACTION_ID, transactionId);

		return JSONValue.toJSONString(body);
	}

	/**
	 * The redirectUrl is base + "/client/callback", the same value showTransactionWebView hands to
	 * PaymentWebDialog as closeUrl.
	 */
	private static String createReadyPurchaseBody(String itemId, String gispPaymentUrl) {

		Map<String, String> body = new LinkedHashMap<>();
		body.put(Settings.APP_ID, CoreManager.getInstance().getAppId());
		body.put(Settings.PLAYER_ID, CoreManager.getInstance().getPlayerId());
		body.put(Settings.ITEM_ID, itemId);

		String redirectUrl = gispPaymentUrl + Settings.readyCompleteUri;
		body.put(Settings.REDIRECT_URL, redirectUrl);

		return JSONValue.toJSONString(body);
	}

	/**
	 * Turns the dialog's asynchronous callback into a synchronous return. A null activity gives
	 * 4000 and an empty URL gives 4001, and neither case opens a dialog.
	 */
	private static KGResult<String> showTransactionWebView(Activity activity, final String transactionUrl, final String gispPaymentUrl) {

		if (activity == null) {
			Logger.e(TAG, "showTransactionWebView: activity is null");
			return KGResult.getResult(4000, "activity is null");
		}

		if (TextUtils.isEmpty(transactionUrl)) {
			Logger.e(TAG, "showInAppWebView: transactionUrl is null or empty: " + transactionUrl);
			return KGResult.getResult(4001, "transactionUrl is null or empty");
		}

		if (TextUtils.isEmpty(gispPaymentUrl)) {
			Logger.e(TAG, "showInAppWebView: gispPaymentUrl is null or empty: " + gispPaymentUrl);
			return KGResult.getResult(4001, "gispPaymentUrl is null or empty");
		}

		final String closeUrl = gispPaymentUrl + Settings.readyCompleteUri;
		WebDialog.Settings.Builder settingsBuilder = new WebDialog.Settings.Builder().setFixedTitle().setFixedFontSize(true).setIsActivity(false);

		// Custom title and button colors apply only when InfodeskHelper's offWebviewTopBarYellow
		// returns true; otherwise the dialog keeps its default look.
		if (InfodeskHelper.offWebviewTopBarYellow()) {
			int bgColor = InfodeskHelper.webviewTitleBgColor();
			int txtColor = InfodeskHelper.webviewTitleTextColor();
			settingsBuilder.setTitleBackgroundColor(bgColor).setTitleTextColor(txtColor).setCloseButtonColor("grey").setPreviousButtonColor("grey");
		}

		final WebDialog.Settings settings = settingsBuilder.build();
		final MutexLock resultLock = MutexLock.createLock();

		showInAppWebView(activity, transactionUrl, closeUrl, settings, new KGResultCallback<String>() {
			@Override
			public void onResult(KGResult<String> data) {
				// The content is stored before unlock, so the waiting thread finds it set once
				// lock returns.
				resultLock.setContent(data);

				resultLock.unlock();
			}
		});

		// Blocks until the payment dialog reports a result
		resultLock.lock();

		// The cast is unchecked; the content is the KGResult<String> delivered to the callback
		// above.
		return (KGResult<String>) resultLock.getContent();
	}

	/**
	 * Reports exactly one result per dialog through the callback: onSuccess gives a success
	 * result, onCanceled 9001, onCallbackError 6106, and an exception while building or showing
	 * the dialog 4001.
	 */
	private static void showInAppWebView(final Activity activity, final String transactionUrl, final String closeUrl, final WebDialog.Settings settings, final KGResultCallback<String> callback) {

		try {

			Logger.d(TAG, "showInAppWebView: " + transactionUrl);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						PaymentWebDialog webDialog = new PaymentWebDialog(activity, transactionUrl, closeUrl, settings);

						webDialog.setListener(new PaymentWebDialog.Listener() {
							@Override
							public void onSuccess() {
								// The listener paths skip a null callback, but the catch paths
								// below pass the callback on unchecked.
								if (callback != null) {
									KGResult<String> result = KGResult.getSuccessResult();
									KGResultUtil.callbackOnUiThread(result, callback);
								}
							}

							@Override
							public void onCanceled() {
								if (callback != null) {
									KGResult<String> result = KGResult.getResult(9001);
									KGResultUtil.callbackOnUiThread(result, callback);
								}
							}

							@Override
							public void onCallbackError() {
								if (callback != null) {
									KGResult<String> result = KGResult.getResult(6106);
									KGResultUtil.callbackOnUiThread(result, callback);
								}
							}
						});
						webDialog.show();
					} catch(Exception e) {
						Logger.e(TAG, e.toString(), e);
						KGResult<String> result = KGResult.getResult(4001, e.toString());
						KGResultUtil.callbackOnUiThread(result, callback);
					}
				}
			});
		} catch(Exception e) {
			// Covers failures in scheduling the runnable itself, reported the same way as failures
			// inside it.
			Logger.e(TAG, e.toString(), e);
			KGResult<String> result = KGResult.getResult(4001, e.toString());
			KGResultUtil.callbackOnUiThread(result, callback);
		}
	}

	/**
	 * Loading of unprocessed orders. You can get an unprocessed list and related information.
	 *
	 * @return {@link KGResult} object type {@link KGOrder} list for return value
	 */
	public static KGResult<List<KGOrder>> loadIncompleteOrders() {

		Logger.d(TAG, "loadIncompleteOrders");
		String url = InfodeskHelper.getGispPaymentUrl();
		Logger.d(TAG, "gispPaymentUrl: " + url);

		if (url.isEmpty()) {
			return KGResult.getResult(4001, "url is empty!");
		}

		KGResult<String> pendingPurchasesResult = getPendingPurchases(url);
		Logger.d(TAG, "getPendingPurchases: " + pendingPurchasesResult);

		if (!pendingPurchasesResult.isSuccess()) {
			return KGResult.getResult(pendingPurchasesResult);
		}

		String pendingPurchasesStr = pendingPurchasesResult.getContent();

		try {

			// The content is parsed as a JSON array and each element is cast to JSONObject. A null
			// parse result or "[]" gives a successful empty list. itemCount is stored raw, and
			// KGOrder.getItemCount converts it later.
			JSONArray array = (JSONArray) JSONValue.parse(pendingPurchasesStr);
			List<KGOrder> orders = new ArrayList<>();

			if (array != null) {
				for (int i = 0; i < array.size(); ++i) {
					JSONObject item = (JSONObject) array.get(i);
					KGOrder order = new KGOrder(item);
					orders.add(order);
				}
			}

			return KGResult.getSuccessResult(orders);
		} catch (ParseException e) {
			e.printStackTrace();
			return KGResult.getResult(4001, e.toString());
		}
	}

	private static KGResult<String> getPendingPurchases(String url) {

		String pendingPurchasesUri = Settings.getPendingPurchasesUri;
		String pendingPurchasesUrl = url + pendingPurchasesUri;

		Map<String, String> header = createCommonHeader();
		String body = createPendingPurchasesBody();

		return requestOpenApi(pendingPurchasesUrl, header, body);
	}

	/**
	 * Only appId and playerId are sent, so the server returns pending purchases for the current
	 * player in this app.
	 */
	private static String createPendingPurchasesBody() {

		Map<String, String> body = new LinkedHashMap<>();
		body.put(Settings.APP_ID, CoreManager.getInstance().getAppId());
		body.put(Settings.PLAYER_ID, CoreManager.getInstance().getPlayerId());

		return JSONValue.toJSONString(body);
	}

	/**
	 * Confirmation of payment processing.
	 * You can finish the order processing through this function with a complete list, which you got through the {@link StoreManager#loadIncompleteOrders()} function.
	 *
	 * @param transactionId the transaction identifier to be confirmed
	 * @param purchaseToken the purchase token to be confirmed
	 * @return {@link KGResult} type object
	 */
	public static KGResult<Void> completeOrder(String transactionId, String purchaseToken) {

		Logger.d(TAG, "completeOrder: " + transactionId);

		String url = InfodeskHelper.getGispPaymentUrl();
		Logger.d(TAG, "gispPaymentUrl: " + url);

		if (url.isEmpty()) {
			return KGResult.getResult(4001, "url is empty!");
		}

		// The consume response content is discarded; only its success or error code reaches the
		// caller.
		KGResult<String> consumeResult = consume(url, transactionId, purchaseToken);
		Logger.d(TAG, "consume: " + consumeResult);

		if (!consumeResult.isSuccess()) {
			return KGResult.getResult(consumeResult);
		}

		return KGResult.getSuccessResult();
	}

	private static KGResult<String> consume(String url, String transactionId, String purchaseToken) {

		String consumeUri = Settings.consumeUri;
		String consumeUrl = url + consumeUri;

		Map<String, String> header = createCommonHeader();
		String body = createConsumeBody(transactionId, purchaseToken);

		return requestOpenApi(consumeUrl, header, body);
	}

	private static String createConsumeBody(String transactionId, String puchaseToken) {

		Map<String, String> body = new LinkedHashMap<>();
		body.put(Settings.APP_ID, CoreManager.getInstance().getAppId());
		body.put(Settings.PLAYER_ID, CoreManager.getInstance().getPlayerId());
		body.put(Settings.TRANSACTION_ID, transactionId);
		body.put(Settings.PURCHASE_TOKEN, puchaseToken);

		return JSONValue.toJSONString(body);
	}

	/**
	 * A new map is built on each call because requestOpenApi adds Content-Type to it.
	 */
	private static Map<String, String> createCommonHeader() {
		Map<String, String> data = new LinkedHashMap<>();
		data.put(Settings.APPSECRET, CoreManager.getInstance().getAppSecret());
		data.put(Settings.ZAT, CoreManager.getInstance().getAccessToken());
		return data;
	}

	/**
	 * Holds the request paths appended to the base payment URL and the JSON field names used in
	 * headers, bodies and responses.
	 */
	private static class Settings {
		private static final String readyPurchaseUri = "/client/readyPurchase";
		private static final String getTransactionUri = "/client/getTransaction";
		private static final String getPendingPurchasesUri = "/client/getPendingPurchases";
		private static final String consumeUri = "/client/consume";
		private static final String readyCompleteUri = "/client/callback";

		private static final String APPSECRET = "appSecret";

		private static final String ZAT = "zat";

		private static final String APP_ID = "appId";
		private static final String PLAYER_ID = "playerId";
		private static final String ITEM_ID = "itemId";
		private static final String TRANSACTION_ID = "transactionId";
		private static final String REDIRECT_URL = "redirectUrl";
		private static final String TRANSACTION_URL = "transactionUrl";

		private static final String STATUS = "status";

		private static final String PURCHASE_TOKEN = "purchaseToken";
	}

	/**
	 * Sends a POST through HttpService with the core activity, then rewrites the result's code
	 * with convertErrorCode. Any exception here becomes a 4001 result carrying the exception text.
	 */
	private static KGResult<String> requestOpenApi(String url, Map<String, String> headers, String body) {

		try {
			headers.put("Content-Type", "application/json;charset=UTF-8");

			KeyBaseResult<Object> data = HttpService.request(CoreManager.getInstance().getActivity(), url, "POST", headers, body, HttpService.HttpContentType.STRING);
			int errorCode = convertErrorCode(data.getCode());
			// For example, a server response of 470 becomes a result with code 6101.
			KGResult<String> result = KGResult.getResult(data).convertErrorCode(errorCode);
			return result;
		} catch(Exception e) {
			Logger.e(TAG, e.toString(), e);
			return KGResult.getResult(4001, e.toString());
		}
	}

	/**
	 * These are the status codes the payment server returns; only convertErrorCode reads them.
	 */
	private static class StoreResultCode {
		public static final int SUCCESS = 200;

		// 400
		public static final int INVALID_PARAMETER = 400;

		// 401
		public static final int AUTHENTICATION_FAILED_TOKEN = 401;

		//460
		public static final int INVALID_APP_ID = 460;

		//461
		public static final int INVALID_PLAYER_ID = 461;

		// 470
		public static final int INVALID_ITEM_ID = 470;

		// 480
		public static final int INVALID_TRANSACTION_ID = 480;

		// 481
		public static final int INVALID_PURCHASE_TOKEN = 481;

		//482
		public static final int INCOMPLETE_PAYMENT = 482;

		//483
		public static final int ALREADY_COMPLETE_ORDER = 483;

		//500
		public static final int SERVER_ERROR = 500;
	}

	/**
	 * Unlisted codes pass through unchanged, so 404 stays 404. 401, 460 and 461 all become 6100,
	 * 400 becomes 4000, 500 becomes 2002, and 200 stays 200.
	 */
	public static int convertErrorCode(int errorCode) {
		int newErrorCode = errorCode;

		switch (errorCode) {
			case StoreResultCode.SUCCESS:
				newErrorCode = 200;
				break;
			case StoreResultCode.INVALID_PARAMETER:
				newErrorCode = 4000;
				break;
			case StoreResultCode.INVALID_APP_ID:
			case StoreResultCode.INVALID_PLAYER_ID:
			case StoreResultCode.AUTHENTICATION_FAILED_TOKEN:
				newErrorCode = 6100;
				break;

			case StoreResultCode.INVALID_ITEM_ID:
				newErrorCode = 6101;
				break;

			case StoreResultCode.INVALID_TRANSACTION_ID:
				newErrorCode = 6102;
				break;
			case StoreResultCode.INVALID_PURCHASE_TOKEN:
				newErrorCode = 6103;
				break;

			case StoreResultCode.INCOMPLETE_PAYMENT:
				newErrorCode = 6104;
				break;

			case StoreResultCode.ALREADY_COMPLETE_ORDER:
				newErrorCode = 6105;
				break;

			case StoreResultCode.SERVER_ERROR:
				newErrorCode = 2002;
				break;
		}

		Logger.d(TAG, "convertErrorCode: " + errorCode + " to " + newErrorCode);

		return newErrorCode;
	}
}
