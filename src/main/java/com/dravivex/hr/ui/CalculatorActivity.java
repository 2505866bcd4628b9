/*
 * Runs a calculator screen: the user picks a city and a payment type, enters a required base and
 * an optional fund base, and the server performs the calculation. On create, the screen finds the
 * application's current city in CityUtil's calculator city list, requests payment types for it,
 * and builds a city-selection popup. applyCity stores the chosen city and payment type ids, clears
 * the inputs and requests rates. calculate checks the inputs against socialSecurityBase and
 * fundBaseRange before calling doCalculate. showResult and showPaymentTypes build their popups on
 * the first call and only refresh the adapters after that. The cityId and paymentTypeId fields are
 * the shared state that every request sends.
 */
package com.dravivex.hr.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.MApplication;
import com.dravivex.hr.adapter.CalculateRateAdapter;
import com.dravivex.hr.adapter.CalculateResultAdapter;
import com.dravivex.hr.adapter.PaymentTypeAdapter;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.hr.entity.CalculateBase;
import com.dravivex.hr.entity.CalculatorRate;
import com.dravivex.hr.entity.City;
import com.dravivex.hr.entity.PaymentType;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.hr.util.AppUtils;
import com.dravivex.hr.util.CityUtil;
import com.dravivex.hr.util.LogUtil;
import com.dravivex.widget.TitleBar;
import com.dravivex.widget.cityselect.CitySelectHelper;

import java.util.List;

public class CalculatorActivity extends BaseActivity {
    EditText countInput;
    EditText fundBaseInput;
    int fundCount;
    int socialSecurityCount;
    PaymentTypeAdapter paymentTypeAdapter;
    PopupWindow popup;
    PopupWindow cityPopup;
    PopupWindow paymentTypePopup;
    PopupWindow resultPopup;
    CalculateRateAdapter rateAdapter;
    CalculateResultAdapter resultAdapter;
    TextView ssCntText;
    TextView fundCntText;
    TextView totalCntText;
    TextView cityText;
    TextView paymentTypeText;
    TextView personAllText;
    /**
     * Copy of the last base that passed validation, written just before the calculate request is
     * sent.
     */
    private int calculatedCount = 0;
    /**
     * Both ids stay 0 until applyCity runs, and loadRates and doCalculate send whatever values are
     * current.
     */
    int cityId = 0;
    int paymentTypeId = 0;
    boolean showingRates = false;
    /**
     * These ranges are only read in this class; calculate does nothing at all while either is
     * null.
     */
    CalculateBase socialSecurityBase;
    CalculateBase fundBaseRange;


    final void loadRates() {

        // Sends the current paymentTypeId and cityId, which is why applyCity sets both before
        // calling this.
        ApiClient.getInstance(context).getCalculateRate(paymentTypeId, cityId, new RateLoadCallback(this));

    }

    private void loadPaymentTypes(City city) {
        // The City object goes to the callback together with the request, so it is still available
        // when the payment types arrive.
        ApiClient.getInstance(context).getPaymentType(city.getCityId(), new PaymentTypeLoadCallback(this, city));
    }

    /**
     * Resets both inputs and the total to 0 so figures from the previous city are not shown next
     * to the new rates.
     */
    final void applyCity(City city, PaymentType paymentType) {
        cityText.setText(city.getName());
        paymentTypeText.setText(paymentType.getName());
        cityId = city.getCityId();
        paymentTypeId = paymentType.getId();
        countInput.setText("");
        fundBaseInput.setText("");
        personAllText.setText("0");
        loadRates();
    }

    private void showResult(List<CalculatorRate> calculatorRateList) {
        // The first call inflates the popup and binds the adapter; later calls only refresh the
        // list. This method never shows resultPopup itself.
        if (resultAdapter == null) {
            resultAdapter = new CalculateResultAdapter(context);
            View root = LayoutInflater.from(context).inflate(R.layout.pop_calculator_result, null);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            resultPopup = new PopupWindow(root, -1, -2);
            resultPopup.setOutsideTouchable(true);
            resultPopup.setFocusable(true);
            resultPopup.setAnimationStyle(R.style.AnimationFade);
            // A transparent background drawable is set so that outside touches dismiss the popup
            // on older platforms.
            ColorDrawable cd = new ColorDrawable(0x00000000);
            resultPopup.setBackgroundDrawable(cd);
            ListView resultListView = (ListView) root.findViewById(R.id.lv_calculator_result);
            resultListView.setAdapter(resultAdapter);
            resultAdapter.refresh(calculatorRateList);
            ((TextView) root.findViewById(R.id.btn_close)).setOnClickListener(new ResultCloseListener(this));
        } else {
            resultAdapter.refresh(calculatorRateList);
        }

    }

