/*
 * Start screen for buying social insurance. One button opens the step flow; the other opens
 * QuickBuyActivity and is shown only when the server returns at least one valid order.
 */
package com.garbedor.hr365.ui;

import android.os.Bundle;
import android.view.View;

import com.garbedor.hr365.BaseActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.widget.TitleBar;

/**
 * 自助入职流程引导页
 *
 */
public class SelfServiceStartActivity extends BaseActivity {
    View quickServiceButton;
    /**
     * Fresh page state for the single valid-order request; only its list is read.
     */
    Page<Order> validOrders;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_self_service_start);
        TitleBar titleBar = (TitleBar) findViewById(R.id.v_title);
        titleBar.setTitle("买社保");
        validOrders = new Page<Order>();
        findViewById(R.id.btn_do_self_service).setOnClickListener(
                serviceButtonListener);
        quickServiceButton = findViewById(R.id.btn_quick_do_self_service);
        quickServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(QuickBuyActivity.class);
            }
        });
        // The quick button's visibility is set when this single request answers.
        loadValidOrders();
    }

    /**
     * The quick button shows only when there are valid orders to renew.
     */
    private void loadValidOrders() {
        DataApi.getInstance(context).getValidOrders(validOrders, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (result.isResult()) {
                    validOrders.initPage(result.getPage(Order.class));
                }
                // A failed reply leaves validOrders untouched, and a null or empty list hides the
                // button either way.
                quickServiceButton.setVisibility(validOrders.getList() != null && validOrders.getList().size() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Field initialisers run before onCreate, so this listener is already set when onCreate
     * attaches it.
     */
    View.OnClickListener serviceButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(SelfServiceStepsActivity.class);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsEvents.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvents.onResume(this);
    }
}
