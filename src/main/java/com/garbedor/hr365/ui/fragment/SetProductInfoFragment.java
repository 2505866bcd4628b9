/*
 * Collects the insurance choices for a self-service order: payment type, contribution base, number
 * of months, start month and whether to include the housing fund. It recomputes the fee breakdown
 * each time one of them changes. Payment type and month choices arrive as EventBus events after
 * separate activities are launched. A new payment type loads base ranges and rates from DataApi,
 * and a new month choice looks up luck money; both end in recalculate. recalculate fills
 * orderResults for the list adapter and the total labels. submitOrder validates the input, copies
 * everything into serviceData through fillOrderData and posts it on EventBus.
 */
package com.garbedor.hr365.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garbedor.hr365.BaseFragment;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.ChargeInfoAdapter;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.api.BaseApiRequest;
import com.garbedor.hr365.entity.CalculateBase;
import com.garbedor.hr365.entity.CalculatorRate;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.GetCalculateRateResult;
import com.garbedor.hr365.entity.LuckMoney;
import com.garbedor.hr365.entity.OrderResult;
import com.garbedor.hr365.entity.Option;
import com.garbedor.hr365.entity.SelectMonth;
import com.garbedor.hr365.entity.SelfServiceData;
import com.garbedor.hr365.ui.BrowserActivity;
import com.garbedor.hr365.ui.PaymentTypeActivity;
import com.garbedor.hr365.ui.SelectMonthsActivity;
import com.garbedor.hr365.ui.SelfServiceStepsActivity;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * 选择参保信息
 */
public class SetProductInfoFragment extends BaseFragment implements View.OnClickListener{
    /**
     * First base range from the last rate response; recalculate and submitOrder check the entered
     * base against its min and max.
     */
    CalculateBase calculateBase;
    TextView buyTypeText,ssFreeText,manageFreeText,manageFreeTotalText;
    EditText ssBaseEdit;
    TextView allPayText,buyMonthsText,startMonthText,luckMoneyText;
    CheckBox minBaseCheckBox;
    TextView createOrderButton;
    RadioButton nowRadio,nextRadio,yesRadio;
    RadioGroup monthRadioGroup;
    /**
     * Host activity, taken from getActivity() in onCreateView or onResume; its serviceData
     * supplies the city and customer.
     */
    SelfServiceStepsActivity stepsActivity;
    /**
     * Payment type from the latest Option event; recalculate, submitOrder and fillOrderData all
     * need it set first.
     */
    Option paymentType;
    /**
     * Month package from the latest SelectMonth event; its month count multiplies every monthly
     * charge and its charge is the monthly management fee.
     */
    SelectMonth selectedMonth;
    City city;
    ChargeInfoAdapter chargeAdapter;
    LuckMoney luckMoney;
    /** 缴费类型列表 */
    String paymentTypesListStr;
    String monthsListStr;
    /**
     * Order data built up here and posted on EventBus by submitOrder; its code is set to 3 in
     * onCreateView.
     */
    SelfServiceData serviceData = new SelfServiceData();
    /** 费用对象 */
    OrderResult socialInsuranceResult = new OrderResult("社保费"),
            providentFundResult = new OrderResult("公积金"),
            serviceFeeResult = new OrderResult("服务费");
    /**
     * Rows shown by chargeAdapter: the three summary results at creation, then one row per social
     * insurance item plus the fund row after each full recalculation.
     */
    List<OrderResult> orderResults = new ArrayList<OrderResult>();
    /**
     * Start month (1-12) and year set by updateStartMonth and copied into serviceData by
     * fillOrderData.
     */
    int startMonth,startYear;
    View rightGoView;
    /** 选择缴费类型布局 */
    View buyTypeSelectLayout;
    /** 社保基数范围列表 */
    List<CalculateBase> calculateBases;
    /** 缴费比例列表 */
    List<CalculatorRate> calculatorRates;

