/*
 * Shows a web page in a WebView under a title bar, with an optional pay bar, share button, login
 * button and navigation bar chosen by launch extras. The static startBrowser methods put the URL
 * in the intent data and the flags in extras. initView reads them back, builds request headers
 * carrying the app version and token, and either loads the page or shows the error view when
 * offline. A JsBridge-based client routes clicked links and answers calls from the page. The
 * chrome client posts to the handler when loading ends, and the handler reveals the page unless
 * setErrorView has set errorShown.
 */
package com.garbedor.hr365.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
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
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.commons.support.db.config.ConfigStore;
import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.UrlRouter;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.GetBaseInfo;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.entity.SimpleShare;
import com.garbedor.hr365.entity.msgevent.CloseActivity;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.ui.buyss2.BuySSStartActivity;
import com.garbedor.hr365.util.Logger;
import com.garbedor.hr365.util.NetworkUtil;
import com.garbedor.hr365.util.ShareUtils;
import com.garbedor.widget.JsBridge;
import com.garbedor.widget.TitleBar;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class BrowserActivity extends BaseRequestActivity {

    private WebView webView;
    TitleBar titleBar;
    View loadingView;

    /**
     * Set by setErrorView and cleared only by a reload click made while online; while it is true,
     * the end-of-load message leaves the WebView hidden.
     */
    boolean errorShown = false;
    private View errorView;
    PopupWindow sharePopup;
    boolean showShare;
    boolean showLogin;
    Order order;

    /**
     * Sent with the first load, with each in-app http link and with the reload button. The version
     * value joins name and code with a comma, so name 2.1 and code 21 give "2.1,21"; the token is
     * read once, in initView.
     */
    HashMap<String, String> headers;
    private String url;
    /**
     * Static rather than an extra: startBrowserFullWindow sets it before starting the activity,
     * and initView of the new activity reads it to turn on the wide-viewport layout.
     */
    private static boolean fullWindow;

    /**
     * Does nothing for a null or empty URL; the URL travels as the intent data, which initView
     * reads back with getData.
     */
    public static void startBrowser(String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }


    /**
     * The order goes in as a serializable extra because initView reads it back with
     * getSerializableExtra; a payable order turns on the pay bar.
     */
    public static void startBrowser(String url, Context context,Order order) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra("order",order);
        context.startActivity(intent);
    }

    /**
     * hasBottom shows the back, forward and refresh bar; showShare adds the share button to the
     * title bar.
     */
    public static void startBrowser(String url, boolean hasBottom, boolean showShare, Context context) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("has_bottom", hasBottom);
        intent.putExtra("show_share", showShare);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);

    }

    public static void startBrowserFullWindow(String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        fullWindow = true;
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }


    @Override
    public int getViewRes() {
        return R.layout.activity_browser;
    }

    @Override
    protected void initView() {
        webView = $(R.id.webview);
        if (fullWindow) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }
        loadingView = $(R.id.v_loading);

        // The pay bar appears only for a non-null order whose isAllowPay is true, and the
        // WebView's bottom margin grows by 55dp so the bar does not cover the page.
        order=(Order)getSerializableExtra("order");
        if (objectNotNull(order)&&order.isAllowPay()){
            $(R.id.ll_pay).setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams)webView.getLayoutParams();
            layoutParams.bottomMargin = AppUtils.dip2px(context, 55);
            webView.setLayoutParams(layoutParams);

            ((TextView)$(R.id.tv_all_pay)).setText(AppUtils.getShowDouble(order.getTotalCharge()));
            $(R.id.btn_pay);
        }else
            $(R.id.ll_pay).setVisibility(View.GONE);

        titleBar = $(R.id.v_title);
        if (getIntent().hasExtra("title"))
            titleBar.setTitle(getIntent().getStringExtra("title"));
        else
            titleBar.setTitle("");
        // Walks the WebView history first and closes the screen only when no history is left, the
        // same as onBackPressed.
        titleBar.setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else
                    finish();
            }
        });
        // Starts as a popup with no share content; the payment-success link later replaces it with
        // one built from data sent by the page.
        sharePopup = ShareUtils.doShare(context, null, "");
        boolean hasBottom = getIntent().getBooleanExtra("has_bottom", false);
        showShare = getIntent().getBooleanExtra("show_share", false);
        showLogin = getIntent().getBooleanExtra("show_login", false);
        if (hasBottom)
            $(R.id.rl_bottom).setVisibility(View.VISIBLE);
        else
            $(R.id.rl_bottom).setVisibility(View.GONE);
        if (showShare) {
            titleBar.setRightButton(R.drawable.ic_title_share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharePopup.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                }
            });
            titleBar.showRightButton(true);
        } else
            titleBar.showRightButton(false);


        // Every startBrowser method sets the intent data, so it is present when the screen is
        // launched through them.
        url = getIntent().getData().toString();

        Logger.log("url is in browser :" + url);


        // Stays invisible until message 0 arrives at full progress, so the loading view shows in
        // its place meanwhile.
        webView.setVisibility(View.INVISIBLE);
        $(R.id.btn_go_back);
        $(R.id.btn_go_next);
        $(R.id.btn_refresh);
        View btnDoLogin = $(R.id.btn_do_login);


        // The login button sits under the page, so the WebView's bottom margin grows by 50dp to
        // keep it clear.
        if (showLogin) {
            btnDoLogin.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams)webView.getLayoutParams();
            layoutParams.bottomMargin = AppUtils.dip2px(context, 50);
            webView.setLayoutParams(layoutParams);
        } else
            btnDoLogin.setVisibility(View.GONE);
        errorView = $(R.id.error_view);
        $(R.id.btn_reload);

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setLoadWithOverviewMode(true);
        setting.setSupportMultipleWindows(true);
        setting.setBuiltInZoomControls(true);
        setting.setSupportZoom(true);

        // From Honeycomb on, a setting hides the on-screen zoom buttons and pinch zoom still
        // works; older versions need the reflection in hideZoomControls instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setting.setDisplayZoomControls(false);
        } else {
            hideZoomControls(webView);
        }

        webView.setEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        headers = new HashMap<>();
        headers.put("os", "1");
        headers.put("ver", AppUtils.getAppVersionName(context) + "," + AppUtils.getAppVersionCode(context));
        headers.put("x-type", "1");
        headers.put("x-token", DataApi.getInstance(context).getXToken());





        // When offline at start the page is never requested; the reload button tries again once a
        // connection exists.
        if (!NetworkUtil.isConnected(this)) {
            setErrorView();
        } else {
            webView.loadUrl(url, headers);
        }

        // Handles load errors, certificate errors and link routing, and as a JsBridge it also
        // carries the page-to-app calls registered below.
        LoggingWebViewClient webViewClient = new LoggingWebViewClient(webView) {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.log("onReceivedError:" + errorCode + " description:" + description);
                setErrorView();

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of letting it continue.
                handler.cancel();
            }

            // Returning true keeps the WebView from loading the link itself; only the last branch
            // lets JsBridge decide.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean interceptEvent = true;
                Logger.log("url is :" + url);
                if (url.startsWith("file:///android_asset/")) {
                    // asset links are swallowed
                } else if (url.startsWith("hr365")) {
                    if (url.equals("hr365://web/share/recommendapp")) {
                        sharePopup.showAtLocation(BrowserActivity.this.context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    } else if (url.contains("hr365://web/order/pay/ok/")) {
                        String orderShare = new String(Base64.decode(url.substring("hr365://web/order/pay/ok/".length()), Base64.NO_WRAP));
                        Logger.log("pay..orderShare=" + orderShare);
                        sharePopup = ShareUtils.doShare(BrowserActivity.this.context, JsonUtils.parseObject(orderShare, SimpleShare.class), "share_simple");
                        sharePopup.showAtLocation(BrowserActivity.this.context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    } else {
                        // Any other app-scheme link is handed to UrlRouter, with this screen as
                        // the context.
                        UrlRouter.goUrl(BrowserActivity.this.context, url);
                    }
                } else if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")) {

                    // On a tablet, tel and sms links are still intercepted, so nothing at all
                    // opens for them.
                    if ((url.startsWith("tel") || url.startsWith("sms")) && AppUtils.isTablet(BrowserActivity.this.context)) {
                        // tablets skip phone and sms links
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);

                    }
                } else if (url.startsWith("http://") && isAppHost(url)) {
                    view.loadUrl(url, headers);
                } else {
                    interceptEvent = super.shouldOverrideUrlLoading(view, url);
                }

                return interceptEvent;
            }
        };
        webViewClient.setActivity(this);

        webView.setWebViewClient(webViewClient);
        // Unless the WebView is showing one of the app's own pages, the callback is never called
        // and the page gets no reply.
        webViewClient.registerHandler("getBaseInfo", new JsBridge.BridgeHandler() {
            @Override
            public void request(Object data, JsBridge.BridgeCallback callback) {
                // the user's data goes to the app's own pages only, not to a page the browser has gone on to
                if (!isOwnPage(webView.getUrl())) {
                    return;
                }
                // The customer is stored as JSON text; an empty value gives a null customer, which
                // allInfo receives as is.
                String primaryCustomerJson = ConfigStore.getConfigValue("primary_customer");
                Customer primaryCustomer = (TextUtils.isEmpty(primaryCustomerJson) ? null : JsonUtils.parseObject(primaryCustomerJson, Customer.class));
                callback.callback(GetBaseInfo.allInfo(context, getLocationCity(), primaryCustomer));

            }
        });

        // Lets the page end the purchase flow: when ret is true, the screen shows msg as a toast,
        // posts a CloseActivity naming BuySSStartActivity and finishes.
        webViewClient.registerHandler("goToHomePage", new JsBridge.BridgeHandler() {
            @Override
            public void request(Object data, JsBridge.BridgeCallback callback) {

                JSONObject msgData = null;
                try {

                    // Input containing the text ret is taken as plain JSON and anything else as
                    // Base64 of the JSON, so {"ret":true,"msg":"ok"} is parsed directly while its
                    // Base64 form is decoded first.
                    if (data.toString().contains("ret")){
                        msgData = new JSONObject(data.toString());

                    }else{
                        msgData = new JSONObject(new String(Base64.decode(data.toString(), Base64.NO_WRAP)));
                    }

                    // A missing ret or msg throws JSONException, which the catch below only
                    // prints, so nothing closes.
                    boolean close = msgData.getBoolean("ret");

                    String toastStr = msgData.getString("msg");

                    if (close) {
                        Logger.log("Close this website!");
                        showToast(toastStr);
                        EventBus.getDefault().post(new CloseActivity(BuySSStartActivity.class.getName()));
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only the final value of 100 reaches the handler; earlier progress steps are
                // ignored.
                if (newProgress == 100) {
                    handler.sendEmptyMessage(0);
                }
            }


            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A page with this exact title is treated as failed: the title bar gets the
                // load-failed text, the error view replaces the page, and message 1 hides the
                // share button 100ms later.
                if ("找不到网页".equals(title)) {
                    title = "加载失败";
                    errorView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(1, 100);
                } else {
                    errorView.setVisibility(View.GONE);

                }
                titleBar.setTitle(title);
                super.onReceivedTitle(view, title);
            }
        });

        // Nothing is saved here; the download URL goes to whichever app handles ACTION_VIEW for
        // it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Created with the looper of the thread that builds the activity, so messages run where views
     * may be touched. Message 0 ends loading and reveals the page unless an error is shown, and
     * message 1 hides the share button.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadingView.setVisibility(View.GONE);
                    if (!errorShown) {
                        webView.setVisibility(View.VISIBLE);
                        if (showShare)
                            titleBar.showRightButton(true);
                        if (null!=order&&order.isAllowPay()){
                            $(R.id.ll_pay).setVisibility(View.VISIBLE);
                        }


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
     * Matches any host whose name contains 365hr. A link without a host, such as a mailto link,
     * gives a null host and returns false.
     */
    private static boolean isAppHost(String link) {
        String host = Uri.parse(link).getHost();
        return host != null && host.contains("365hr");
    }

    /** A page on one of the app's hosts: isAppHost's, or the mobile and H5 hosts of Urls. */
    private static boolean isOwnPage(String link) {
        // A null link, which getUrl returns before any page has loaded, does not count as one of
        // the app's own pages.
        String host = link == null ? null : Uri.parse(link).getHost();
        return host != null && (isAppHost(link) || host.equals(Uri.parse(Urls.mobileBaseUrl).getHost())
                || host.equals(Uri.parse(Urls.h5BaseUrl).getHost()));
    }

    /**
     * Used only before Honeycomb: it puts a ZoomButtonsController with hidden controls into the
     * WebView's private field by reflection. If the field is missing or access is denied, the
     * exception is only printed and the default zoom buttons remain.
     */
    private void hideZoomControls(View w) {
        try {
            Field field = WebView.class.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(w);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(w, mZoomButtonsController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_do_login:
                // Opens login once a registration is recorded in the config store, and
                // registration otherwise.
                if (ConfigStore.getBooleanConfigValue("HAS_REGISTER")) {
                    startActivity(NewLoginActivity.class);
                } else {
                    startActivity(RegisterActivity.class);
                }

                break;
            case R.id.btn_pay:
                PayOrderActivity.start(context,order);
                break;
            case R.id.btn_go_back:
                if (webView.canGoBack())
                    webView.goBack();
                break;
            case R.id.btn_go_next:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case R.id.btn_refresh:
                webView.reload();
                break;
            // Retries the starting URL, not the last page visited; while still offline, the error
            // view stays as it is.
            case R.id.btn_reload:
                if (NetworkUtil.isConnected(context)) {
                    errorView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                    webView.loadUrl(url, headers);
                    errorShown = false;
                }
                break;

        }
    }

    /**
     * Closes this screen on any CloseActivity event, whatever class the event names.
     */
    public void onEvent(CloseActivity event) {
        finish();
    }

    /**
     * Acts only on code 2, and only on a screen launched with show_login, where it opens
     * BuySSStartActivity and closes itself.
     */
    public void onEvent(RefreshEvent event) {
        switch (event.getCode()) {
            case 2:
                if (showLogin) {
                    startActivity(BuySSStartActivity.class);
                    finish();
                }
                break;
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Forwarding pause and resume lets the WebView stop and restart its extra processing together
     * with the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }


    /**
     * Also hides the pay bar and sets errorShown, so a later end-of-load message does not bring
     * the page back.
     */
    public void setErrorView() {
        $(R.id.ll_pay).setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        titleBar.setTitle("加载失败");
        errorShown = true;
    }


    /**
     * webView的调试，可以输出相关信息
     */
    class LoggingWebViewClient extends JsBridge {
        /**
         * Passes JsBridge this activity's context, the WebView and a default handler whose request
         * does nothing, then turns logging on.
         */
        public LoggingWebViewClient(WebView webView) {
            super(BrowserActivity.this.context, webView, new BridgeHandler() {
                @Override
                public void request(Object data, BridgeCallback callback) {
                }
            });
            enableLogging();
        }
    }




}
