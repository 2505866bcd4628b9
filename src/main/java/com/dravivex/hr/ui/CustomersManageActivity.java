/*
 * Lists customers in a pull-to-refresh, load-more list backed by a Page. onCreate resets the page
 * and sends the first request with the loading dialog shown. The refresh and load-more listeners,
 * and a RefreshEvent with code 1, all go through loadCustomers. That method is guarded by the
 * inherited loading flag, so a request made while another is pending is dropped.
 */
package com.dravivex.hr.ui;

import android.os.Bundle;
import android.view.View;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.adapter.CustomerAdapter;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.hr.entity.Customer;
import com.dravivex.hr.entity.Page;
import com.dravivex.hr.entity.msgevent.RefreshEvent;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.widget.TitleBar;
import com.dravivex.widget.ptr.PtrListView;

import de.greenrobot.event.EventBus;

public class CustomersManageActivity extends BaseActivity {
    TitleBar titleBar;
    CustomerAdapter customerAdapter;
    PtrListView listView;
    Page<Customer> customerPage;
    View noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_customers);
        titleBar = ((TitleBar) findViewById(R.id.v_title));
        titleBar.setTitle("\u53c2\u4fdd\u4eba\u7ba1\u7406");
        findViewById(R.id.btn_add_customer).setOnClickListener(new AddCustomerClickListener(this));
        listView = (PtrListView) findViewById(R.id.lv_list);
        customerAdapter = new CustomerAdapter(context);
        listView.setAdapter(customerAdapter);
        noDataView = findViewById(R.id.v_no_data);

        listView.setOnItemClickListener(new CustomerItemClickListener(this));
        listView.setNoDivider();
        customerPage = new Page<Customer>();
        // initPage puts the paging state back at its start, and onEvent does the same before
        // reloading.
        customerPage.initPage();
        listView.setRefresh(new CustomerRefreshListener(this));
        listView.setLoadMore(new CustomerLoadMoreListener(this));
        loadCustomers();
        // The dialog is shown after the request starts, and only for this first load.
        loadingDialog.show();

    }

    final void loadCustomers() {
        // While loading is true, the call returns without requesting anything, even if the page
        // was just reset.
        if (!loading) {
            loading = true;
            ApiClient.getInstance(context).getCustomerList(customerPage, new CustomerListCallback(this));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEvent(RefreshEvent refreshEvent) {
        // Only code 1 reloads from the first page; any other code is ignored here. If a load is
        // already running, the reset page is not requested.
        if (refreshEvent.getCode() == 1) {
            customerPage.initPage();
            loadCustomers();

        }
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

    @Override
    public void onStart() {
        super.onStart();
        // The guard makes repeated onStart calls harmless; unregistering happens only in
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
