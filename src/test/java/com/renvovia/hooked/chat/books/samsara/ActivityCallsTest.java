/*
 * Robolectric tests of UnityPlayerActivity's plain native calls. Each test launches the activity
 * through UnityHostTest and checks what it produces: messages to Unity, read back with
 * unity(name), or the intents and files it creates. The tests cover the device-info report,
 * deferred deep links, sharing, the store page, saved data, CDN lookup, and forwarding of input
 * and lifecycle to the player, whose calls are read from its log tag.
 */
package com.renvovia.hooked.chat.books.samsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.facebook.applinks.AppLinkData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

public class ActivityCallsTest extends UnityHostTest {

    @Test
    public void permissionAnswerSendsDeviceInfoWithAndroidIdCutTo30Chars() throws Exception {
        UnityPlayerActivity activity = launch(launcherIntent());
        // Device info is not sent at launch; it waits for the permission answer.
        assertTrue(unity("DeviceInfo").isEmpty());
        // A 32-character id shows the cut: only the first 30 characters, ending in abcd, become
        // uuid.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef0123456789abcdef");
        answerPermissions(activity, true);

        JSONObject info = new JSONObject(unity("DeviceInfo").get(0));
        assertEquals("0123456789abcdef0123456789abcd", info.getString("uuid"));
        assertEquals("1.0", info.getString("versionName"));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, info.getInt("screenWidth"));
        // MOBILE matches the test environment's default active network, as read by
        // CdnResolver.getNetworkType.
        assertEquals("MOBILE", info.getString("netType"));
        assertTrue(info.getLong("totalMem") > 0);
    }

    @Test
    public void deferredLinkSetsItsLastSegmentOrEmptyAndNoLinkSendsNothing() {
        launch(launcherIntent());
        // Even with no deferred link, a launch sends one empty string.
        assertEquals(Collections.singletonList(""), unity("SetDeepLink"));

        ShadowLog.clear();
        AppLinkData.setDeferredTargetUri(Uri.parse("https://links.example/books/chapter9"));
        launch(launcherIntent());
        // After the clear, the expected list holds two entries: the empty one and the deferred
        // link's last path segment.
        assertEquals(Arrays.asList("", "chapter9"), unity("SetDeepLink"));

        ShadowLog.clear();
        AppLinkData.setDeferredTargetUri(Uri.parse("samsara://open"));
        launch(launcherIntent());
        // A link with no path segments yields an empty string where the segment would be.
        assertEquals(Arrays.asList("", ""), unity("SetDeepLink"));
    }

    @Test
    public void shareOpensChooserAndReportsItsResult() {
        UnityPlayerActivity activity = launch(launcherIntent());
        activity.shareUrl("https://books.example/b/1", "Read this", "42");

        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 5 is how the activity recognises the chooser's result. The third argument,
        // 42, travels as the subject extra.
        assertEquals(5, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("Share to:", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://books.example/b/1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Read this", send.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("42", send.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // A RESULT_OK from the chooser is reported to Unity as the string 1.
        assertEquals(Collections.singletonList("1"), unity("SystemShareResult"));
    }

    @Test
    public void storePageOpensMarketLinkInGivenAppAndEmptyPackageDoesNothing() {
        UnityPlayerActivity activity = launch(launcherIntent());
        activity.launchAppDetail("com.example.game", "com.android.vending");

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The market URI is built from the package id, and the intent is pinned to the given store
        // app with NEW_TASK set.
        assertEquals("market://details?id=com.example.game", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        shadowOf(activity).clearNextStartedActivities();
        // An empty package id starts nothing, even with a null store package.
        activity.launchAppDetail("", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void saveDataMergesKeysInFilesDirWithoutWritePermission() throws Exception {
        UnityPlayerActivity activity = launch(launcherIntent());
        // With no save file yet, loading gives null rather than an empty object.
        assertNull(activity.loadSaveData());

        activity.saveData("chapter", "7");
        activity.saveData("gems", "120");

        // Saves merge into one JSON object, so two keys saved separately both remain.
        JSONObject saved = new JSONObject(activity.loadSaveData());
        assertEquals(2, saved.length());
        assertEquals("7", saved.getString("chapter"));
        assertEquals("120", saved.getString("gems"));
        // The file lives under p17_save in the app's private files dir, which needs no storage
        // permission.
        assertTrue(new File(activity.getFilesDir(), "p17_save/data.txt").isFile());
    }

    @Test
    public void cdnAddressIsResolvedInBackgroundAndUnresolvableSendsNothing() throws Exception {
        UnityPlayerActivity activity = launch(launcherIntent());
        // An unparsable literal fails to resolve, and after waiting no GetCdnIP message has
        // arrived, since failures send nothing.
        activity.parseCDNIP("[::1");
        Thread.sleep(500);
        assertTrue(unity("GetCdnIP").isEmpty());

        activity.parseCDNIP("localhost");
        // Resolution runs off the calling thread, so the test polls up to 100 times at 50 ms,
        // about 5 seconds in total.
        for (int i = 0; i < 100 && unity("GetCdnIP").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(Collections.singletonList("127.0.0.1"), unity("GetCdnIP"));
    }

    @Test
    public void inputAndLifecycleAreHandedToThePlayer() {
        ActivityController<UnityPlayerActivity> controller =
                Robolectric.buildActivity(UnityPlayerActivity.class, launcherIntent()).setup();
        UnityPlayerActivity activity = controller.get();
        long now = SystemClock.uptimeMillis();
        // The same ACTION_DOWN event is handed to both the touch and the generic-motion handlers.
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 2, 0);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        // This KeyEvent constructor builds a multiple-characters event carrying the text ab.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(now, "ab", 0, 0)));
        assertTrue(activity.onTouchEvent(touch));
        assertTrue(activity.onGenericMotionEvent(touch));
        activity.onWindowFocusChanged(true);
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        controller.pause().stop().destroy();

        String calls = String.join("\n", logs("UnityPlayer"));
        // Five injected events: back down, back up, the dispatched key, the touch and the generic
        // motion. Splitting on a word gives one more piece than its occurrences, hence the minus
        // one.
        assertEquals(5, calls.split("injectEvent").length - 1);
        // onLowMemory and the critical trim level each reach lowMemory; UI_HIDDEN does not add a
        // third.
        assertEquals(2, calls.split("lowMemory").length - 1);
        // Each call is matched at a line start. configurationChanged 2 carries the value of
        // ORIENTATION_LANDSCAPE.
        for (String call : new String[] { "start", "resume", "windowFocusChanged true", "configurationChanged 2", "pause", "stop", "destroy" }) {
            assertTrue(call, calls.contains("\n" + call));
        }
    }
}
