package org.fenlador.carguide.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store lists it, read from its JSON details.
 */
public class CarSkuDetails {
    private final String mSku;

    public CarSkuDetails(String jsonSkuDetails) throws JSONException {
        // Only productId is read. If it is missing, the JSONException makes CarBillingHelper
        // report HELPER_BAD_RESPONSE.
        mSku = new JSONObject(jsonSkuDetails).getString("productId");
    }

    public String getSku() {
        return mSku;
    }
}
