/*
 * Lets the user pick a span of months for a self-service order with no product set, priced from
 * payment options loaded for the city held by SelfServiceStepsActivity. loadPaymentTypes fetches
 * the options, stores them as monthList and on serviceData, and calls initRangeBar, which sets up
 * the month range bar and its listener. Each range change goes through showSelectedRange, which
 * picks the option whose month count matches the span and updates startMonth. submitOrder copies
 * the chosen option, the remark, and the start month and year into serviceData and posts it on
 * EventBus, while a RefreshEvent with code 7 reloads options for the activity's current city.
 */
package com.garbedor.hr365.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.BaseFragment;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.core.MyJsonResponeHandler;
import com.garbedor.hr365.entity.BaseJsonObj;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.SelectMonth;
import com.garbedor.hr365.entity.SelfServiceData;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.BrowserActivity;
import com.garbedor.hr365.ui.SelfServiceStepsActivity;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.Logger;
import com.garbedor.widget.rangebar.RangeBar;

import java.util.Calendar;
import java.util.List;

import de.greenrobot.event.EventBus;

public class NoSetProductInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Payload posted by submitOrder; onCreateView sets its code to 3, and the other fields are
     * filled as the user chooses.
     */
    SelfServiceData serviceData = new SelfServiceData();
    City selectedCity;
    SelfServiceStepsActivity selfServiceActivity;

    RangeBar rangeBar;
    TextView monthsText;
    TextView totalChargeText;
    /**
     * Option whose monthCnt equals the current span length; while it is null, submitOrder refuses
     * to post.
     */
    SelectMonth selectedMonth;
    List<SelectMonth> monthList;
    Calendar calendar = Calendar.getInstance();
    /**
     * startYear is the year the bar starts in. startMonth first holds the first tick, then
     * showSelectedRange overwrites it with the left pin's month, from 1 to 12.
     */
    int startYear, startMonth;
    TextView createOrderButton;
    EditText remarkInput;
    String extraText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_no_product_create_order, container, false);
        serviceData.setCode(3);

        monthsText = (TextView) rootView.findViewById(R.id.tv_buy_months);
        totalChargeText = (TextView) rootView.findViewById(R.id.tv_manage_free_total);
        rangeBar = (RangeBar) rootView.findViewById(R.id.rangebar);
        remarkInput = (EditText) rootView.findViewById(R.id.et_remark);

        rootView.findViewById(R.id.btn_customer_service).setOnClickListener(this);
        rootView.findViewById(R.id.v_manage_free).setOnClickListener(this);
        rootView.findViewById(R.id.v_select_month).setOnClickListener(this);
        createOrderButton = (TextView) rootView.findViewById(R.id.btn_create_order);
        createOrderButton.setOnClickListener(this);



        ((CheckBox) rootView.findViewById(R.id.cb_agree_service)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    createOrderButton.setEnabled(true);
                } else {
                    createOrderButton.setEnabled(false);
                }
            }
        });


        return rootView;
    }

    private void submitOrder() {

        // Rejects a submit before any span has matched an option, and rejects remarks longer than
        // 50 characters; exactly 50 passes.
        if (selectedMonth == null) {
            showToast("请选择缴纳月数");
            return;
        }

        if (remarkInput.getText().toString().length() > 50) {
            showToast("备注字数需要不超过50个字");
            return;
        }

        String content = remarkInput.getText().toString();
        serviceData.setServiceChargeId(selectedMonth.getId());
        serviceData.setPreMonth(selectedMonth.getCharge());
        serviceData.setRemark(content);
        serviceData.setStartMonth(startMonth);
        // The left pin value is a month tick counted from January of startYear, so ticks 1 to 12
        // stay in startYear and ticks 13 to 24 roll into the next year; for example, tick 13 gives
        // (13 - 1) / 12 = 1, so startYear + 1.
        int leftTick = Integer.valueOf(rangeBar.getPinValue(rangeBar.getLeftIndex()));
        serviceData.setStartYear(startYear + (leftTick - 1) / 12);
        createOrderButton.setEnabled(false);
        // Subscribers receive this serviceData object itself, filled with the values set above.
        EventBus.getDefault().post(serviceData);
    }

    /**
     * Both arguments are pin values (month ticks), not bar indexes, and range counts both ends.
     * Month labels wrap with % 12, where 0 means December. Example with ticks 11 and 14: range is
     * 4, startMonth becomes 11, and the right month is 14 % 12 = 2; because 14 > 12 the text reads
     * YY年11月~ZZ年2月，共4个月, where YY and ZZ are the last two digits of startYear and the next year.
     */
    final void showSelectedRange(int leftIndex, int rightIndex) {

        int range = rightIndex - leftIndex + 1;
        if (monthList != null) {
            // If several options share the month count, the last one wins; if none matches,
            // selectedMonth keeps its earlier value.
            for (SelectMonth sm : monthList) {
                if (sm.getMonthCnt() == range) {
                    selectedMonth = sm;
                    totalChargeText.setText(AppUtils.getFormatDouble(selectedMonth.getTotalCharge()));
                }
            }
        }

        String leftYear = "", rightYear = "";

        String rightYearTxt = "";
        String rightMonthTxt = rightIndex % 12 + "月";
        leftYear = "" + (startYear + (leftIndex - 1) / 12);
        String leftYearTxt = leftYear.substring(2, 4) + "年";
        startMonth = leftIndex % 12;
        if (startMonth == 0) {
            startMonth = 12;
        }
        Logger.log("post to sever month is : " + startMonth );
        if (rightIndex % 12 == 0) {
            rightMonthTxt = "12月";
        }

        // Year labels appear only when the span passes tick 12; otherwise both are empty and only
        // months are shown.
        if (rightIndex > 12) {
            rightYear = "" + (startYear + 1);
            rightYearTxt = rightYear.substring(2, 4) + "年";
        } else {
            leftYearTxt = "";
        }

        // A one-month span shows only the right-hand label and month.
        if (leftIndex == rightIndex) {
            monthsText.setText(rightYearTxt + rightMonthTxt + ",共1个月");
        } else {
            monthsText.setText(leftYearTxt + startMonth + "月~" + rightYearTxt + rightMonthTxt + "，共" + range + "个月");
        }
    }

    /**
     * Each successful load replaces monthList and re-runs initRangeBar, so the bar is reset for
     * the new city.
     */
    private void loadPaymentTypes(City city) {

        DataApi.getInstance(activity).getOptionList(city.getCityId(), new MyJsonResponeHandler<Object>(Object.class, activity, loadingDialog) {
            @Override
            public void onSuccess(int statusCode, BaseJsonObj<Object> response) {
                super.onSuccess(statusCode, response);
                if (response.isSuccess()) {

                    // Kept for the monthCnt lookup in showSelectedRange and also handed to
                    // serviceData. The data object carries them under "list".
                    monthList = JSON.parseArray(JSON.parseObject(response.getEntityJson()).getString("list"), SelectMonth.class);
                    serviceData.setPaymentTypes(monthList);

                    // The first option's month count picks the bar mode: 12 starts at the current
                    // month and 11 at the next month. An empty list or any other count falls back
                    // to the current month.
                    boolean initByMonth =false;
                    if (monthList.size() > 0) {
                        SelectMonth sm = monthList.get(0);
                        if (sm.getMonthCnt() == 12) {
                            initRangeBar(true);
                            initByMonth = true;
                        } else if (sm.getMonthCnt() == 11){
                            initRangeBar(false);
                            initByMonth = true;
                        }
                    }
                    if (!initByMonth) {
                        initRangeBar(true);
                    }


                } else {
                    showResponseError(response);
                }
            }
        });
    }

    /**
     * Calendar.MONTH is zero-based, so + 1 is the current month and + 2 the next one; in December
     * the next month becomes tick 13. The bar spans 13 ticks from the current month or 12 ticks
     * from the next, and setLeftCanPin receives the same flag.
     */
    private void initRangeBar(boolean canStartPin) {
        if (canStartPin) {
            startYear = calendar.get(Calendar.YEAR);
            startMonth = calendar.get(Calendar.MONTH) + 1;
        } else {
            Logger.log("Month is :" + calendar.get(Calendar.MONTH));
            startYear = calendar.get(Calendar.YEAR);
            startMonth = calendar.get(Calendar.MONTH) + 2;
        }

        rangeBar.setLeftCanPin(canStartPin);
        rangeBar.setTickStart(startMonth);
        if (canStartPin) {
            rangeBar.setTickEnd(startMonth + 12);
        } else {
            rangeBar.setTickEnd(startMonth + 11);
        }
        rangeBar.setBarWeight(9f);
        rangeBar.setTickHeight(15f);
        rangeBar.setTickInterval(1f);
        rangeBar.setSeekPinByIndex(2);
        rangeBar.setTickColor(Color.GRAY);
        rangeBar.setPinColor(getResources().getColor(R.color.pin_green));
        rangeBar.setConnectingLineColor(getResources().getColor(R.color.pin_green));

        // Pin indexes are converted to pin values before showSelectedRange is called, because that
        // method works in month ticks.
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                int leftValue = Integer.valueOf(rangeBar.getPinValue(leftPinIndex));
                int rightValue = Integer.valueOf(rangeBar.getPinValue(rightPinIndex));

                showSelectedRange(leftValue, rightValue);
            }
        });

        // Shows the initial span so the labels and selectedMonth match the bar before the user
        // drags it.
        int leftIndex = Integer.valueOf(rangeBar.getPinValue(rangeBar.getLeftIndex()));
        int rightIndex = Integer.valueOf(rangeBar.getPinValue(rangeBar.getRightIndex()));
        showSelectedRange(leftIndex, rightIndex);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_customer_service:
                BrowserActivity.startBrowser(Urls.serviceUrl, activity);
                break;
            case R.id.v_select_month:
                AppUtils.createTipDialog(activity, "选择时间", "时间线的起始月份为您当前可以缴纳社保的月份，由当地政策决定。拖动滑块可选择您需要购买几个月的社保。");

                break;
            case R.id.v_manage_free:
                AppUtils.createTipDialog(activity, "管理费", "我们帮您办理全国社保业务，社保费统筹交给社保基金，我们会收取您一定的管理费用。");

                break;
            case R.id.btn_create_order:

                submitOrder();

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEvents.onPageStart(activity, "fragment_create_order_set_no_product_info");
        // Runs once: the first resume caches the host activity and loads options if the activity
        // already has a city. Later resumes skip this step and rely on code 7 events.
        if (selfServiceActivity == null) {
            selfServiceActivity = (SelfServiceStepsActivity) getActivity();
            selectedCity = selfServiceActivity.serviceData.getCity();
            if (selectedCity != null) {
                loadPaymentTypes(selectedCity);
            }
        }
    }

    public void onEvent(RefreshEvent event) {
        // Acts only after onResume has cached the activity, and reloads for whatever city the
        // activity holds now.
        if (event.getCode() == 7) {
            if (selfServiceActivity != null) {
                selectedCity = selfServiceActivity.serviceData.getCity();
                loadPaymentTypes(selectedCity);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsEvents.onPageEnd(activity, "fragment_create_order_set_no_product_info");
    }
}