    final void calculate() {
        String countStr = countInput.getText().toString();
        String fundBaseStr = fundBaseInput.getText().toString();
        // An empty base shows a toast and stops before any parsing.
        if (TextUtils.isEmpty(countStr)) {
            showToast("\u8bf7\u8f93\u5165\u793e\u4fdd\u57fa\u6570\uff01");
        } else {
            // If either range has not arrived yet, the method returns without any message.
            if (socialSecurityBase == null || fundBaseRange == null) {
                return;
            }
            // Integer.valueOf throws NumberFormatException for text that does not fit an int, for
            // example digits above Integer.MAX_VALUE.
            socialSecurityCount = Integer.valueOf(countStr);
            // Both bounds are inclusive: with min 2000 and max 20000, both 2000 and 20000 pass,
            // while 1999 shows a toast.
            if (socialSecurityCount < socialSecurityBase.getMin() || socialSecurityCount > socialSecurityBase.getMax()) {
                showToast("\u8f93\u5165\u7684\u793e\u4fdd\u57fa\u6570\u4e0d\u5728\u8303\u56f4\u5185\uff01");
            } else {
                if (TextUtils.isEmpty(fundBaseStr)) {
                    // Example: with a range of 1000 to 5000, an input of 800 fails the check below
                    // and is not 0, so a toast shows; an empty field becomes 0 and goes straight
                    // on to the request.
                    fundCount = 0;
                } else {
                    fundCount = Integer.valueOf(fundBaseStr);
                }

                // A fund base of 0 means no housing fund and skips the range check.
                if (!(fundCount >= fundBaseRange.getMin() && fundCount <= fundBaseRange.getMax()) && fundCount != 0) {
                    showToast("\u8f93\u5165\u7684\u516c\u57fa\u91d1\u57fa\u6570\u4e0d\u5728\u8303\u56f4\u5185\uff01");
                } else {
                    calculatedCount = socialSecurityCount;

                    // The inherited loading flag drops a second tap while a calculation is
                    // pending, without any feedback to the user.
                    if (!loading) {
                        loadingDialog.show();
                        loading = true;
                        ApiClient.getInstance(context).doCalculate(socialSecurityCount, fundCount, paymentTypeId, cityId, new CalculateCallback(this));
                    }
                }
            }
        }
    }

    final void showPaymentTypes(List<PaymentType> paymentTypes) {
        // Uses the same lazy pattern as showResult; item taps go to PaymentTypeItemClickListener,
        // and this method never shows the popup.
        if (paymentTypeAdapter == null) {
            paymentTypeAdapter = new PaymentTypeAdapter(context);
            View root = LayoutInflater.from(context).inflate(R.layout.pop_payment_type_select, null);
            paymentTypePopup = new PopupWindow(root, -1, -2);
            paymentTypePopup.setOutsideTouchable(true);
            paymentTypePopup.setFocusable(true);
            paymentTypePopup.setAnimationStyle(R.style.AnimationFade);
            ColorDrawable cd = new ColorDrawable(0x00000000);
            paymentTypePopup.setBackgroundDrawable(cd);
            ListView paymentTypeListView = (ListView) root.findViewById(R.id.lv_payment_type);
            paymentTypeListView.setAdapter(paymentTypeAdapter);
            paymentTypeListView.setOnItemClickListener(new PaymentTypeItemClickListener(this));
            paymentTypeAdapter.refresh(paymentTypes);
            ((TextView) root.findViewById(R.id.btn_close)).setOnClickListener(new PaymentTypeCloseListener(this));
        } else {
            paymentTypeAdapter.refresh(paymentTypes);
        }

    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        TitleBar titleBar = (TitleBar) findViewById(R.id.v_title);
        titleBar.setTitle("\u793e\u4fdd\u8ba1\u7b97\u5668");
        // Replaces the inherited loadingDialog for this screen, so the show() call in calculate
        // displays this dialog.
        loadingDialog = AppUtils.createLoadingDialog(context, "\u8ba1\u7b97\u4e2d..");
        ssCntText = (TextView) findViewById(R.id.tv_ss_cnt);
        fundCntText = (TextView) findViewById(R.id.tv_fund_cnt);
        totalCntText = (TextView) findViewById(R.id.tv_total_cnt);
        ListView rateList = (ListView) findViewById(R.id.lv_rates);
        rateAdapter = new CalculateRateAdapter(context);
        rateList.setAdapter(rateAdapter);
        findViewById(R.id.btn_calculate).setOnClickListener(new CalculateClickListener(this));
        findViewById(R.id.btn_do_self_service).setOnClickListener(new SelfServiceClickListener(this));
        findViewById(R.id.btn_rate).setOnClickListener(new RateClickListener(this));
        findViewById(R.id.ll_city_select).setOnClickListener(new CityClickListener(this));
        findViewById(R.id.ll_payment_type_select).setOnClickListener(new PaymentTypeClickListener(this));
        countInput = (EditText) findViewById(R.id.et_count);
        fundBaseInput = (EditText) findViewById(R.id.et_fund_base);
        cityText = (TextView) findViewById(R.id.tv_city_title);
        paymentTypeText = (TextView) findViewById(R.id.tv_payment_type);
        personAllText = (TextView) findViewById(R.id.tv_person_all);
        titleBar.setRightButton(R.drawable.ic_title_share, new ShareClickListener(this));

        // If the city list or the application's current city is null, onCreate stops here: no
        // payment types load and cityPopup stays null.
        final List<City> cities = CityUtil.getCalculatorCity();
        if (cities == null || MApplication.currentCity == null) {
            return;
        }
        LogUtil.log("cities size :" + cities.size());
        // Only the first city whose id matches the current city triggers loadPaymentTypes; if none
        // matches, nothing loads and cityText keeps its layout text.
        for (City city : cities) {
            if (city.getCityId() == MApplication.currentCity.getCityId()) {
                loadPaymentTypes(city);
                cityText.setText(city.getName());
                break;
            }
        }
        CitySelectHelper cityHelper = new CitySelectHelper(context);
        // The popup covers the full city list, and CityCallback receives that same list.
        cityPopup = cityHelper.setCityHelper(cities, new CityCallback(this, cities));


    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onResume(this);
    }
}
