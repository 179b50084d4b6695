/*
 * Parses one purchase JSON string. productId is required, and a missing one makes the constructor
 * throw JSONException. purchaseToken reads as an empty string when it is absent.
 */
package com.ixdanix.spilsdk.utils.IAP.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned purchase as the billing service describes it.
 */
public class Purchase {
	private final String mSku;
	private final String mToken;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.getString("productId");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}
}
