/*
 * Order list built on BaseListActivity, which supplies the list, adapter, page and request flow;
 * this class decides how orders load and which view shows. With a Customer extra it loads that
 * customer's orders by uid; otherwise it loads the user's own. request runs only while logged in:
 * it fetches orders only when the adapter is empty and refreshes the pay config each time.
 * requestEnd then chooses between the empty-orders notice and the list, and the login prompt
 * appears when the user is logged out. The buttons route to login or register, the buy flow, or a
 * browser page.
 */
package com.garbedor.hr365.ui;

import android.view.View;
import android.widget.AdapterView;

import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.BaseListAdapter;
import com.garbedor.hr365.adapter.OrderAdapter;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.entity.PayConfig;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.base.BaseListActivity;
import com.garbedor.hr365.ui.base.ContentLayout;
import com.garbedor.hr365.ui.buyss2.BuySSStartActivity;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.widget.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

@ContentLayout(R.layout.fragment_order)
public class OrderListActivity extends BaseListActivity {

    TitleBar titleBar;
    View noLoginTip;
    View noOrderTip;
    Customer customer;

    /**
     * Saves the fetched config with the version captured at call time; failures change nothing.
     */
    private void loadPayConfig(final long version) {
        DataApi.getInstance(context).getPayConfig(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                PayConfig payConfig = new PayConfig();
                payConfig.saveData(responseBody, version);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
            }
        });

    }

    @Override
    protected void loadData() {
        // Both branches handle replies the same way; only the request differs, by customer uid.
        if (objectNotNull(customer)) {
            DataApi.getInstance(context).getCustomerOrderList(page, customer.getUid(), new ResultCallback() {
                @Override
                public void onSuccess(Result result) {
                    if (result.isResult()) {
                        // If a successful reply has no page, page and the rows are left unchanged.
                        Page resultPage = result.getPage(Order.class);
                        if (resultPage != null) {
                            page.initPage(resultPage);
                            if (page.isRefresh()) {
                                adapter.refresh(page.getList());
                            } else {
                                adapter.loadMore(page.getList());
                            }
                        }
                    }
                    // isRequestEnd is checked apart from isResult, so a failed reply can still end
                    // the request and update the views.
                    if (result.isRequestEnd()) {
                        requestEnd();
                    }
                }
            });
        } else {
            DataApi.getInstance(context).getOrderList(page, new ResultCallback() {
                @Override
                public void onSuccess(Result result) {
                    if (result.isResult()) {
                        Page resultPage = result.getPage(Order.class);
                        if (resultPage != null) {
                            page.initPage(resultPage);
                            if (page.isRefresh()) {
                                adapter.refresh(page.getList());
                            } else {
                                adapter.loadMore(page.getList());
                            }
                        }
                    }
                    if (result.isRequestEnd()) {
                        requestEnd();
                    }
                }
            });
        }
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new OrderAdapter(context);
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.v_title);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitle("订单");

        // Read before super.initView() so that any load started during base setup already sees the
        // customer.
        customer = (Customer) getSerializableExtra("customer");
        super.initView();
        listView.setNoDivider();
        listView.setNoSelector();
        noLoginTip = $(R.id.ll_no_login_tip);
        noOrderTip = $(R.id.ll_no_order);

        // When logged in, the tips keep their layout state until requestEnd sets them.
        if (!AppConfig2.isLogin()) {
            noLoginTip.setVisibility(View.VISIBLE);
            noOrderTip.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
        // The return values are unused; onClick below handles these three ids.
        $(R.id.btn_login);
        $(R.id.btn_help);
        $(R.id.btn_help1);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // HAS_REGISTER opens the login screen; without it, registration comes first.
                if (ConfigStore.getBooleanConfigValue("HAS_REGISTER"))
                    startActivity(NewLoginActivity.class);
                else
                    startActivity(RegisterActivity.class);
                break;
            case R.id.btn_help:
                AnalyticsEvents.cntMenu(context, "hr365://ui/socialsecurity/order");
                // Passes customer, which is null when no Customer extra was given.
                BuySSStartActivity.start(context, customer);
                break;
            case R.id.btn_help1:
                BrowserActivity.startBrowser(Urls.otherServiceUrl, context);
                break;
        }
    }

    public void onEvent(RefreshEvent event) {
        if (event.getCode() == 3) {
            if (AppConfig2.isLogin()) {
                // page may not exist yet if this event arrives before the base sets it up, so one
                // is created before the reset.
                if (page == null) {
                    page = new Page<Order>();
                }
                page.initPage();
                loadData();
            } else {
                noLoginTip.setVisibility(View.VISIBLE);
                noOrderTip.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }
        }
        if (event.getCode() == 6) {
            noOrderTip.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Order order = (Order) adapter.getItem(position);
        BrowserActivity.startBrowser(order.getUrl(), context, order);
    }

    /**
     * Example: logged in with 5 rows, only the pay config is fetched again; with 0 rows, the
     * progress dialog shows and the base request runs too. Logged out, nothing happens.
     */
    @Override
    public void request() {
        if (AppConfig2.isLogin()) {
            if (adapter != null && adapter.getCount() == 0) {
                progressDialog.show();
                super.request();
            }
            loadPayConfig(AppConfig2.getPayConfigVer());
        }
    }

    @Override
    public void requestEnd() {
        super.requestEnd();
        // Uses the adapter's total, so an empty follow-up page keeps earlier rows on screen.
        if (adapter.getCount() == 0) {
            noLoginTip.setVisibility(View.GONE);
            noOrderTip.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noLoginTip.setVisibility(View.GONE);
            noOrderTip.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

}
