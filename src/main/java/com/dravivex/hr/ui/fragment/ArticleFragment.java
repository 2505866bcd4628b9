/*
 * Lists news articles for one city in a pull-to-refresh list with load-more paging. The first load
 * uses cityId 0, or the last city chosen if the view is created again. An ArticleChangeCity event
 * from EventBus resets paging, stores the new city and reloads, and tells the callback whether the
 * change came from GPS. The fragment registers with EventBus in onStart and unregisters only in
 * onDestroy, so it keeps receiving events while it is stopped.
 */
package com.dravivex.hr.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseFragment;
import com.dravivex.hr.adapter.ArticleAdapter;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.hr.entity.Article;
import com.dravivex.hr.entity.Page;
import com.dravivex.hr.entity.msgevent.ArticleChangeCity;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.widget.ptr.PtrListView;

public class ArticleFragment extends BaseFragment {
    PtrListView listView;
    ArticleAdapter adapter;
    Page<Article> page;
    int cityId = 0;

    /**
     * Requests whatever page the shared Page object points at; callers that want the first page
     * must call initPage first, as onEvent does.
     */
    final void loadArticles(int cityID, boolean isFromGps) {
        ApiClient.getInstance(activity).getNewsArticleList(page, cityID,
                new ArticleCityCallback(this, isFromGps));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article, container,
                false);
        // A new Page is made each time the view is created, so a recreated view starts again from
        // the first page.
        page = new Page<>();
        listView = (PtrListView) view.findViewById(R.id.lv_list);
        listView.setRefresh(new ArticleRefreshListener(this));
        listView.setLoadMore(new ArticleLoadMoreListener(this));
        adapter = new ArticleAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ArticleItemClickListener(this));
        loadArticles(cityId, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onStart can run many times, so the isRegistered checks there and here keep registration
        // single.
        if (de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Reset paging before the city changes, so the request below asks for the first page of the
     * new city.
     */
    public void onEvent(final ArticleChangeCity articleChangeCity) {
        page.initPage();
        cityId = articleChangeCity.getCity().getCityId();
        loadArticles(cityId, articleChangeCity.isGetGps());
    }


    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.onPageEnd(activity, "fragment_article");
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.onPageStart(activity, "fragment_article");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().register(this);
        }
    }
}
