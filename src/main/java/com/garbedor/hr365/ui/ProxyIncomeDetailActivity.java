/*
 * Shows a paged list of income detail entries for the year and month given in the launching
 * intent, with pull-to-refresh and load-more on a PtrListView. The incomePage object carries the
 * paging state between the two listeners and the response handler. A refresh resets it with
 * initPage() before requesting. Load-more only requests while hasMore() is true. Each response is
 * folded back in with initPage(page), and isRefresh() then decides whether the adapter replaces or
 * appends rows.
 */
package com.garbedor.hr365.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.garbedor.hr365.BaseActivity;
import com.garbedor.hr365.adapter.IncomeDetailAdapter;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.IncomeDetail;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.entity.Result;
import com.garbedor.widget.TitleBar;
import com.garbedor.widget.ptr.PtrListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class ProxyIncomeDetailActivity extends BaseActivity {

    PtrListView listView;
    IncomeDetailAdapter adapter;
    /**
     * Paging state shared by both listeners and the response handler; it is created once, before
     * the first request.
     */
    Page<IncomeDetail> incomePage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proxy_detail);
        final TitleBar titleBar = getTitleBar();
        titleBar.setTitle("收入明细");
        titleBar.setRightButton(R.drawable.ic_title_faq, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.startBrowser(Urls.incomeDetailTipsUrl, activity);
            }
        });
        // Missing extras fall back to 0. The values are final so the listeners can resend the same
        // year and month on every reload.
        final int year = getIntent().getIntExtra("year", 0);
        final int month = getIntent().getIntExtra("month", 0);
        incomePage = new Page<IncomeDetail>();
        listView = (PtrListView) findViewById(R.id.lv_list);

        adapter = new IncomeDetailAdapter(activity);

        listView.setAdapter(adapter);
        listView.setNoDivider();
        listView.setFooterDividersEnabled(false);

        listView.setRefresh(new PtrListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the paging state first, so the request starts over and the response
                // replaces the rows instead of appending.
                incomePage.initPage();
                loadIncomeList(year, month);
            }
        });

        listView.setLoadMore(new PtrListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (incomePage.hasMore()) {
                    loadIncomeList(year, month);
                } else {
                    // Nothing is requested when no pages remain, but the footer indicator must
                    // still be stopped here.
                    listView.loadDataComplete();
                }
            }

        });

        loadIncomeList(year, month);

    }

    /**
     * 加载数据
     */
    private void loadIncomeList(int year, int month) {

        DataApi.getInstance(activity).getIncomeInfoList(incomePage, year, month, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On network failure only the indicator is stopped and the rows already shown
                // stay.
                listView.loadDataComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Runs before parsing so the indicator stops even when the server reports an
                // error.
                listView.loadDataComplete();
                Result result = JSON.parseObject(responseBody, Result.class);
                if (result.isResult()) {
                    Page<IncomeDetail> page = result.getPage(IncomeDetail.class);
                    incomePage.initPage(page);
                    if (incomePage.isRefresh()) {
                        adapter.refresh(incomePage.getList());
                    } else {
                        adapter.loadMore(incomePage.getList());
                    }
                    // An empty result hides the whole list rather than leaving it blank.
                    if (adapter.getCount() == 0) {
                        listView.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                    }
                } else {
                    toast(result.getMsg());
                }

            }
        });

    }


}
