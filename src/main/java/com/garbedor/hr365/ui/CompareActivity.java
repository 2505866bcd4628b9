/*
 * Compares social-security payments between two cities. The user picks a "from" city and a "to"
 * city in one shared city picker popup. Each pick fetches that city's payment types, then the
 * contribution base range for the first type. The compare button checks the inputs and opens a
 * result web page. cityIndex records which side the picker is serving, so it must be set before
 * the popup is shown. The allowed base range is the overlap of both cities' ranges, and it exists
 * only after both bases have loaded; age limits and the retirement age follow the checked gender
 * radio button.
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
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.CalculateBase;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Option;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.util.CityConfigLoader;
import com.garbedor.hr365.util.ShareUtils;
import com.garbedor.widget.cityselect.CityPickerHelper;

import java.util.List;

/**
 * 社保比价
 */
public class CompareActivity extends BaseRequestActivity
{
    TextView fromCityView;
    TextView toCityView;
    RadioButton maleRadio;
    RadioButton femaleRadio;
    EditText baseInput;
    EditText ageInput;
    View compareButton;
    City fromCity;
    City toCity;
    PopupWindow cityPopup;
    PopupWindow sharePopup;
    Option fromPaymentType;
    Option toPaymentType;
    CalculateBase fromBase;
    CalculateBase toBase;
    /**
     * Side the shared city picker is filling: 0 for the from city, 1 for the to city. onClick sets
     * it before the popup opens, the selection listener reads it, and loadPaymentType copies it.
     */
    int cityIndex = 0;
    /**
     * Overlap of the two cities' base ranges, set only once fromBase and toBase are both loaded.
     * Until then both bounds stay 0, so startCompare rejects any base above zero.
     */
    int minBase;
    int maxBase;
    private ScrollView scrollView;

    @Override
    public int getViewRes()
    {
        return R.layout.activity_compare;
    }

    @Override
    public void init()
    {
        super.init();
        // Builds the shared city picker popup that both city fields open.
        showCitySelector();
    }

