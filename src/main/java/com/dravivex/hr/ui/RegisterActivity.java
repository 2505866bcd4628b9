/*
 * Drives phone-number registration in three steps. The user first requests an SMS or voice code
 * for a validated mobile number, then submits the code for verification, and finally registers the
 * phone and password under the "+86" prefix. Each step sends one ApiClient request and passes the
 * reply to a callback object holding this activity. The get-code button is disabled when a code is
 * requested, and the inherited busy flag plus loading dialog guard verification against repeated
 * submission.
 */
package com.dravivex.hr.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.hr.util.AppUtils;

public class RegisterActivity extends BaseActivity {

    EditText passwordEdit;
    EditText phoneEdit;
    EditText verifyCodeEdit;

    TextView getCodeButton;
    TextView noCodeButton;
    TextView registerButton;

    ImageView showPasswordButton;

    boolean isSubmitting = false;

    int countdownSeconds = 60;

    Handler countdownHandler = new CountdownHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resgister);

        setTitle("\u6ce8\u518c");

        // Replaces the inherited loading dialog with one carrying this screen's text, so
        // submitVerifyCode shows this dialog.
        loadingDialog = AppUtils.createLoadingDialog(context, "\u6ce8\u518c\u4e2d..");

        passwordEdit = (EditText) findViewById(R.id.et_pas);
        phoneEdit = (EditText) findViewById(R.id.et_phone_number);
        verifyCodeEdit = (EditText) findViewById(R.id.et_verify_code);

        showPasswordButton = (ImageView) findViewById(R.id.btn_is_show_pas);
        showPasswordButton.setOnClickListener(new ShowPasswordClickListener(this));

        getCodeButton = (TextView) findViewById(R.id.btn_get_verify_code);
        getCodeButton.setOnClickListener(new GetCodeClickListener(this));

        noCodeButton = (TextView) findViewById(R.id.btn_no_get_ver_code);
        noCodeButton.setVisibility(View.GONE);
        // setFlags replaces every paint flag with the underline flag alone, so any flags the paint
        // had before, such as anti-aliasing, are dropped.
        noCodeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noCodeButton.setOnClickListener(new NoCodeClickListener(this));

        registerButton = (TextView) findViewById(R.id.btn_register);
        registerButton.setOnClickListener(new RegisterClickListener(this));

        CheckBox cb = (CheckBox) findViewById(R.id.cb_agree_service_item);
        cb.setOnCheckedChangeListener(new AgreeCheckListener(this));

        TextView serviceItem = (TextView) findViewById(R.id.btn_service_item);
        serviceItem.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        serviceItem.setOnClickListener(new ServiceItemClickListener(this));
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

    final void requestSmsCode() {
        String phoneNumber = phoneEdit.getText().toString();

        // Checks run in order: empty number first, then format through AppUtils.checkMobile; only
        // a number that passes both moves focus to the code field and sends the request.
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("\u8bf7\u8f93\u5165\u7535\u8bdd\u53f7\u7801");
        } else if (!AppUtils.checkMobile(phoneNumber)) {
            showToast("\u7535\u8bdd\u53f7\u7801\u683c\u5f0f\u9519\u8bef");
        } else {
            verifyCodeEdit.requestFocus();
            // Disabled before the request so a second tap cannot send another; it stays disabled
            // even when the call throws, since the catch only prints the stack trace.
            getCodeButton.setEnabled(false);
            try {
                ApiClient.getInstance(context).smsObtain(2, phoneNumber, new SmsCodeCallback(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final void requestVoiceCode() {

        String phoneNumber = phoneEdit.getText().toString();

        // Same validation, focus change and button handling as requestSmsCode, but the code is
        // requested by voice through smsObtainByVoice.
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801");
        } else if (!AppUtils.checkMobile(phoneNumber)) {
            showToast("\u624b\u673a\u53f7\u7801\u683c\u5f0f\u9519\u8bef");
        } else {
            verifyCodeEdit.requestFocus();
            getCodeButton.setEnabled(false);
            try {
                ApiClient.getInstance(context).smsObtainByVoice(2, phoneNumber, new VoiceCodeCallback(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final void submitVerifyCode() {

        String phoneNumber = phoneEdit.getText().toString();

        if (TextUtils.isEmpty(phoneNumber)) {
            // Unlike the code requests, this step checks the phone number only for being empty,
            // not for format.
            showToast("\u8bf7\u8f93\u5165\u7535\u8bdd\u53f7\u7801");
        } else {

            String code = verifyCodeEdit.getText().toString();

            if (TextUtils.isEmpty(code)) {
                showToast("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
            } else {
                //验证手机号码
                if (!busy) {

                    // While busy is true further taps are ignored; this method never clears it,
                    // even when the request throws, so it stays set until something else resets
                    // it.
                    loadingDialog.show();
                    busy = true;

                    try {
                        ApiClient.getInstance(context).smsVerify(phoneNumber, code, new VerifyCodeCallback(this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    final void registerAccount() {
        String phone = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            showToast("\u8bf7\u8f93\u5165\u7535\u8bdd\u53f7\u7801");
        } else if (!TextUtils.isEmpty(password) && password.length() < 6) {
            showToast("\u8bf7\u8f93\u51656\u4f4d\u4ee5\u4e0a\u5bc6\u7801");
        } else {
            //注册
            ApiClient.getInstance(context).phoneNumberRegister(phone, "+86", password, new RegisterCallback(this));
        }
    }
}
