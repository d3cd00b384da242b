/*
 * Static helpers that turn a host name into an address string and read carrier, network kind,
 * country and language. Each falls back to a fixed value or null when the system service is
 * unavailable.
 */
package com.renvovia.hooked.chat.books.samsara;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

/**
 * Resolves CDN hosts and reads the network facts sent with the device info.
 */
class CdnResolver
{
    /** The host's address; throws when it can't be resolved. */
    static String resolve(String domain) throws UnknownHostException
    {
        // For a host with several addresses, getByName yields the first, so only that one is
        // returned.
        return InetAddress.getByName(domain).getHostAddress();
    }

    static String getCarrierName(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? null : tm.getNetworkOperatorName();
    }

    /** The kind of the active network (e.g. WIFI or MOBILE), NONE when there is none. */
    static String getNetworkType()
    {
        // Reads the service from the running activity rather than a passed context, so
        // UnityPlayerActivity.instance must already be set.
        ConnectivityManager cm = (ConnectivityManager) UnityPlayerActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
        {
            return "NONE";
        }
        switch (info.getType())
        {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                // Other kinds, such as ethernet, fall through to the platform's own type name.
                return info.getTypeName();
        }
    }

    /** The SIM's country, else the locale's. */
    static String getCountryCode(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        // An empty SIM code, as on a device without a SIM, falls back to the default locale's
        // country, returned as is. A SIM code is upper-cased.
        return IoUtil.isEmpty(iso) ? Locale.getDefault().getCountry() : iso.toUpperCase(Locale.US);
    }

    static String getLanguageCode()
    {
        return Locale.getDefault().getLanguage();
    }
}
