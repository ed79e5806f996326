package org.fenlador.carguide.billing;

import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.Collections;

/**
 * Talks to the app store's billing service: setup, then an inventory of the subscriptions.
 * The store is in-process and answers at once, so each call is asked on the main thread after the
 * caller's current work, and its listener is called there.
 */
public class CarBillingHelper {
    public static final String ITEM_TYPE_SUBS = InAppBillingService.ITEM_TYPE_SUBS;

    /** The store's response codes; 0 is success. */
    private static final String[] STORE_RESPONSES = {
            "OK", "User canceled", "Service unavailable", "Billing unavailable", "Item unavailable",
            "Developer error", "Error", "Item already owned", "Item not owned"};

    /** The helper's own code: the store's data could not be read. */
    public static final int HELPER_BAD_RESPONSE = -1002;

    public interface OnSetupFinishedListener {
        void onSetupFinished(CarBillingResult result);
    }

    public interface OnQueryInventoryFinishedListener {
        /** inventory is null unless result is a success. */
        void onQueryInventoryFinished(CarBillingResult result, CarInventory inventory);
    }

    /**
     * Work posted here runs after the caller's current message, and listeners are always called on
     * the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only after setup returned RESULT_OK and before dispose; queryInventoryAsync
     * requires it.
     */
    private InAppBillingService mService;
    private boolean mDisposed;

    /**
     * The array index is the response code itself, so STORE_RESPONSES must stay in code order. 7
     * gives "7:Item already owned", -1002 gives "-1002:Bad response received" and 12 gives
     * "12:Unknown".
     */
    public static String getResponseDesc(int response) {
        if (response >= 0 && response < STORE_RESPONSES.length) {
            return response + ":" + STORE_RESPONSES[response];
        }
        if (response == HELPER_BAD_RESPONSE) {
            return response + ":Bad response received";
        }
        return response + ":Unknown";
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Once disposed, this does nothing and the listener is never called.
                if (mDisposed) return;
                InAppBillingService service = InAppBillingService.getService();
                int response = service.isBillingSupported(ITEM_TYPE_SUBS);
                if (response == InAppBillingService.RESULT_OK) {
                    mService = service;
                }
                // The listener gets the store's code even when it is not OK. mService then stays
                // null, so a later queryInventoryAsync throws.
                listener.onSetupFinished(new CarBillingResult(response, null));
            }
        });
    }

    /** Owned subscriptions, and the listing of subscriptionSku. Call after a successful setup. */
    public void queryInventoryAsync(final String subscriptionSku, final OnQueryInventoryFinishedListener listener) {
        // Checked before posting, so misuse throws at the call site rather than inside the posted
        // Runnable.
        if (mService == null || mDisposed) {
            throw new IllegalStateException("Billing helper is not set up");
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDisposed) return;
                // Stays null on failure, as the listener's contract states.
                CarInventory inventory = null;
                CarBillingResult result;
                try {
                    inventory = queryInventory(subscriptionSku);
                    result = new CarBillingResult(InAppBillingService.RESULT_OK, "Inventory refresh successful.");
                } catch (CarBillingException e) {
                    result = e.getResult();
                }
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    /**
     * A single unreadable purchase or listing fails the whole inventory with HELPER_BAD_RESPONSE;
     * no item is skipped.
     */
    private CarInventory queryInventory(String subscriptionSku) throws CarBillingException {
        CarInventory inventory = new CarInventory();
        try {
            for (String data : mService.getPurchases(ITEM_TYPE_SUBS)) {
                inventory.addPurchase(new CarPurchase(ITEM_TYPE_SUBS, data));
            }
            for (String data : mService.getSkuDetails(ITEM_TYPE_SUBS, Collections.singletonList(subscriptionSku))) {
                inventory.addSkuDetails(new CarSkuDetails(data));
            }
        } catch (JSONException e) {
            throw new CarBillingException(HELPER_BAD_RESPONSE, "Error reading the store's data", e);
        }
        return inventory;
    }

    /** Stops pending calls; their listeners are not called. */
    public void dispose() {
        mDisposed = true;
        mService = null;
        // A null token removes everything posted to this helper's own handler, and no other
        // handler is affected.
        mHandler.removeCallbacksAndMessages(null);
    }
}
