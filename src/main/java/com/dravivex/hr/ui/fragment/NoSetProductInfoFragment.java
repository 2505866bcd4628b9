/*
 * Handles an order step inside SelfServiceStepsActivity: choosing how many months to pay and
 * whether to include the fund. It loads the service-charge options for the host's city and lets
 * the user pick one in SelectMonthsActivity. The choice comes back as a SelectMonth on the
 * EventBus. On submit it fills serviceData and posts it on the bus. Bus registration runs from
 * onStart to onDestroy.
 */
package com.dravivex.hr.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseFragment;
import com.dravivex.hr.core.ApiClient;
import com.dravivex.hr.core.JSONObjectCallback;
import com.dravivex.hr.entity.City;
import com.dravivex.hr.entity.SelectMonth;
import com.dravivex.hr.entity.SelfServiceData;
import com.dravivex.hr.ui.BrowserActivity;
import com.dravivex.hr.ui.SelectMonthsActivity;
import com.dravivex.hr.ui.SelfServiceStepsActivity;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class NoSetProductInfoFragment extends BaseFragment implements OnClickListener {

    TextView monthsText;
    /**
     * Null until a SelectMonth event arrives; submitOrder will not post while it is null.
     */
    SelectMonth selectedMonth;
    /**
     * Raw service_charge text from the server, passed unchanged to the month picker. It stays
     * empty until the request succeeds.
     */
    String monthsListStr;
    TextView createOrderButton;
    City city;
    RadioButton fundYesButton;
    /**
     * One instance reused for every submit; onCreateView tags it with code 3.
     */
    SelfServiceData serviceData = new SelfServiceData();
    SelfServiceStepsActivity stepsActivity;

    /**
     * With no month chosen, shows a prompt and returns without posting.
     */
    private void submitOrder() {
        if (selectedMonth == null) {
            showMessage("请选择缴纳月数");
            return;
        }
        serviceData.setHasFund(fundYesButton.isChecked());
        serviceData.setServiceChargeId(selectedMonth.getId());
        serviceData.setPreMonth(selectedMonth.getCharge());
        EventBus.getDefault().post(serviceData);
    }

    private void loadPaymentTypes(City city) {
        ApiClient.getInstance(activity).getPaymentType(city.getCityId(), new JSONObjectCallback() {
            @Override
            public void success(JSONObject json) {
                handleObjectComplete();
                try {
                    // The label starts from the description that SelectMonth derives from the
                    // whole list string. selectedMonth stays null until the user picks.
                    monthsListStr = json.getString("service_charge");
                    monthsText.setText(new SelectMonth(monthsListStr).getDesc());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int statusCode) {
                handleObjectComplete();
            }

            @Override
            public void failure(String errorMsg) {
                handleObjectComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_customer_service:
                BrowserActivity.startBrowser("http://m-dev.portal.example/page/service", activity);
                break;
            case R.id.ll_buy_months:
                // The picker opens only after the option list has loaded. The current choice's id
                // is passed along so the picker can see it.
                if (!TextUtils.isEmpty(monthsListStr)) {
                    intent = new Intent(activity, SelectMonthsActivity.class);
                    intent.putExtra("list_str", monthsListStr);
                    if (selectedMonth != null) {
                        intent.putExtra("id", selectedMonth.getId());
                    }
                    startActivity(intent);
                }
                break;
            case R.id.btn_create_order:
                submitOrder();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_no_product_create_order, container, false);
        serviceData.setCode(3);
        monthsText = (TextView) rootView.findViewById(R.id.tv_buy_months);
        rootView.findViewById(R.id.ll_buy_months).setOnClickListener(this);
        rootView.findViewById(R.id.btn_customer_service).setOnClickListener(this);
        createOrderButton = (TextView) rootView.findViewById(R.id.btn_create_order);
        createOrderButton.setOnClickListener(this);
        fundYesButton = (RadioButton) rootView.findViewById(R.id.rb_yes);
        final RadioButton fundNoButton = (RadioButton) rootView.findViewById(R.id.rb_no);
        // Sets the no button to the opposite of the yes button whenever yes changes.
        fundYesButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fundNoButton.setChecked(!isChecked);
            }
        });
        // The host must be a SelfServiceStepsActivity, or the cast throws. The city is read from
        // its form data only the first time the view is created.
        if (stepsActivity == null) {
            stepsActivity = (SelfServiceStepsActivity) getActivity();
            city = stepsActivity.selfServiceData.getCity();
        }
        final CheckBox agreeCheckBox = (CheckBox) rootView.findViewById(R.id.cb_agree_service);
        agreeCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        // city must be set above before this call, because loadPaymentTypes reads its id.
        loadPaymentTypes(city);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Records the month chosen in the picker and shows its description.
     */
    public void onEvent(SelectMonth eventSelectMonth) {
        monthsText.setText(eventSelectMonth.getDesc());
        selectedMonth = eventSelectMonth;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (stepsActivity == null) {
            stepsActivity = (SelfServiceStepsActivity) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

}
