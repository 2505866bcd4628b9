/*
 * Runs an article search for the keyword in the "search_key" extra, limited to the current city's
 * id. The id is 0 when no city is set. init reads the keyword and city, and initView sets the
 * title and finds the empty-result image. Each loadData reply goes to requestSuccess as Article
 * items. The list and the empty-result image then swap visibility by the adapter's count. Tapping
 * a row opens the article's URL.
 */
package com.garbedor.hr365.ui;

import android.view.View;
import android.widget.AdapterView;

import com.garbedor.hr365.MApplication;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.ArticleListAdapter;
import com.garbedor.hr365.adapter.BaseListAdapter;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Article;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.ui.base.BaseListActivity;

public class SearchResultListActivity extends BaseListActivity {
    String searchKey;
    /**
     * Stays 0 when MApplication.currentCity is null at init. That 0 is what the search request
     * then sends.
     */
    private int cityId = 0;
    View noDataView;

    @Override
    protected void loadData() {
        DataApi.getInstance(context).getSearchArticleList(page, cityId, searchKey, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                requestSuccess(result,Article.class);
                // Checked after requestSuccess, so the count includes the page just loaded. For
                // example, an empty first reply hides the list and shows noDataView.
                if(adapter.getCount()==0){
                    noDataView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }else{
                    noDataView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new ArticleListAdapter(context);
    }

    @Override
    public int getViewRes() {
        return R.layout.activity_article_search_list;
    }

    @Override
    public void init() {
        super.init();
        if(MApplication.currentCity!=null){
            cityId = MApplication.currentCity.getCityId();
        }
        searchKey = getIntent().getStringExtra("search_key");
    }

    @Override
    public void initView() {
        super.initView();
        getTitleBar().setTitle("搜索结果");
        // Set here and used in loadData's callback, so initView must run before any search reply
        // arrives.
        noDataView  = findViewById(R.id.iv_no_data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Article article = (Article) adapter.getItem(position);
        WebDetailActivity.startBrowser(article.getUrl(),"article",article, context);
    }
}
