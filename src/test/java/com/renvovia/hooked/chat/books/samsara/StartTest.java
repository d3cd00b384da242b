/*
 * Starts the activity the two ways Android does, from a samsara view link and from the launcher,
 * and checks what reaches Unity and the log at start. The link case checks the screen adaptation,
 * the deep link, Facebook set-up and a permission request. The launcher case holds every
 * permission and fakes the package signature and phone details first, then reads the DeviceInfo
 * JSON sent to Unity.
 */
package com.renvovia.hooked.chat.books.samsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.ViewGroup;

import com.facebook.FacebookSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;

public class StartTest extends UnityHostTest {

    @Test
    public void viewLinkLaunchAdaptsScreenSetsDeepLinkAndAsksPermissions() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("samsara://open/books/chapter7"));
        UnityPlayerActivity activity = launch(link);

        assertEquals(Collections.singletonList("DoSmth " + PACKAGE), logs("SavesRestoringPortable"));
        assertSame(activity.unityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The width is read at test time, so the expectation fits whatever display Robolectric
        // gives; only the link's last path segment, chapter7, is expected, and these must be the
        // only two Unity messages, in this order.
        assertEquals(Arrays.asList("Runner.ScreenAdapt(" + width + ")", "NativeReceiver.SetDeepLink(chapter7)"), unity());
        assertTrue(FacebookSdk.isFullyInitialized());
        assertEquals(1, logs("AppLinkData").size());
        // Nothing is granted in this test, so the activity must ask for permissions, with request
        // code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void launcherStartWithPermissionsHeldSendsDeviceInfoAtOnce() throws Exception {
        // All three permissions are held before launch, so DeviceInfo must be sent during start
        // rather than after a permission answer.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(PACKAGE).signatures =
                new Signature[] { new Signature("30820122") };
        ShadowTelephonyManager phone = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        // Two IMEIs are set; the expected uuid is the one in slot 1.
        phone.setImei(0, "356938035643809");
        phone.setImei(1, "356938035643801");
        phone.setNetworkOperatorName("Vodafone");
        phone.setSimCountryIso("gb");
        UnityPlayerActivity activity = launch(launcherIntent());

        // A launcher intent has no link, so SetDeepLink must still be called, with nothing inside
        // the brackets.
        assertEquals(Collections.singletonList(""), unity("SetDeepLink"));
        JSONObject info = new JSONObject(unity("DeviceInfo").get(0));
        assertEquals("356938035643801", info.getString("uuid"));
        assertEquals("Vodafone", info.getString("isp"));
        assertEquals("GB", info.getString("countryCode"));
        assertEquals("1.0", info.getString("versionName"));
        assertEquals(1, info.getInt("versionCode"));
        // keySign must be the Base64 of the SHA-1 digest of the signature bytes 30 82 01 22, the
        // hex given to new Signature above; Base64.DEFAULT ends with a newline, hence trim.
        byte[] sha1 = MessageDigest.getInstance("SHA").digest(new byte[] { 0x30, (byte) 0x82, 0x01, 0x22 });
        assertEquals(Base64.encodeToString(sha1, Base64.DEFAULT).trim(), info.getString("keySign"));
    }
}
