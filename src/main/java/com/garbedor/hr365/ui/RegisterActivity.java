/*
 * Phone-number registration screen. The user asks for an SMS code, or for a voice-call code once a
 * 60-second resend countdown has run out. After entering the code and a password and ticking the
 * service-terms box, the user taps register. Registration runs in two steps, smsVerify and then
 * doRegister's phoneNumberRegister, guarded by isRequesting and loadingDialog. On success it saves
 * the account, posts EventBus refresh and close events, and leaves through
 * registerSucceedFinishGo. That method picks a follow-up page from the "go_code" extra.
 * countdownHandler and countdownSeconds are shared by the SMS request, the countdown and
 * onDestroy.
 */
package com.garbedor.hr365.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.util.AnalyticsEvents;

import de.greenrobot.event.EventBus;

public class RegisterActivity extends BaseRequestActivity {
    /**
     * Read from the "need_finish" extra. When true, the login button only finishes this screen and
     * does not open a new login screen.
     */
    boolean needFinish;
    EditText passwordEdit, phoneEdit,verifyCodeEdit;
    ImageView eyeIcon;
    private boolean passwordVisible = false;
    TextView getCodeButton, noVoiceCodeButton, registerButton;

    /**
     * Checks the phone number the same way requestSmsCode does, then asks for the code by voice
     * call. The button is disabled only while that call is in progress. No countdown starts, and a
     * toast appears only when the result reports failure.
     */
    private void requestVoiceCode() {
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码");
        } else if (!AppUtils.checkMobile(phone)) {
            showToast("手机号码格式错误");
        } else {
            verifyCodeEdit.requestFocus();
            getCodeButton.setEnabled(false);
            DataApi.getInstance(context).smsObtainByVoice(2, phone, new ResultCallback() {
                @Override
                public void onSuccess(Result result) {
                    getCodeButton.setEnabled(true);
                    if (!result.isResult()) {
                        showToast(result.getErrorMsg());
                    }
                }
            });
        }
    }

    /**
     * Seconds left before a resend is allowed. It is put back to 60 when it reaches zero, so each
     * countdown starts from 60.
     */
    private int countdownSeconds = 60;
    /**
     * Each message takes one second off the countdown. Above zero it updates the label and posts
     * the next message one second later. From 60 that takes sixty messages. The sixtieth message
     * brings the count to 0. It then unlocks the code button and the phone field and shows the
     * voice-code option.
     */
    Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            countdownSeconds--;
            if (countdownSeconds == 0) {
                countdownSeconds = 60;
                getCodeButton.setEnabled(true);
                phoneEdit.setEnabled(true);
                getCodeButton.setTextColor(getResources().getColor(R.color.main_color));
                getCodeButton.setText("重新获取");
                noVoiceCodeButton.setVisibility(View.VISIBLE);
            } else {
                getCodeButton.setText(countdownSeconds + "s后重新获取");
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
            return true;
        }
    });

    /**
     * On success the button and the phone field stay locked and the countdown starts. On failure
     * the button is usable again and the server message is shown.
     */
    private void requestSmsCode() {
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入电话号码");
        } else if (!AppUtils.checkMobile(phone)) {
            showToast("电话号码格式错误");
        } else {
            verifyCodeEdit.requestFocus();
            // Disabled at once so a second tap can't send another request while this one is in
            // progress.
            getCodeButton.setEnabled(false);
            final Dialog dialog = AppUtils.createLoadingDialog(context,"获取中..");
            dialog.show();
            DataApi.getInstance(context).smsObtain(2, phone, new ResultCallback() {
                @Override
                public void onSuccess(Result result) {
                    dialog.dismiss();
                    // The button is enabled first so the failure branch leaves it usable. The
                    // success branch disables it again for the countdown.
                    getCodeButton.setEnabled(true);
                    if (result.isResult()) {
                        // countdownSeconds is 60 here, either its first value or the value the
                        // handler put back, so the label starts at "60s".
                        getCodeButton.setText(countdownSeconds + "s后重新获取");
                        getCodeButton.setEnabled(false);
                        // The phone field is locked during the countdown so the number can't
                        // change after the code was sent to it.
                        phoneEdit.setEnabled(false);
                        getCodeButton.setTextColor(getResources().getColor(R.color.gray_white));
                        countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        showToast(result.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Needs a non-empty phone number and verification code. The server checks the code before any
     * account is created.
     */
    private void verifyAndRegister() {
        final String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入电话号码");
        } else {
            String verifyCode = verifyCodeEdit.getText().toString();
            if (TextUtils.isEmpty(verifyCode)) {
                showToast("请输入验证码");
            } else {
                // isRequesting blocks repeat taps. It stays true through both smsVerify and
                // doRegister, and is cleared only when one of them reports back.
                if (!isRequesting) {
                    loadingDialog.show();
                    isRequesting = true;
                    DataApi.getInstance(context).smsVerify(phone, verifyCode, new ResultCallback() {
                        @Override
                        public void onSuccess(Result result) {
                            if (result.isResult()) {
                                // The loading dialog and the isRequesting flag are left as they are;
                                // doRegister's callback dismisses and clears them.
                                doRegister();
                            } else {
                                loadingDialog.dismiss();
                                isRequesting = false;
                                showToast(result.getMsg());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Reads the phone and password again at the time of the call and registers them with the fixed
     * "+86" prefix. Its callback always dismisses loadingDialog and clears isRequesting, which
     * closes the request that verifyAndRegister opened.
     */
    private void doRegister() {
        String phone = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        DataApi.getInstance(context).phoneNumberRegister(phone, "+86", password, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                loadingDialog.dismiss();
                isRequesting = false;
                if (result.isResult()) {
                    showToast(result.getMsg());
                    // The returned data is parsed as an ActivateAccount and stored through
                    // saveAccountInfo before any event is posted, so subscribers see the new
                    // login.
                    ActivateAccount account = JSON.parseObject(result.getData(), ActivateAccount.class);
                    account.saveAccountInfo(context);
                    AnalyticsEvents.onRegister(context);
                    EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_LOGIN_UI));
                    EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_ORDER_LIST));
                    GetUserInfo event = new GetUserInfo();
                    // The event carries the account's first flag, so subscribers can tell a
                    // first-time account from others.
                    event.setFirst(account.isFirst());
                    EventBus.getDefault().post(event);
                    EventBus.getDefault().post(new CloseActivity());
                    // The result is set before registerSucceedFinishGo calls finish, so the
                    // calling activity gets RESULT_OK.
                    setResult(RESULT_OK);
                    registerSucceedFinishGo();
                } else {
                    showToast(result.getMsg());
                }
            }
        });
    }

    /**
     * Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that isn't an
     * Activity. withCode is read back as "go_code" once registration succeeds.
     */
    public static void start(Context context,int withCode) {
        Intent i = new Intent(context, RegisterActivity.class);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.putExtra("go_code",withCode);
        context.startActivity(i);
    }

    @Override
    public int getViewRes() {
        return R.layout.activity_resgister;
    }

    @Override
    public void init() {
        super.init();
        needFinish = getIntent().getBooleanExtra("need_finish", false);
    }

    @Override
    protected void initView() {
        setTitle("注册");
        // Replaces loadingDialog with one labelled for registering. Both verification and
        // registration show this dialog.
        loadingDialog = AppUtils.createLoadingDialog(context, "注册中..");
        $(R.id.btn_login);
        passwordEdit = (EditText) $(R.id.et_pas);
        phoneEdit = (EditText) $(R.id.et_phone_number);
        verifyCodeEdit = (EditText) $(R.id.et_verify_code);
        eyeIcon = (ImageView) $(R.id.btn_is_show_pas);
        getCodeButton = (TextView) $(R.id.btn_get_verify_code);
        noVoiceCodeButton = (TextView) $(R.id.btn_no_get_ver_code);
        // The voice-code option stays hidden until the first SMS countdown reaches zero.
        noVoiceCodeButton.setVisibility(View.GONE);
        noVoiceCodeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerButton = (TextView) $(R.id.btn_register);

        CheckBox checkbox = (CheckBox) $(R.id.cb_agree_service_item);
        // Whether the register button can be tapped follows the terms checkbox. Its colour changes
        // to match.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    registerButton.setEnabled(true);
                    registerButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    registerButton.setEnabled(false);
                    registerButton.setTextColor(getResources().getColor(R.color.gray_white));
                }
            }
        });
        // 服务条款
        TextView serviceItem = (TextView) $(R.id.btn_service_item);
        serviceItem.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                if (needFinish) {
                    finish();
                } else {
                    Intent i = new Intent(context, NewLoginActivity.class);
                    i.putExtra("need_finish", true);
                    startActivity(i);
                }
                break;
            case R.id.btn_get_verify_code://获取验证码
                requestSmsCode();
                break;
            case R.id.btn_no_get_ver_code:
                final Dialog dialog = AppUtils.createConfirmDialog(context
                        , "您可以尝试语音验证码，点击确定我们将给您电话告知验证码", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestVoiceCode();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.btn_is_show_pas:
                // Switches between masked and plain password text and swaps the eye icon to match.
                if (passwordVisible) {
                    passwordVisible = false;
                    eyeIcon.setImageResource(R.drawable.ic_eye_close);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    eyeIcon.setImageResource(R.drawable.ic_eye_open);
                    passwordVisible = true;
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the transformation change.
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
                break;
            case R.id.btn_register:
                verifyAndRegister();
                break;
            case R.id.btn_service_item://服务条款
                BrowserActivity.startBrowser(Urls.serviceUrl, context);
                break;
        }
    }

    /**
     * Pending countdown messages are removed so the handler doesn't touch the views after the
     * screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        countdownHandler.removeMessages(0);
     countdownHandler.removeMessages(0);
    }

    /**
     * EventBus calls this for each posted CloseActivity, including the one doRegister posts, and
     * the screen finishes.
     */
    public void onEvent(CloseActivity closeActivity) {
        finish();
    }

    /**
     * 注册后跳转
     */
    public void registerSucceedFinishGo(){
        // The default 0, like any value not listed, just finishes the screen. 1001 opens
        // MyLuckMoneyActivity, and 1002 opens the share page in WebDetailActivity before
        // finishing.
        int goCode = getIntent().getIntExtra("go_code",0);
        if(goCode>0){
            switch (goCode){
                case 1001:
                  startActivity(MyLuckMoneyActivity.class);
                    break;
                case 1002:
                    WebDetailActivity.startBrowser(Urls.sharePoliteUrl, "re_share_gift", null, context);
                    break;
            }
        }
        finish();
    }
}
