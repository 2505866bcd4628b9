package com.garbedor.hr365.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbedor.hr365.BaseFragment;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.ArticleAdapter;
import com.garbedor.hr365.api.ApiClient;
import com.garbedor.hr365.entity.Article;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.entity.msgevent.ArticleChangeCity;
import com.garbedor.hr365.util.Analytics;
import com.garbedor.widget.ptr.PtrListView;

import de.greenrobot.event.EventBus;

public class ArticleFragment extends BaseFragment {
	PtrListView listView;
	ArticleAdapter adapter;
	Page<Article> articlePage;
	int cityId = 0;
	
	/**
	 * Passes the shared page object so the request continues from its current paging state. The
	 * GPS flag is only forwarded to the callback.
	 */
	final void loadArticles(int cityId2, boolean isGetCityFromGps) {
		ApiClient.getInstance(context).getNewsArticleList(articlePage,cityId2,new ArticleListCallback(this, isGetCityFromGps));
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
		
		listView.setRefresh(new ArticleRefreshListener(this));
		
		listView.setLoadMore(new ArticleLoadMoreListener(this));
		
		adapter = new ArticleAdapter(context);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new ArticleItemClickListener(this));
		
		// First load uses cityId 0 and no GPS flag, before any ArticleChangeCity event has
		// arrived.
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
	
	public void onEvent(ArticleChangeCity event) {
		// Reset paging before switching city, so the new city's list does not continue from the
		// old city's page.
		articlePage.initPage();
		this.cityId = event.getCity().getCityId();
		loadArticles(cityId, event.isGetGps());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPageEnd(context, "fragment_article");
	}
	@Override
	public void onResume() {
		super.onResume();
		Analytics.onPageStart(context, "fragment_article");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The guard keeps repeated onStart calls from registering twice, which EventBus rejects
		// with an exception. Unregistering happens only in onDestroy, so events are still received
		// while stopped.
		if (!EventBus.getDefault().isRegistered(this)) {
	        EventBus.getDefault().register(this);
	    }
	}
	
}
