/*
 * Lets the user set a password for the account id read from ConfigStore, which is shown as the
 * phone number. A toggle icon switches the input between masked and plain text. A verify-code
 * button starts a 60-second countdown driven by countdownHandler. The set button sends the phone
 * text and the password, and the screen finishes only on a successful result. onDestroy clears
 * pending handler messages, so the countdown loop stops with the screen.
 */
package com.garbedor.hr365.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.BaseActivity;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.util.AnalyticsEvents;

public class SetUserPasActivity extends BaseActivity {
    ImageView showPasswordButton;
    EditText passwordInput;
    TextView verifyCodeButton;
    boolean isCounting = false;
    /**
     * Seconds left on the verify-code button; set back to 60 when a countdown finishes.
     */
    int countdown = 60;
    TextView phoneNumberText;

    /**
     * Each message reposts itself after 1000 ms, so once started the loop keeps ticking until the
     * countdown resets. The count
     * only drops while isCounting is set. Starting at 60, it reaches 0 after 60 ticks and resets
     * on the 61st.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isCounting) {
                if (countdown > 0)
                    countdown -= 1;
                else {
                    countdown = 60;
                    isCounting = false;
                    verifyCodeButton.setEnabled(true);
                    verifyCodeButton.setText( R.string.get_verify_code );
                    return;
                }
            }

            // The get_verify_code_count text is followed by the remaining seconds in a colored
            // font tag and "秒". The first tick already shows 59, because the count drops before
            // the text is drawn.
            verifyCodeButton.setText(Html.fromHtml(getResources().getString(R.string.get_verify_code_count) + "<font color=\"#CC5200\">" + countdown + "</font>秒"));
            sendEmptyMessageDelayed(0, 1000);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_set_user_pas );
        setTitle( "设置密码" );

        passwordInput = (EditText) findViewById( R.id.et_pas );
        phoneNumberText = (TextView) findViewById(R.id.tv_phone_number);
        phoneNumberText.setText(ConfigStore.getConfigValue("account_id"));

        showPasswordButton = (ImageView) findViewById(R.id.btn_is_show_pas);
        showPasswordButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's own selected flag holds the state. When not selected, the text is
                // masked and the icon is selected; otherwise the text is shown in plain form and
                // the icon is deselected.
                if(!v.isSelected()){
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    v.setSelected(true);
                }else {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    v.setSelected(false);
                }
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the text.
                passwordInput.setSelection(passwordInput.length());
            }
        } );

        verifyCodeButton = (TextView) findViewById( R.id.btn_get_verify_code );
        verifyCodeButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isCounting check and the disabled button both stop a second tap from
                // starting another loop, which would make the count drop twice per second.
                if (isCounting)
                    return;
                isCounting = true;
                v.setEnabled(false);
                countdownHandler.sendEmptyMessage(0);
            }
        } );

        findViewById(R.id.btn_set_pw).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number sent is the displayed text, that is, the account id set in
                // onCreate.
                setPassword(phoneNumberText.getText().toString(), passwordInput.getText().toString());
            }
        } );
    }

    final void setPassword(String phoneNumber, String password){
        DataApi.getInstance(context).setUserPassword(phoneNumber, password, new ResultCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Result response) {
                // A failed result keeps the screen open; nothing else is done with the response.
                if (response.isResult()) finish();
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsEvents.onPause( this );
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvents.onResume( this );
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks and messages stops the self-reposting tick, which would otherwise
        // keep running and touch views after the activity is gone.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
