/*
 * Runs a whole launch and prints each step instead of asserting. It builds the game activity,
 * reports its focused view, user agent and advertising ID, and calls startGame. It then opens and
 * closes any ad screen that was started, and finally takes the game through the end of its
 * lifecycle.
 */
package com.QuaroVio.MiniGolfWoodlandRetreat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as the launcher would, then calls startGame() as the game's scripts do:
 * mvn test -Dtest=LaunchApp -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        // This makes AsyncTask work run inline on the calling thread, so the values printed just
        // after setup() are already filled in.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = game.get();
        System.out.println("Game screen: " + activity.getWindow().getDecorView().findFocus());
        System.out.println("User agent: " + UnityPlayerActivity.UserAgent);
        System.out.println("Advertising ID: " + UnityPlayerActivity.getGoogleAdID());

        UnityPlayerActivity.startGame();
        Intent started = null;
        // This waits up to 100 × 50 ms (about 5 seconds); if no ad screen has started by then, it
        // reports that rather than failing, so a run without a reachable server still finishes.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            started = shadowOf((Application) MyApplication.getAppContext()).getNextStartedActivity();
        }
        if (started == null) {
            System.out.println("No ad screen opened; the game goes on.");
        } else {
            WebViewActivity ad = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
            WebView webView = ad.findViewById(R.id.webView);
            // The ad is handed to loadData as base64, so it has to be decoded before printing.
            byte[] html = Base64.decode(shadowOf(webView).getLastLoadData().data, Base64.DEFAULT);
            System.out.println("Ad screen shows: " + new String(html, StandardCharsets.UTF_8));
            ad.findViewById(R.id.close).performClick();
            System.out.println("Close pressed; ad screen finished: " + ad.isFinishing());
        }
        // This drives the game through pause, stop and destroy so that whatever the activity does
        // there is printed too, since ShadowLog.stream sends log output to stdout.
        game.pause().stop().destroy();
    }
}
