/*
 * Builds the order-details step of the self-service flow: it collects the payment type, the
 * social-security and housing-fund bases, the month range and a remark, and shows per-month and
 * total charges. onCreateView wires the views and calls loadPaymentTypes for the activity's city.
 * The first option returned goes through onEvent(Option), which loads the rates, and initRangeBar
 * sets the month bar, whose changes run updateMonthRange. recalculate returns early until
 * selectedMonth, paymentType and calculateRates are all set, so these asynchronous results can
 * arrive in any order and the figures settle once the last one lands. submitOrder validates the
 * form, fills orderData and posts it on EventBus, which this fragment also listens to between
 * onStart and onDestroy.
 */
package com.garbedor.hr365.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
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
import android.widget.TextView;

import com.garbedor.hr365.BaseFragment;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.ChargeInfoAdapter;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.BaseApiRequest;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.CalculateBase;
import com.garbedor.hr365.entity.CalculatorRate;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.GetCalculateRateResult;
import com.garbedor.hr365.entity.LuckMoney;
import com.garbedor.hr365.entity.OrderResult;
import com.garbedor.hr365.entity.Option;
import com.garbedor.hr365.entity.SelectMonth;
import com.garbedor.hr365.entity.SelfServiceData;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.BrowserActivity;
import com.garbedor.hr365.ui.SelectMonthsActivity;
import com.garbedor.hr365.ui.SelfServiceStepsActivity;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.Logger;
import com.garbedor.widget.rangebar.RangeBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 创建订单 设置产品信息
 */
public class SetOrderInfoFragment extends BaseFragment implements View.OnClickListener {

    // 申请年 月
    int startYear;
    /**
     * Start year and month of the order: set by initRangeBar, then overwritten by updateMonthRange
     * from the left pin, and copied into orderData by fillOrderData.
     */
    int startMonth;
    /**
     * When checked, copies the social-security minimum into the base field and locks the field;
     * when the base range is not loaded yet, checking only locks it.
     */
    CheckBox cbMinSs;

    // 社保费
    TextView tvSsFree;
    /**
     * Shows the grand total after the red-packet deduction, when one is loaded.
     */
    TextView tvAllPay;
    // 月订单 费用 选项
    List<OrderResult> orderResults = new ArrayList<>();

    // 最新的包含起始年月,及套餐 的 申请对象
    SelfServiceData orderData = new SelfServiceData();
    /**
     * Three reusable summary rows; recalculate rewrites their titles and charges in place instead
     * of creating new objects.
     */
    OrderResult ssResult = new OrderResult("社保费");
    OrderResult fundResult = new OrderResult("公积金");
    OrderResult manageResult = new OrderResult("服务费");
    /**
     * Set when the month picker is opened; onEvent(SelectMonth) ignores month events unless this
     * is set, and clears it once a different month has been applied.
     */
    private boolean pendingMonthSelect = false;

    /**
     * Resolved lazily from getActivity in onCreateView and onResume; its serviceData supplies the
     * city and the customer.
     */
    SelfServiceStepsActivity activity;
    ChargeInfoAdapter chargeAdapter;
    TextView btnCreateOrder;
    /**
     * Filled by loadCalculateRates; each rate is paired with the base of the same type, and type 6
     * is the housing fund.
     */
    List<CalculateBase> calculateBases;
    List<CalculatorRate> calculateRates;

    City city;
    /**
     * The chosen payment type; onEvent(Option) replaces it only when the id differs.
     */
    Option paymentType;
    /**
     * Searched by updateMonthRange for the entry whose month count equals the selected span; while
     * null, moving the bar leaves selectedMonth unchanged.
     */
    List<SelectMonth> selectMonths;
    RadioButton rbYes;
    View foundBaseLayout;
    /**
     * Allowed range for the housing-fund base, picked out of calculateBases when the rates load.
     */
    CalculateBase fundBase;
    CheckBox cbMinFund;
    // 为 true 时即使未选择缴纳也按缴纳公积金处理
    boolean fundRequired;

    /**
     * Deduction amount from the server; recalculate subtracts it from the grand total and
     * fillOrderData passes it on as the deduction.
     */
    LuckMoney luckMoney;

