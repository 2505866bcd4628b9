/*
 * Prices a self-service social insurance order. It loads the city's payment types and picks the
 * default one (or the first). It then fetches the rates and base limits for that type and
 * recomputes three charge rows and the totals whenever the base, the fund choice, the payment type
 * or the month package changes. Picks made in PaymentTypeActivity and SelectMonthsActivity come
 * back as PaymentType and SelectMonth events on EventBus. The order button validates the inputs,
 * copies everything into orderData through fillOrderData and posts orderData. recalculate does
 * nothing until selectedMonth, paymentType and rates are all set, which needs both network calls
 * and a month selection to have finished.
 */
package com.dravivex.hr.ui.fragment;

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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.R;
import com.dravivex.hr.BaseFragment;
import com.dravivex.hr.adapter.ChargeInfoAdapter;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.hr.api.HttpCallback;
import com.dravivex.hr.api.Response;
import com.dravivex.hr.entity.CalculateBase;
import com.dravivex.hr.entity.CalculatorRate;
import com.dravivex.hr.entity.City;
import com.dravivex.hr.entity.LuckMoney;
import com.dravivex.hr.entity.OrderResult;
import com.dravivex.hr.entity.PaymentType;
import com.dravivex.hr.entity.SelectMonth;
import com.dravivex.hr.entity.SelfServiceData;
import com.dravivex.hr.ui.BrowserActivity;
import com.dravivex.hr.ui.PaymentTypeActivity;
import com.dravivex.hr.ui.SelectMonthsActivity;
import com.dravivex.hr.ui.SelfServiceStepsActivity;
import com.dravivex.hr.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

public class SetProductInfoFragment extends BaseFragment implements View.OnClickListener{

    TextView buyTypeView;
    CheckBox minBaseCheck;
    PaymentType paymentType;
    /**
     * Overall allowed range for the entered base. recalculate leaves the figures unchanged for
     * values outside it, and createOrder rejects them with a message.
     */
    CalculateBase baseLimit;
    EditText socialBaseEdit;
    /**
     * Per-insurance-type min/max pairs. Each type's base is clamped into its own pair before its
     * rate is applied.
     */
    List<CalculateBase> calculateBases;
    ChargeInfoAdapter resultAdapter;
    TextView allPriceView;
    TextView allPayView;
    TextView buyMonthsView;
    TextView createOrderView;
    TextView startMonthView;
    RadioButton fundYesRadio;
    /**
     * Rates of type 6 are priced as the accumulation fund, and every other type as social
     * insurance.
     */
    List<CalculatorRate> rates;
    View buyTypeSelectView;
    TextView luckMoneyView;
    View rightArrowView;
    SelectMonth selectedMonth;
    LuckMoney luckMoney;
    /**
     * JSON of the loaded payment types, handed to PaymentTypeActivity. While it is empty, tapping
     * the type row does nothing.
     */
    String paymentTypeListStr;
    SelfServiceStepsActivity stepsActivity;
    City city;
    String monthsListStr;
    /**
     * Always holds the same three OrderResult instances. They are cleared and re-added on each
     * recalculation.
     */
    List<OrderResult> results = new ArrayList<OrderResult>();
    SelfServiceData orderData = new SelfServiceData();
    OrderResult socialInsurance = new OrderResult("社保费");
    OrderResult accumulationFund = new OrderResult("公积金");
    OrderResult serviceFee = new OrderResult("服务费");

    /**
     * Year and 1-based month on which coverage starts. They are set in onCreateView and copied
     * into orderData.
     */
    int startYear,startMonth;

    /**
     * Armed when the month picker opens. A SelectMonth event is applied only while it is set.
     */
    private boolean waitingMonthSelect = false;

