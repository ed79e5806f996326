package org.fenlador.carguide.billing;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Years;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it, read from its JSON purchase data.
 * The subscription renews yearly on the day it was bought, while it is auto-renewing.
 */
public class CarPurchase {
    private static final int PURCHASE_STATE_PURCHASED = 0;

    private final String mItemType;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final boolean mAutoRenewing;

    public CarPurchase(String itemType, String jsonPurchaseData) throws JSONException {
        mItemType = itemType;
        JSONObject o = new JSONObject(jsonPurchaseData);
        mSku = o.getString("productId");
        mPurchaseTime = o.getLong("purchaseTime");
        // A missing purchaseState counts as purchased. A missing autoRenewing counts as false,
        // which makes daysRenewalFrom return -1.
        mPurchaseState = o.optInt("purchaseState", PURCHASE_STATE_PURCHASED);
        mAutoRenewing = o.optBoolean("autoRenewing");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    /** True for a subscription that is paid for (not cancelled or refunded). */
    public boolean isSubscriptionValid() {
        return CarBillingHelper.ITEM_TYPE_SUBS.equals(mItemType) && mPurchaseState == PURCHASE_STATE_PURCHASED;
    }

    /**
     * Whole days from time to the next renewal after it, or -1 when nothing renews (not
     * auto-renewing) or no time is given.
     */
    public int daysRenewalFrom(DateTime time) {
        if (time == null || !mAutoRenewing || !isSubscriptionValid()) {
            return -1;
        }
        // The purchase time is read in the caller's zone, so years and day boundaries follow that
        // zone.
        DateTime purchased = new DateTime(mPurchaseTime, time.getZone());
        // This gives the next anniversary strictly after time. Bought 1 year and 10 months
        // earlier: yearsBetween gives 1, so the renewal is at purchase plus 2 years, about 2
        // months ahead. On an anniversary day itself the result is a full year, never 0. max keeps
        // at least the first anniversary when the purchase time lies after time.
        int years = Math.max(1, Years.yearsBetween(purchased, time).getYears() + 1);
        // Counts whole days; a partial last day is dropped.
        return Days.daysBetween(time, purchased.plusYears(years)).getDays();
    }
}
