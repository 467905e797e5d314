package com.QuaroVio.MiniGolfWoodlandRetreat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app as the launcher would: mvn test -Dtest=LaunchApp */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = game.get();
        System.out.println("Game screen: " + activity.getWindow().getDecorView().findFocus());
        System.out.println("User agent: " + UnityPlayerActivity.UserAgent);
        System.out.println("Advertising ID: " + UnityPlayerActivity.getGoogleAdID());
        game.pause().stop().destroy();
    }
}
