package com.QuaroVio.MiniGolfWoodlandRetreat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    public static String UserAgent = "";

    @Override protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        WebSettings webSettings;
        // Read the default user agent without a WebView when possible, otherwise fall back to one
        try {
            Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
            constructor.setAccessible(true);
            try {
                webSettings = constructor.newInstance(this, null);
                UserAgent = webSettings.getUserAgentString();
            } finally {
                constructor.setAccessible(false);
            }
        } catch (Exception e) {
            if (Thread.currentThread().getName().equalsIgnoreCase("main")) {
                try {
                    webSettings = new WebView(this).getSettings();
                    UserAgent = webSettings.getUserAgentString();
                } catch (Exception e2) {
                }

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            WebSettings webSettings2 = new WebView(UnityPlayerActivity.this).getSettings();
                            UserAgent = webSettings2.getUserAgentString();
                        } catch (Exception e3) {
                        }
                    }
                });
            }
        }


        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        new GetGAIDTask().execute();
    }



    public static void startGame() {
        openWebView();
    }



    @Override protected void onNewIntent(Intent intent)
    {
        setIntent(intent);
    }

    @Override protected void onDestroy ()
    {
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override protected void onStart()
    {
        super.onStart();
        mUnityPlayer.start();
    }

    @Override protected void onStop()
    {
        super.onStop();
        mUnityPlayer.stop();
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }

    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)          { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)        { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event)               { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent motionEvent) { return mUnityPlayer.injectEvent(motionEvent); }


    public static class GetGAIDTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            try {
                AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(MyApplication.getAppContext());
                MyApplication.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("GoogleAdID", advertisingIdInfo.getId()).apply();
            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            }
            return null;
        }
    }

    public static void openWebView() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = getAdsContent();
                if (!content.isEmpty()) {
                    try {
                        Intent intent = new Intent(MyApplication.getAppContext(), WebViewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("content", content);
                        MyApplication.getAppContext().startActivity(intent);
                    } catch (Exception e2) {
                    }
                }
            }
        }).start();
    }

    public static String getAdsContent() {
        WindowManager wm = (WindowManager) MyApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        String q_params = "/ads/from-app?", ua = UserAgent, package_name = MyApplication.getAppContext().getPackageName(), host = "https://adserver.example";
        String url = host + q_params + "package="+package_name+"&ua="+Uri.encode(ua)+"&android_id="+getAndroidId()+"&gaid="+getGoogleAdID()+"&width="+width+"&height="+height;
        String response = getRequest(url);

        if (response.isEmpty()) {
            return "";
        }

        String content = "";

        try {
            JSONObject jObject = new JSONObject(response);

            content = jObject.getString("content");
        } catch (JSONException e) {
        }

        return content;
    }

    public static String getAndroidId() {
        try {
            return Settings.Secure.getString(MyApplication.getAppContext().getContentResolver(), "android_id");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getGoogleAdID() {
        SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE);

        return prefs.getString("GoogleAdID", "");
    }

    public static String getRequest(String url) {
        StringBuilder stringBuilder = new StringBuilder();
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.connect();
            if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                httpURLConnection.disconnect();
                return "";
            }
            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine != null) {
                        stringBuilder.append(readLine);
                    } else {
                        bufferedReader.close();
                        break;
                    }
                }
            } catch (Exception e) {
            }
        } catch (IOException e) {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            return stringBuilder.toString();
        } catch (Throwable th) {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            throw th;
        }
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
        return stringBuilder.toString();
    }

}
