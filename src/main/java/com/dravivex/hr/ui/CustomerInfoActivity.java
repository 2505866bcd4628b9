/*
 * Shows one person's details: onCreate binds six text views and requests the customer info for the
 * id passed in the id extra, and CustomerInfoCallback receives the response. No loading dialog is
 * shown for this request.
 */
package com.dravivex.hr.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.widget.TitleBar;

public class CustomerInfoActivity extends BaseActivity {

    TextView usernameText;
    TextView idCardText;
    TextView phoneText;
    TextView cityText;
    TextView cityTypeText;
    TextView orderCntText;
    private void loadCustomerInfo(String id) {
        ApiClient.getInstance(context).getCustomerInfo(id,new CustomerInfoCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_info);
        TitleBar titleBar = (TitleBar) findViewById(R.id.v_title);
        titleBar.setTitle("\u53c2\u4fdd\u4eba\u4fe1\u606f");
        // getStringExtra returns null when the extra is missing, and that null is passed unchanged
        // to getCustomerInfo.
        String id = getIntent().getStringExtra("id");
        usernameText = (TextView) findViewById(R.id.tv_username);
        idCardText = (TextView) findViewById(R.id.tv_id_card);
        phoneText = (TextView) findViewById(R.id.tv_phone_number);
        cityText = (TextView) findViewById(R.id.tv_city_title);
        cityTypeText = (TextView) findViewById(R.id.tv_city_type);
        orderCntText = (TextView) findViewById(R.id.tv_order_cnt);
        loadCustomerInfo(id);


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
}
