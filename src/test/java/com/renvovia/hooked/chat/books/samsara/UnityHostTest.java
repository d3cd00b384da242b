/*
 * Base for the activity tests: runs them under Robolectric, starts UnityPlayerActivity through its
 * whole start-up and drains the main looper, then reads what reached Unity from Robolectric's
 * captured log under the Unity tag. Tests grant permissions, launch, call activity methods, idle
 * and read logs in that order; answerPermissions replays a permission answer through the
 * activity's result dispatch.
 */
package com.renvovia.hooked.chat.books.samsara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starts the activity as Android does and reads what Unity receives (the player stand-in's log). */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityHostTest {
    static final String PACKAGE = "com.renvovia.hooked.chat.books.samsara";

    /** A device always has an ANDROID_ID. */
    @Before
    public void androidId() {
        // Runs before each test, so every launch finds the same fixed id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PACKAGE);
    }

    static UnityPlayerActivity launch(Intent intent) {
        // setup() runs create, start, post-create, resume and visible; idle then runs whatever the
        // activity posted during those steps.
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs every runnable due on the main looper, so answers posted there, as BillingClient
        // posts its own, are delivered before a test reads the logs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Answers the activity's last permission request as Android does, granting or refusing all of it. */
    static void answerPermissions(Activity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting in the app as well makes later permission checks agree with the answer.
        if (granted) {
            grant(request.requestedPermissions);
        }
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Goes through the result path Activity.requestPermissions uses, so the activity's
        // onRequestPermissionsResult gets these arrays.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
    }

    /** Every message Unity received, as "object.method(text)". */
    static List<String> unity() {
        return logs("Unity");
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Keeps only NativeReceiver calls to that method and returns the text between the brackets:
     * NativeReceiver.SetDeepLink(chapter7) gives chapter7. The bracket in the prefix keeps a
     * longer method name that starts with this one from matching.
     */
    static List<String> unity(String method) {
        String call = "NativeReceiver." + method + "(";
        List<String> found = new ArrayList<>();
        for (String message : unity()) {
            if (message.startsWith(call)) {
                found.add(message.substring(call.length(), message.length() - 1));
            }
        }
        return found;
    }
}
