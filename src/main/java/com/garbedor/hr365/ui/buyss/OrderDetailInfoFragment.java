/*
 * Shows an order's detail page in a WebView and lets the user go on to payment. initView
 * configures the WebView, builds the header map and loads the initial url. Each Order posted on
 * the event bus is stored, and its url is loaded with those headers while a loading overlay is
 * shown. The chrome client sends webHandler a message at progress 100, which hides the overlay and
 * shows the page. The pay button passes the stored order to PayOrderActivity.
 */
package com.garbedor.hr365.ui.buyss;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.UrlRouter;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.ui.PayOrderActivity;
import com.garbedor.hr365.ui.base.BaseNoInitDataFragment;
import com.garbedor.hr365.util.Logger;

import java.util.HashMap;

public class OrderDetailInfoFragment extends BaseNoInitDataFragment {

    WebView webView;

    TextView payTotalText;

    Order order;

    View loadingView;

    /**
     * Empty until an Order arrives; the load in initView uses this value.
     */
    String url = "";

    /**
     * Headers sent with the loads from initView and onEvent: fixed os and x-type values, the app
     * version name and code joined by a comma, and the API token.
     */
    HashMap<String, String> requestHeaders;

    /**
     * Passed to PayOrderActivity only when true.
     */
    private boolean isFund = false;

    @Override
    public int getViewRes() {
        return R.layout.fragment_order_detail_info;
    }

    @Override
    protected String getPageName() {
        return "fragment_create_order_order_info";
    }


    @Override
    protected void initView(View view) {
        loadingView = $(R.id.v_loading);
        loadingView.setVisibility(View.VISIBLE);

        webView = (WebView) $(R.id.webview);
        payTotalText = (TextView) $(R.id.tv_all_pay);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setLoadWithOverviewMode(true);
        setting.setSupportMultipleWindows(true);
        setting.setBuiltInZoomControls(true);
        setting.setSupportZoom(true);
        setting.setDisplayZoomControls(false);
        webView.setEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        requestHeaders = new HashMap<>();
        requestHeaders.put("os", "1");
        requestHeaders.put("x-type", "1");
        requestHeaders.put("ver", AppUtils.getAppVersionName(context) + "," + AppUtils.getAppVersionCode(context));
        requestHeaders.put("x-token", DataApi.getInstance(context).getXToken());

        webView.loadUrl(url, requestHeaders);


        webView.setWebViewClient(new WebViewClient() {
            // hr365-prefixed urls go to UrlRouter, tel, sms and mailto links open the system
            // handler, and anything else loads in this WebView; returning true means the WebView
            // itself never handles the navigation.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Logger.log("url is :" + url);
                if (url.startsWith("hr365")) {
                    UrlRouter.goUrl(context, url);
                } else {
                    if (url.startsWith(WebView.SCHEME_TEL)
                            || url.startsWith("sms:")
                            || url.startsWith(WebView.SCHEME_MAILTO)) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);

                    } else {
                        view.loadUrl(url);
                    }
                }

                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.log("progress is :" + newProgress);
                // Only the final progress step reveals the page; earlier steps just log.
                if (newProgress == 100) {
                    webHandler.sendEmptyMessage(0);
                }
            }
        });
        $(R.id.btn_pay);
    }

    /**
     * Swaps the loading overlay for the WebView once a page has finished loading.
     */
    Handler webHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            loadingView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            return true;
        }
    });

    /** True when the page went back in its own history; false lets the host step back. */
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pay:
                Intent intent = new Intent(context, PayOrderActivity.class);
                intent.putExtra("order", order);
                if (isFund) {
                    intent.putExtra("isFund", isFund);
                }
                startActivity(intent);
                break;
        }
    }

    /**
     * Stores the order; if the WebView is bound, it loads the order's url with the headers, shows
     * the loading overlay again until progress reaches 100, and updates the total.
     */
    public void onEvent(Order order) {
        Logger.log("get Order and url is :" + order.getUrl());
        if (objectIsNull(order)) return;
        this.order = order;

        if (objectNotNull(webView)) {
            Logger.log("web loadUrl:" + order.getUrl());

            webView.loadUrl(order.getUrl(), requestHeaders);
            loadingView.setVisibility(View.VISIBLE);

            payTotalText.setText(AppUtils.getShowDouble(order.getTotalCharge()));
        }


    }
}
