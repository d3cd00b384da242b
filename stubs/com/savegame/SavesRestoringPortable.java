/*
 * Stand-in for the outside saves restorer that the activity calls first in onCreate; no registry
 * serves it. It only logs that it was called.
 */
package com.savegame;

import android.content.Context;
import android.util.Log;

public class SavesRestoringPortable {

    public static void DoSmth(Context context) {
        Log.i("SavesRestoringPortable", "DoSmth " + context.getPackageName());
    }
}
