/*
 * Builds the order step where the user picks a range of months for social insurance, confirms the
 * insured person and submits. On first resume it takes the city and customer from the host
 * CreateOrderStepsActivity, falling back to a stored primary customer. loadChargeOptions then
 * fetches the city's charge list and configures the month range bar through setupRangeBar. Each
 * pin move runs updateMonthRange, which picks the matching SelectMonth, shows its fee and formats
 * the period label. startMonth, startYear and selectedMonth are shared by these methods and read
 * by submitOrder, which fills orderData and posts it on the event bus, while event-bus callbacks
 * refresh the customer, reload options or re-enable the submit button.
 */
package com.garbedor.hr365.ui.buyss;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.commons.support.db.config.ConfigStore;
import com.commons.support.image.ImageLoaderHelper;
import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.OrderData;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.SelectMonth;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.BrowserActivity;
import com.garbedor.hr365.ui.EditUserInfoActivity;
import com.garbedor.hr365.ui.base.BaseNoInitDataFragment;
import com.garbedor.hr365.util.EventBusUtil;
import com.garbedor.hr365.util.Logger;
import com.garbedor.widget.rangebar.RangeBar;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoSetProductInfoFragment extends BaseNoInitDataFragment {

    TextView buyMonthsText;

    TextView manageFeeText;

    /**
     * 1-based month written to the order; setupRangeBar sets it to the first tick value, which may
     * exceed 12, and updateMonthRange rewrites it from the left pin folded into a calendar month.
     */
    int startMonth;   //开始月份

    /**
     * Year of the first paid month; it is one more than currentYear when the start tick lies in
     * the next year.
     */
    int startYear;

    RangeBar rangeBar;

    EditText remarkEdit;

    TextView selectTipText;

    //用户
    View customerSelectView;

    View customerInfoView;

    View noCustomerTipView;

    //参保人
    TextView nameText, idCardText;

    ImageView avatarView;

    TextView createOrderButton;

    /**
     * A single instance reused across submissions; init gives it code 3 and submitOrder overwrites
     * its other fields each time.
     */
    OrderData orderData = new OrderData();

    /**
     * Captured when the fragment object is created, so setupRangeBar reads the month and year of
     * that moment.
     */
    Calendar calendar = Calendar.getInstance();

    CreateOrderStepsActivity stepsActivity;

    Customer customer;


    @Override
    public int getViewRes() {
        return R.layout.fragment_no_product_create_order;
    }

    @Override
    protected String getPageName() {
        return "fragment_create_order_set_no_product_info";
    }

    @Override
    protected void init() {
        super.init();
        orderData.setCode(3);
    }

    @Override
    protected void initView(View view) {
        buyMonthsText = (TextView) $(R.id.tv_buy_months);
        manageFeeText = (TextView) $(R.id.tv_manage_free_total);
        rangeBar = (RangeBar) view.findViewById(R.id.rangebar);
        remarkEdit = (EditText) view.findViewById(R.id.et_remark);
        selectTipText = (TextView) $(R.id.tv_select_tip);

        customerSelectView = $(R.id.ll_customer_select);
        customerInfoView = $T(R.id.v_customer_info);
        noCustomerTipView = $T(R.id.v_no_customer_tip);
        nameText = (TextView) $T(R.id.tv_name);
        idCardText = (TextView) $T(R.id.tv_id_card);
        avatarView = (ImageView) $T(R.id.iv_avatar);

        $(R.id.btn_customer_service);
        $(R.id.v_manage_fee);
        $(R.id.v_select_month);
        $(R.id.v_customer);
        createOrderButton = (TextView) $(R.id.btn_create_order);

        ((CheckBox) view.findViewById(R.id.cb_agree_service)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    createOrderButton.setEnabled(true);
                    createOrderButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    createOrderButton.setEnabled(false);
                    createOrderButton.setTextColor(getResources().getColor(R.color.gray_white));
                }
            }
        });
        // Fills the customer card when a customer was already set before the views were bound.
        if (objectNotNull(customer)) {
            refreshCustomerView();
        }

    }

    /**
     * Shows either the missing-customer tip with the selector made clickable, or the customer's
     * avatar, ID card number and name with the selector made non-clickable.
     */
    private void refreshCustomerView() {
        if (objectIsNull(customer)) { //customer已经不存在
            noCustomerTipView.setVisibility(View.VISIBLE);
            customerSelectView.setClickable(true);
        } else {
            //更新customer
            noCustomerTipView.setVisibility(View.GONE);
            customerSelectView.setClickable(false);
            customerInfoView.setVisibility(View.VISIBLE);
            ImageLoaderHelper.loadImage(customer.getAvatarUrl(), avatarView);
            idCardText.setText("身份证：" + customer.getIdCard());
            nameText.setText(customer.getName());
        }

    }

    /**
     * Charge option that submitOrder sends; it is null until options load, and submitOrder refuses
     * to proceed while it is null.
     */
    SelectMonth selectedMonth;

    /**
     * Last pin values handled by updateMonthRange, used to skip repeated callbacks for an
     * unchanged range.
     */
    int selectedStartMonth, selectedEndMonth;

    /**
     * Year at range-bar setup; startYear is recomputed from it on every range change.
     */
    int currentYear;

    /**
     * Tick values run past 12 for months of the following year, so 13 means January of next year.
     * Example: pins 11 and 14 give a count of 4, a start label of this year's two digits plus
     * "年11月" (the year is shown because the end crosses into next year), and an end label of next
     * year's two digits plus "年2月", joined as start~end with 共4个月.
     */
    private void updateMonthRange(int startMonthIndex, int endMonthIndex) {
        if (!(selectedStartMonth == startMonthIndex && selectedEndMonth == endMonthIndex)) {
            // Reset on every change so the increment below is applied at most once.
            startYear = currentYear;
            selectedStartMonth = startMonthIndex;
            selectedEndMonth = endMonthIndex;

            // Pin values are inclusive, so the month count is end minus start plus one.
            int selectedCnt = endMonthIndex - startMonthIndex + 1;
            if (monthList != null) {
                // The loop does not stop at the first match, and if no option has this count, the
                // previous selectedMonth and fee text stay.
                for (SelectMonth selectMonth : monthList) {
                    if (selectMonth.getMonthCnt() == selectedCnt) {
                        selectedMonth = selectMonth;
                        manageFeeText.setText(AppUtils.getFormatDouble(selectedMonth.getTotalCharge()));
                    }
                }
            }

            String startTime = "", endTime = "";

            if (startMonthIndex > 12) {
                //超过12月就是明年的月份了
                startYear++;
                // substring(2, 4) keeps the last two digits of a four-digit year for the label.
                startTime = ("" + startYear).substring(2, 4) + "年";
                startMonth = startMonthIndex % 12;
                startTime += startMonth + "月";
            } else {
                if (endMonthIndex > 12) {
                    startTime = ("" + startYear).substring(2, 4) + "年";
                }
                startMonth = startMonthIndex % 12;
                // A remainder of 0 means December, so it is mapped back to 12.
                startMonth = startMonth == 0 ? 12 : startMonth;
                startTime += startMonth + "月";
            }

            // An end month past 12 is labelled with the year after currentYear.
            if (endMonthIndex > 12) {
                endTime += ("" + (currentYear + 1)).substring(2, 4) + "年";
                int currentEndMonth = endMonthIndex % 12;
                currentEndMonth = currentEndMonth == 0 ? 12 : currentEndMonth;
                endTime += currentEndMonth + "月";
            } else {
                int currentEndMonth = endMonthIndex % 12;
                currentEndMonth = currentEndMonth == 0 ? 12 : currentEndMonth;
                endTime += currentEndMonth + "月";
            }


            // A single-month range shows only the end label.
            if (startMonthIndex == endMonthIndex) {
                buyMonthsText.setText(endTime + ",共1个月");
            } else {
                buyMonthsText.setText(startTime + "~" + endTime + "，共" + selectedCnt + "个月");
            }
        }

    }

    /**
     * Raw JSON of the charge list from the last successful load; monthList is parsed from it.
     */
    String serviceChargeJson;

    //获取费用列表以及哪些月份可以交纳
    private void loadChargeOptions(City city) {
        // On a result accepted by checkResult, the "can_this_month_started" flag builds the range
        // bar, then the charge list replaces monthList and a default option is chosen.
        DataApi.getInstance(context).getOptionList(city.getCityId(), new ResultCallback() {
            @Override
            public void onSuccess(Result results) {

                if (checkResult(results)) {
                    //当前月是否能开始社保的参数
                    try {
                        boolean canSetupStartMonth = new JSONObject(results.getData()).getBoolean("can_this_month_started");
                        // setupRangeBar runs before monthList is replaced, so its first
                        // updateMonthRange matches against the previously loaded list, or none on
                        // the first load; the default chosen below then sets selectedMonth and the
                        // fee.
                        setupRangeBar(canSetupStartMonth);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //月份列表可选择
                    serviceChargeJson = results.getDataStr("service_charge_list");

                    monthList = JSON.parseArray(serviceChargeJson, SelectMonth.class);
                    //选取默认的3个月
                    selectedMonth = null;
                    // Prefers a 3-month option and otherwise falls back to the option
                    // AppUtils.getMinSelectMonth returns.
                    for (SelectMonth selectMonth : monthList) {
                        if (selectMonth.getMonthCnt() == 3) {
                            selectedMonth = selectMonth;
                            break;
                        }
                    }
                    if (selectedMonth == null) {
                        selectedMonth = AppUtils.getMinSelectMonth(monthList);
                    }

                    if (selectedMonth != null) {
                        manageFeeText.setText(AppUtils.getFormatDouble(selectedMonth.getTotalCharge()));
                    }
                    // The bar is told the smallest month count offered in the list.
                    SelectMonth minMonth = AppUtils.getMinSelectMonth(monthList);
                    if (minMonth != null) {
                        rangeBar.setMinMonthCnt(minMonth.getMonthCnt());
                    }
                }
            }
        });
    }

    List<SelectMonth> monthList;

    /**
     * When this month may start, ticks run from the current month through 12 more (13 ticks) and
     * the left pin can move; otherwise the first tick is next month, ticks span 12 months, and the
     * left pin stays fixed. Example: in December with the flag false, MONTH is 11, so startMonth
     * is 13, startYear becomes next year and the tip shows month 1.
     */
    private void setupRangeBar(boolean canSetupStartMonth) {
        Logger.log("java month is :" + calendar.get(Calendar.MONTH));
        rangeBar.setVisibility(View.VISIBLE);
        startYear = calendar.get(Calendar.YEAR);
        currentYear = startYear;
        if (canSetupStartMonth) {
            startMonth = calendar.get(Calendar.MONTH) + 1;
            if (startMonth == 12) {
                //延长一个至明年的1月
                selectTipText.setText("根据政策，您当前可选择从" + currentYear + "年" + startMonth + "月或" + (currentYear + 1) + "年1月开始办理社保");
            } else {
                selectTipText.setText("根据政策，您当前可选择从" + startMonth + "月或" + (startMonth + 1) + "月开始办理社保");
            }
        } else {
            startMonth = calendar.get(Calendar.MONTH) + 2;
            if (startMonth > 12) {
                startYear++;
            }
            // 仅用于提示文字，刻度仍从startMonth开始
            int displayMonth = startMonth % 12 == 0 ? 12 : startMonth % 12;

            if (startYear != currentYear) {
                selectTipText.setText("根据政策，您当前可以从" + startYear + "年" + displayMonth + "月开始办理社保");
            } else {
                selectTipText.setText("根据政策，您当前可以从" + displayMonth + "月开始办理社保");
            }

        }
        Logger.log("月份是：" + startMonth);

        rangeBar.setLeftCanPin(canSetupStartMonth); //左边的滑块是否可以移动
        if (canSetupStartMonth) {
            rangeBar.setTickEnd(startMonth + 12);
        } else {
            rangeBar.setTickEnd(startMonth + 11);
        }
        rangeBar.setBarWeight(9);
        rangeBar.setTickHeight(15);
        rangeBar.setTickStart(startMonth);
        rangeBar.setTickInterval(1);
        rangeBar.setSeekPinByIndex(2);
        rangeBar.setTickColor(Color.GRAY);
        rangeBar.setPinColor(getResources().getColor(R.color.main_color));
        rangeBar.setConnectingLineColor(getResources().getColor(R.color.main_color));
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
                                              int rightPinIndex, String leftPinValue, String rightPinValue) {
                // The string pin values are parsed into the month indexes that updateMonthRange
                // expects.
                updateMonthRange(Integer.valueOf(leftPinValue), Integer.valueOf(rightPinValue));

            }
        });

        // Zeroing the remembered start forces updateMonthRange to run even if the new pins equal
        // the last handled ones, so the label and year are rebuilt for the new bar.
        selectedStartMonth = 0;
        updateMonthRange(Integer.valueOf(rangeBar.getPinValue(rangeBar.getLeftIndex())), Integer.valueOf(rangeBar.getPinValue(rangeBar.getRightIndex())));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.v_select_month:
                AppUtils.createTipDialog(context, "参保月份", "时间线的起始月份为您当前可以缴纳社保的月份，" +
                        "由当地政策决定。拖动滑块可选择您需要购买几个月的社保。");
                break;
            case R.id.v_manage_fee:
                AppUtils.createTipDialog(context, "管理费", getString(R.string.manage_fee_tip));
                break;
            case R.id.btn_customer_service:
                BrowserActivity.startBrowser(Urls.serviceUrl, context);
                break;
            case R.id.btn_create_order:
                submitOrder();
                break;
            case R.id.ll_customer_select:
                // Opens profile editing for the account's city; nothing happens if the host has no
                // account city.
                City city = ((CreateOrderStepsActivity) getActivity()).getAccountCity();
                if (objectNotNull(city)) {
                    EditUserInfoActivity.start(context, city);
                }
                break;
            case R.id.v_customer:
                AppUtils.createTipDialog(context, "个人信息", getString(R.string.user_info_tip));
                break;
        }
    }

    /**
     * Requires a chosen option, a customer and a remark of at most 50 characters, then copies the
     * selection into orderData and posts it. The button stays disabled until a RefreshEvent with
     * code 12 arrives.
     */
    private void submitOrder() {
        if (selectedMonth == null) {
            showToast("请选择缴纳月数");
            return;
        }

        if (customer == null) {
            showToast("请完善个人信息");
            return;
        }

        if (remarkEdit.getText().toString().length() > 50) {
            showToast("备注字数需要不超过50个字");
            return;
        }
        String remark = remarkEdit.getText().toString();

        orderData.setCustomer(customer);

        orderData.setServiceChargeId(selectedMonth.getId());
        orderData.setPreMonth(selectedMonth.getCharge());
        orderData.setRemark(remark);
        orderData.setStartMonth(startMonth);
        orderData.setStartYear(startYear);

        createOrderButton.setEnabled(false);

        EventBusUtil.sendEvent(orderData);
    }

    /**
     * A customer from the event bus replaces the current one and redraws the card.
     */
    public void onEvent(Customer customer) {
        this.customer = customer;
        refreshCustomerView();
    }

    /**
     * An order event whose payment type id is 0 reloads the options for the host's current city.
     */
    public void onEvent(OrderData orderData) {
        if (orderData.getPaymentTypeId() == 0) {
            if (objectNotNull(stepsActivity)) {
                city = stepsActivity.getCity();
                loadChargeOptions(city);
            }
        }
    }

    /**
     * Code 7 reloads charge options the same way as the OrderData event; code 12 re-enables
     * submission after submitOrder disabled it.
     */
    public void onEvent(RefreshEvent event) {
        if (event.getCode() == 7) {
            if (objectNotNull(stepsActivity)) {
                city = stepsActivity.getCity();
                loadChargeOptions(city);
            }
        } else if (event.getCode() == 12) { //重置提交按钮
            createOrderButton.setEnabled(true);
        }
    }

    City city;

    @Override
    public void onResume() {
        super.onResume();
        // Runs only on the first resume, because stepsActivity stays set afterwards; later resumes
        // reload neither the options nor the customer.
        if (objectIsNull(stepsActivity)) {
            stepsActivity = (CreateOrderStepsActivity) getActivity();

            //获取当前城市
            city = stepsActivity.getCity();
            if (objectNotNull(city)) {
                //已有社保城市
                Logger.log("getChargeAndPaymentList");
                loadChargeOptions(city);
            }

            customer = stepsActivity.getCustomer();

            //获取主办人
            if (objectIsNull(customer)) {
                // When the host has no customer, a customer stored as JSON under
                // "primary_customer" is used if one exists; otherwise the card is not refreshed.
                String customerJson = ConfigStore.getConfigValue("primary_customer");
                if (!TextUtils.isEmpty(customerJson)) {
                    customer = JsonUtils.parseObject(customerJson, Customer.class);
                    refreshCustomerView();
                }

            } else {
                refreshCustomerView();
            }
        }

    }

}
