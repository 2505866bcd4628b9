/*
 * Shows a web page in an embedded WebView, with back, forward and refresh controls, a loading
 * overlay, an error view and a share popup. The two static starters put the URL in the intent
 * data, plus a "source" tag and optional serializable extras. init reads the city and customer
 * extras. initView then builds the share popup, configures the WebView and loads the URL with
 * extra headers. It also installs a JsBridge client that routes app-scheme links, phone, SMS and
 * mail links, and calls from page scripts. Page visibility depends on the loadFailed flag and
 * messageHandler, and the page is shown at full progress only if no error was flagged.
 */
package com.garbedor.hr365.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.UrlRouter;
import com.garbedor.hr365.entity.Article;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.Faq;
import com.garbedor.hr365.entity.GetBaseInfo;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.entity.SimpleShare;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.Logger;
import com.garbedor.hr365.util.NetworkUtil;
import com.garbedor.hr365.util.ShareUtils;
import com.garbedor.widget.JsBridge;
import com.garbedor.widget.TitleBar;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebDetailActivity extends BaseRequestActivity {
    String url;
    String source;

    TitleBar titleBar;
    Customer customer;
    City city;
    private WebView webView;
    private ImageView backButton;
    private ImageView nextButton;
    private ImageView refreshButton;
    private View errorView;
    private View reloadButton;
    private JsBridge jsBridge;
    PopupWindow sharePopup;
    View loadingView;
    boolean loadFailed = false;
    HashMap<String, String> extraHeaders;

    /**
     * Does nothing for an empty url. The source tag decides which cast is applied before the
     * object is stored as "data_obj", and for any other tag the object is dropped. A mismatched
     * object type throws ClassCastException here, at the caller.
     */
    public static void startBrowser(String url, String source, Object object, Context context) {
        if (TextUtils.isEmpty(url))
            return;
        Intent intent = new Intent(context, WebDetailActivity.class);
        intent.putExtra("source", source);
        if(source.equals("order"))
            intent.putExtra("data_obj", (Order) object);
        else if(source.equals("article"))
            intent.putExtra("data_obj", (Article) object);
        else if(source.equals("faq"))
            intent.putExtra("data_obj", (Faq) object);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Always sets source to the empty string, so initView takes the share branch without a data
     * object. The city and customer put here are what the getBaseInfo bridge handler needs before
     * it will answer.
     */
    public static void startBrowserWithCustomer(String url, Context context, City city, Customer customer) {
        if (TextUtils.isEmpty(url))
            return;
        Intent intent = new Intent(context, WebDetailActivity.class);
        intent.putExtra("city", city);
        intent.putExtra("customer", customer);
        intent.putExtra("source", "");
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    @Override
    public int getViewRes() {
        return R.layout.activity_browser;
    }

    /**
     * Reads each extra only when it is present, so a missing extra leaves its field null.
     */
    @Override public void init() {
        if (getIntent().hasExtra("city"))
            city = (City) this.getSerializableExtra("city");

        if (getIntent().hasExtra("customer"))
            customer = (Customer) this.getSerializableExtra("customer");
    }

    @Override
    protected void initView() {
        Intent i = getIntent();
        loadingView = findViewById(R.id.v_loading);
        titleBar = (TitleBar) $(R.id.v_title);
        // The title extra is optional; the page title received later in onReceivedTitle replaces
        // this text anyway.
        if(i.hasExtra("title")) {
            titleBar.setTitle(i.getStringExtra("title"));
        }
        else {
            titleBar.setTitle("");
        }
        source = getIntent().getStringExtra("source");
        // For these three tags a "data_obj" extra is expected, and its class name and JSON form
        // are logged before it is passed to the share builder. Other tags build the popup with no
        // data.
        if(source.equals("order") || source.equals("article") || source.equals("faq")) {
            Serializable dataObj = getIntent().getSerializableExtra("data_obj");
            Logger.log("url is wda.obj："+dataObj.getClass().getName()+"="+ JsonUtils.toJSONString(dataObj));
            sharePopup = ShareUtils.doShare(context, dataObj, source);
        }
        else
            sharePopup = ShareUtils.doShare(context, null, source);
        if (getIntent().getBooleanExtra("has_bottom", false)) {
            findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_bottom).setVisibility(View.GONE);
        }
        // For the price_relation and annuity_calculator pages, the share link is first requested
        // from the page through the bridge, and the reply rebuilds sharePopup. Showing the popup
        // below does not wait for that callback; it shows whatever sharePopup holds once send
        // returns.
        titleBar.setRightButton(R.drawable.ic_title_share, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(source.equals("price_relation") || source.equals("annuity_calculator")) {
                    jsBridge.send("sharelink", new JsBridge.BridgeCallback() {
                        @Override
                        public void callback(Object o) {
                            try {
                                JSONObject json = new JSONObject(o.toString());
                                String shareLink = json.getString("sharelink");
                                ShareUtils.setShareLink(shareLink);
                                sharePopup = ShareUtils.doShare(context, null, source);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                sharePopup.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        });

        // getData must be non-null; both static starters always set it.
        url = i.getData().toString();
        webView = (WebView) $(R.id.webview);
        // The page stays invisible until messageHandler receives message 0 with loadFailed false.
        webView.setVisibility(View.INVISIBLE);

        backButton = (ImageView) $(R.id.btn_go_back);
        nextButton = (ImageView) $(R.id.btn_go_next);
        refreshButton = (ImageView) $(R.id.btn_refresh);

        errorView = findViewById(R.id.error_view);
        reloadButton = $(R.id.btn_reload);

        // JavaScript must be on for the bridge. Zoom works by gesture, but the on-screen buttons
        // are hidden: from Honeycomb on by setDisplayZoomControls, and on older versions by
        // hideZoomControls.
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        } else {
            hideZoomControls(webView);
        }

        webView.setEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // These headers go with the first load and with the reload button, which reuses this map.
        // The token is read only once, here.
        extraHeaders = new HashMap<>();
        extraHeaders.put("os", "1");
        extraHeaders.put("ver", AppUtils.getAppVersionName(context) + "," + AppUtils.getAppVersionCode(context));
        extraHeaders.put("x-type", "1");
        extraHeaders.put("x-token", DataApi.getInstance(context).getXToken());

        // 加载url
        if (!NetworkUtil.isConnected(this)) {
            setErrorView();
        } else {
            webView.loadUrl(url, extraHeaders);
        }

        jsBridge = new BridgeWebViewClient(webView) {

            @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.log("onReceivedError:" + errorCode + " description:" + description);
                setErrorView();
            }

            // Any page whose certificate check fails is cancelled without calling setErrorView, so
            // only the loading overlay remains.
            @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            // Asset URLs are consumed without loading. The hr365 scheme is handled inside the app,
            // tel, sms and mailto go to the system, and every other URL goes to JsBridge.
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log("url is wda:"+url);
                if (url.startsWith("file:///android_asset/")) {
                    return true;
                }
                if (url.startsWith("hr365")) {
                    if(url.equals("hr365://web/share/recommendapp")) {
                        sharePopup.showAtLocation(WebDetailActivity.this.context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    }
                    else if(url.contains("hr365://web/order/pay/ok/")) {
                        String encodedShare = url.substring("hr365://web/order/pay/ok/".length());
                        String orderShare = new String(Base64.decode(encodedShare, Base64.NO_WRAP));
                        Logger.log("pay..orderShare="+orderShare);
                        sharePopup = ShareUtils.doShare(WebDetailActivity.this.context, JsonUtils.parseObject(orderShare, SimpleShare.class), "share_simple");
                        sharePopup.showAtLocation(WebDetailActivity.this.context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    }
                    else {
                        UrlRouter.goUrl(WebDetailActivity.this.context, url);
                    }
                    return true;
                } else if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")) {
                    // On tablets, tel and sms links are consumed silently, while mailto still
                    // opens the system handler.
                    if ((url.startsWith("tel") || url.startsWith("sms")) && AppUtils.isTablet(WebDetailActivity.this.context)) {
                        return true;
                    }
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse(url));
                    startActivity(sendIntent);
                    return true;
                } else {
                    Logger.log("load url:" + url);
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        };

        jsBridge.enableLogging();
        // The payload must be JSON with a "sharelink" string. That string is stored through
        // ShareUtils, and then the popup is rebuilt for the current source and shown. The callback
        // is never invoked, and malformed JSON is only printed.
        jsBridge.registerHandler("getsharelink", new JsBridge.BridgeHandler() {
            @Override
            public void request(Object o, JsBridge.BridgeCallback callback) {
                try {
                    JSONObject json = new JSONObject(o.toString());
                    String shareLink = json.getString("sharelink");
                    ShareUtils.setShareLink(shareLink);
                    Logger.log("url is wda.source="+source+", setShareLink："+JsonUtils.toJSONString(shareLink));
                    sharePopup = ShareUtils.doShare(context, null, source);
                    sharePopup.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The page gets a reply only when both city and customer were passed through
        // startBrowserWithCustomer; otherwise the handler returns without calling back.
        jsBridge.registerHandler("getBaseInfo", new JsBridge.BridgeHandler() {
            @Override
            public void request(Object o, JsBridge.BridgeCallback callback) {
                if (null == city || null == customer) {
                    return;
                }
                Logger.log("customer..localCity="+JsonUtils.toJSONString(city));
                Logger.log("customer..="+JsonUtils.toJSONString(customer));
                callback.callback(GetBaseInfo.allInfo(context, city, customer));
            }
        });
        webView.setWebViewClient(jsBridge);
        // Full progress posts message 0, which hides the loading overlay.
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    messageHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // When the title equals this literal, it is replaced by the failure title and the
                // error view is shown. This path leaves loadFailed unchanged, and the share button
                // is hidden by message 1, posted 100 ms later, not directly.
                if ("找不到网页".equals(title)) {
                    title = "加载失败";
                    errorView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    messageHandler.sendEmptyMessageDelayed(1, 100);
                } else {
                    errorView.setVisibility(View.GONE);
                }
                titleBar.setTitle(title);

                super.onReceivedTitle(view, title);
            }
        });
        // Downloads are not handled in the WebView; the URL is passed to an ACTION_VIEW intent for
        // another app.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Back and forward do nothing at the ends of the history, and refresh reloads the current
     * page. The reload button acts only when connected. It restores the loading state, loads the
     * original url with the headers and clears loadFailed, so the next message 0 can reveal the
     * page.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_go_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case R.id.btn_go_next:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case R.id.btn_refresh:
                webView.reload();
                break;
            case R.id.btn_reload:
                if (NetworkUtil.isConnected(context)) {
                    errorView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                    webView.loadUrl(url, extraHeaders);
                    loadFailed = false;
                }
                break;
        }
    }

    /**
     * The WebView is destroyed before the superclass teardown runs.
     */
    @Override public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ret = true;
                break;
        }

        // Returns true once home has called finish; otherwise the superclass decides.
        return ret ? ret : super.onOptionsItemSelected(item);
    }

    /**
     * Analytics and the WebView are paused after the superclass, and resumed in the same order in
     * onResume.
     */
    @Override public void onPause() {
        super.onPause();
        AnalyticsEvents.onPause(this);
        webView.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        AnalyticsEvents.onResume(this);
        webView.onResume();
    }

    /**
     * The WebView's state is written into the same bundle as the activity's state.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    /**
     * Stops any load still in progress once the activity is no longer visible.
     */
    @Override protected void onStop() {
        super.onStop();
        webView.stopLoading();
    }

    /**
     * 设置网络错误提示界面
     */
    public void setErrorView() {
        // Sets loadFailed, so a later message 0 only removes the loading overlay and leaves the
        // page hidden and the share button off. It is called from the offline check and from
        // onReceivedError.
        errorView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        titleBar.showRightButton(false);
        titleBar.setTitle("加载失败");
        loadFailed = true;
    }

    /**
     * 隐藏webview的缩放按钮 这里采用反射方式进行设置。如需要支持11以下的版本，需要设置
     */
    private void hideZoomControls(View webView) {
        // Replaces the WebView's private zoom controller field with a new controller whose zoom
        // controls are GONE. Any failure, including a missing field, is printed and ignored, which
        // leaves the default controls in place.
        try {
            Field webView_mZoomButtonsController = WebView.class.getDeclaredField("mZoomButtonsController");
            webView_mZoomButtonsController.setAccessible(true);
            ZoomButtonsController zoomController = new ZoomButtonsController(webView);
            zoomController.getZoomControls().setVisibility(View.GONE);
            try {
                webView_mZoomButtonsController.set(webView, zoomController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Message 0 comes when loading is complete: it hides the overlay and, unless loadFailed is
     * set, shows the page and the share button. Message 1 only hides the share button. Every
     * message is consumed.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    Logger.log("set web visible!");
                    loadingView.setVisibility(View.GONE);
                    if (!loadFailed) {
                        webView.setVisibility(View.VISIBLE);
                        titleBar.showRightButton(true);
                    }
                    break;
                case 1:
                    titleBar.showRightButton(false);
                    break;
            }
            return true;
        }
    });


    /**
     * JsBridge subclass whose default handler shows a toast with any unrouted message from the
     * page and replies with a fixed string. Its two overrides pass straight to JsBridge, and the
     * activity's anonymous subclass adds the routing.
     */
    class BridgeWebViewClient extends JsBridge {

        public BridgeWebViewClient(WebView webView) {
            super(WebDetailActivity.this.context, webView, new BridgeHandler() {
                        @Override public void request(Object o, BridgeCallback callback) {
                            Toast.makeText(WebDetailActivity.this.context, "ObjC Received message from JS:" + o, Toast.LENGTH_LONG).show();
                            callback.callback("Response for message from ObjC!");
                        }
                    }
                 );
            enableLogging();
        }

        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
