/*
 * Receives deferred AppLinkData, stores the target URI's last path segment in the activity's
 * deepLink field and forwards it to Unity as SetDeepLink. Null AppLinkData changes nothing and
 * sends nothing.
 */
package com.renvovia.hooked.chat.books.samsara;

import android.net.Uri;
import android.util.Log;

import com.facebook.applinks.AppLinkData;
import com.unity3d.player.UnityPlayer;

class DeepLinkHandler implements AppLinkData.CompletionHandler
{
    final UnityPlayerActivity activity;

    DeepLinkHandler(UnityPlayerActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
        Log.w("Samsara", "获得延迟深度链接appLinkData=" + appLinkData);
        if (appLinkData != null) {
            Uri uri = appLinkData.getTargetUri();
            activity.deepLink = uri.getLastPathSegment();
            // A URI without path segments yields null, which becomes the empty string, so Unity
            // gets a non-null value; a target ending in /ch5 yields ch5.
            if (activity.deepLink == null)
                activity.deepLink = "";
            Log.i("Samsara", "AppLinkData.fetchDeferredAppLinkData 延迟深度链接 = " + activity.deepLink);
            UnityPlayer.UnitySendMessage("NativeReceiver", "SetDeepLink", activity.deepLink);
        }
    }
}
