package com.garbedor.hr365.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.UrlRouter;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.GetBaseInfo;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.CloseActivity;
import com.garbedor.hr365.entity.msgevent.GetCity;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.util.CityConfigLoader;
import com.garbedor.hr365.util.EventBusUtil;
import com.garbedor.hr365.util.Logger;
import com.garbedor.hr365.util.NetworkUtil;
import com.garbedor.widget.JsBridge;
import com.garbedor.widget.TitleBar;
import com.garbedor.widget.cityselect.CityPopupFactory;

import java.util.HashMap;
import java.util.List;

public class SpeWebActivity extends BaseRequestActivity {


    private WebView webView;


    private String url;

    private View errorView;
    /**
     * Set only by setErrorView. Once it is true, the progress-complete message hides the loading
     * view but never reveals the WebView.
     */
    boolean loadFailed = false;

    SpeWebBridgeClient webClient;

    HashMap<String, String> headers;
    TitleBar titleBar;

    PopupWindow cityPopup;

    View loadingView;

    City locationCity;


    /**
     * Snapshot taken in initView and used by getBaseInfo. Later Customer events are forwarded to
     * the page directly and do not update this field.
     */
    Customer primaryCustomer;


    private void loadPrimaryCustomer() {
        primaryCustomer = getPrimaryCustomer();
    }

    /**
     * Gate for forwarding GetCity events to the page as setCityInfo. getCityInfo sets it to 100,
     * and onEvent(GetCity) forwards only while it equals 100.
     */
    private int cityRequestType = 100;    //获取城市列表的请求类型


    @Override
    protected void initView() {
        webView = $(R.id.webview);
        loadingView = $(R.id.v_loading);
        // locationCity and primaryCustomer are set before the bridge handlers below are
        // registered, because getBaseInfo reads both.
        locationCity = getLocationCity();

        loadPrimaryCustomer();


        titleBar = $(R.id.v_title);
        if (getIntent().hasExtra("title")) {
            titleBar.setTitle(getIntent().getStringExtra("title"));
        } else {
            titleBar.setTitle("");
        }

        // The title bar's back button walks the WebView history first and closes the screen only
        // when there is no history, the same as onBackPressed.
        titleBar.setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        // getData() must be non-null or toString throws, so the activity has to be started with
        // the page URL as Intent data.
        url = getIntent().getData().toString();
        Logger.log("url is in SpeWebActivity:" + url);
        // The WebView stays hidden until progress reaches 100, so a half-rendered page is never
        // shown; the loading view covers it meanwhile.
        webView.setVisibility(View.INVISIBLE);

        errorView = $(R.id.error_view);
        $(R.id.btn_reload);

        // 启用内置缩放装置
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webView.setEnabled(true);
        webView.requestFocus();

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        headers = new HashMap<>();
        headers.put("os", "1");
        // ver joins the version name and code with a comma, so name 2.1.0 with code 21 gives
        // "2.1.0,21". These headers go only with the initial loadUrl call, so later navigation
        // inside the page does not carry them.
        headers.put("ver", AppUtils.getAppVersionName(context) + "," + AppUtils.getAppVersionCode(context));
        headers.put("x-type", "1");
        headers.put("x-token", DataApi.getInstance(context).getXToken());

        // With no network the page is never requested and the error state is shown at once,
        // including hiding the loading view.
        if (!NetworkUtil.isConnected(this)) {
            setErrorView();
        } else {
            webView.loadUrl(url, headers);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Reaching 100 only posts message 0, and handling that message just sets
                // visibility, so repeated reports do no harm.
                if (newProgress == 100) {
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A page-not-found title from the WebView is replaced by the failure text, and the
                // error view replaces the page. Message 1 follows 100 ms later to hide the right
                // title button. Any other title hides the error view.
                if ("找不到网页".equals(title)) {
                    title = "加载失败";
                    errorView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(1, 100);
                } else {
                    errorView.setVisibility(View.GONE);
                }
                // A title containing that agreement phrase leaves the title bar unchanged; every
                // other title is shown, including the replaced failure text.
                if (!title.contains("点米用户服务协议"))
                    titleBar.setTitle(title);
                super.onReceivedTitle(view, title);
            }
        });

