/*
 * Runs a phone-number and SMS-code login screen. Tapping the get-code button calls requestSmsCode,
 * which validates the number through checkPhoneInput and asks the server for a code. On success it
 * locks the phone field and starts countdownHandler, which re-enables the button after 60
 * one-second ticks and reveals the voice-code option. That option opens a confirm dialog that
 * leads to requestVoiceCode. The host calls login(), which sends the number and code. On success
 * it saves the account, posts refresh events over EventBus and lets the host activity finish.
 * isRequesting and loadingDialog are shared between submitLogin and requestEnd.
 */
package com.garbedor.hr365.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.ActivateAccount;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.CloseActivity;
import com.garbedor.hr365.entity.msgevent.GetUserInfo;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.NewLoginActivity;
import com.garbedor.hr365.ui.base.BaseNoInitDataFragment;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.Logger;

import de.greenrobot.event.EventBus;

public class VerifyCodeLoginFragment extends BaseNoInitDataFragment {

    EditText phoneInput;

    EditText verifyCodeInput;

    TextView getCodeButton;

    TextView voiceCodeButton;

    /**
     * Seconds left before a new code may be requested. It is set back to 60 when it expires and in
     * getPhoneNo, so every countdown starts from 60.
     */
    int countdownSeconds = 60;

    // Ticks once per second until the verification code may be requested again
    Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each tick decrements first, so the first tick after a send turns 60 into 59 and the
            // 60th tick reaches 0 and restores the controls, roughly 60 seconds in all. Only
            // non-zero ticks schedule the next message, which is what ends the chain.
            --countdownSeconds;
            if (countdownSeconds == 0){
                countdownSeconds = 60;
                getCodeButton.setEnabled(true);
                phoneInput.setEnabled(true);
                getCodeButton.setTextColor(getResources().getColor(R.color.main_color));
                getCodeButton.setText("重新获取");
                voiceCodeButton.setVisibility(View.VISIBLE);
            } else {
                getCodeButton.setText(countdownSeconds + "s后重新获取");
                countdownHandler.sendEmptyMessageDelayed(0,1000);
            }
            return true;
        }
    });

    @Override
    protected String getPageName() {
        return "fragment_login";
    }

    @Override
    public int getViewRes() {
        return R.layout.fragment_verifycode_login;
    }

    @Override
    protected void initView(View view) {
        // This dialog belongs to the login request and is closed in requestEnd. Code requests use
        // their own dialog instead.
        loadingDialog = AppUtils.createLoadingDialog(context, "登录中..");
        phoneInput = (EditText) $(R.id.et_phone_number);
        verifyCodeInput = (EditText) $(R.id.et_verify_code);
        getCodeButton = (TextView) $(R.id.btn_get_verify_code);
        voiceCodeButton = (TextView) $(R.id.btn_no_get_ver_code);
    }

    protected void requestSmsCode() {
        if (checkPhoneInput()) {
            // Uses a local dialog so that a code request never dismisses or reuses the login
            // dialog.
            final Dialog dialog = AppUtils.createLoadingDialog(context, "获取中..");
            dialog.show();

            DataApi.getInstance(context).smsObtain(0, phoneInput.getText()
                    .toString(), new ResultCallback() {
                @Override
                public void onSuccess(Result data) {
                    if (data.isResult()) {
                        // checkPhoneInput has already disabled the button. On success it stays
                        // disabled and the phone field is locked until the countdown that starts
                        // one second later reaches 0.
                        getCodeButton.setText(countdownSeconds + "s后重新获取");
                        getCodeButton.setEnabled(false);
                        getCodeButton.setTextColor(getResources().getColor(R.color.gray_white));
                        phoneInput.setEnabled(false);
                        countdownHandler.sendEmptyMessageDelayed(0,1000);
                    } else {
                        // Undoes the disable done by checkPhoneInput so the user can retry after a
                        // server refusal.
                        getCodeButton.setEnabled(true);
                        showToast(data.getMsg());
                    }
                    // The dialog is closed only when the result marks the end of the request,
                    // whether it succeeded or failed.
                    if (data.isRequestEnd()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Starts no countdown. The get-code button that checkPhoneInput disabled is re-enabled only
     * once the request ends, on success or failure alike.
     */
    protected void requestVoiceCode() {
        if (checkPhoneInput()) {
            DataApi.getInstance(context).smsObtainByVoice(0, phoneInput.getText()
                    .toString(), new ResultCallback() {
                @Override
                public void onSuccess(Result data) {
                    if (!data.isResult()) {
                        showToast(data.getMsg());
                    }
                    if (data.isRequestEnd()) {
                        getCodeButton.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Clearing isRequesting is what lets checkLoginInput accept the next submit.
     */
    @Override
    public void requestEnd() {
        loadingDialog.dismiss();
        isRequesting = false;
    }

    /**
     * Returns true only for a non-empty number that passes AppUtils.checkMobile. In that case it
     * also moves focus to the code field and disables the get-code button, so every caller must
     * re-enable the button on its own failure path.
     */
    protected boolean checkPhoneInput() {
        boolean can = false;
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码");
        }
        else if (!AppUtils.checkMobile(phone)) {
            showToast("手机号码格式错误");
        }
        else {
            verifyCodeInput.requestFocus();
            getCodeButton.setEnabled(false);
            can = true;
        }
        return can;
    }

    /**
     * Checks only that both fields are non-empty and that no login is in flight. While
     * isRequesting is set it returns false without showing a toast, so a repeated tap is silently
     * ignored.
     */
    protected boolean checkLoginInput() {
        boolean can = false;
        String phone = phoneInput.getText().toString();
        String verifyCode = verifyCodeInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码");
        }
        else if (TextUtils.isEmpty(verifyCode)) {
            showToast("请输入验证码");
        }
        else if (!isRequesting) {
            can = true;
        }
        return can;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verify_code:
                requestSmsCode();
                break;
            case R.id.btn_no_get_ver_code:
                AppUtils.createConfirmDialog(context, "您可以尝试语音验证码，点击确定我们将给您电话告知验证码", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestVoiceCode();
                        dialog.dismiss();
                    }
                }).show();
                break;
        }
    }

    public void login(){
        submitLogin();
    }

    private void submitLogin() {
        if (checkLoginInput()) {
            loadingDialog.show();
            isRequesting = true;
            DataApi.getInstance(context).verifyCodeLogin(phoneInput.getText()
                    .toString(), verifyCodeInput.getText().toString(), new ResultCallback() {
                @Override
                public void onSuccess(Result data) {
                    if (data.isResult()) {
                        // The account from the response is saved first. The events are then posted
                        // and the activity is finished, in that order.
                        JSON.parseObject(data.getData(), ActivateAccount.class).saveAccountInfo(context);

                        AnalyticsEvents.onLogin(context);
                        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_LOGIN_UI));
                        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_ORDER_LIST));
                        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_QUESTION));
                        EventBus.getDefault().post(new GetUserInfo());
                        EventBus.getDefault().post(new CloseActivity());

                        Logger.v("onActivityResult","vc.getActivity()="+getActivity().getClass().getSimpleName());
                        // The host must be a NewLoginActivity; any other host makes the cast below
                        // throw ClassCastException.
                        getActivity().setResult(Activity.RESULT_OK);
                        ((NewLoginActivity) getActivity()).loginSucceedFinishGo();
                    } else {
                        showToast(data.getMsg());
                    }
                    if (data.isRequestEnd()) {
                        VerifyCodeLoginFragment.this.requestEnd();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending ticks stops the countdown chain from touching views after the fragment
        // is destroyed.
        countdownHandler.removeMessages(0);
        countdownHandler.removeMessages(0);
    }

    public void setPhoneNo(String phoneNo) {
        phoneInput.setText(phoneNo);
        // Focus jumps to the code field only when a number was actually filled in.
        if (!TextUtils.isEmpty(phoneNo)) {
            verifyCodeInput.requestFocus();
        }
    }

    /**
     * Besides returning the number, this cancels any running countdown, resets it to 60, unlocks
     * both controls and restores the initial button label. Calling it therefore ends the resend
     * lock.
     */
    public String getPhoneNo() {
        countdownHandler.removeMessages(0);
        countdownHandler.removeMessages(0);
        countdownSeconds = 60;
        getCodeButton.setEnabled(true);
        phoneInput.setEnabled(true);
        getCodeButton.setTextColor(getResources().getColor(R.color.main_color));
        getCodeButton.setText("获取验证码");
        return phoneInput.getText().toString();
    }
}
