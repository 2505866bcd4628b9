package com.garbedor.hr365.ui;

import android.os.Bundle;
import android.view.View;

import com.garbedor.hr365.BaseActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.ApiClient;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.util.Analytics;
import com.garbedor.widget.TitleBar;

/**
 * 自助入职流程引导页
 *
 */
public class SelfServiceStartActivity extends BaseActivity {
    View quickServiceButton;
    Page<Order> validOrders;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_self_service_start);
        TitleBar titleBar = (TitleBar) findViewById(R.id.v_title);
        titleBar.setTitle("买社保");
        // Must exist before loadValidOrders, which passes this Page to the API.
        validOrders = new Page<Order>();
        findViewById(R.id.btn_do_self_service).setOnClickListener(
                serviceButtonListener);
        quickServiceButton = findViewById(R.id.btn_quick_do_self_service);
        quickServiceButton.setOnClickListener(new QuickSelfServiceClickListener(this));
        loadValidOrders();
    }

    /**
     * The result is delivered to SelfServiceValidOrdersCallback, which holds this activity.
     */
    private void loadValidOrders() {
        ApiClient.getInstance(context).getValidOrders(validOrders, new SelfServiceValidOrdersCallback(this));
    }

    /**
     * This field initializer runs when the object is constructed, before onCreate, so the listener
     * already exists when onCreate attaches it to the button.
     */
    View.OnClickListener serviceButtonListener = new SelfServiceClickListener(this);

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }
}
