/*
 * Builds the home tab: a pull-to-refresh frame, an auto-rotating ad pager with a title and dot
 * indicators, a second banner strip, a FAQ list and a grid menu whose items open screens through
 * link strings. Ad data flows from requestAd through showAd into the pager adapter and
 * initTitleAndDots, and then restarts rotation with stopAd and startAd. Rotation is a single
 * delayed handler message 0 that is re-posted after each page step, cancelled on pause or touch,
 * and posted again on resume or touch release. adList and dotViews are created only in init() and
 * are read by showAd, the page listener and startAd. The FAQ list is first drawn from cached
 * config and then redrawn from the login-info response on each pull-to-refresh.
 */
package com.garbedor.hr365.ui.fragment.tab;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.commons.support.db.config.ConfigUtil;
import com.commons.support.image.ImageUtil;
import com.commons.support.json.JsonUtil;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.MenuAdapter;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.api.UrlRouter;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.ViewUtils;
import com.garbedor.hr365.entity.Ad;
import com.garbedor.hr365.entity.Faq;
import com.garbedor.hr365.entity.LoginInfo;
import com.garbedor.hr365.entity.MenuItem;
import com.garbedor.hr365.entity.RedDot;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.Tag;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.BrowserActivity;
import com.garbedor.hr365.ui.CalculatorActivity;
import com.garbedor.hr365.ui.CompareActivity;
import com.garbedor.hr365.ui.FaqWebDetailActivity;
import com.garbedor.hr365.ui.HospitalListActivity;
import com.garbedor.hr365.ui.PensionCalculatorActivity;
import com.garbedor.hr365.ui.QuerySocialSecurity;
import com.garbedor.hr365.ui.base.BaseNoInitDataFragment;
import com.garbedor.hr365.ui.base.ContentLayout;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.widget.DurationScroller;
import com.garbedor.widget.ad.AdClickHelper;
import com.garbedor.widget.ad.AdPagerAdapter;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@ContentLayout(R.layout.fragment_home)
public class HomeFragment extends BaseNoInitDataFragment {
    /**
     * Only requestLoginInfo calls refreshComplete on this frame, so the refresh header stays open
     * until the login-info response arrives, whatever happens to the ad request.
     */
    PtrClassicFrameLayout ptrFrame;
    LinearLayout llBanner2;
    LinearLayout llBanner2Container;
    LinearLayout llQa;
    private TextView tvAdTitle;
    private LinearLayout llDots;
    private ArrayList<ImageView> dotViews;
    private ViewPager adPager;
    private ArrayList<Ad> adList;
    private AdPagerAdapter adAdapter;
    private List<Faq> faqList;

    private String tag = HomeFragment.class.getSimpleName();


    /**
     * The delay in milliseconds between automatic page steps, also used as the wait before
     * rotation resumes after a touch ends.
     */
    private int adInterval = 5 * 1000; // 图片轮播频率


    // 自动轮播图片
    Handler adHandler = new Handler(new Handler.Callback() {

        // Moves one page forward with animation, then clears any queued message 0 before posting
        // the next one, so at most one step is pending. For example, item 7 becomes 8 and the next
        // step is due 5000 ms later.
        @Override
        public boolean handleMessage(Message message) {
            // 当前页面
            adPager.setCurrentItem(adPager.getCurrentItem() + 1, true);
            // 每隔一段时间就取一次
            adHandler.removeMessages(0);
            adHandler.sendEmptyMessageDelayed(0, adInterval);
            return true;
        }
    });

