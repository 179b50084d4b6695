/*
 * Tests that purchase events get the store's local price, currency and purchase token before they
 * are sent, that a repeated transaction ID is sent only once, and that events pass unchanged
 * without billing or without a SKU. purchase builds the event, and sentPurchase waits until the
 * backend has recorded it with the given transaction ID.
 */
package com.ixdanix.spilsdk;

import com.android.vending.billing.InAppBillingService;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.utils.IAP.IAPUtil;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class IAPTest extends SdkTestBase {

    private static Event purchase(String sku, String transactionId) {
        Event event = event("iapPurchased");
        event.addCustomData("skuId", sku);
        event.addCustomData("transactionId", transactionId);
        return event;
    }

    private JSONObject sentPurchase(String transactionId) throws InterruptedException {
        // Only the last iapPurchased event is checked, so waiting for an earlier transaction ID
        // passes only while nothing newer has arrived.
        waitFor(() -> received("iapPurchased") != null
                && transactionId.equals(received("iapPurchased").optJSONObject("customData").optString("transactionId")));
        return received("iapPurchased").optJSONObject("customData");
    }

    @Test
    public void purchaseIsSentWithStorePriceCurrencyAndToken() throws Exception {
        // The local price keeps the store's digits and separators but drops the currency symbol:
        // "€1.234,56" becomes "1.234,56".
        InAppBillingService.setProduct("gems_100", "€1.234,56", "EUR");
        InAppBillingService.setProduct("gems_200", "$2.99", "USD");
        // Only gems_200 has an owned purchase, so only its event carries a token.
        InAppBillingService.addPurchase("gems_200", "token-200");
        IAPUtil.mHelper = null;
        sdk.onCreate();
        assertNotNull(IAPUtil.mHelper);

        sdk.processIAPPurchaseEvent(purchase("gems_100", "t1"), "gems_100");
        JSONObject customData = sentPurchase("t1");
        assertEquals("1.234,56", customData.getString("localPrice"));
        assertEquals("EUR", customData.getString("localCurrency"));
        assertFalse(customData.has("token"));

        sdk.processIAPPurchaseEvent(purchase("gems_200", "t2"), "gems_200");
        assertEquals("token-200", sentPurchase("t2").getString("token"));

        // Sending t1 again must be dropped; awaiting t3 afterwards ensures the backend has caught
        // up before t1 is counted once.
        sdk.processIAPPurchaseEvent(purchase("gems_100", "t1"), "gems_100");
        sdk.processIAPPurchaseEvent(purchase("gems_100", "t3"), "gems_100");
        sentPurchase("t3");
        assertEquals(1, backend.received.stream().filter(e -> e.toString().contains("\"t1\"")).count());
    }

    @Test
    public void withoutIAPOrSkuTheEventIsSentUnchanged() throws Exception {
        // An empty googleIAPKey leaves the billing helper unset, so purchases skip the price
        // lookup.
        sdk.processResponseEvent(ResponseEvent.Build("{\"type\":\"config\",\"data\":{\"googleIAPKey\":\"\"}}"), null);
        IAPUtil.mHelper = null;
        sdk.onCreate();
        assertNull(IAPUtil.mHelper);
        sdk.processIAPPurchaseEvent(purchase("gems_100", "t4"), "gems_100");
        assertFalse(sentPurchase("t4").has("localPrice"));

        sdk.processResponseEvent(ResponseEvent.Build("{\"type\":\"config\",\"data\":{}}"), null);
        sdk.initIAP();
        // With billing ready but a null SKU, the price lookup is skipped as well.
        sdk.processIAPPurchaseEvent(purchase("gems_100", "t5"), null);
        assertFalse(sentPurchase("t5").has("localPrice"));
    }
}
