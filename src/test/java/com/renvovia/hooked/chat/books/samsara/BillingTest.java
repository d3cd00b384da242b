/*
 * Robolectric tests of the activity's billing calls against a test BillingClient whose products,
 * payment behaviour and connections the tests control through static calls. Each test resets that
 * store and lists three products. billingActivity launches the activity, passes the ids and types
 * through InitSku, and idles so the asynchronous setup and detail queries finish. The assertions
 * read the messages sent to Unity for prices, purchase results, closed orders and errors.
 */
package com.renvovia.hooked.chat.books.samsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

public class BillingTest extends UnityHostTest {

    @Before
    public void store() throws Exception {
        // The store is static, so it is reset before each test to keep products and purchases from
        // one test out of the next.
        BillingClient.reset();
        BillingClient.addProduct("gems_100", "inapp", "$0.99", "USD");
        BillingClient.addProduct("gems_500", "inapp", "$4.99", "USD");
        BillingClient.addProduct("vip_month", "subs", "$9.99", "USD");
    }

    private static UnityPlayerActivity billingActivity() {
        UnityPlayerActivity activity = launch(launcherIntent());
        activity.InitSku(new String[] { "gems_100", "gems_500", "vip_month" }, new String[] { "inapp", "inapp", "subs" });
        // Without idling, the setup and detail replies would still be queued when the test
        // continues.
        idle();
        return activity;
    }

    @Test
    public void initSkuSendsPriceLinePerProductOfEachType() {
        billingActivity();
        List<String> prices = unity("GetPriceCurrency");
        // One price message per type, inapp before subs, following the first-seen order of the
        // types given to InitSku. Each line reads id#price#currency.
        assertEquals(2, prices.size());
        assertTrue(prices.get(0), prices.get(0).endsWith(":\ngems_100#$0.99#USD\ngems_500#$4.99#USD\n"));
        assertTrue(prices.get(1), prices.get(1).endsWith(":\nvip_month#$9.99#USD\n"));
        // At setup the subscription count is logged as 0.
        assertTrue(logs("Samsara").contains("有效订阅数:0(无有效订阅)"));
    }

    @Test
    public void paidPurchaseIsSentRecordedAndClosedByConsumeInventory() {
        // setPaysFlows(true) makes launched flows end in a paid purchase. Without it they fail
        // with code 1, as the unpaid test shows.
        BillingClient.setPaysFlows(true);
        UnityPlayerActivity activity = billingActivity();
        activity.GooglePay("gems_100", "order-1");
        // The order is recorded per product as soon as the flow is launched, before the purchase
        // comes back.
        assertEquals("order-1", activity.getOrder("gems_100"));
        idle();

        String result = unity("GooglePayResult").get(0);
        // The result starts with the package name and a JSON part, and ends with the order, the
        // product and the Normal marker.
        assertTrue(result, result.startsWith(PACKAGE + "_###_{"));
        assertTrue(result, result.endsWith("_###_order-1_###_gems_100_###_Normal"));
        assertTrue(unity("UploadOrderNumberError").isEmpty());
        assertEquals(Boolean.TRUE, PurchaseRecords.records.get("order-1"));

        // An order number that was never recorded closes nothing.
        activity.consumeInventory("unknown-order");
        idle();
        assertTrue(unity("PayCloseOrder").isEmpty());
        activity.consumeInventory("order-1");
        idle();
        // Closing sends notClose with the order and product, and removes the product's pending
        // order, so QueryOrder finds nothing unfinished.
        assertEquals(Collections.singletonList("order-1_###_gems_100_###_notClose"), unity("PayCloseOrder"));
        assertNull(activity.getOrder("gems_100"));
        activity.QueryOrder();
        assertTrue(unity("NotifyUnfinishedOrder").isEmpty());
    }

    @Test
    public void purchaseOfEarlierOrderReportsOrderNumberMismatch() {
        BillingClient.setPaysFlows(true);
        UnityPlayerActivity activity = billingActivity();
        activity.GooglePay("gems_100", "order-8");
        activity.GooglePay("gems_500", "order-9");
        idle();
        // Two launches before idling yield a single mismatch message, listing order-9 first and
        // order-8 second.
        assertEquals(Collections.singletonList("order-9#order-8#onPurchaseSuccess"), unity("UploadOrderNumberError"));
    }

