/*
 * Collects the city and an optional recommender phone number for a self-service order into one
 * SelfServiceData, and posts it on the default EventBus when the next button passes validation. On
 * view creation the city is preselected by matching MApplication.currentCity against
 * CityUtil.getCalculatorCity() by id. Tapping the city row opens SelectCityActivity and arms
 * pendingCitySelect, so that the next GetCity event updates the choice. The fragment registers on
 * EventBus in onStart and unregisters in onDestroy, so events also reach it while it is stopped
 * but not yet destroyed.
 */
package com.dravivex.hr.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseFragment;
import com.dravivex.hr.MApplication;
import com.dravivex.hr.entity.City;
import com.dravivex.hr.entity.SelfServiceData;
import com.dravivex.hr.entity.msgevent.GetCity;
import com.dravivex.hr.ui.SelectCityActivity;
import com.dravivex.hr.util.CityUtil;
import com.dravivex.hr.util.PhoneUtil;
import com.dravivex.hr.util.ValidateHelper;

import java.util.List;

import de.greenrobot.event.EventBus;

public class SelectProductCityFragment extends BaseFragment{

    EditText recommendPhoneEdit;
    TextView cityTitleView;
    /**
     * The one object that showCity and the next button both fill in. The same instance is posted
     * on every click.
     */
    SelfServiceData serviceData = new SelfServiceData();
    /**
     * Makes sure a GetCity event is applied only after this fragment's own city-row tap, and only
     * once per tap.
     */
    boolean pendingCitySelect = false;

    /**
     * Sets the visible title and the posted data together so they cannot disagree.
     */
    private void showCity(City city){
        cityTitleView.setText(city.getName());
        serviceData.setCity(city);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_product_city,container,false);
        // The posted data carries code 0. SetProductInfoFragment posts its own SelfServiceData
        // with code 3.
        serviceData.setCode(0);
        view.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            String recommendPhoneNo = recommendPhoneEdit.getText().toString();
                // An empty field is allowed. A non-empty value must pass PhoneUtil.isMobileNum, or
                // the click stops before anything is posted.
                if (!TextUtils.isEmpty(recommendPhoneNo)){
                    if (!PhoneUtil.isMobileNum(recommendPhoneNo)){
                        showMessage(getString(R.string.input_right_phone_num_tip));
                        return;
                    }
                    serviceData.setRecommendPhoneNo(recommendPhoneNo);
                }else if (ValidateHelper.hasSpecialChars(recommendPhoneNo)){
                    showMessage(getString(R.string.has_special_chars));
                    return;
                }
                // No city check is made here. If neither the preselection nor the picker supplied
                // a city, the posted data has none.
                EventBus.getDefault().post(serviceData);
            }
        });
        recommendPhoneEdit = (EditText)view.findViewById(R.id.et_recommend_phone);
        cityTitleView = (TextView)view.findViewById(R.id.tv_city_title);
        List<City> cityList = CityUtil.getCalculatorCity();
        // Preselection needs both the list and the current city. The first entry with an equal id
        // wins, and with no match the title keeps its layout text.
        if (cityList != null && MApplication.currentCity != null){
            for (City city : cityList){
                if (MApplication.currentCity.getCityId() == city.getCityId()){
                    showCity(city);
                    break;
                }
            }
        }
        view.findViewById(R.id.ll_city_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectCityActivity.class);
                intent.putExtra("need_calculator",true);
                // The id is added only when a city has already been set, either by preselection or
                // by an earlier pick.
                if (serviceData.getCity() != null){
                    intent.putExtra("current_city", serviceData.getCity().getCityId());
                }
                // Set before startActivity so the GetCity event that follows the pick is accepted
                // by onEvent.
                pendingCitySelect = true;
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Events that arrive without a preceding city-row tap are ignored. The flag is cleared after
     * the first accepted event.
     */
    public void onEvent(GetCity entity){
        if (pendingCitySelect){
            showCity(entity.getCity());
            pendingCitySelect = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the fragment becomes visible. The isRegistered check stops a
        // second register call, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
