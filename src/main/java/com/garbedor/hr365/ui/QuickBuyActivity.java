/*
 * Shows the user's valid orders in a pull-to-refresh list under a tip header and lets one be
 * checked. On Next it copies that order into a new order and opens the pay screen with it.
 * validOrders holds the paging state that the first load, pull-to-refresh and load-more all pass
 * to loadValidOrders. Refresh resets it first, and load-more asks the server only while more pages
 * are reported.
 */
package com.garbedor.hr365.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garbedor.hr365.BaseActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.OrderAdapter;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.widget.ptr.PtrListView;

/**
 * 订单提示页
 *
 */
public class QuickBuyActivity extends BaseActivity {

    PtrListView orderListView;
    OrderAdapter orderAdapter;
    /**
     * Paging state sent with each request and updated from each reply.
     */
    Page<Order> validOrders;

    /**
     * Expects an order to be checked in the adapter. Its customer is renewed for the same months;
     * a new order opens the pay screen.
     */
    final void copyCheckedOrder() {
        Order order = orderAdapter.getCheckedOrder();
        JSONObject jo = new JSONObject();
        jo.put("order_uid", order.getUid());
        // The new order reuses the checked order's month count, comment and customer uid.
        DataApi.getInstance(context).copyOrder(order.getMonthCnt(), order.getComment(), order.getCustomerUid(),
                new ResultCallback() {
                    @Override
                    public void onSuccess(Result result) {
                        if (result.isResult()) {
                            // The reply's data is the new order; finishing removes this screen, so
                            // back from the pay screen does not return here.
                            PayOrderActivity.start(context, JSON.parseObject(result.getData(), Order.class));
                            finish();
                        } else {
                            showToast(result.getMsg());
                        }
                    }
                });
    }


    final void loadValidOrders() {
        DataApi.getInstance(context).getValidOrders(validOrders, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                // Runs before the result check so the list's loading state also ends on failure.
                orderListView.loadDataComplete();
                if (result.isResult()) {
                    validOrders.initPage(result.getPage(Order.class));
                    // A refresh replaces the adapter rows with the returned list; any other load
                    // appends it.
                    if (validOrders.isRefresh()) {
                        orderAdapter.refresh(validOrders.getList());
                    } else {
                        orderAdapter.loadMore(validOrders.getList());
                    }
                } else {
                    showToast(result.getMsg());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_quick_buy);
        validOrders = new Page<Order>();
        setTitle("订单");
        View headerView = LayoutInflater.from(context).inflate(R.layout.quick_buy_tip_header, null);
        orderListView = (PtrListView) findViewById(R.id.lv_list);
        orderListView.addHeaderView(headerView);
        orderAdapter = new OrderAdapter(context);
        orderListView.setAdapter(orderAdapter);
        orderListView.setRefresh(new PtrListView.RefreshListener() {
            @Override
            public void onRefresh() {
                validOrders.initPage();
                loadValidOrders();
            }
        });
        orderListView.setLoadMore(new PtrListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With no more pages, loadDataComplete is still called so the list leaves its
                // loading state.
                if (validOrders.hasMore()) {
                    loadValidOrders();
                } else {
                    orderListView.loadDataComplete();
                }
            }
        });
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header rows; with only the tip header, position 1 checks
                // order 0.
                orderAdapter.setCheckedOrder(position - ((ListView) parent).getHeaderViewsCount());
            }
        });
        orderListView.setNoDivider();
        orderListView.setNoSelector();
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next does nothing until an order is checked, which copyCheckedOrder relies on.
                if (orderAdapter.getCheckedOrder() != null) {
                    copyCheckedOrder();
                }
            }
        });
        // The first page loads at creation, after the adapter and listeners are in place.
        loadValidOrders();
    }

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
