/*
 * Settings screen that connects a set of tappable rows to actions: logout, clearing the cache,
 * feedback, an update check, help and about pages, and a host switcher. The host switcher is shown
 * only when AppConfig2.testMode is on. initView finds the views and sets their visibility from
 * current state (the red dot flag, test mode and login status), and onClick dispatches on the view
 * id. Logout is the only multi-step path: a confirm dialog, then DataApi.logoutUser, then a reset
 * of local state, event broadcasts and finishing the screen.
 */
package com.garbedor.hr365.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.ActivateAccount;
import com.garbedor.hr365.entity.RedDot;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.GetUserInfo;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.ui.base.ContentLayout;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.CacheUtil;
import com.garbedor.hr365.util.UpdateManager;
import com.garbedor.push.PushUtil;

import de.greenrobot.event.EventBus;

@ContentLayout(R.layout.activity_setting2)
public class Setting2Activity extends BaseRequestActivity {

    TextView versionText;

    RelativeLayout aboutLayout;

    TextView aboutText;

    View loginOutButton;

    private View updateRedDot;

    @Override
    protected void initView() {
        setTitle("设置");
        versionText = $T(R.id.tv_appinfo);
        aboutLayout = $(R.id.rl_about);
        aboutText = $(R.id.tv_about);

        loginOutButton = $(R.id.tv_login_out);
        // These rows are handled by id in onClick, but their view references are not kept, unlike
        // the ones stored in fields.
        $(R.id.tv_clear_cache);
        $(R.id.rl_suggestion);
        $(R.id.ll_checkupdate);
        $(R.id.rl_help);
        $(R.id.ll_change_host);
        updateRedDot = $(R.id.iv_red_dot_check_update);

        // The red dot shows only while the "msgMyUpdata" flag is set. onClick hides the view when
        // the update check is tapped but never changes the flag in this class, so the next
        // initView reads it again.
        if (RedDot.hasRedDot("msgMyUpdata")) {
            updateRedDot.setVisibility(View.VISIBLE);

        }

        if (AppConfig2.testMode) {
            $(R.id.ll_change_host).setVisibility(View.VISIBLE);
        } else {
            $(R.id.ll_change_host).setVisibility(View.GONE);
        }
        versionText.setText(getString(R.string.app_name));
        aboutText.setText("关于    V" + AppUtils.getAppVersionName(this));
        // The logout row is shown only for a logged-in user. onClick checks isLogin again, so a
        // tap after the state has changed does nothing.
        if (AppConfig2.isLogin()) {
            loginOutButton.setVisibility(View.VISIBLE);
        } else {
            loginOutButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_out:////调用退出登录接口
                if (AppConfig2.isLogin()) {
                    // Nothing is sent until the user confirms, because the server call runs from
                    // the dialog's positive callback.
                    AppUtils.createDialog(context, "是否退出登录？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DataApi.getInstance(context).logoutUser(new ResultCallback() {

                                @Override
                                public void onSuccess(Result result) {
                                    // When result.isResult() is false, all local state is left
                                    // untouched and only the server's error message is shown.
                                    if (result.isResult()) {
                                        // account_id is read from ConfigStore before the returned
                                        // account info is saved below.
                                        PushUtil.setUserAccountNull(ConfigStore.getConfigValue("account_id"));

                                        ActivateAccount activateAccount = JSON.parseObject(result.getData(), ActivateAccount.class);
                                        activateAccount.saveAccountInfo(context);
                                        AnalyticsEvents.onLogout(context);
                                        // The login flag is cleared before the three events are
                                        // posted, so any subscriber that reads isLogin while
                                        // handling them gets false.
                                        AppConfig2.setLogin(false);
                                        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_LOGIN_UI));
                                        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_ORDER_LIST));
                                        EventBus.getDefault().post(new GetUserInfo());//退出登录时，设置获取个人信息
                                        Setting2Activity.this.finish();
                                    } else {
                                        showToast(result.getErrorMsg());
                                    }
                                }
                            });
                        }
                    }).show();
                }


                break;

            case R.id.tv_clear_cache:
                createClearCacheDialog().show();
                break;
            case R.id.rl_suggestion:
                startActivity(FeedbackActivity.class);
                break;
            case R.id.ll_checkupdate:
                // The true argument is passed through to UpdateManager.checkUpdate. The red dot
                // view is hidden as soon as the check starts, whatever the outcome.
                new UpdateManager().checkUpdate(context, true);
                updateRedDot.setVisibility(View.GONE);


                break;
            case R.id.rl_help:
                BrowserActivity.startBrowser(Urls.helpUrl, context);

                break;
            case R.id.rl_about:
                BrowserActivity.startBrowser(Urls.aboutUrl, context);

                break;
            case R.id.ll_change_host:
                startActivity(ChangeHostActivity.class);

                break;
        }

    }

    /**
     * Builds the confirm dialog but does not show it; onClick calls show. Only the positive button
     * does work, handing this activity to CacheUtil.showClearingCacheDialog with a null second
     * argument. The negative button has an empty listener, so the dialog just closes.
     */
    private AlertDialog createClearCacheDialog() {
        return new AlertDialog.Builder(context).setTitle("提示")
                .setMessage("您需要清理缓存吗？")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CacheUtil.showClearingCacheDialog(Setting2Activity.this, null);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).create();
    }

}
