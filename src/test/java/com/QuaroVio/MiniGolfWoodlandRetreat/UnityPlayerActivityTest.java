/*
 * Checks UnityPlayerActivity's own wiring against the logging UnityPlayer stub: that the player is
 * the first child of the content view, that it holds focus, and that key events and pause reach
 * it. It also checks that a launch stores the ID handed out by AdvertisingIdClient. Each call the
 * stub receives is read back from ShadowLog under the tag "UnityPlayer".
 */
package com.QuaroVio.MiniGolfWoodlandRetreat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @Before
    public void runTasksInline() {
        // AsyncTask work runs inline, so anything the launch hands to AsyncTask has finished by
        // the time setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void gameScreenShowsThePlayerAndPassesItsLifecycleAndKeys() {
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = game.get();

        // assertSame proves that the very same player instance, not a wrapper, sits directly under
        // the content view.
        assertSame(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(activity.mUnityPlayer.hasFocus());
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        game.pause();

        // These are the messages the stub logged, in the order the activity called it.
        List<String> calls = ShadowLog.getLogsForTag("UnityPlayer").stream().map(log -> log.msg).collect(Collectors.toList());
        assertTrue(calls.contains("pause"));
        // Key events reach the player through injectEvent, and the stub logs each one as
        // "injectEvent " followed by the event's text.
        assertTrue(calls.stream().anyMatch(call -> call.startsWith("injectEvent KeyEvent")));
    }

    @Test
    public void launchStoresTheAdvertisingId() throws Exception {
        // Checking this before the launch shows that setup() is what fills in the ID.
        assertEquals("", UnityPlayerActivity.getGoogleAdID());
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The stub returns the same ID for the whole process, so a second call made here matches
        // the one the activity stored.
        String handedOut = AdvertisingIdClient.getAdvertisingIdInfo(MyApplication.getAppContext()).getId();
        assertEquals(handedOut, UnityPlayerActivity.getGoogleAdID());
    }
}
