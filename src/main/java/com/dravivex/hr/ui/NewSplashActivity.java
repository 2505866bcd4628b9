/*
 * Starts the app session without setting a layout: onCreate calls initSession, which activates the
 * client when AccountManager has no key, or the key "none", and otherwise logs in. The activation
 * and login callbacks are created once as fields and passed to those calls. loadLoginInfo and
 * loadAppConfig start two further requests, each with a new callback holding this activity.
 * Analytics pause and resume follow the lifecycle.
 */
package com.dravivex.hr.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.api.AccountManager;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.hr.entity.LoginInfo;
import com.dravivex.hr.util.AnalyticsHelper;
import com.loopj.android.http.i;

public class NewSplashActivity extends BaseActivity {

    /**
     * Both counters start at 0; nothing in this class changes them.
     */
    int loginRetryCount = 0;
    int activateRetryCount = 0;
    LoginInfo loginInfo;
    Handler handler = new SplashHandler(this);

    /**
     * Built once per activity instance, so every activate or login call made from here passes the
     * same callback object.
     */
    private i activateCallback = new ActivateCallback(this);
    private i newLoginCallback = new NewLoginCallback(this);

    final void initSession() {
        // TextUtils.isEmpty treats null as empty, so a null key, an empty key and "none" all lead
        // to activation.
        if ("none".equals(AccountManager.getKey()) || TextUtils.isEmpty(AccountManager.getKey())) {
            try {
                // An exception thrown while starting the request is printed and swallowed, so no
                // login follows it.
                ApiClient.getInstance(context).activate(activateCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            performNewLogin();
        }
    }

    final void performNewLogin() {
        try {
            // As with activation, a failure to start the request is only printed, leaving the
            // splash with no request in flight.
            ApiClient.getInstance(context).newLogin(newLoginCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void loadLoginInfo() {
        ApiClient.getInstance(context).getLoginInfo(new LoginInfoCallback(this));
    }

    final void loadAppConfig() {
        ApiClient.getInstance(context).getAppConfig(new AppConfigCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initSession();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onResume(this);
    }


}
