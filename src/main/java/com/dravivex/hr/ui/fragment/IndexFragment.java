/*
 * Runs the home screen: a pull-to-refresh FAQ list, a banner header that also holds the shortcut
 * buttons, a footer button leading to more questions, and a floating service button. onCreateView
 * builds the AdManager and gives it the Handler, adds the header and footer, and then starts the
 * FAQ and banner requests. The FAQ results fill faqPage and faqAdapter. AdManager messages and
 * list scrolling slide the service button out and page the host activity. From onStart to
 * onDestroy the fragment listens on the EventBus for city changes, which reset paging and reload
 * the FAQs for the new city.
 */
package com.dravivex.hr.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.dravivex.hr.AppConstant;
import com.dravivex.hr.BaseFragment;
import com.dravivex.hr.adapter.FaqAdapter;
import com.dravivex.hr.core.AccountManager;
import com.dravivex.hr.core.ApiClient;
import com.dravivex.hr.core.JSONArrayCallback;
import com.dravivex.hr.core.JSONObjectCallback;
import com.dravivex.hr.entity.Faq;
import com.dravivex.hr.entity.Page;
import com.dravivex.hr.entity.SelfServiceForm;
import com.dravivex.hr.entity.msgevent.FAQChangeCity;
import com.dravivex.hr.ui.BeginnerQuestionActivity;
import com.dravivex.hr.ui.BrowserActivity;
import com.dravivex.hr.ui.CompareActivity;
import com.dravivex.hr.ui.FaqActivity;
import com.dravivex.hr.ui.IndexAgencyActivity;
import com.dravivex.hr.ui.PensionActivity;
import com.dravivex.hr.ui.SearchActivity;
import com.dravivex.hr.ui.SelfServiceFormActivity;
import com.dravivex.hr.ui.SelfServiceStepsActivity;
import com.dravivex.hr.ui.ServiceActivity;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.hr.util.AppUtils;
import com.dravivex.hr.util.JsonUtil;
import com.dravivex.widget.ad.AdManager;
import com.dravivex.widget.ad.AdView;
import com.dravivex.widget.ad.BannerEntity;
import com.dravivex.widget.ptr.PtrListView;
import com.dravivex.widget.ptr.PtrListView.OnRefreshListener;
import com.google.gson.JsonSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class IndexFragment extends BaseFragment {

    /**
     * City whose FAQs are requested. Each FAQChangeCity event replaces it, and pull-to-refresh
     * reuses it.
     */
    int cityId = 257;

    PtrListView faqListView;
    FaqAdapter faqAdapter;
    /**
     * Paging state sent with every FAQ request. Each successful response replaces it with the page
     * info parsed from that response.
     */
    Page<Faq> faqPage;
    View serviceButton;
    int pageOffset = 0;
    AdManager adManager;
    /**
     * When false, slideOutView returns at once, so the service button never animates.
     */
    boolean animationEnabled = true;

    /**
     * One listener shared by the shortcut buttons inside the banner header; it picks the action by
     * view id.
     */
    View.OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_calculator: //社保计算
                    BrowserActivity.startBrowser(AppUtils.getBaseUrl() + "insurance/insurance_app", activity);
                    break;
                case R.id.ll_contrast: //城市对比
                    startActivity(CompareActivity.class);
                    break;
                case R.id.ll_search: //全局搜索
                    startActivity(SearchActivity.class);
                    break;
                case R.id.ll_pension: //养老金计算
                    startActivity(PensionActivity.class);
                    break;
                // Opens the sign-up form when AccountManager holds no self-service form yet,
                // otherwise the steps screen for the existing form.
                case R.id.fl_self_pay: { //报名缴纳
                    SelfServiceForm form = AccountManager.getSelfServiceForm();
                    if (form == null)
                        startActivity(SelfServiceFormActivity.class);
                    else
                        startActivity(SelfServiceStepsActivity.class);
                    break;
                }
                case R.id.ll_proxy: //我要代办
                    startActivity(IndexAgencyActivity.class);
                    break;
                case R.id.ll_faq: //新手必问
                    startActivity(BeginnerQuestionActivity.class);
                    break;

            }
        }
    };

    /**
     * Receives AdManager's messages through adManager.setHandler in onCreateView. A no-argument
     * Handler binds to the looper of the thread that constructs the fragment.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AdManager.ACTION_SLIDE_OUT:
                    // Pages the host activity left only while its slide-out panel is not stuck.
                    if (!activity.slideoutPlus.isSticked())
                        activity.pageLeft();
                    break;
                case AdManager.ACTION_AD_SHOW:
                    // The service button slides out only while the slide-out panel is active.
                    if (activity.slideoutPlus.isActive()) {
                        slideOutView(serviceButton);
                    }
                    break;
            }
        }
    };


    /**
     * Requests the home banners. Banners are built only when open_status is 0; any other status
     * leaves the ad view untouched.
     */
    private void loadHomeAd() {
        ApiClient.getInstance(activity).getHomePageAd(new JSONObjectCallback() {

            @Override
            public void success(JSONObject json) {
                try {
                    int status = json.getInt("open_status");
                    if (status == 0) {
                        JSONArray jsonArray = json.getJSONArray("info");
                        List<BannerEntity> entities = new ArrayList<BannerEntity>();
                        // Each info entry needs both image and href. One missing key throws before
                        // updateAdView, so no banner from this response is shown.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            BannerEntity entity = new BannerEntity();
                            entity.setImageUrl(obj.getString("image"));
                            entity.setLinkPath(obj.getString("href"));
                            entities.add(entity);
                        }
                        adManager.updateAdView(entities);
                        adManager.startPlay();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int statusCode) {
            }

            @Override
            public void failure(String errorMsg) {
            }
        });

    }

    /**
     * Fetches one page of FAQs for city cid, using the current faqPage. Success and both failure
     * callbacks dismiss the loading dialog.
     */
    private void loadFaqs(int cid) {
        ApiClient.getInstance(activity).getIndexQAList(faqPage, cid, new JSONArrayCallback(Faq.class) {
            @SuppressWarnings("unchecked")
            @Override
            public void success(JSONArray jsonArray, List<Faq> list) {
                loadingDialog.dismiss();
                try {
                    // The response array ends with a paging object, so its last element is parsed
                    // into a new Page while the callback's list carries the FAQ entries. A parse
                    // error is logged and keeps the previous page and list.
                    JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
                    faqPage = JsonUtil.jsonToObject(jsonObject.toString(), Page.class);
                    faqPage.setList(list);
                    faqAdapter.setList(list);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int statusCode) {
                loadingDialog.dismiss();
            }

            @Override
            public void failure(String errorMsg) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * The shortcut buttons live in the banner header, so this must be given the view returned by
     * adManager.getAdView.
     */
    private void bindClickListeners(View contentView) {
        contentView.findViewById(R.id.ll_calculator).setOnClickListener(itemClickListener);
        contentView.findViewById(R.id.ll_contrast).setOnClickListener(itemClickListener);
        contentView.findViewById(R.id.ll_search).setOnClickListener(itemClickListener);
        contentView.findViewById(R.id.ll_pension).setOnClickListener(itemClickListener);
        contentView.findViewById(R.id.fl_self_pay).setOnClickListener(itemClickListener);
        contentView.findViewById(R.id.ll_proxy).setOnClickListener(itemClickListener);
        contentView.findViewById(R.id.ll_faq).setOnClickListener(itemClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_index, container, false);
        // AdManager gets the Handler before its view is fetched and before any ad loads, so its
        // messages have a receiver.
        adManager = new AdManager(activity);
        adManager.setHandler(handler);
        View contentView = adManager.getAdView();
        // faqPage must exist before the refresh listener or loadFaqs reads it.
        faqPage = new Page<Faq>();
        bindClickListeners(contentView);
        faqListView = (PtrListView) rootView
                .findViewById(R.id.lv_list);
        faqListView.setRefresh(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh resets paging to the first page before requesting again.
                faqPage.initPage();
                loadFaqs(cityId);
            }
        });
        // Header and footer are added before setAdapter, because older Android ListViews reject a
        // header added after an adapter is set.
        faqListView.addHeaderView(contentView);
        faqListView.setFooterDividersEnabled(true);
        View btnView = LayoutInflater.from(activity).inflate(R.layout.more_faq_btn, null);
        faqListView.addFooterView(btnView);
        btnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(BeginnerQuestionActivity.class);
            }
        });
        faqAdapter = new FaqAdapter(activity);
        faqListView.setAdapter(faqAdapter);
        faqListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // Two rows come ahead of the FAQ items, so position 2 maps to item 0. Taps on
                // those leading rows or on the footer give an index outside 0..count-1 and are
                // ignored.
                int index = position - 2;
                if (index < 0 || index >= faqAdapter.getCount())
                    return;
                Faq faq = faqAdapter.getItem(index);
                Intent intent = new Intent(activity, FaqActivity.class);
                // FaqActivity receives both the question id and the whole Faq object.
                intent.putExtra(AppConstant.KEY_FAQ_ID, faq.getQuesId()).putExtra(AppConstant.KEY_FAQ_INFO, faq);
                // An unread item is marked read in the adapter before the detail screen opens.
                if (faq.getIsRead() == 0)
                    faqAdapter.readFaq(index);
                startActivity(intent);
            }
        });
        serviceButton = rootView.findViewById(R.id.btn_service);
        serviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ServiceActivity.class);
            }
        });
        faqListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scroll-driven slide-out applies only while the host's slide-out panel is active.
                if (!activity.slideoutPlus.isActive())
                    return;
                // Fires when the list is at its top and the first visible child is the ad header
                // with an ad showing. It can fire on every scroll callback that meets these
                // conditions.
                if (view.getChildCount() > 0 && view.getChildAt(0) instanceof AdView && firstVisibleItem == 0) {
                    if (((AdView) view.getChildAt(0)).isShowAd())
                        slideOutView(serviceButton);
                }
            }
        });

        TextView moreTextView = (TextView) rootView.findViewById(R.id.btn_more);
        moreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.leftPage();
            }
        });

        // Both requests start only after the adapter, header and listeners exist, because their
        // callbacks write into them.
        loadFaqs(cityId);
        loadHomeAd();
        return rootView;
    }

    /**
     * Unregisters to match the registration in onStart. The isRegistered checks stop a second
     * onStart from registering twice and skip the call when nothing was registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus delivers this through the onEvent naming convention, on the posting
     * thread. It resets paging, keeps the new city for later refreshes and reloads.
     */
    public void onEvent(FAQChangeCity faqChangeCity) {
        faqPage.initPage();
        cityId = faqChangeCity.getCity().getCityId();
        loadFaqs(cityId);
    }

    /**
     * The analytics page end and ad stop pair with the page start and ad start in onResume, under
     * the same page name.
     */
    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.onPageEnd(activity, "fragment_index");
        adManager.stopAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.onPageStart(activity, "fragment_index");
        adManager.startAd();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    final void onSlideOutEnd(View v) {
    }

    /**
     * Does nothing when animations are disabled or v is not VISIBLE. Otherwise it plays the
     * slide-out animation on v and calls onSlideOutEnd when the animation ends.
     */
    final void slideOutView(final View v) {
        if (!animationEnabled || v.getVisibility() != View.VISIBLE)
            return;
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_menu_right_out);
        v.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onSlideOutEnd(v);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

}
