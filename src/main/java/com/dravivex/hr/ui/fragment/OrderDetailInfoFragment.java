package com.dravivex.hr.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.garbedor.hr365.R;
import com.dravivex.hr.AppConstant;
import com.dravivex.hr.BaseFragment;
import com.dravivex.hr.core.ApiClient;
import com.dravivex.hr.entity.Order;
import com.dravivex.hr.ui.BrowserActivity;
import com.dravivex.hr.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.HashMap;

import de.greenrobot.event.EventBus;

public class OrderDetailInfoFragment extends BaseFragment {

    WebView webView;
    String url = "";
    ProgressBar progressBar;
    /**
     * Message 1 swaps the progress bar for the WebView. Message 2 shows arg1 as cents in currency
     * units, so 12345 becomes 123.45.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    totalPayText.setText(String.format("%.2f", msg.arg1 / 100f));
            }
        }
    };
    int payType;
    TextView totalPayText;
    /**
     * Order from the last Order event. While it is null, isOrderPage rejects every bridge call.
     */
    Order order;

    // Hides the zoom buttons through WebView's hidden controller field on platforms without setDisplayZoomControls
    private void disableZoomControls(View webView) {
        Field field;
        try {
            field = WebView.class.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(webView);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(webView, mZoomButtonsController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isOrderPage(WebView view) {
        if (order == null || order.getUrl() == null)
            return false;
        String current = view.getUrl();
        if (current == null)
            return false;
        String orderHost = Uri.parse(order.getUrl()).getHost();
        return orderHost != null && orderHost.equalsIgnoreCase(Uri.parse(current).getHost());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_detail_info, container, false);
        webView = (WebView) rootView.findViewById(R.id.webview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        totalPayText = (TextView) rootView.findViewById(R.id.tv_all_pay);

        // Page scripts are allowed to run. Zoom works by gesture, while the on-screen zoom buttons
        // are hidden below.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        // setDisplayZoomControls exists from API 11; older versions fall back to the reflection
        // helper.
        if (Build.VERSION.SDK_INT >= 11) {
            webSettings.setDisplayZoomControls(false);
        } else {
            disableZoomControls(webView);
        }

        webView.setEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // These headers are sent only with this request; links followed later through
        // view.loadUrl(url) carry none.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("os", "1");
        headers.put("x-type", "1");
        headers.put("x-token", ApiClient.getInstance(activity).getXToken());
        webView.loadUrl(url, headers);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load rather than continuing it.
                handler.cancel();
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Portal links leave this WebView and open in BrowserActivity.
                if (url.contains("://m.portal.example")) {
                    BrowserActivity.startBrowser(url, activity);
                    return true;
                } else if (url.startsWith("json://")) {
                    // Bridge calls are acted on only while the page on screen is on the order's
                    // host; all others are swallowed.
                    if (!isOrderPage(view)) {
                        return true;
                    }
                    try {
                        String json = url.substring(url.indexOf("{"));
                        JSONObject obj = new JSONObject(json);
                        String fn = obj.getString("FuncName");
                        int productType, totalPay;
                        String outTradeNo = obj.getString("OutTradeNo");
                        String desc = obj.getString("Description");
                        // A FuncName matching neither constant does nothing.
                        switch (fn) {
                            case AppConstant.WEBVIEW_FUNC_APP_PAY:

                                JSONArray productsArray = obj.getJSONArray("Products");
                                payType = obj.getInt("PaymentType");
                                totalPay = obj.getInt("TotalPrice");
                                // Type, id and Heavy come from the first product only, while price
                                // and count are collected for every product. An empty Products
                                // array makes getJSONObject(0) throw, so no payment starts.
                                productType = productsArray.getJSONObject(0).getInt("ProductType");
                                int productId = productsArray.getJSONObject(0).getInt("ProductId");
                                int heavy = productsArray.getJSONObject(0).getInt("Heavy");
                                double unitPrice[] = new double[productsArray.length()];
                                int count[] = new int[productsArray.length()];
                                for (int i = 0; i < productsArray.length(); i++) {
                                    unitPrice[i] = productsArray.getJSONObject(i).getDouble("UnitPrice");
                                    count[i] = productsArray.getJSONObject(i).getInt("Count");
                                }
                                startAliPay(payType, outTradeNo, desc, productType, productId, heavy, unitPrice, count, totalPay);
                                break;
                            case AppConstant.WEBVIEW_FUNC_WEIXIN_PAY:
                                JSONArray wxpProductsArray = obj.getJSONArray("Products");
                                payType = obj.getInt("PaymentType");
                                totalPay = obj.getInt("TotalPrice");
                                productType = wxpProductsArray.getJSONObject(0).getInt("ProductType");
                                int wxpProductId = wxpProductsArray.getJSONObject(0).getInt("ProductId");
                                int wxpHeavy = wxpProductsArray.getJSONObject(0).getInt("Heavy");
                                double wxpUnitPrice[] = new double[wxpProductsArray.length()];
                                int wxpCount[] = new int[wxpProductsArray.length()];
                                for (int i = 0; i < wxpProductsArray.length(); i++) {
                                    wxpUnitPrice[i] = wxpProductsArray.getJSONObject(i).getDouble("UnitPrice");
                                    wxpCount[i] = wxpProductsArray.getJSONObject(i).getInt("Count");
                                }

                                startWeixinPay(payType, outTradeNo, desc, productType, wxpProductId, wxpHeavy, wxpUnitPrice, wxpCount, totalPay);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                // Other links load inside this WebView, so navigation stays here rather than going
                // to an outside app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Full progress reveals the WebView through message 1.
                if (newProgress == 100) {
                    handler.sendEmptyMessage(1);
                }
            }

        });
        // Downloads go to whichever app handles ACTION_VIEW for the URL.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(it);
            }
        });
        rootView.findViewById(R.id.btn_pay).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A payType matching neither payment constant does nothing.
                if (payType == AppConstant.WEIXIN_PAY) {
                    weixinPay();
                } else if (payType == AppConstant.ALI_PAY) {
                    aliPay();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Stores the order so isOrderPage can check bridge calls against it. It then loads the order
     * URL with fresh headers and shows getTotalCharge to two decimals, so 99.5 displays as 99.50.
     */
    public void onEvent(Order eventOrder) {
        LogUtil.log("===On Event Order===");
        order = eventOrder;
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("os", "1");
        headers.put("x-type", "1");
        headers.put("x-token", ApiClient.getInstance(activity).getXToken());
        webView.reload();
        webView.loadUrl(eventOrder.getUrl(), headers);
        webView.setVisibility(View.VISIBLE);
        totalPayText.setText(String.format("%.2f", eventOrder.getTotalCharge()));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }
}