    //确保请求结束后，控件 PtrClassicFrameLayout 才重置
    private void requestLoginInfo() {
        // refreshComplete runs first in onSuccess, before checkResult, so the pull-to-refresh
        // header is reset even when the result does not pass the check.
        DataApi.getInstance(context).getLoginInfo(new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                ptrFrame.refreshComplete();
                if (checkResult(result)) {
                    // The FAQ list is replaced and redrawn, then the login info and badge red dots
                    // are saved before the two refresh events are posted.
                    final LoginInfo loginInfo = JSON.parseObject(result.getData(), LoginInfo.class);
                    faqList = loginInfo.getFaqList();
                    showFaqList();
                    loginInfo.saveData();
                    RedDot.saveRedDots(JSON.parseArray(result.getDataStr("badges"), RedDot.class));
                    EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_RED_DOT));
                    EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_LOGIN_UI));
                }
            }
        });
    }

    /**
     * A null or empty list hides the whole second-banner section. Otherwise the old children are
     * removed first, so repeated refreshes do not stack duplicate banners.
     */
    private void showBanner2(List<Ad> tblist) {
        if (tblist != null && tblist.size() > 0) {
            llBanner2.setVisibility(View.VISIBLE);
            if (llBanner2Container.getChildCount() > 0) {
                llBanner2Container.removeAllViews();
            }
            final LayoutInflater inflater = LayoutInflater.from(context);
            for (final Ad ad : tblist) {
                View bannserView = inflater.inflate(R.layout.item_home_banner2, null);
                ImageView iv = (ImageView) bannserView.findViewById(R.id.iv_banner2);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
                int deviceWidth = AppUtils.getDeviceWidth(context);
                //640*300:原图大小
                int height = (int) (deviceWidth * 300f / 640f);
                layoutParams.width = deviceWidth;
                layoutParams.height = height;
                iv.setLayoutParams(layoutParams);
                // 设置图片的最大高度
                iv.setMaxHeight(height);
                ImageUtil.loadImage(ad.getImg(), iv);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click handler captures its own ad from the loop variable.
                        AdClickHelper.adImageClick(ad, context);
                    }
                });
                llBanner2Container.addView(bannserView);
            }
        } else {
            llBanner2.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same pattern as showBanner2: a null or empty faqList hides the section, otherwise
     * every row is rebuilt from scratch with its title, tag labels and a click that opens the FAQ
     * detail.
     */
    private void showFaqList() {
        if (faqList != null && faqList.size() > 0) {
            llQa.setVisibility(View.VISIBLE);
            if (llQa.getChildCount() > 0) {
                llQa.removeAllViews();
            }
            final LayoutInflater inflater = LayoutInflater.from(context);
            for (final Faq faq : faqList) {
                final View qaView = inflater.inflate(R.layout.item_home_qa, null);
                TextView tv_qa_title = ViewUtils.$T(qaView, R.id.tv_qa_title);
                tv_qa_title.setText(faq.getTitle());
                final LinearLayout ll_qa_tag = ViewUtils.$T(qaView, R.id.ll_qa_tags);
                if (ll_qa_tag.getChildCount() > 0) {
                    ll_qa_tag.removeAllViews();
                }
                final List<Tag> tags = faq.getTags();
                for (Tag tag : tags) {
                    ViewUtils.setTag(context, ll_qa_tag, tag.getName());
                }
                qaView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the FAQ's URL, the literal "faq" and the FAQ object itself to the
                        // detail screen.
                        FaqWebDetailActivity.startBrowser(faq.getUrl(), "faq", faq, context);
                    }
                });
                llQa.addView(qaView);
            }
        } else {
            llQa.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the new ads into adList, the list read by the page listener and by startAd. The first
     * call creates and attaches the adapter. Later calls jump, without animation, to the next
     * multiple of 10.
     */
    private void showAd(List<Ad> adlist) {
        adList.clear();
        adList.addAll(adlist);
        if (adAdapter == null) {
            adAdapter = new AdPagerAdapter(getChildFragmentManager());
            adPager.setAdapter(adAdapter);
        } else {
            // 跳到下一个10的倍数页
            int curt = adPager.getCurrentItem();
            // For example, 23 becomes (2 + 1) * 10 = 30, and 30 becomes 40. When the ad count
            // divides 10 (1, 2, 5 or 10), position % size is 0, which matches the first dot and
            // title that initTitleAndDots sets.
            curt = (curt / 10 + 1) * 10;
            adPager.setCurrentItem(curt, false);
        }
        adAdapter.setAdList(adlist);
        initTitleAndDots(adlist.size());
        // Clearing before starting leaves exactly one rotation message pending after a data
        // reload.
        stopAd();
        startAd();
    }

    private void requestAd() {
        DataApi.getInstance(context).getHomePageAd(new ResultCallback("ad_cache") {
            @Override
            public void onSuccess(Result result) {
                if (result.isResult()) {
                    List<Ad> adlist = JSONArray.parseArray(result.getDataStr("adlist"), Ad.class);
                    // An empty or missing adlist keeps the carousel already shown. tblist is
                    // passed on regardless, and showBanner2 hides the strip when it is null or
                    // empty.
                    if (adlist != null && adlist.size() > 0) {
                        showAd(adlist);
                    }
                    List<Ad> tblist = JSONArray.parseArray(result.getDataStr("tblist"), Ad.class);
                    showBanner2(tblist);
                }
            }
        });
    }

    /**
     * ViewPager滑动的改变
     */
    private void initAdPager() {
        // viewpager对页面改变时的监听
        adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The adList.size() check avoids a modulo by zero. size is the ad count, limited
                // by the dot count, and falls back to the ad count when there are no dots (a
                // single ad).
                if (adList.size() != 0) {
                    // 取出来要显示的图片的个数
                    int size = 0;
                    if (adList.size() < dotViews.size()) {
                        size = adList.size();
                    } else {
                        if (dotViews.size() == 0) {
                            size = adList.size();
                        } else {
                            size = dotViews.size();
                        }
                    }
                    // 对应显示的viewpager图片的下标
                    int index = position % size;

                    if (dotViews.size() > 0) {
                        for (int i = 0; i < size; i++) {
                            // 所有的图片改成暗(普通)
                            dotViews.get(i).setImageDrawable(context.getResources().getDrawable(R.drawable.dot));
                        }
                        // 被显示中的图片改成亮（选中）
                        dotViews.get(index).setImageDrawable(context.getResources().getDrawable(R.drawable.dot_press));
                    }

                    tvAdTitle.setText(adList.get(index).getTitle());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 主要是按下摆动的时候，不要自动轮播
        adPager.setOnTouchListener(new View.OnTouchListener() {

            // Every touch event cancels the pending step, and only ACTION_UP posts a new one, so
            // rotation waits a full interval after the finger lifts.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 手指按下去的时候，清除自动轮播
                adHandler.removeMessages(0);
                PointF downP = new PointF();
                PointF curP = new PointF();
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        // 手指离开的时候，又开始自动轮播
                        adHandler.sendEmptyMessageDelayed(0, adInterval);

                        break;
                    default:
                        break;
                }

                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
                    // 禁止父控件拦截触摸事件
                    ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
                    if (downP.x == curP.x && downP.y == curP.y) {
                        return false;
                    }
                }
                return false;// 不消费事件
            }
        });

        // 通过反射替换ViewPager的滚动器，以设置切换时长
        try {
            // Replaces the support ViewPager's private scroller with one that animates page
            // changes over 300 ms. If the field lookup fails, the stack trace is printed and the
            // pager keeps its default scroller.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            DurationScroller mScroller = new DurationScroller(adPager.getContext(), new AccelerateInterpolator());
            mScroller.setmDuration(300);
            mField.set(adPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getPageName() {
        return "fragment_index";
    }

    @Override
    protected void init() {
        // These two lists must exist before showAd, the page listener or startAd run, since all of
        // them read the lists without null checks.
        dotViews = new ArrayList<>();
        adList = new ArrayList<>();
    }

    /**
     * Rebuilds the indicator row with the title view first and one dot per ad after it. The first
     * dot is set to pressed. adList must already hold an element, since the title is read from
     * index 0.
     */
    public void initTitleAndDots(int size) {
        llDots.removeAllViews();
        // 添加显示的文本标题
        llDots.addView(tvAdTitle);
        dotViews.clear();
        // With exactly one ad, no dots are added and dotViews stays empty, which onPageSelected
        // handles by skipping dot updates.
        if (size != 1) { // 如果只有一张图片，则不添加点
            for (int i = 0; i < size; i++) {
                ImageView iv = new ImageView(context);
                iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Each dot gets 3dp of padding on every side, converted to pixels for the current
                // screen.
                int padding = AppUtils.dip2px(context, 3f);
                iv.setPadding(padding, padding, padding, padding);
                iv.setImageResource(R.drawable.dot);
                dotViews.add(iv);
                llDots.addView(iv);
            }

            dotViews.get(0).setImageResource(R.drawable.dot_press);
        }
        tvAdTitle.setText(adList.get(0).getTitle());
    }


    @Override
    protected void initView(View view) {

        ptrFrame = $T(R.id.ptr_frame);
        // Keeps horizontal pager swipes from being taken as a pull-down refresh.
        ptrFrame.disableWhenHorizontalMove(true);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh reloads both the login info (FAQ list and badges) and the ad data.
                requestLoginInfo();
                requestAd();
            }
        });

        llBanner2 = $T(R.id.ll_banner2);
        llBanner2Container = $T(R.id.ll_banner2_container);

        llQa = $T(R.id.ll_qa);
        // Shows the cached FAQ list at once, before any network response arrives.
        faqList = AppUtils.getListConfigData("faq_list", Faq.class);
        showFaqList();

        //banner 相关
        adPager = $T(R.id.ad_pager);
        adPager.getLayoutParams().height = AppUtils.getBannerAdHeight(context);
        tvAdTitle = $T(R.id.tv_ad_title);
        llDots = $T(R.id.ll_dots);
        initAdPager();

        // onClick below handles these five ids.
        $(R.id.rl_query_social);
        $(R.id.rl_query_fund);

        $(R.id.tv_social_calculate);
        $(R.id.tv_social_compare);
        $(R.id.tv_old_calculate);

        GridView gvMenu = $T(R.id.gv_menu);
        final MenuAdapter menuAdapter = new MenuAdapter(context);
        gvMenu.setAdapter(menuAdapter);

        // The menu comes from the "menu_item_list" config value. When that value is empty, the
        // adapter is left without items.
        String menu = ConfigUtil.getConfigValue("menu_item_list");
        if (!TextUtils.isEmpty(menu)) {
            menuAdapter.refresh(JsonUtil.parseArray(menu, MenuItem.class));
        }
        gvMenu.getLayoutParams().height = AppUtils.getGvHeight(gvMenu, 4, context);

        // 菜单点击事件
        gvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final MenuItem item = (MenuItem) menuAdapter.getItem(position);

                // 菜单点击统计
                if (item.getUrl().startsWith("hr365://go/")) {
                    AnalyticsEvents.cntMenu(context, item.getUrl());
                }

                // 条转的代码
                if (item.getUrl().equals("hr365://ui/socialsecurity/hospital")) {
                    //如果当前没有定位到城市，则提示用户选择城市
                    if (objectIsNull(getLocationCity())) {
                        AppUtils.createTipDialog(context, "请选择城市", "当前没有定位到城市，请先在左上角选择城市");
                    } else {
                        AnalyticsEvents.cntMenu(context, "hr365://ui/socialsecurity/hospital");
                        startActivity(HospitalListActivity.class);
                    }
                } else {
                    final Intent intent = UrlRouter.getPushIntent(context, item.getUrl());
                    // Links that UrlRouter cannot map to an intent are ignored.
                    if (intent != null) {
                        startActivity(intent);
                    }
                }

            }
        });

        // 获取广告数据
        requestAd();
    }

    @Override
    public void onClick(View v) {
        // The social-security and fund queries build a URL from the city id. For example, city id
        // 5 gives mobileBaseUrl + "city_content/5/account_check". Without a city, the city picker
        // opens with type 1 for social security or type 2 for the fund.
        switch (v.getId()) {
            case R.id.rl_query_social:
                AnalyticsEvents.cntEvent(context, "hr365://ui/content/socialsecurity_addressbook");
                AnalyticsEvents.cntMenu(context, "hr365://ui/content/socialsecurity_addressbook");
                if (getLocationCity() != null) {
                    //携带城市Id去跳转
                    BrowserActivity.startBrowserFullWindow(Urls.mobileBaseUrl + "city_content/" + getLocationCity().getCityId() + "/account_check", context);
                } else {
                    //去选择城市
                    QuerySocialSecurity.startQuerySocialSecurityByType(context, 1);
                }
                break;
            case R.id.rl_query_fund:
                if (getLocationCity() != null) {
                    //携带城市Id去跳转
                    BrowserActivity.startBrowserFullWindow(Urls.mobileBaseUrl + "city_content/" + getLocationCity().getCityId() + "/fund_check", context);
                } else {
                    //去选择城市
                    QuerySocialSecurity.startQuerySocialSecurityByType(context, 2);
                }
                break;
            case R.id.tv_social_calculate:
                //计算器
                startActivity(CalculatorActivity.class);
                AnalyticsEvents.cntMenu(context, "hr365://ui/calculator/socialsecurity");
                break;
            case R.id.tv_social_compare:
                AnalyticsEvents.cntMenu(context, "hr365://ui/calculator/pricematch");
                startActivity(CompareActivity.class);
                break;
            case R.id.tv_old_calculate:
                AnalyticsEvents.cntMenu(context, "hr365://ui/calculator/retirement");
                startActivity(PensionCalculatorActivity.class);
                break;
        }
    }


    /**
     * Stops rotation while the fragment is not visible. onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAd();
    }

    /**
     * Rotation runs only with two or more ads. adList becomes non-empty only through showAd, which
     * creates adAdapter first, so adAdapter is non-null here.
     */
    public void startAd() {
        if (adList != null && adList.size() > 1) {
            // 设置自动轮播
            adAdapter.setAdList(adList);
            adHandler.sendEmptyMessageDelayed(0, adInterval);
        }
    }

    public void stopAd() {
        // Removes any pending page step. It is also called before each startAd in showAd.
        adHandler.removeMessages(0);
    }
}
