/*
 * First step of creating an order. The user picks an insured city and may enter a recommender's
 * phone number, and both are gathered in one SelfServiceData. init fetches and stores the pay
 * config and preselects the app's current city when it appears in the calculator city list.
 * Picking another city opens TwoCityActivity, and the choice comes back through a GetCity event.
 * Pressing next either posts the collected data over EventBus or, for a city where isLanding is
 * false, opens a web page for that city.
 */
package com.garbedor.hr365.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbedor.hr365.MApplication;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.PayConfig;
import com.garbedor.hr365.entity.SelfServiceData;
import com.garbedor.hr365.entity.msgevent.GetCity;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.BrowserActivity;
import com.garbedor.hr365.ui.TwoCityActivity;
import com.garbedor.hr365.ui.base.BaseNoInitDataFragment;
import com.garbedor.hr365.util.CityConfigLoader;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

import de.greenrobot.event.EventBus;

/**
 * 选择某类产品城市
 */
public class SelectProductCityFragment extends BaseNoInitDataFragment {

    TextView cityTitle;
    EditText recommendPhone;
    /**
     * Created in init with code 0. showCity fills in its city, and onClick may fill in its
     * recommender phone.
     */
    SelfServiceData selfServiceData;
    /**
     * Set only when this fragment opens the city picker and cleared by the first GetCity event
     * after that, so GetCity events arriving at any other time are ignored.
     */
    boolean awaitingCity = false;

    @Override
    public int getViewRes() {
        return R.layout.fragment_select_product_city;
    }

    @Override
    protected void initView(View view) {
        $(R.id.btn_next);// 下一步
        $(R.id.ll_city_select);// 城市选择
        recommendPhone = (EditText) view.findViewById(R.id.et_recommend_phone);
        cityTitle = (TextView) view.findViewById(R.id.tv_city_title);
    }

    @Override
    protected String getPageName() {
        return "fragment_create_order_select_city";
    }

    @Override
    protected void init() {
        selfServiceData = new SelfServiceData();
        selfServiceData.setCode(0);
        // 获取支付配置表
        fetchPayConfig();
        // No city is preselected when the calculator list or MApplication.currentCity is null.
        // Otherwise the first city with the same id as the current city is shown.
        List<City> cities = CityConfigLoader.getCalculatorCity();
        if(cities==null){
            return;
        }
        City city = MApplication.currentCity;
        if(city==null){
            return;
        }
        for (City c:cities) {
            if(city.getCityId() ==  c.getCityId()){
                showCity(c);
                break;
            }
        }
    }

    private void fetchPayConfig() {
        DataApi.getInstance(context)
                .getPayConfig(new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The response bytes are saved together with AppConfig2's pay-config
                        // version. A failure is ignored and nothing is saved.
                        new PayConfig().saveData(responseBody, AppConfig2.getPayConfigVer());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // showCity sets the title and the city together, so a non-empty title means
                // selfServiceData.getCity() is not null below.
                if (TextUtils.isEmpty(cityTitle.getText())) {
                    showToast("请选择参保城市");
                } else {
                    String str = recommendPhone.getText().toString();
                    // The recommender phone is optional and is checked only when something is
                    // entered. A number saved on an earlier tap is not cleared if the field is
                    // later emptied.
                    if (!TextUtils.isEmpty(str)) {
                        if (!AppUtils.checkMobile(str)) {
                            showToast("手机号码格式不正确");
                            return;
                        }
                        selfServiceData.setRecommendPhoneNo(str);
                    }
                    AppUtils.hideKb(context);
                    City city = selfServiceData.getCity();
                    // A city where isLanding is true posts selfServiceData, followed by
                    // RefreshEvent(7), over EventBus.
                    if (city.isLanding()) {
                        EventBus.getDefault().post(selfServiceData);
                        EventBus.getDefault().post(new RefreshEvent(7));
                    } else {
                        // Any other city opens the personal-info page with its cityId, and
                        // selfServiceData is not posted.
                        BrowserActivity.startBrowser(Urls.mobileBaseUrl + "page/personal_info_submitted?cityId=" + city.getCityId(), context);// 个人信息收集
                    }
                }
                break;
            case R.id.ll_city_select:// 城市
                awaitingCity = true;
                startActivity(TwoCityActivity.class);
                break;
        }
    }

    public void onEvent(GetCity event) {
        if (awaitingCity) {
            showCity(event.getCity());
            awaitingCity = false;
        }
    }

    /**
     * Setting the title and the city in the same place keeps the non-empty-title check in onClick
     * reliable.
     */
    private void showCity(City city) {
        cityTitle.setText(city.getName());
        selfServiceData.setCity(city);// 传入城市信息
    }

}
