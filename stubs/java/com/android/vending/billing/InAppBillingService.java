/*
 * Stand-in for the app store's in-app billing service (the store app's billing service that
 * CarBillingHelper talks to), which cannot be had here. A small in-process store: it lists the
 * products the app asks about and answers unpaid, with no purchase. Only a test's own call to
 * addPurchase gives it one; nothing in the app reaches that call.
 */
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class InAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    public static final String ITEM_TYPE_SUBS = "subs";

    private static final InAppBillingService sService = new InAppBillingService();

    /** Purchase data of the subscriptions bought, as JSON strings. */
    private static final List<String> sSubscriptionPurchases = new ArrayList<String>();

    private InAppBillingService() {
    }

    public static InAppBillingService getService() {
        return sService;
    }

    public int isBillingSupported(String itemType) {
        return ITEM_TYPE_SUBS.equals(itemType) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /** The listing of each product asked about, as JSON strings. */
    public List<String> getSkuDetails(String itemType, List<String> skus) throws JSONException {
        List<String> details = new ArrayList<String>();
        for (String sku : skus) {
            // Lists only productId and type. The store's own listings also give price, title and
            // description.
            details.add(new JSONObject().put("productId", sku).put("type", itemType).toString());
        }
        return details;
    }

    /** The purchase data of the products of this type that are bought, as JSON strings. */
    public List<String> getPurchases(String itemType) {
        synchronized (sSubscriptionPurchases) {
            return ITEM_TYPE_SUBS.equals(itemType)
                    ? new ArrayList<String>(sSubscriptionPurchases) : new ArrayList<String>();
        }
    }

    /** For tests only: the store sells the subscription sku, bought at purchaseTime (ms). */
    public static void addPurchase(String sku, long purchaseTime, boolean autoRenewing) throws JSONException {
        synchronized (sSubscriptionPurchases) {
            sSubscriptionPurchases.add(new JSONObject()
                    .put("orderId", "test-order-" + (sSubscriptionPurchases.size() + 1))
                    .put("productId", sku)
                    .put("purchaseTime", purchaseTime)
                    .put("purchaseState", 0)
                    .put("autoRenewing", autoRenewing)
                    .toString());
        }
    }

    /** For tests only: the store forgets every purchase, back to unpaid. */
    public static void clearPurchases() {
        synchronized (sSubscriptionPurchases) {
            sSubscriptionPurchases.clear();
        }
    }
}
