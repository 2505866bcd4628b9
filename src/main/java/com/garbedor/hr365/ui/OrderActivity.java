/*
 * Order list screen for the logged-in user, built on a pull-to-refresh PtrListView fed by
 * OrderAdapter. A shared Page object tracks paging: a refresh resets it, load-more reuses it while
 * it reports more, and each server reply is merged into it before the adapter replaces or appends
 * rows. Three views share the space (a login prompt, an empty-orders notice and the list), and
 * each load or event picks which one shows. Alongside orders, the screen fetches the pay
 * configuration and stores it with a version. EventBus registration runs from onStart to
 * onDestroy, so refresh events reach onEvent.
 */
package com.garbedor.hr365.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garbedor.hr365.BaseActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.OrderAdapter;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.entity.PayConfig;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.Logger;
import com.garbedor.widget.TitleBar;
import com.garbedor.widget.ptr.PtrListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import de.greenrobot.event.EventBus;

public class OrderActivity extends BaseActivity {

    TitleBar titleBar;

    /**
     * Called from onCreate after setContentView, so every findViewById here resolves against
     * fragment_order.
     */
    private void setupViews() {
        titleBar = (TitleBar) findViewById(R.id.v_title);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.showLeftButton(false);
        titleBar.setTitle("我的订单");

        listView = (PtrListView) findViewById(R.id.lv_list);
        noLoginTip = findViewById(R.id.ll_no_login_tip);
        noOrderTip = findViewById(R.id.ll_no_order);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        listView.setNoDivider();
        listView.setNoSelector();
        orderAdapter = new OrderAdapter(activity);
        listView.setAdapter(orderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Order order = (Order) orderAdapter.getItem(position);
                BrowserActivity.startBrowser(order.getUrl(), activity, order);
            }
        });
        // page must exist before the listeners and loadOrders use it.
        page = new Page<Order>();
        page.initPage();
        listView.setRefresh(new PtrListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the page first makes the next reply count as a refresh, so it replaces
                // rows instead of appending them.
                page.initPage();
                loadOrders();
                loadPayConfig(AppConfig2.getPayConfigVer());
            }
        });
        listView.setLoadMore(new PtrListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // When there are no more pages, the footer is simply closed so the list stops
                // showing a loading state.
                if (page.hasMore()) {
                    loadOrders();
                } else {
                    listView.loadDataComplete();
                }
            }
        });
        // Logged-out users see only the login prompt; no order request is made until a refresh
        // event or onResume finds them logged in.
        if (AppConfig2.isLogin()) {
            Logger.log("Is login!");
            loadOrders();
            loadingDialog.show();
        } else {
            noLoginTip.setVisibility(View.VISIBLE);
            noOrderTip.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.cntMenu(activity, "hr365://ui/socialsecurity/order");
                // When logged in, a tap only records the analytics event; when logged out, it
                // opens the other-service page with a login option.
                if (!AppConfig2.isLogin()) {
                    Intent it = new Intent(activity, BrowserActivity.class);
                    it.setData(Uri.parse(Urls.otherServiceUrl));
                    it.putExtra("show_login", true);
                    activity.startActivity(it);
                }
            }
        });
        findViewById(R.id.btn_help1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.startBrowser(Urls.otherServiceUrl, activity);
            }
        });
        // The pay config is fetched whether or not the user is logged in.
        loadPayConfig(AppConfig2.getPayConfigVer());
    }

    // 加载缴社保的配置信息
    private void loadPayConfig(final long version) {
        // version is captured when the request starts and saved with the reply body. Failures are
        // ignored, so nothing is saved on that path.
        DataApi.getInstance(activity).getPayConfig(new AsyncHttpResponseHandler() {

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

    /**
     * Requests the page described by page. Both outcomes end the list's loading state and dismiss
     * loadingDialog before anything else happens.
     */
    private void loadOrders() {
        DataApi.getInstance(activity).getOrderList(page,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        listView.loadDataComplete();
                        loadingDialog.dismiss();
                        toast(getString(R.string.no_network_error));
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        listView.loadDataComplete();
                        loadingDialog.dismiss();
                        // The body must be Result JSON; its data field is then parsed again as a
                        // Page of Order.
                        Result result = JSON.parseObject(bytes, Result.class);
                        if (result.isResult()) {
                            Page<Order> pageData = JSON.parseObject(
                                    result.getData(),
                                    new TypeReference<Page<Order>>() {
                                    });
                            // Example: after a pull-to-refresh reset, the reply's list replaces
                            // the adapter's rows; on a later load-more, the next page's list is
                            // appended.
                            page.initPage(pageData);
                            if (page.isRefresh()) {
                                orderAdapter.refresh(page.getList());
                            } else {
                                orderAdapter.loadMore(page.getList());
                            }
                            // The check uses the adapter's total rather than the latest page, so
                            // an empty load-more page keeps earlier rows visible.
                            if (orderAdapter.getCount() == 0) {
                                noLoginTip.setVisibility(View.GONE);
                                noOrderTip.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                noLoginTip.setVisibility(View.GONE);
                                noOrderTip.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            toast(result.getMsg());
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_order);
        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onStart, so only a registered instance is
        // unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Code 3 reloads from the first page when logged in and otherwise shows the login prompt. Code
     * 6 shows the empty-orders notice in place of the list without touching the adapter.
     */
    public void onEvent(RefreshEvent event) {
        if (event.getCode() == 3) {
            if (AppConfig2.isLogin()) {
                page.initPage();
                loadOrders();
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
    public void onPause() {
        super.onPause();
        AnalyticsEvents.onPageEnd(activity, "fragment_order");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each return while logged in with no rows, which covers a login made on
        // another screen; the null check skips an adapter that was never built.
        if (orderAdapter != null && orderAdapter.getCount() == 0 && AppConfig2.isLogin()) {
            page.initPage();
            loadOrders();
        }
        AnalyticsEvents.onPageStart(activity, "fragment_order");
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times, and greenrobot EventBus rejects registering the same
        // subscriber twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Declared at the end but set in setupViews; the callbacks above all depend on them.
     */
    PtrListView listView;
    OrderAdapter orderAdapter;
    Page<Order> page;
    View noLoginTip;
    View noOrderTip;
}
