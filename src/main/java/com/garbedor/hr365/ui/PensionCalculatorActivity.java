/*
 * Collects city, gender, current age, years already paid and a contribution base, checks them, and
 * opens a web page that shows the pension result from a URL built with these values. Picking a
 * city runs loadPaymentTypes, which fetches that city's options and passes the first option's id
 * to loadRate. loadRate fills minBase, maxBase and pensionRate, which the base check in onClick
 * and getShowResultUrl then read. A usable result therefore depends on the rate response having
 * arrived. When a city has no options, selectedCity is cleared, which blocks calculation until
 * another city is chosen.
 */
package com.garbedor.hr365.ui;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.MApplication;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.CalculateBase;
import com.garbedor.hr365.entity.CalculatorRate;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Option;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.util.CityConfigLoader;
import com.garbedor.hr365.util.ShareUtils;
import com.garbedor.widget.cityselect.CityPickerHelper;

import java.util.List;

public class PensionCalculatorActivity extends BaseRequestActivity {
    private TextView cityText;
    private PopupWindow cityPopup;
    private EditText ageEdit, baseEdit, yearsEdit;
    private View calculateButton;
    private City selectedCity;
    private RadioButton manRadio, womanRadio;
    private PopupWindow sharePopup;
    private ScrollView scrollView;
    /**
     * Social security base limits for the selected city, set only by loadRate. Both stay 0 until a
     * response arrives, so only a base of 0 passes the range check before then.
     */
    private int minBase, maxBase;
    /**
     * Personal plus company value of the rate entry with type 1, sent in the result URL.
     */
    private double pensionRate;

    private void bindViews() {
        calculateButton = $(R.id.btn_calculate);
        cityText = (TextView) $(R.id.tv_select_city);
        ageEdit = (EditText) $(R.id.et_age);
        baseEdit = (EditText) $(R.id.et_base);
        yearsEdit = (EditText) $(R.id.et_has_charge_year);
        manRadio = (RadioButton) $(R.id.rb_man);
        womanRadio = (RadioButton) $(R.id.rb_woman);
    }

