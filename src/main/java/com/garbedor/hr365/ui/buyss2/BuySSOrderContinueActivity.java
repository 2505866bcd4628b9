/*
 * Renewal screen for an existing customer: it shows the customer's details, loads renewal pricing,
 * lets the user pick a renewal period and creates the renewal order. loadRenewalInfo fills the
 * monthly fees and base list and shows the third pricing entry, which matches renewalMonths'
 * starting value of 3. The two radio groups act as one six-way choice: checking one clears the
 * other, with its listener detached, and maps the button to a pricing entry and month count. The
 * protocol checkbox toggles the create button. After a successful copyOrder the screen opens
 * payment, posts a close event for the start screen and finishes.
 */
package com.garbedor.hr365.ui.buyss2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.commons.support.image.ImageLoaderHelper;
import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.RenewalBaseAdapter;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.CreateOrderDetailInfo;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.msgevent.CloseActivity;
import com.garbedor.hr365.ui.BrowserActivity;
import com.garbedor.hr365.ui.PayOrderActivity;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.ui.base.ContentLayout;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.EventBusUtil;

import java.util.List;
import java.util.Locale;

@ContentLayout(R.layout.activity_buyss_order_continue)
public class BuySSOrderContinueActivity extends BaseRequestActivity {
    Customer customer;
    ImageView avatar;
    TextView name;
    TextView socialStatus;
    TextView fundStatus;
    TextView idCard;
    TextView optionTitle;
    TextView allPay;
    TextView manageFeeTotal;
    TextView luckMoney;
    TextView ssTotalFee;
    TextView fundTotalFee;
    TextView renewalMonthText;
    TextView monthFeeSS;

    TextView monthFeeFund;

    TextView orderGiftTip;
    TextView address;
    EditText remark;
    RadioGroup monthGroup;
    RadioGroup monthGroup2;
    /**
     * Null until loadRenewalInfo succeeds; the group listeners are attached only after that, so
     * they read its infos without a null check.
     */
    CreateOrderDetailInfo renewalInfo;
    ListView chargeList;
    RenewalBaseAdapter chargeAdapter;

    View detailView;
    View detailToggle;
    ImageView detailTip;

    /**
     * Month count sent to copyOrder; the default 3 matches the entry shown after loading.
     */
    int renewalMonths = 3;

