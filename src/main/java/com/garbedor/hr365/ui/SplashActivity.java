/*
 * Decides where the app goes after launch. With a network connection it activates the device, or
 * logs in with a stored key, then loads login info and any config whose version has changed.
 * Finally it posts a message to navigationHandler, which opens the guide, the update guide or the
 * main screen and closes the splash. Activation and login each retry until three false results,
 * and a 401 login result clears the key and activates again. The failure and give-up paths shown
 * here post the navigation message after 1 second; success and no network post it after 2 seconds.
 */
package com.garbedor.hr365.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.MainActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.ActivateAccount;
import com.garbedor.hr365.entity.AppConfig;
import com.garbedor.hr365.entity.LoginInfo;
import com.garbedor.hr365.entity.PayConfig;
import com.garbedor.hr365.entity.RedDot;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.util.CityConfigLoader;
import com.garbedor.hr365.util.Logger;
import com.garbedor.hr365.util.NetworkUtil;
import com.garbedor.push.PushMessage;
import com.loopj.android.http.AsyncHttpResponseHandler;


import org.apache.http.Header;

public class SplashActivity extends BaseRequestActivity {

    /**
     * Filled by loadLoginInfo's response and read by startTargetActivity. Navigation is posted
     * without waiting for that response, so it can still be null when the next screen opens.
     */
    private LoginInfo loginInfo;

    /**
     * Counts activation responses whose result is false. The third one stops the retries and moves
     * on to navigation.
     */
    private int activateFailCount = 0;
    /**
     * Counts login responses that are false with a code other than 401. The third one stops the
     * retries.
     */
    private int loginFailCount = 0;