    @Override
    protected void initView()
    {
        setTitle("社保比价");
        fromCityView = (TextView)$(R.id.tv_city1);
        toCityView = (TextView)$(R.id.tv_city2);
        maleRadio = (RadioButton)findViewById(R.id.rb_man);
        femaleRadio = (RadioButton)findViewById(R.id.rb_woman);
        baseInput = (EditText)findViewById(R.id.et_base);
        ageInput = (EditText)findViewById(R.id.et_age);
        compareButton = $(R.id.btn_compare);
        scrollView=(ScrollView)findViewById(R.id.sv_base);

        // Hides the keyboard on any touch-down in the scroll area. Returning false leaves the
        // event to the scroll view, so scrolling still works.
        scrollView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v,MotionEvent event)
            {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    AppUtils.hideKb(context);
                }
                return false;
            }
        });

        sharePopup = ShareUtils.doShare(context,null,"price_relation");//初始化分享界面
        getTitleBar().setRightButton(R.drawable.ic_title_share,new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppUtils.hideKb(context);
                // Clears the share link before showing the share sheet prepared just above.
                ShareUtils.setShareLink("");
                sharePopup.showAtLocation(context.getWindow().getDecorView(),Gravity.BOTTOM,0,0);
            }
        });

        femaleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Only the newly checked button acts, so the hint shows the female age range here
                // and the male range in the listener below. These match the limits startCompare
                // checks.
                if (isChecked)
                {
                    ageInput.setHint("0~50");
                }
            }
        });
        maleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    ageInput.setHint("0~60");
                }
            }
        });
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_city1:
                AppUtils.hideKb(context);
                // cityIndex must be set before the popup opens, because the selection listener
                // reads it to decide which side receives the chosen city.
                cityIndex = 0;
                cityPopup.showAtLocation(fromCityView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tv_city2:
                AppUtils.hideKb(context);
                cityIndex = 1;
                cityPopup.showAtLocation(fromCityView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.btn_compare:
                startCompare();
                break;
        }
    }
    
    /**
     * Loads the calculator city list and wires the picker. On selection it dismisses the popup,
     * starts the payment type load for that city, and stores the city and its name on the side
     * chosen by cityIndex.
     */
    private void showCitySelector()
    {
        List<City> cities = CityConfigLoader.getCalculatorCity();
        if (cities != null)
        {
            final CityPickerHelper helper = new CityPickerHelper(context);
            cityPopup = helper.setCityHelperWithoutHot();
            helper.setAllCities(cities);
            helper.OnCitySelectListener(new CityPickerHelper.CitySelectedListener()
            {
                @Override
                public void onSelected(City city)
                {
                    cityPopup.dismiss();
                    loadPaymentType(city);
                    if (cityIndex == 0)
                    {
                        fromCity = city;
                        fromCityView.setText(city.getName());
                    }
                    else
                    {
                        toCity = city;
                        toCityView.setText(city.getName());
                    }
                }
            });
        }
    }

    /**
     * Fetches rates for the given payment type and city. It stores the social-security base for
     * each side whose currently selected city has this id, so a stale response for a replaced city
     * is ignored.
     */
    private void loadSocialSecurityBase(final int cityId, int payTypeId)
    {
        DataApi.getInstance(context).getCalculateRate(payTypeId, cityId, new ResultCallback()
        {
            @Override
            public void onSuccess(Result result)
            {
                if (checkResult(result))
                {
                    List<CalculateBase> list = CalculateBase.getList(result);
                    // The side is taken from the city currently selected on it, matched by the
                    // requested city id.
                    if (fromCity != null && fromCity.getCityId() == cityId)
                    {
                        fromBase = CalculateBase.getSocialSecurityBase(list);
                    }
                    if (toCity != null && toCity.getCityId() == cityId)
                    {
                        toBase = CalculateBase.getSocialSecurityBase(list);
                    }
                    if (fromBase != null && toBase != null)
                    {
                        // Takes the larger of the two minimums and the smaller of the two
                        // maximums, so the range suits both cities. For example, from 3000~20000
                        // and to 2500~18000 give 3000~18000 as the hint.
                        minBase = fromBase.getMin() > toBase.getMin() ? fromBase.getMin()
                                : toBase.getMin();
    
                        maxBase = fromBase.getMax() > toBase.getMax() ? toBase.getMax()
                                : fromBase.getMax();
                        baseInput.setHint(minBase + "~" + maxBase);
                    }
                }
            }
        });
    }
    
    private void loadPaymentType(final City city)
    {
        // Captured now because cityIndex can change if the other city field is opened before this
        // response returns.
        final int index = cityIndex;
        DataApi.getInstance(context).getOptionList(city.getCityId(), new ResultCallback()
        {
            @Override
            public void onSuccess(Result result)
            {
                if (result.isResult())
                {
                    List<Option> types = JSON.parseArray(result.getDataStr("list"),Option.class);
                    // Only the first payment type is used, both for the stored option and for the
                    // base request.
                    if (types != null && types.size() > 0)
                    {
                        if (index == 0)
                        {
                            fromPaymentType = types.get(0);
                        }
                        else
                        {
                            toPaymentType = types.get(0);
                        }
                        loadSocialSecurityBase(city.getCityId(),types.get(0).getId());
                    }
                    else
                    {
                        // With no payment types, the side is reset to the placeholder text and its
                        // city to null, so startCompare refuses to compare until another city is
                        // chosen.
                        if (index == 0)
                        {
                            fromCity = null;
                            fromCityView.setText("请选择");
                        }
                        else
                        {
                            toCity = null;
                            toCityView.setText("请选择");
                        }
                        showToast("该城市暂时无法计算");
                    }
                }
                else
                {
                    showToast(result.getErrorMsg());
                }
            }
        });
    }
    
    /**
     * Checks run in order: both cities chosen, the cities differ, a base is entered and inside
     * minBase~maxBase, and an age is entered and within the gender's limit. The first failure
     * shows a toast and stops.
     */
    private void startCompare()
    {
        AppUtils.hideKb(context);
        if (fromCity == null || toCity == null)
        {
            showToast("请选择城市进行对比");
            return;
        }
        
        if (fromCity.getCityId() == toCity.getCityId())
        {
            showToast("请选择不同的城市进行对比");
            return;
        }
        
        String base = baseInput.getText().toString();
        String age = ageInput.getText().toString();
        if (TextUtils.isEmpty(base))
        {
            showToast("请输入缴费基数");
            return;
        }
        else if (Integer.valueOf(base) > maxBase || Integer.valueOf(base) < minBase)
        {
            showToast("缴费基数需要在 " + minBase + "~" + maxBase + " 范围内");
            return;
        }
        
        if (TextUtils.isEmpty(age))
        {
            showToast("请输入当前年龄");
            return;
        }
        else
        {
            int nowAge = Integer.valueOf(age);
            // If neither radio button is checked, neither age limit is applied.
            if (femaleRadio.isChecked() && (nowAge > 50 || nowAge < 0))
            {
                showToast("当前年龄需要在0~50范围内");
                return;
            }
            else if (maleRadio.isChecked() && (nowAge > 60 || nowAge < 0))
            {
                showToast("当前年龄需要在0~60范围内");
                return;
            }
        }
        WebDetailActivity.startBrowser(buildCompareUrl(base, age),"price_relation", null, context);
    }
    
    /**
     * Retirement age is 60 when male is checked and 50 otherwise. The ids come from the payment
     * type and city chosen for each side, and the base and age are appended exactly as typed.
     */
    private String buildCompareUrl(String base, String age)
    {
        String retireAge = "50";
        if (maleRadio.isChecked())
        {
            retireAge = "60";
        }
        
        String url = Urls.mobileBaseUrl
            + "social_security_parity/result?RetirementAge=" + retireAge
            + "&FromPaymentTypeId=" + fromPaymentType.getId()
            + "&ToPaymentTypeId=" + toPaymentType.getId()
            + "&FromCityId=" + fromCity.getCityId()
            + "&ToCityId=" + toCity.getCityId()
            + "&InCome=" + base
            + "&Age=" + age;
        return url;
    }

}
