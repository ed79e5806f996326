package org.fenlador.carguide.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of Sku details and purchase details.
 */
public class CarInventory {
    /**
     * Both maps are keyed by SKU, so adding another entry with the same SKU replaces the earlier
     * one.
     */
    Map<String, CarSkuDetails> mSkuMap = new HashMap<String, CarSkuDetails>();
    Map<String, CarPurchase> mPurchaseMap = new HashMap<String, CarPurchase>();

    /** Returns the listing details for an in-app product. */
    public CarSkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    /** Returns purchase information for a given product, or null if there is no purchase. */
    public CarPurchase getPurchase(String sku) { return mPurchaseMap.get(sku); }

    /** Returns whether or not there exists a purchase of the given product. */
    public boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }

    /** Returns whether or not details about the given product are available. */
    public boolean hasDetails(String sku) { return mSkuMap.containsKey(sku); }

    /**
     * Erase a purchase (locally) from the inventory, given its product ID. This just
     * modifies the Inventory object locally and has no effect on the server.
     */
    public void erasePurchase(String sku) {
        // Changes only this local copy; a missing SKU is ignored.
        if (mPurchaseMap.containsKey(sku)) mPurchaseMap.remove(sku);
    }

    /** Returns a list of all owned product IDs. */
    List<String> getAllOwnedSkus() {
        // Returns a new list; changing it does not alter the inventory.
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    /** Returns a list of all owned product IDs of a given type */
    List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<String>();
        for (CarPurchase p : mPurchaseMap.values()) {
            // Purchases with a null item type throw here; matching is case-sensitive.
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        }
        return result;
    }

    /** Returns a list of all purchases. */
    List<CarPurchase> getAllPurchases() {
        return new ArrayList<CarPurchase>(mPurchaseMap.values());
    }

    void addSkuDetails(CarSkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(CarPurchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
