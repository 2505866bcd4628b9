/*
 * Shows account detail entries as a paged list with pull-to-refresh and load-more. All loads share
 * pageInfo: a refresh resets it, each request sends it, and each response is merged into it with
 * initPage. After that merge, isRefresh decides whether the adapter replaces its rows or appends
 * them. The list is hidden while the adapter is empty.
 */
package com.garbedor.hr365.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.BaseActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.IncomeAdapter;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.entity.Income;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.entity.Result;
import com.garbedor.widget.ptr.PtrListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class ProxyAccountDetailActivity extends BaseActivity {
    PtrListView listView;
    IncomeAdapter adapter;
    Page<Income> pageInfo;

    private void loadAccountList() {
        DataApi.getInstance(activity).getAccountInfoList(pageInfo, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Success and failure both end the pull indicator and dismiss the loading dialog,
                // so neither one keeps spinning.
                listView.loadDataComplete();
                loadingDialog.dismiss();
                Result result = JSON.parseObject(responseBody, Result.class);
                if (result.isResult()) {
                    Page<Income> page = result.getPage(Income.class);
                    // The page just received is merged into pageInfo, which then holds the rows
                    // that decide between replacing and appending.
                    pageInfo.initPage(page);
                    if(pageInfo.isRefresh())
                        adapter.refresh(pageInfo.getList());
                    else
                        adapter.loadMore(pageInfo.getList());
                    // The list is hidden when no rows are held in total, not merely when this page
                    // brought none.
                    if(adapter.getCount()==0)
                        listView.setVisibility(View.GONE);
                    else
                        listView.setVisibility(View.VISIBLE);
                } else
                    toast(result.getMsg());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                listView.loadDataComplete();
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proxy_detail);
        getTitleBar().setTitle("账户明细");
        pageInfo = new Page<Income>();
        listView = (PtrListView) findViewById(R.id.lv_list);
        listView.setNoDivider();
        adapter = new IncomeAdapter(activity);
        listView.setAdapter(adapter);
        //设置下拉刷新
        listView.setRefresh(new PtrListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // The page state is reset before reloading, so the response replaces the rows
                // instead of appending.
                pageInfo.initPage();
                loadAccountList();
            }
        });
        //加载更多
        listView.setLoadMore(new PtrListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // When no pages remain, the load-more indicator is ended at once without a
                // request.
                if (pageInfo.hasMore()) {
                    loadAccountList();
                } else {
                    listView.loadDataComplete();
                }
            }
        });
        // The first load uses the freshly built pageInfo and shows the loading dialog, which
        // either callback dismisses.
        loadingDialog.show();
        loadAccountList();
    }
}