    /**
     * For each rate of matching type, the base is clamped into that type's range and multiplied by
     * company plus personal rate, then the fixed amounts companyN plus personalN are added.
     * Example: base 5000 in range 3000–20000 with rates 0.16 and 0.08 gives 1200; a base of 25000
     * is clamped to 20000 and gives 4800.
     */
    final void recalculate(){
        int baseNum;
        // Missing prerequisites leave the previous figures on screen. The method is called from
        // listeners that can fire before the network data has arrived.
        if (selectedMonth == null || paymentType == null || rates == null){
            return;
        }
        String baseEditValue = socialBaseEdit.getText().toString();

        if (TextUtils.isEmpty(baseEditValue))return;
        results.clear();
        baseNum = Integer.valueOf(baseEditValue);
        if (baseNum < baseLimit.getMin() || baseNum > baseLimit.getMax()){
            return;
        }

        double socialInsuranceSum = 0;
        for (CalculatorRate rate : rates){
            if (rate.getType() != 6){
                for (CalculateBase base : calculateBases){
                    if (rate.getType() == base.getType()){
                        // the base is clamped to the limits of its insurance type
                        double p = rate.getCompany() + rate.getPersonal();
                        double result;
                        if (baseNum > base.getMax()){
                            result = base.getMax()*p;
                        }else if (baseNum < base.getMin()){
                            result = base.getMin()*p;
                        }else {
                            result = baseNum*p;
                        }
                        // Each rate's amount is rounded to cents before it is summed, so the total
                        // is a sum of rounded parts. Locale.US keeps the decimal point a '.',
                        // which parseDouble requires.
                        socialInsuranceSum += Double.parseDouble(String.format(Locale.US, "%.2f",
                                (result + rate.getCompanyN() + rate.getPersonalN())));
                    }
                }
            }
        }

        // Same pricing as above, restricted to the fund type 6.
        double accumulationFundSum = 0;
        for (CalculatorRate rate : rates){
            if (rate.getType() == 6){
                for (CalculateBase base : calculateBases){
                    if (rate.getType() == base.getType()){
                        double p = rate.getCompany() + rate.getPersonal();
                        double result;
                        if (baseNum > base.getMax()){
                            result = base.getMax()*p;
                        }else if (baseNum < base.getMin()){
                            result = base.getMin()*p;
                        }else {
                            result = baseNum*p;
                        }
                        accumulationFundSum += Double.parseDouble(String.format(Locale.US, "%.2f",
                                (result + rate.getCompanyN() + rate.getPersonalN())));
                    }
                }
            }
        }
        socialInsurance.setTitle("社保费");
        socialInsurance.setMonthCharge(socialInsuranceSum);
        // Totals are the monthly amount times the package's month count, for example 1200 × 6 =
        // 7200.
        socialInsurance.setTotalCharge(socialInsuranceSum * selectedMonth.getMonthCnt());
        accumulationFund.setTitle("公积金");
        // The fund is always computed but counts only while the yes radio is checked; otherwise
        // both of its charges are zero.
        if (fundYesRadio.isChecked()){
            accumulationFund.setMonthCharge(accumulationFundSum);
            accumulationFund.setTotalCharge(accumulationFundSum * selectedMonth.getMonthCnt());
        }else {
            accumulationFund.setMonthCharge(0);
            accumulationFund.setTotalCharge(0);
        }
        serviceFee.setTitle("服务费");
        // The service fee per month comes from the selected package, not from the rates.
        serviceFee.setMonthCharge(selectedMonth.getCharge());
        serviceFee.setTotalCharge(selectedMonth.getCharge() * selectedMonth.getMonthCnt());

        results.add(socialInsurance);
        results.add(accumulationFund);
        results.add(serviceFee);
        resultAdapter.refresh(results);
        double allPriceSum = socialInsurance.getTotalCharge()
                + accumulationFund.getTotalCharge() + serviceFee.getTotalCharge();
        // The luck money amount, once loaded, is subtracted only from the payable figure. Example:
        // a total of 7800 with 50 of luck money shows 7800.00 and 7750.00.
        double needPay = allPriceSum;
        if (luckMoney!=null) {
            needPay = allPriceSum - luckMoney.getAmount();
        }
        String allPriceStr = String.format("%.2f", allPriceSum);
        String needPayStr = String.format("%.2f", needPay);
        allPriceView.setText(allPriceStr);
        allPayView.setText(needPayStr);
    }

