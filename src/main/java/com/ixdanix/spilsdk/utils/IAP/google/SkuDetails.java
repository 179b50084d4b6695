/*
 * Parses one product JSON string. productId is required and throws JSONException when missing.
 */
package com.ixdanix.spilsdk.utils.IAP.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the billing service describes it.
 */
public class SkuDetails {
	private final String mSku;
	private final String mPrice;
	private final String mPriceCurrencyCode;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.getString("productId");
		// optString gives an empty string when price or price_currency_code is absent. The price
		// is kept as a string and is not turned into a number.
		mPrice = o.optString("price");
		mPriceCurrencyCode = o.optString("price_currency_code");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}
}
