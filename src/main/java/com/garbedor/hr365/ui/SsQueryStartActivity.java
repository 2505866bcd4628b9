/*
 * Runs a query flow with two web views: the visible MWebView, loaded from the intent's data URI,
 * drives a hidden WebView through bridge methods. The visible page asks the hidden one to load
 * URLs, runs scripts in it, and relays messages both ways under jsToNative and nativeToJs. The
 * hidden view reports its first full load back as loadWebFinish. A searchResult call opens
 * SsQueryResultDetailActivity with a URL and data, and most payloads from the visible page arrive
 * Base64 encoded.
 */
package com.garbedor.hr365.ui;

import android.util.Base64;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.R;
import com.garbedor.hr365.entity.GetBaseInfo;
import com.garbedor.hr365.entity.Script;
import com.garbedor.hr365.entity.WebUrl;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.ui.base.ContentLayout;
import com.garbedor.hr365.util.Logger;
import com.garbedor.widget.JsBridge;
import com.garbedor.widget.MWebView;
import com.garbedor.widget.WebViewBridge;

@ContentLayout(R.layout.activity_ss_query_start)
public class SsQueryStartActivity extends BaseRequestActivity {

    WebView hiddenWebView;

    MWebView webView;

    WebViewBridge bridgeClient;

    /**
     * Latch for loadWebFinish. It is set on the first 100% progress and never reset here, so later
     * loads of the hidden view report nothing.
     */
    boolean pageFinished = false;

    /**
     * The URL last requested through startLoadHideWeb, reported back in loadWebFinish.
     */
    String currentUrl = "";

    // the hidden web view loads pages on behalf of the visible one and relays messages
    private void initWebHide() {
        Logger.log("initWebHide");
        WebSettings mWebSettings = hiddenWebView.getSettings();

        // JavaScript and DOM storage are enabled so the scripts sent through doJsAction can run in
        // the hidden page.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);

        mWebSettings.setDomStorageEnabled(true);

        mWebSettings.setAllowFileAccess(true);

        mWebSettings.setDisplayZoomControls(false);


        hiddenWebView.setEnabled(true);
        hiddenWebView.requestFocus();
        hiddenWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        hiddenWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // report the first completed load to the visible page only once
                if (newProgress == 100) {
                    if (pageFinished) return;
                    Logger.log("onPageFinished==>" + currentUrl);
                    pageFinished = true;
                    WebUrl webUrl = new WebUrl();
                    webUrl.setUrl(currentUrl);
                    // Sends the URL stored by startLoadHideWeb, serialised as a WebUrl JSON
                    // string.
                    webView.sendData("loadWebFinish", JsonUtils.toJSONString(webUrl));
                }


                super.onProgressChanged(view, newProgress);
            }
        });
        // The bridge becomes the hidden view's WebViewClient. It is also the object that
        // executeJavascript and callHandler go through later.
        bridgeClient = new WebViewBridge(context, hiddenWebView);
        hiddenWebView.setWebViewClient(bridgeClient);

        bridgeClient.registerHandler("jsToNative", new JsBridge.BridgeHandler() {
            @Override
            public void request(Object o, JsBridge.BridgeCallback callback) {
                Logger.log("Hide web jsToNative:" + o.toString());

                // Messages from the hidden page go to the visible page as nativeToJs, unchanged
                // and not decoded.
                webView.sendData("nativeToJs", o);

            }
        });


    }

    /**
     * Decodes Base64 and builds a String with the default charset, UTF-8 on Android. It does no
     * JSON work itself; callers parse the result.
     */
    public String base64Str2Json(String data) {

        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        return new String(bytes);

    }

    @Override
    protected void initView() {


        hiddenWebView = (WebView) $(R.id.web_gone);
        webView = (MWebView) $(R.id.web);

        // The hidden view and bridgeClient are set up before the visible page loads, so they exist
        // when the page's handlers first run.
        initWebHide();

        String url = getIntent().getData().toString();

        webView.loadUrl(url);
        Logger.log("show web url is :" + url);

        webView.registerMethod("getBaseInfo", new JsBridge.BridgeHandler() {
            @Override
            public void request(Object o, JsBridge.BridgeCallback callback) {
                Logger.log("==call getBaseInfo");
                // Calls allInfo with null data, whereas the result screen answers with
                // headerAndData and its query data.
                callback.callback(GetBaseInfo.allInfo(context, null));
            }
        });

        webView.registerMethod("doJsAction", new JsBridge.BridgeHandler() {
            @Override
            public void request(Object o, JsBridge.BridgeCallback callback) {
                Logger.log("doJsAction is :" + o.toString());
                // The payload is Base64-encoded Script JSON, and its script text runs in the
                // hidden view, not the visible one.
                Script script = JsonUtils.parseObject(base64Str2Json(o.toString()), Script.class);
                Logger.log("script is :" + script.getScript());
                bridgeClient.executeJavascript(script.getScript());
            }
        });

        webView.registerMethod("searchResult", new JsBridge.BridgeHandler() {
            @Override
            public void request(Object o, JsBridge.BridgeCallback callback) {

                String webInfo = base64Str2Json(o.toString());
                Logger.log(webInfo);


                // The decoded object must carry "url" and "data"; data is passed on as a string
                // and parsed again by SsQueryResultDetailActivity.
                JSONObject data = JSON.parseObject(webInfo);


                String url = data.getString("url");
                String dataStr = data.getString("data");

                Logger.log("url:===>>>>" + url);
                Logger.log("data:==>>>>" + dataStr);

                SsQueryResultDetailActivity.start(context, url, dataStr);

            }
        });
        webView.registerMethod("startLoadHideWeb", new JsBridge.BridgeHandler() {
            @Override
            public void request(Object o, JsBridge.BridgeCallback callback) {
                WebUrl webUrl = JsonUtils.parseObject(base64Str2Json(o.toString()), WebUrl.class);
                Logger.log("startLoadHideWeb:" + webUrl.getUrl());
                // The URL is recorded before loading so that onProgressChanged can report it.
                currentUrl = webUrl.getUrl();
                hiddenWebView.loadUrl(webUrl.getUrl());
            }
        });
        webView.registerMethod("jsToNative", new JsBridge.BridgeHandler() {
            @Override
            public void request(Object o, JsBridge.BridgeCallback callback) {

                Logger.log("Show web jsToNative:" + o.toString());

                // Relays in the other direction: messages from the visible page go undecoded to
                // the hidden page's nativeToJs handler.
                bridgeClient.callHandler("nativeToJs", o);

            }
        });

    }

    @Override
    public void onClick(View v) {

    }


}
