/*
 * Runs the social insurance start screen: it picks a handling city, shows that city's fee details
 * and two image tabs, and sends the user to the right order flow. The customer comes from the
 * launching intent or is fetched from the server. A city is loaded in two steps, city info then
 * option list, and the results are held in selectedCity and optionInfo. The order button acts only
 * once customerLoaded, selectedCity and optionInfo are all set. The onEvent handlers react to a
 * city chosen in the picker, to close requests and to customer refreshes.
 */
package com.garbedor.hr365.ui.buyss2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.commons.support.db.config.ConfigStore;
import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.MApplication;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.ViewListPagerAdapter;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.InfoLite;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.CloseActivity;
import com.garbedor.hr365.entity.msgevent.GetCity;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.BrowserActivity;
import com.garbedor.hr365.ui.TwoCityActivity;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.ui.base.ContentLayout;
import com.garbedor.hr365.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 社保专用的页面
 */
@ContentLayout(R.layout.activity_buyss_start)
public class BuySSStartActivity extends BaseRequestActivity {
    TextView dealCityTip;
    TextView dealCity;
    TextView dealInfo;
    View feeLayout;
    TextView monthMinFee;
    TextView serviceFee;
    PagerSlidingTabStrip tabs;
    ViewPager pager;
    TextView phoneView;
    TextView nowButton;
    View dealCityLayout;
    ImageView arrowIcon;

    /**
     * Holds the city object parsed from the server in loadCity, not the one passed in, so its
     * landing and product flags come from the server.
     */
    City selectedCity;
    /**
     * Set only by showFeeInfo when the option list parses to a non-null value.
     */
    InfoLite optionInfo;
    Customer customer;
    /**
     * True once the customer came from the intent or the primary-customer request returned, even
     * with no customer; the order button waits for it.
     */
    boolean customerLoaded;

    /**
     * A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity, so the
     * flag is added only in that case.
     */
    public static void start(Context context , Customer customer){
        Intent intent = new Intent(context,BuySSStartActivity.class);
        intent.putExtra("customer", customer);
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    @Override
    public void init() {
        // initView reads customer, so it depends on this running first.
        if(getIntent().hasExtra("customer")){
            customer = (Customer) getSerializableExtra("customer");
        }
    }

    @Override
    protected void initView() {
        dealCityLayout = $(R.id.ll_deal_city);
        arrowIcon = $T(R.id.iv_right_go);
        dealCityTip = $T(R.id.tv_deal_city_tip);
        dealCity = $T(R.id.tv_deal_city);
        dealInfo = $T(R.id.tv_deal_info);
        feeLayout = $T(R.id.ll_fee);
        monthMinFee = $T(R.id.tv_month_min_fee);
        serviceFee = $T(R.id.tv_service_fee);
        tabs = $T(R.id.v_tabs);
        pager = $T(R.id.pager);
        phoneView = (TextView) $(R.id.tv_buyss_phone);
        nowButton = (TextView) $(R.id.tv_buyss_now);
        // Fee and description views stay hidden until showFeeInfo decides they have content.
        dealInfo.setVisibility(View.GONE);
        feeLayout.setVisibility(View.GONE);
        // An intent-supplied customer who may continue is locked to their insured city; any other
        // customer gets the default city.
        if(customer != null){
            customerLoaded = true;
            if(showContinueState()){
                City city = new City();
                city.setName(customer.getInsuranceCity());
                city.setCityId(customer.getInsuranceCityId());
                loadCity(city);
            }else {
                showDefaultCity();
            }
        }
        setupPager();
        // Runs after the intent branch, so a logged-in user with an intent customer triggers no
        // server fetch.
        initCustomer();
    }

    /**
     * 初始化用户信息
     */
    private void initCustomer() {
        if(AppConfig2.isLogin()){
            if(customer == null){
                loadPrimaryCustomer(true);
            }
        }else {
            showDefaultCity();
        }
    }

    /**
     * 显示默认的城市信息
     */
    private void showDefaultCity() {
        // With no current city, only the prompt shows and dealCity stays empty, so the order
        // button just shows the "choose a city" toast.
        if(MApplication.currentCity != null){
            dealCityTip.setVisibility(View.GONE);
            dealCity.setVisibility(View.VISIBLE);
            try {
                // A failure to show the dialog is printed and ignored, so the city still loads.
                loadingDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
            dealCity.setText(MApplication.currentCity.getName());
            loadCity(MApplication.currentCity);
        }else {
            dealCityTip.setVisibility(View.VISIBLE);
            dealCity.setVisibility(View.GONE);
        }
    }

    /**
     * 加载主用户信息
     */
    private void loadPrimaryCustomer(final boolean showDefault) {
        DataApi.getInstance(context).getPrimaryCustomer(new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                // Set before the result is checked so a failed fetch does not leave the order
                // button blocked forever.
                customerLoaded = true;
                if(result.isResult()){
                    customer = JsonUtils.parseObject(result.getData(),Customer.class);
                    if(customer != null){
                        ConfigStore.saveObjConfigData("primary_customer", customer);
                        showContinueState();
                        // A customer who may continue has a fixed city, so it is loaded directly
                        // and the default city is skipped.
                        if(customer.isAllowContinue()){
                            //在可以续保的情况下同时可以确定，城市信息也已经是定了，这个时候就可以拉取了
                            City city = new City();
                            city.setName(customer.getInsuranceCity());
                            city.setCityId(customer.getInsuranceCityId());
                            loadCity(city);
                        }else if(showDefault){
                            showDefaultCity();
                        }
                    }else {
                        showDefaultCity();
                    }
                }else {
                    showDefaultCity();
                }
            }
        });
    }

