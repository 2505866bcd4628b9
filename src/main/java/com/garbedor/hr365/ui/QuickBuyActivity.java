package com.garbedor.hr365.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.garbedor.hr365.BaseActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.OrderAdapter2;
import com.garbedor.hr365.api.ApiClient;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.util.Analytics;
import com.garbedor.widget.ptr.PtrListView;

/**
 * 订单提示页
 *
 */
public class QuickBuyActivity extends BaseActivity {

    PtrListView orderListView;
    OrderAdapter2 orderAdapter;
    Page<Order> validOrders;

    /**
     * Expects an order to be checked in the adapter. Its uid goes both in the JSON body and as a
     * separate argument.
     */
    final void copyCheckedOrder() {
        Order order = orderAdapter.getCheckedOrder();
        JSONObject jo = new JSONObject();
        jo.put("order_uid", order.getUid());
        ApiClient.getInstance(context).copyOrder(jo.toJSONString(), order.getUid(),
                new CopyOrderCallback(this));
    }


    /**
     * The same Page instance is passed on every call, so the initial load, refresh and load-more
     * all work on one paging state.
     */
    final void loadValidOrders() {
        ApiClient.getInstance(context).getValidOrders(validOrders, new QuickBuyValidOrdersCallback(this));
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_quick_buy);
        // Must be created before loadValidOrders runs at the end of onCreate.
        validOrders = new Page<Order>();
        setTitle("订单");
        View headerView = LayoutInflater.from(context).inflate(R.layout.quick_buy_tip_header, null);
        orderListView = (PtrListView) findViewById(R.id.lv_list);
        orderListView.addHeaderView(headerView);
        orderAdapter = new OrderAdapter2(context);
        orderListView.setAdapter(orderAdapter);
        orderListView.setRefresh(new QuickBuyRefreshListener(this));
        orderListView.setLoadMore(new QuickBuyLoadMoreListener(this));
        orderListView.setOnItemClickListener(new QuickBuyItemClickListener(this));
        orderListView.setNoDivider();
        orderListView.setNoSelector();
        findViewById(R.id.btn_next).setOnClickListener(new QuickBuyNextClickListener(this));
        // Starts the first load as soon as the list and its listeners are in place.
        loadValidOrders();
    }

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
