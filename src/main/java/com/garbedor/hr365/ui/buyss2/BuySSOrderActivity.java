/*
 * Runs the screen that builds and submits a social-security and housing-fund purchase order. It
 * gets the local city, product info and insured customer from the intent or from the stored
 * primary customer. It filters purchase types by whether the registered city matches the local
 * city, then loads the base ranges for the chosen type. Edits to either base field, to the month
 * range bar or to the customer all lead into doCalculate, which checks the bases and requests fee
 * info. The last request parameters are kept, so a repeat request only redraws. Submitting checks
 * every input again, fills OrderData, creates the order, then opens payment or a completion page
 * and closes this screen and the start screen.
 */
package com.garbedor.hr365.ui.buyss2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.commons.support.db.config.ConfigStore;
import com.commons.support.image.ImageLoaderHelper;
import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.RenewalTotalAdapter;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.api.ViewUtils;
import com.garbedor.hr365.entity.CalculateBase;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.CreateOrderDetailInfo;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.GetCreateOrderInfoParams;
import com.garbedor.hr365.entity.InfoLite;
import com.garbedor.hr365.entity.Option;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.entity.OrderData;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.SelectMonth;
import com.garbedor.hr365.entity.msgevent.CloseActivity;
import com.garbedor.hr365.entity.msgevent.GetCity;
import com.garbedor.hr365.entity.msgevent.NotPrimaryCustomerChangeEvent;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.BrowserActivity;
import com.garbedor.hr365.ui.EditOtherUserInfoActivity;
import com.garbedor.hr365.ui.EditUserInfoActivity;
import com.garbedor.hr365.ui.PayOrderActivity;
import com.garbedor.hr365.ui.TwoCityActivity;
import com.garbedor.hr365.ui.WebDetailActivity;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.ui.base.ContentLayout;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.EventBusUtil;
import com.garbedor.hr365.util.Logger;
import com.garbedor.widget.rangebar.RangeBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@ContentLayout(R.layout.activity_buyss_order)
public class BuySSOrderActivity extends BaseRequestActivity {

    // top
    View registeredCityView;
    TextView registeredCityNameText;
    TextView registeredCityText;
    ImageView registeredCityArrow;
    LinearLayout ssTypeLayout;
    TextView ssTypeNameText;
    TextView ssTypeText;

    // base number
    TextView step2TipText;
    TextView ssBaseNameText;
    TextView ssMinTip;
    EditText ssBaseEdit;
    CheckBox ssMinCheckBox;
    TextView fundBaseNameText;
    TextView fundMinTip;
    EditText fundBaseEdit;
    CheckBox fundMinCheckBox;

    // fee detail
    LinearLayout detailToggleLayout;
    ImageView detailArrow;
    View detailList;
    ListView feeDetailListView;
    TextView ssMonthFeeText;
    TextView fundMonthFeeText;
    RenewalTotalAdapter feeDetailAdapter;

    // range bar
    TextView step3TipText;
    TextView rangeBarTipText;
    TextView rangeMonthText;
    RangeBar rangeBar;

    // my info
    LinearLayout customerInfoLayout;
    TextView customerTip;
    ImageView customerArrow;
    View customerInfoView;
    TextView customerNameText;
    TextView customerIdCardText;
    ImageView customerAvatar;
    EditText remarkEdit;

    // pay detail
    TextView socialFeeNameText;
    TextView insuranceFeeText;
    TextView fundFeeNameText;
    TextView fundFeeText;
    TextView manageFeeNameText;
    TextView manageFeeText;
    TextView giftTagText;
    TextView giftFeeNameText;
    TextView giftFeeText;
    TextView realFeeText;
    TextView giftTipText;

    // bottom
    CheckBox agreeCheckBox;
    TextView sendOrderButton;

    /**
     * Product info for the local city: purchase types, service-charge month options and
     * start-month rules. It comes from the intent or from loadOptions, and most calculations
     * return or throw while it is still null.
     */
    InfoLite infoLite;
    /**
     * City where the insurance is bought. Its id goes into every rate and fee request and into the
     * submitted order.
     */
    City localCity;
    /**
     * Household-registration city. When a customer is known it comes from that customer, otherwise
     * from the city picker event. Options are only built once it is set.
     */
    City registeredCity;
    /**
     * Purchase types left after updateOptions filters infoLite's list. It stays null until
     * registered city, local city and infoLite are all known.
     */
    List<Option> options;
    /**
     * Index into options. updateOptions resets it to 0 whenever the filtered list becomes shorter
     * than it.
     */
    int selectedIndex;
    /**
     * Service-charge entry whose month count matches the range bar selection. Its id is sent as
     * the order's service charge.
     */
    SelectMonth selectedMonth;
    /**
     * Allowed social-security base range for the current type and city, filled by
     * loadCalculateRate. While it is null, doCalculate does nothing and submit is refused.
     */
    CalculateBase ssBase;
    CalculateBase fundBase;
    Customer customer;

    /**
     * Year of the first purchased month. updateMonthRange sets it back to currentYear and adds one
     * when the left pin is past 12.
     */
    int startYear;
    /**
     * First purchased month, from 1 to 12 once updateMonthRange has run. In initRangeBar it
     * briefly holds a tick value that can exceed 12.
     */
    int startMonth;
    /**
     * Calendar year when the range bar was built. Tick values above 12 are months of the following
     * year.
     */
    int currentYear;
    /**
     * Last pin values handled. updateMonthRange skips a call that repeats both values.
     */
    int rangeLeft;
    int rangeRight;
    /**
     * Number of months selected. refreshFeeDisplay multiplies monthly items by it and uses it to
     * pick the matching totals row.
     */
    int monthCount;
    OrderData orderData;
    /**
     * Rows handed to the fee detail adapter. It is cleared and rebuilt on each refreshFeeDisplay.
     */
    List<CreateOrderDetailInfo.Base> feeBases;
    /**
     * Latest fee response. It stays null until the first getCreateOrderInfo succeeds, and
     * refreshFeeDisplay does nothing while it is null.
     */
    CreateOrderDetailInfo orderDetail;
    GetCreateOrderInfoParams createOrderParams; // 保存请求查询费用的最后的参数，避免重复查询

