/*
 * Stand-in for Play Billing's AcknowledgePurchaseResponseListener (the billing service is not rebuilt here; see BillingClient).
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