        webClient = new SpeWebBridgeClient(webView);
        webClient.setActivity(this);
        webView.setWebViewClient(webClient);
        webClient.registerHandler("getBaseInfo", new JsBridge.BridgeHandler() {
            @Override
            public void request(Object data, JsBridge.BridgeCallback callback) {
                // allInfo is built twice, once for the log and once for the reply.
                Logger.log("test===>" + GetBaseInfo.allInfo(context, locationCity, primaryCustomer));
                callback.callback(GetBaseInfo.allInfo(context, locationCity, primaryCustomer));
            }
        });
        webClient.registerHandler("getCityInfo", new JsBridge.BridgeHandler() {
            @Override
            public void request(Object data, JsBridge.BridgeCallback callback) {
                cityRequestType = 100;
                final List<City> cityList = CityConfigLoader.getSpecialServiceCity();
                // When listNotEmpty is false, no popup appears. On neither path is the callback
                // invoked, because the chosen city goes back to the page through setCityInfo.
                if (listNotEmpty(cityList)) {
                    cityPopup = new CityPopupFactory(context).setCityHelper(cityList, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            Logger.log("city data is by EasyCitySelectorHelper:" + GetBaseInfo.cityInfo(cityList.get(i)));
                            // Position i indexes the same list the popup was built from, so the
                            // selected City is sent to the page before the popup closes.
                            webClient.callHandler("setCityInfo", GetBaseInfo.cityInfo(cityList.get(i)));
                            cityPopup.dismiss();
                        }
                    });
                    cityPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }

            }
        });
        webClient.registerHandler("getUserInfo", new JsBridge.BridgeHandler() {
            @Override
            public void request(Object data, JsBridge.BridgeCallback callback) {
                // There is no reply through the callback; edited user data reaches the page only
                // when a Customer event arrives in onEvent(Customer).
                startActivity(EditUserInfoActivity.class);
            }
        });

        webClient.registerHandler("orderCallBack", new JsBridge.BridgeHandler() {
            @Override
            public void request(Object data, JsBridge.BridgeCallback callback) {
                // The payload arrives as Base64. data is serialized to a string and decoded, then
                // parsed as a Result whose data holds an Order. If any check fails (the result is
                // not ok or the order is null), nothing happens and the screen stays open.
                String json = JsonUtils.toJSONString(data);
                String dataString = base64Str2Json(json);
                Result result = JsonUtils.parseObject(dataString, Result.class);
                if (isResultOk(result)) {
                    Order order = JsonUtils.parseObject(result.getData(), Order.class);
                    if (objectNotNull(order)) {
                        BrowserActivity.startBrowser(order.getUrl(), context, order);
                        // CloseActivity is posted before this screen finishes.
                        // onEvent(CloseActivity) here and in SpecialServiceBrowserActivity
                        // finishes those screens as well, leaving the newly started
                        // BrowserActivity.
                        EventBusUtil.sendEvent(new CloseActivity());
                        SpeWebActivity.this.finish();
                    }
                }

            }
        });

    }

    /**
     * Decodes with Base64.DEFAULT and builds the String with the platform's default charset.
     * Malformed Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public String base64Str2Json(String str) {
        byte[] bytes = Base64.decode(str, Base64.DEFAULT);
        return new String(bytes);
    }

    @Override
    public int getViewRes() {
        return R.layout.activity_browser;
    }

    // 0：页面加载完成；1：加载失败后隐藏标题栏右侧按钮
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadingView.setVisibility(View.GONE);
                    if (!loadFailed) webView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    titleBar.showRightButton(false);
                    break;
            }
            return true;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Routes URL loads by scheme before JsBridge handles the rest. The constructor installs a
     * default handler that ignores unmatched messages and turns on bridge logging.
     */
    class SpeWebBridgeClient extends JsBridge {
        public SpeWebBridgeClient(WebView view) {
            super(SpeWebActivity.this.context, view, new JsBridge.BridgeHandler() {
                @Override
                public void request(Object data, JsBridge.BridgeCallback callback) {
                }
            });
            enableLogging();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // On a tablet, tel and sms links are consumed without launching anything, while mailto
            // always goes to ACTION_VIEW. Returning true stops the WebView from trying to load
            // these schemes itself.
            if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")) {
                if (url.startsWith("tel") || url.startsWith("sms")) {
                    if (AppUtils.isTablet(SpeWebActivity.this.context)) {
                        return true;
                    }
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.startsWith("hr365://")) {
                UrlRouter.goUrl(SpeWebActivity.this.context, url);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    public void onEvent(CloseActivity event) {
        finish();
    }

    /**
     * Forwards user info only for a non-null event. webClient must already exist, which initView
     * ensures.
     */
    public void onEvent(Customer event) {
        if (objectNotNull(event)) {
            webClient.callHandler("setUserInfo", GetBaseInfo.userInfo(event));
        }
    }

    public void onEvent(GetCity event) {
        Logger.log("city data is :" + GetBaseInfo.cityInfo(event.getCity()));
        if (cityRequestType == 100) {
            webClient.callHandler("setCityInfo", GetBaseInfo.cityInfo(event.getCity()));
        }
    }

    /**
     * Up/home finishes the screen directly instead of walking the WebView history, unlike the back
     * button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean supRetVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                supRetVal = super.onOptionsItemSelected(item);
        }
        return supRetVal;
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's history in the same bundle as the activity state.
        webView.saveState(outState);
    }

    /**
     * Error state used for an offline start. It sets loadFailed so a later progress-complete
     * message cannot show the WebView.
     */
    public void setErrorView() {
        errorView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        titleBar.setTitle("加载失败");
        loadFailed = true;
    }
}
