/*
 * Builds the home screen: a list whose header is an ad banner holding shortcut tiles, whose rows
 * are FAQs for the current city and whose footer is a more-FAQ button, plus a floating service
 * button. Ads and FAQs are first shown from cached config data and then replaced by DataApi
 * results. Only the ad results are written back to that cache. The tiles, the header and footer
 * buttons and the service button share one click listener that opens the matching activity. The
 * banner runs only between onResume and onPause, and a FAQChangeCity event reloads the FAQs for
 * the new city.
 */
package com.garbedor.hr365.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.garbedor.hr365.BaseFragment;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.FaqAdapter;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.entity.Ad;
import com.garbedor.hr365.entity.Faq;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.FAQChangeCity;
import com.garbedor.hr365.ui.ArticleSearchActivity;
import com.garbedor.hr365.ui.CalculatorActivity;
import com.garbedor.hr365.ui.CompareActivity;
import com.garbedor.hr365.ui.CustomerServiceActivity;
import com.garbedor.hr365.ui.FaqListActivity;
import com.garbedor.hr365.ui.FaqWebDetailActivity;
import com.garbedor.hr365.ui.PensionCalculatorActivity;
import com.garbedor.hr365.ui.SelfServiceStartActivity;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.widget.ad.AdBanner;
import com.garbedor.widget.ptr.PtrListView;

import java.util.List;

import de.greenrobot.event.EventBus;

public class IndexFragment extends BaseFragment {
	AdBanner adBanner;
	PtrListView listView;
	FaqAdapter faqAdapter;
	Page<Faq> faqPage;
	View moreFaqButton;
	View serviceButton;
	/**
	 * City id sent with FAQ requests until a FAQChangeCity event replaces it.
	 */
	int cityId = 257;
	int pageIndex = 0;
	boolean animationEnabled = true;
	
	private void loadAds() {
		// Cached ads show at once; the request below replaces them when it returns a non-empty
		// list.
		String adsString = AppUtils.getConfigData("adlist");
		if(!TextUtils.isEmpty(adsString)){
			List<Ad> ads = JSONArray.parseArray(adsString, Ad.class);
			if(ads != null && ads.size() > 0){
				adBanner.setAds(ads);
			}
		}
		DataApi.getInstance(context).getHomePageAd(new ResultCallback() {
			@Override
			public void onSuccess(Result result) {
				List<Ad> ads = result.isResult() ? JSONArray.parseArray(result.getDataStr("adlist"), Ad.class) : null;
				if (ads != null && ads.size() > 0) {
					// Only a non-empty list is cached, so a failed or empty reply keeps the
					// previous cache and banner.
					AppUtils.saveConfigData("adlist", result.getDataStr("adlist"));
					adBanner.setAds(ads);
				}
			}
		});
	}
	
	private void loadFaqs(int cityId) {
		// The cached faqlist only seeds the rows shown before the request below returns.
		String faqsStr = AppUtils.getConfigData("faqlist");
		if(!TextUtils.isEmpty(faqsStr)){
			List<Faq> faqs = JSONArray.parseArray(faqsStr, Faq.class);
			if(faqs != null && faqs.size() > 0){
				faqAdapter.refresh(faqs);
				moreFaqButton.setVisibility(View.VISIBLE);
			}
		}
		DataApi.getInstance(context).getIndexQAList(faqPage, cityId, new ResultCallback() {
			@Override
			public void onSuccess(Result result) {
				Page<Faq> resultPage = result.isResult() ? result.getPage(Faq.class) : null;
				if (resultPage != null) {
					faqPage.initPage(resultPage);
					// Rows are always replaced, never appended, since this list has no load-more
					// listener.
					faqAdapter.refresh(resultPage.getList());
					// The footer is hidden when the reply has no rows.
					moreFaqButton.setVisibility(faqAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
				}
				// Runs even on failure, so the pull-to-refresh indicator always stops.
				listView.loadDataComplete();
			}
		});
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any clicked view without a case here, such as ll_proxy, falls to default and does
			// nothing.
			switch (v.getId()) {
				case R.id.ll_calculator: startActivity(CalculatorActivity.class); break;
				case R.id.ll_contrast: startActivity(CompareActivity.class); break;
				case R.id.ll_search: startActivity(ArticleSearchActivity.class); break;
				case R.id.ll_pension: startActivity(PensionCalculatorActivity.class); break;
				case R.id.fl_self_pay: startActivity(SelfServiceStartActivity.class); break;
				case R.id.btn_service: startActivity(CustomerServiceActivity.class); break;
				case R.id.ll_faq:
				case R.id.btn_more:
				case View.NO_ID: // the more-FAQ footer
					startActivity(FaqListActivity.class);
					break;
				default: // ll_proxy: no agency screen exists in this tree
					break;
			}
		}
	};
	
	
	
	
	private void bindClickListeners(View view) {
		view.findViewById(R.id.ll_calculator).setOnClickListener(clickListener);
		view.findViewById(R.id.ll_contrast).setOnClickListener(clickListener);
		view.findViewById(R.id.ll_search).setOnClickListener(clickListener);
		view.findViewById(R.id.ll_pension).setOnClickListener(clickListener);
		view.findViewById(R.id.fl_self_pay).setOnClickListener(clickListener);
		view.findViewById(R.id.ll_proxy).setOnClickListener(clickListener);
		view.findViewById(R.id.ll_faq).setOnClickListener(clickListener);
	}
	
