/*
 * Searches FAQs for a keyword within the current city and lists the results page by page. start
 * records the keyword for analytics and launches the screen. init reads the city and keyword, and
 * loadData fetches the next page and switches between the list and a no-data image. The load-more
 * listener calls loadData again while the page object reports more results, and tapping a result
 * opens it through FaqWebDetailActivity.startBrowser.
 */
package com.garbedor.hr365.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.garbedor.hr365.MApplication;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.BaseListAdapter;
import com.garbedor.hr365.adapter.FaqAdapter;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Faq;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.ui.base.BaseListActivity;
import com.garbedor.hr365.ui.base.ContentLayout;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.widget.ptr.PtrListView;

@ContentLayout(R.layout.activity_article_search_list)
public class FaqSearchListActivity extends BaseListActivity {
    private int cityId;
    private String keyword;

    private View noDataView;

    public static void start(Context context, String keyword) {
        Intent intent = new Intent(context, FaqSearchListActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        AnalyticsEvents.cntSearchKey(context, keyword);
        intent.putExtra("keyword", keyword);
        context.startActivity(intent);
    }

    @Override
    protected void loadData() {
        loadingDialog.show();
        api.getQa3Search(page, cityId, keyword, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                requestSuccess(result, Faq.class);
                // The empty check runs after requestSuccess has handled the page, so it counts
                // every loaded item; with zero results only the no-data image shows.
                if (adapter.getCount() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    FaqSearchListActivity.this.listView.setVisibility(View.GONE);
                } else {
                    noDataView.setVisibility(View.GONE);
                    FaqSearchListActivity.this.listView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new FaqAdapter(context);
    }

    @Override
    public void init() {
        // cityId stays 0 when there is no current city.
        if (MApplication.currentCity != null) {
            cityId = MApplication.currentCity.getCityId();
        }
        keyword = getIntent().getStringExtra("keyword");
        // The keyword is shown in quotes in the title.
        getTitleBar().setTitle("\"" + keyword + "\" 的搜索结果");
    }

    @Override
    public void initView() {
        super.initView();
        noDataView = findViewById(R.id.iv_no_data);

        listView.setLoadMore(new PtrListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With no more pages, the load-more indicator is stopped and a toast tells the
                // user, with no request sent.
                if (page.hasMore()) {
                    loadData();
                } else {
                    listView.loadDataComplete();
                    showToast("没有更多内容啦，请稍后再来看！");
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
        // Positions at or beyond the adapter's count are ignored, so only rows backed by an item
        // open a detail page.
        if (position < adapter.getCount()) {
            Faq faq = (Faq) adapter.getItem(position);
            FaqWebDetailActivity.startBrowser(faq.getUrl(), "faq", faq, context);
        }
    }
}
