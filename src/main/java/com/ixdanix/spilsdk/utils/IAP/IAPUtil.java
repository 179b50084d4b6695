package com.ixdanix.spilsdk.utils.IAP;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonElement;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.config.SpilConfig;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.utils.IAP.google.IabHelper;
import com.ixdanix.spilsdk.utils.IAP.google.IabResult;
import com.ixdanix.spilsdk.utils.IAP.google.Inventory;
import com.ixdanix.spilsdk.utils.IAP.google.Purchase;
import com.ixdanix.spilsdk.utils.IAP.google.SkuDetails;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The purpose of this class is to have a central
 * code piece that takes care of supporting IAP
 * for google play
 */
public class IAPUtil {

    /**
     * Shared by every caller of this class; stays null when no Google IAP key is configured, and
     * processIAPPurchaseEvent checks for that before querying.
     */
    public static IabHelper mHelper;
    // iapPurchased event parameters per SKU, waiting for the price details of that SKU.
    private static final HashMap<String, List<HashMap<String, String>>> queuedIAPPurchasedSkus = new HashMap<>();


    /**
     * function call to initalise IAP
     * @param context
     */
    public static void initIAP(Context context) {

        // An empty key is treated the same as a missing one, so the helper is only created when a
        // non-empty key exists.
        String googleIAPKey = SpilConfig.getInstance(context).getGoogleIAPKey();
        if (googleIAPKey != null && googleIAPKey.length() > 0) {
            mHelper = new IabHelper(context, googleIAPKey);
            // Setup finishes asynchronously; a failed setup is only logged, and mHelper keeps its
            // value either way.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        LoggingUtil.d("SpilSDK-IAP: Problem setting up In-app Billing: " + result);
                    } else {
                        // Hooray, IAB is fully set up.
                        LoggingUtil.d("SpilSDK-IAP: In-app Billing is fully set up!");
                    }
                }
            });
        } else {
            LoggingUtil.e("Could not initialise Google in-app purchases library. If you're using Google in-app purchases please make sure that you fill in the googleIAPKey in the defaultGameConfig.json");
        }
    }

    /**
     * This method processes an IAP Purchase event
     * first it will add IAP details (price, currency)
     * then it will check that SpilSDK was initialised correctly for IAP
     * and that we have a SKU to retrieve IAP details for and if then sends
     * the CheckAndSendIAPEvent to SpilSDK
     * @param context
     * @param event event containing all event details
     * @param SKU the SKU of the purchased product
     */
    public static void processIAPPurchaseEvent(final Context context,final Event event, String SKU){
        LoggingUtil.d("iappurchased detected, retrieving price and currency for SKU \"" + SKU + "\"");
        HashMap<String, String> parameters = new HashMap<>();
        // Every custom data value is flattened with getAsString, so a nested object or array value
        // throws here, before the try block below can catch it.
        for(Map.Entry<String, JsonElement> entry : event.customData.entrySet()){
            parameters.put(entry.getKey(), entry.getValue().getAsString());
        }
        try {
            if (mHelper != null && SKU != null) {
                // The queue is read and written both here and in the query callback, so every
                // access holds the same lock.
                synchronized (queuedIAPPurchasedSkus) {
                    List<HashMap<String, String>> queuedEventsBySKU = queuedIAPPurchasedSkus.get(SKU);
                    if (queuedEventsBySKU == null) {
                        queuedEventsBySKU = new ArrayList<>();
                    }
                    // Several purchases of the same SKU that arrive before the query returns are
                    // kept in one list and all sent once a result comes back.
                    queuedEventsBySKU.add(parameters);
                    queuedIAPPurchasedSkus.put(SKU, queuedEventsBySKU);
                }

                final IabHelper.QueryInventoryFinishedListener queryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        if (result.isFailure()) {
                            LoggingUtil.d("SpilSDK-IAPFragment: queryAvailableProducts onQueryInventoryFinished FAILED");
                            return;
                        } else {
                            LoggingUtil.d("SpilSDK-IAPFragment: queryAvailableProducts onQueryInventoryFinished SUCCESS");
                            // A query that fails returns early and leaves the queued parameters
                            // for this SKU in place; they are only sent when a later successful
                            // query for that SKU removes them.
                            List<SkuDetails> products = inventory.getAllProducts();
                            if (products.size() > 1) {
                                LoggingUtil.e("SpilSDK-IAPFragment: Google IAP query by SKU returned more than one product, this is not supposed to happen and may cause bugs! Please inform the Spil Games SpilSDK team.");
                            }
                            for (SkuDetails product : products) {
                                List<HashMap<String, String>> queuedIAPPurchasedEvents;
                                synchronized (queuedIAPPurchasedSkus) {
                                    // Removing inside the lock hands the whole list to this
                                    // callback, so a second callback for the same SKU finds
                                    // nothing and sends no duplicates.
                                    queuedIAPPurchasedEvents = queuedIAPPurchasedSkus.remove(product.getSku());
                                }
                                if (queuedIAPPurchasedEvents != null && queuedIAPPurchasedEvents.size() > 0) {
                                    for (HashMap<String, String> paramsQueued : queuedIAPPurchasedEvents) {
                                        Event event = new Event();
                                        event.setName("iapPurchased");
                                        // Each queued purchase becomes a fresh event, because the
                                        // original event object is not kept in the queue.
                                        if (paramsQueued != null && !paramsQueued.isEmpty()) {
                                            for (Map.Entry<String, String> entry : paramsQueued.entrySet()) {
                                                event.addCustomData(entry.getKey(), entry.getValue());
                                            }
                                        }
                                        String localPrice = product.getPrice();
                                        // keep only digits and decimal separators of the formatted price
                                        if (localPrice != null && localPrice.length() > 0) {
                                            String newLocalPrice = "";
                                            for (char c : localPrice.toCharArray()) {
                                                if (Character.isDigit(c) || c == '.' || c == ',') {
                                                    // For example, "€1.234,56" becomes "1.234,56"; the
                                                    // grouping and decimal marks are kept as they are,
                                                    // and no locale conversion takes place.
                                                    newLocalPrice += c;
                                                }
                                            }
                                            localPrice = newLocalPrice;
                                        }
                                        event.addCustomData("localPrice", localPrice);
                                        event.addCustomData("localCurrency", product.getPriceCurrencyCode());

                                        // The token is only added when the inventory also holds an
                                        // owned purchase for this SKU.
                                        Purchase pur = inventory.getPurchase(product.getSku());
                                        if (pur != null) {
                                            event.addCustomData("token", pur.getToken());
                                        }

                                        checkAndSendIAPEvent(event, context);
                                    }
                                }
                            }

                        }
                    }
                };

                // This initiates a query to Google Play in order to retrieve data about
                // the in-app item currently being purchased.

                final ArrayList<String> additionalSkuList = new ArrayList<>();
                additionalSkuList.add(SKU);

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // When another async operation is already running, the query is
                            // dropped and only logged, so the queued parameters for this SKU
                            // remain queued.
                            mHelper.queryInventoryAsync(true, additionalSkuList, null, queryFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException ex) {
                            LoggingUtil.d("SpilSDK IAP: Error: " + ex.toString());
                        }
                    }
                });

            } else {
                // one of the vital variables is null, process without translation and let the Spil Backend deal with the error.
                if (mHelper == null)
                    LoggingUtil.e("SpilSDK could not retrieve localPrice and localCurrency because IAP was not initialised properly. If you're using Google in-app purchases then please make sure that you fill in the googleIAPKey in the defaultGameConfig.json");
                if (SKU == null)
                    LoggingUtil.e("SpilSDK could not retrieve localPrice and localCurrency because SKU was null.");

                // Without a helper or a SKU, the event is sent unchanged, without localPrice or
                // localCurrency.
                checkAndSendIAPEvent(event, context);
            }
        }
        catch (NullPointerException nullpointer){
            nullpointer.printStackTrace();
            LoggingUtil.w("One or more required values has a null value. Please verify that you send the correct IAP information!");
        }
    }

    /**
     * This method does a check whether the IAP Purchased event is a duplicate,
     * means it was already sent before.
     * @param event the IAP event itself
     * @param context
     */
    private static synchronized void checkAndSendIAPEvent(Event event, Context context){
        // A missing skuId or transactionId makes the equals calls below throw
        // NullPointerException.
        String SKU = event.getCustomDataAsString("skuId");
        String transactionId = event.getCustomDataAsString("transactionId");
        // check list for iapsent
        for(int i = 0; i < SpilSdk.getRecentIAPEvents().list.size(); i++){
            if(SKU.equals(SpilSdk.getRecentIAPEvents().list.get(i).getCustomDataAsString("skuId"))){
                if(transactionId.equals(SpilSdk.getRecentIAPEvents().list.get(i).getCustomDataAsString("transactionId"))){
                    LoggingUtil.i("IAP Purchased event already sent! Removing duplicate!");
                    return;
                }
            }
        }
        // sent event, add to list
        SpilSdk.getRecentIAPEvents().add(event);
        SpilSdk.getInstance(context).trackEvent(event,null);
    }
}