	/**
	 * Slides the view out and sets it to GONE when the animation ends. It does nothing if the view
	 * is already hidden or animations are turned off.
	 */
	final void hideWithAnimation(final View view) {
		if (animationEnabled && view.getVisibility() == View.VISIBLE) {
			Animation aniDown = AnimationUtils.loadAnimation(context, R.anim.slide_menu_right_out);
			view.startAnimation(aniDown);
			aniDown.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
	}
	
	final void onHeaderAttached(View view) {
	}
	
	
	/**
	 * Handed to the banner in onCreateView; a Handler built this way is bound to the looper of the
	 * thread that creates the fragment.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_index, container, false);
		
		adBanner = new AdBanner(context);
		adBanner.setHandler(handler);
		View adView = adBanner.getAdView();
		
		faqPage = new Page<Faq>();
		
		// The tile listeners are bound through the ad view, so the tiles must live inside that
		// header layout.
		bindClickListeners(adView);
		
		listView = (PtrListView) v.findViewById(R.id.lv_list);
		
		listView.setRefresh(new PtrListView.RefreshListener() {
			@Override
			public void onRefresh() {
				faqPage.initPage();
				loadFaqs(cityId);
			}
		});
		
		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		listView.addHeaderView(adView);
		
		listView.setFooterDividersEnabled(true);
		
		moreFaqButton = LayoutInflater.from(context).inflate(R.layout.more_faq_btn, null);
		listView.addFooterView(moreFaqButton);
		// Stays hidden until a FAQ list with rows is shown.
		moreFaqButton.setVisibility(View.GONE);
		moreFaqButton.setOnClickListener(clickListener);
		
		faqAdapter = new FaqAdapter(context);
		listView.setAdapter(faqAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the ad header.
				if (position > 0 && position - 1 < faqAdapter.getCount()) {
					Faq faq = faqAdapter.getItem(position - 1);
					FaqWebDetailActivity.startBrowser(faq.getUrl(), "faq", faq, context);
				}
			}
		});
		
		serviceButton = v.findViewById(R.id.btn_service);
		serviceButton.setOnClickListener(clickListener);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Hides the service button while the list moves and shows it again when scrolling
				// stops; clearAnimation first stops a slide-out that is still running.
				if (scrollState != SCROLL_STATE_IDLE) {
					hideWithAnimation(serviceButton);
				} else {
					serviceButton.clearAnimation();
					serviceButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		
		TextView moreBtn = (TextView) v.findViewById(R.id.btn_more);
		moreBtn.setOnClickListener(clickListener);		
		
		
		// Both loaders first show cached data and then send their requests; their replies arrive
		// separately.
		loadFaqs(cityId);
		loadAds();
		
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
	 * Resets the page and reloads for the new city. Events arrive only after the fragment is
	 * registered in onStart.
	 */
	public void onEvent(FAQChangeCity event) {
		faqPage.initPage();
		this.cityId = event.getCity().getCityId();
		loadFaqs(cityId);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AnalyticsEvents.onPageEnd(context, "fragment_index");
		// Banner cycling stops with the page and restarts in onResume.
		adBanner.stopAd();
	}
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsEvents.onPageStart(context, "fragment_index");
		adBanner.startAd();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (!EventBus.getDefault().isRegistered(this)) {
	        EventBus.getDefault().register(this);
	    }
	}
	
}
