/*
 * Builds the account tab: it inflates fragment_me, connects its rows to activity launches, web
 * pages or a call dialog, and shows or hides rows by login state and the is_proxy flag through
 * refreshLoginViews. The red-dot badges for the question list and the luck-money list are read
 * from RedDot when the view is built. They are cleared when their row is tapped, and re-read when
 * a RefreshEvent with code 4 arrives, while code 2 re-runs refreshLoginViews. The fragment listens
 * on the default EventBus from onStart until onDestroy and reports page start and end to
 * AnalyticsEvents on resume and pause.
 */
package com.garbedor.hr365.ui.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbedor.hr365.BaseFragment;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.RedDot;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.BrowserActivity;
import com.garbedor.hr365.ui.CustomersManageActivity;
import com.garbedor.hr365.ui.MyLuckMoneyActivity;
import com.garbedor.hr365.ui.MyQuestionListActivity;
import com.garbedor.hr365.ui.NewLoginActivity;
import com.garbedor.hr365.ui.NoticesActivity;
import com.garbedor.hr365.ui.ProxyAccountActivity;
import com.garbedor.hr365.ui.RegisterActivity;
import com.garbedor.hr365.ui.SetUserInfoActivity;
import com.garbedor.hr365.ui.WebDetailActivity;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.ShareUtils;

import de.greenrobot.event.EventBus;

