/*
 * Checks two calls Unity makes on the activity: Google sign-in, whose cancelled and successful
 * results the test feeds back by hand and reads from the Unity log, and the in-app review request.
 */
package com.renvovia.hooked.chat.books.samsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Collections;

public class SignInAndReviewTest extends UnityHostTest {

    @Test
    public void googleLoginSendsAccountOrFailureAndLogoutSignsOut() {
        UnityPlayerActivity activity = launch(launcherIntent());
        activity.googleLogin();
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // Sign-in must start for a result with request code 300; that one started intent is then
        // answered twice below.
        assertEquals(300, signIn.requestCode);

        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // A cancelled result with no data must reach Unity as exactly one GoogleLoginFailed call
        // carrying 12501.
        assertEquals(Collections.singletonList("12501"), unity("GoogleLoginFailed"));

        Intent account = new Intent().putExtra("id", "1077").putExtra("email", "reader@example.com").putExtra("displayName", "Ann Reader");
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, account);
        // The three extras must come back joined by _###_ in the order id, email, display name.
        assertEquals(Collections.singletonList("1077_###_reader@example.com_###_Ann Reader"), unity("GoogleLoginResult"));
        assertNotNull(GoogleSignIn.getLastSignedInAccount(activity));

        activity.googleLogout();
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }

    @Test
    public void requestCommentLaunchesGrantedReviewFlow() {
        UnityPlayerActivity activity = launch(launcherIntent());
        activity.requestComment();
        // The review answers are posted to the main looper, so it is drained before the logs are
        // read.
        idle();
        assertEquals(Collections.singletonList("review flow launched"), logs("ReviewManager"));
        assertTrue(logs("review").contains("Successful"));
    }
}