    /**
     * Set just before SelectMonthsActivity is launched, so that onEvent(SelectMonth) only handles
     * a month chosen from this screen.
     */
    private boolean pendingMonthSelect = false;
    /** 重新计算费用 */
    final void recalculate(){
        // Returns with nothing changed until a month, a payment type and the rate list are all
        // loaded.
        if(selectedMonth==null || paymentType==null || calculatorRates==null)return;
        String baseStr = ssBaseEdit.getText().toString();
        if(TextUtils.isEmpty(baseStr))return;
        // The list is cleared before the base range check, so an out-of-range base empties
        // orderResults while the adapter and totals keep their last values.
        orderResults.clear();
        // Integer.valueOf throws NumberFormatException on text that is not a whole number that
        // fits in an int.
        int base = Integer.valueOf(baseStr);
        if(base<calculateBase.getMin() || base>calculateBase.getMax())return;
        //社保
        double ssFree=0;
        // First pass covers every rate except type 6. Each rate is paired with each base entry of
        // the same type and adds one row per match.
        for(CalculatorRate calculatorRate:calculatorRates){
            if(calculatorRate.getType()==6)//公积金单独计算
                continue;
            for(CalculateBase cBase:calculateBases){
                if(calculatorRate.getType()==cBase.getType()){
                    double targetBase = base;
                    // A base outside the entry's range is clamped to that range before the company
                    // and personal ratios are applied. Example: base 30000 with max 20000 and
                    // ratios 0.16 + 0.08 gives 20000 × 0.24 = 4800.
                    if(targetBase>cBase.getMax()){
                        targetBase = cBase.getMax()*(calculatorRate.getCompanyVal()+calculatorRate.getPersonalVal());
                    }else if(targetBase<cBase.getMin()){
                        targetBase=cBase.getMin()*(calculatorRate.getCompanyVal()+calculatorRate.getPersonalVal());
                    }else{
                        targetBase*=(calculatorRate.getCompanyVal()+calculatorRate.getPersonalVal());
                    }
                    // The fixed company and personal amounts are added, then the sum is rounded to
                    // two decimals by formatting with Locale.US and parsing back. Locale.US keeps
                    // the decimal separator a dot. Example: 1200 + 5 + 0 gives 1205.00.
                    targetBase = Double.parseDouble(String.format(Locale.US, "%.2f", targetBase+calculatorRate.getCompanyN()+calculatorRate.getPersonalN()));
                    OrderResult orderResult = new OrderResult(calculatorRate.getTitle());
                    orderResult.setMonthCharge(targetBase);
                    // Example: 1205.00 per month over a 3-month package gives a total of 3615.00.
                    orderResult.setTotalCharge(targetBase * selectedMonth.getMonthCnt());
                    orderResults.add(orderResult);
                    // Monthly social insurance sum, before the month count is applied.
                    ssFree+=targetBase;
                }
            }
        }
        //公积金
        double pfFree=0;
        // Second pass applies the same clamping and rounding to type 6 (housing fund) only. The
        // fund adds to pfFree and does not get its own per-item row.
        for(CalculatorRate calculatorRate:calculatorRates){
            if(calculatorRate.getType()!=6)//单独计算公积金
                continue;
            for(CalculateBase cBase:calculateBases){//单独计算公积金
                if(calculatorRate.getType()==cBase.getType()) {
                    double targetBase = base;
                    if (targetBase > cBase.getMax()) {
                        targetBase = cBase.getMax() * (calculatorRate.getCompanyVal() + calculatorRate.getPersonalVal());
                    } else if (targetBase < cBase.getMin()) {
                        targetBase = cBase.getMin() * (calculatorRate.getCompanyVal() + calculatorRate.getPersonalVal());
                    } else {
                        targetBase *= (calculatorRate.getCompanyVal() + calculatorRate.getPersonalVal());
                    }
                    targetBase = Double.parseDouble(String.format(Locale.US, "%.2f", targetBase+calculatorRate.getCompanyN()+calculatorRate.getPersonalN()));
                    pfFree+=targetBase;
                }
            }
        }
        socialInsuranceResult.setTitle("社保费");
        socialInsuranceResult.setMonthCharge(ssFree);
        socialInsuranceResult.setTotalCharge(ssFree * selectedMonth.getMonthCnt());
        providentFundResult.setTitle("公积金");
        // The fund counts only when the yes radio is checked; otherwise its charges are zero, so
        // the totals drop it.
        if(yesRadio.isChecked()){
            providentFundResult.setMonthCharge(pfFree);
            providentFundResult.setTotalCharge(pfFree * selectedMonth.getMonthCnt());
        }else{
            providentFundResult.setMonthCharge(0);
            providentFundResult.setTotalCharge(0);
        }
        serviceFeeResult.setTitle("管理费");
        serviceFeeResult.setMonthCharge(selectedMonth.getCharge());
        serviceFeeResult.setTotalCharge(selectedMonth.getCharge() * selectedMonth.getMonthCnt());
        // Only the fund row is added after the per-item social insurance rows. The social
        // insurance and service fee summaries feed the totals below but are not shown as rows.
        orderResults.add(providentFundResult);
        chargeAdapter.refresh(orderResults);
        // Grand total is social insurance, fund and management fee over all months. The
        // social-plus-fund figure without the fee is kept separately for its own label.
        double totalFree = socialInsuranceResult.getTotalCharge()+providentFundResult.getTotalCharge() +serviceFeeResult.getTotalCharge();
        double targetFree = socialInsuranceResult.getTotalCharge()+providentFundResult.getTotalCharge();
        //如果有红包了
        if(luckMoney!=null){
            // The luck money amount is taken off the grand total only. ssFreeText, which
            // fillOrderData later parses, still shows the full social-plus-fund amount.
            totalFree-=luckMoney.getAmount();
        }
        ssFreeText.setText(AppUtils.getFormatDouble(targetFree));
        allPayText.setText(AppUtils.getFormatDouble(totalFree));
    }

