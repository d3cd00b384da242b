/*
 * Drives Play Billing through one process-wide instance. Static setters hold the product ids,
 * their types, debug logging and auto-reconnect, and init builds a fresh client and connects. A
 * successful setup queries details for every configured type into the skuDetails cache, then
 * offers unclosed owned purchases to the callback; launchPurchase needs that cache filled first.
 * Purchase results arrive in onPurchasesUpdated, and whenever the callback returns true, consume
 * closes the purchase: it consumes an in-app product or acknowledges a subscription, chosen from
 * the configured types. setSkus must come before init, because both the query and the type lookup
 * read those arrays.
 */
package com.renvovia.hooked.chat.books.samsara;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The activity's wrapper over the Play Billing client: connects, queries the configured products,
 * launches purchase flows that carry the order number as the purchase's developer payload, and
 * consumes in-app products or acknowledges subscriptions, reporting each step to a BillingCallback.
 */
class BillingManager implements PurchasesUpdatedListener
{
    enum BillingError { NO_SKU_DETAILS, LAUNCH_FAILED, PURCHASE_FAILED, CONSUME_FAILED, ACKNOWLEDGE_FAILED }

    private static final String TAG = "BillingManager";
    private static boolean debug;
    private static boolean autoConnect;
    /**
     * Parallel with skuTypes, so the type of skuIds[i] is skuTypes[i]. Both start empty, so until
     * setSkus runs nothing is queried and isSubscription answers false.
     */
    private static String[] skuIds = new String[0];
    private static String[] skuTypes = new String[0];
    private static BillingManager instance;

    /**
     * Filled only by successful detail queries, keyed by product id. Entries are never removed, so
     * a reconnect overwrites them in place.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private BillingClient client;
    private BillingCallback callback;
    private Activity activity;
    /**
     * Set by each launchPurchase and read by the failure branch of onPurchasesUpdated, so a failed
     * flow is reported with the type of the most recently launched product.
     */
    private boolean purchasingSubscription;

    static void setDebug(boolean on)
    {
        debug = on;
    }

    /** Each product id with its type, inapp or subs. */
    static void setSkus(String[] ids, String[] types)
    {
        // The arrays are kept as given, not copied. Loops below stop at the shorter array, so an
        // id with no matching type is ignored.
        skuIds = ids;
        skuTypes = types;
    }

    /** Whether to reconnect by itself after the service drops. */
    static void setAutoConnect(boolean on)
    {
        autoConnect = on;
    }

    /**
     * synchronized so that concurrent first calls still end up sharing one instance.
     */
    static synchronized BillingManager getInstance()
    {
        if (instance == null)
        {
            instance = new BillingManager();
        }
        return instance;
    }

    void init(Activity activity, BillingCallback callback)
    {
        this.activity = activity;
        this.callback = callback;
        // Ending the previous client first means a repeated init never leaves two connections
        // open. Any later disconnect report from the old client is not answered with a reconnect,
        // because that listener compares its client against the current one.
        if (client != null)
        {
            client.endConnection();
        }
        client = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        connect(client);
    }

    /**
     * Only swaps the activity that consume receives during rechecks and purchase updates. The
     * client and callback stay as init set them.
     */
    BillingManager attach(Activity activity)
    {
        this.activity = activity;
        return this;
    }

    void release(Activity activity)
    {
        // Only the activity that currently owns the manager can release it, so an older activity
        // being destroyed after a newer one attached leaves the connection open. Afterwards client
        // is null, which countActiveSubscriptions reports as -1.
        if (client != null && this.activity == activity)
        {
            client.endConnection();
            client = null;
            log("released");
        }
    }

