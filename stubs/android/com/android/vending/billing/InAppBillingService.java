package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play's billing service. It answers unpaid: it knows the products that its
 * caller sets, and owns a purchase only when a test's own call adds one. Answers are the JSON
 * strings that the service gives.
 */
public class InAppBillingService {

    private static final Map<String, String> products = new LinkedHashMap<>();
    private static final Map<String, String> purchases = new LinkedHashMap<>();

    public static synchronized void setProduct(String sku, String price, String currencyCode) throws JSONException {
        products.put(sku, new JSONObject().put("productId", sku).put("price", price)
                .put("price_currency_code", currencyCode).toString());
    }

    public static synchronized void addPurchase(String sku, String purchaseToken) throws JSONException {
        purchases.put(sku, new JSONObject().put("productId", sku).put("purchaseToken", purchaseToken).toString());
    }

    /**
     * Returns plain JSON strings, while Play's service answers with a Bundle holding a response
     * code.
     */
    public static synchronized List<String> getSkuDetails(List<String> skus) {
        List<String> details = new ArrayList<>();
        for (String sku : skus) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku));
            }
        }
        return details;
    }

    public static synchronized List<String> getPurchases() {
        return new ArrayList<>(purchases.values());
    }
}
