/*
 * Handler that turns the activity's photoView 3 degrees further clockwise for each message whose
 * what is 1; other messages are ignored, so continuous spinning needs repeated sends.
 */
package com.renvovia.hooked.chat.books.samsara;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class RotationHandler extends Handler
{
    final UnityPlayerActivity activity;

    RotationHandler(UnityPlayerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1:
                ImageView photoView = activity.photoView;
                photoView.setRotation(photoView.getRotation() + 3.0f);
        }
    }
}