    /**
     * An empty or null list leaves the type selector disabled and paymentType unset. Otherwise the
     * first type flagged isDefaultItem is chosen, or the first in the list if none is flagged.
     * Rates and bases are taken from the type first and then replaced by loadCalculateRates.
     */
    private void loadPaymentTypes(City city){
        ApiClient.getInstance(activity).getPaymentType(
                city.getCityId(), new HttpCallback<List<PaymentType>>(activity) {
                    @Override
                    public void onSuccess(Response response, List<PaymentType> types) {
                        if (types == null) return;
                        if (!types.isEmpty()){
                            paymentTypeListStr = JSON.toJSONString(types);
                            orderData.setListStr(paymentTypeListStr);
                            PaymentType type = null;
                            for (PaymentType temp : types){
                                if (temp.isDefaultItem()){
                                    type = temp;
                                    break;
                                }
                            }
                            if (type == null){
                                type = types.get(0);
                            }
                            buyTypeView.setText(type.getName());
                            paymentType = type;
                            buyTypeSelectView.setEnabled(true);
                            rightArrowView.setVisibility(View.VISIBLE);
                            rates = type.getRates();
                            calculateBases = type.getBases();
                            loadCalculateRates();
                        }
                    }
                }
        );
    }

    /**
     * Sends orderData.getOrderPostData() as it stands when called, so the fields set before this
     * call decide the amount. recalculate is not called here, so allPayView picks up the deduction
     * at the next recalculation.
     */
    final void requestLuckMoney(){
        ApiClient.getInstance(activity).getOrderLuckMoneyAmount(orderData.getOrderPostData(),
                new HttpCallback<Response<String>>(activity,false) {
                    @Override
                    public void onSuccess(Response response, Response<String> entity) {
                        String amount = entity.getData();
                        LuckMoney money = new LuckMoney();
                        // The response's data string is parsed as a number. The amount is shown in
                        // red with a leading minus and two decimals, and stored both in luckMoney
                        // and as the order deduction.
                        money.setAmount(Double.valueOf(amount));
                        orderData.setDeduction(money.getAmount());
                        luckMoneyView.setTextColor(getResources().getColor(R.color.red));
                        luckMoneyView.setText("-" + String.format("%.2f元", money.getAmount()));
                        luckMoney = money;
                    }
                }
        );
    }

    /**
     * Copies the current selections into orderData just before it is posted. paymentType and
     * selectedMonth must be non-null; createOrder checks both first. An empty base field becomes
     * 0.
     */
    final void fillOrderData(){
        String baseEditValue = socialBaseEdit.getText().toString();
        int baseNow = 0;
        double fund = 0;
        if (!TextUtils.isEmpty(baseEditValue)){
            baseNow = Integer.valueOf(baseEditValue);
        }
        // City and customer come from the host activity's shared data when it is attached, not
        // from this fragment's own city field.
        if (stepsActivity != null){
            orderData.setCity(stepsActivity.selfServiceData.getCity());
            orderData.setCustomer(stepsActivity.selfServiceData.getCustomer());
        }
        if (luckMoney != null){
            orderData.setDeduction(luckMoney.getAmount());
        }
        orderData.setPaymentTypeId(paymentType.getId());
        orderData.setIncome(baseNow);
        orderData.setStartYear(startYear);
        orderData.setStartMonth(startMonth);
        orderData.setHasFund(fundYesRadio.isChecked());
        orderData.setServiceChargeId(selectedMonth.getId());
        // The total charge is read back from the displayed text, so the order carries exactly the
        // figure last shown by recalculate.
        orderData.setTotalCharge(Double.valueOf(allPriceView.getText().toString()));
        // The fund base is the entered base clamped into the type 6 limits, for example 2000 with
        // a minimum of 2500 gives 2500. It stays 0 when the fund is not chosen.
        if (fundYesRadio.isChecked()){
            for (CalculateBase limit : calculateBases){
                if (6 == limit.getType()){
                    if (baseNow > limit.getMax()){
                        fund = limit.getMax();
                    }else if (baseNow < limit.getMin()){
                        fund = limit.getMin();
                    }else {
                        fund = baseNow;
                    }
                }
            }
        }
        orderData.setFund(fund);
        orderData.setPreMonth(selectedMonth.getCharge());
        orderData.setTotalSS(socialInsurance.getTotalCharge());
        orderData.setTotalServiceCharge(serviceFee.getTotalCharge());
    }

