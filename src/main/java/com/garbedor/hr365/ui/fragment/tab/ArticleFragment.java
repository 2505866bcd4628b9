/*
 * Shows the paged news article list for one city. request reloads the city id from the stored
 * "index_city" config before the base class starts loading. getList fetches a page for that city
 * and ignores answers that arrive after the city has changed. An ArticleChangeCity event restarts
 * from the first page for the new city, and showing the tab triggers an automatic pull-to-refresh
 * once the list view's time check passes.
 */
package com.garbedor.hr365.ui.fragment.tab;

import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.adapter.ArticleListAdapter;
import com.garbedor.hr365.adapter.BaseListAdapter;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Article;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.ArticleChangeCity;
import com.garbedor.hr365.entity.msgevent.ShowTabArticleEvent;
import com.garbedor.hr365.ui.ArticleWebDetailActivity;
import com.garbedor.hr365.ui.base.BaseListFragment;
import com.garbedor.hr365.util.AnalyticsEvents;

public class ArticleFragment extends BaseListFragment {

    /**
     * Stays 0 until a stored index city is read or a city-change event arrives.
     */
    private int cityId = 0;

    @Override
    protected String getPageName() {
        return "fragment_article";
    }

    private void loadIndexCity() {
        // When no "index_city" config exists, the current cityId is kept unchanged rather than
        // reset.
        if (ConfigStore.exist("index_city")) {
            cityId = JSON.parseObject(ConfigStore.getConfig("index_city").getValue(), City.class).getCityId();
        }
    }

    @Override
    public void request() {
        // The city is read before the base request so the load uses the latest stored choice.
        loadIndexCity();
        super.request();
    }

    @Override
    public BaseListAdapter getAdapter() {
        return new ArticleListAdapter(context);
    }

    @Override
    public void getList() {
        if (!isRequesting) {
            isRequesting = true;
            // A copy taken at send time, which the callback compares with the live field that
            // onEvent may have changed in the meantime.
            final int listCityId = cityId;
            DataApi.getInstance(context).getNewsArticleList(page, cityId, new ResultCallback() {
                @Override
                public void onSuccess(Result result) {
                    // An answer for the city shown before a city change is dropped.
                    if (listCityId == cityId) {
                        requestSuccess(result, Article.class);
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores clicks on positions that have no adapter item behind them.
        if (position < adapter.getCount()) {
            Article article = (Article) adapter.getItem(position);
            AnalyticsEvents.cntEvent(context, "hr365://news/" + article.getId());
            ArticleWebDetailActivity.startBrowser(context, article);
        }
    }

    public void onEvent(ArticleChangeCity event) {
        // Reloads from the first page, also while an earlier request (of the old city) is in flight.
        page.initPage();
        cityId = event.getCity().getCityId();
        isRequesting = false;
        getList();
    }

    public void onEvent(ShowTabArticleEvent event) {
        // The argument is 20 hours in milliseconds: 20*60*60*1000 = 72,000,000.
        if (listView.isDistanceLastUpdateTimeOk(20 * 60 * 60 * 1000L)) {
            listView.getPtrFrame().autoRefresh();
        }
    }

}
