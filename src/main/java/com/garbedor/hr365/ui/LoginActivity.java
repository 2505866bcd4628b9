/*
 * Logs a user in by phone number with either an SMS verify code or a password, switching between
 * the two layouts in place. The verify-code path first calls requestSmsCode, which on success
 * starts a one-second countdown through countdownHandler. The countdown locks the phone field and
 * the get-code button, and when it ends a voice-code link is shown. Both login paths share the
 * base class's isRequesting flag and loadingDialog, and on success they save the returned
 * ActivateAccount, post refresh events and finish. A password login rejected with result code 401
 * or 410 starts the activate chain handled by activateCallback.
 */
package com.garbedor.hr365.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.ActivateAccount;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.CloseActivity;
import com.garbedor.hr365.entity.msgevent.GetUserInfo;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import de.greenrobot.event.EventBus;

/**
 * Requires: login to app.
 */
public class LoginActivity extends BaseRequestActivity {
    TextView changeLoginTypeButton, noVerifyCodeButton;
    TextView getVerifyCodeButton;
    View verifyTypeLayout;
    View passwordTypeLayout;
    EditText phoneInput;
    EditText verifyCodeInput;
    EditText passwordInput;
    ImageView showPasswordButton;
    /**
     * True while the password layout is shown and false while the verify-code layout is shown. It
     * only drives the toggle button, while btn_login decides by which layout is visible.
     */
    private boolean isVerifyLogin = false;
    private boolean isPasswordShown = false;

    /**
     * Seconds left before the get-code button is re-enabled. It is put back to 60 when it reaches
     * 0, so the next countdown starts from full.
     */
    private int countdownSeconds = 60;

