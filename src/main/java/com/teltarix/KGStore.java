package com.teltarix;

import android.app.Activity;
import android.os.AsyncTask;

import com.teltarix.broker.InterfaceBrokerHandler;
import com.teltarix.log.FirebaseEvent;
import com.teltarix.manager.AsyncTaskManager;
import com.teltarix.webstore.KGOrder;
import com.teltarix.webstore.StoreManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * It is a class that manages in-game payment systems.
 */
public class KGStore {
    private static final String TAG = "KGStore";
    /**
     * Category passed to every FirebaseEvent.sendEvent in this class; the method name goes
     * alongside it as the event name.
     */
    private static final String CLASS_NAME_KEY = "KGStore";

    /**
     * Package-private entry point whose only work is registering the three broker handlers.
     */
    static void initialize() {
        initInterfaceBroker();
    }

    /**
     * Start to purchase the product.
     * @param activity The activity instance to display a dialog.
     * @param itemId The product id to be purchased.
     * @param callback The callback to be called when finished.
     */
    public static void startPayment(Activity activity, String itemId, KGResultCallback<KGOrder> callback) {
        // The StoreManager call runs in doInBackground, off the UI thread, and onPostExecute runs
        // on the main thread, so the callback is delivered there.
        AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<KGOrder>>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected KGResult<KGOrder> doInBackground(Object... params) {
                return StoreManager.startPayment(activity, itemId);
            }

            @Override
            protected void onPostExecute(KGResult<KGOrder> result) {
                // The result is delivered and the event logged only when a callback was given;
                // with a null callback the payment still runs, but nothing is reported.
                if (callback != null) {
                    callback.onResult(result);

                    FirebaseEvent.sendEvent(CLASS_NAME_KEY, "startPayment", result);
                }
            }
        });
    }

    /**
     * Load unfinished orders.
     * @param callback The callback to be called when finished.
     */
    public static void loadIncompleteOrders(KGResultCallback<List<KGOrder>> callback) {
        // Same pattern as startPayment: the load runs on a background thread, and the result is
        // reported on the main thread.
        AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<List<KGOrder>>>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected KGResult<List<KGOrder>> doInBackground(Object... params) {
                return StoreManager.loadIncompleteOrders();
            }

            @Override
            protected void onPostExecute(KGResult<List<KGOrder>> result) {
                if (callback != null) {
                    callback.onResult(result);
                    FirebaseEvent.sendEvent(CLASS_NAME_KEY, "loadIncompleteOrders", result);
                }
            }
        });
    }

    /**
     * Complete an order. <br> Invoke this to notify that the purchase has been completed to the server.
     * @param transactionID The transaction id to be completed.
     * @param purchaseToken The purchase token to be completed.
     * @param callback The callback to be called when finished.
     */
    public static void completeOrder(String transactionID, String purchaseToken, KGResultCallback<Void> callback) {
        // Same background and main-thread split as the two methods above.
        AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<Void>>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected KGResult<Void> doInBackground(Object... params) {
                return StoreManager.completeOrder(transactionID, purchaseToken);
            }

            @Override
            protected void onPostExecute(KGResult<Void> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
                // This call sits outside the null check, so the completion event is logged even
                // when callback is null, unlike in the other two methods.
                FirebaseEvent.sendEvent(CLASS_NAME_KEY, "completeOrder", result);
            }
        });
    }

    private static void initInterfaceBroker() {
        // Each handler reads its arguments by name from the request and casts them to String, so a
        // non-String value under "itemId" throws ClassCastException.
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Store.startPayment", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public KGResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                KGResult<KGOrder> result = StoreManager.startPayment(activity, (String) request.getParameter("itemId"));
                FirebaseEvent.sendEvent(CLASS_NAME_KEY, "startPayment", result);
                // On failure the error is copied into a fresh result by getResult, so the broker
                // sees the failure without typed content.
                if (result.isSuccess() == false) {
                    return KGResult.getResult(result);
                }
                // On success the order is wrapped under the "order" key; LinkedHashMap keeps the
                // insertion order for whatever reads the map.
                Map<String, KGOrder> content = new LinkedHashMap<>();
                content.put("order", result.getContent());
                return KGResult.getSuccessResult(content);

            }
        });
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Store.loadIncompleteOrders", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public KGResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                KGResult<List<KGOrder>> result = StoreManager.loadIncompleteOrders();
                FirebaseEvent.sendEvent(CLASS_NAME_KEY, "loadIncompleteOrders", result);
                if (result.isSuccess() == false) {
                    return KGResult.getResult(result);
                }
                // The list is wrapped under "orders", plural, unlike the single "order" key of
                // startPayment.
                Map<String, List<KGOrder>> content = new LinkedHashMap<>();
                content.put("orders", result.getContent());
                return KGResult.getSuccessResult(content);
            }
        });
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Store.completeOrder", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public KGResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                // Both request parameters are cast to String before the call; the parameter name
                // is "transactionId", in that case.
                KGResult<Void> result = StoreManager.completeOrder((String) request.getParameter("transactionId"), (String) request.getParameter("purchaseToken"));
                FirebaseEvent.sendEvent(CLASS_NAME_KEY, "completeOrder", result);
                if (result.isSuccess() == false) {
                    return KGResult.getResult(result);
                }
                // Completion carries no content, so success returns an empty success result.
                return KGResult.getSuccessResult();
            }
        });
    }
}
