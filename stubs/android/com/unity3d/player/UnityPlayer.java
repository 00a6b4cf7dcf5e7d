// Stand-in for the Unity engine's player view (the engine cannot be had here): a plain panel that
// shows the player's state, remembers the activity hosting it (currentActivity) and takes
// pause, resume and quit.
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    private final TextView state;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setBackgroundColor(Color.BLACK);
        state = new TextView(activity);
        state.setTextColor(Color.WHITE);
        state.setGravity(Gravity.CENTER);
        state.setText("Unity player: running");
        addView(state, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void pause() {
        state.setText("Unity player: paused");
    }

    public void resume() {
        state.setText("Unity player: running");
    }

    public void quit() {
        state.setText("Unity player: quit");
    }
}