    RangeBar rangeBar;
    /**
     * Taken once when the fragment is created, so the month bar and start year are measured from
     * that moment, not from the time of each call.
     */
    Calendar calendar = Calendar.getInstance();


    public SetOrderInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_set_order_info, container, false);

        orderData.setCode(3);

        v.findViewById(R.id.v_ss_base).setOnClickListener(this);
        v.findViewById(R.id.v_found_base).setOnClickListener(this);
        v.findViewById(R.id.v_charge).setOnClickListener(this);
        v.findViewById(R.id.v_total_free).setOnClickListener(this);
        v.findViewById(R.id.v_manage_free).setOnClickListener(this);
        v.findViewById(R.id.v_select_month).setOnClickListener(this);

        // Only one of foundLayout and foundBaseLayout is meant to show at a time; toggleFundView
        // and the yes radio switch between them.
        foundLayout = v.findViewById(R.id.ll_found);
        rangeBar = (RangeBar) v.findViewById(R.id.rangebar);
        tvLuckMoney = (TextView) v.findViewById(R.id.tv_luck_money);
        tvSsFree = (TextView) v.findViewById(R.id.tv_ss_free);
        tvManageFreeTotal = (TextView) v.findViewById(R.id.tv_manage_free_total);
        tvAllPay = (TextView) v.findViewById(R.id.tv_all_pay);
        tvBuyMonths = (TextView) v.findViewById(R.id.tv_buy_months);
        etSsBase = (EditText) v.findViewById(R.id.et_ss_base);
        etFoundBase = (EditText) v.findViewById(R.id.et_found_base);
        foundBaseLayout = v.findViewById(R.id.ll_found_base);
        etRemark = (EditText) v.findViewById(R.id.et_remark);

        // Both base fields share one watcher, so any edit, typed or set in code, goes through
        // recalculate.
        etSsBase.addTextChangedListener(baseWatcher);
        etFoundBase.addTextChangedListener(baseWatcher);

        v.findViewById(R.id.btn_customer_service).setOnClickListener(this);
        btnCreateOrder = (TextView) v.findViewById(R.id.btn_create_order);
        btnCreateOrder.setOnClickListener(this);
        rbYes = (RadioButton) v.findViewById(R.id.rb_yes);
        RadioButton rbNo = (RadioButton) v.findViewById(R.id.rb_no);


        // Fund charges depend on this choice, so toggling it both shows or hides the fund base
        // input and recalculates the totals.
        rbYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                foundBaseLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                recalculate();
            }
        });

        // The city must be read here, before loadPaymentTypes at the end of this method, which
        // needs its id.
        if (activity == null) {
            activity = (SelfServiceStepsActivity) getActivity();
            city = activity.serviceData.getCity();
        }

        ListView lv = (ListView) v.findViewById(R.id.lv_charge_info);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lv.getLayoutParams();
        // Fixes the charge list at 220dp so the page's own scrolling does not collapse it.
        lp.height = AppUtils.dip2px(context, 220);
        lv.setLayoutParams(lp);
        chargeAdapter = new ChargeInfoAdapter(context);
        // The rows go in as social security, fund, then management, so the list shows empty
        // placeholders until the first recalculate.
        orderResults.add(ssResult);
        orderResults.add(fundResult);
        orderResults.add(manageResult);
        lv.setAdapter(chargeAdapter);
        chargeAdapter.refresh(orderResults);
        cbMinSs = (CheckBox) v.findViewById(R.id.cb_min_base);
        cbMinSs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && ssBase != null) etSsBase.setText(ssBase.getMin() + "");
                etSsBase.setEnabled(!isChecked);
            }
        });
        cbMinFund = (CheckBox) v.findViewById(R.id.cb_found_min_base);
        cbMinFund.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same as the social-security box: fill in the fund minimum if known, then lock
                // the field.
                if (isChecked && fundBase != null) etFoundBase.setText(fundBase.getMin() + "");
                etFoundBase.setEnabled(!isChecked);
            }
        });
        CheckBox cbAgree = (CheckBox) v.findViewById(R.id.cb_agree_service);
        cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ordering is only possible while the agreement box is checked; submitOrder
                // disables the button again after a successful submit.
                btnCreateOrder.setEnabled(isChecked);
            }
        });
        // Starts the asynchronous chain: payment types, then rates and the month bar.
        loadPaymentTypes(city);

        return v;
    }

    /** Both base fields recalculate on every edit. */
    TextWatcher baseWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Also fires on programmatic setText, for example when a minimum box is checked or new
            // rates arrive.
            recalculate();
        }
    };

    /**
     * true shows the fund base input and hides the fund choice; false does the reverse.
     */
    private void toggleFundView(boolean toggle) {
        if (toggle) {
            foundLayout.setVisibility(View.GONE);
            foundBaseLayout.setVisibility(View.VISIBLE);
        } else {
            foundLayout.setVisibility(View.VISIBLE);
            foundBaseLayout.setVisibility(View.GONE);
        }
    }


    TextView tvManageFreeTotal;
    TextView tvLuckMoney;
    TextView tvBuyMonths;
    EditText etSsBase;
    EditText etFoundBase;
    String listStr;
    EditText etRemark;

    View foundLayout;

    /**
     * Last pin values applied; updateMonthRange does nothing when both are unchanged, so repeated
     * listener calls with the same range cost nothing.
     */
    int rangeLeft;
    int rangeRight;

    /**
     * Allowed social-security base range; recalculate and submitOrder use a local of the same
     * name, so they reach this field through this.ssBase.
     */
    CalculateBase ssBase;


    @Override
    public void onClick(View v) {
        // Most targets only open an explanatory tip dialog; the create button submits, and the
        // months row opens the picker.
        switch (v.getId()) {
            case R.id.btn_customer_service:
                BrowserActivity.startBrowser(Urls.serviceUrl, context);
                break;
            case R.id.v_select_month:
                AppUtils.createTipDialog(context, "选择时间",
                        getString(R.string.start_time_tip));
                break;
            case R.id.v_manage_free:
                AppUtils.createTipDialog(context, "管理费",
                        getString(R.string.manage_fee_tip));
                break;
            case R.id.btn_create_order:
                submitOrder();
                break;
            case R.id.v_ss_base:
                AppUtils.createTipDialog(context, "社保基数",
                        getString(R.string.ss_base_tip));
                break;
            case R.id.v_found_base:
                AppUtils.createTipDialog(context, "缴纳公积金",
                        getString(R.string.fund_base_tip));
                break;
            case R.id.v_charge:
                AppUtils.createTipDialog(context, "社保费用明细",
                        getString(R.string.ss_fee_detail_tip));
                break;
            case R.id.v_total_free:
                AppUtils.createTipDialog(context, "参保费",
                        getString(R.string.ss_free_tip));
                break;
            case R.id.ll_buy_months:
                // Opens SelectMonthsActivity only when listStr holds data, and passes the current
                // id so the picker can mark it; the choice comes back through
                // onEvent(SelectMonth).
                if (!TextUtils.isEmpty(listStr)) {
                    Intent intent = new Intent(context, SelectMonthsActivity.class);
                    intent.putExtra("list_str", listStr);
                    if (selectedMonth != null)
                        intent.putExtra("id", selectedMonth.getId());
                    pendingMonthSelect = true;
                    startActivity(intent);
                }
                break;
            case R.id.btn_charge_help:
            case R.id.btn_customer_info_help:
                BrowserActivity.startBrowser(Urls.helpUrl, context);
                break;
            default:
                break;
        }
    }

    SelectMonth selectedMonth;

    /**
     * Rebuilds every charge from the entered bases, the loaded rates and selectedMonth. Example:
     * base 5000, company rate 0.16 plus personal rate 0.08 gives 1200; adding fixed parts of 0 and
     * 10 gives 1210.00 a month, and over 6 months 7260.
     */
    final void recalculate() {
        if (selectedMonth == null || paymentType == null || calculateRates == null)
            return;

        String ssStr = etSsBase.getText().toString();
        if (TextUtils.isEmpty(ssStr))
            return;

        int ssBase = Integer.valueOf(ssStr);
        // A base outside the allowed range returns early, so the figures from the last valid input
        // stay on screen.
        if (ssBase < this.ssBase.getMin() || ssBase > this.ssBase.getMax())
            return;

        int foundBase = 0;
        String foundStr = etFoundBase.getText().toString();

        // 公积金基数为空时按 0 计算
        if ((rbYes.isChecked() || fundRequired) && !TextUtils.isEmpty(foundStr)) {
            foundBase = Integer.valueOf(foundStr);
            if (foundBase < fundBase.getMin() || foundBase > fundBase.getMax())
                return;
        }
        orderResults.clear();


        double shebaoTotal = 0;

        double fundTotal = 0;

        // Pairs each non-fund rate with the base of the same type; each pair adds a detail row and
        // adds its monthly charge to shebaoTotal.
        for (CalculatorRate rate : calculateRates) {
            if (rate.getType() != 6) {
                for (CalculateBase cb : calculateBases) {
                    if (rate.getType() == cb.getType()) {
                        // Clamps the base into the type's range before applying the summed rates.
                        // Example: max 20000, entered 25000, rates 0.24, giving 20000 × 0.24 =
                        // 4800.
                        double charge =
                                ssBase > cb.getMax() ?
                                        cb.getMax() * (rate.getCompanyVal() + rate.getPersonalVal())
                                        : ssBase < cb
                                        .getMin()
                                        ? cb.getMin() * (rate.getCompanyVal() + rate.getPersonalVal())
                                        : ssBase
                                        * (rate.getCompanyVal() + rate.getPersonalVal());

                        // Adds the fixed company and personal amounts, then rounds to two
                        // decimals; Locale.US keeps the decimal point a dot so parseDouble can
                        // read the text back.
                        double mCharge = Double.parseDouble(String.format(Locale.US, "%.2f", charge + rate.getCompanyN() +
                                rate.getPersonalN()));

                        OrderResult result = new OrderResult(rate.getTitle());
                        result.setMonthCharge(mCharge);
                        // Row total is monthly charge times the number of months in selectedMonth.
                        result.setTotalCharge(selectedMonth.getMonthCnt() * mCharge);
                        this.orderResults.add(result);
                        shebaoTotal += mCharge;
                    }
                }

            }
        }

        // 类型 6 为公积金
        for (CalculatorRate rate : calculateRates) {
            // Fund rates are only summed into fundTotal and get no detail row of their own.
            if (rate.getType() == 6) {
                for (CalculateBase cb : calculateBases) {
                    if (rate.getType() == cb.getType()) {
                        double charge =
                                foundBase > cb.getMax() ?
                                        cb.getMax() * (rate.getCompanyVal() + rate.getPersonalVal())
                                        : foundBase < cb
                                        .getMin()
                                        ? cb.getMin() * (rate.getCompanyVal() + rate.getPersonalVal())
                                        : foundBase
                                        * (rate.getCompanyVal() + rate.getPersonalVal());

                        fundTotal += Double.parseDouble(String.format(Locale.US, "%.2f", charge + rate.getCompanyN() +
                                rate.getPersonalN()));
                    }
                }
            }
        }

        ssResult.setTitle("社保费");
        ssResult.setMonthCharge(shebaoTotal);
        ssResult.setTotalCharge(selectedMonth.getMonthCnt() * shebaoTotal);
        fundResult.setTitle("公积金");
        // The fund total is computed either way, but it is charged only when the fund is chosen or
        // required.
        if (!rbYes.isChecked() && !fundRequired) {
            fundResult.setMonthCharge(0);
            fundResult.setTotalCharge(0);
        } else {
            fundResult.setMonthCharge(fundTotal);
            fundResult.setTotalCharge(selectedMonth.getMonthCnt() * fundTotal);
        }
        manageResult.setTitle("管理费");
        // Management fee comes from the chosen month package, not from the bases: its per-month
        // charge times its month count.
        manageResult.setMonthCharge(selectedMonth.getCharge());
        manageResult.setTotalCharge(selectedMonth.getCharge() * selectedMonth.getMonthCnt());
        orderResults.add(fundResult);
        chargeAdapter.refresh(orderResults);
        // Example: social security 7260, fund 3000 and management 600 give 10860; a red packet of
        // 50 leaves 10810 to pay.
        double allCharge = ssResult.getTotalCharge() + fundResult.getTotalCharge() + manageResult
                .getTotalCharge();
        // Insurance excludes the management fee; this is the label text that fillOrderData later
        // parses back as the total charge.
        double insurance = ssResult.getTotalCharge() + fundResult.getTotalCharge();
        String payTotal = AppUtils.getFormatDouble(luckMoney != null ? allCharge - luckMoney.getAmount() :
                allCharge);

        tvSsFree.setText(AppUtils.getFormatDouble(insurance));
        tvAllPay.setText(payTotal);


    }

    /**
     * min and max are tick values from the month bar and can exceed 12, meaning months of the
     * following year.
     */
    final void updateMonthRange(int min, int max) {
        if (rangeLeft != min || rangeRight != max) {
            rangeLeft = min;
            rangeRight = max;
            // Inclusive count: pins at 3 and 8 give 6 months, which must match a package's month
            // count to change selectedMonth.
            int buyMonths = max - min + 1;
            if (selectMonths != null) {
                for (SelectMonth sm : selectMonths) {
                    if (sm.getMonthCnt() == buyMonths) {
                        selectedMonth = sm;
                        tvManageFreeTotal.setText(AppUtils.getFormatDouble(selectedMonth.getTotalCharge()));
                    }
                }
            }
            // recalculate must run before fillOrderData, which reads the figures it writes, and
            // loadLuckMoneyAmount comes last because it sends the freshly filled orderData.
            recalculate();
            fillOrderData();
            loadLuckMoneyAmount();
            String endYearText = "";
            String startYearText = "";
            int baseYear = calendar.get(Calendar.YEAR);
            // A start tick above 12 is already in next year.
            startYear = min > 12 ? baseYear + 1 : baseYear;
            StringBuilder sb = new StringBuilder();
            sb.append(startYear);
            sb.append("");


            // Keeps the third and fourth digits of the four-digit year as a short year prefix.
            startYearText = sb.toString().substring(2, 4) + "年";
            // Folds the start tick back into 1..12. For the end, a multiple of 12 gives 0, which is
            // why the end is shown as 12月 below.
            startMonth = (min - 1) % 12 + 1;
            Logger.log("post to sever month is : " + startMonth);
            // Example: max 14 gives 14 % 12 = 2, shown as 2月; max 24 gives 0, shown as 12月.
            String endM = max % 12 + "月";
            if (max % 12 == 0) {
                endM = "12月";
            }
            // 未跨年时不显示年份
            if (max > 12) {
                // When the range crosses into next year, the end gets next year's prefix and the
                // start keeps its own; otherwise neither side shows a year.
                int year = baseYear + 1;
                endYearText = year + "";
                endYearText = endYearText.substring(2, 4) + "年";
            } else {
                startYearText = "";
            }

            // A single month shows only the end month and a count of one.
            if (min == max) {
                tvBuyMonths.setText(endYearText + endM + "," + "共1个月");
            } else {
                // Example: pins 11 and 14 start in the current year's 11月 and end in next year's
                // 2月, 4 months in all.
                tvBuyMonths.setText(startYearText + startMonth + "月~" + endYearText + endM + "，共" + buyMonths + "个月");
            }
        }

    }

    /**
     * Receives EventBus posts of Option and is also called directly by loadPaymentTypes; an option
     * with the current id is ignored, so the rates are not reloaded twice.
     */
    public void onEvent(Option paymentType) {
        if (this.paymentType == null || this.paymentType.getId() != paymentType.getId()) {
            this.paymentType = paymentType;
            loadCalculateRates();
        }
    }

    /**
     * Applies a month picked in SelectMonthsActivity only when this fragment opened the picker and
     * the id differs from the current one.
     */
    public void onEvent(SelectMonth selectMonth) {
        if (pendingMonthSelect) {
            if (this.selectedMonth == null || this.selectedMonth.getId() != selectMonth.getId()) {
                tvBuyMonths.setText(selectMonth.getMonthDesc());
                tvManageFreeTotal.setText(AppUtils.getFormatDouble(selectMonth.getTotalCharge()));
                this.selectedMonth = selectMonth;
                // Setting the charge id here lets loadLuckMoneyAmount pass its non-zero check.
                orderData.setServiceChargeId(this.selectedMonth.getId());
                recalculate();
                loadLuckMoneyAmount();
                pendingMonthSelect = false;
            }
        }
    }

    public void onEvent(RefreshEvent event) {
        // Code 7 reloads the payment types for the activity's current city; it needs activity
        // already resolved.
        if (event.getCode() == 7 && activity != null) {
            city = activity.serviceData.getCity();
            Logger.log("getChargeAndPaymentList :" + city.getCityId());
            loadPaymentTypes(city);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration happens in onStart and removal in onDestroy; the isRegistered checks keep
        // repeated onStart calls from registering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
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
        if (activity == null)
            activity = (SelfServiceStepsActivity) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 初始化月份滚动条
     *
     * @param containSelf 是否从当前月开始
     */
    final void initRangeBar(boolean containSelf) {

        if (containSelf) {
            startYear = calendar.get(Calendar.YEAR);
            startMonth = calendar.get(Calendar.MONTH) + 1;
        } else {
            Logger.log("Month is :" + calendar.get(Calendar.MONTH));

            startYear = calendar.get(Calendar.YEAR);
            // 默认从次月开始，所以要在当前月的基础上再加一个月
            startMonth = calendar.get(Calendar.MONTH) + 2;
        }

        rangeBar.setLeftCanPin(containSelf);
        rangeBar.setBarWeight(9);
        rangeBar.setTickHeight(15);
        rangeBar.setTickStart(startMonth);
        if (containSelf) {
            rangeBar.setTickEnd(startMonth + 12);
        } else {
            rangeBar.setTickEnd(startMonth + 11);
        }
        rangeBar.setTickInterval(1);
        rangeBar.setSeekPinByIndex(2);
        rangeBar.setTickColor(Color.GRAY);
        rangeBar.setPinColor(getResources().getColor(R.color.pin_green));
        rangeBar.setConnectingLineColor(getResources().getColor(R.color.pin_green));
        // Pin values arrive as strings and are parsed to ints before being applied.
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                updateMonthRange(Integer.valueOf(leftPinValue), Integer.valueOf(rightPinValue));
            }
        });

        // Applies the default pin range at once, so the labels and selectedMonth are set without
        // the user touching the bar.
        int min = Integer.valueOf(rangeBar.getPinValue(rangeBar.getLeftIndex()));
        int max = Integer.valueOf(rangeBar.getPinValue(rangeBar.getRightIndex()));

        updateMonthRange(min, max);

    }

    /**
     * 获取参保类型
     */
    private void loadPaymentTypes(City city) {
        // Asks the server for the payment types of the given city.
        DataApi.getInstance(context)
                .getOptionList(city.getCityId(),
                        new BaseApiRequest.OnResultListener<List<Option>>() {
                            @Override
                            public boolean onResult(List<Option> result) {
                                // The first type is taken, then the month bar starts this month.
                                if (result != null && !result.isEmpty()) {
                                    // Clearing paymentType forces onEvent to accept the first
                                    // option even when its id matches the old one, so rates reload
                                    // after a city change.
                                    paymentType = null;
                                    onEvent(result.get(0));
                                    initRangeBar(true);
                                }
                                return false;
                            }

                            @Override
                            public boolean onError(String error) {
                                showMessage(error);
                                return true;
                            }
                        });
    }


    /**
     * 填充表单信息 申请订单临时缓存数据存储
     */
    final void fillOrderData() {
        String sbStr = etSsBase.getText().toString();
        String gjStr = etFoundBase.getText().toString();

        if (!TextUtils.isEmpty(sbStr) && selectedMonth != null) {
            int ssBaseInt = Integer.valueOf(sbStr);
            // The fund base is parsed as an int but stored as a double; empty counts as 0.
            double fundBaseInt = TextUtils.isEmpty(gjStr) ? 0 : Integer.valueOf(gjStr);

            if (activity != null) {
                orderData.setCity(activity.serviceData.getCity());
                orderData.setCustomer(activity.serviceData.getCustomer());
            }
            if (luckMoney != null) {
                orderData.setDeduction(luckMoney.getAmount());
            }

            // Needs paymentType already set, which submitOrder checks before calling this.
            orderData.setPaymentTypeId(paymentType.getId());
            orderData.setIncome(ssBaseInt);
            orderData.setStartYear(startYear);
            orderData.setStartMonth(startMonth);
            if (selectedMonth != null) {
                orderData.setServiceChargeId(selectedMonth.getId());
            }
            // Reads the insurance total back from its label, so it relies on recalculate having
            // written a number there.
            orderData.setTotalCharge(Double.valueOf(tvSsFree.getText().toString()));
            orderData.setRemark(etRemark.getText().toString());
            if (rbYes.isChecked() || fundRequired) {
                orderData.setHasFund(true);
            } else {
                orderData.setHasFund(false);
                // A fund base typed earlier is dropped when the fund is not chosen.
                fundBaseInt = 0;
            }
            orderData.setFund(fundBaseInt);
            orderData.setPreMonth(selectedMonth.getCharge());
            orderData.setTotalSS(ssResult.getTotalCharge());
            orderData.setTotalServiceCharge(manageResult.getTotalCharge());
        }

    }

    /**
     * Runs the checks in order and stops at the first failure with a message; only when all pass
     * is the button disabled, the data filled and posted.
     */
    private void submitOrder() {
        if (paymentType == null) {
            showMessage("请选择参保类型");
            return;
        }

        String ssBaseStr = etSsBase.getText().toString();
        if (TextUtils.isEmpty(ssBaseStr)) {
            showMessage("请填写社保基数");
            return;
        } else {
            int ssBase = Integer.valueOf(ssBaseStr);
            if (this.ssBase == null || ssBase < this.ssBase.getMin() || ssBase > this.ssBase.getMax()) {
                showMessage("社保基数不在范围内");
                return;
            }
        }

        if (rbYes.isChecked() || fundRequired) {
            String gjjStr = etFoundBase.getText().toString();
            if (TextUtils.isEmpty(gjjStr)) {
                showMessage("请填写公积金基数");
                return;
            } else {
                int gjj = Integer.valueOf(gjjStr);
                if (fundBase == null || gjj < fundBase.getMin() || gjj > fundBase.getMax()) {
                    showMessage("公积金基数不在范围内");
                    return;
                }
            }
        }

        if (selectedMonth == null) {
            showMessage("请选择缴纳月数");
            return;
        }

        // The 50 limit counts characters as String.length does, in UTF-16 units.
        if (etRemark.getText().toString().length() > 50) {
            showMessage("备注字数需要不超过50个字");
            return;
        }

        btnCreateOrder.setEnabled(false);
        fillOrderData();
        EventBus.getDefault().post(orderData);
    }

    /**
     * 获取试算标准
     */
    final void loadCalculateRates() {
        if (paymentType != null) {
            DataApi.getInstance(context).getCalculateRate(paymentType.getId(), city.getCityId(), new BaseApiRequest.OnResultListener<GetCalculateRateResult>() {
                @Override
                public boolean onResult(GetCalculateRateResult result) {
                    if (result != null) {
                        calculateBases = result.getCalculateBase();
                        calculateRates = result.getCalculatorRate();
                        ssBase = CalculateBase.getSocialSecurityBase(calculateBases);
                        fundBase = CalculateBase.getFundBase(calculateBases);
                        // setText runs baseWatcher, which recalculates with the new rates.
                        etSsBase.setText(ssBase.getMin() + "");
                    }
                    return false;
                }

                @Override
                public boolean onError(String error) {
                    showMessage(error);
                    return true;
                }
            });
        }
    }


    /**
     * 重新获取红包抵扣金额
     */
    final void loadLuckMoneyAmount() {
        if (orderData.getServiceChargeId() != 0)
            DataApi.getInstance(context).getOrderLuckMoneyAmount(orderData.getOrderPostData(), new BaseApiRequest.OnResultListener<LuckMoney>() {
                @Override
                public boolean onResult(LuckMoney result) {
                    if (result != null) {
                        luckMoney = result;
                        tvLuckMoney.setText(getString(R.string.format_luck_money, String.valueOf(result.getAmount())));
                        recalculate();
                    }
                    return false;
                }

                @Override
                public boolean onError(String error) {
                    // Errors are silent, so the last loaded luckMoney, if any, keeps being
                    // deducted.
                    return false;
                }
            });
    }

}
