/*
 * Stand-in for the Unity engine's player view, which is not rebuilt here. It is a plain view with
 * the members the activity calls; each call is logged (tag "UnityPlayer"), and every message sent to
 * the game is logged as "object.method(text)" under the tag "Unity", so a run shows what the game
 * would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Activity activity) {
        super(activity);
        setFocusable(true);
        setFocusableInTouchMode(true);
        Log.i("UnityPlayer", "created for " + activity.getClass().getSimpleName());
    }

    public static void UnitySendMessage(String object, String method, String text) {
        // Only logs. No game receives the message, unlike Unity, which delivers it to the named
        // object's method.
        Log.i("Unity", object + "." + method + "(" + text + ")");
    }

    public boolean injectEvent(InputEvent event) {
        Log.i("UnityPlayer", "injectEvent " + event);
        // Reports every event as handled without passing it anywhere.
        return true;
    }

    public void configurationChanged(Configuration configuration) {
        Log.i("UnityPlayer", "configurationChanged " + configuration.orientation);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i("UnityPlayer", "windowFocusChanged " + hasFocus);
    }

    public void start() {
        Log.i("UnityPlayer", "start");
    }

    public void resume() {
        Log.i("UnityPlayer", "resume");
    }

    public void pause() {
        Log.i("UnityPlayer", "pause");
    }

    public void stop() {
        Log.i("UnityPlayer", "stop");
    }

    public void lowMemory() {
        Log.i("UnityPlayer", "lowMemory");
    }

    public void destroy() {
        Log.i("UnityPlayer", "destroy");
    }
}
