/*
 * Maps products and purchases by SKU. A later entry with the same SKU replaces the earlier one.
 */
package com.ixdanix.spilsdk.utils.IAP.google;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The products and owned purchases that a query returned.
 */
public class Inventory {
	/**
	 * Keeps insertion order, so getAllProducts lists products in the order the query added them.
	 */
	private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<>();
	private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

	public List<SkuDetails> getAllProducts() {
		// Returns a new list, so changing it leaves the inventory unchanged.
		return new ArrayList<>(mSkuMap.values());
	}

	public Purchase getPurchase(String sku) {
		// Null when no purchase with this SKU was added.
		return mPurchaseMap.get(sku);
	}

	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
