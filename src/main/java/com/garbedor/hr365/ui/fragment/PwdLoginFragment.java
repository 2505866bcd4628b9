/*
 * Password sign-in form that the host activity drives. The host calls login, which checks the
 * phone number and password and sends phoneNumberLogin through DataApi. On success it saves the
 * account, posts refresh, user-info and CloseActivity events, sets RESULT_OK and hands control
 * back through NewLoginActivity.loginSucceedFinishGo. A 401 or 410 result starts activation
 * through activateCallback. isRequesting and loadingDialog block a second submit until requestEnd
 * releases them, and getPhoneNo and setPhoneNo let the host read or fill in the phone number.
 */
package com.garbedor.hr365.ui.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppConfig2;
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

import de.greenrobot.event.EventBus;

public class PwdLoginFragment extends BaseNoInitDataFragment {

    EditText phoneEdit;
    EditText passwordEdit;
    ImageView showPasswordButton;

    @Override
    protected String getPageName() {
        return "fragment_login";
    }

    @Override
    public int getViewRes() {
        return R.layout.fragment_pwd_login;
    }

    @Override
    protected void initView(View view) {
        loadingDialog = AppUtils.createLoadingDialog(context, "登录中..");
        phoneEdit = (EditText) $(R.id.et_phone_number);
        passwordEdit = (EditText) $(R.id.et_pas);
        showPasswordButton = (ImageView) $(R.id.btn_is_show_pas);
    }

    /**
     * Whether the password is currently shown as plain text; false at start.
     */
    boolean passwordVisible = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_is_show_pas:
                if (passwordVisible) {
                    passwordVisible = false;
                    showPasswordButton.setImageResource(R.drawable.ic_eye_close);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                } else {
                    showPasswordButton.setImageResource(R.drawable.ic_eye_open);
                    passwordVisible = true;
                    passwordEdit
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                }
                // Puts the cursor after the last character once the display mode changes.
                passwordEdit.setSelection(passwordEdit.getText().toString()
                        .length());
                break;
        }
    }

    /**
     * Public entry point the host calls to submit the form; it only delegates to attemptLogin.
     */
    public void login() {
        attemptLogin();
    }

    private void attemptLogin() {
        String phone = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        // The checks run in this order: empty phone, then empty password, then phone format. Only
        // the first failure is shown as a toast.
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
        } else if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
        } else if (!AppUtils.checkMobile(phone)) {
            showToast("手机号码格式错误");
        } else {
            // A submit while a request is in flight does nothing until requestEnd clears the flag.
            if (!isRequesting) {
                loadingDialog.show();
                isRequesting = true;
                DataApi.getInstance(context).phoneNumberLogin(phone, password,
                        new ResultCallback() {
                            @Override
                            public void onSuccess(Result result) {
                                if (result.isResult()) {
                                    ActivateAccount activateAccount = JSON
                                            .parseObject(result.getData(),
                                                    ActivateAccount.class);
                                    activateAccount.saveAccountInfo(context);
                                    AnalyticsEvents.onLogin(context);
                                    EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_LOGIN_UI));
                                    EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_ORDER_LIST));
                                    EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_QUESTION));
                                    EventBus.getDefault().post(new GetUserInfo());
                                    EventBus.getDefault().post(new CloseActivity());

                                    // The cast requires the host to be NewLoginActivity. Any other
                                    // host throws ClassCastException here, after the account has
                                    // already been saved and the events posted.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    ((NewLoginActivity) getActivity()).loginSucceedFinishGo();
                                } else {
                                    // On result code 401 or 410 an activation request is started,
                                    // and the server's message is still shown as a toast. Any
                                    // exception thrown while starting activation is only printed.
                                    if (result.getResultCode().equals("401")
                                            || result.getResultCode().equals(
                                            "410")) {
                                        try {
                                            DataApi.getInstance(context)
                                                    .activate(activateCallback);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    showToast(result.getMsg());
                                }
                                if (result.isRequestEnd()) {
                                    requestEnd();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Called only when a result marks the request as ended. Until then the dialog stays open and
     * attemptLogin ignores new submits.
     */
    @Override
    public void requestEnd() {
        loadingDialog.dismiss();
        isRequesting = false;
    }

    /**
     * Counts failed activation responses. Nothing in this class resets it, so the cap holds for
     * the fragment's whole lifetime.
     */
    int failCount;

    // Re-activates the account after an auth failure, giving up after three failed attempts
    private com.loopj.android.http.AsyncHttpResponseHandler activateCallback = new ResultCallback() {

        @Override
        public void onSuccess(Result result) {

            if (result.isResult()) {
                ActivateAccount activateAccount = JSON.parseObject(
                        result.getData(), ActivateAccount.class);
                activateAccount.saveAccountInfo(context);
            } else {
                // Every failure sets the stored key to "none" before retrying. Failures 1 and 2
                // start another attempt and failure 3 stops.
                failCount += 1;
                AppConfig2.setKey("none");
                if (failCount < 3)
                    DataApi.getInstance(context).activate(activateCallback);
            }
        }
    };

    /**
     * Needs phoneEdit, so it can only be called after initView has run.
     */
    public String getPhoneNo() {
        return phoneEdit.getText().toString();
    }

    /**
     * Like getPhoneNo, this depends on initView having set phoneEdit.
     */
    public void setPhoneNo(String phone) {
        phoneEdit.setText(phone);
    }
}
