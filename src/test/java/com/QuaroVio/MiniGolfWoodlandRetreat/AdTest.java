/*
 * Robolectric tests that run the game's ad flow against a local AdServer, which the app reaches
 * through the JVM's HTTPS proxy settings. Before each test, a fresh server on a free port is
 * started, the proxy properties are pointed at it, and UnityPlayerActivity is launched.
 * startGameAndOpenAd then calls startGame, waits for the activity it starts, and builds that
 * WebViewActivity so the tests can inspect the request the server recorded and the page shown. The
 * last test swaps in its own server to check that a failed or malformed answer yields no ad
 * content.
 */
package com.QuaroVio.MiniGolfWoodlandRetreat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;

import example.adserver.AdServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    private AdServer adServer;

    @Before
    public void launchGameWithAdServer() throws Exception {
        // Port 0 lets the system pick a free port for the proxy socket, and port() reports which
        // one it chose.
        adServer = new AdServer(0);
        useProxyPort(adServer.port());
        // This must come before setup() so that any AsyncTask work started while the activity
        // launches runs at once on this thread and has finished when setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    @After
    public void stopAdServer() {
        adServer.stop();
        // These are cleared so that later tests in the same JVM do not send HTTPS traffic to a
        // proxy port that is now closed.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private static void useProxyPort(int port) {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    /**
     * Robolectric only records the intents passed to startActivity, so this polls up to 200 times
     * at 25 ms (about 5 seconds) for one to appear, then builds WebViewActivity from it by hand.
     */
    private WebViewActivity startGameAndOpenAd() throws InterruptedException {
        UnityPlayerActivity.startGame();
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(25);
            started = shadowOf((Application) MyApplication.getAppContext()).getNextStartedActivity();
        }
        assertNotNull("no ad screen was started", started);
        return Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
    }

    @Test
    public void startGameShowsTheAdMadeForThisScreen() throws Exception {
        WebViewActivity ad = startGameAndOpenAd();

        DisplayMetrics screen = MyApplication.getAppContext().getResources().getDisplayMetrics();
        // Index 0 is the first ad request that this test's fresh server received.
        Map<String, String> asked = adServer.requests.get(0);
        assertEquals(MyApplication.getAppContext().getPackageName(), asked.get("package"));
        assertEquals(UnityPlayerActivity.UserAgent, asked.get("ua"));
        assertEquals(UnityPlayerActivity.getGoogleAdID(), asked.get("gaid"));
        // This guards against both sides being empty, which would let the equality above pass
        // without any ID being sent.
        assertTrue(!asked.get("gaid").isEmpty());
        assertEquals(String.valueOf(screen.widthPixels), asked.get("width"));
        assertEquals(String.valueOf(screen.heightPixels), asked.get("height"));

        WebView webView = ad.findViewById(R.id.webView);
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        ShadowWebView.LoadData loaded = shadowOf(webView).getLastLoadData();
        // The ad's colour values such as #1b5e20 contain '#', which loadData would otherwise read
        // as the start of a URL fragment and so cut the page short; base64 avoids that.
        assertEquals("the ad's # colours need base64", "base64", loaded.encoding);
        String html = new String(Base64.decode(loaded.data, Base64.DEFAULT), StandardCharsets.UTF_8);
        // The page shown must be exactly the "content" string that was taken out of the server's
        // JSON and passed along in the intent.
        assertEquals(ad.getIntent().getStringExtra("content"), html);
        // The server sizes its div from the width and height query values, so a 480x800 screen
        // would give "width:480px;height:800px" here.
        assertTrue(html, html.contains("width:" + screen.widthPixels + "px;height:" + screen.heightPixels + "px"));
    }

    @Test
    public void closeFinishesTheAdScreen() throws Exception {
        WebViewActivity ad = startGameAndOpenAd();
        ad.findViewById(R.id.close).performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void noAdWithoutContentFromTheServer() throws Exception {
        String[] answer = new String[2];
        // This overrides handle so every request is answered with whatever status and body answer
        // holds at that moment; the array lets the test change them after the lambda has captured
        // it.
        AdServer server = new AdServer(0) {
            @Override
            protected void handle(HttpExchange exchange) throws IOException {
                send(exchange, Integer.parseInt(answer[0]), answer[1]);
            }
        };
        // This repoints the proxy at the new server while the @Before server keeps running unused;
        // @After stops only that one, so this test stops its own server below.
        useProxyPort(server.port());

        answer[0] = "500";
        answer[1] = "{\"content\": \"<p>ad</p>\"}";
        // A status other than 200 gives an empty result even when the body holds a "content" key.
        assertEquals("", UnityPlayerActivity.getAdsContent());
        answer[0] = "200";
        answer[1] = "{\"ad\": \"<p>ad</p>\"}";
        // A status of 200 without a "content" key also gives an empty result.
        assertEquals("", UnityPlayerActivity.getAdsContent());

        // Once the server is stopped the proxy port refuses connections, and getAdsContent still
        // returns an empty string rather than throwing.
        server.stop();
        assertEquals("no server", "", UnityPlayerActivity.getAdsContent());
    }
}