    /** 加载参保类型 */
    private void loadPaymentTypes(City city){
        // Joins the ids of the returned options into a comma-separated string. The string is
        // passed to PaymentTypeActivity; an empty or null result leaves it unset, so the type
        // picker will not open.
        DataApi.getInstance(context).getOptionList(city.getCityId(),new BaseApiRequest.OnResultListener<List<Option>>() {
            @Override
            public boolean onResult(List<Option> result) {
                if(result!=null && !result.isEmpty()){
                    StringBuilder stringBuilder = new StringBuilder();
                    for(Option type:result){
                        if(stringBuilder.length()==0)
                            stringBuilder.append(type.getId());
                        else
                            stringBuilder.append(",").append(type.getId());
                    }
                    paymentTypesListStr = stringBuilder.toString();
                }
                return false;
            }

            @Override
            public boolean onError(String error) {
                // Errors are shown as a toast and paymentTypesListStr stays unset.
                showToast(error);
                return true;
            }
        });
    }

    /**
     * isNow true shows the radio pair for this month and next month. false hides it and shows a
     * single label for next month. Both branches overwrite startYear and startMonth.
     */
    private void updateStartMonth(boolean isNow){
        if(isNow){
            monthRadioGroup.setVisibility(View.VISIBLE);
            startMonthText.setVisibility(View.GONE);
            Calendar calendar = Calendar.getInstance();
            startYear = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so adding 1 gives the calendar month 1-12.
            startMonth = calendar.get(Calendar.MONTH)+1;
            Logger.log("Month is :"+calendar.get(Calendar.MONTH));
            if(startMonth==13){
                startYear+=1;
                startMonth=1;
            }
            nowRadio.setText(startYear+"年"+startMonth+"月");
            // Next month wraps December to January of the next year: December 2024 gives 2025年1月.
            int month=startMonth+1,year=startYear;
            if(month==13){
                year++;
                month=1;
            }
            nextRadio.setText(year+"年"+month+"月");
        }else{
            monthRadioGroup.setVisibility(View.GONE);
            startMonthText.setVisibility(View.VISIBLE);
            Calendar calendar = Calendar.getInstance();
            Logger.log("Month is :"+calendar.get(Calendar.MONTH));
            startYear = calendar.get(Calendar.YEAR);
            // Adding 2 to the zero-based month gives next month's number. December (11) gives 13,
            // which wraps to January of the next year.
            startMonth = calendar.get(Calendar.MONTH)+2;
            if(startMonth==13){
                startYear+=1;
                startMonth=1;
            }
            startMonthText.setText(startYear+"年"+startMonth+"月");
        }
    }

