/*
 * Shows a pull-to-refresh, load-more list of news articles for one city and opens a tapped article
 * in ArticleWebDetailActivity. Refresh, load-more and ArticleChangeCity events all go through
 * loadArticles, which sends the shared articlePage to DataApi and, on success, either replaces or
 * appends the adapter's rows. The fragment registers with the default EventBus in onStart and
 * unregisters in onDestroy, so it receives city changes for as long as it exists.
 */
package com.garbedor.hr365.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garbedor.hr365.BaseFragment;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.ArticleListAdapter;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Article;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.ArticleChangeCity;
import com.garbedor.hr365.ui.ArticleWebDetailActivity;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.widget.ptr.PtrListView;

import de.greenrobot.event.EventBus;

public class ArticleFragment extends BaseFragment {
	PtrListView listView;
	ArticleListAdapter adapter;
	Page<Article> articlePage;
	/**
	 * City id sent with every request; it stays 0 until an ArticleChangeCity event sets it.
	 */
	int cityId = 0;
	
	final void loadArticles(int cityId, boolean isGetCityFromGps) {
		DataApi.getInstance(context).getNewsArticleList(articlePage,cityId,new ResultCallback() {
			@Override
			public void onSuccess(Result result) {
				// A failed result or a missing page leaves the list unchanged, but
				// loadDataComplete below still runs so the refresh or load-more indicator stops.
				Page<Article> resultPage = result.isResult() ? result.getPage(Article.class) : null;
				if (resultPage != null) {
					articlePage.initPage(resultPage);
					// Once initPage has taken in the returned page, articlePage.isRefresh()
					// decides whether the rows replace the list or are appended to it.
					if (articlePage.isRefresh()) adapter.refresh(resultPage.getList()); else adapter.loadMore(resultPage.getList());
				}
				listView.loadDataComplete();
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_article, container, false);
		articlePage = new Page<Article>();
		listView = (PtrListView) v.findViewById(R.id.lv_list);
		
		listView.setRefresh(new PtrListView.RefreshListener() {
			@Override
			public void onRefresh() {
				articlePage.initPage();
				loadArticles(cityId, false);
			}
		});
		
		listView.setLoadMore(new PtrListView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadArticles(cityId, false);
			}
		});
		
		adapter = new ArticleListAdapter(context);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position check ignores taps on any row beyond the adapter's items.
				if (position < adapter.getCount()) ArticleWebDetailActivity.startBrowser(context, adapter.getItem(position));
			}
		});
		
		loadArticles(cityId, false);
		
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
	        EventBus.getDefault().unregister(this);
	    }
	}
	
	/**
	 * EventBus calls this by its method-name convention. The page is reset first so the new city's
	 * list starts over instead of being appended to the old city's.
	 */
	public void onEvent(ArticleChangeCity event) {
		articlePage.initPage();
		this.cityId = event.getCity().getCityId();
		loadArticles(cityId, event.isGetGps());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AnalyticsEvents.onPageEnd(context, "fragment_article");
	}
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsEvents.onPageStart(context, "fragment_article");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart can run many times, and EventBus throws on a second register, so the
		// isRegistered check keeps it to one registration.
		if (!EventBus.getDefault().isRegistered(this)) {
	        EventBus.getDefault().register(this);
	    }
	}
	
}
