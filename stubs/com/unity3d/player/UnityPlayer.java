// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer), which is not rebuilt here.
// It only notes in android.util.Log what UnityPlayerActivity hands it.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    private static final String TAG = "UnityPlayer";
    private boolean quit;

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        Log.i(TAG, "created");
    }

    public void start() { Log.i(TAG, "start"); }

    public void resume() { Log.i(TAG, "resume"); }

    public void pause() { Log.i(TAG, "pause"); }

    public void stop() { Log.i(TAG, "stop"); }

    /**
     * This only sets a flag and logs, whereas Unity's quit shuts the engine down.
     */
    public void quit() {
        quit = true;
        Log.i(TAG, "quit");
    }

    public void lowMemory() { Log.i(TAG, "lowMemory"); }

    public void configurationChanged(Configuration newConfig) { Log.i(TAG, "configurationChanged " + newConfig); }

    public void windowFocusChanged(boolean hasFocus) { Log.i(TAG, "windowFocusChanged " + hasFocus); }

    /** Takes every event until the player has quit. */
    public boolean injectEvent(InputEvent event) {
        Log.i(TAG, "injectEvent " + event + (quit ? " (not taken: quit)" : ""));
        return !quit;
    }
}