/**
 * Receives clicks from the rows registered with this in onCreateView; the two call entries use
 * their own anonymous listeners instead.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    private TextView usernameView;
    View loggedInInfoView;
    /**
     * Shown only when logged in; tapping it opens SetUserInfoActivity.
     */
    View loginPromptView;
    /**
     * Service-phone row; refreshLoginViews shows it only to logged-in users, unlike btn_call,
     * which it never touches.
     */
    View serviceTelView;
    View rootView;
    View questionRedDot;
    View luckMoneyRedDot;
    /**
     * Share popup built once per view creation and shown at the bottom of the window when the
     * recommend row is tapped.
     */
    PopupWindow recommendPopup;
    View recommendAppView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_me, container, false);
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own content when first shown and would otherwise overwrite the custom layout.
        rootView.findViewById(R.id.btn_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog dialog = new AlertDialog.Builder(activity).create();
                dialog.show();
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setContentView(R.layout.layout_one_text_and_two_btn_dialog);
                View view1 = dialogWindow.getDecorView();
                ((TextView) view1.findViewById(R.id.tv_title)).setText("是否拨打电话" + AppConfig2.getCustomerServicePhoneNo() + "?");
                view1.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                view1.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        String tel = AppConfig2.getCustomerServicePhoneNo();
                        // Dashes are stripped before building the tel: URI, so a number shown as
                        // 010-1234 dials 0101234.
                        tel = tel.replace("-", "");
                        Intent intent = null;
                        // From API 23, CALL_PHONE is a runtime permission; without it this click
                        // requests it with request code 1, shows a toast and returns without
                        // dialing.
                        if (Build.VERSION.SDK_INT >= 23) {
                            int checkCallPhonePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
                            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1);
                                showToast("需要权限");
                                return;
                            }
                        }
                        // ACTION_CALL places the call directly rather than opening the dialer,
                        // which is why the permission check above is needed.
                        intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                        startActivity(intent);
                    }
                });
            }
        });
        // Same confirm-and-dial dialog as btn_call, bound to the service-phone row.
        serviceTelView = rootView.findViewById(R.id.ll_service_tel);
        serviceTelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog dialog = new AlertDialog.Builder(activity).create();
                dialog.show();
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setContentView(R.layout.layout_one_text_and_two_btn_dialog);
                View view1 = dialogWindow.getDecorView();
                ((TextView) view1.findViewById(R.id.tv_title)).setText("是否拨打电话" + AppConfig2.getCustomerServicePhoneNo() + "?");
                view1.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                view1.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        String tel = AppConfig2.getCustomerServicePhoneNo();
                        tel = tel.replace("-", "");
                        Intent intent = null;
                        if (Build.VERSION.SDK_INT >= 23) {
                            int checkCallPhonePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
                            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1);
                                showToast("需要权限");
                                return;
                            }
                        }
                        intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                        startActivity(intent);
                    }
                });
            }
        });
        rootView.findViewById(R.id.ll_system_msg).setOnClickListener(this);
        rootView.findViewById(R.id.ll_my_qa_msg).setOnClickListener(this);
        rootView.findViewById(R.id.ll_customer_manage).setOnClickListener(this);
        rootView.findViewById(R.id.ll_proxy_info).setOnClickListener(this);
        rootView.findViewById(R.id.ll_proxy_account).setOnClickListener(this);
        rootView.findViewById(R.id.ll_luck_money).setOnClickListener(this);
        rootView.findViewById(R.id.ll_share_get_luck_money).setOnClickListener(this);
        rootView.findViewById(R.id.btn_edit).setOnClickListener(this);

        questionRedDot = rootView.findViewById(R.id.iv_red_dot_question);
        // Badges are only switched on here; later hiding happens in onClick and in the code 4
        // branch of onEvent.
        if (RedDot.hasRedDot("msgMyQuestion", activity)) {
            questionRedDot.setVisibility(View.VISIBLE);
        }
        luckMoneyRedDot = rootView.findViewById(R.id.iv_red_dot_luck_money);
        if (RedDot.hasRedDot("msgRedPackage", activity)) {
            luckMoneyRedDot.setVisibility(View.VISIBLE);
        }

        recommendAppView = rootView.findViewById(R.id.ll_recommend_app);
        recommendAppView.setOnClickListener(this);

        rootView.findViewById(R.id.btn_login).setOnClickListener(this);
        rootView.findViewById(R.id.btn_register).setOnClickListener(this);
        usernameView = ((TextView) rootView.findViewById(R.id.tv_username));
        loggedInInfoView = rootView.findViewById(R.id.ll_login_info);
        loggedInInfoView.setOnClickListener(this);
        loginPromptView = rootView.findViewById(R.id.ll_login_view);
        // Must run after loggedInInfoView, loginPromptView and serviceTelView are assigned, since
        // refreshLoginViews dereferences all three.
        refreshLoginViews();
        // Built with the recommend share type; onClick only ever shows this one instance.
        recommendPopup = ShareUtils.doShare(activity, null, "recommend");

        ((TextView) rootView.findViewById(R.id.tv_customer_service_phone_no)).setText(AppConfig2.getCustomerServicePhoneNo());

        return rootView;
    }

    /**
     * Logged in shows user info and the service phone and hides the login prompt, while logged out
     * does the reverse. Each optional ll_* row has a v_* divider that is shown or hidden with it,
     * so no separator is left without its row.
     */
    private void refreshLoginViews() {
        // 已登录,显示用户信息
        if (AppConfig2.isLogin()) {
            loggedInInfoView.setVisibility(View.VISIBLE);
            loginPromptView.setVisibility(View.GONE);
            serviceTelView.setVisibility(View.VISIBLE);
        }
        // 未登录,显示登录提示信息
        else {
            loggedInInfoView.setVisibility(View.GONE);
            loginPromptView.setVisibility(View.VISIBLE);
            serviceTelView.setVisibility(View.GONE);
        }


        if (AppConfig2.isLogin()) {
            // Proxy rows appear only when logged in and the is_proxy config flag is true; a
            // logged-out user never sees them, whatever the flag holds.
            if (AppUtils.getBooleanConfigData("is_proxy")) {
                rootView.findViewById(R.id.ll_proxy_account).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.v_proxy_account).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_proxy_info).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.v_proxy_info).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.ll_proxy_account).setVisibility(View.GONE);
                rootView.findViewById(R.id.v_proxy_account).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_proxy_info).setVisibility(View.GONE);
                rootView.findViewById(R.id.v_proxy_info).setVisibility(View.GONE);
            }
            rootView.findViewById(R.id.ll_luck_money).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.v_luck_money).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_share_get_luck_money).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.v_share_luck_money).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.ll_luck_money).setVisibility(View.GONE);
            rootView.findViewById(R.id.v_luck_money).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_share_get_luck_money).setVisibility(View.GONE);
            rootView.findViewById(R.id.v_share_luck_money).setVisibility(View.GONE);

            rootView.findViewById(R.id.ll_proxy_account).setVisibility(View.GONE);
            rootView.findViewById(R.id.v_proxy_account).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_proxy_info).setVisibility(View.GONE);
            rootView.findViewById(R.id.v_proxy_info).setVisibility(View.GONE);

        }
    }


    @Override
    public void onClick(View v) {
        // Ids not listed here fall through with no action.
        switch (v.getId()) {
            case R.id.btn_login:
                startActivity(NewLoginActivity.class);
                break;
            case R.id.btn_register:
                startActivity(RegisterActivity.class);
                break;
            case R.id.ll_login_info:
                startActivity(SetUserInfoActivity.class);
                break;
            case R.id.ll_proxy_account:
                startActivity(ProxyAccountActivity.class);
                break;
            case R.id.ll_proxy_info:
                BrowserActivity.startBrowser(Urls.agentInfoUrl, activity);
                break;
            case R.id.ll_luck_money:
                // Marks the badge read before navigating, so it stays hidden until a code 4 event
                // finds RedDot reporting a new one.
                RedDot.setHasReadRedDot("msgRedPackage", activity);
                luckMoneyRedDot.setVisibility(View.GONE);
                startActivity(MyLuckMoneyActivity.class);
                break;
            case R.id.ll_share_get_luck_money:
                WebDetailActivity.startBrowser(Urls.sharePoliteUrl, "re_share_gift", null, activity);
                break;
            case R.id.ll_customer_manage:
                // Customer management and the question list check login again at tap time, because
                // refreshLoginViews never hides these rows; when logged out, login() is called
                // instead.
                if (AppConfig2.isLogin()) {
                    startActivity(CustomersManageActivity.class);
                } else {
                    login();
                }
                break;
            case R.id.ll_my_qa_msg:
                if (AppConfig2.isLogin()) {
                    RedDot.setHasReadRedDot("msgMyQuestion", activity);
                    questionRedDot.setVisibility(View.GONE);
                    startActivity(MyQuestionListActivity.class);
                } else {
                    login();
                }
                break;
            case R.id.ll_system_msg:
                startActivity(NoticesActivity.class);
                break;
            case R.id.ll_recommend_app:
                // Anchored on the activity's decor view so the popup sits at the bottom of the
                // whole window, not of this fragment.
                recommendPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * Called by EventBus for each posted RefreshEvent while registered; codes other than 2 and 4
     * are ignored. Code 4 recomputes both badges from RedDot, so either badge can be hidden as
     * well as shown.
     */
    public void onEvent(RefreshEvent event) {
        if (event.getCode() == 2) {
            refreshLoginViews();
        }

        // 更新小红点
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration spans onStart to onDestroy, so events still arrive while the fragment is
        // stopped; the isRegistered checks stop repeated onStart calls from registering twice,
        // which EventBus rejects.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing for fragment_me is paired: it starts here and ends in onPause.
        AnalyticsEvents.onPageStart(activity, "fragment_me");
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsEvents.onPageEnd(activity, "fragment_me");
    }
}
