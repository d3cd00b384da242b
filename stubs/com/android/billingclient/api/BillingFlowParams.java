/*
 * Stand-in for Play Billing's BillingFlowParams (the billing service is not rebuilt here; see BillingClient).
 */
package com.android.billingclient.api;

/**
 * Carries a purchase flow's product and account id; build returns the builder's single instance
 * without checking it.
 */
public final class BillingFlowParams {
    SkuDetails skuDetails;
    String obfuscatedAccountId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
