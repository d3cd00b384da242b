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
            // Any exception is swallowed, so Unity gets no GetCdnIP message when resolution fails.
            String r = CdnResolver.resolve(domain);
            Log.d("Samsara", "cdnIP=" + r);
            UnityPlayer.UnitySendMessage("NativeReceiver", "GetCdnIP", r);
        }
        catch (Exception e)
        {

        }
    }
}
