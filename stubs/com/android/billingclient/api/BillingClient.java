/*
 * Stand-in for the Play Billing client: the billing service is not rebuilt here, and the client
 * versions with Purchase.getSku() and SkuDetails are not served. One store stands behind every
 * client, as the Play account does on a device. It answers unpaid: it connects, but knows no
 * products, owns no purchases and ends every purchase flow as cancelled by the user, unless a
 * test's own call gives it products (addProduct) or has it pay launched flows (setPaysFlows).
 * Answers come on the main thread, as the real client's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<BillingClient> connected = new ArrayList<>();
    private static boolean paysFlows;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BillingClientStateListener stateListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here; Play Billing binds to the Play Store service through it.
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing, and build() checks neither this call nor a listener; Play Billing's
         * build() throws without them.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return connected.contains(this);
    }

    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        if (!connected.contains(this)) {
            connected.add(this);
        }
        // Always answers OK, even with no Play Store present; Play Billing can report a setup
        // error here.
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        connected.remove(this);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!isReady()) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails details = products.get(sku);
            if (details != null && details.getType().equals(params.getSkuType())) {
                found.add(details);
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        // No purchase screen is shown: the flow ends at once, cancelled or paid, through the
        // listener on the main looper, unlike Play Billing, which waits for the user.
        if (!paysFlows) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", activity.getPackageName())
                    .put("productId", params.skuDetails.getSku())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("developerPayload", params.obfuscatedAccountId)
                    .put("acknowledged", false);
            Purchase purchase = signed(json);
            owned.add(purchase);
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK),
                    Collections.singletonList(purchase)));
            return result(BillingResponseCode.OK);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The owned purchases of that type: in-app products until consumed, subscriptions always. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!isReady()) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (skuType.equals(typeOf(purchase))) {
                list.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), list);
    }

    /**
     * Play Billing answers SERVICE_DISCONNECTED when the client is not connected; this method and
     * acknowledgePurchase never check the connection.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = ownedWithToken(params.getPurchaseToken());
        boolean consumed = purchase != null && SkuType.INAPP.equals(typeOf(purchase));
        if (consumed) {
            owned.remove(purchase);
        }
        int code = consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(() -> listener.onConsumeResponse(result(code), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = ownedWithToken(params.getPurchaseToken());
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        if (purchase != null) {
            try {
                owned.set(owned.indexOf(purchase), signed(new JSONObject(purchase.getOriginalJson()).put("acknowledged", true)));
                code = BillingResponseCode.OK;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        int answer = code;
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(answer)));
    }

    /** Test hook: puts a product on sale. */
    public static void addProduct(String sku, String type, String price, String currencyCode) throws JSONException {
        products.put(sku, new SkuDetails(new JSONObject().put("productId", sku).put("type", type)
                .put("price", price).put("price_currency_code", currencyCode).toString()));
    }

    /** Test hook: whether launched flows end paid. */
    public static void setPaysFlows(boolean pays) {
        paysFlows = pays;
    }

    /** Test hook: the service drops every connection. */
    public static void dropConnections() {
        for (BillingClient client : new ArrayList<>(connected)) {
            connected.remove(client);
            client.mainHandler.post(client.stateListener::onBillingServiceDisconnected);
        }
    }

    /** Test hook: an empty store that answers unpaid, as at first. */
    public static void reset() {
        products.clear();
        owned.clear();
        connected.clear();
        paysFlows = false;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "response " + code);
    }

    private static String typeOf(Purchase purchase) {
        SkuDetails details = products.get(purchase.getSku());
        return details == null ? SkuType.INAPP : details.getType();
    }

    private static Purchase ownedWithToken(String token) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    /** A purchase whose signature is the digest of its JSON. */
    private static Purchase signed(JSONObject json) throws JSONException {
        String text = json.toString();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes());
            return new Purchase(text, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