    private void loadRenewalInfo() {
        api.getRenewalInfo(customer.getUid(), new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (checkResult(result)) {
                    renewalInfo = JsonUtils.parseObject(result.getData(), CreateOrderDetailInfo.class);
                    if (renewalInfo != null) {
                        // Listeners are attached only once pricing exists, so a tap before that
                        // changes neither the amounts nor renewalMonths.
                        monthGroup.setOnCheckedChangeListener(firstGroupListener);
                        monthGroup2.setOnCheckedChangeListener(secondGroupListener);
                        // Two decimals in the default locale, e.g. 1234.5 shows as "¥ 1234.50", or
                        // with a decimal comma in locales that use one.
                        monthFeeSS.setText("¥ " + String.format(Locale.getDefault(), "%.2f", renewalInfo.getMonthFeeSS()));
                        monthFeeFund.setText("¥ " + String.format(Locale.getDefault(), "%.2f", renewalInfo.getMonthFeeFund()));
                        if (listNotEmpty(renewalInfo.getInfos())) {
                            // Index 2 is the entry that rb3 maps to, matching the 3-month default.
                            showChargeDetail(renewalInfo.getInfos().get(2));
                        }
                        if (listNotEmpty(renewalInfo.getBases())) {
                            //计算列表的高度
                            chargeList.getLayoutParams().height = AppUtils.dip2px(context, 40 * renewalInfo.getBases().size());
                            chargeAdapter.refresh(renewalInfo.getBases());
                        }
                    }
                }
            }
        });
    }

    private void showChargeDetail(CreateOrderDetailInfo.Info info) {
        renewalMonthText.setText(info.getDesc());
        allPay.setText(AppUtils.getShowDouble(info.getTotal()) + "元");
        luckMoney.setText("-" + AppUtils.getShowDouble(info.getDeduction()));
        manageFeeTotal.setText(AppUtils.getShowDouble(info.getServiceCharge()));
        ssTotalFee.setText(AppUtils.getShowDouble(info.getInsuranceTotal()));
        fundTotalFee.setText(AppUtils.getShowDouble(info.getFundTotal()));
        // The discount tip shows only for a positive deduction, e.g. 20 gives "-" plus the
        // formatted 20 in luckMoney and a visible tip; 0 hides the tip.
        if (info.getDeduction() > 0) {
            orderGiftTip.setVisibility(View.VISIBLE);
            orderGiftTip.setText("(已优惠" + AppUtils.getShowDouble(info.getDeduction()) + "元)");
        } else {
            orderGiftTip.setVisibility(View.GONE);
        }
    }

    private void showCustomer(Customer customer) {
        ImageLoaderHelper.loadImage(customer.getAvatarUrl(), avatar);
        name.setText(customer.getName());
        socialStatus.setText("社保状态：" + customer.getInsuranceStatusDesc());
        fundStatus.setText("公积金状态：" + customer.getHousingDundStatusDesc());
        // Social status is dark when the customer may continue; fund status is dark only for
        // housing fund status 2, and both use the hint color otherwise.
        if (customer.isAllowContinue()) {
            socialStatus.setTextColor(getResources().getColor(R.color.thin_black));
        } else {
            socialStatus.setTextColor(getResources().getColor(R.color.text_hint));
        }
        if (customer.getHousingFundStatus() == 2) {
            fundStatus.setTextColor(getResources().getColor(R.color.thin_black));
        } else {
            fundStatus.setTextColor(getResources().getColor(R.color.text_hint));
        }
        idCard.setText("身份证：" + customer.getIdCard());
        address.setText("参保地：" + customer.getInsuranceCity());
        optionTitle.setText("参保类型：" + customer.getOptionTitle());
    }

    RadioGroup.OnCheckedChangeListener firstGroupListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Detaching before clearCheck keeps the other group's listener from running on the
            // resulting -1 change; the -1 guard skips clear-only callbacks.
            if (checkedId != -1) {
                monthGroup2.setOnCheckedChangeListener(null);
                monthGroup2.clearCheck();
                monthGroup2.setOnCheckedChangeListener(secondGroupListener);
                // rb1, rb2 and rb3 map to infos 0, 1 and 2 and to 1, 2 and 3 months.
                List<CreateOrderDetailInfo.Info> infos = renewalInfo.getInfos();
                if (listNotEmpty(infos)) {
                    if (checkedId == R.id.rb1) {
                        showChargeDetail(infos.get(0));
                        renewalMonths = 1;
                    }
                    if (checkedId == R.id.rb2) {
                        showChargeDetail(infos.get(1));
                        renewalMonths = 2;
                    }
                    if (checkedId == R.id.rb3) {
                        showChargeDetail(infos.get(2));
                        renewalMonths = 3;
                    }
                }
            }
        }
    };

    RadioGroup.OnCheckedChangeListener secondGroupListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId != -1) {
                monthGroup.setOnCheckedChangeListener(null);
                monthGroup.clearCheck();
                monthGroup.setOnCheckedChangeListener(firstGroupListener);
                // rb4, rb5 and rb6 map to infos 3, 4 and 5 and to 6, 9 and 12 months.
                List<CreateOrderDetailInfo.Info> infos = renewalInfo.getInfos();
                if (listNotEmpty(infos)) {
                    if (checkedId == R.id.rb4) {
                        showChargeDetail(infos.get(3));
                        renewalMonths = 6;
                    }
                    if (checkedId == R.id.rb5) {
                        showChargeDetail(infos.get(4));
                        renewalMonths = 9;
                    }
                    if (checkedId == R.id.rb6) {
                        showChargeDetail(infos.get(5));
                        renewalMonths = 12;
                    }
                }
            }
        }
    };

    @Override
    protected void initView() {
        setTitle("续保");
        // The caller must pass a Customer as the serializable extra "customer"; showCustomer and
        // both API calls use it.
        customer = (Customer) getSerializableExtra("customer");
        chargeList = (ListView) $(R.id.lv_charge_info);
        chargeAdapter = new RenewalBaseAdapter(context);
        chargeList.setAdapter(chargeAdapter);
        monthFeeSS = (TextView) $T(R.id.tv_month_fee_ss);
        monthFeeFund = (TextView) $T(R.id.tv_month_fee_fund);
        remark = (EditText) $(R.id.et_remark);
        detailToggle = $(R.id.ll_detail);
        detailTip = (ImageView) $(R.id.v_detail_tip);
        $(R.id.v_month_title);
        $(R.id.v_detail_charge);
        $(R.id.v_ss_total_fee);
        $(R.id.v_fund_total_fee);
        $(R.id.v_manage_fee);
        $(R.id.btn_customer_service);
        detailView = $T(R.id.v_detail);
        // The detail panel starts collapsed; ll_detail toggles it and swaps the arrow icon.
        detailView.setVisibility(View.GONE);
        avatar = (ImageView) $T(R.id.iv_avatar);
        name = (TextView) $T(R.id.tv_name);
        socialStatus = (TextView) $T(R.id.tv_social_state);
        fundStatus = (TextView) $T(R.id.tv_fund_state);
        idCard = (TextView) $T(R.id.tv_id_card);
        address = (TextView) $T(R.id.tv_address);
        optionTitle = (TextView) $T(R.id.tv_option);
        ssTotalFee = (TextView) $T(R.id.tv_ss_total_fee);
        fundTotalFee = (TextView) $T(R.id.tv_fund_total_free);
        manageFeeTotal = (TextView) $T(R.id.tv_manage_fee_total);
        luckMoney = (TextView) $T(R.id.tv_luck_money);
        allPay = (TextView) $T(R.id.tv_all_pay);
        renewalMonthText = (TextView) $T(R.id.tv_renewal_month);
        orderGiftTip = (TextView) $T(R.id.tv_order_gift_tip);
        final TextView createOrderButton = (TextView) $(R.id.btn_create_order);
        CheckBox protocolCheck = (CheckBox) $T(R.id.cb_agree_service);
        // Only reacts to later changes; the button's first state comes from the layout.
        protocolCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    createOrderButton.setEnabled(true);
                    createOrderButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    createOrderButton.setEnabled(false);
                    createOrderButton.setTextColor(getResources().getColor(R.color.gray_white));
                }
            }
        });
        monthGroup = (RadioGroup) $T(R.id.rg_select_month);
        monthGroup2 = (RadioGroup) $T(R.id.rg_select_month2);
        // Customer details show at once while the pricing request runs.
        showCustomer(customer);
        loadRenewalInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_month_title:
                AppUtils.createTipDialog(context, "续保月数", getString(R.string.renewals_month_tip));
                break;
            case R.id.ll_detail:
                if (detailView.getVisibility() == View.VISIBLE) {
                    detailTip.setImageResource(R.drawable.qa3_b);
                    detailView.setVisibility(View.GONE);
                } else {
                    detailTip.setImageResource(R.drawable.qa3_t);
                    detailView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.v_detail_charge:
                AppUtils.createTipDialog(context, "每月费用明细", getString(R.string.ss_fee_month_detail_tip));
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
                // Sends the current renewalMonths, 3 unless a radio button changed it, with the
                // remark text.
                String remarkStr = remark.getText().toString();
                api.copyOrder(renewalMonths, remarkStr, customer.getUid(), new ResultCallback() {
                    @Override
                    public void onSuccess(Result result) {
                        if (checkResult(result)) {
                            Order order = JsonUtils.parseObject(result.getData(), Order.class);
                            AnalyticsEvents.createOrder(context, order);
                            PayOrderActivity.start(context, order);
                            // Posts a CloseActivity carrying BuySSStartActivity's class name, then
                            // finishes this screen after payment opens.
                            EventBusUtil.sendEvent(new CloseActivity(BuySSStartActivity.class.getName()));
                            finish();
                        }
                    }
                });
                break;
        }
    }
}