    /**
     * Checks run in order: payment type, non-empty base, base within baseLimit, then month
     * package. The first failure shows a message and nothing is posted.
     */
    private void createOrder(){

        if (paymentType == null){
            showMessage("请选择参保类型");
            return;
        }
        String baseEditValue = socialBaseEdit.getText().toString();
        if (TextUtils.isEmpty(baseEditValue)){
            showMessage("请填写社保基数");
            return;
        }
        int baseNum = Integer.valueOf(baseEditValue);
        if (baseNum < baseLimit.getMin() || baseNum > baseLimit.getMax()){
            showMessage("社保基数不在范围内");
            return;
        }
        if (selectedMonth == null){
            showMessage("请选择缴纳月数");
            return;
        }

        fillOrderData();

        EventBus.getDefault().post(orderData);

    }

    /**
     * Fetches the rates for the chosen payment type and the current city. The response also
     * carries the per-type limits and the overall limit.
     */
    final void loadCalculateRates(){
        if (paymentType != null){
            ApiClient.getInstance(activity).getCalculateRate(paymentType.getId(),
                    city.getCityId(),
                    new HttpCallback<Response<List<CalculatorRate>>>(activity) {
                        @Override
                        public void onSuccess(Response response, Response<List<CalculatorRate>> rateResponse) {
                            rates = rateResponse.getData();
                            calculateBases = rateResponse.getBaseLimits();
                            baseLimit = rateResponse.getBaseLimit();
                            if (baseLimit != null){
                                // Writing the minimum into the field fires the TextWatcher, which
                                // calls recalculate. Every type change therefore resets the base
                                // to the new type's minimum.
                                socialBaseEdit.setText(""+baseLimit.getMin());
                            }
                            recalculate();
                            // The luck money is refetched after each rate load, because the order
                            // data it is based on may have changed.
                            requestLuckMoney();
                        }
                    }
            );
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_buy_type_select:
                // Both pickers open only once their list string exists, and receive the current id
                // when there is a selection.
                if (!TextUtils.isEmpty(paymentTypeListStr)){
                    Intent intent = new Intent(activity, PaymentTypeActivity.class);
                    intent.putExtra("list_str",paymentTypeListStr);
                    if (paymentType != null){
                        intent.putExtra("id",paymentType.getId());
                    }
                    startActivity(intent);
                }
                break;
            case R.id.ll_buy_months:
                if (!TextUtils.isEmpty(monthsListStr)){
                    Intent intent = new Intent(activity, SelectMonthsActivity.class);
                    intent.putExtra("list_str",monthsListStr);
                    if (selectedMonth != null){
                        intent.putExtra("id",selectedMonth.getId());
                    }
                    // Armed before the picker opens, so the SelectMonth event it sends back is
                    // accepted.
                    waitingMonthSelect = true;
                    startActivity(intent);
                }
                break;
            case R.id.btn_customer_info_help:
                // Help pages are opened in BrowserActivity at paths under getBaseUrl().
                BrowserActivity.startBrowser(getBaseUrl() + "page/socialsecuritytips",activity);
                break;
            case R.id.btn_charge_help:
                BrowserActivity.startBrowser(getBaseUrl() + "page/paymenttips",activity);
                break;
            case R.id.btn_customer_service:
                BrowserActivity.startBrowser(getBaseUrl() + "page/service",activity);
                break;
            case R.id.btn_create_order:
                createOrder();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_product,container,false);
        // Orders posted from this fragment carry code 3.
        orderData.setCode(3);
        buyTypeView = (TextView)view.findViewById(R.id.tv_buy_type);
        luckMoneyView = (TextView)view.findViewById(R.id.tv_luck_money);
        rightArrowView = view.findViewById(R.id.v_right_go);
        allPriceView = (TextView)view.findViewById(R.id.tv_all_price);
        allPayView = (TextView)view.findViewById(R.id.tv_all_pay);
        buyMonthsView = (TextView)view.findViewById(R.id.tv_buy_months);
        startMonthView = (TextView)view.findViewById(R.id.tv_start_month);
        socialBaseEdit = (EditText)view.findViewById(R.id.et_ss_base);
        socialBaseEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit of the base recalculates at once, including the programmatic setText
                // calls elsewhere in this class.
                recalculate();
            }
        });
        buyTypeSelectView = view.findViewById(R.id.ll_buy_type_select);
        buyTypeSelectView.setOnClickListener(this);
        view.findViewById(R.id.ll_buy_months).setOnClickListener(this);
        view.findViewById(R.id.btn_customer_info_help).setOnClickListener(this);
        view.findViewById(R.id.btn_charge_help).setOnClickListener(this);
        view.findViewById(R.id.btn_customer_service).setOnClickListener(this);
        createOrderView = (TextView)view.findViewById(R.id.btn_create_order);
        createOrderView.setOnClickListener(this);

        fundYesRadio = (RadioButton)view.findViewById(R.id.rb_yes);
        RadioButton rb_no = (RadioButton)view.findViewById(R.id.rb_no);
        fundYesRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                recalculate();
            }
        });

        // The host activity must be a SelfServiceStepsActivity. Its selfServiceData must already
        // hold a city, because isCanThisMonthStarted is called on it next.
        if (stepsActivity == null){
            stepsActivity = ((SelfServiceStepsActivity) getActivity());
            city = stepsActivity.selfServiceData.getCity();
        }

        //判断当月是否可以参保成功
        if (city.isCanThisMonthStarted()) {
            Calendar calendar = Calendar.getInstance();
            startYear = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based, so adding 1 gives the current month.
            startMonth = calendar.get(Calendar.MONTH) + 1;
            LogUtil.log("Month is :" + calendar.get(Calendar.MONTH));
            if (startMonth == 13) {
                startYear += 1;
                startMonth = 1;
            }
             startMonthView.setText(startYear + "年" + startMonth + "月");
        } else {
            Calendar calendar = Calendar.getInstance();
            startYear = calendar.get(Calendar.YEAR);
            // Adding 2 gives the next month. In December (index 11) this yields 13, which rolls
            // over to January of the next year.
            startMonth = calendar.get(Calendar.MONTH) + 2;
            if (startMonth == 13) {
                startYear += 1;
                startMonth = 1;
            }
            startMonthView.setText(startYear + "年" + startMonth + "月");
        }
        ListView chargeListView = (ListView)view.findViewById(R.id.lv_charge_info);
        resultAdapter = new ChargeInfoAdapter(activity);
        // The three rows are shown before any price is known, and recalculate later refills the
        // same objects.
        results.add(socialInsurance);
        results.add(accumulationFund);
        results.add(serviceFee);
        chargeListView.setAdapter(resultAdapter);
        resultAdapter.refresh(results);
        minBaseCheck = (CheckBox)view.findViewById(R.id.cb_min_base);
        minBaseCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box writes the minimum base, which recalculates through the
                // TextWatcher. Unchecking it leaves the entered value as it is.
                if (isChecked && baseLimit != null){
                    socialBaseEdit.setText(String.valueOf(baseLimit.getMin()));
                }
            }
        });
        CheckBox serviceCheckbox = (CheckBox)view.findViewById(R.id.cb_agree_service);
        serviceCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The order button is enabled only while the agreement box is checked.
                if (isChecked){
                    createOrderView.setEnabled(true);
                }else {
                    createOrderView.setEnabled(false);
                }
            }
        });

        // Starts the chain loadPaymentTypes → loadCalculateRates → recalculate and
        // requestLuckMoney.
        loadPaymentTypes(city);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    public void onEvent(PaymentType paymentTypeEntity){
        // A type with the same id as the current one is ignored, which avoids reloading the rates.
        // No waiting flag is checked, so any PaymentType posted while the fragment is registered
        // is applied.
        if (this.paymentType == null || this.paymentType.getId() != paymentTypeEntity.getId()){
            buyTypeView.setText(paymentTypeEntity.getName());
            this.paymentType = paymentTypeEntity;
            loadCalculateRates();
        }
    }

    public void onEvent(SelectMonth selectMonth){
        if (waitingMonthSelect &&
                (this.selectedMonth == null || this.selectedMonth.getId() != selectMonth.getId())){
            buyMonthsView.setText(selectMonth.getDesc());
            this.selectedMonth = selectMonth;
            orderData.setServiceChargeId(selectedMonth.getId());
            recalculate();
            // The luck money is refetched after recalculate, because orderData now holds the new
            // service charge id.
            requestLuckMoney();
            waitingMonthSelect = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (stepsActivity == null)
            stepsActivity = (SelfServiceStepsActivity) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check stops a second registration each time the fragment restarts.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }
}
