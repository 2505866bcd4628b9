/*
 * Shows a paged list of customers, loaded through DataApi into the adapter supplied to
 * BaseListActivity, with an empty-state view when there are none. Each load switches between the
 * list and the empty view and shows the title bar's create button only when the list has items.
 * Tapping an item opens that customer's user info, and events either reset paging and reload or
 * force the empty state.
 */
package com.garbedor.hr365.ui;

import android.view.View;
import android.widget.AdapterView;

import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.BaseListAdapter;
import com.garbedor.hr365.adapter.CustomerAdapter2;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.PrimaryCustomerChangeEvent;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.base.BaseListActivity;
import com.garbedor.hr365.ui.base.ContentLayout;
import com.garbedor.widget.TitleBar;

/**
 * 購買社保
 */
@ContentLayout(R.layout.activity_get_customers)
public class CustomersManageActivity extends BaseListActivity {

    View emptyView;
    TitleBar titleBar;

    @Override
    protected void loadData() {
        // isRequesting blocks overlapping loads, so a reload requested while a request is in
        // flight is dropped.
        if (isRequesting)
            return;
        isRequesting = true;
        DataApi.getInstance(context).getCustomerList(page, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                requestSuccess(result, Customer.class);
                // The count is checked after requestSuccess has passed the result to the base list
                // handling; the title button's listener is set again on every non-empty load.
                if (adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    titleBar.showTvRightButton(false);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    titleBar.showTvRightButton(true);
                    titleBar.setRightButton("新建", R.drawable.jsm_add, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(EditOtherUserInfoActivity.class);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new CustomerAdapter2(context);
    }

    @Override
    public void initView() {
        super.initView();
        titleBar = getTitleBar();
        titleBar.setTitle("为他人买社保");
        $(R.id.btn_add_customer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(EditOtherUserInfoActivity.class);
            }
        });

        emptyView = findViewById(R.id.v_no_data);
        listView.setNoDivider();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Customer customer = (Customer) adapter.getItem(position);
        // Opens the user info screen for the tapped customer's uid, with false as the flag.
        UserinfoActivity.start(context, false, customer.getUid());
    }

    public void onEvent(PrimaryCustomerChangeEvent event) {
        // The null check covers a customer change arriving before paging exists; the page is reset
        // with initPage before the reload.
        if (page != null) page.initPage();
        loadData();
    }

    public void onEvent(RefreshEvent event) {
        // Code 8 resets paging and reloads; code 5 only switches to the empty state, with no
        // request.
        if (event.getCode() == 8) {
            page.initPage();
            loadData();
        }
        if (event.getCode() == 5) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            titleBar.showTvRightButton(false);
        }
    }
}
