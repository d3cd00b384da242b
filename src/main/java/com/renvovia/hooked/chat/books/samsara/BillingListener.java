/*
 * Turns billing callbacks into calls on the owning UnityPlayerActivity and messages to the Unity
 * object NativeReceiver. Setup triggers a subscription check, and a product query becomes one
 * price string. A completed purchase has its order number resolved, is recorded in PurchaseRecords
 * and is reported to Unity, while consume and acknowledge report the purchase status. Failures and
 * errors first clear the activity's pending order, then notify Unity.
 */
package com.renvovia.hooked.chat.books.samsara;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

class BillingListener extends BillingCallback
{
    final UnityPlayerActivity activity;
    BillingListener(UnityPlayerActivity activity)
    {
        this.activity = activity;
    }

    /**
     * The passed flag is not read, so checkSubscriptions runs after every setup callback,
     * successful or not.
     */
    @Override
    public void onSetupFinished(boolean passed) {
        Log.d("Samsara", "onSetupSuccess");
        activity.checkSubscriptions();
    }

    /**
     * Only logs the pending purchase's SKU and state, and returns false on both paths.
     */
    @Override
    public boolean onRecheckPurchase(String orderNo, Purchase purchase, boolean isSubscription) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("检测到未处理的订单: ");
        stringBuffer.append(String.format(Locale.getDefault(), "%s , %s", purchase.getSku(), purchase.getPurchaseState()));
        Log.d("Samsara", "onRecheck: " + stringBuffer);
        if (purchase.getSku().equals(""))
            return false;
        return false;
    }

    @Override
    public void onSkuDetailsQueried(String skuType, List<SkuDetails> skuDetailsList, boolean succeeded) {
        // A failed query ends here and sends nothing to Unity.
        if (!succeeded)
            return;
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("查询商品信息成功:\n");
        Iterator<SkuDetails> iterator = skuDetailsList.iterator();
        while (iterator.hasNext()) {
            SkuDetails skuDetails = iterator.next();
            // Each SKU adds one line of sku#price#currency after the fixed header line, so Unity
            // receives the header followed by lines like premium#$4.99#USD; an empty list sends
            // the header alone.
            stringBuffer.append(String.format(Locale.getDefault(), "%s#%s#%s", skuDetails.getSku(), skuDetails.getPrice(), skuDetails.getPriceCurrencyCode()));
            stringBuffer.append("\n");
        }
        Log.d("Samsara", "onQuerySuccess: " + stringBuffer);
        UnityPlayer.UnitySendMessage("NativeReceiver", "GetPriceCurrency", stringBuffer.toString());
    }

    /**
     * The order number from the activity's SKU lookup replaces the one passed in, and that
     * resolved number keys PurchaseRecords and goes to Unity, so the two agree.
     */
    @Override
    public boolean onPurchaseSucceeded(String orderNo, Purchase purchase, boolean isSubscription) {
        String orderNum = activity.getOrder(purchase.getSku());
        if (orderNum != null)
            orderNo = orderNum;
        Log.d("Samsara", "谷歌充值:onPurchaseSuccess: orderNum=" + orderNum);
        Log.d("Samsara", "谷歌充值:onPurchaseSuccess: centerOrderNo=" + orderNo);
        Log.d("Samsara", "谷歌充值:onPurchaseSuccess: purchase.getDeveloperPayload()=" + purchase.getDeveloperPayload());
        activity.checkOrderNumber(UnityPlayerActivity.orderId, purchase.getDeveloperPayload(), "onPurchaseSuccess");
        StringBuffer stringBuffer = new StringBuffer();
        // State 1 is Purchase.PurchaseState.PURCHASED; any other state only changes the log label,
        // and the purchase is still recorded and reported.
        if (purchase.getPurchaseState() == 1) {
            stringBuffer.append("购买成功:");
        } else {
            stringBuffer.append("暂未支付:");
        }
        stringBuffer.append(String.format(Locale.getDefault(), "%s \n", purchase.getSku()));

        Log.d("Samsara", "onPurchaseSuccess: " + stringBuffer);
        PurchaseRecords.records.put(orderNo, true);
        activity.sendPurchaseResult(purchase, "Normal", orderNo);
        if (purchase.getSku().equals(""))
            return false;
        return false;
    }

    @Override
    public void onConsumeSucceeded(Purchase purchase, String purchaseToken, boolean isSubscription) {
        super.onConsumeSucceeded(purchase, purchaseToken, isSubscription);
        Log.d("Samsara", "onConsumeSuccess: " + purchase);
        // removeOrder takes the SKU, the same key that getOrder receives in onPurchaseSucceeded;
        // acknowledgement below reports status without this removal.
        activity.removeOrder(purchase.getSku());
        activity.sendPurchaseStatus(purchase, UnityPlayerActivity.purchaseInProgress);
    }

    @Override
    public void onAcknowledgeSucceeded(Purchase purchase, boolean isSubscription) {
        super.onAcknowledgeSucceeded(purchase, isSubscription);
        Log.d("Samsara", "onAcknowledgePurchaseSuccess: " + purchase);
        activity.sendPurchaseStatus(purchase, UnityPlayerActivity.purchaseInProgress);
    }

    @Override
    public void onBillingFailed(BillingManager.BillingError billingError, int responseCode, boolean acknowledged) {
        super.onBillingFailed(billingError, responseCode, acknowledged);
        Log.e("Samsara", "onFail: " + billingError + ", responseCode = " + responseCode);
        // The pending order is cleared before Unity is told; the response code is sent as a
        // decimal string, so 3 arrives as "3".
        activity.removePendingOrder();

        UnityPlayer.UnitySendMessage("NativeReceiver", "GooglePayFailed", Integer.toString(responseCode));
    }

    @Override
    public void onBillingError(BillingManager.BillingError billingError, boolean isSubscription) {
        super.onBillingError(billingError, isSubscription);
        Log.e("Samsara", "onError");

        activity.removePendingOrder();

        // Errors reach Unity as GooglePayError with no detail in the message.
        UnityPlayer.UnitySendMessage("NativeReceiver", "GooglePayError", "");
    }

    @Override
    public void onServiceDisconnected() {
        super.onServiceDisconnected();
        // Disconnection is only logged; no reconnect or Unity message happens here.
        Log.e("Samsara", "onBillingServiceDisconnected");
    }

}
