/*
 * Runs the account tab. It shows either a login/register block or the user's info block, based on
 * AccountManager.isLogin, along with entries for messages, customers, gift money, sharing and
 * calling customer service. onCreateView finds the views, wires clicks, sets login-dependent
 * visibility and red-dot badges, and builds the share popup. Afterwards, RefreshEvent messages on
 * the EventBus update the login state or the badges; the fragment is registered from onStart to
 * onDestroy. Badges are read and cleared through RedDot under the keys msgMyQuestion and
 * msgRedPackage.
 */
package com.dravivex.hr.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseFragment;
import com.dravivex.hr.core.AccountManager;
import com.dravivex.hr.entity.RedDot;
import com.dravivex.hr.entity.msgevent.RefreshEvent;
import com.dravivex.hr.ui.CustomersManageActivity;
import com.dravivex.hr.ui.LoginActivity;
import com.dravivex.hr.ui.MyLuckMoneyActivity;
import com.dravivex.hr.ui.MyQuestionListActivity;
import com.dravivex.hr.ui.NoticesActivity;
import com.dravivex.hr.ui.RegisterActivity;
import com.dravivex.hr.ui.ServiceTelActivity;
import com.dravivex.hr.ui.SetUserInfoActivity;
import com.dravivex.hr.ui.WebDetailActivity;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.hr.util.AppUtils;
import com.dravivex.hr.util.ShareUtil;

import de.greenrobot.event.EventBus;

public class MeFragment extends BaseFragment implements OnClickListener {

    /**
     * Created once in onCreateView and shown from the bottom of the window by the recommend entry.
     */
    PopupWindow sharePopup;
    View serviceTelView;
    View loginView;
    View questionRedDot;
    View loginInfoView;
    View luckMoneyRedDot;
    View recommendButton;
    View rootView;
    private TextView usernameText;

