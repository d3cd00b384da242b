/*
 * Runnable that resolves the domain with CdnResolver and sends the result to NativeReceiver as
 * GetCdnIP; any exception ends the run without a message to Unity.
 */
package com.renvovia.hooked.chat.books.samsara;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

class CdnIpFetcher implements Runnable
{
    final UnityPlayerActivity activity;
    final String domain;

    CdnIpFetcher(UnityPlayerActivity activity, String domain)
    {
        this.activity = activity;
        this.domain = domain;
    }

    @Override
    public void run()
    {
        try
        {
            String ip = CdnResolver.resolve(domain);
            Log.d("Samsara", "cdnIP=" + ip);
            UnityPlayer.UnitySendMessage("NativeReceiver", "GetCdnIP", ip);
        }
        catch (Exception e)
        {

        }
    }
}