    /**
     * Requests base limits and rates for one city and payment type, and works only on a result
     * that passes checkResult. A min of 3000 and a max of 15000 give the hint "3000~15000".
     */
    private void loadRate(int cityId,int paymentType){
        DataApi.getInstance(context).getCalculateRate(paymentType, cityId, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if(checkResult(result)){
                    //社保计算基数
                    CalculateBase socialSecurityBase = CalculateBase.getSocialSecurityBase(CalculateBase.getList(result));
                    if(socialSecurityBase!=null){
                        minBase = socialSecurityBase.getMin();
                        maxBase = socialSecurityBase.getMax();
                        baseEdit.setHint(minBase+"~"+maxBase);
                    }
                     //养老保险费率
                    List<CalculatorRate> rates = CalculatorRate.getList(result);
                    if(rates!=null&&rates.size()>0){
                        // The loop does not stop at a match, so if several entries have type 1 the
                        // last one sets pensionRate.
                        for(CalculatorRate rate:rates){
                            if(rate.getType()== 1){
                                // For example, personal 0.08 plus company 0.2 gives 0.28.
                                pensionRate = rate.getPersonalVal()+rate.getCompanyVal();
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * notify controls whether a city without options produces a toast. It is false for the city
     * preselected at start and true for a city picked by the user.
     */
    private void loadPaymentTypes(final boolean notify) {
        DataApi.getInstance(context).getOptionList(selectedCity.getCityId(), new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (checkResult(result)) {
                    List<Option> list = JSON.parseArray(result.getDataStr("list"), Option.class);
                    if (list != null && list.size() > 0) {
                        // Only the first option's id is used as the payment type for the rate
                        // request.
                        loadRate(selectedCity.getCityId(),list.get(0).getId());
                    } else {
                        // Clearing selectedCity makes the calculate button ask for a city again.
                        selectedCity = null;
                        cityText.setText("");
                        if(notify){
                            showToast("该城市暂时无法计算");
                        }
                    }
                }
            }
        });
    }

    private void initCitySelector() {

        // Starts with the app's current city when one is set, loading its data without any toast.
        if (MApplication.currentCity != null) {
            selectedCity = MApplication.currentCity;
            cityText.setText(selectedCity.getName());
            loadPaymentTypes(false);
        }
        // The picker is built only when the calculator city list is non-null.
        final List<City> list = CityConfigLoader.getCalculatorCity();
        if (list != null) {
            CityPickerHelper helper = new CityPickerHelper(context);
            cityPopup = helper.setCityHelperWithoutHot();
            helper.setAllCities(list);
            helper.OnCitySelectListener(new CityPickerHelper.CitySelectedListener() {
                @Override
                public void onSelected(City city) {
                    // A picked city replaces the current one and reloads its options and rates,
                    // with a toast if it has none.
                    selectedCity = city;
                    cityPopup.dismiss();
                    cityText.setText(selectedCity.getName());
                    loadPaymentTypes(true);
                }
            });
        }
    }


    /**
     * 计算结果的URL
     *
     * @param income 养老金缴纳基数
     * @param age    当前年龄
     * @param paidAge 已缴纳
     */
    public String getShowResultUrl(String income, String age,String paidAge) {
        //男 默认60  女 50
        String pensionAge;
        // The retirement age is 60 when man is checked and 50 otherwise, including when neither
        // radio is checked.
        if (manRadio.isChecked()) {
            pensionAge = "60";
        } else {
            pensionAge = "50";
        }
       // For example, man, rate 0.28, city 1, paid 10, income 5000 and age 30 give
       // RetirementAge=60, the formatted rate, CityId=1, PaidAge=10, InCome=5000 and Age=30 as
       // query parameters.
       return Urls.mobileBaseUrl+"pension_calculator/result?RetirementAge="+pensionAge+"&PensionTotalRate="+ AppUtils.getFormatDouble(pensionRate)+"&CityId="+selectedCity.getCityId()+"&PaidAge="+paidAge+"&InCome="+income+"&Age="+age;
    }

    @Override
    public int getViewRes() {
        return R.layout.activity_pension_calculator;
    }

    @Override
    protected void initView() {
        setTitle("养老计算器");
        scrollView = (ScrollView) findViewById(R.id.sv_base);
        // Hides the keyboard on touch down. Returning false lets the scroll view still handle the
        // gesture.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AppUtils.hideKb(context);
                }
                return false;
            }

        });
        // The share popup is created once here and shown from the title bar button.
        sharePopup = ShareUtils.doShare(context, null, "annuity_calculator");
        getTitleBar().setRightButton(R.drawable.ic_title_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKb(context);
                ShareUtils.setShareLink("");
                sharePopup.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        });
        // bindViews has to run before initCitySelector, because the preselected city writes to
        // cityText and the later rate callback writes to baseEdit.
        bindViews();
        initCitySelector();
        // The age hints match the ranges that onClick enforces for each gender.
        womanRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ageEdit.setHint("22~50");
                }
            }
        });
        manRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ageEdit.setHint("22~60");
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_calculate:
                // Checks run in order: city, age, gender range, paid years, then base. The first
                // failure shows a toast, and break stops before the browser opens.
                if (selectedCity == null) {
                    showToast("请选择参保地");
                    break;
                }
                String baseStr = baseEdit.getText().toString();
                String ageStr = ageEdit.getText().toString();
                String yearsStr = yearsEdit.getText().toString();
                if (TextUtils.isEmpty(ageStr)) {
                    showToast("请输入当前年龄");
                    break;
                }
                int age = Integer.valueOf(ageStr);
                // When neither radio is checked, age gets no range check.
                if (womanRadio.isChecked()) {
                    if (age > 50 || age < 22) {
                        showToast("当前年龄需要在22~50范围内");
                        break;
                    }
                } else if (manRadio.isChecked()) {
                    if (age > 60 || age < 22) {
                        showToast("当前年龄需要在22~60范围内");
                        break;
                    }
                }
                if (TextUtils.isEmpty(yearsStr)) {
                    showToast("请输入已缴费年限");
                    break;
                }
                int years = Integer.valueOf(yearsStr);
                // Paid years may not exceed age; an age of 30 allows 0 to 30.
                if (years<0||years > age) {
                    showToast("已缴费年限需要在0~"+age+"范围内");
                    break;
                }

                if (TextUtils.isEmpty(baseStr)) {
                    showToast("请输入缴纳基数");
                    break;
                }
                int base = Integer.valueOf(baseStr);
                // Both bounds are inclusive: with a range of 3000~15000, both 3000 and 15000 are
                // accepted.
                if (base > maxBase || base < minBase) {
                    showToast("缴纳基数需要在 "+minBase+"~"+maxBase+" 范围内");
                    break;
                }
                // The raw input strings go into the URL, not the parsed numbers.
                WebDetailActivity.startBrowser(getShowResultUrl(baseStr, ageStr, yearsStr), "annuity_calculator", null, context);
                break;
            case R.id.tv_select_city:
                AppUtils.hideKb(context);
                cityPopup.showAtLocation(cityText, Gravity.BOTTOM, 0, 0);
                break;
        }
    }
}
