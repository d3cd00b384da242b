/*
 * Reads the display's full real size, system bars included, because getRealMetrics is used rather
 * than the app-area metrics.
 */
package com.renvovia.hooked.chat.books.samsara;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Facts about the device's hardware.
 */
class DeviceVendor
{
    /** The screen's {width, height} in pixels. */
    static int[] getScreenSize(Context context)
    {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);
        return new int[] { dm.widthPixels, dm.heightPixels };
    }
}
