/*
 * Lists withdrawal records for the year and month passed in the intent, in pages, using the same
 * flow as the income detail screen. withDrawPage holds the paging state. Pull-to-refresh clears it
 * with initPage() and reloads. Load-more fetches the next page only while hasMore() reports more.
 * After each reply, initPage(page) stores the new page, and isRefresh() picks between replacing
 * and appending adapter rows.
 */
package com.garbedor.hr365.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.garbedor.hr365.BaseActivity;
import com.garbedor.hr365.adapter.WithDrawDetailAdapter;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.WithDraw;
import com.garbedor.widget.TitleBar;
import com.garbedor.widget.ptr.PtrListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class ProxyWithDrawDetailActivity extends BaseActivity {

    PtrListView listView;

    WithDrawDetailAdapter adapter;

    /**
     * Paging state read and written by the refresh listener, the load-more listener and the
     * response callback.
     */
    Page<WithDraw> withDrawPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proxy_detail);
        final TitleBar titleBar = getTitleBar();
        titleBar.setTitle("提现明细");

        // Both values default to 0 when absent and are final so the anonymous listeners can reuse
        // them.
        final int year = getIntent().getIntExtra("year", 0);
        final int month = getIntent().getIntExtra("month", 0);

        withDrawPage = new Page<WithDraw>();
        listView = (PtrListView) findViewById(R.id.lv_list);

        adapter = new WithDrawDetailAdapter(activity);

        listView.setAdapter(adapter);

        listView.setRefresh(new PtrListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the paging state makes the next response count as a refresh, so old
                // rows are replaced.
                withDrawPage.initPage();
                loadWithDrawList(year, month);
            }
        });

        listView.setLoadMore(new PtrListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (withDrawPage.hasMore()) {
                    loadWithDrawList(year, month);
                } else {
                    // No more pages: stop the load-more indicator without a request.
                    listView.loadDataComplete();
                }
            }

        });

        // The listeners only react to user gestures, so the first page is requested here.
        loadWithDrawList(year, month);
    }

    /**
     * 加载数据
     */
    private void loadWithDrawList(int year, int month) {

        DataApi.getInstance(activity).getWithdrawCashList(withDrawPage, year, month, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                listView.loadDataComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Stopped before parsing so the indicator ends whether or not the server accepts
                // the request.
                listView.loadDataComplete();
                Result result = JSON.parseObject(responseBody, Result.class);
                if (result.isResult()) {
                    Page<WithDraw> page = result.getPage(WithDraw.class);
                    withDrawPage.initPage(page);
                    if (withDrawPage.isRefresh()) {
                        adapter.refresh(withDrawPage.getList());
                    } else {
                        adapter.loadMore(withDrawPage.getList());
                    }
                    // With no rows at all the list is hidden.
                    if (adapter.getCount() == 0) {
                        listView.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A rejected request shows the server message and leaves the rows unchanged.
                    toast(result.getMsg());
                }

            }
        });

    }


}