    /** 加载计算费用的参数 */
    final void loadCalculateRates(){
        if(paymentType!=null){
            // Needs city, which onCreateView takes from the host activity before this can run.
            DataApi.getInstance(context).getCalculateRate(paymentType.getId(),city.getCityId(),new BaseApiRequest.OnResultListener<GetCalculateRateResult>() {
                @Override
                public boolean onResult(GetCalculateRateResult result) {
                    if(result!=null){
                        // Prefills the base field with the first range's minimum. The field's text
                        // watcher calls recalculate before the fields below are replaced, so the
                        // previous rates still apply at that moment.
                        ssBaseEdit.setText(result.getCalculateBase().get(0).getMin()+"");
                        calculateBase = result.getCalculateBase().get(0);
                        calculateBases = result.getCalculateBase();
                        calculatorRates = result.getCalculatorRate();
                        // Recalculates again with the new base ranges and rates.
                        recalculate();
                    }
                    return false;
                }

                @Override
                public boolean onError(String error) {
                    showToast(error);
                    return true;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_customer_service: //打开客服页面
                BrowserActivity.startBrowser(Urls.serviceUrl, context);
                break;
            case R.id.btn_create_order://提交订单
                submitOrder();
                break;
            case R.id.btn_charge_help: //打开费用明细帮助
            case R.id.btn_customer_info_help://打开客户信息帮助
                BrowserActivity.startBrowser(Urls.helpUrl, context);
                break;
            // The type picker opens only after loadPaymentTypes has filled the id list, and it
            // receives the current type's id when one is set.
            case R.id.ll_buy_type_select: {
                if (!TextUtils.isEmpty(paymentTypesListStr)) {
                    Intent intent = new Intent(context, PaymentTypeActivity.class);
                    intent.putExtra("list_str", paymentTypesListStr);
                    if(paymentType!=null)
                        intent.putExtra("id", paymentType.getId());
                    startActivity(intent);
                }
            }
                break;
            case R.id.ll_buy_months:
                if (!TextUtils.isEmpty(monthsListStr)) {
                    Intent intent = new Intent(context, SelectMonthsActivity.class);
                    intent.putExtra("list_str", monthsListStr);
                    if(selectedMonth!=null)
                        intent.putExtra("id",selectedMonth.getId());
                    // Lets the next SelectMonth event through; see onEvent(SelectMonth).
                    pendingMonthSelect = true;
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_product, container, false);
        serviceData.setCode(3);
        buyTypeText=(TextView) view.findViewById(R.id.tv_buy_type);
        luckMoneyText=(TextView) view.findViewById(R.id.tv_luck_money);
        rightGoView = view.findViewById(R.id.v_right_go);
        ssFreeText=(TextView) view.findViewById(R.id.tv_ss_free);
        manageFreeText=(TextView) view.findViewById(R.id.tv_manage_free);
        manageFreeTotalText=(TextView) view.findViewById(R.id.tv_manage_free_total);
        allPayText=(TextView) view.findViewById(R.id.tv_all_pay);
        buyMonthsText=(TextView) view.findViewById(R.id.tv_buy_months);
        monthRadioGroup=(RadioGroup) view.findViewById(R.id.rg_select_month);
        startMonthText=(TextView) view.findViewById(R.id.tv_start_month);
        ssBaseEdit=(EditText) view.findViewById(R.id.et_ss_base);
        // Each keystroke in the base field calls recalculate, which does nothing while the text is
        // empty or out of range.
        ssBaseEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                recalculate();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        buyTypeSelectLayout=view.findViewById(R.id.ll_buy_type_select);
        buyTypeSelectLayout.setOnClickListener(this);
        view.findViewById(R.id.ll_buy_months).setOnClickListener(this);
        view.findViewById(R.id.ll_start_month_select).setOnClickListener(this);
        view.findViewById(R.id.btn_customer_info_help).setOnClickListener(this);
        view.findViewById(R.id.btn_charge_help).setOnClickListener(this);
        view.findViewById(R.id.btn_customer_service).setOnClickListener(this);
        createOrderButton = (TextView)view.findViewById(R.id.btn_create_order);
        createOrderButton.setOnClickListener(this);
        yesRadio = (RadioButton) view.findViewById(R.id.rb_yes);
        RadioButton noRadio = (RadioButton) view.findViewById(R.id.rb_no);
        // Recalculates whenever yesRadio becomes checked or unchecked.
        yesRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                recalculate();
            }
        });
        nowRadio = (RadioButton) view.findViewById(R.id.rb_now);
        nextRadio = (RadioButton) view.findViewById(R.id.rb_next);
        nowRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //每次都重新计算月份
                updateStartMonth(isChecked);
            }
        });
        // The host activity is cast to SelfServiceStepsActivity; this fragment expects to be
        // attached to that activity.
        if(stepsActivity==null){
            stepsActivity = (SelfServiceStepsActivity) getActivity();
            city = stepsActivity.serviceData.getCity();
        }
        ListView chargeInfo = (ListView)view.findViewById(R.id.lv_charge_info);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chargeInfo.getLayoutParams();
        // Fixes the fee list at 220dp high.
        layoutParams.height= AppUtils.dip2px(context,220);
        chargeInfo.setLayoutParams(layoutParams);
        chargeAdapter = new ChargeInfoAdapter(context);
        // Seeds the list with the three summary results so it is filled before the first
        // recalculation.
        orderResults.add(socialInsuranceResult);
        orderResults.add(providentFundResult);
        orderResults.add(serviceFeeResult);
        chargeInfo.setAdapter(chargeAdapter);
        chargeAdapter.refresh(orderResults);
        minBaseCheckBox = (CheckBox)view.findViewById(R.id.cb_min_base);
        // Checking the box locks the base field to the range minimum. Setting the text also
        // triggers the text watcher, so recalculate can run twice.
        minBaseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ssBaseEdit.setEnabled(!isChecked);
                if(isChecked && calculateBase!=null)
                    ssBaseEdit.setText(calculateBase.getMin()+"");
                recalculate();
            }
        });
        ((CheckBox)view.findViewById(R.id.cb_agree_service)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Submitting is enabled only while the service agreement box is checked.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                createOrderButton.setEnabled(isChecked);
            }
        });
        // Starts the payment type load as soon as the view exists.
        loadPaymentTypes(city);
        return view;
    }

    /** 提交订单信息 */
    private void submitOrder(){
        // Each validation failure shows a toast and stops submission before anything is posted.
        if(paymentType==null){
            showToast("请选择参保类型");
            return;
        }
        String baseStr = ssBaseEdit.getText().toString();
        if(TextUtils.isEmpty(baseStr)){
            showToast("请填写社保基数");
            return;
        }
        int base = Integer.valueOf(baseStr);
        // A null calculateBase means rates never loaded, so any base is rejected.
        if(calculateBase==null || base<calculateBase.getMin() || base>calculateBase.getMax()){
            showToast("社保基数不在范围内");
            return;
        }
        if(selectedMonth==null){
            showToast("请选择缴纳月数");
            return;
        }
        // The button stays disabled after posting; only toggling the agreement box enables it
        // again.
        createOrderButton.setEnabled(false);
        fillOrderData();
        EventBus.getDefault().post(serviceData);
    }

    /** 填充订单数据 */
    final void fillOrderData(){
        // An empty base becomes 0 instead of failing, because this method reads the field without
        // validating it.
        String baseStr = ssBaseEdit.getText().toString();
        int base;
        if(TextUtils.isEmpty(baseStr))base=0;
        else base = Integer.valueOf(baseStr);
        // City and customer are copied from the host activity's data when that activity is known.
        if(stepsActivity!=null) {
            serviceData.setCity(stepsActivity.serviceData.getCity());
            serviceData.setCustomer(stepsActivity.serviceData.getCustomer());
        }
        if(luckMoney!=null){
            serviceData.setDeduction(luckMoney.getAmount());
        }
        // Dereferences paymentType and selectedMonth, so callers must have checked both, as
        // submitOrder does.
        serviceData.setPaymentTypeId(paymentType.getId());
        serviceData.setIncome(base);
        serviceData.setStartYear(startYear);
        serviceData.setStartMonth(startMonth);
        serviceData.setHasFund(yesRadio.isChecked());
        serviceData.setServiceChargeId(selectedMonth.getId());
        // Parses the displayed social-plus-fund total, so the label must hold a plain number.
        serviceData.setTotalCharge(Double.valueOf(ssFreeText.getText().toString()));
        double f = 0;
        if(yesRadio.isChecked()){
            // Fund base is the entered base clamped to the type 6 range, or 0 when the fund is not
            // chosen. Example: base 3000 with range 4000-20000 gives 4000.
            for(CalculateBase cBase:calculateBases){//单独计算公积金
                if(6==cBase.getType()){
                    if (base > cBase.getMax()) {
                        f = cBase.getMax();
                    }else if (base < cBase.getMin()) {
                        f = cBase.getMin();
                    }else f = base;
                }
            }
        }
        serviceData.setFund(f);
        serviceData.setPreMonth(selectedMonth.getCharge());
        serviceData.setTotalSS(socialInsuranceResult.getTotalCharge());
        serviceData.setTotalServiceCharge(serviceFeeResult.getTotalCharge());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers for the Option and SelectMonth events only once; the registration lasts until
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** 获得了参保类型 */
    public void onEvent(Option paymentType){
        // Ignores an event with the same id as the current type, so rates are reloaded only on a
        // real change.
        if(this.paymentType ==null || this.paymentType.getId()!=paymentType.getId()){
            buyTypeText.setText(paymentType.getName());
            this.paymentType = paymentType;
            loadCalculateRates();
        }
    }

    /** 缴费月数选择完成 */
    public void onEvent(SelectMonth selectMonth){
        // Drops month events not requested from this screen.
        if(!pendingMonthSelect)
            return;
        // A repeat of the current month id changes nothing and leaves pendingMonthSelect set.
        if(this.selectedMonth ==null || this.selectedMonth.getId()!=selectMonth.getId()){
            buyMonthsText.setText(selectMonth.getMonthDesc());
            manageFreeText.setText(selectMonth.getScDesc());
            manageFreeTotalText.setText(AppUtils.getFormatDouble(selectMonth.getTotalCharge()));
            manageFreeText.setVisibility(View.VISIBLE);
            this.selectedMonth = selectMonth;
            serviceData.setServiceChargeId(this.selectedMonth.getId());
            recalculate();
            // Luck money is looked up with the post data of serviceData after the new service
            // charge id has been stored.
            loadLuckMoney();
            pendingMonthSelect=false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsEvents.onPageEnd(context, "fragment_create_order_set_product_info");
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEvents.onPageStart(context, "fragment_create_order_set_product_info");
        // Fills stepsActivity again in case the fragment was resumed without onCreateView setting
        // it.
        if(stepsActivity==null){
            stepsActivity = (SelfServiceStepsActivity) getActivity();
        }
    }

    /** 加载红包 */
    final void loadLuckMoney(){
        // A non-null result is stored, shown in the luck money label and subtracted from the total
        // by recalculate.
        DataApi.getInstance(context).getOrderLuckMoneyAmount(serviceData.getOrderPostData(),new BaseApiRequest.OnResultListener<LuckMoney>() {
            @Override
            public boolean onResult(LuckMoney result) {
                if(result!=null){
                    luckMoney = result;
                    luckMoneyText.setText(getString(R.string.format_luck_money, String.valueOf(result.getAmount())));
                    recalculate();
                    return false;
                }
                return false;
            }

            @Override
            public boolean onError(String error) {
                // Errors are ignored without a toast, and any earlier luckMoney stays in place.
                return false;
            }
        });
    }
}
