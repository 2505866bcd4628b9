/*
 * Drives phone registration in two server steps: the entered SMS code is first checked with
 * smsVerify, and registerByPhone runs only when that check succeeds. On a successful registration
 * the returned account data is parsed and stored, several EventBus events are posted so other
 * screens refresh and the login screen closes, and then the host activity is finished. Code
 * requests go out through smsObtain or smsObtainByVoice. Fields such as phoneEdit, passwordEdit,
 * verifyCodeEdit, getCodeButton, countdownHandler, secondsLeft and isRequesting come from
 * BaseAuthFragment.
 */
package com.garbedor.hr365.ui.fragment;

import android.app.Dialog;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.ActivateAccount;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.CloseActivity;
import com.garbedor.hr365.entity.msgevent.GetUserInfo;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.BrowserActivity;
import com.garbedor.hr365.ui.NewLoginActivity;
import com.garbedor.hr365.ui.base.BaseAuthFragment;
import com.garbedor.hr365.util.AnalyticsEvents;

import de.greenrobot.event.EventBus;

public class RegisterFragment extends BaseAuthFragment {
    @Override
    protected String getPageName() {
        return "fragment_register";
    }

    @Override
    public int getViewRes() {
        return R.layout.fragment_register;
    }

    @Override
    protected void initView(View view) {
        // The same loading dialog stays up across both the verify request and the register request
        // that follows it.
        loadingDialog = AppUtils.createLoadingDialog(context, "注册中..");
        super.initView(view);
        voiceCodeButton.setVisibility(View.GONE);
        // The inherited submitButton is pointed at this layout's register button.
        submitButton = (TextView) $(R.id.btn_register);
        TextView serviceText = (TextView) $(R.id.btn_service_item);
        // setFlags replaces the paint's whole flag set, so the terms link text carries only the
        // underline flag.
        serviceText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first, and this switch then handles only the
        // register and terms buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_register:// 注册
                submitSmsVerify();
                break;
            case R.id.btn_service_item:// 服务条款
                BrowserActivity.startBrowser(Urls.serviceUrl, context);
                break;
        }
    }
    

    /**
     * Nothing is sent unless the inherited checkPhoneAndCode passes. A rejected code shows the
     * server message and never reaches the register endpoint.
     */
    private void submitSmsVerify() {
        if (!checkPhoneAndCode()) {
            return;
        }
        loadingDialog.show();
        isRequesting = true;
        try {
            DataApi.getInstance(context).smsVerify(phoneEdit.getText().toString(), verifyCodeEdit.getText().toString(), new ResultCallback() {
                @Override
                public void onSuccess(Result result) {
                    if (result.isResult()) {
                        registerByPhone();
                    } else {
                        showToast(result.getMsg());
                    }
                    // isRequestEnd is checked apart from the result, so requestEnd runs after
                    // accepted and rejected codes alike, including right after registerByPhone has
                    // started its own request.
                    if (result.isRequestEnd()) {
                        requestEnd();
                    }
                }
            });
        } catch (Exception e) {
            // If starting the request throws, the exception is only printed. The dialog stays
            // shown and isRequesting stays true.
            e.printStackTrace();
        }
    }

    /**
     * The phone and password are read again here, at the moment the code has been accepted.
     */
    private void registerByPhone() {
        String phoneNoStr = phoneEdit.getText().toString();
        String passWordStr = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNoStr)) {
            showToast("请输入手机号码");
        } else if (!(TextUtils.isEmpty(passWordStr)) && passWordStr.length() < 6) {
            showToast("请输入6位以上密码");
        } else {
            // The country code is always sent as "+86".
            DataApi.getInstance(context).phoneNumberRegister(phoneNoStr, "+86", passWordStr, new ResultCallback() {
                @Override
                public void onSuccess(Result result) {
                    if (result.isResult()) {
                        showToast(result.getMsg());
                        // result.getData() is parsed as ActivateAccount and saved through its own
                        // saveAccountInfo before any event is posted.
                        ActivateAccount activateAccount = JSON.parseObject(result.getData(), ActivateAccount.class);
                        activateAccount.saveAccountInfo(context);
                        AnalyticsEvents.onRegister(context);
                        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_LOGIN_UI));
                        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_ORDER_LIST));
                        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_QUESTION));
                        GetUserInfo getUserInfo = new GetUserInfo();
                        // The GetUserInfo event carries the first-login flag taken from the parsed
                        // account.
                        getUserInfo.setFirst(activateAccount.isFirst());
                        EventBus.getDefault().post(getUserInfo);
                        // CloseActivity is posted to other listeners, and then this fragment
                        // finishes its own host activity.
                        EventBus.getDefault().post(new CloseActivity());
                        getActivity().finish();// 登录页面退出
                    } else {
                        showToast(result.getMsg());
                    }
                    if (result.isRequestEnd()) {
                        requestEnd();
                    }
                }
            });
        }
    }

    @Override
    protected void onSendCodeClick() {
        if (checkPhoneNo()) {
            final Dialog dialog = AppUtils.createLoadingDialog(context, "获取中..");
            dialog.show();
            DataApi.getInstance(context).smsObtain(2, phoneEdit.getText().toString(), new ResultCallback() {
                @Override
                public void onSuccess(Result result) {
                    if (result.isResult()) {
                        // On success the button shows the remaining seconds and is disabled
                        // together with the phone field. The first countdown tick is sent to
                        // countdownHandler after 1000 ms.
                        getCodeButton.setText(secondsLeft + "秒后重新获取");
                        getCodeButton.setEnabled(false);
                        phoneEdit.setEnabled(false);
                        getCodeButton.setTextColor(getResources().getColor(R.color.gray_white));
                        countdownHandler.sendEmptyMessageDelayed(0, 1000L);
                    } else {
                        showToast(result.getMsg());
                        getCodeButton.setEnabled(true);
                        // A result code of "300" switches to the login fragment. The cast assumes
                        // that the host activity is a NewLoginActivity.
                        if("300".equals(result.getResultCode())){
                            ((NewLoginActivity) getActivity()).goToLoginFragment();
                        }
                    }
                    // The dialog is dismissed only when the result marks the request as ended.
                    if (result.isRequestEnd()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    protected void onVoiceCodeConfirmed() {
        if (checkPhoneNo()) {
            DataApi.getInstance(context).smsObtainByVoice(2, phoneEdit.getText().toString(), new ResultCallback() {
                @Override
                public void onSuccess(Result result) {
                    if (!result.isResult()) {
                        if("300".equals(result.getResultCode())){
                            ((NewLoginActivity) getActivity()).goToLoginFragment();
                        }
                        showToast(result.getErrorMsg());
                    }
                    if (result.isRequestEnd()) {
                        getCodeButton.setEnabled(true);
                    }
                }
            });
        }
    }

}
