/*
 * Defines the hooks BillingManager calls at each billing step. Abstract ones cover setup, product
 * details, and purchases that are found or completed. Default ones only log consumption,
 * acknowledgement, failures and disconnects. The boolean results of onRecheckPurchase and
 * onPurchaseSucceeded are the only thing that makes BillingManager close a purchase. Returning
 * false leaves the purchase owned, so it is offered again by the next connection's recheck.
 */
package com.renvovia.hooked.chat.books.samsara;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * What BillingManager reports. The two boolean-returning callbacks decide whether the purchase is
 * consumed (or, for a subscription, acknowledged) at once.
 */
abstract class BillingCallback
{
    /**
     * passed is true only for an OK setup response. When it is, BillingManager follows this call
     * with the product-details query and then the purchase recheck.
     */
    public abstract void onSetupFinished(boolean passed);

    /** An owned purchase that was never consumed or acknowledged, found on connecting. */
    public abstract boolean onRecheckPurchase(String orderNo, Purchase purchase, boolean isSubscription);

    public abstract void onSkuDetailsQueried(String skuType, List<SkuDetails> skuDetailsList, boolean succeeded);

    public abstract boolean onPurchaseSucceeded(String orderNo, Purchase purchase, boolean isSubscription);

    public void onConsumeSucceeded(Purchase purchase, String purchaseToken, boolean isSubscription) {
        Log.d("BillingCallback", "consumed " + purchaseToken);
    }

    public void onAcknowledgeSucceeded(Purchase purchase, boolean isSubscription) {
        Log.d("BillingCallback", "acknowledged " + purchase.getPurchaseToken());
    }

    /** A step that billing answered with an error code; acknowledged is true for a subscription's step. */
    public void onBillingFailed(BillingManager.BillingError billingError, int responseCode, boolean acknowledged) {
        Log.d("BillingCallback", "failed " + billingError + " " + responseCode);
    }

    /** A step that could not be started. */
    public void onBillingError(BillingManager.BillingError billingError, boolean isSubscription) {
        Log.d("BillingCallback", "error " + billingError);
    }

    public void onServiceDisconnected() {
        Log.d("BillingCallback", "service disconnected");
    }
}
