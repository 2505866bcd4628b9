/*
 * Shows the social-insurance purchase guide in a web view and sends the buy button to either the
 * renewal order screen or the multi-step order flow. The customer comes from the intent extra,
 * else from the cached primary_customer entry, else, when logged in, from a server lookup;
 * customerReady keeps the button inert until one of these has settled. When the known customer
 * allows renewal, the button and title switch to renewal wording. The page can ask the app for
 * base info through a JsBridge handler, and onEvent handlers let other screens supply a customer
 * or ask for a fresh lookup.
 */
package com.garbedor.hr365.ui.buyss;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.commons.support.db.config.ConfigStore;
import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.GetBaseInfo;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.ui.base.ContentLayout;
import com.garbedor.hr365.ui.buyss2.BuySSOrderContinueActivity;
import com.garbedor.widget.JsBridge;

@ContentLayout(R.layout.activity_create_order_start)
public class CreateOrderStartActivity extends BaseRequestActivity {

    /**
     * Becomes true once a customer is known (extra, cache or event) or once a server lookup for
     * the primary customer has answered, even without success; onClick ignores taps until then.
     */
    boolean customerReady = false;
    WebView webView;
    /**
     * Null until resolved from the intent extra, the cached primary_customer entry, a server
     * response or a posted Customer event.
     */
    Customer customer;
    TextView buyNowButton;

    /**
     * Picks the test or production guide page from AppConfig2.testMode; the page loads
     * independently of the customer lookup.
     */
    private void loadGuidePage() {
        if (AppConfig2.testMode)
            webView.loadUrl("https://h5-test.staffing.example/app/view/buyInsurance/guide/guide.html");
        else
            webView.loadUrl("https://h5.staffing.example/app/view/buyInsurance/guide/guide.html");
    }

    /**
     * Does nothing when logged out. With a customer already known it only relabels the screen for
     * renewal; otherwise it fetches the primary customer, caches it under primary_customer so
     * later launches can skip the request, and relabels when renewal is allowed.
     */
    private void loadPrimaryCustomer() {
        if (AppConfig2.isLogin()) {
            if (objectNotNull(customer)) {
                if (customer.isAllowContinue()) {
                    buyNowButton.setText("我要续保");
                    setTitle("续保");
                }
            } else
                DataApi.getInstance(context).getPrimaryCustomer(new ResultCallback() {
                    @Override
                    public void onSuccess(Result result) {
                        // Set before the result check, so a failed lookup still unlocks the
                        // button, which then opens the step flow with no customer.
                        customerReady = true;
                        if (result.isResult()) {
                            customer = JsonUtils.parseObject(result.getData(), Customer.class);
                            if (customer != null) {
                                ConfigStore.saveObjConfigData("primary_customer", customer);
                                if (customer.isAllowContinue()) {
                                    buyNowButton.setText("我要续保");
                                    setTitle("续保");
                                }
                            }
                        }
                    }
                });
        }
    }

    @Override
    protected void initView() {
        setTitle("买社保");
        buyNowButton = $(R.id.tv_buy_now);
        customer = (Customer) getSerializableExtra("customer");
        if (objectIsNull(customer)) { // 未传入参保人时，使用缓存的主参保人
            // Parses only when the cache holds something; an empty entry leaves customer null so
            // the server is asked later.
            if (!TextUtils.isEmpty(ConfigStore.getConfigValue("primary_customer"))) {
                customer = JsonUtils.parseObject(ConfigStore.getConfigValue("primary_customer"), Customer.class);
            }
        }
        webView = $T(R.id.web);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled so the page script can reach the bridge handler registered below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDisplayZoomControls(false);
        StartWebViewClient webClient = new StartWebViewClient(context, webView) {
            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
            }
        };
        webView.setWebViewClient(webClient);
        // Answers the page's getBaseInfo calls with GetBaseInfo.allInfo built from the context and
        // the current location city; the data sent by the page is ignored.
        webClient.registerHandler("getBaseInfo", new JsBridge.BridgeHandler() {
            @Override
            public void request(Object data, JsBridge.BridgeCallback bridgeCallback) {
                bridgeCallback.callback(GetBaseInfo.allInfo(context, getLocationCity()));
            }
        });
        // A customer from the extra or the cache makes the button usable at once, without waiting
        // for the network.
        if (objectNotNull(customer))
            customerReady = true;
        loadGuidePage();
        loadPrimaryCustomer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_buy_now:
                // Taps do nothing until the user is logged in and the customer lookup has settled.
                // Renewable customers go to the renewal order screen; others, or no customer at
                // all, go to the multi-step flow.
                if (isLogin()&&customerReady) {
                    if (objectNotNull(customer)) {
                        if (customer.isAllowContinue()) {
                            start(context, BuySSOrderContinueActivity.class, "customer", customer);
                        } else {
                            start(context, CreateOrderStepsActivity.class, "customer", customer);
                        }
                    } else {
                        start(context, CreateOrderStepsActivity.class, "customer", null);
                    }
                    // Closes this screen after either route, so back from the next screen does not
                    // return here.
                    finish();
                }
                break;
        }
    }

    /**
     * Accepts a customer posted from elsewhere and ignores null; unlike the lookup paths it does
     * not relabel the button or title.
     */
    public void onEvent(Customer customer) {
        if (objectNotNull(customer)) {
            customerReady = true;
            this.customer = customer;
        }
    }

    /**
     * 作为界面切换的功能之一,界面A请求界面B刷新,通过该方法中的值选择哪个界面需要刷新
     */
    public void onEvent(RefreshEvent event) {
        // Code 2 fetches the primary customer again even if one is already held or the user is
        // logged out, then caches and relabels just as the first lookup does.
        if (event.getCode() == 2) {
            DataApi.getInstance(context).getPrimaryCustomer(new ResultCallback() {
                @Override
                public void onSuccess(Result result) {
                    customerReady = true;
                    if (result.isResult()) {
                        customer = JsonUtils.parseObject(result.getData(), Customer.class);
                        if (customer != null) {
                            ConfigStore.saveObjConfigData("primary_customer", customer);
                            if (customer.isAllowContinue()) {
                                buyNowButton.setText("我要续保");
                                setTitle("续保");
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * JsBridge subclass built with a default handler that does nothing and with bridge logging
     * turned on; named handlers are added through registerHandler.
     */
    class StartWebViewClient extends JsBridge {
        public StartWebViewClient(Activity activity, WebView webView) {
            super(activity, webView, new JsBridge.BridgeHandler() {
                @Override
                public void request(Object data, JsBridge.BridgeCallback bridgeCallback) {

                }
            });
            enableLogging();
        }
    }
}