    /**
     * Packs the three optional extras. init requires at least one of localCity and infoLite, and
     * throws otherwise.
     */
    public static void start(Context context, City localCity, InfoLite infoLite, Customer customer) {
        Intent intent = new Intent(context, BuySSOrderActivity.class);
        intent.putExtra("local_city", localCity);
        intent.putExtra("infolite", infoLite);
        intent.putExtra("customer", customer);

        // Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK
        // on Android.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Order matters here: the customer is resolved first so fillRegisteredCity can read its
     * registered city. The local city can then be built from infoLite before updateOptions filters
     * the types.
     */
    @Override
    public void init() {
        orderData = new OrderData();
        feeBases = new ArrayList<>();

        if (getIntent().hasExtra("local_city")) {
            localCity = (City) getSerializableExtra("local_city");
        }

        if (getIntent().hasExtra("infolite")) {
            infoLite = (InfoLite) getSerializableExtra("infolite");
        }

        if (getIntent().hasExtra("customer")) {
            customer = (Customer) getSerializableExtra("customer");
        }

        // 未传入参保人时，尝试取主参保人信息
        if (objectIsNull(customer) && !TextUtils.isEmpty(ConfigStore.getConfigValue("primary_customer"))) {
            // Falls back to the stored primary customer as JSON. The result can still be null if
            // parsing yields nothing.
            customer = JsonUtils.parseObject(ConfigStore.getConfigValue("primary_customer"), Customer.class);
        }

        // fillRegisteredCity reads from customer, so it is only called when one exists.
        if (customer != null) {
            fillRegisteredCity();
        }

        // Builds the local city from infoLite's own city name and id when only infoLite was
        // passed.
        if (localCity == null && infoLite != null) {
            localCity = new City();
            localCity.setName(infoLite.getCity());
            localCity.setCityId(infoLite.getCityId());
        }

        // 根据本地城市和户口城市，过滤可选的购买类型
        updateOptions();

        // With only a city passed, product info is fetched asynchronously. loadOptions then
        // rebuilds options and the range bar once it arrives.
        if (localCity != null && infoLite == null) {
            loadOptions(localCity);
        }

        // Runs after the other steps, so a call with neither extra fails only here, once the
        // customer has been resolved.
        if (localCity == null && infoLite == null) {
            throw new IllegalStateException("localCity或infoLite至少传一个！");
        }
    }

    /**
     * Binds and configures every section. The base edit fields and fee views must be bound before
     * initRangeBar, because it calculates right away.
     */
    @Override
    protected void initView() {
        registeredCityView = $(R.id.include_registered_city);
        registeredCityNameText = ViewUtils.$T(registeredCityView, R.id.tv_select_name);
        registeredCityText = ViewUtils.$T(registeredCityView, R.id.tv_select_info);
        registeredCityArrow = ViewUtils.$T(registeredCityView, R.id.iv_right_go);

        ssTypeLayout = $(R.id.ll_ss_type);
        View ssTypeView = $(R.id.include_ss_type);
        ssTypeNameText = ViewUtils.$T(ssTypeView, R.id.tv_select_name);
        ssTypeText = ViewUtils.$T(ssTypeView, R.id.tv_select_info);

        registeredCityNameText.setText("户口城市");
        ssTypeNameText.setText("社保类型");
        ssTypeText.setTextColor(getResources().getColor(R.color.text_main));

        // 有主参保信息，户口城市不能改动
        if (customer != null && customer.getStatus() != 5) {
            // The registered city then comes from the customer, so the picker is disabled and its
            // arrow hidden. Status 5 is the one status that leaves it open.
            registeredCityView.setClickable(false);
            registeredCityArrow.setVisibility(View.INVISIBLE);
        }

        // Shows the registered city and type. When both city and options are known, it also starts
        // loading base ranges for the selected type.
        refreshSsType();

        step2TipText = $(R.id.tv_step2_tip);
        View ssBaseView = $(R.id.include_basenumber_ss);
        ssBaseNameText = ViewUtils.$T(ssBaseView, R.id.tv_basenumber_name);
        ssMinTip = ViewUtils.$T(ssBaseView, R.id.v_min_tip);
        ssBaseEdit = ViewUtils.$T(ssBaseView, R.id.et_basenumber);
        ssMinCheckBox = ViewUtils.$T(ssBaseView, R.id.cb_basenumber_select);
        View fundBaseView = $(R.id.include_basenumber_fund);
        fundBaseNameText = ViewUtils.$T(fundBaseView, R.id.tv_basenumber_name);
        fundMinTip = ViewUtils.$T(ssBaseView, R.id.v_min_tip);
        fundBaseEdit = ViewUtils.$T(fundBaseView, R.id.et_basenumber);
        fundMinCheckBox = ViewUtils.$T(fundBaseView, R.id.cb_basenumber_select);

        // infoLite may still be null here while options are loading; loadOptions changes the tip
        // later if the fund turns out to be forced.
        if (infoLite != null && infoLite.isForceBuyHousingFund()) {
            step2TipText.setText("填写社保和公积金基数，根据政策，公积金为强制性购买");
        } else {
            step2TipText.setText("填写社保和公积金基数，公积金可以选买哦");
        }
        ssBaseNameText.setText("社保基数");
        fundBaseNameText.setText("公积金基数");

        ssBaseNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.createTipDialog(context, "社保基数", getString(R.string.ss_base_tip));
            }
        });

        fundBaseNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.createTipDialog(context, "公积金基数", getString(R.string.fund_base_tip));
            }
        });

        // Both watchers uncheck the matching "minimum" box when the text differs from the minimum,
        // then recalculate.
        ssBaseEdit.addTextChangedListener(ssBaseWatcher);

        fundBaseEdit.addTextChangedListener(fundBaseWatcher);

        // 选中最低基数时，填入最低基数数字
        ssMinCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked(false) calls this same listener again with false before the rest of
                // this call runs, so the edit field is shown again.
                if (isChecked && registeredCity == null) {
                    showToast("请先选择户口城市");
                    ssMinCheckBox.setChecked(false);
                }

                Logger.log("循环..onCheckedChanged");

                // Checked with a known range: hides the edit field, sets min-base mode and writes
                // the minimum into the field. For a minimum of 3000 the text becomes "3000". The
                // watcher then leaves the box checked and recalculates.
                if (ssBase != null && isChecked) {
                    ssMinTip.setVisibility(View.VISIBLE);
                    ssBaseEdit.setVisibility(View.GONE);
                    orderData.setMinBase(true);

                    ssBaseEdit.setText("" + ssBase.getMin());
                    ssBaseEdit.setSelection(("" + ssBase.getMin()).length());
                } else {
                    ssMinTip.setVisibility(View.GONE);
                    ssBaseEdit.setVisibility(View.VISIBLE);
                    ssBaseEdit.requestFocus();
                    orderData.setMinBase(false);
                }
            }
        });

        fundMinCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && registeredCity == null) {
                    showToast("请先选择户口城市");
                    fundMinCheckBox.setChecked(false);
                }

                // Writes the fund minimum into the field. The fund watcher sees text equal to the
                // minimum and keeps the box checked.
                if (fundBase != null && isChecked) {
                    fundBaseEdit.setText("" + fundBase.getMin());
                    fundBaseEdit.setSelection(("" + fundBase.getMin()).length());
                }
            }
        });

        detailToggleLayout = $(R.id.ll_select_name);
        detailArrow = $T(R.id.iv_month_fee_arrows);
        detailList = $T(R.id.v_detail_list);
        feeDetailListView = $T(R.id.lv_fee_detail);
        ssMonthFeeText = $T(R.id.tv_month_fee_ss);
        fundMonthFeeText = $T(R.id.tv_month_fee_fund);
        $(R.id.tv_month_fee_tip);

        feeDetailAdapter = new RenewalTotalAdapter(context);
        feeDetailListView.setAdapter(feeDetailAdapter);

        step3TipText = $T(R.id.tv_step3_tip);
        rangeBarTipText = $T(R.id.tv_rangebar_tip);
        rangeMonthText = $T(R.id.tv_rangebar_num);
        rangeBar = $T(R.id.rangebar);
        $(R.id.tv_buy_months_tip);

        // Must follow binding of the base and fee views, because it calculates through
        // updateMonthRange. While the options are still loading, it runs once they arrive.
        if (infoLite != null) {
            // Without infoLite the range bar is built later by loadOptions.
            initRangeBar();
        }

        customerInfoLayout = $(R.id.ll_my_info);
        customerTip = $T(R.id.tv_step4_tip);
        customerArrow = $T(R.id.iv_step4_right_go);
        customerInfoView = $T(R.id.v_customer_info);
        $(R.id.tv_my_info);
        customerNameText = $T(R.id.tv_name);
        customerIdCardText = $T(R.id.tv_id_card);
        customerAvatar = $T(R.id.iv_avatar);

        // Shows a locked customer card, or the editable prompt when there is no customer or it has
        // status 5.
        showCustomer(customer);

        remarkEdit = $T(R.id.et_notes);
        remarkEdit.clearFocus();

        View socialFeeView = $(R.id.include_fee_ss);
        socialFeeNameText = ViewUtils.$T(socialFeeView, R.id.tv_fee_name);
        insuranceFeeText = ViewUtils.$T(socialFeeView, R.id.tv_fee);
        View fundFeeView = $(R.id.include_fee_fund);
        fundFeeNameText = ViewUtils.$T(fundFeeView, R.id.tv_fee_name);
        fundFeeText = ViewUtils.$T(fundFeeView, R.id.tv_fee);
        View manageFeeView = $(R.id.include_fee_manage);
        manageFeeNameText = ViewUtils.$T(manageFeeView, R.id.tv_fee_name);
        manageFeeText = ViewUtils.$T(manageFeeView, R.id.tv_fee);
        View giftFeeView = $(R.id.include_fee_gift);
        giftTagText = ViewUtils.$T(giftFeeView, R.id.tv_left_tag);
        giftFeeNameText = ViewUtils.$T(giftFeeView, R.id.tv_fee_name);
        giftFeeText = ViewUtils.$T(giftFeeView, R.id.tv_fee);
        realFeeText = $T(R.id.tv_real_fee);
        giftTipText = $T(R.id.tv_order_gift_tip);

        socialFeeNameText.setText("社保金额");
        fundFeeNameText.setText("公积金金额");
        manageFeeNameText.setText("管理费");
        giftFeeNameText.setText("红包抵扣");
        giftTagText.setVisibility(View.INVISIBLE);

        socialFeeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.createTipDialog(context, "社保金额", getString(R.string.ss_fee_tip));
            }
        });

        fundFeeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.createTipDialog(context, "公积金金额", getString(R.string.fund_fee_tip));
            }
        });

        manageFeeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.createTipDialog(context, "管理费", getString(R.string.manage_fee_tip));
            }
        });

        agreeCheckBox = $(R.id.cb_agree_service);
        $(R.id.tv_customer_service);
        sendOrderButton = $(R.id.tv_send_order);

        // The submit button is enabled only while the service agreement is checked.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sendOrderButton.setEnabled(true);
                    sendOrderButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    sendOrderButton.setEnabled(false);
                    sendOrderButton.setTextColor(getResources().getColor(R.color.gray_white));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id for the sections that open pickers, dialogs or other
        // screens.
        switch (v.getId()) {
            case R.id.include_registered_city:
                // The picked city comes back as a GetCity event carrying this code, handled in
                // onEvent(GetCity).
                TwoCityActivity.start(context, GetCity.GETCITY_CODE_BUYSSORDER);
                break;

            case R.id.include_ss_type:
                if (listNotEmpty(options)) {
                    // Opens the type picker on the current index. Nothing happens while no options
                    // exist.
                    ViewUtils.showSelectSSTypeDialog(context, options, selectedIndex, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            selectedIndex = position;
                            // Stamps the chosen option with the local city id before it is used.
                            options.get(selectedIndex).setCityId(localCity.getCityId());

                            if (ssMonthFeeText != null) {
                                ssMonthFeeText.setText("¥ 0.00");
                            }
                            if (fundMonthFeeText != null) {
                                fundMonthFeeText.setText("¥ 0.00");
                            }
                            if (realFeeText != null) {
                                realFeeText.setText("0.00元");
                            }
                            // Clearing the bases fires both watchers: they uncheck the minimum
                            // boxes and call doCalculate, which stops on the empty social-security
                            // base.
                            if (ssBaseEdit != null) {
                                ssBaseEdit.setText("");
                            }

                            if (fundBaseEdit != null) {
                                fundBaseEdit.setText("");
                            }

                            // Shows the new type name and reloads base ranges for it. The fields
                            // were just cleared, so the reload's own clearing changes nothing.
                            refreshSsType();
                        }
                    });
                }
                break;

            case R.id.ll_select_name:
                // Collapses the detail list if it is showing. Expanding needs a registered city
                // and a base inside the allowed range.
                if (detailList.isShown()) {
                    detailList.setVisibility(View.GONE);
                    detailArrow.setImageResource(R.drawable.qa3_b);
                } else {
                    if (registeredCity == null) {
                        showToast("请先选择户口城市");
                        return;
                    }

                    String input = ssBaseEdit.getText().toString();
                    // In min-base mode the field may be hidden, so an empty field is accepted and
                    // the minimum is used instead.
                    if (TextUtils.isEmpty(input) && !orderData.isMinBase()) {
                        showToast("请先填写社保基数");
                        return;
                    }

                    if (ssBase != null) {
                        int base;
                        if (orderData.isMinBase()) {
                            base = ssBase.getMin();
                        } else {
                            base = Integer.valueOf(input);
                        }

                        // With a range of 3000 to 20000, a typed 2500 shows the out-of-range toast
                        // and the list stays closed.
                        if (base < ssBase.getMin() || base > ssBase.getMax()) {
                            showToast("社保基数不在范围内");
                        } else {
                            detailList.setVisibility(View.VISIBLE);
                            detailArrow.setImageResource(R.drawable.qa3_t);
                        }
                    }
                }

                break;

            case R.id.tv_month_fee_tip:
                AppUtils.createTipDialog(context, "每月缴费明细", getString(R.string.ss_fee_detail_tip));
                break;

            case R.id.tv_buy_months_tip:
                AppUtils.createTipDialog(context, "购买月份", getString(R.string.start_time_tip));
                break;

            case R.id.ll_my_info:
                // A customer with a status other than 5 is locked and cannot be edited from here.
                if (customer != null && customer.getStatus() != 5) {
                    break;
                }

                // Opens the primary profile editor (seeded with the registered city when known),
                // the primary customer's editor, or the other-customer editor, depending on who is
                // insured.
                if (customer == null) {
                    if (registeredCity != null) {
                        EditUserInfoActivity.start(context, registeredCity);
                    } else {
                        startActivity(EditUserInfoActivity.class);
                    }
                } else if (customer.IsPrimary()) {
                    EditUserInfoActivity.start(context, customer);
                } else {
                    EditOtherUserInfoActivity.start(context, customer);
                }
                break;

            case R.id.tv_my_info:
                AppUtils.createTipDialog(context, "个人信息", getString(R.string.user_info_tip));
                break;

            case R.id.tv_customer_service:
                BrowserActivity.startBrowser(Urls.serviceUrl, context);
                break;

            case R.id.tv_send_order:
                // submitOrder checks every input before anything is sent.
                submitOrder();
                break;
        }
    }

    /**
     * Unchecks the minimum box when the text no longer equals the minimum. With a minimum of 3000,
     * typing "30000" unchecks it. Every change then tries a recalculation.
     */
    TextWatcher ssBaseWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger.log("循环..afterTextChanged");
            // A null range also unchecks the box, so min-base mode cannot stay on before ranges
            // are loaded.
            if (ssBase == null || !s.toString().equals(ssBase.getMin() + "")) {
                ssMinCheckBox.setChecked(false);
            }

            doCalculate();
        }
    };

    TextWatcher fundBaseWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same rule for the fund base. The fund box only fills the field, so this unchecking
            // has no other effect.
            if (fundBase == null || !s.toString().equals(fundBase.getMin() + "")) {
                fundMinCheckBox.setChecked(false);
            }

            doCalculate();
        }
    };

    /**
     * Receives a Customer posted on the event bus, for example after the profile editor saves.
     */
    public void onEvent(Customer customer) {
        onCustomerChanged(customer);
    }

    /**
     * 城市列表回传消息。
     */
    public void onEvent(GetCity getCity) {
        // Only picker results tagged for this screen are used. Other screens may post GetCity
        // events too.
        if (getCity.getCode() == GetCity.GETCITY_CODE_BUYSSORDER) {
            registeredCity = getCity.getCity();

            // Options must be refiltered before refreshSsType, because the same-city and
            // other-city rules depend on the new registered city.
            updateOptions();
            refreshSsType();
        }
    }

    /**
     * A non-primary customer change is handled the same way as a primary one.
     */
    public void onEvent(NotPrimaryCustomerChangeEvent event) {
        onCustomerChanged(event.getCustomer());
    }

    /**
     * Null customers are ignored. Otherwise the screen adopts the customer, locks both the
     * customer card and the registered city, and recalculates.
     */
    private void onCustomerChanged(Customer customer) {
        if (customer != null) {
            Logger.log("onEvent..customer=" + JsonUtils.toJSONString(customer));
            // The submit button follows the agreement box here as well.
            sendOrderButton.setEnabled(agreeCheckBox.isChecked());
            this.customer = customer;
            orderData.setCustomer(customer);

            customerTip.setVisibility(View.GONE);
            customerArrow.setVisibility(View.GONE);
            customerInfoLayout.setClickable(false);
            customerInfoView.setVisibility(View.VISIBLE);
            ImageLoaderHelper.loadImage(customer.getAvatarUrl(), customerAvatar);

            customerIdCardText.setText("身份证：" + customer.getIdCard());
            customerNameText.setText(customer.getName());

            // 有主参保信息，户口城市不能改动
            registeredCityView.setClickable(false);
            registeredCityArrow.setVisibility(View.INVISIBLE);

            // Replaces any registered city picked earlier with the customer's own, then refilters
            // options to match.
            fillRegisteredCity();
            updateOptions();
            // Passing an argument keeps the typed bases when ranges reload. Only the presence of
            // the argument is checked, not its value.
            refreshSsType(false);
            doCalculate();
            Logger.log("onEvent..doCalculator.end");
        }
    }

    /**
     * A customer with status 5 gets the edit prompt and a not-approved tip. No customer gets the
     * default prompt text.
     */
    private void showCustomer(Customer customer) {
        if (customer != null && customer.getStatus() != 5) {
            customerTip.setVisibility(View.GONE);
            customerArrow.setVisibility(View.GONE);
            customerInfoLayout.setClickable(false);
            customerInfoView.setVisibility(View.VISIBLE);
            ImageLoaderHelper.loadImage(customer.getAvatarUrl(), customerAvatar);

            customerIdCardText.setText("身份证：" + customer.getIdCard());
            customerNameText.setText(customer.getName());
        } else {
            customerInfoView.setVisibility(View.GONE);
            customerTip.setVisibility(View.VISIBLE);
            if (customer != null && customer.getStatus() == 5) {
                customerTip.setText("参保人未通过审核，请修改");
            }
            customerArrow.setVisibility(View.VISIBLE);
            customerInfoLayout.setClickable(true);
        }
    }

    /**
     * Needs a non-null customer. It builds a new City from the customer's registered city name and
     * id.
     */
    private void fillRegisteredCity() {
        registeredCity = new City();
        registeredCity.setName(customer.getRprCity());
        registeredCity.setCityId(customer.getRprCityId());
    }

    /**
     * Only refreshes the type row and loads rates when a registered city and at least one option
     * exist. Otherwise it shows the city placeholder and hides the type row.
     */
    private void refreshSsType(boolean... resetBase) {
        if (registeredCity != null && listNotEmpty(options)) {
            ssTypeLayout.setVisibility(View.VISIBLE);

            registeredCityText.setTextColor(getResources().getColor(R.color.text_main));
            registeredCityText.setText(registeredCity.getName());

            ssTypeText.setText(options.get(selectedIndex).getName());

            // Rates are loaded for the selected option in the local city, not the registered one.
            loadCalculateRate(options.get(selectedIndex).getId(), localCity.getCityId(), resetBase);

            // With a single option there is nothing to choose, so the row stays hidden even though
            // the rates still load.
            if (options.size() == 1) {
                ssTypeLayout.setVisibility(View.GONE);
            }
        } else {
            ssTypeLayout.setVisibility(View.GONE);

            registeredCityText.setTextColor(getResources().getColor(R.color.text_hint3));
            registeredCityText.setText("选择城市");
        }
    }

    /**
     * 根据本地城市和户口城市，过滤可选的购买类型.
     */
    private void updateOptions() {
        // Returns without touching options until all three inputs are known, so options can stay
        // null.
        if (registeredCity == null || localCity == null || infoLite == null) {
            return;
        }

        options = new ArrayList<>();

        // Keeps only allowed types. A type limited to the local city needs equal city ids, and a
        // type limited to other cities needs different ids. Example: registered 10, local 10 keeps
        // local-only types and drops other-city-only ones.
        for (Option option : infoLite.getList()) {
            if (option.isAllowBuy()) {
                if (option.isOnlyLocalCityBuy()) {
                    if (registeredCity.getCityId() == localCity.getCityId()) {
                        options.add(option);
                    }
                } else if (option.isOnlyOtherCityBuy()) {
                    if (registeredCity.getCityId() != localCity.getCityId()) {
                        options.add(option);
                    }
                } else {
                    options.add(option);
                }
            }
        }

        // Keeps the earlier choice when it still fits. Otherwise it falls back to the first
        // option, which is also an invalid index if the list is empty.
        if (selectedIndex >= options.size()) {
            selectedIndex = 0;
        }
    }

    /**
     * Builds the month bar from today's month. Tick values above 12 mean months of the next year.
     */
    private void initRangeBar() {
        boolean canThisMonthStarted = infoLite.isCanThisMonthStarted();
        int startedMonth = infoLite.getStartedMonth();

        startYear = Calendar.getInstance().get(Calendar.YEAR);
        currentYear = startYear;
        // When the current month may start, the bar gets 13 ticks from the current month. Example:
        // month 11 gives ticks 11 to 23, where 13 is January.
        if (canThisMonthStarted) {
            startMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
            if (startMonth == 12) {
                step3TipText.setText("根据政策，您可选择从" + currentYear + "年" + startMonth + "月或" + (currentYear + 1) + "年1月开始购买");
            } else {
                step3TipText.setText("根据政策，您可选择从" + startMonth + "月或" + (startMonth + 1) + "月开始购买");
            }
        } else {
            // Otherwise the start is pushed by startedMonth and the bar gets 12 ticks. Example:
            // month 11 plus 2 gives 13, so startYear goes up and the tip shows January of the next
            // year. The ticks run 13 to 24.
            startMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
            startMonth += startedMonth;

            if (startMonth > 12) {
                startYear++;
            }
            // Turns a tick into a calendar month for the tip only. 13 gives 1, and a multiple of
            // 12 gives 12.
            int temp = startMonth % 12;
            if (temp == 0) {
                temp = 12;
            }

            if (startYear != currentYear) {
                step3TipText.setText("根据政策，您可以从" + startYear + "年" + temp + "月开始购买");
            } else {
                step3TipText.setText("根据政策，您可以从" + temp + "月开始购买");
            }
        }

        Logger.log("月份是：" + startMonth);

        // The left pin can only be moved when purchase may begin in the current month.
        rangeBar.setLeftCanPin(canThisMonthStarted);

        if (canThisMonthStarted) {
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
            public void onRangeChangeListener(RangeBar seekBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                updateMonthRange(Integer.valueOf(leftPinValue), Integer.valueOf(rightPinValue));
            }
        });

        // Calculates for the initial pins at once, because the listener only fires on user
        // changes.
        updateMonthRange(Integer.valueOf(rangeBar.getPinValue(rangeBar.getLeftIndex())), Integer.valueOf(rangeBar.getPinValue(rangeBar.getRightIndex())));

        // 默认选择3个月
        List<SelectMonth> selectMonthList = infoLite.getServiceChargeList();
        // Runs after updateMonthRange, so the 3-month entry, when present, replaces whatever the
        // initial pins matched.
        for (SelectMonth month : selectMonthList) {
            if (month.getMonthCnt() == 3) {
                selectedMonth = month;
                break;
            }
        }

        // 服务费列表中找不到3个月缴费的，选择最小的缴费月数
        if (selectedMonth == null) {
            selectedMonth = AppUtils.getMinSelectMonth(selectMonthList);
        }

        // Passes the smallest month count among the service-charge options to the bar.
        rangeBar.setMinMonthCnt(AppUtils.getMinSelectMonth(selectMonthList).getMonthCnt());
    }

    /**
     * 根据选择的月份范围，刷新购买月份显示，跨年时多显示年份，并重新计算费用。
     */
    private void updateMonthRange(int left, int right) {
        Logger.log("leftValue = " + left + " ; rightValue = " + right);

        // startYear is reset when the pins change and moved forward below only when the left pin is
        // past 12.
        if (rangeLeft == left && rangeRight == right) {
            // Repeated pin values are ignored, so the year stays as already adjusted.
            return;
        }
        // Starts from the build year each time, so adding one below never piles up across calls.
        startYear = currentYear;

        rangeLeft = left;
        rangeRight = right;

        // Inclusive count. Pins 11 and 14 give 4 months.
        int selectCount = right - left + 1;

        List<SelectMonth> selectMonthList = infoLite.getServiceChargeList();

        if (selectMonthList != null) {
            // Leaves selectedMonth unchanged when no service-charge entry matches the count, or
            // when the list is null.
            for (SelectMonth month : selectMonthList) {
                if (month.getMonthCnt() == selectCount) {
                    selectedMonth = month;
                }
            }
        }

        String effectStartYearText = "";
        String effectEndYearText;
        String effectStartMonthText;
        String effectEndMonthText;

        // The fee request goes out here. The refreshFeeDisplay at the end redraws with the new
        // monthCount.
        doCalculate();

        // Both ends in the next year: one year is added and the month is reduced. A left pin of 14
        // gives month 2, and the start label shows the last two digits of the year.
        if (left > 12) {
            startYear++;
            effectStartYearText = ("" + startYear).substring(2, 4) + "年";
            startMonth = left % 12;

            effectStartMonthText = startMonth + "月";
        } else {
            // A range that crosses the year also labels the start year, so pins 11 and 14 read as
            // month 11 of this year through month 2 of the next.
            if (right > 12) {
                effectStartYearText = ("" + (startYear)).substring(2, 4) + "年";
            }
            startMonth = left % 12;
            if (startMonth == 0) {
                startMonth = 12;
            }
            effectStartMonthText = startMonth + "月";
        }
        Logger.log("right :" + right);

        // End labels use the next year's two digits when past 12. Right pin 24 gives month 12
        // through the zero-to-12 rule.
        if (right > 12) {
            effectEndYearText = ("" + (currentYear + 1)).substring(2, 4) + "年";
            int temp = right % 12;
            if (temp == 0) {
                temp = 12;
            }
            effectEndMonthText = temp + "月";
        } else {
            int temp = right % 12;
            if (temp == 0) {
                temp = 12;
            }
            Logger.log("temp :" + temp);
            effectEndMonthText = temp + "月";
            effectEndYearText = "";
        }

        // A single month shows only the end label and a count of 1.
        if (left == right) {
            rangeBarTipText.setText("购买月份" + effectEndYearText + effectEndMonthText);
            rangeMonthText.setText("1");
        } else {
            rangeBarTipText.setText("购买月份" + effectStartYearText + effectStartMonthText + "~" + effectEndYearText + effectEndMonthText);
            rangeMonthText.setText("" + selectCount);
        }

        monthCount = selectCount;
        refreshFeeDisplay();
    }

    /**
     * Fetches product info for a city passed without infoLite, then builds options and the range
     * bar, which also triggers the first calculation.
     */
    private void loadOptions(City localCity) {
        api.getOptionList(localCity.getCityId(), new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (checkResult(result)) {
                    InfoLite info = JsonUtils.parseObject(result.getData(), InfoLite.class);
                    if (info != null) {
                        infoLite = info;

                        updateOptions();
                        if (infoLite.isForceBuyHousingFund()) {
                            step2TipText.setText("填写社保和公积金基数，根据政策，公积金为强制性购买");
                        }
                        initRangeBar();
                    }
                }
            }
        });
    }

    /**
     * Loads the base ranges for a type and city. When no resetBase argument is given, both base
     * fields are cleared, and their watchers uncheck the minimum boxes.
     */
    private void loadCalculateRate(int optionId, int cityId, final boolean... resetBase) {
        api.getCalculateRate(optionId, cityId, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (checkResult(result)) {
                    List<CalculateBase> list = CalculateBase.getList(result);
                    ssBase = CalculateBase.getSocialSecurityBase(list);
                    if (ssBase != null) {
                        // The hint shows the range as "min-max", for example "3000-20000".
                        ssBaseEdit.setHint(ssBase.getMin() + "-" + ssBase.getMax());
                        if (resetBase.length == 0) {
                            ssBaseEdit.setText("");
                        }
                    }

                    fundBase = CalculateBase.getFundBase(list);
                    if (fundBase != null) {
                        fundBaseEdit.setHint(fundBase.getMin() + "-" + fundBase.getMax());
                        if (resetBase.length == 0) {
                            fundBaseEdit.setText("");
                        }
                    }

                    // Recalculates with the new ranges, which matters when the bases were kept.
                    doCalculate();
                }
            }
        });
    }

    /**
     * 校验社保和公积金基数，都合法时请求计算费用的接口，否则不执行计算。
     */
    private void doCalculate() {
        Logger.log("doCalculator..");
        // Each guard stops quietly, with no toast, so partial input never sends a request.
        if (ssBase == null || selectedMonth == null) {
            return;
        }
        Logger.log("doCalculator..1");
        if (!listNotEmpty(options)) {
            return;
        }
        Logger.log("doCalculator..2");

        Option option = options.get(selectedIndex);

        if (option == null) {
            return;
        }
        Logger.log("doCalculator..3");

        String ssBaseString = ssBaseEdit.getText().toString();
        // An empty field is allowed only in min-base mode, where the minimum is used.
        if (TextUtils.isEmpty(ssBaseString) && !orderData.isMinBase()) {
            return;
        }
        Logger.log("doCalculator..4");

        int ssBaseValue;
        if (orderData.isMinBase()) {
            ssBaseValue = ssBase.getMin();
        } else {
            ssBaseValue = Integer.valueOf(ssBaseString);
        }

        // Out-of-range social-security bases send no request, so the last fees stay on screen.
        if (ssBaseValue < ssBase.getMin() || ssBaseValue > ssBase.getMax()) {
            return;
        }
        Logger.log("doCalculator..5");

        String fundBaseString = fundBaseEdit.getText().toString();
        int fundBaseValue = 0;

        // 填有公积金基数时，不在范围内不计算
        if ((!TextUtils.isEmpty(fundBaseEdit.getText().toString()) || infoLite.isForceBuyHousingFund())
                && !TextUtils.isEmpty(fundBaseString)) {
            // The fund base is checked only when text is present. With an empty field,
            // fundBaseValue stays 0 even when the fund is forced. Example: range 2000 to 30000
            // with 1500 typed stops here.
            fundBaseValue = Integer.valueOf(fundBaseString);
            if (fundBase == null || fundBaseValue < fundBase.getMin() || fundBaseValue > fundBase.getMax()) {
                return;
            }
        }
        Logger.log("doCalculator..6");

        int baseType;
        // Tells the server whether the minimum social-security base was chosen: 1 for the minimum,
        // 0 for a typed value.
        if (ssMinCheckBox.isChecked()) {
            baseType = 1;
        } else {
            baseType = 0;
        }
        Logger.log("doCalculator..cbSsMinBase.isChecked() = " + ssMinCheckBox.isChecked());
        Logger.log("doCalculator..baseType = " + baseType);

        // Uses "0" as the uid when no customer is known yet.
        String uid = "0";
        if (objectNotNull(customer)) {
            uid = customer.getUid();
        }

        boolean hasFund = true;
        // 判断是否有公积金，当且仅当有公积金基数或者公积金强制购买的时候，算有公积金
        if (!infoLite.isForceBuyHousingFund() && TextUtils.isEmpty(fundBaseEdit.getText().toString())) {
            hasFund = false;
        }

        // Parameters are compared against the last request in loadOrderInfo to skip duplicates.
        loadOrderInfo(new GetCreateOrderInfoParams(
                uid,
                localCity.getCityId(),
                option.getId(),
                baseType,
                ssBaseValue,
                hasFund,
                fundBaseValue), uid);
    }

    /**
     * If params equals the last request, it only redraws. Otherwise it stores params before
     * sending, so a repeat made while the request is pending is also skipped.
     */
    private void loadOrderInfo(GetCreateOrderInfoParams params, String uid) {
        Logger.log("doCalculator..getCreateOderInfo..params=" + JsonUtils.toJSONString(params));
        if (objectNotNull(createOrderParams)) {
            Logger.log("doCalculator..getCreateOderInfo..lastParams=" + JsonUtils.toJSONString(createOrderParams));
            if (params.equals(createOrderParams)) {
                refreshFeeDisplay();
                return;
            }
        }

        createOrderParams = params;

        api.getCreateOrderInfo(params.getParams(), uid, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                // The response is parsed without checkResult. A failed parse leaves orderDetail
                // null and refreshFeeDisplay returns early.
                orderDetail = JsonUtils.parseObject(result.getData(), CreateOrderDetailInfo.class);

                refreshFeeDisplay();
            }
        });
    }

    private void refreshFeeDisplay() {
        if (objectIsNull(orderDetail)) {
            return;
        }

        ssMonthFeeText.setText("¥ " + String.format("%.2f", orderDetail.getMonthFeeSS()));

        String ssBaseString = ssBaseEdit.getText().toString();
        // An empty field becomes 0, which fails the range check. In min-base mode the field holds
        // the minimum text, so it passes.
        int ssBaseValue = Integer.valueOf(TextUtils.isEmpty(ssBaseString) ? "0" : ssBaseString);

        // 若社保基数异常，公积金每月计算费用一直显示为0
        if (ssBase == null || ssBaseValue < ssBase.getMin() || ssBaseValue > ssBase.getMax()) {
            fundMonthFeeText.setText("¥ 0.00");
        } else {
            fundMonthFeeText.setText("¥ " + String.format("%.2f", orderDetail.getMonthFeeFund()));
        }

        feeBases.clear();

        // Each row's displayed amount is its monthly total times monthCount: 120 over 3 months
        // gives 360. It is always recomputed from total, so repeated refreshes do not pile up.
        for (CreateOrderDetailInfo.Base base : orderDetail.getBases()) {
            base.setBase(base.getTotal() * monthCount);

            // The first seven rows are always kept, since sizes 0 through 6 pass. Later rows are
            // kept only when their total is non-zero.
            if (feeBases.size() <= 6) {
                feeBases.add(base);
            } else if (feeBases.size() > 6 && base.getTotal() != 0) {
                feeBases.add(base);
            }
        }

        // 这里设置一个固定高度220dp，避免动态高度出现问题
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) feeDetailListView.getLayoutParams();
        params.height = AppUtils.dip2px(context, 220);
        feeDetailListView.setLayoutParams(params);

        feeDetailAdapter.refresh(feeBases);

        // Uses the totals row whose month count matches the selection. If none matches, the totals
        // shown before stay.
        for (CreateOrderDetailInfo.Info feeInfo : orderDetail.getInfos()) {
            if (feeInfo.getMonthCnt() == monthCount) {
                showOrderFees(feeInfo);
                break;
            }
        }
    }

    /**
     * Without fund (empty field and not forced), the total excludes the fund part. The fund amount
     * row is still filled either way.
     */
    private void showOrderFees(CreateOrderDetailInfo.Info feeInfo) {
        if (TextUtils.isEmpty(fundBaseEdit.getText().toString()) && !infoLite.isForceBuyHousingFund()) {
            realFeeText.setText(AppUtils.getShowDouble(feeInfo.getTotalWithoutFund()) + "元");
        } else {
            realFeeText.setText(AppUtils.getShowDouble(feeInfo.getTotal()) + "元");
        }
        insuranceFeeText.setText(AppUtils.getShowDouble(feeInfo.getInsuranceTotal()) + "元");
        fundFeeText.setText(AppUtils.getShowDouble(feeInfo.getFundTotal()) + "元");
        manageFeeText.setText(AppUtils.getShowDouble(feeInfo.getServiceCharge()) + "元");
        giftFeeText.setText("-" + AppUtils.getShowDouble(feeInfo.getDeduction()) + "元");
        // The deduction is kept on the order data as well as being displayed.
        orderData.setDeduction(feeInfo.getDeduction());

        if (feeInfo.getDeduction() > 0) {
            giftTipText.setVisibility(View.VISIBLE);
            giftTipText.setText("(已优惠" + AppUtils.getShowDouble(feeInfo.getDeduction()) + "元)");
        } else {
            giftTipText.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the screen state into orderData. Early returns leave earlier fields set and later
     * ones unchanged.
     */
    private void fillOrderData() {
        if (!listNotEmpty(options)) {
            return;
        }

        orderData.setCityProductId(infoLite.getId());

        String ssBaseString = ssBaseEdit.getText().toString();
        String fundBaseString = fundBaseEdit.getText().toString();
        if (TextUtils.isEmpty(ssBaseString) || selectedMonth == null) {
            return;
        }
        // Reads the base from the field text, which in min-base mode holds the minimum.
        int ssBaseValue = Integer.valueOf(ssBaseString);
        double fundBaseValue = 0f;

        if (!TextUtils.isEmpty(fundBaseString)) {
            fundBaseValue = Integer.valueOf(fundBaseString);
        }

        orderData.setCity(localCity);
        orderData.setCustomer(customer);

        orderData.setPaymentTypeId(options.get(selectedIndex).getId());
        orderData.setIncome(ssBaseValue);

        // Start year and month are the values last set by updateMonthRange.
        orderData.setStartYear(startYear);
        Logger.log("send to server set start month:" + startMonth + "start year=" + startYear);
        orderData.setStartMonth(startMonth);

        if (selectedMonth != null) {
            orderData.setServiceChargeId(selectedMonth.getId());
        }

        String realFeeString = realFeeText.getText().toString();
        if (TextUtils.isEmpty(realFeeString)) {
            realFeeString = "0.00元";
        }

        // Parses the total back from its displayed text by stripping the unit. This relies on
        // AppUtils.getShowDouble producing a plain number.
        double realFeeValue = Double.valueOf(realFeeString.replace("元", ""));
        orderData.setTotalCharge(realFeeValue);
        orderData.setRemark(remarkEdit.getText().toString());

        // Mirrors doCalculate's rule: fund counts only when a base is typed or the fund is forced.
        if (TextUtils.isEmpty(fundBaseString) && !infoLite.isForceBuyHousingFund()) {
            orderData.setHasFund(false);
            fundBaseValue = 0f;
        } else {
            orderData.setHasFund(true);
        }
        orderData.setFund(fundBaseValue);
    }

    /**
     * Checks in order: options, base range, fund base when present or forced, customer and
     * approval, service charge, and a remark of at most 50 characters. Each failure shows a toast
     * and stops.
     */
    private void submitOrder() {
        if (!listNotEmpty(options) || options.get(selectedIndex) == null) {
            showToast("请选择户口城市");
            return;
        }

        String ssBaseString = ssBaseEdit.getText().toString();

        if (TextUtils.isEmpty(ssBaseString)) {
            showToast("请填写社保基数");
            return;
        }
        // The field is non-empty here. Input that is not a number would throw in Integer.valueOf.
        int ssBaseValue = Integer.valueOf(ssBaseString);

        if (ssBase == null || ssBaseValue < ssBase.getMin() || ssBaseValue > ssBase.getMax()) {
            showToast("社保基数不在范围内");
            return;
        }

        // A forced fund needs a typed base, and any typed fund base must lie in its range.
        if (!TextUtils.isEmpty(fundBaseEdit.getText().toString()) || infoLite.isForceBuyHousingFund()) {
            String fundBaseString = fundBaseEdit.getText().toString();

            if (TextUtils.isEmpty(fundBaseString)) {
                showToast("请填写公积金基数");
                return;
            }
            int fundBaseValue = Integer.valueOf(fundBaseString);

            if (fundBase == null || fundBaseValue < fundBase.getMin() || fundBaseValue > fundBase.getMax()) {
                showToast("公积金基数不在范围内");
                return;
            }
        }

        if (customer == null) {
            showToast("请完善个人信息");
            return;
        }

        if (customer.getStatus() == 5) {
            showToast("当前参保人未通过审核，请修改后再提交");
            return;
        }

        if (selectedMonth == null) {
            showToast("请选择缴纳月数");
            return;
        }

        if (remarkEdit.getText().toString().length() > 50) {
            showToast("备注字数需要不超过50个字");
            return;
        }

        // Disabled before sending so another tap cannot send a second create request.
        // sendCreateOrder enables it again on failure.
        sendOrderButton.setEnabled(false);

        fillOrderData();

        sendCreateOrder();

    }

    private void sendCreateOrder() {
        // Sends the order under the customer's uid. On success the button stays disabled, because
        // the screen closes.
        api.createOrder(orderData.getOrderPostData(), customer.getUid(), new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (result.isResult()) {
                    Order data = JSON.parseObject(result.getData(), Order.class);

                    onOrderCreated(data);
                } else {
                    showToast(result.getMsg());
                    sendOrderButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Records the order in analytics, asks order lists to refresh, then opens payment or the
     * completion page depending on the local city.
     */
    private void onOrderCreated(Order order) {
        AnalyticsEvents.createOrder(context, order);

        EventBusUtil.sendEvent(new RefreshEvent(RefreshEvent.REFRESH_ORDER_LIST));
        Logger.log("createOrderOk..localCity=" + JsonUtils.toJSONString(localCity));
        // Cities that allow payment post the order on the event bus and open the payment screen.
        if (localCity.isEnablePay()) {
            EventBusUtil.sendEvent(order);
            PayOrderActivity.start(context, order);
        } else {
            // 提示完成支付
            WebDetailActivity.startBrowserWithCustomer(Urls.h5BaseUrl + "app/view/order/payCompleted.html?" + "t=2&uid=" + order.getUid()
                            + "&payCharge=" + order.getTotalCharge() + "&orderType=" + order.getType() + "&keys=" + AppConfig2.getKey(),
                    context, localCity, customer);

        }
        // Closes the preceding start screen through a CloseActivity event, then finishes this
        // screen.
        EventBusUtil.sendEvent(new CloseActivity(BuySSStartActivity.class.getName()));
        finish();
    }
}
