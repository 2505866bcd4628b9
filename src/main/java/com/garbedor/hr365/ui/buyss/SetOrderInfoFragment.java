/*
 * Lets the user set up an order in the create-order flow and shows the fees it will cost. The
 * inputs are the start month and length, the social security and housing fund bases, whether to
 * buy the fund, a remark and the service agreement. An Option event starts two independent
 * requests: one for the month options and fund rule, one for the base ranges. Their results feed
 * requestCalculation, which builds parameters from the inputs and hands them to fetchOrderInfo.
 * The fetched CreateOrderDetailInfo is cached, and refreshBaseList picks its fee rows and totals
 * for the current monthCount, so a new month range only re-renders. On submit, submitOrder checks
 * the inputs, fillOrderData copies them into orderData, and orderData is sent as an event.
 */
package com.garbedor.hr365.ui.buyss;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.commons.support.image.ImageLoaderHelper;
import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.RenewalTotalAdapter;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.CalculateBase;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.CreateOrderDetailInfo;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.GetCreateOrderInfoParams;
import com.garbedor.hr365.entity.LuckMoney;
import com.garbedor.hr365.entity.Option;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建订单：订单信息设置页面。
 */

public class SetOrderInfoFragment extends BaseNoInitDataFragment {
    /**
     * Fee rows handed to chargeAdapter; refreshBaseList clears and refills this same list on every
     * refresh.
     */
    List<CreateOrderDetailInfo.Base> baseList = new ArrayList<>();
    /**
     * Order sent on submit. Its minBase flag, set by the social security minimum box, also decides
     * whether requestCalculation and fillOrderData use the typed base or the range minimum.
     */
    OrderData orderData = new OrderData();

    /**
     * Holds the time the fragment was created; initMonthRange reads the current month and year
     * from it.
     */
    Calendar calendar = Calendar.getInstance();
    Option option;//产品详情
    SelectMonth selectedMonth;//所选月数
    City city;
    List<CalculateBase> calculateBases;//费率列表
    CalculateBase ssBase;//社保费基数范围
    CalculateBase fundBase;//公积金基数范围
    View customerSelectLayout;//用户信息选择
    ImageView avatarView;//头像
    TextView customerNameView;//客户名字
    View customerInfoLayout, noCustomerTip;//客户信息布局，无客户提示
    Customer customer;//客户
    TextView idCardView;//身份证号
    EditText ssBaseEdit, fundBaseEdit, remarkEdit;//社保基数，公积金基数，订单备注
    TextView buyMonthsView, selectTipView;//购买月数，可选起始月份提示
    LuckMoney luckMoney;//选中的红包
    TextView luckMoneyView;//选中的红包价格
    TextView ssTotalView;//社保费
    TextView fundTotalView;//公积金费用
    TextView manageFeeView;//管理费
    TextView tvTotalPay;//合计付款
    View fundSelectLayout;//是否购买住房公积金
    CheckBox ssMinCheck, fundMinCheck;//是否按最低基数
    RadioButton fundYesRadio;//是否购买
    TextView createOrderButton;//创建订单
    /**
     * Year when the month bar was built; a start or end pin above 12 refers to the following year.
     */
    int baseYear;//年
    /**
     * Start year sent with the order; updateMonthRange resets it to baseYear and adds one only
     * when the start pin is above 12.
     */
    int currentYear;//起始年
    View forceBuyFundTip, foundBaseLayout;
    View minTipView;
    View foundLayout;
    List<SelectMonth> monthOptions;
    RenewalTotalAdapter chargeAdapter;
    CreateOrderDetailInfo orderDetail;//后台获取的订单信息
    /**
     * Raw JSON of service_charge_list, parsed into monthOptions.
     */
    String chargeListJson;
    GetCreateOrderInfoParams lastParams;//上次获取订单信息的请求参数
    RangeBar monthRangeBar;
    /**
     * Length of the selected range in months; refreshBaseList multiplies row totals by it and
     * picks the Info with the same month count.
     */
    int monthCount;
    /**
     * Start month sent with the order. initMonthRange sets it to a tick value, which is 13 when
     * the first allowed month is January of next year; updateMonthRange turns it into a calendar
     * month.
     */
    int startMonth;
    /**
     * Last pin values handled, so repeated callbacks reporting the same range are skipped; both
     * start at 0, so the first call always goes through.
     */
    int leftValue;
    int rightValue;
    CreateOrderStepsActivity stepsActivity;
    /**
     * From force_buy_housing_fund. When true, the fund counts as bought in the totals, the checks
     * and the request, whatever the yes/no radio shows.
     */
    boolean forceBuyFund;