    @Test
    public void subscriptionIsAcknowledgedAndStaysActive() {
        BillingClient.setPaysFlows(true);
        UnityPlayerActivity activity = billingActivity();
        activity.GooglePay("vip_month", "order-7");
        idle();
        activity.consumeInventory("order-7");
        idle();
        // A subscription is acknowledged rather than consumed, yet its close message has the same
        // form.
        assertEquals(Collections.singletonList("order-7_###_vip_month_###_notClose"), unity("PayCloseOrder"));

        // A second InitSku reconnects, and the log now counts the acknowledged subscription as
        // active.
        activity.InitSku(new String[] { "vip_month" }, new String[] { "subs" });
        idle();
        assertTrue(logs("Samsara").contains("有效订阅数:1(具备有效订阅)"));
    }

    @Test
    public void unpaidFlowFailsWithItsCodeAndUnknownProductIsAnError() {
        UnityPlayerActivity activity = billingActivity();
        activity.GooglePay("gems_100", "order-2");
        idle();
        // Without setPaysFlows the flow fails, and GooglePayFailed carries the response code 1.
        assertEquals(Collections.singletonList("1"), unity("GooglePayFailed"));
        assertTrue(unity("GooglePayResult").isEmpty());

        activity.GooglePay("not_on_sale", "order-3");
        // A product with no queried details produces GooglePayError with an empty argument and no
        // flow.
        assertEquals(Collections.singletonList(""), unity("GooglePayError"));
    }

    @Test
    public void unfinishedOrderIsRetriedAndBlocksNewPurchase() {
        BillingClient.setPaysFlows(true);
        // The first activity buys and is destroyed without any close, leaving order-4 owned and
        // unconsumed in the store.
        ActivityController<UnityPlayerActivity> first = Robolectric.buildActivity(UnityPlayerActivity.class, launcherIntent()).setup();
        first.get().InitSku(new String[] { "gems_100" }, new String[] { "inapp" });
        idle();
        first.get().GooglePay("gems_100", "order-4");
        idle();
        first.pause().stop().destroy();

        UnityPlayerActivity activity = billingActivity();
        activity.QueryOrder();
        // The retry is read at index 1, after the result of the original purchase.
        String retry = unity("GooglePayResult").get(1);
        assertTrue(retry, retry.endsWith("_###_order-4_###_gems_100_###_Retry"));
        // NotifyUnfinishedOrder is sent with an empty argument while order-4 is still open.
        assertEquals(Collections.singletonList(""), unity("NotifyUnfinishedOrder"));

        activity.GooglePay("gems_500", "order-5");
        idle();
        // While order-4 is unfinished, a new purchase produces no third result, a second
        // unfinished notice, and no order recorded for gems_500.
        assertEquals(2, unity("GooglePayResult").size());
        assertEquals(2, unity("NotifyUnfinishedOrder").size());
        assertNull(activity.getOrder("gems_500"));
    }

    @Test
    public void droppedServiceIsReportedAndDestroyReleasesConnection() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class, launcherIntent()).setup();
        controller.get().InitSku(new String[] { "gems_100" }, new String[] { "inapp" });
        idle();
        // dropConnections makes the store report a disconnect, which the activity logs.
        BillingClient.dropConnections();
        idle();
        assertTrue(logs("Samsara").contains("onBillingServiceDisconnected"));

        controller.get().InitSku(new String[] { "gems_100" }, new String[] { "inapp" });
        idle();
        // After a second InitSku the connection is back and the count is 0. Destroying the
        // activity releases the client, so the count becomes -1.
        assertEquals(0, BillingManager.getInstance().countActiveSubscriptions(controller.get()));
        controller.pause().stop().destroy();
        assertEquals(-1, BillingManager.getInstance().countActiveSubscriptions(controller.get()));
    }
}
