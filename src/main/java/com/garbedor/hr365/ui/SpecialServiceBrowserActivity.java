/*
 * Another WebView host for special-service pages, started through startBrowser with the URL as
 * Intent data. initView clears all cookies, starts an asynchronous fetch of the primary customer
 * and loads the page with app headers. It then registers the JsBridge handlers the page calls for
 * base info, city selection and order results. City choice runs through a separate screen:
 * getCityInfo opens TwoCityActivity, and the chosen City comes back as an event that is pushed to
 * the page with setCityInfo.
 */
package com.garbedor.hr365.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.CloseActivity;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.util.Logger;
import com.garbedor.widget.JsBridge;
import com.garbedor.widget.TitleBar;

import java.util.HashMap;

public class SpecialServiceBrowserActivity extends BaseRequestActivity {

    private WebView webView;

    private String url;

    JsBridge jsBridge;

    HashMap<String, String> headers;
    TitleBar titleBar;

    City locationCity;


    Customer customer;

    /**
     * The fetch is asynchronous. customer stays null until the reply arrives, so an early
     * getBaseInfo call omits the user entry. A failed result opens EditUserInfoActivity instead.
     */
    private void loadCustomer() {
        api.getPrimaryCustomer(new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (isResultOk(result)) {
                    SpecialServiceBrowserActivity.this.customer = JsonUtils.parseObject(result.getData(), Customer.class);
                } else {
                    startActivity(EditUserInfoActivity.class);
                }
            }
        });
    }


    /**
     * An empty or null url starts nothing.
     */
    public static void startBrowser(Context c, String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(c, SpecialServiceBrowserActivity.class);
            intent.setData(Uri.parse(url));
            c.startActivity(intent);
        }
    }

    /**
     * fastjson serializes it through its public fields into the user object of getBaseInfo, and
     * userName is filled from the customer's name.
     */
    class UserInfo2 {
        public UserInfo2(String uid, String nickName) {
            this.uid = uid;
            this.userName = nickName;
        }

        public String uid;
        public String userName;
    }

    class CityInfo {
        public CityInfo(int cityId, String cityName) {
            // The unary plus and the string concatenation turn the int into text, so 110 becomes
            // "110".
            this.cityId = +cityId + "";
            this.cityName = cityName;
        }

        public String cityId;
        public String cityName;
    }

    public String base64Str2Json(String str) {
        byte[] bytes = Base64.decode(str, Base64.DEFAULT);
        return new String(bytes);
    }

    /**
     * Removes every cookie in the WebView cookie store, not only this page's, and sync pushes the
     * removal through CookieSyncManager.
     */
    public void clearCache() {
        CookieSyncManager.createInstance(SpecialServiceBrowserActivity.this);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public int getViewRes() {
        return R.layout.activity_special_service;
    }

    @Override
    protected void initView() {
        setTitle("专项服务");
        // Runs before loadUrl so that the first request starts with no cookies.
        clearCache();
        locationCity = getLocationCity();

        loadCustomer();

        webView = $T(R.id.web);
        titleBar = $(R.id.v_title);
        if (getIntent().hasExtra("title")) {
            titleBar.setTitle(getIntent().getStringExtra("title"));
        } else {
            titleBar.setTitle("");
        }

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

        // Closes the screen at once, while the left button walks the WebView history first.
        titleBar.setRightButton("关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // getData() must be non-null or toString throws; startBrowser always sets it.
        url = getIntent().getData().toString();
        Logger.log("aaa url is :" + url);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);


        webView.setVisibility(View.INVISIBLE);

        headers = new HashMap<>();
        headers.put("os", "1");
        headers.put("ver", AppUtils.getAppVersionName(context) + "," + AppUtils.getAppVersionCode(context));
        headers.put("x-type", "1");
        headers.put("x-token", DataApi.getInstance(context).getXToken());

        // The headers go only with this first request. The same map is also returned to the page
        // inside getBaseInfo.
        webView.loadUrl(url, headers);

        jsBridge = new SpecialServiceBridgeClient(webView);
        webView.setWebViewClient(jsBridge);
        jsBridge.registerHandler("getBaseInfo", new JsBridge.BridgeHandler() {
            @Override
            public void request(Object data, JsBridge.BridgeCallback callback) {
                JSONObject jsonObject = new JSONObject();
                // The reply is JSON with a header key, an optional user key and a city key.
                // locationCity is dereferenced here, so it must be non-null when the page calls.
                jsonObject.put("header", headers);
                if (customer != null) {
                    jsonObject.put("user", new UserInfo2(
                            customer.getUid(),
                            customer.getName()
                    ));
                }
                jsonObject.put("city", new CityInfo(
                        locationCity.getCityId(),
                        locationCity.getName()
                ));
                callback.callback(jsonObject.toJSONString());
            }
        });
        jsBridge.registerHandler("getCityInfo", new JsBridge.BridgeHandler() {
            @Override
            public void request(Object data, JsBridge.BridgeCallback callback) {
                // There is no reply through the callback; the chosen city arrives later in
                // onEvent(City).
                startActivity(TwoCityActivity.class);
            }
        });
        jsBridge.registerHandler("orderCallBack", new JsBridge.BridgeHandler() {
            @Override
            public void request(Object data, JsBridge.BridgeCallback callback) {
                // Only logs the payload and takes no other action.
                Logger.log("get return data is :" + JSON.toJSONString(data));
            }
        });

    }


    class SpecialServiceBridgeClient extends JsBridge {

        public SpecialServiceBridgeClient(WebView view) {
            // Default handler for messages that match no registered name: it shows the data in a
            // long toast and answers with a fixed string.
            super(view, new JsBridge.BridgeHandler() {
                @Override
                public void request(Object data, JsBridge.BridgeCallback callback) {
                    Toast.makeText(SpecialServiceBrowserActivity.this.context, "ObjC Received message from JS:" + data, Toast.LENGTH_LONG).show();
                    callback.callback("Response for message from ObjC!");
                }
            });
            enableLogging();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Sends the chosen city as JSON with cityId and cityName, the id as text, so city 110 is sent
     * as cityId "110". jsBridge must already have been created by initView.
     */
    public void onEvent(City event) {
        CityInfo cityInfo = new CityInfo(event.getCityId(), event.getName());
        String json = JsonUtils.toJSONString(cityInfo);
        jsBridge.callHandler("setCityInfo", json);
    }

    /**
     * Also triggered by SpeWebActivity's orderCallBack, which posts CloseActivity.
     */
    public void onEvent(CloseActivity event) {
        finish();
    }

    /**
     * Home finishes the screen directly, and every other item falls through to the superclass.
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
}