    /**
     * Each message lowers the count by one and reposts itself one second later until the count
     * hits 0. Example: after a successful SMS request the button reads 60 seconds, the first
     * message a second later makes it 59, and the sixtieth message brings it to 0. That last
     * message restores the button and the phone field and reveals the voice-code link.
     */
    Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            countdownSeconds--;
            if (countdownSeconds == 0) {
                countdownSeconds = 60;
                getVerifyCodeButton.setEnabled(true);
                phoneInput.setEnabled(true);
                getVerifyCodeButton.setTextColor(getResources().getColor(R.color.main_color));
                getVerifyCodeButton.setText("重新获取");
                noVerifyCodeButton.setVisibility(View.VISIBLE);
            } else {
                getVerifyCodeButton.setText("重新获取 " + countdownSeconds + "秒");
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
            return true;
        }
    });

    @Override
    public int getViewRes() {
        return R.layout.activity_login;
    }

    /**
     * 发送语音验证码
     */
    private void requestSmsVoiceCode() {
        // Runs the same phone checks as requestSmsCode, but shows no loading dialog and starts no
        // countdown. The get-code button is only disabled while the voice request is pending and
        // is re-enabled by either callback. A toast appears only when the server reports failure.
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入电话号码");
        } else if (!AppUtils.checkMobile(phone)) {
            showToast("电话号码格式错误");
        } else {
            verifyCodeInput.requestFocus();
            getVerifyCodeButton.setEnabled(false);
            try {
                DataApi.getInstance(context).smsObtainByVoice(0, phone, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        Result result = JSON.parseObject(responseBody, Result.class);
                        getVerifyCodeButton.setEnabled(true);
                        if (!result.isResult()) {
                            showToast(result.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        getVerifyCodeButton.setEnabled(true);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 获取验证码
     */
    private void requestSmsCode() {
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入电话号码");
        } else if (!AppUtils.checkMobile(phone)) {
            showToast("电话号码格式错误");
        } else {
            verifyCodeInput.requestFocus();
            // The button is disabled before the request so repeated taps cannot send a second SMS
            // while one is pending. Each callback path then either re-enables it or hands it over
            // to the countdown.
            getVerifyCodeButton.setEnabled(false);
            final Dialog smsDialog = AppUtils.createLoadingDialog(context, "获取中..");
            smsDialog.show();
            try {
                DataApi.getInstance(context).smsObtain(0, phone, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        smsDialog.dismiss();
                        Result result = JSON.parseObject(responseBody, Result.class);
                        // On success the button stays disabled, the phone field is locked, and the
                        // first countdown tick is scheduled one second out. From then on
                        // countdownHandler is what re-enables them.
                        if (result.isResult()) {
                            getVerifyCodeButton.setText("重新获取 " + countdownSeconds + "秒");
                            getVerifyCodeButton.setEnabled(false);
                            getVerifyCodeButton.setTextColor(getResources().getColor(R.color.gray_white));
                            phoneInput.setEnabled(false);
                            countdownHandler.sendEmptyMessageDelayed(0, 1000);
                        } else {
                            getVerifyCodeButton.setEnabled(true);
                            showToast(result.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // A network failure re-enables the button at once, with no message and no
                        // countdown.
                        getVerifyCodeButton.setEnabled(true);
                        smsDialog.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通过手机号码及密码登录
     */
    private void loginWithPassword() {
        // Checks run in the order empty phone, empty password, then mobile format, and only the
        // first failing check is reported.
        final String phoneInfo = phoneInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(phoneInfo)) {
            showToast("请输入手机号");
        } else if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
        } else if (!AppUtils.checkMobile(phoneInfo)) {
            showToast("电话号码格式错误");
        } else {
            // Only one login request can be pending at a time. Both callbacks clear isRequesting and
            // dismiss the dialog.
            if (!isRequesting) {
                loadingDialog.show();
                isRequesting = true;
                DataApi.getInstance(context).phoneNumberLogin(phoneInfo, password,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers, byte[] responseBody) {
                                // The dialog is dismissed and the flag cleared before parsing, so
                                // a later tap can log in again whatever the outcome.
                                loadingDialog.dismiss();
                                isRequesting = false;
                                Result result = JSON.parseObject(responseBody,
                                        Result.class);
                                if (result.isResult()) {
                                    ActivateAccount account = JSON.parseObject(result.getData(),
                                            ActivateAccount.class);
                                    // The account is saved before the three events are posted, so
                                    // it is already stored when any subscriber handles them;
                                    // finish() runs last.
                                    account.saveAccountInfo(context);
                                    AnalyticsEvents.onLogin(context);
                                    EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_LOGIN_UI));
                                    EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_ORDER_LIST));
                                    EventBus.getDefault().post(new GetUserInfo());
                                    finish();
                                } else {
                                    // Result codes 401 and 410 start an activate request whose
                                    // retries are handled by activateCallback. The server message
                                    // is still shown for these two codes as for every other
                                    // failure.
                                    if (result.getResultCode().equals("401") || result.getResultCode().equals("410")) {
                                        try {
                                            DataApi.getInstance(context).activate(activateCallback);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    showToast(result.getMsg());
                                }
                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, byte[] responseBody,
                                                  Throwable error) {
                                loadingDialog.dismiss();
                                isRequesting = false;
                            }
                        });
            }
        }
    }

    /**
     * 通过手机号及验证码进行登录
     */
    private void loginWithVerifyCode() {
        final String phone = phoneInput.getText().toString();
        final String verifyCode = verifyCodeInput.getText().toString();
        // Only the emptiness of the phone and the code is checked here before sending.
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            showToast("请输入电话号码");
        } else if (TextUtils.isEmpty(verifyCode)) {
            showToast("请输入验证码");
        } else {
            if (!isRequesting) {
                loadingDialog.show();
                isRequesting = true;
                DataApi.getInstance(context).verifyCodeLogin(phone, verifyCode, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        isRequesting = false;
                        loadingDialog.dismiss();
                        Result result = JSON.parseObject(responseBody, Result.class);
                        if (result.isResult()) {
                            ActivateAccount activateAccount = JSON.parseObject(result.getData(), ActivateAccount.class);
                            activateAccount.saveAccountInfo(context);
                            AnalyticsEvents.onLogin(context);
                            EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_LOGIN_UI));
                            EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_ORDER_LIST));
                            EventBus.getDefault().post(new GetUserInfo());
                            finish();
                        } else {
                            // A failed result here only shows the server message, and no activate
                            // call is made.
                            showToast(result.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        isRequesting = false;
                        loadingDialog.dismiss();
                    }
                });
            }
        }
    }

    @Override
    protected void initView() {
        setTitle("登录/注册");
        // The loading dialog used by both login methods is created here, so they depend on
        // initView having run first.
        loadingDialog = AppUtils.createLoadingDialog(context, "登录中..");
        verifyTypeLayout = $(R.id.ll_verify_type);
        passwordTypeLayout = $(R.id.ll_pas_type);
        // The screen opens in verify-code mode: the password layout starts hidden and
        // isVerifyLogin starts false.
        passwordTypeLayout.setVisibility(View.GONE);
        changeLoginTypeButton = (TextView) $(R.id.btn_change_login_type);
        noVerifyCodeButton = (TextView) $(R.id.btn_no_get_ver_code);
        noVerifyCodeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 加下划线；
        getVerifyCodeButton = (TextView) $(R.id.btn_get_verify_code);
        getVerifyCodeButton.setVisibility(View.VISIBLE);
        changeLoginTypeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The returned view is not kept, and the ids looked up this way are handled in onClick.
        $(R.id.btn_register);
        passwordInput = (EditText) $(R.id.et_pas);
        phoneInput = (EditText) $(R.id.et_phone);
        verifyCodeInput = (EditText) $(R.id.et_verify);
        showPasswordButton = (ImageView) $(R.id.btn_is_show_pas);
        $(R.id.btn_login);
        $(R.id.btn_customer_service);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The login mode is read from which layout is visible, not from isVerifyLogin.
                if (verifyTypeLayout.getVisibility() == View.VISIBLE) {
                    loginWithVerifyCode();
                } else {
                    loginWithPassword();
                }
                break;
            case R.id.btn_customer_service:
                BrowserActivity.startBrowser(Urls.serviceUrl, context);
                break;
            case R.id.btn_get_verify_code:
                requestSmsCode();
                break;
            case R.id.btn_no_get_ver_code:
                // The voice-code request runs only after the user confirms this dialog. The link
                // itself is made visible when an SMS countdown ends.
                AppUtils.createConfirmDialog(context, "您可以尝试语音验证码，点击确定我们将给您电话告知验证码", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestSmsVoiceCode();
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.btn_is_show_pas:
                if (isPasswordShown) {
                    isPasswordShown = false;
                    showPasswordButton.setImageResource(R.drawable.ic_eye_close);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    showPasswordButton.setImageResource(R.drawable.ic_eye_open);
                    isPasswordShown = true;
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // The cursor is placed at the end of the text after either transformation swap.
                passwordInput.setSelection(passwordInput.getText().toString().length());
                break;
            case R.id.btn_change_login_type:
                if (isVerifyLogin) {
                    verifyTypeLayout.setVisibility(View.VISIBLE);
                    passwordTypeLayout.setVisibility(View.GONE);
                    changeLoginTypeButton.setText(getString(R.string.use_pas_login));
                    getVerifyCodeButton.setVisibility(View.VISIBLE);
                    isVerifyLogin = false;
                } else {
                    verifyTypeLayout.setVisibility(View.GONE);
                    passwordTypeLayout.setVisibility(View.VISIBLE);
                    getVerifyCodeButton.setVisibility(View.GONE);
                    changeLoginTypeButton.setText(getString(R.string.use_verify_login));
                    isVerifyLogin = true;
                }
                break;
            case R.id.btn_register:
                startActivity(RegisterActivity.class);
                break;
            default:
                break;
        }
    }


    /**
     * Closes this screen when EventBus delivers a CloseActivity event to it.
     */
    public void onEvent(CloseActivity event) {
        finish();
    }

    /**
     * Counts failed activate results over this activity's lifetime. It is never reset, so the
     * retry limit applies once per screen instance.
     */
    private int activateFailCount = 0;

    /**
     * Handles activate responses. A success saves the returned account. A failed result sets the
     * AppConfig2 key to "none" and retries while fewer than 3 failures have been counted: failures
     * 1 and 2 each send another activate call, and the third ends the chain. A network failure
     * ends the chain with no retry. Once the count has reached 3, a later 401 or 410 login still
     * sends one activate call, but no retry follows it.
     */
    private AsyncHttpResponseHandler activateCallback = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Result result = JSON.parseObject(responseBody, Result.class);
            if (result.isResult()) {
                ActivateAccount account = JSON.parseObject(result.getData(), ActivateAccount.class);
                account.saveAccountInfo(context);
            } else {
                activateFailCount++;
                AppConfig2.setKey("none");
                if (activateFailCount < 3) {
                    DataApi.getInstance(context).activate(activateCallback);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }
    };
}
