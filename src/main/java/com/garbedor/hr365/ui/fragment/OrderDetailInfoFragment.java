/*
 * Shows an order's detail page in a WebView, together with the order total and a pay button. The
 * WebView requests carry app headers: os, type, app version and x-token. The page loads once
 * during setup from url, and again whenever an Order arrives through onEvent, which also updates
 * the total. A JsBridge subclass decides where each link goes and answers the page's getBaseInfo
 * call with base info, location city and the stored primary customer. A loading view covers the
 * WebView until page progress reaches 100, which is signalled through handler.
 */
package com.garbedor.hr365.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.commons.support.db.config.ConfigStore;
import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.UrlRouter;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.GetBaseInfo;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.ui.PayOrderActivity;
import com.garbedor.hr365.ui.base.BaseNoInitDataFragment;
import com.garbedor.hr365.util.Logger;
import com.garbedor.widget.JsBridge;

import java.util.HashMap;

public class OrderDetailInfoFragment extends BaseNoInitDataFragment {

    WebView webView;
    HashMap<String, String> headers;
    String url = "";
    View loadingView;
    Order order;
    TextView totalPayText;
    /**
     * Only message 0 is acted on: it hides the loading view and shows the WebView. Every message
     * is reported as handled.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadingView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    break;
            }
            return true;
        }
    });

    @Override
    protected String getPageName() {
        return "fragment_create_order_order_info";
    }

    @Override
    public int getViewRes() {
        return R.layout.fragment_order_detail_info;
    }

    @Override
    protected void initView(View view) {
        loadingView = $(R.id.v_loading);
        webView = (WebView) $(R.id.webview);
        totalPayText = (TextView) $(R.id.tv_all_pay);
        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);
        set.setPluginState(WebSettings.PluginState.ON);
        set.setLoadWithOverviewMode(true);
        set.setSupportMultipleWindows(true);
        set.setBuiltInZoomControls(true);
        set.setSupportZoom(true);
        set.setDisplayZoomControls(false);
        webView.setEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The header map is built once and reused by onEvent. x-token is read at this moment, so a
        // later token change is not sent until initView runs again.
        headers = new HashMap<String, String>();
        headers.put("os", "1");
        headers.put("x-type", "1");
        // The version name and version code are joined by a comma.
        headers.put("ver", AppUtils.getAppVersionName(context) + ","
                + AppUtils.getAppVersionCode(context));
        headers.put("x-token", DataApi.getInstance(context).getXToken());

        webView.loadUrl(url, headers);

        HybridWebViewClient webViewClient = new HybridWebViewClient(webView) {
            // hr365 links are routed inside the app; tel/sms/mailto go to the system
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log("url is :" + url);
                if (url.startsWith("hr365")) {
                    UrlRouter.goUrl(OrderDetailInfoFragment.this.context, url);
                } else if (url.startsWith("tel:") || url.startsWith("sms:")
                        || url.startsWith("mailto:")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                // Every branch returns true, so the WebView never follows a link by itself; each
                // link is handled by one of the branches above.
                return true;
            }
        };
        webViewClient.setActivity(getActivity());
        webView.setWebViewClient(webViewClient);

        webViewClient.registerHandler("getBaseInfo", new JsBridge.BridgeHandler() {
            @Override
            public void request(Object data, JsBridge.BridgeCallback callback) {

                // The primary customer is stored as JSON under "primary_customer". If it is empty
                // or missing, customer stays null and is passed to allInfo as null.
                String customerStr = ConfigStore.getConfigValue("primary_customer");

                Logger.log("customerStr is :" + customerStr);

                Customer customer = null;

                if (!TextUtils.isEmpty(customerStr)) {
                    customer = JsonUtils.parseObject(customerStr, Customer.class);
                }
                callback.callback(GetBaseInfo.allInfo(context, getLocationCity(), customer));
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.log("progress is :" + newProgress);

                // Progress can reach 100 more than once. Each time posts message 0 again, which
                // only sets the same visibility again.
                if (newProgress == 100) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
        $(R.id.btn_pay);
    }

    /**
     * The host activity can call this on back. It returns true when the WebView went back a page,
     * and false so the host handles back itself.
     */
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    class HybridWebViewClient extends JsBridge {
        public HybridWebViewClient(WebView webView) {
            // The bridge gets a default handler that does nothing. Named calls such as getBaseInfo
            // are registered separately on the instance.
            super(OrderDetailInfoFragment.this.context, webView, new BridgeHandler() {
                @Override
                public void request(Object data, BridgeCallback callback) {

                }
            });
            enableLogging();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                // order is null until onEvent has delivered one.
                PayOrderActivity.start(context, order);
                break;
        }
    }

    /**
     * The order is stored even when it is null. The page reloads and the total (formatted by
     * getFormatDouble) updates only when an order is given and initView has already created the
     * WebView.
     */
    public void onEvent(Order order) {
        this.order = order;
        if (order != null && webView != null) {
            Logger.log("order url is :" + order.getUrl());

            webView.reload();
            webView.loadUrl(order.getUrl(), headers);
            webView.setVisibility(View.VISIBLE);
            totalPayText.setText(AppUtils.getFormatDouble(order.getTotalCharge()));
        }
    }
}
