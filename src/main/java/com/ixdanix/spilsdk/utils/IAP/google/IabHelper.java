/*
 * Exposes billing setup and inventory queries through listeners. startSetup reports success to its
 * listener at once. queryInventoryAsync allows one query at a time, guarded by mAsyncInProgress
 * under the instance's lock. It builds an Inventory on a new thread from the purchase strings of
 * InAppBillingService and, when asked, from its product-detail strings. The result and the
 * inventory are then posted to the listener through a handler on the main looper.
 */
package com.ixdanix.spilsdk.utils.IAP.google;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONException;

import java.util.List;

/**
 * Talks to Google Play's billing service: setup, and inventory queries that run on another thread
 * and answer on the main thread, one at a time.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_BAD_RESPONSE = -1002;

	/**
	 * Bound to the main looper, so listeners run on the main thread whichever thread started the
	 * query.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Read and written only inside synchronized blocks, which makes the check-and-set in
	 * queryInventoryAsync atomic across threads.
	 */
	private boolean mAsyncInProgress = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	/**
	 * @param base64PublicKey the game's license key from the Google Play console.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		LoggingUtil.v("Called IabHelper.constructor(Context ctx, String base64PublicKey)");
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// Calls the listener synchronously, before this method returns.
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
									final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
			throws IabAsyncInProgressException {
		synchronized (this) {
			// A second query started before the first has finished its background work throws
			// instead of waiting.
			if (mAsyncInProgress) {
				throw new IabAsyncInProgressException("Can't start async operation (queryInventory) because another async operation is in progress.");
			}
			mAsyncInProgress = true;
		}
		new Thread(() -> {
			Inventory inventory = new Inventory();
			IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
			try {
				for (String purchase : InAppBillingService.getPurchases()) {
					inventory.addPurchase(new Purchase(purchase));
				}
				// Product details are fetched only when querySkuDetails is true and moreItemSkus
				// is not null.
				if (querySkuDetails && moreItemSkus != null) {
					for (String details : InAppBillingService.getSkuDetails(moreItemSkus)) {
						inventory.addSkuDetails(new SkuDetails(details));
					}
				}
			} catch (JSONException e) {
				// A malformed entry stops the loops. Entries parsed before it stay in the
				// inventory, which is still delivered along with the failure result.
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response: " + e.getMessage());
			}
			synchronized (IabHelper.this) {
				// Cleared before the post, so the listener may start a new query from its
				// callback.
				mAsyncInProgress = false;
			}
			final IabResult finalResult = result;
			mHandler.post(() -> listener.onQueryInventoryFinished(finalResult, inventory));
		}).start();
	}
}