    /**
     * Built when the activity is constructed, so it uses that thread's looper. The message content
     * is ignored. First use opens GuideActivity and records first use and the current version.
     * Otherwise the stored and current versions decide between UpdateGuideActivity and
     * MainActivity. Every branch ends in finish(), so Back does not return to the splash.
     */
    Handler navigationHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Logger.log("handle message!");
            final Intent intent;
            if (AppConfig2.isFirstUse()) {

                intent = new Intent(context, GuideActivity.class);
                startActivity(intent);
                AppConfig2.setIsFirstUse();
                AppConfig2.saveLastVersion(context);
            } else {

                // Defaults to true, so when either the stored or the current version is empty the
                // update guide is shown.
                boolean need2Update = true;

                String dbver = AppConfig2.getLastVersion();
                String nowver = AppUtils.getAppVersionName(context);


                // compare versions as numbers with the dots removed
                if (!TextUtils.isEmpty(dbver) && !TextUtils.isEmpty(nowver)) {
                    // Example: a stored "1.9.3" becomes 193 and a current "2.0.0" becomes 200.
                    // Since 193 < 200 the update guide opens; an equal or higher stored number
                    // goes to the main screen.
                    int db = Integer.parseInt(dbver.replaceAll("\\.", ""));
                    int now = Integer.parseInt(nowver.replaceAll("\\.", ""));
                    if (db < now) {
                        Logger.log(String.format("dbver=%s, nowver=%s", db, now));
                        need2Update = true;
                    } else
                        need2Update = false;
                }

                // these versions never show the update guide
                if ("1.9.0".equals(nowver) || "1.9.3".equals(nowver)) need2Update = false;

                if (need2Update) {

                    startTargetActivity(UpdateGuideActivity.class);
                    // The fade animation applies to the update guide transition because it comes
                    // right after startActivity.
                    overridePendingTransition(R.anim.alpha_activity_in, R.anim.alpha_activity_out);

                    // Saving the current version here makes the next launch compare equal, so the
                    // update guide shows once per version change.
                    AppConfig2.saveLastVersion(context);
                } else {

                    startTargetActivity(MainActivity.class);
                }


            }
            finish();
            return true;
        }
    });


    /**
     * Handles the activation response. On success it saves the returned account data and goes on
     * to login. A false result clears the key and retries. An HTTP failure skips straight to
     * navigation.
     */
    private AsyncHttpResponseHandler activateCallback = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            navigationHandler.sendEmptyMessageDelayed(0, 1000);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Result result = JSON.parseObject(responseBody, Result.class);
            if (result.isResult()) {

                JSON.parseObject(result.getData(), ActivateAccount.class).saveAccountInfo(context);
                login();
            } else {

                // Example: the first two false results bring the count to 1 and 2 and retry; the
                // third brings it to 3 and navigates.
                activateFailCount++;

                // Storing "none" makes activateOrLogin choose activation again rather than login.
                AppConfig2.setKey("none");

                // retry activation up to three times
                if (activateFailCount < 3) {
                    activateOrLogin();
                } else {
                    navigationHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }

        }
    };


    /**
     * On success it saves the account data, starts loadLoginInfo and posts navigation after 2
     * seconds in parallel with that request. A 401 code resets the key and reactivates without
     * touching loginFailCount. Other false results retry login until the third failure.
     */
    private ResultCallback loginCallback = new ResultCallback() {
        @Override
        public void onSuccess(Result result) {
            if (result.isResult()) {

                JSON.parseObject(result.getData(), ActivateAccount.class).saveAccountInfo(context);
                loadLoginInfo();

                navigationHandler.sendEmptyMessageDelayed(0, 2000);
            } else {
                // The null check covers results that carry no code; only the exact string "401"
                // leads to reactivation.
                if (result.getResultCode() != null && result.getResultCode().equals("401")) {

                    // stored key is no longer valid, activate again
                    AppConfig2.setKey("none");
                    activateOrLogin();
                } else {

                    loginFailCount++;
                    if (loginFailCount < 3) {
                        login();
                    } else {
                        navigationHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }
        }
    };


    // activate the device when no key is stored, otherwise log in with it
    private void activateOrLogin() {
        // Both "none", the value the failure paths store, and an empty key count as having no key.
        if ("none".equals(AppConfig2.getKey()) || TextUtils.isEmpty(AppConfig2.getKey())) {

            try {
                DataApi.getInstance(context).activate(activateCallback);
            } catch (Exception e) {
                // If starting the request throws, the exception is only printed and no navigation
                // message is posted from this path.
                e.printStackTrace();
            }
        } else {
            login();
        }
    }


    /**
     * Fetches the cancel reason list only when the stored order config version differs from the
     * one given. The version is stored only after a non-empty list is saved, so an empty list
     * leaves the old version and the fetch repeats on the next login info.
     */
    private void loadOrderConfig(final long version) {
        if (AppConfig2.getOrderConfigVer() != version) {
            DataApi.getInstance(context).getOrderConfig(new ResultCallback() {
                @Override
                public void onSuccess(Result result) {
                    if (result.isResult()) {


                        String reason = result.getDataStr("order_cancel_reason_list");

                        if (!TextUtils.isEmpty(reason)) {
                            AppUtils.saveConfigData("order_cancel_reason", reason);
                            AppConfig2.setOrderConfigVer(version);
                        }

                    } else {
                        showToast(result.getMsg());
                    }

                }
            });
        }
    }

    /**
     * Forwards the first login action, if loginInfo has arrived and has any, and any push_msg the
     * splash was started with. The target screen receives them under the same extra keys.
     */
    private void startTargetActivity(Class<?> activity) {
        Intent intent = new Intent(context, activity);

        if (loginInfo != null && loginInfo.getActions() != null && loginInfo.getActions().size() > 0) {
            intent.putExtra("action", loginInfo.getActions().get(0));
        }

        PushMessage pm = (PushMessage) getIntent().getSerializableExtra("push_msg");
        if (pm != null) {
            intent.putExtra("push_msg", pm);
        }

        startActivity(intent);
    }


    private void login() {
        try {
            DataApi.getInstance(context).login(loginCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hands the raw response bytes and the version to PayConfig.saveData; an HTTP failure does
     * nothing.
     */
    private void loadPayConfig(final long version) {
        DataApi.getInstance(context).getPayConfig(new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                new PayConfig().saveData(responseBody, version);

            }
        });
    }

    /**
     * Stores and saves the login info, saves badge red dots when present, then starts a reload for
     * each config whose stored version differs from the one in the login info. A false result
     * shows getErrorMsg, while loadOrderConfig shows getMsg.
     */
    private void loadLoginInfo() {
        DataApi.getInstance(context).getLoginInfo(new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (result.isResult()) {

                    loginInfo = JSON.parseObject(result.getData(), LoginInfo.class);

                    loginInfo.saveData();
                    if (!TextUtils.isEmpty(result.getDataStr("badges"))) {

                        RedDot.saveRedDots(JSON.parseArray(result.getDataStr("badges"), RedDot.class));
                    }


                    // reload each config whose version has changed
                    if (AppConfig2.getConfigVer() != loginInfo.getAppConfigVer()) {
                        loadAppConfig();
                    }

                    // CityConfigLoader is constructed on every successful load with the city
                    // config version; no version comparison is made here.
                    new CityConfigLoader(loginInfo.getCityConfigVer(), context);

                    if (AppConfig2.getPayConfigVer() != loginInfo.getPayConfigVer()) {
                        loadPayConfig(loginInfo.getPayConfigVer());
                    }

                    if (AppConfig2.getOrderConfigVer() != loginInfo.getOrderConfigVer()) {
                        loadOrderConfig(loginInfo.getOrderConfigVer());
                    }


                    // The menu item list is saved on every successful load, whatever the versions.
                    ConfigStore.save("menu_item_list", loginInfo.getMenuItemListStr());


                } else {
                    showToast(result.getErrorMsg());
                }
            }
        });
    }


    /**
     * Fetches and saves the app config; a false result is ignored.
     */
    private void loadAppConfig() {
        DataApi.getInstance(context).getAppConfig(new ResultCallback() {
            @Override
            public void onSuccess(Result result) {

                if (result.isResult()) {

                    JSON.parseObject(result.getData(), AppConfig.class)
                            .saveAppConfig();

                }
            }
        });
    }

    @Override
    public int getViewRes() {
        // Returns 0, so no layout resource is supplied for the splash.
        return 0;
    }

    @Override
    public void init() {
        super.init();


    }

    @Override
    protected void initView() {

    }

    @Override
    public void onClick(View v) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Without a connection, activation, login and config loading are all skipped. loginInfo
        // then stays null and no action is forwarded to the next screen.
        if (NetworkUtil.isConnected(this)) {
            activateOrLogin();
        } else {
            navigationHandler.sendEmptyMessageDelayed(0, 2000);
        }


    }
}
