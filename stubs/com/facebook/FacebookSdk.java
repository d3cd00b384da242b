/*
 * Stand-in for the Facebook SDK's set-up calls: the served SDK would call Facebook's servers, so
 * these only record the settings they are given.
 */
package com.facebook;

import android.util.Log;

public final class FacebookSdk {

    private static boolean advertiserIDCollectionEnabled;
    private static boolean debugEnabled;
    private static boolean autoInitEnabled;
    private static boolean fullyInitialized;

    private FacebookSdk() {
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIDCollectionEnabled = enabled;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static void fullyInitialize() {
        fullyInitialized = true;
        Log.i("FacebookSdk", "fullyInitialize: advertiserIDCollection=" + advertiserIDCollectionEnabled
                + ", debug=" + debugEnabled + ", autoInit=" + autoInitEnabled);
    }

    public static boolean isFullyInitialized() {
        return fullyInitialized;
    }
}