    /**
     * 社保基数输入的监听类
     */
    TextWatcher ssWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            //如果有修改，就需要重新请求并刷新界面
            requestCalculation();
            // The box is cleared first and ticked again only when the text exactly matches the
            // minimum, such as "3000" for a minimum of 3000, while the field is not being edited.
            // Each real state change fires the box listener, which swaps the input and tip and calls
            // requestCalculation again. There, fetchOrderInfo drops repeats of the same parameters.
            ssMinCheck.setChecked(false);
            if (ssBase != null && !ssBaseEdit.hasFocus() && s.toString().equals(ssBase.getMin() + ""))//如果修改后信息和最低基数信息相同，那就把多选框勾上
                ssMinCheck.setChecked(true);
        }
    };

    /**
     * Works like ssWatcher but has no focus check, so typing the minimum by hand also ticks
     * fundMinCheck. Ticking that box only writes text; it never hides the fund input.
     */
    TextWatcher fundWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            //如果有修改，就需要重新请求并刷新界面
            requestCalculation();
            fundMinCheck.setChecked(false);
            if (fundBase != null && s.toString().equals(fundBase.getMin() + ""))//如果修改后信息和最低基数信息相同，那就把多选框勾上
                fundMinCheck.setChecked(true);
        }
    };

    @Override
    protected String getPageName() {
        return "fragment_create_order_set_product_info";
    }

    @Override
    public int getViewRes() {
        return R.layout.fragment_set_order_info;
    }

    @Override
    protected void initView(View fv) {
        orderData.setCode(3);
        // Every view looked up with $ here and further down has a case in onClick, which opens its
        // tip dialog or runs its action; views only read or shown are looked up with $T.
        $(R.id.v_ss_base);
        $(R.id.v_found_base);
        $(R.id.v_charge);
        $(R.id.v_ss_total_fee);
        $(R.id.v_fund_total_fee);
        $(R.id.v_manage_fee);
        $(R.id.v_select_month);
        $(R.id.v_customer);

        // Starts with the minimum tip shown and the social security input hidden, the same layout
        // the minimum box listener sets when ticked.
        minTipView = $T(R.id.v_min_tip);//社保费基数最低
        minTipView.setVisibility(View.VISIBLE);

        fundSelectLayout = $T(R.id.rg_select_fund);
        forceBuyFundTip = $T(R.id.v_force_buy_found_tip);

        customerSelectLayout = $(R.id.ll_customer_select);
        customerInfoLayout = $T(R.id.v_customer_info);
        noCustomerTip = $T(R.id.v_no_customer_tip);
        customerNameView = (TextView) $T(R.id.tv_name);
        idCardView = (TextView) $T(R.id.tv_id_card);//身份证号
        avatarView = (ImageView) $T(R.id.iv_avatar);
        foundLayout = $T(R.id.ll_found);

        monthRangeBar = (RangeBar) $T(R.id.rangebar);
        luckMoneyView = (TextView) $T(R.id.tv_luck_money);
        ssTotalView = (TextView) $T(R.id.tv_ss_total_fee);
        fundTotalView = (TextView) $T(R.id.tv_fund_total_free);
        manageFeeView = (TextView) $T(R.id.tv_manage_fee_total);
        tvTotalPay = (TextView) $T(R.id.tv_all_pay);
        buyMonthsView = (TextView) $T(R.id.tv_buy_months);
        ssBaseEdit = (EditText) $T(R.id.et_ss_base);//社保费基数
        ssBaseEdit.setVisibility(View.GONE);
        fundBaseEdit = (EditText) $T(R.id.et_found_base);//公积金基数

        foundBaseLayout = $T(R.id.ll_found_base);
        remarkEdit = (EditText) $T(R.id.et_remark);
        remarkEdit.clearFocus();//备注输入框初始化时清除焦点
        selectTipView = (TextView) $T(R.id.tv_select_tip);

        // From here on, setText on either base field, including the one in loadCalculateRates,
        // runs the watchers and so recalculates.
        ssBaseEdit.addTextChangedListener(ssWatcher);
        fundBaseEdit.addTextChangedListener(fundWatcher);

        $(R.id.btn_customer_service);
        createOrderButton = (TextView) $(R.id.btn_create_order);

        // Unchecking yes runs this listener with false, so it handles both choices. The
        // recalculation is needed because the fund flag and fund base are part of the request
        // parameters.
        fundYesRadio = (RadioButton) $T(R.id.rb_yes);//购买住房公积金 是/否 勾选
        final RadioButton noRadio = (RadioButton) $T(R.id.rb_no);
        fundYesRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    fundYesRadio.setTextColor(getResources().getColor(R.color.white));
                    noRadio.setTextColor(getResources().getColor(R.color.main_color));
                    foundBaseLayout.setVisibility(View.VISIBLE);
                } else {
                    fundYesRadio.setTextColor(getResources().getColor(R.color.main_color));
                    noRadio.setTextColor(getResources().getColor(R.color.white));
                    foundBaseLayout.setVisibility(View.GONE);
                }
                requestCalculation();
            }
        });

        // The host activity is cached once, and city and customer are read only on this first run.
        // A later customer arrives through onEvent(Customer), and a later city through a
        // RefreshEvent with code 7.
        if (stepsActivity == null) {
            stepsActivity = (CreateOrderStepsActivity) getActivity();
            city = stepsActivity.getCity();
            customer = stepsActivity.getCustomer();
        }

        // With a known customer the select row stops responding to taps; without one it stays
        // clickable, so onClick opens profile editing.
        if (!objectIsNull(customer)) {//如果客户不为空
            noCustomerTip.setVisibility(View.GONE);//无客户标志不可见
            customerSelectLayout.setClickable(false);//客户选择不可点击
            customerInfoLayout.setVisibility(View.VISIBLE);//显示客户头像，姓名，身份证

            ImageLoaderHelper.loadImage(customer.getAvatarUrl(), avatarView);//加载头像
            idCardView.setText("身份证：" + customer.getIdCard());//显示身份证

            customerNameView.setText(customer.getName());//显示客户姓名
        } else {
            noCustomerTip.setVisibility(View.VISIBLE);//显示无客户提示
            customerSelectLayout.setClickable(true);//客户选择可以点击
        }

        ListView priceListView = (ListView) $T(R.id.lv_charge_info);
        LinearLayout.LayoutParams listViewParams = (LinearLayout.LayoutParams) priceListView.getLayoutParams();
        // The fee list gets a fixed height of 220 dp, converted to pixels.
        listViewParams.height = AppUtils.dip2px(context, 220);
        priceListView.setLayoutParams(listViewParams);
        chargeAdapter = new RenewalTotalAdapter(context);//费用明细的适配器
        priceListView.setAdapter(chargeAdapter);//绑定listview


        ssMinCheck = (CheckBox) $T(R.id.cb_min_base);
        ssMinCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            /**
             * @param buttonView The compound button view whose state has changed.
             * @param isChecked The new checked state of buttonView.
             */
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticked with ranges loaded means the order uses ssBase's minimum: the input is
                // hidden, the tip is shown and minBase is set, so requestCalculation ignores the
                // typed text. Any other case, including ticking before ranges arrive, shows the
                // input and focuses it for typing.
                if (ssBase != null && isChecked) {//如果最低基数框被勾选
                    minTipView.setVisibility(View.VISIBLE);//显示最低基数提示框
                    ssBaseEdit.setVisibility(View.GONE);//不显示基数输入框
                    orderData.setMinBase(true);//设置输入最低基数
                    requestCalculation();//请求后台，刷新金额显示
                } else {//如果最低基数框没有被勾选
                    minTipView.setVisibility(View.GONE);//不显示最低基数提示框
                    ssBaseEdit.setVisibility(View.VISIBLE);//显示基数输入框
                    ssBaseEdit.requestFocus();//基数输入框获取焦点
                    orderData.setMinBase(false);//设置输入非最低基数
                    requestCalculation();//请求后台，刷新金额显示
                }
            }
        });

        fundMinCheck = (CheckBox) $T(R.id.cb_found_min_base);
        fundMinCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking writes the fund minimum into the field with the cursor at its end, and
                // fundWatcher then recalculates. Unticking leaves the typed value as it is.
                if (fundBase != null && isChecked) {
                    fundBaseEdit.setText(fundBase.getMin() + "");
                    fundBaseEdit.setSelection((fundBase.getMin() + "").length());
                }
            }
        });
        ((CheckBox) $T(R.id.cb_agree_service)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The create button follows the agreement box. After submitOrder disables it,
                // onEvent(Customer) or a RefreshEvent with code 12 sets it back from the box
                // state.
                if (isChecked) {
                    createOrderButton.setEnabled(true);
                    createOrderButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    createOrderButton.setEnabled(false);
                    createOrderButton.setTextColor(getResources().getColor(R.color.gray_white));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Info rows open a dialog titled with the row's name; the rest open the service page,
        // submit the order or open profile editing.
        switch (v.getId()) {
            case R.id.v_select_month:
                AppUtils.createTipDialog(context, "参保月份", getString(R.string.start_time_tip));
                break;
            case R.id.v_ss_total_fee:
                AppUtils.createTipDialog(context, "社保费", getString(R.string.ss_fee_tip));
                break;
            case R.id.v_fund_total_fee:
                AppUtils.createTipDialog(context, "公积金费", getString(R.string.fund_fee_tip));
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
                //跳转到编辑个人信息页面
                City accountCity = ((CreateOrderStepsActivity) getActivity()).getAccountCity();
                // Profile editing needs the account city from the host activity; when it is null,
                // the tap does nothing.
                if (!objectNotNull(accountCity))
                    return;
                EditUserInfoActivity.start(context, accountCity);
                break;
            case R.id.v_customer:
                AppUtils.createTipDialog(context, "个人信息", getString(R.string.user_info_tip));
                break;
            case R.id.v_ss_base:
                AppUtils.createTipDialog(context, "社保基数", getString(R.string.ss_base_tip));
                break;
            case R.id.v_found_base:
                AppUtils.createTipDialog(context, "公积金基数", getString(R.string.fund_base_tip));
                break;
            case R.id.v_charge:
                AppUtils.createTipDialog(context, "费用明细", getString(R.string.ss_fee_detail_tip));
                break;
        }
    }

    /**
     * 接收客户信息
     */
    public void onEvent(Customer customer) {
        // A null customer is ignored and changes nothing on screen.
        if (!objectNotNull(customer))
            return;
        Logger.log("onEvent..customer=" + JsonUtils.toJSONString(customer));
        // A received customer re-enables the create button while the service agreement is ticked,
        // and recalculates, since the customer id is part of the request.
        createOrderButton.setEnabled(((CheckBox) $T(R.id.cb_agree_service)).isChecked());
        this.customer = customer;
        orderData.setCustomer(customer);
        noCustomerTip.setVisibility(View.GONE);
        customerInfoLayout.setVisibility(View.VISIBLE);
        ImageLoaderHelper.loadImage(customer.getAvatarUrl(), avatarView);
        idCardView.setText(customer.getIdCard());
        customerNameView.setText(customer.getName());
        requestCalculation();
        Logger.log("onEvent..doCalculator.end");
    }

    /**
     * 接收选择的产品，获取月份信息和费率信息
     */
    public void onEvent(Option op) {
        // The first option always loads months and rates. Later options reload only when the id
        // differs, so receiving the same product again keeps the selected months, ranges and
        // inputs.
        if (objectIsNull(option)) {
            option = op;
            Logger.log("get..option..op.getCityId()=" + op.getCityId());
            loadOptionList(op.getCityId());//获取选择月份信息
            loadCalculateRates(op.getId(), op.getCityId());//获取费率信息
            return;
        }
        if (option.getId() != op.getId()) {
            option = op;
            Logger.log("get..rate..op.getCityId()=" + op.getCityId());
            loadOptionList(op.getCityId());//获取选择月份信息
            loadCalculateRates(op.getId(), op.getCityId());//获取费率信息
        }
    }

    /**
     * 切换城市时刷新月份信息
     */
    public void onEvent(RefreshEvent event) {
        // Code 7 reloads only the month options, for the activity's current city; base ranges are
        // not fetched again. Code 12 only re-syncs the create button, and other codes are ignored.
        if (event.getCode() == 7) {
            if (stepsActivity != null) {
                city = stepsActivity.getCity();
                Logger.log("get..city.getCityId()=" + city.getCityId());
                loadOptionList(city.getCityId());
            }
            return;
        }
        if (event.getCode() == 12) {
            createOrderButton.setEnabled(((CheckBox) $T(R.id.cb_agree_service)).isChecked());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills the host reference if initView has not set it yet.
        if (stepsActivity == null) {
            stepsActivity = (CreateOrderStepsActivity) getActivity();
        }
    }

    /**
     * 从后台请求费>>月份>>可购买时间列表
     */
    private void loadOptionList(int cityId) {
        api.getOptionList(cityId, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                // A failed check leaves all month state as it was.
                if (!checkResult(result, new boolean[0]))
                    return;
                // The month bar is built inside this try, before monthOptions is replaced below.
                // So its first updateMonthRange call matches month counts against the list from
                // any earlier response, or finds none.
                orderData.setCityProductId(result.getDataInt("id"));
                try {
                    JSONObject object = new JSONObject(result.getData());
                    // getBoolean throws JSONException when a key is missing or not boolean. The
                    // fund views and month bar are then left as they were, but the month options
                    // are still parsed.
                    boolean canThisMonthStarted = object.getBoolean("can_this_month_started");
                    forceBuyFund = object.getBoolean("force_buy_housing_fund");
                    toggleFundViews(forceBuyFund);
                    initMonthRange(canThisMonthStarted);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                chargeListJson = result.getDataStr("service_charge_list");
                monthOptions = JSON.parseArray(chargeListJson, SelectMonth.class);
                // Three months is selected by default when offered. Otherwise the shortest option
                // is used.
                selectedMonth = null;
                for (SelectMonth sm : monthOptions) {
                    if (sm.getMonthCnt() == 3) {
                        selectedMonth = sm;
                        break;
                    }
                }
                if (selectedMonth == null)
                    selectedMonth = AppUtils.getMinSelectMonth(monthOptions);
                // The bar's smallest allowed length comes from the shortest option, even when
                // three months was chosen as the default.
                monthRangeBar.setMinMonthCnt(AppUtils.getMinSelectMonth(monthOptions).getMonthCnt());
            }
        });
    }

    /**
     * 更新选择的月份
     */
    private void updateMonthRange(int leftPinValue, int rightPinValue) {
        Logger.log("leftValue = " + leftPinValue + " ; rightValue = " + rightPinValue);
        // Pins are tick values from initMonthRange; values 13 and up mean months of the following
        // year.
        currentYear = baseYear;
        if (leftValue != leftPinValue || rightValue != rightPinValue) {
            leftValue = leftPinValue;
            rightValue = rightPinValue;
            // Pins 11 and 14 give 4 months, and selectedMonth becomes the option with monthCnt 4.
            // With no option of that length, selectedMonth keeps its earlier value.
            int monthCountTemp = rightValue - leftValue + 1;
            if (monthOptions != null) {
                for (SelectMonth sm : monthOptions) {
                    if (sm.getMonthCnt() == monthCountTemp) {
                        selectedMonth = sm;
                    }
                }
            }
            // This runs before monthCount is updated, and month count is not a request parameter.
            // The refreshBaseList call at the end is what shows the totals for the new length.
            requestCalculation();
            fillOrderData();
            String startYear;
            String startingMonth;
            // A start pin of 13 means January of next year: currentYear goes up by one and
            // startMonth becomes 1, labelled with the two-digit year.
            if (leftPinValue > 12) {
                currentYear += 1;
                startYear = ("" + currentYear).substring(2, 4) + "年";
                startMonth = leftPinValue % 12;
                startingMonth = startMonth + "月";
            } else {
                // A start in this year gets a year label only when the range crosses into next
                // year. Pins 11 to 14 read as the two-digit year plus 年11月, a tilde, next year's
                // label plus 年2月, then 共4个月, while 5 to 7 reads 5月~7月，共3个月.
                startYear = rightPinValue > 12 ? ("" + currentYear).substring(2, 4) + "年" : "";
                startMonth = leftPinValue % 12;
                // Pin 12 gives 12 instead of 0.
                startMonth = startMonth == 0 ? 12 : startMonth;
                startingMonth = startMonth + "月";
            }

            String endingYear;
            String endingMonth;
            Logger.log("right :" + rightPinValue);
            if (rightPinValue > 12) {
                endingYear = ("" + (baseYear + 1)).substring(2, 4) + "年";
                int temp = rightPinValue % 12;
                temp = temp == 0 ? 12 : temp;
                endingMonth = temp + "月";
            }else {
                int temp = rightPinValue % 12;
                temp = temp == 0 ? 12 : temp;
                Logger.log("temp :" + temp);
                endingMonth = temp + "月";
                endingYear = "";
            }
            // When both pins are equal, only the end month is shown, followed by 共1个月.
            if (leftPinValue == rightPinValue)
                buyMonthsView.setText(endingYear + endingMonth + "," + "共1个月");
            else
                buyMonthsView.setText(startYear + startingMonth + "~" +
                        endingYear + endingMonth
                        + "，" + "共" + monthCountTemp + "个月");
            monthCount = monthCountTemp;
            refreshBaseList();
        }
    }

    /**
     * 刷新合计价钱
     *
     * @param info 订单信息中某个月的费用和公积金费
     */
    private void showAmounts(CreateOrderDetailInfo.Info info) {
        // The total includes the fund when it is bought or forced, otherwise the server's total
        // without fund is shown. The fund fee line is filled either way.
        if (fundYesRadio.isChecked() || forceBuyFund) {
            tvTotalPay.setText(AppUtils.getShowDouble(info.getTotal()));//合计
        } else {
            tvTotalPay.setText(AppUtils.getShowDouble(info.getTotalWithoutFund()));//合计
        }
        // The red-packet deduction is shown with a leading minus sign.
        luckMoneyView.setText("-" + AppUtils.getShowDouble(info.getDeduction()));//红包
        manageFeeView.setText(AppUtils.getShowDouble(info.getServiceCharge()));//管理费
        ssTotalView.setText(AppUtils.getShowDouble(info.getInsuranceTotal()));//社保费
        fundTotalView.setText(AppUtils.getShowDouble(info.getFundTotal()));//公积金费
    }

    /**
     * 从后台获取订单信息
     */
    private void fetchOrderInfo(GetCreateOrderInfoParams createOrderInfoParams, String customerId) {
        // Parameters equal to the last request only re-render from the cached detail, so repeated
        // triggers with unchanged inputs make no new request.
        if (objectNotNull(lastParams)) {
            if (createOrderInfoParams.equals(lastParams)) {
                refreshBaseList();
                return;
            }
        }
        lastParams = createOrderInfoParams;
        String params = createOrderInfoParams.getParams();
        api.getCreateOrderInfo(params, customerId, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (!checkResult(result, new boolean[0])) {
                    // Cleared on a failed result so the same parameters are sent again next time
                    // instead of being treated as already fetched.
                    lastParams = null;
                    return;
                }
                orderDetail = JsonUtils.parseObject(result.getData(), CreateOrderDetailInfo.class);
                refreshBaseList();
            }
        });
    }

    private void refreshBaseList() {
        // Nothing is shown until one detail response has arrived.
        if (objectIsNull(orderDetail)) return;
        baseList.clear();
        for (CreateOrderDetailInfo.Base base : orderDetail.getBases()) {
            // The base field is overwritten with the per-month total times monthCount: 500 over 3
            // months shows 1500. Total itself is unchanged, so repeated refreshes do not compound.
            base.setBase(base.getTotal() * monthCount);
            // The first seven rows are kept whatever their total, since sizes 0 to 6 pass this
            // check; later rows are kept only when their total is non-zero.
            if (baseList.size() <= 6) {
                baseList.add(base);
            } else if (baseList.size() > 6) {
                if ((base.getTotal() != 0)) {
                    baseList.add(base);
                }
            }
        }
        chargeAdapter.refresh(baseList);//月份费率明细
        // Uses the first Info whose monthCnt equals monthCount; when none matches, the amounts
        // keep their previous values.
        for (CreateOrderDetailInfo.Info info : orderDetail.getInfos()) {
            if (info.getMonthCnt() == monthCount) {
                showAmounts(info);
                break;
            }
        }

    }

    /**
     * 选择框加载月份以及能否参保的内容
     */
    private void initMonthRange(boolean canThisMonthStarted) {
        Logger.log("java month is :" + calendar.get(Calendar.MONTH));
        monthRangeBar.setVisibility(View.VISIBLE);
        currentYear = calendar.get(Calendar.YEAR);
        baseYear = currentYear;
        if (canThisMonthStarted) {
            // When this month may be the start, ticks run from this month to the same month next
            // year, 13 ticks. For example, Calendar.MONTH 4 gives startMonth 5 and ticks 5 to 17.
            startMonth = calendar.get(Calendar.MONTH) + 1;
            if (startMonth == 12) {
                // In December the tip offers December or January of the next year instead of a
                // month 13.
                selectTipView.setText("根据政策，您当前可选择从" + baseYear + "年" + startMonth + "月或" + (baseYear +1) + "年1月开始办理社保");
            } else {
                selectTipView.setText("根据政策，您当前可选择从" + startMonth + "月或" + (startMonth + 1) + "月开始办理社保");
            }
        } else {
            // Otherwise the start is next month with 12 ticks. In December this gives startMonth
            // 13, currentYear moves to next year and the tip names month 1.
            startMonth = calendar.get(Calendar.MONTH) + 2;
            currentYear = startMonth > 12 ? currentYear + 1 : currentYear;
            // 起始月份可能超过12（跨年），提示文字中换算为实际月份
            int tipMonth = startMonth % 12 == 0 ? 12 : startMonth % 12;
            if (currentYear != baseYear) {
                selectTipView.setText("根据政策，您当前可以从" + currentYear + "年" + tipMonth + "月开始办理社保");
            } else {
                selectTipView.setText("根据政策，您当前可以从" + tipMonth + "月开始办理社保");
            }

        }
        Logger.log("月份是：" + startMonth);
        monthRangeBar.setLeftCanPin(canThisMonthStarted);
        if (canThisMonthStarted) {
            monthRangeBar.setTickEnd(startMonth + 12);
        } else {
            monthRangeBar.setTickEnd(startMonth + 11);
        }
        monthRangeBar.setBarWeight(9);
        monthRangeBar.setTickHeight(15);

        monthRangeBar.setTickStart(startMonth);//月
        monthRangeBar.setTickInterval(1);

        monthRangeBar.setSeekPinByIndex(2);
        monthRangeBar.setTickColor(Color.GRAY);
        monthRangeBar.setPinColor(getResources().getColor(R.color.main_color));//按钮颜色
        monthRangeBar.setConnectingLineColor(getResources().getColor(R.color.main_color));//线颜色

        monthRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
                                              int rightPinIndex, String leftPinValue, String rightPinValue) {
                // Pin values come from the bar as strings and are parsed to ints.
                updateMonthRange(Integer.valueOf(leftPinValue), Integer.valueOf(rightPinValue));
            }
        });
        // The initial pin range goes through updateMonthRange at once, so the months text and
        // order fields are filled without waiting for a drag.
        updateMonthRange(Integer.valueOf(monthRangeBar.getPinValue(monthRangeBar.getLeftIndex())),
                Integer.valueOf(monthRangeBar.getPinValue(monthRangeBar.getRightIndex())));
    }

    /**
     * 提交创建的订单
     */
    private void submitOrder() {
        // Checks run in this order; the first failure shows a toast and stops the submit.
        if (objectIsNull(option)) {
            showToast("请选择参保类型");
            return;
        }
        String socialSecurityBase = ssBaseEdit.getText().toString();
        if (TextUtils.isEmpty(socialSecurityBase)) {
            showToast("请填写社保基数");
            return;
        }
        int ssBaseValue = Integer.valueOf(socialSecurityBase);


        // Both range ends are allowed: with a range of 3000 to 20000, 3000 and 20000 pass and 2999
        // is rejected.
        if ((ssBaseValue < ssBase.getMin()) || (ssBaseValue > ssBase.getMax())) {
            showToast("社保基数不在范围内");
            return;
        }
        // The fund base is checked only when the fund is bought or forced; otherwise its text is
        // ignored.
        if (fundYesRadio.isChecked() || forceBuyFund) {
            String fundBaseString = fundBaseEdit.getText().toString();
            if (TextUtils.isEmpty(fundBaseString)) {
                showToast("请填写公积金基数");
                return;
            }
            int fundBaseValue = Integer.valueOf(fundBaseString);
            if ((fundBaseValue < fundBase.getMin()) || (fundBaseValue > fundBase.getMax())) {
                showToast("公积金基数不在范围内");
                return;
            }
        }
        if (selectedMonth == null) {
            showToast("请选择缴纳月数");
            return;
        }
        //当用户信息为空时禁止提交
        if (customer == null) {
            showToast("请完善个人信息");
            return;
        }

        // The remark may have up to 50 characters, counted as String length.
        if (!(remarkEdit.getText().toString().length() <= 50)) {
            showToast("备注字数需要不超过50个字");
            return;
        }
        // The button stays disabled after sending, so repeated taps do not send the order again
        // until an event re-enables it.
        createOrderButton.setEnabled(false);
        fillOrderData();
        EventBusUtil.sendEvent(orderData);
    }

    /**
     * 填充订单数据
     */
    private void fillOrderData() {
        double fund = 0;
        String socialSecurityBase = ssBaseEdit.getText().toString();
        String fundBase = fundBaseEdit.getText().toString();
        // Returns without changes when the base text is empty or no month length is chosen, since
        // range changes and rate loads can call this before inputs are ready.
        if (TextUtils.isEmpty(socialSecurityBase) || selectedMonth == null)
            return;
        int ssBaseValue = Integer.valueOf(socialSecurityBase);

        if (!TextUtils.isEmpty(fundBase)) {
            // The fund base is parsed as an int and stored as a double.
            fund = Integer.valueOf(fundBase);
        }
        if (stepsActivity != null) {
            orderData.setCity(stepsActivity.getCity());
        }
        orderData.setCustomer(customer);
        if (luckMoney != null)
            orderData.setDeduction(luckMoney.getAmount());
        orderData.setPaymentTypeId(option.getId());
        // The minimum box wins over the typed value, mirroring requestCalculation.
        orderData.setIncome(orderData.isMinBase() ? ssBase.getMin() : ssBaseValue);

        orderData.setStartYear(currentYear);

        Logger.log("send to server set start month:" + startMonth + "start year=" + currentYear);

        orderData.setStartMonth(startMonth);
        if (selectedMonth != null)
            orderData.setServiceChargeId(selectedMonth.getId());

        // The total is read back from the text showAmounts last wrote, so it matches the amount on
        // screen.
        double totalCharge = Double.valueOf(tvTotalPay.getText().toString());
        orderData.setTotalCharge(totalCharge);
        orderData.setRemark(remarkEdit.getText().toString());
        if (fundYesRadio.isChecked() || forceBuyFund) {
            orderData.setHasFund(true);
        } else {
            orderData.setHasFund(false);
            // Without the fund, hasFund is false and the fund base sent is 0, whatever was typed.
            fund = 0;
        }
        orderData.setFund(fund);
    }

    /**
     * 从后台获取费率信息
     */
    private void loadCalculateRates(int paymentTypeId, int cityId) {
        api.getCalculateRate(paymentTypeId, cityId, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (!checkResult(result, new boolean[0]))
                    return;
                // Each setText below runs the matching watcher, which recalculates and ticks the
                // minimum box when the text equals the minimum. ssWatcher does this only while its
                // field has no focus.
                calculateBases = CalculateBase.getList(result);//获取费率信息
                ssBase = CalculateBase.getSocialSecurityBase(calculateBases);
                ssBaseEdit.setHint(ssBase.getMin() + "-" + ssBase.getMax());
                ssBaseEdit.setText(ssBase.getMin() + "");
                ssBaseEdit.setSelection((ssBase.getMin() + "").length());
                fundBase = CalculateBase.getFundBase(calculateBases);
                fundBaseEdit.setHint(fundBase.getMin() + "-" + fundBase.getMax());
                fundBaseEdit.setText(fundBase.getMin() + "");
                fundBaseEdit.setSelection((fundBase.getMin() + "").length());
                // The explicit call duplicates the watchers' parameters, so fetchOrderInfo usually
                // only re-renders here.
                requestCalculation();
                fillOrderData();
            }
        });
    }

    private void requestCalculation() {
        // No request until a month length, a product and the social security range are all known.
        if (selectedMonth == null) return;
        if (option == null) return;
        if (ssBase == null) return;
        int inputSsBase = 0;
        String socialSecurityBase = ssBaseEdit.getText().toString();
        // The minimum is used when minBase is set, otherwise the typed value. Empty text without
        // minBase, or a base outside the range, makes no request: with 3000 to 20000, typing 2500
        // leaves the amounts unchanged.
        if (!TextUtils.isEmpty(socialSecurityBase) || orderData.isMinBase()) {
            if (orderData.isMinBase()) {
                inputSsBase = ssBase.getMin();
            } else {
                inputSsBase = Integer.valueOf(socialSecurityBase);
            }
            if (inputSsBase < ssBase.getMin() || inputSsBase > ssBase.getMax())
                return;
        } else {
            return;
        }
        int inputFundBase = 0;
        String fundBase = fundBaseEdit.getText().toString();
        // The fund base is range-checked only when the fund is bought. Empty text stays 0 and is
        // still sent.
        if (fundYesRadio.isChecked() || forceBuyFund) {
            if (!TextUtils.isEmpty(fundBase)) {
                inputFundBase = Integer.valueOf(fundBase);
                if (inputFundBase < this.fundBase.getMin() || inputFundBase > this.fundBase.getMax())
                    return;
            }
        }
        boolean useMinSsBase = ssMinCheck.isChecked();
        // baseType is 1 while the minimum box is ticked and 0 otherwise.
        int baseType = useMinSsBase ? 1 : 0;
        Logger.log("cbSsMinBase.isChecked() = " + ssMinCheck.isChecked());
        Logger.log("baseType = " + baseType);

        // Customer id "0" is used until a customer is known; a customer arriving later changes the
        // parameters, so a new request is made.
        String customerId = "0";
        if (objectNotNull(customer)) {
            customerId = customer.getUid();
        }
        boolean forceCustomerBuyFund = forceBuyFund ? true : fundYesRadio.isChecked();
        GetCreateOrderInfoParams params = new GetCreateOrderInfoParams(customerId, option.getCityId(), option.getId(),
                baseType, inputSsBase, forceCustomerBuyFund, inputFundBase);
        fetchOrderInfo(params, customerId);
    }

    private void toggleFundViews(boolean forceBuyFund) {
        // A forced fund hides the yes/no choice and always shows the fund base. Otherwise the base
        // follows the yes radio, the same as its listener.
        if (forceBuyFund) {
            forceBuyFundTip.setVisibility(View.VISIBLE);
            fundSelectLayout.setVisibility(View.GONE);
            foundBaseLayout.setVisibility(View.VISIBLE);
        } else {
            forceBuyFundTip.setVisibility(View.GONE);
            fundSelectLayout.setVisibility(View.VISIBLE);
            if (fundYesRadio.isChecked()) {
                foundBaseLayout.setVisibility(View.VISIBLE);
            } else {
                foundBaseLayout.setVisibility(View.GONE);
            }
        }
    }
}
