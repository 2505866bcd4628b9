/*
 * Lists the logged-in user's orders page by page in a pull-to-refresh list, or shows a login
 * prompt when the user is logged out. orderPage holds the paging state: refresh and the code 3
 * event reset it before loadOrders, while load-more advances it. loadOrders then chooses between
 * the list, the empty-order view and the end-of-data state from the page returned. Tapping an
 * order opens its URL in BrowserActivity, and the fragment also requests the pay configuration
 * once per view creation.
 */
package com.garbedor.hr365.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.BaseFragment;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.OrderAdapter;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.core.MyJsonResponeHandler;
import com.garbedor.hr365.entity.Account;
import com.garbedor.hr365.entity.BaseJsonObj;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.BrowserActivity;
import com.garbedor.hr365.ui.WebDetailActivity;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.Logger;
import com.garbedor.widget.ptr.PtrListView;

import java.util.List;

import de.greenrobot.event.EventBus;

public class OrderFragment extends BaseFragment {

    PtrListView orderListView;
    OrderAdapter orderAdapter;
    Page<Order> orderPage;
    View noLoginTipView, noOrderView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_order, container, false);
        orderListView = (PtrListView) rootView.findViewById(R.id.lv_list);
        noLoginTipView = rootView.findViewById(R.id.ll_no_login_tip);
        noOrderView = rootView.findViewById(R.id.ll_no_order);

        rootView.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        orderListView.setNoDivider();
        orderListView.setNoSelector();

        orderAdapter = new OrderAdapter(activity);
        orderListView.setAdapter(orderAdapter);
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // List positions are one row ahead of adapter positions, so position 0 is not an
                // order and is skipped.
                int adapterPosition = i - 1;
                if (adapterPosition >= 0) {
                    // The order detail is the order's web page, as in the other order lists.
                    Order order = (Order) orderAdapter.getItem(adapterPosition);
                    BrowserActivity.startBrowser(order.getUrl(), activity, order);
                } else {
                    Logger.log("no foot view");
                }
            }
        });

        // Paging starts from the first page here and before every full reload, while load-more
        // calls nextPage instead.
        orderPage = new Page<Order>();
        orderPage.initPage();

        orderListView.setRefresh(new PtrListView.RefreshListener() {
            @Override
            public void onRefresh() {
                orderPage.initPage();
                loadOrders();
            }
        });

        orderListView.setLoadMore(new PtrListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                orderPage.nextPage();
                loadOrders();
            }
        });

        // 如果还未登陆,显示登录提醒
        if (!AppConfig2.isLogin()) {
            noLoginTipView.setVisibility(View.VISIBLE);
            noOrderView.setVisibility(View.GONE);
            orderListView.setVisibility(View.GONE);
        } else {
            Logger.log("Is login!");
            loadOrders();
            loadingDialog.show();
        }


        rootView.findViewById(R.id.btn_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebDetailActivity.startBrowser(Urls.otherServiceUrl, "r_knowledge_base", null, activity);
            }
        });

        rootView.findViewById(R.id.btn_help1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebDetailActivity.startBrowser(Urls.otherServiceUrl, "r_knowledge_base", null, activity);
            }
        });



        loadPayConfig(AppConfig2.getPayConfigVer());

        return rootView;
    }

    /**
     * The entity JSON is a plain array of orders. An empty first page switches to the no-order
     * view, with a different tip when Account.userType is "3", and an empty later page ends
     * load-more. A non-empty page goes to orderAdapter.refresh and makes the list visible.
     */
    final void loadOrders() {
        DataApi.getInstance(activity).getOrderList(orderPage, new MyJsonResponeHandler<Object>(Object.class, activity, loadingDialog) {
            @Override
            public void onSuccess(int statusCode, BaseJsonObj<Object> response) {
                super.onSuccess(statusCode, response);

                if (response.isSuccess()) {
                    orderListView.refreshComplete();
                    noLoginTipView.setVisibility(View.GONE);
                    List<Order> orderList = JSON.parseArray(response.getEntityJson(), Order.class);
                    if (orderList.size() == 0) {
                        if (orderPage.isFirst()) {
                            noOrderView.setVisibility(View.VISIBLE);
                            orderListView.setVisibility(View.GONE);
                            if ("3".equals(Account.userType)) {
                                ((TextView) noOrderView.findViewById(R.id.tv_no_order_tip)).setText("我们会尽快与您联系，和您沟通办理事宜。");
                            }
                        } else {
                            orderListView.finishLoadingMoreData();
                        }
                    } else {
                        orderAdapter.refresh(orderList);
                        noOrderView.setVisibility(View.GONE);
                        orderListView.setVisibility(View.VISIBLE);
                    }

                    //处理少量数据自动加载
                    if (orderAdapter.getCount() < 5 && orderAdapter.getCount() == orderPage.getPageSize()) {
                        orderPage.nextPage();
                        loadOrders();
                    }

                } else {
                    showResponseError(response);
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
                // A failed later page stops the load-more footer; a failed first page leaves the
                // views as they were.
                if (!orderPage.isFirst()) {
                    orderListView.finishLoadingMoreData();
                }
            }
        });
    }

    /**
     * Only a failed response is acted on here, by showing its error.
     */
    private void loadPayConfig(final long payConfigVer) {
        DataApi.getInstance(activity).getPayConfig(new MyJsonResponeHandler<Object>(Object.class, activity, loadingDialog) {
            @Override
            public void onSuccess(int statusCode, BaseJsonObj<Object> response) {
                super.onSuccess(statusCode, response);
                if (!response.isSuccess()) {
                    showResponseError(response);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page only when the adapter exists, holds no orders and the user
        // is logged in, so an empty list is filled when the user returns after logging in.
        if (orderAdapter != null && orderAdapter.getCount() == 0 && AppConfig2.isLogin()) {
            orderPage.initPage();
            loadOrders();
        }
        AnalyticsEvents.onPageStart(activity, "fragment_order");
    }

    public void onEvent(RefreshEvent event) {

        // Code 3 rechecks login: it reloads from page one when logged in and otherwise switches
        // back to the login prompt. Code 6 forces the empty-order view whatever the list holds.
        if (event.getCode() == 3) {

            if (AppConfig2.isLogin()) {
                orderPage.initPage();
                loadOrders();
            } else {
                noLoginTipView.setVisibility(View.VISIBLE);
                noOrderView.setVisibility(View.GONE);
                orderListView.setVisibility(View.GONE);
            }
        }

        if (event.getCode() == 6) {
            noOrderView.setVisibility(View.VISIBLE);
            orderListView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Subscribed from onStart to onDestroy; the isRegistered checks avoid registering twice on
        // repeated starts.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsEvents.onPageEnd(activity, "fragment_order");
    }
}