    private void connect(BillingClient billingClient)
    {
        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult result)
            {
                boolean passed = result.getResponseCode() == BillingResponseCode.OK;
                log("setup finished: " + result.getResponseCode());
                // The callback hears the outcome before any query starts. After a failed setup
                // nothing else happens until init runs again.
                callback.onSetupFinished(passed);
                if (passed)
                {
                    querySkuDetails();
                    recheckPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                log("service disconnected");
                callback.onServiceDisconnected();
                // The identity check skips reconnecting a client that init has replaced or release
                // has cleared.
                if (autoConnect && billingClient == client)
                {
                    connect(billingClient);
                }
            }
        });
    }

    private void querySkuDetails()
    {
        // LinkedHashSet gives one query per distinct type in first-seen order, so types {inapp,
        // inapp, subs} produce two queries, inapp first, then subs.
        for (String type : new LinkedHashSet<>(Arrays.asList(skuTypes)))
        {
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < skuIds.length && i < skuTypes.length; i++)
            {
                if (type.equals(skuTypes[i]))
                {
                    ids.add(skuIds[i]);
                }
            }
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(ids).setType(type).build();
            client.querySkuDetailsAsync(params, (result, list) -> {
                // A failed reply or a null list still reaches the callback, with an empty list and
                // succeeded false, and leaves the cache as it was.
                boolean succeeded = result.getResponseCode() == BillingResponseCode.OK && list != null;
                log("sku details of " + type + ": " + result.getResponseCode());
                if (succeeded)
                {
                    for (SkuDetails details : list)
                    {
                        skuDetails.put(details.getSku(), details);
                    }
                }
                callback.onSkuDetailsQueried(type, succeeded ? list : Collections.emptyList(), succeeded);
            });
        }
    }

    /** Offers owned purchases that were never consumed or acknowledged to the callback. */
    private void recheckPurchases()
    {
        for (String type : new String[] { SkuType.INAPP, SkuType.SUBS })
        {
            boolean isSubscription = SkuType.SUBS.equals(type);
            List<Purchase> owned = ownedPurchases(type);
            // A null from ownedPurchases means the query failed; it is treated as no purchases, so
            // nothing is offered for that type.
            for (Purchase purchase : owned == null ? Collections.<Purchase>emptyList() : owned)
            {
                // Acknowledged subscriptions are already closed and are skipped. Every owned
                // in-app purchase is offered, since still being owned means it was never consumed.
                if (isSubscription && purchase.isAcknowledged())
                {
                    continue;
                }
                // The purchase's developer payload is handed over as the order number.
                if (callback.onRecheckPurchase(purchase.getDeveloperPayload(), purchase, isSubscription))
                {
                    consume(activity, purchase, purchase.getDeveloperPayload());
                }
            }
        }
    }

    /** The number of owned subscriptions, -1 when they can't be queried. */
    int countActiveSubscriptions(Activity activity)
    {
        // A released client gives -1, the same as a failed query. Pending purchases are not
        // counted, because ownedPurchases keeps only PURCHASED ones, whether acknowledged or not.
        List<Purchase> subscriptions = client == null ? null : ownedPurchases(SkuType.SUBS);
        return subscriptions == null ? -1 : subscriptions.size();
    }

    void launchPurchase(Activity activity, String sku, String orderNo)
    {
        // Recorded before the details check, so even the NO_SKU_DETAILS error carries the right
        // type.
        purchasingSubscription = isSubscription(sku);
        SkuDetails details = skuDetails.get(sku);
        // Details are missing when no successful query returned this id, for example before setup
        // finishes or for an id never passed to setSkus. In that case no flow is started.
        if (details == null)
        {
            log("no details for " + sku);
            callback.onBillingError(BillingError.NO_SKU_DETAILS, purchasingSubscription);
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).setObfuscatedAccountId(orderNo).build();
        BillingResult result = client.launchBillingFlow(activity, params);
        // Only launch failures are reported here. The flow's outcome, paid or not, arrives later
        // through onPurchasesUpdated.
        if (result.getResponseCode() != BillingResponseCode.OK)
        {
            callback.onBillingFailed(BillingError.LAUNCH_FAILED, result.getResponseCode(), purchasingSubscription);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases)
    {
        log("purchases updated: " + result.getResponseCode());
        // A non-OK code, such as a cancelled flow, or a null list produces one failure report for
        // the whole update.
        if (result.getResponseCode() != BillingResponseCode.OK || purchases == null)
        {
            callback.onBillingFailed(BillingError.PURCHASE_FAILED, result.getResponseCode(), purchasingSubscription);
            return;
        }
        for (Purchase purchase : purchases)
        {
            // The type comes from the configured arrays, so a product never passed to setSkus is
            // treated as in-app and consumed.
            if (callback.onPurchaseSucceeded(purchase.getDeveloperPayload(), purchase, isSubscription(purchase.getSku())))
            {
                consume(activity, purchase, purchase.getDeveloperPayload());
            }
        }
    }

    /** Consumes an in-app product, acknowledges a subscription. */
    void consume(Activity activity, Purchase purchase, String payload)
    {
        log("closing " + purchase.getSku() + " of order " + payload);
        // Both branches report asynchronously with isSubscription fixed: true for acknowledgement,
        // false for consumption. payload is used only in the log line.
        if (isSubscription(purchase.getSku()))
        {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            client.acknowledgePurchase(params, result -> {
                if (result.getResponseCode() == BillingResponseCode.OK)
                {
                    callback.onAcknowledgeSucceeded(purchase, true);
                }
                else
                {
                    callback.onBillingFailed(BillingError.ACKNOWLEDGE_FAILED, result.getResponseCode(), true);
                }
            });
        }
        else
        {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            client.consumeAsync(params, (result, purchaseToken) -> {
                if (result.getResponseCode() == BillingResponseCode.OK)
                {
                    callback.onConsumeSucceeded(purchase, purchaseToken, false);
                }
                else
                {
                    callback.onBillingFailed(BillingError.CONSUME_FAILED, result.getResponseCode(), false);
                }
            });
        }
    }

    /** The owned in-app purchases not yet consumed, null when they can't be queried. */
    List<Purchase> queryPurchases(Activity activity)
    {
        return ownedPurchases(SkuType.INAPP);
    }

    private List<Purchase> ownedPurchases(String type)
    {
        // A synchronous query on the client, so client must already be set by init.
        Purchase.PurchasesResult result = client.queryPurchases(type);
        if (result.getResponseCode() != BillingResponseCode.OK || result.getPurchasesList() == null)
        {
            return null;
        }
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : result.getPurchasesList())
        {
            // Pending and other non-purchased states are dropped, so they are neither counted nor
            // offered for closing.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                owned.add(purchase);
            }
        }
        return owned;
    }

    private boolean isSubscription(String sku)
    {
        // The first match wins, so a duplicated id takes the type of its first occurrence.
        for (int i = 0; i < skuIds.length && i < skuTypes.length; i++)
        {
            if (skuIds[i].equals(sku))
            {
                return SkuType.SUBS.equals(skuTypes[i]);
            }
        }
        return false;
    }

    private void log(String message)
    {
        // Messages are dropped unless setDebug(true) has been called.
        if (debug)
        {
            Log.d(TAG, message);
        }
    }
}
