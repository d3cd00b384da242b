/*
 * Stand-in for Facebook's deferred app link look-up, which would ask Facebook's servers. It answers
 * the handler on the main thread with no link (null), unless a test's own call has given it one
 * with setDeferredTargetUri; a given link is answered once.
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private static Uri deferredTargetUri;

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        Log.i("AppLinkData", "fetchDeferredAppLinkData for " + context.getPackageName());
        // The answer comes from the static field set by setDeferredTargetUri, with no network
        // request, unlike the Facebook SDK, which asks Facebook's servers.
        Uri uri = deferredTargetUri;
        deferredTargetUri = null;
        AppLinkData data = uri == null ? null : new AppLinkData(uri);
        new Handler(Looper.getMainLooper()).post(() -> handler.onDeferredAppLinkDataFetched(data));
    }

    /** Test hook: the link the next look-up answers with. */
    public static void setDeferredTargetUri(Uri uri) {
        deferredTargetUri = uri;
    }

    @Override
    public String toString() {
        return "AppLinkData{" + targetUri + "}";
    }
}