    /**
     * 初始化办理流程和购买须知两个标签页
     */
    private void setupPager() {
        List<View> viewList = new ArrayList<>();
        final int width = AppUtils.getDeviceWidth(context);
        final View view = getLayoutInflater().inflate(R.layout.page_item_img,null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv);
        // Each height keeps its image's aspect ratio at full screen width; at width 1080, height1
        // = 1080*2028/660 = 3318, height2 = 1593 and height3 = 2113.
        final int height1 = (int) (width * 2028 / 660.0f);
        iv.setImageResource(R.drawable.buyss_deal_flow);

        View view2 = getLayoutInflater().inflate(R.layout.page_item_img,null);
        ImageView mIv2 = (ImageView) view2.findViewById(R.id.iv);
        final int height2 = (int) (width * 1210 / 820.0f);
        mIv2.setImageResource(R.drawable.buyss_buy_info1);
        ImageView mIv3 = (ImageView) view2.findViewById(R.id.iv2);
        final int height3 = (int) (width * 1605 / 820.0f);
        try {
            mIv3.setImageResource(R.drawable.buyss_buy_info2);
        }catch (Exception e){
            e.printStackTrace();
        }
        viewList.add(view);
        viewList.add(view2);
        ViewListPagerAdapter adapter = new ViewListPagerAdapter(context,viewList){
            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "办理流程" : "购买须知";
            }
        };
        pager.setAdapter(adapter);
        // With two pages the limit is 1, so both pages stay alive and neither is re-inflated when
        // swiping.
        pager.setOffscreenPageLimit(viewList.size()-1);
        PagerSlidingTabStrip strip = $T(R.id.v_tabs);
        strip.setIndicatorColorResource(R.color.main_color);
        strip.setShouldExpand(true);
        strip.setIndicatorHeight(3);
        strip.setUnderlineHeight(3);
        strip.setViewPager(pager);
        strip.setTextColorResource(R.color.gray);
        // The strip's first child holds one TextView per tab, which the styling code below casts
        // and recolors.
        final LinearLayout linearLayout = (LinearLayout) strip.getChildAt(0);
        strip.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageSelected(int position) {
                if(position == 0){
                    // The pager gets the height of the page now shown: one image on page 0, the
                    // two stacked images (1593 + 2113 = 3706 at width 1080) on page 1.
                    pager.setLayoutParams(new LinearLayout.LayoutParams(width,height1));

                }else {
                    pager.setLayoutParams(new LinearLayout.LayoutParams(width,height2 + height3));
                }
                // Every tab is reset to 16sp normal text, and only the selected index gets the
                // main color.
                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    TextView text = (TextView) linearLayout.getChildAt(i);
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    if (i == position) {
                        text.setTextColor(getResources().getColor(R.color.main_color));
                    } else {
                        text.setTextColor(getResources().getColor(R.color.gray));
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ((TextView)linearLayout.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        ((TextView)linearLayout.getChildAt(0)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        ((TextView)linearLayout.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        ((TextView)linearLayout.getChildAt(1)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        ((TextView)linearLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.main_color));

        pager.setLayoutParams(new LinearLayout.LayoutParams(width,height1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_buyss_phone:
                // Dialing is skipped on tablets, so the tap does nothing there.
                if(!AppUtils.isTablet(context)){
                    Uri uri = Uri.parse("tel:" + AppConfig2.getCustomerServicePhoneNo());
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    context.startActivity(it);
                }
                break;
            case R.id.tv_buyss_now:
                if(isLogin()){
                    if(TextUtils.isEmpty(dealCity.getText())){
                        showToast("请选择办理城市");
                    }else {
                        // If any of the three values is still loading, the tap is silently
                        // ignored.
                        if(customerLoaded && selectedCity != null && optionInfo != null){
                            if(customer != null){
                                // A customer who may continue goes to the continue-order screen
                                // instead of a new order.
                                if(customer.isAllowContinue()){
                                    Logger.log("续保..customer=" + JsonUtils.toJSONString(customer));
                                    start(context,BuySSOrderContinueActivity.class,"customer",customer);
                                }else {
                                    startOrder();
                                }
                            }else {
                                startOrder();
                            }
                        }
                    }
                }
                break;
            case R.id.ll_deal_city:
                TwoCityActivity.start(context, GetCity.GETCITY_CODE_BUYSSSTART);
                break;
            default:
                break;
        }
    }

    private void startOrder() {
        // Three routes: landing city with product, landing city without product, or an H5 page for
        // cities that are not landing.
        if(selectedCity.isLanding()){
            if(selectedCity.isHasProduct()){
                BuySSOrderActivity.start(context,selectedCity,optionInfo , customer);
            }else {
                BuySSOrderNoProductActivity.start(context,selectedCity,optionInfo , customer);
            }
        }else {
            // The query holds base64 of a small JSON object; city id 5 gives {"city_id":5}, and
            // NO_WRAP keeps line breaks out of the URL.
            BrowserActivity.startBrowser(Urls.h5BaseUrl + "app/view/buyInsurance/noOrder.html?data=" + Base64.encodeToString(("{\"city_id\":" + selectedCity.getCityId() + "}").getBytes(),Base64.NO_WRAP), context);
        }
    }

    public void onEvent(GetCity city){
        // Only picks made for this screen's request code are handled, so other screens' city
        // events are ignored.
        if(city.getCode() == GetCity.GETCITY_CODE_BUYSSSTART){
            dealCityTip.setVisibility(View.GONE);
            dealCity.setVisibility(View.VISIBLE);
            dealCity.setText(city.getCity().getName());
            // The button stays unclickable until loadOptions parses the new options and enables it
            // again.
            nowButton.setClickable(false);
            loadingDialog.show();
            loadCity(city.getCity());
        }
    }

    public void onEvent(CloseActivity activity){
        // Closes only when the event names this class.
        if(BuySSStartActivity.class.getName().equals(activity.getName())){
            finish();
        }
    }

    /**
     * 拉取城市信息和产品选项等信息
     * @param city
     */
    private void loadCity(final City city){
        api.getCityInfo(city.getCityId(), new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                // On success the dialog stays up and loadOptions dismisses it; any failure or null
                // parse dismisses it here.
                if(result.isResult()){
                    City city = JsonUtils.parseObject(result.getData(),City.class);
                    if(city != null){
                        selectedCity = city;
                        loadOptions(city);
                        return;
                    }
                }
                loadingDialog.cancel();
            }
        });
    }

    private void loadOptions(City city) {
        api.getOptionList(city.getCityId(), new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                // The dialog is dismissed before the result is checked, so it closes whether or
                // not the request succeeded.
                loadingDialog.cancel();
                if(checkResult(result)){
                    InfoLite infoLite = JsonUtils.parseObject(result.getData(),InfoLite.class);
                    showFeeInfo(infoLite);
                    nowButton.setClickable(true);
                }
            }
        });
    }

    /**
     * 显示最低缴纳，最低服务费，收费说明
     * @param info
     */
    private void showFeeInfo(InfoLite info) {
        // A null info leaves the previous optionInfo and views unchanged.
        if(info != null){
            optionInfo = info;
            // Description and fees are shown only for a landing city that has a product; otherwise
            // both stay hidden.
            if(selectedCity.isLanding() && selectedCity.isHasProduct()){
                if(TextUtils.isEmpty(info.getDesc())){
                    dealInfo.setVisibility(View.GONE);
                }else {
                    dealInfo.setVisibility(View.VISIBLE);
                    dealInfo.setText(info.getDesc());
                }
                //有城市的时候，有产品的情况下，在有最低，最低服务费的情况下
                if(info.getMinPayDesc() <= 0 && info.getServiceChargeDesc() <= 0){
                    feeLayout.setVisibility(View.GONE);
                }else {
                    feeLayout.setVisibility(View.VISIBLE);
                    monthMinFee.setText(String.format("%.2f",info.getMinPayDesc()));
                    serviceFee.setText(String.format("%.2f",info.getServiceChargeDesc()));
                }
            }else {
                dealInfo.setVisibility(View.GONE);
                feeLayout.setVisibility(View.GONE);
            }
        }
    }

    private boolean showContinueState() {
        boolean isContinue = false;
        // customer must be non-null here. Continuing locks the city: the row stops taking clicks
        // and the arrow is hidden, yet it keeps its space.
        if(customer.isAllowContinue()){
            nowButton.setText("我要续保");
            setTitle("续保");
            dealCityTip.setVisibility(View.GONE);
            dealCity.setVisibility(View.VISIBLE);
            dealCity.setText(customer.getInsuranceCity());
            dealCityLayout.setClickable(false);
            arrowIcon.setVisibility(View.INVISIBLE);
            isContinue = true;
        }
        return isContinue;
    }

    public void onEvent(Customer customer){
        // Reloads with showDefault false, so only a customer who may continue changes the shown
        // city.
        loadPrimaryCustomer(false);
    }

    public void onEvent(RefreshEvent event){
        // Only refresh code 2 triggers a customer reload; other codes are ignored.
        if(event.getCode() == 2){
            loadPrimaryCustomer(false);
        }
    }
}