    /**
     * Central click handler for every view registered with this; an id without a case does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register: //注册
                startActivity(RegisterActivity.class);
                break;
            case R.id.btn_login: //登陆
                startActivity(LoginActivity.class);
                break;
            case R.id.ll_login_info:
                startActivity(SetUserInfoActivity.class);
                break;
            case R.id.ll_luck_money:
                // Marks the gift-money badge as read in storage and hides it at once, so it stays
                // hidden without waiting for a RefreshEvent.
                RedDot.setHasReadRedDot("msgRedPackage", activity);
                luckMoneyRedDot.setVisibility(View.GONE);
                startActivity(MyLuckMoneyActivity.class);
                break;

            case R.id.ll_share_get_luck_money:
                WebDetailActivity.startBrowser(AppUtils.getBaseUrl() + "redenvelope/sharepolite", "re_share_gift", null, activity);
                break;

            // Customer management needs a logged-in account; otherwise the login flow starts
            // instead.
            case R.id.ll_customer_manage:
                if (AccountManager.isLogin()) {
                    startActivity(CustomersManageActivity.class);
                } else {
                    login();
                }
                break;

            // The question badge is cleared only for a logged-in user. A logged-out tap goes to
            // login and leaves the badge as it is.
            case R.id.ll_my_qa_msg:
                if (AccountManager.isLogin()) {
                    RedDot.setHasReadRedDot("msgMyQuestion", activity);
                    questionRedDot.setVisibility(View.GONE);
                    startActivity(MyQuestionListActivity.class);
                } else {
                    login();
                }
                break;
            case R.id.ll_system_msg: //通知中心
                startActivity(NoticesActivity.class);
                break;
            case R.id.ll_recommend_app: //推荐应用
                // Anchoring to the decor view places the popup at the bottom of the whole window.
                sharePopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_me, container, false);
        // For a logged-in user, places a call straight to the customer-service number. ACTION_CALL
        // dials with no confirmation screen and needs the call-phone permission.
        rootView.findViewById(R.id.btn_call).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.isLogin()) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + AccountManager.getCustomerServicePhoneNo()));
                    startActivity(intent);
                } else {
                    activity.login();
                }
            }
        });
        serviceTelView = rootView.findViewById(R.id.ll_service_tel);
        serviceTelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ServiceTelActivity.class);
                startActivity(intent);
            }
        });


        rootView.findViewById(R.id.ll_system_msg).setOnClickListener(this);
        rootView.findViewById(R.id.ll_my_qa_msg).setOnClickListener(this);
        rootView.findViewById(R.id.ll_customer_manage).setOnClickListener(this);
        rootView.findViewById(R.id.ll_luck_money).setOnClickListener(this);
        rootView.findViewById(R.id.ll_share_get_luck_money).setOnClickListener(this);

        rootView.findViewById(R.id.btn_edit).setOnClickListener(this);
        // Gift-money entries and their dividers are shown only when logged in. refreshLoginState
        // repeats this for later login changes.
        if (AccountManager.isLogin()) {
            rootView.findViewById(R.id.ll_luck_money).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.v_luck_money).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_share_get_luck_money).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.v_share_luck_money).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.ll_luck_money).setVisibility(View.GONE);
            rootView.findViewById(R.id.v_luck_money).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_share_get_luck_money).setVisibility(View.GONE);
            rootView.findViewById(R.id.v_share_luck_money).setVisibility(View.GONE);
        }


        questionRedDot = rootView.findViewById(R.id.iv_red_dot_question);

        // Badges are only switched on here. Hiding is left to the layout's initial state, the
        // click handler and onEvent.
        if (RedDot.hasRedDot("msgMyQuestion", activity)) {
            questionRedDot.setVisibility(View.VISIBLE);
        }

        luckMoneyRedDot = rootView.findViewById(R.id.iv_red_dot_luck_money);

        if (RedDot.hasRedDot("msgRedPackage", activity)) {
            luckMoneyRedDot.setVisibility(View.VISIBLE);
        }

        recommendButton = rootView.findViewById(R.id.ll_recommend_app);
        recommendButton.setOnClickListener(this);
        rootView.findViewById(R.id.btn_login).setOnClickListener(this);
        rootView.findViewById(R.id.btn_register).setOnClickListener(this);
        usernameText = (TextView) rootView.findViewById(R.id.tv_username);
        loginInfoView = rootView.findViewById(R.id.ll_login_info);
        loginInfoView.setOnClickListener(this);
        loginView = rootView.findViewById(R.id.ll_login_view);
        // Must run after loginInfoView, loginView and serviceTelView are assigned, because it sets
        // their visibility.
        refreshLoginState();
        sharePopup = ShareUtil.doShare(activity, null, "recommend");
        ((TextView) rootView.findViewById(R.id.tv_customer_service_phone_no)).setText(AccountManager.getCustomerServicePhoneNo());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Code 2 re-applies the login-dependent visibility. Code 4 re-reads both badges and shows or
     * hides each one. Other codes are ignored.
     */
    public void onEvent(RefreshEvent event) {
        if (event.getCode() == 2) {
            refreshLoginState();
        }
        if (event.getCode() == 4) {
            if (RedDot.hasRedDot("msgMyQuestion", activity)) {
                questionRedDot.setVisibility(View.VISIBLE);
            } else {
                questionRedDot.setVisibility(View.GONE);
            }
            if (RedDot.hasRedDot("msgRedPackage", activity)) {
                luckMoneyRedDot.setVisibility(View.VISIBLE);
            } else {
                luckMoneyRedDot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The analytics page end pairs with the page start in onResume under the same page name.
     */
    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.onPageEnd(activity, "fragment_me");
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.onPageStart(activity, "fragment_me");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Logged in: the info block, service-tel row and gift-money entries are visible and the login
     * block is hidden. Logged out: each of these is reversed.
     */
    private void refreshLoginState() {
        if (AccountManager.isLogin()) {
            loginInfoView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
            serviceTelView.setVisibility(View.VISIBLE);
        } else {
            loginInfoView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
            serviceTelView.setVisibility(View.GONE);
        }
        if (AccountManager.isLogin()) {
            rootView.findViewById(R.id.ll_luck_money).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.v_luck_money).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_share_get_luck_money).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.v_share_luck_money).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.ll_luck_money).setVisibility(View.GONE);
            rootView.findViewById(R.id.v_luck_money).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_share_get_luck_money).setVisibility(View.GONE);
            rootView.findViewById(R.id.v_share_luck_money).setVisibility(View.GONE);
        }

    }

}
