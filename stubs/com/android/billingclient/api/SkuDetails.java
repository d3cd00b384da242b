/*
 * Stand-in for Play Billing's SkuDetails (the billing service is not rebuilt here; see BillingClient).
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A product on sale, read from its JSON (productId, type, price, price_currency_code). */
public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
