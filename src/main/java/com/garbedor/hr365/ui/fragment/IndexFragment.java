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
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.garbedor.hr365.BaseFragment;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.FaqAdapter;
import com.garbedor.hr365.api.ApiClient;
import com.garbedor.hr365.entity.Ad;
import com.garbedor.hr365.entity.Faq;
import com.garbedor.hr365.entity.Page;
import com.garbedor.hr365.entity.msgevent.FAQChangeCity;
import com.garbedor.hr365.util.ActivityUtil;
import com.garbedor.hr365.util.Analytics;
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
	 * Starting city for the first FAQ request, until a FAQChangeCity event replaces it.
	 */
	int cityId = 257;
	int pageIndex = 0;
	boolean animationEnabled = true;
	
	private void loadAds() {
		// Cached ads are shown at once if present. The network request is made every time
		// regardless.
		String adsString = ActivityUtil.getConfigData("adlist");
		if(!TextUtils.isEmpty(adsString)){
			List<Ad> ads = JSONArray.parseArray(adsString, Ad.class);
			if(ads != null && ads.size() > 0){
				adBanner.setAds(ads);
			}
		}
		ApiClient.getInstance(context).getHomePageAd(new HomePageAdCallback(this));
	}
	
	private void loadFaqs(int cityId) {
		String faqsStr = ActivityUtil.getConfigData("faqlist");
		if(!TextUtils.isEmpty(faqsStr)){
			List<Faq> faqs = JSONArray.parseArray(faqsStr, Faq.class);
			// The more-FAQ footer becomes visible only when the cached list is non-empty.
			if(faqs != null && faqs.size() > 0){
				faqAdapter.refresh(faqs);
				moreFaqButton.setVisibility(View.VISIBLE);
			}
		}
		ApiClient.getInstance(context).getIndexQAList(faqPage, cityId, new IndexFaqCallback(this));
	}
	
	/**
	 * Created during construction, so it already exists when bindClickListeners runs in
	 * onCreateView.
	 */
	View.OnClickListener clickListener = new IndexClickListener(this);
	
	
	
	
	/**
	 * These targets live inside the ad header view, not the fragment root, so this is called with
	 * adView.
	 */
	private void bindClickListeners(View view) {
		view.findViewById(R.id.ll_calculator).setOnClickListener(clickListener);
		view.findViewById(R.id.ll_contrast).setOnClickListener(clickListener);
		view.findViewById(R.id.ll_search).setOnClickListener(clickListener);
		view.findViewById(R.id.ll_pension).setOnClickListener(clickListener);
		view.findViewById(R.id.fl_self_pay).setOnClickListener(clickListener);
		view.findViewById(R.id.ll_proxy).setOnClickListener(clickListener);
		view.findViewById(R.id.ll_faq).setOnClickListener(clickListener);
	}
	
	// Accessor used by the listener classes
	static void access$3900(IndexFragment fragment, int cityId) {
		fragment.loadFaqs(cityId);
	}
	
	final void hideWithAnimation(final View view) {
		// Runs only when animations are enabled and the view is visible. The listener is attached
		// right after startAnimation, which is fine because the animation begins on the view's
		// next draw.
		if (animationEnabled && view.getVisibility() == View.VISIBLE) {
			Animation aniDown = AnimationUtils.loadAnimation(context, R.anim.slide_menu_right_out);
			view.startAnimation(aniDown);
			aniDown.setAnimationListener(new HideAnimationListener(this, view));
		}
	}
	
	final void onHeaderAttached(View view) {
	}
	
	
	@SuppressLint("HandlerLeak")
	Handler handler = new IndexHandler(this);
	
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
		
		bindClickListeners(adView);
		
		listView = (PtrListView) v.findViewById(R.id.lv_list);
		
		listView.setRefresh(new IndexRefreshListener(this));
		
		// Header and footer are added before setAdapter, which older Android versions require.
		listView.addHeaderView(adView);
		
		listView.setFooterDividersEnabled(true);
		
		moreFaqButton = LayoutInflater.from(context).inflate(R.layout.more_faq_btn, null);
		listView.addFooterView(moreFaqButton);
		// Hidden until cached or loaded FAQs show it.
		moreFaqButton.setVisibility(View.GONE);
		moreFaqButton.setOnClickListener(new MoreFaqClickListener(this));
		
		faqAdapter = new FaqAdapter(context);
		listView.setAdapter(faqAdapter);
		
		listView.setOnItemClickListener(new FaqItemClickListener(this));
		
		serviceButton = v.findViewById(R.id.btn_service);
		serviceButton.setOnClickListener(new ServiceClickListener(this));
		
		listView.setOnScrollListener(new IndexScrollListener(this));
		
		
		TextView moreBtn = (TextView) v.findViewById(R.id.btn_more);
		moreBtn.setOnClickListener(new MoreClickListener(this));		
		
		
		// Both loads rely on the views and adapter created above, so they run last.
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
	
	public void onEvent(FAQChangeCity event) {
		// Reset paging before switching city, so the new city's FAQs start fresh.
		faqPage.initPage();
		this.cityId = event.getCity().getCityId();
		loadFaqs(cityId);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPageEnd(context, "fragment_index");
		// The banner is stopped on pause and restarted in onResume, so it only runs while the page
		// is in front.
		adBanner.stopAd();
	}
	@Override
	public void onResume() {
		super.onResume();
		Analytics.onPageStart(context, "fragment_index");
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
