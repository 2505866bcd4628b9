/*
 * JsBridge on an activity's WebView whose handler ignores every request without calling the
 * callback; logging is turned on after construction.
 */
package com.garbedor.widget;

import android.app.Activity;
import android.webkit.WebView;

public class WebViewBridge extends JsBridge {
    public WebViewBridge(Activity activity, WebView webView) {
        super(activity, webView, new BridgeHandler() {
            @Override
            public void request(Object msg, final BridgeCallback callback) {

            }
        });

        enableLogging();
    }
}
