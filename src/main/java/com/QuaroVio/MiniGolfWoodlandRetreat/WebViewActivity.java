package com.QuaroVio.MiniGolfWoodlandRetreat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import java.nio.charset.StandardCharsets;

public class WebViewActivity extends Activity {

    private AdvancedWebView advancedWebView;
    private ImageView closeView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        advancedWebView = findViewById(R.id.webView);

        Intent in = getIntent();
        String content = in.getStringExtra("content");

        advancedWebView.clearCache(true);
        advancedWebView.loadData(Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");

        closeView = findViewById(R.id.close);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

     @Override
     public void onResume() {
         super.onResume();
         if (advancedWebView != null) {
             advancedWebView.onResume();
         }
     }

     @Override
     public void onPause() {
         if (advancedWebView != null) {
             advancedWebView.onPause();
         }
         super.onPause();
     }

     @Override
     public void onDestroy() {
         if (advancedWebView != null) {
             advancedWebView.onDestroy();
         }
         super.onDestroy();
     }


}
