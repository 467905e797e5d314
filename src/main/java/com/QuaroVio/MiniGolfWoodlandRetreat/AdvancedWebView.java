/*
 * A WebView that can be inflated from layout XML and whose onDestroy only calls destroy(),
 * releasing the view's native resources.
 */
package com.QuaroVio.MiniGolfWoodlandRetreat;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onDestroy() {
        destroy();
    }
}
