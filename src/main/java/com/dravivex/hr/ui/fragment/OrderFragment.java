/*
 * Runs the order list tab: a pull-to-refresh, load-more list of the user's orders, paged through
 * orderPage, or a login prompt when logged out. loadOrders sends the current page, then replaces
 * orderPage with the paging info from the response and passes the orders to OrderAdapter. A
 * refresh, RefreshEvent code 3, and resuming on an empty list while logged in all reset to the
 * first page before loading. Load-more advances the page when nextPage allows it. Tapping an order
 * opens either ShowWebCityActivity or OrderInfoActivity; the latter receives the order as a sticky
 * EventBus event.
 */
package com.dravivex.hr.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseFragment;
import com.dravivex.hr.adapter.OrderAdapter;
import com.dravivex.hr.core.AccountManager;
import com.dravivex.hr.core.ApiClient;
import com.dravivex.hr.core.JSONArrayCallback;
import com.dravivex.hr.entity.Order;
import com.dravivex.hr.entity.Page;
import com.dravivex.hr.entity.msgevent.RefreshEvent;
import com.dravivex.hr.ui.OrderInfoActivity;
import com.dravivex.hr.ui.ShowWebCityActivity;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.hr.util.AppUtils;
import com.dravivex.hr.util.JsonUtil;
import com.dravivex.hr.util.LogUtil;
import com.dravivex.widget.ptr.PtrListView;
import com.dravivex.widget.ptr.PtrListView.OnLoadMoreListener;
import com.dravivex.widget.ptr.PtrListView.OnRefreshListener;
import com.google.gson.JsonSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import de.greenrobot.event.EventBus;

public class OrderFragment extends BaseFragment {

    PtrListView listView;
    View noOrderView;
    View noLoginTip;
    /**
     * Paging state sent with each request. Each successful response replaces it with the page info
     * parsed from that response.
     */
    Page<Order> orderPage;
    OrderAdapter orderAdapter;

    /**
     * Success and both failures restore the footer, dismiss the dialog and end the refresh
     * animation, so the list never stays in a loading state.
     */
    final void loadOrders() {
        ApiClient.getInstance(activity).getOrderList(orderPage, new JSONArrayCallback(Order.class) {
            @SuppressWarnings("unchecked")
            @Override
            public void success(JSONArray jsonArray, List<Order> list) {
                listView.showFootView();
                loadingDialog.dismiss();
                listView.setOnRefreshComplete();
                try {
                    // The last array element holds the paging object, and the order entries come
                    // from the callback's list. A null or empty list shows the no-order view.
                    JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
                    orderPage = JsonUtil.jsonToObject(jsonObject.toString(), Page.class);
                    orderPage.setList(list);
                    orderAdapter.setList(list);
                    if (list == null || list.isEmpty()) {
                        noOrderView.setVisibility(View.VISIBLE);
                    } else {
                        noOrderView.setVisibility(View.GONE);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int statusCode) {
                listView.showFootView();
                loadingDialog.dismiss();
                listView.setOnRefreshComplete();
            }

            @Override
            public void failure(String errorMsg) {
                listView.showFootView();
                loadingDialog.dismiss();
                listView.setOnRefreshComplete();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order, container, false);
        listView = (PtrListView) rootView.findViewById(R.id.lv_list);
        noLoginTip = rootView.findViewById(R.id.ll_no_login_tip);
        noOrderView = rootView.findViewById(R.id.ll_no_order);
        rootView.findViewById(R.id.btn_login).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        listView.setNoDivider();
        listView.setNoSelector();

        orderAdapter = new OrderAdapter(activity);
        listView.setAdapter(orderAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // One row comes before the orders, so position 1 maps to order 0.
                int index = position - 1;
                Order order = orderAdapter.getOrder(index);
                // An order is sent to ShowWebCityActivity instead of the detail screen when
                // AppUtils.hasFloatProcess accepts its URL and its status is 1.
                if (AppUtils.hasFloatProcess(order.getUrl()) && order.getStatus() == 1) {
                    ShowWebCityActivity.start(activity, order, index);
                    return;
                }
                // Posted sticky so the order stays retained for the detail screen after it starts;
                // the index also travels in the Intent.
                EventBus.getDefault().postSticky(order);
                Intent intent = new Intent(activity, OrderInfoActivity.class);
                intent.putExtra("index", index);
                startActivity(intent);
            }
        });
        orderPage = new Page<Order>();
        orderPage.initPage();
        listView.setRefresh(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                orderPage.initPage();
                loadOrders();
            }
        });

        listView.setLoadMore(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // nextPage decides whether another page exists. When it returns false, the
                // load-more spinner is simply stopped.
                if (orderPage.nextPage()) {
                    loadOrders();
                } else {
                    listView.setOnLoadMoreComplete();
                }
            }
        });
        // A logged-out user sees only the login tip. The list and empty view stay hidden until a
        // RefreshEvent with code 3 finds a login.
        if (AccountManager.isLogin()) {
            LogUtil.log("Is login!");
            loadOrders();
            loadingDialog.show();
        } else {
            noLoginTip.setVisibility(View.VISIBLE);
            noOrderView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
        // Both help buttons page the host activity right.
        rootView.findViewById(R.id.btn_help).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.rightPage();
            }
        });
        rootView.findViewById(R.id.btn_help1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.rightPage();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Code 3 re-checks login. Logged in, it shows the list and reloads from page one; logged out,
     * it shows the tip. Other codes are ignored.
     */
    public void onEvent(RefreshEvent event) {
        if (event.getCode() == 3) {
            if (AccountManager.isLogin()) {
                noLoginTip.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                orderPage.initPage();
                loadOrders();
            } else {
                noLoginTip.setVisibility(View.VISIBLE);
                noOrderView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.onPageEnd(activity, "fragment_order");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page one whenever a logged-in user comes back to an empty list.
        if (orderAdapter != null && orderAdapter.getCount() == 0 && AccountManager.isLogin()) {
            orderPage.initPage();
            loadOrders();
        }
        AnalyticsHelper.onPageStart(activity, "fragment_order");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }
}
