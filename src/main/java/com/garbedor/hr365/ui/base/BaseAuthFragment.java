/*
 * Drives phone-number authentication forms: it binds the phone, code and password fields, checks
 * input, runs a once-per-second resend countdown and toggles password visibility. init must run
 * before getPhoneNo or onDetach, because it creates countdownHandler. The countdown starts only
 * when a message 0 is posted to that handler, and each tick reposts itself until secondsLeft
 * reaches zero.
 */
package com.garbedor.hr365.ui.base;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;

public abstract class BaseAuthFragment extends BaseNoInitDataFragment {
    protected EditText phoneEdit;
    protected EditText verifyCodeEdit;
    protected TextView getCodeButton;
    protected Handler countdownHandler;
    /**
     * Seconds left before a new code may be requested; set back to 60 whenever the countdown ends
     * or is cleared.
     */
    protected int secondsLeft;
    protected TextView voiceCodeButton;
    protected EditText passwordEdit;
    protected ImageView passwordToggle;
    protected boolean passwordVisible;
    protected TextView submitButton;

    /**
     * Hook for the get-code button; it is empty here, so nothing is sent unless a subclass
     * overrides it.
     */
    protected void onSendCodeClick() {

    }

    /**
     * Hook that runs after the user confirms the voice-code dialog; it is empty by default.
     */
    protected void onVoiceCodeConfirmed() {

    }

    @Override
    protected void init() {
        passwordVisible = false;
        secondsLeft = 60;
        // Ticks once per second while the verification code countdown runs
        countdownHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Example: from 60, the first tick leaves 59 and shows 59 on the button; the
                // sixtieth tick reaches 0 and restores the button.
                secondsLeft--;
                if (secondsLeft == 0) {
                    secondsLeft = 60;
                    getCodeButton.setEnabled(true);
                    phoneEdit.setEnabled(true);
                    getCodeButton.setTextColor(getResources().getColor(R.color.main_color));
                    getCodeButton.setText("重新获取");
                    voiceCodeButton.setVisibility(View.VISIBLE);
                } else {
                    getCodeButton.setText(secondsLeft + "s后重新获取");
                    // Reposting keeps the countdown going; without it the label would stop after
                    // one tick.
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                }
                return true;
            }
        });
    }

    @Override
    protected void initView(View view) {
        passwordEdit = (EditText) $(R.id.et_pas);
        phoneEdit = (EditText) $(R.id.et_phone_number);
        verifyCodeEdit = (EditText) $(R.id.et_verify_code);
        passwordToggle = (ImageView) $(R.id.btn_is_show_pas);
        getCodeButton = (TextView) $(R.id.btn_get_verify_code);
        voiceCodeButton = (TextView) $(R.id.btn_no_get_ver_code);
        voiceCodeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verify_code:
                onSendCodeClick();
                break;
            case R.id.btn_no_get_ver_code:
                // The voice-code hook runs only from the dialog's confirm button, not from the
                // link itself.
                AppUtils.createConfirmDialog(context, "您可以尝试语音验证码，点击确定我们将给您手机告知验证码", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onVoiceCodeConfirmed();
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.btn_is_show_pas:
                if(passwordVisible){
                    passwordVisible = false;
                    passwordToggle.setImageResource(R.drawable.ic_eye_close);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    passwordToggle.setImageResource(R.drawable.ic_eye_open);
                    passwordVisible = true;
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Puts the cursor at the end of the text after the transformation method is
                // swapped.
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops pending ticks so the handler does not touch the views of a detached fragment.
        countdownHandler.removeMessages(0);
    }

    /**
     * Overrides the parent's empty requestEnd and clears isRequesting, so checkPhoneAndCode can
     * succeed again.
     */
    @Override
    public void requestEnd() {
        loadingDialog.dismiss();
        isRequesting = false;
    }


    /**
     * Returns true only for a non-empty number that AppUtils.checkMobile accepts; it then also
     * disables the get-code button, which comes back only when the countdown ends or getPhoneNo
     * resets it.
     */
    protected boolean checkPhoneNo() {
        boolean flag = false;
        String phoneNo = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNo)) {
            showToast("请输入手机号码");
        } else if (!AppUtils.checkMobile(phoneNo)) {
            showToast("手机号码格式错误");
        } else {
            verifyCodeEdit.requestFocus();
            flag = true;
            getCodeButton.setEnabled(false);
        }
        return flag;
    }

    /**
     * Checks only that both fields are filled, not the phone format; while isRequesting is true it
     * returns false without a toast, which blocks repeat submissions.
     */
    protected boolean checkPhoneAndCode() {
        boolean flag = false;
        String phoneNo = phoneEdit.getText().toString();
        String verCode = verifyCodeEdit.getText().toString();

        if (TextUtils.isEmpty(phoneNo)) {
            showToast("请输入手机号码");
        } else if (TextUtils.isEmpty(verCode)) {
            showToast("请输入验证码");
        } else if (!isRequesting) {
            flag = true;
        }
        return flag;
    }

    public void setPhoneNo(String phoneNo){

        phoneEdit.setText(phoneNo);
    }

    /**
     * Besides returning the number, this cancels any running countdown and restores the get-code
     * button and phone field.
     */
    public String getPhoneNo(){
        countdownHandler.removeMessages(0);
        countdownHandler.removeMessages(0);
        secondsLeft = 60;
        getCodeButton.setEnabled(true);
        phoneEdit.setEnabled(true);
        getCodeButton.setTextColor(getResources().getColor(R.color.main_color));
        getCodeButton.setText("获取验证码");
        return phoneEdit.getText().toString();
    }


}
