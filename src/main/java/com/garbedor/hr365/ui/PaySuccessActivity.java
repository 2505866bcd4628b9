/*
 * Shows the payment success layout; the class does nothing beyond setting its content view.
 */
package com.garbedor.hr365.ui;

import android.os.Bundle;

import com.garbedor.hr365.BaseActivity;
import com.garbedor.hr365.R;

/**
 * 支付成功页面
 *
 */
public class PaySuccessActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_pay_success);
    }
}
