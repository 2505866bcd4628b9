/*
 * Lists the insured people to pick from, in a ListView backed by CustomerAdapter with an add
 * button as footer, loaded through ApiClient.getCustomerList. customerPage holds the paging state
 * passed with each request, and CustomerListCallback2 and CustomerPtrHandler both receive this
 * activity. The page object must be created and reset before the first load at the end of
 * onCreate.
 */
package com.dravivex.hr.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.adapter.CustomerAdapter;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.hr.entity.Customer;
import com.dravivex.hr.entity.Page;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.widget.TitleBar;
import com.dravivex.widget.ptr.PtrClassicFrameLayout;

/**
 * 获取服务对象列表
 */
public class GetCustomersActivity extends BaseActivity {

    CustomerAdapter customerAdapter;
    Page<Customer> customerPage;
    PtrClassicFrameLayout ptrFrame;

    /**
     * Sends the current state of customerPage; the result goes to a new CustomerListCallback2
     * holding this activity.
     */
    final void loadCustomers() {
        ApiClient.getInstance(context).getCustomerList(customerPage, new CustomerListCallback2(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_customers);
        TitleBar titleBar = (TitleBar) findViewById(R.id.v_title);
        titleBar.setTitle("选择参保人");

        ListView listView = (ListView) findViewById(R.id.lv_list);
        customerAdapter = new CustomerAdapter(context);
        listView.setAdapter(customerAdapter);

        // Inflated with a null parent, so the footer is not attached to the list until
        // addFooterView.
        View addButton = LayoutInflater.from(context).inflate(R.layout.add_customer_btn, null);
        listView.addFooterView(addButton);

        // Created and reset before the pull-to-refresh handler is set and before loadCustomers,
        // which passes this object to the request.
        customerPage = new Page<>();
        customerPage.initPage();
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        ptrFrame.setPtrHandler(new CustomerPtrHandler(this));
        loadCustomers();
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
