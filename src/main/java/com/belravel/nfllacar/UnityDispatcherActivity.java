/*
 * Hosts the Unity player. Each lifecycle callback is logged and forwarded to the inherited
 * mUnityPlayer, and two public methods let Unity scripts exit the app and start native services.
 */
package com.belravel.nfllacar;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class UnityDispatcherActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("UnityActivity: ", "OnCreate");
        // Window features must be requested before super.onCreate sets up the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBX_8888);
    }

    @Override
    protected void onDestroy() {
        Log.d("UnityActivity: ", "OnDestroy");
        // The player is quit before the superclass tears down the activity.
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d("UnityActivity: ", "OnPause");
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    // Called from Unity to leave the AR experience
    public void quitUnityActivity() {
        Log.d("Unity", "Unity Activity Exited!");
        UnityPlayer.currentActivity.moveTaskToBack(true);
        // Killing the process ends the whole app, not only this activity, after its task has been
        // sent to the back.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // Called from Unity to start a native service, e.g. analytics
    public void startIntent(Intent intent) {
        UnityPlayer.currentActivity.startService(intent);
    }
}
