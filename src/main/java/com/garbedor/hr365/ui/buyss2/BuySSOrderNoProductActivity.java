/*
 * Lets the user place a new order without a preselected product: pick a run of months on a range
 * bar, confirm the insured customer, add notes and submit. init resolves the city, the product
 * options and the customer from intent extras or stored config, and fetches options by city when
 * none were passed. initView binds the views and builds the range bar once options exist. Every
 * pin move goes through onRangeChanged, which keeps startYear, startMonth and selectedMonth in
 * step. submitOrder copies those into orderData and createOrder posts it, while customer changes
 * arrive through the onEvent handlers and redraw the insured-person section.
 */
package com.garbedor.hr365.ui.buyss2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.commons.support.db.config.ConfigStore;
import com.commons.support.image.ImageLoaderHelper;
import com.commons.support.json.JsonUtils;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.City;
import com.garbedor.hr365.entity.Customer;
import com.garbedor.hr365.entity.InfoLite;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.entity.OrderData;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.SelectMonth;
import com.garbedor.hr365.entity.msgevent.CloseActivity;
import com.garbedor.hr365.entity.msgevent.NotPrimaryCustomerChangeEvent;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.BrowserActivity;
import com.garbedor.hr365.ui.EditOtherUserInfoActivity;
import com.garbedor.hr365.ui.EditUserInfoActivity;
import com.garbedor.hr365.ui.WebDetailActivity;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.ui.base.ContentLayout;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.EventBusUtil;
import com.garbedor.hr365.util.Logger;
import com.garbedor.widget.rangebar.RangeBar;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;

/**
 * 下新单(无产品)
 */
@ContentLayout(R.layout.activity_buyss_order_no_product)
public class BuySSOrderNoProductActivity extends BaseRequestActivity {
    TextView step3Tip;
    TextView rangeBarTip;
    TextView rangeBarNum;
    RangeBar rangeBar;
    TextView step4Tip;
    ImageView step4Arrow;
    LinearLayout myInfoLayout;
    View customerInfoView;
    TextView nameText;
    TextView idCardText;
    ImageView avatarImage;
    EditText notesEdit;
    CheckBox agreeServiceCheck;
    TextView sendOrderButton;

    /**
     * Product options for the city; its service charge list supplies the SelectMonth entries
     * matched against the month count picked on the bar, and its id is sent as the city product
     * id.
     */
    InfoLite productInfo;
    City localCity;
    City customerCity;
    Customer customer;
    /**
     * Charge option for the picked month count; it keeps its previous value when no entry matches
     * the current range, and submitOrder refuses to proceed while it is null.
     */
    SelectMonth selectedMonth;
    /**
     * Year of the first bought month; onRangeChanged resets it to currentYear and adds one when
     * the left pin lies past tick 12.
     */
    int startYear;
    /**
     * Between initRangeBar and the first onRangeChanged this holds a tick value that may be 13,
     * meaning next January; onRangeChanged normalizes it to 1–12, and that form is what the order
     * sends.
     */
    int startMonth;
    /**
     * Calendar year when the bar was built; ticks above 12 are read as months of currentYear + 1.
     */
    int currentYear;
    /**
     * Last pin values seen; both start at 0, below any tick, so the first onRangeChanged call
     * always recomputes.
     */
    int leftValue;
    int rightValue;
    /**
     * Created in init and filled by submitOrder just before createOrder sends its no-product post
     * data.
     */
    OrderData orderData;

    /**
     * 设置RangeBar
     */
    private void initRangeBar() {
        // Whether buying may begin this month decides both the first tick and how many ticks
        // follow.
        boolean canThisMonthStarted = productInfo.isCanThisMonthStarted();
        startYear = Calendar.getInstance().get(Calendar.YEAR);
        currentYear = startYear;
        if (canThisMonthStarted)
        {
            // Ticks count months from January of currentYear, so 1–12 are this year and 13–24 the
            // next.
            startMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
            // In December the second choice is January of next year, so both options spell out
            // their year.
            if (startMonth != 12) {
                step3Tip.setText("根据政策，您可选择从" + startMonth + "月或" + (startMonth + 1) + "月开始购买");
            }
            else {
                step3Tip.setText("根据政策，您可选择从" +currentYear+"年"+ startMonth + "月或"+(currentYear+1)+"年1月开始购买");
            }
        } else {
            // The earliest start is next month; in December this gives 13, which moves the tip's
            // year forward.
            startMonth = Calendar.getInstance().get(Calendar.MONTH) + 2;
            if (startMonth > 12) {
                startYear++;
            }
            //startMonth可能超过12,作为RangeBar刻度使用,提示文字只显示月份
            int displayMonth = startMonth % 12;
            if (displayMonth == 0) {
                displayMonth = 12;
            }
            if(startYear!=currentYear){
                step3Tip.setText("根据政策，您可以从"+startYear+"年"+displayMonth+"月开始购买");
            }else {
                step3Tip.setText("根据政策，您可以从"+ displayMonth+"月开始购买");
            }
        }
        Logger.log("月份是：" + startMonth);
        rangeBar.setLeftCanPin(canThisMonthStarted);
        // Both branches end the bar at the current month plus 12. For example, in March the ticks
        // run 3–15 when this month is allowed, or 4–15 when the start is April.
        if (canThisMonthStarted)
            rangeBar.setTickEnd(startMonth + 12);
        else
            rangeBar.setTickEnd(startMonth + 11);
        rangeBar.setBarWeight(9);
        rangeBar.setTickHeight(15);
        rangeBar.setTickStart(startMonth);
        rangeBar.setTickInterval(1);
        rangeBar.setSeekPinByIndex(2);
        rangeBar.setTickColor(Color.GRAY);
        rangeBar.setPinColor(getResources().getColor(R.color.main_color));
        rangeBar.setConnectingLineColor(getResources().getColor(
                R.color.main_color));
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar,
                                              int leftPinIndex, int rightPinIndex, String leftPinValue,
                                              String rightPinValue) {
                onRangeChanged(Integer.valueOf(leftPinValue), Integer.valueOf(rightPinValue));
            }
        });
        // 第一次更新,获取两个值(利用默认值)
        onRangeChanged(Integer.valueOf(rangeBar.getPinValue(rangeBar.getLeftIndex())),
                Integer.valueOf(rangeBar.getPinValue(rangeBar.getRightIndex())));
        //设置默认为三个月,如果没有就取最小的月份
        List<SelectMonth> list = productInfo.getServiceChargeList();
        // This runs after the first onRangeChanged, so a three-month entry replaces whatever that
        // call matched from the default pins; without one, the earlier match is kept and the
        // smallest option is used only if nothing matched.
        for (SelectMonth sm : list) {
            if (sm.getMonthCnt() == 3) {
                selectedMonth = sm;
                break;
            }
        }
        if (selectedMonth == null) {
            //未取到默认三个月,默认最小的月份
            selectedMonth = AppUtils.getMinSelectMonth(list);
        }
        // The bar is given the shortest purchasable month count, taken from the same service
        // charge list.
        rangeBar.setMinMonthCnt(AppUtils.getMinSelectMonth(list).getMonthCnt());
    }

    /**
     * Turns a pair of tick values into the order's start month and year, the matching charge
     * option and the two labels above the bar; a call with unchanged values does nothing beyond
     * logging and resetting startYear.
     */
    private void onRangeChanged(int leftVal, int rightVal) {
        Logger.log("leftValue = " + leftVal + " ; rightValue = " + rightVal);
        // Reset before every recomputation so that an earlier next-year selection does not carry
        // over.
        startYear = currentYear;
        if (this.leftValue != leftVal || this.rightValue != rightVal) {
            this.leftValue = leftVal;
            this.rightValue = rightVal;
            //选择月数应等于，右减左+1
            int healthMonthCount = rightVal - leftVal + 1;
            List<SelectMonth> selectMonthList = productInfo.getServiceChargeList();
            if (selectMonthList != null) {
                for (SelectMonth sm : selectMonthList) {
                    // There is no break, so with several entries of the same count the last one is
                    // kept; with none, selectedMonth stays as it was.
                    if (sm.getMonthCnt() == healthMonthCount) {
                        selectedMonth = sm;
                    }
                }
            }
            String tipEnd = "";
            String tipLeft;
            String tipRight;
            String tipLeftMonth;
            String tipRightMonth;
            //左边的值超过12即为下一年
            if (leftVal > 12) {
                // Example: in December with ticks 13–24 and the left pin on 14, startYear becomes
                // currentYear + 1 and startMonth becomes 2.
                startYear++;
                // substring(2, 4) keeps the last two digits of a four-digit year for the label.
                tipLeft = ("" + (startYear)).substring(2, 4) + "年";
                startMonth = leftVal % 12;
                if (startMonth == 0) {
                    startMonth = 12;
                }

                tipLeftMonth = startMonth + "月";
            } else {
                if (rightVal > 12) {
                    // When the range crosses into next year, the left label also carries the year
                    // so both ends read unambiguously.
                    tipLeft = ("" + (startYear)).substring(2, 4) + "年";
                } else {
                    tipLeft = "";
                }
                // leftVal is 1–12 here, so the modulo only turns 12 into 0, which is then set back
                // to 12.
                startMonth = leftVal % 12;
                if (startMonth == 0) {
                    startMonth = 12;
                }
                tipLeftMonth = startMonth + "月";
            }
            Logger.log("right :" + rightVal);
            //右边的值超过12即为下一年
            if (rightVal > 12) {
                // The right end uses currentYear + 1 directly, since the last tick is at most the
                // current month plus 12, which is never above 24.
                tipRight = ("" + (currentYear + 1)).substring(2, 4) + "年";
                int temp = rightVal % 12;
                tipRightMonth = temp == 0 ? 12 + "月" : temp + "月";
            } else {
                int temp = rightVal % 12;
                Logger.log("temp :" + (temp == 0 ? 12 : temp));
                tipRightMonth = temp == 0 ? 12 + "月" : temp + "月";
                tipRight = "";
            }
            // A one-month range shows only the right end's label, and the count label shows 1.
            if (leftVal == rightVal) {
                tipEnd = "1";
                rangeBarTip.setText("购买月份"
                        + tipRight + tipRightMonth);

            } else {
                tipEnd = healthMonthCount + "";
                rangeBarTip.setText("购买月份"
                        + tipLeft + tipLeftMonth  + "~" + tipRight + tipRightMonth);

            }
            rangeBarNum.setText(tipEnd);
        }
    }

    //加载城市的产品选项信息
    private void loadCityOptions(City city) {
        // Asynchronous: productInfo is replaced only when a non-null InfoLite is parsed. The range
        // bar is built here once the options arrive.
        api.getOptionList(city.getCityId(), new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (checkResult(result)) {
                    InfoLite infoLite = JsonUtils.parseObject(result.getData(),
                            InfoLite.class);
                    if (infoLite != null) {
                        productInfo = infoLite;
                        initRangeBar();
                    }
                }
            }
        });
    }

    /**
     * 更新参保人信息
     */
    private void updateCustomerInfo(Customer customer) {
        // Both a missing customer and status 5 make the row tappable so onClick can open an
        // editor. Only the rejected case changes the tip text; a null customer keeps the layout's
        // default tip.
        if (customer == null || customer.getStatus() == 5) {  //5 审核不通过
            step4Tip.setVisibility(View.VISIBLE);
            if (customer != null && customer.getStatus() == 5) {
                step4Tip.setText("当前参保人未通过审核，请修改");
            }
            step4Arrow.setVisibility(View.VISIBLE);
            myInfoLayout.setClickable(true);
        } else {
            step4Tip.setVisibility(View.GONE);
            step4Arrow.setVisibility(View.GONE);
            myInfoLayout.setClickable(false);
            customerInfoView.setVisibility(View.VISIBLE);
            ImageLoaderHelper.loadImage(customer.getAvatarUrl(), avatarImage);
            idCardText.setText("身份证：" + customer.getIdCard());
            nameText.setText(customer.getName());
        }
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // The checks run in this order and stop at the first failure: month option chosen,
        // customer present, customer not rejected, notes at most 50 characters.
        if (selectedMonth == null) {
            showToast("请选择缴纳月数");
        } else if (customer == null) {
            showToast("请完善个人信息");
        } else if (customer.getStatus() == 5) {
            showToast("当前参保人未通过审核，请修改后再提交");
        } else {
            if (notesEdit.getText().toString().length() > 50) {
                showToast("备注字数需要不超过50个字");
            } else {
                String notes = notesEdit.getText().toString();
                orderData.setCityProductId(productInfo.getId());
                orderData.setCustomer(customer);
                orderData.setServiceChargeId(selectedMonth.getId());
                orderData.setPreMonth(selectedMonth.getCharge());
                orderData.setRemark(notes);
                // Start month and year come from the last onRangeChanged call, not from the tick
                // values set in initRangeBar.
                orderData.setStartMonth(startMonth);
                orderData.setStartYear(startYear);
                orderData.setCity(localCity);
                // Disabled before the request so that repeated taps cannot send a second order
                // while one is in flight.
                sendOrderButton.setEnabled(false);
                createOrder();
            }
        }
    }

    //创建订单
    private void createOrder() {
        Logger.log("npo..orderData2.getOrderNoProductPostData()=" + orderData.getOrderNoProductPostData());
        // On success the data is parsed as an Order. Its uid, total charge and type, plus the app
        // key, build the query of the payment-completed page, which opens with the local city and
        // customer.
        api.createOrderNoProduct(orderData.getOrderNoProductPostData(), new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                // A false result shows the server's message and still broadcasts a failure refresh
                // event; the screen stays open.
                if (result.isResult()) {
                    Order order = JSON.parseObject(result.getData(), Order.class);
                    AnalyticsEvents.createOrder(context, order);
                    //打开支付完成页面
                    WebDetailActivity.startBrowserWithCustomer(Urls.h5BaseUrl + "app/view/order/payCompleted.html?t=2&uid=" + order.getUid()
                            + "&payCharge=" + order.getTotalCharge()
                            + "&orderType=" + order.getType()
                            + "&keys=" + AppConfig2.getKey(), context, localCity, customer);
                    //下单后发送刷新事件
                    EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_ORDER_LIST));
                    //关闭BuySSStartActivity
                    EventBusUtil.sendEvent(new CloseActivity(BuySSStartActivity.class.getName()));
                    // Finishes only after the order-list refresh event and the close request for
                    // BuySSStartActivity have been sent.
                    finish();
                } else {
                    showToast(result.getMsg());
                    //下单失败也发送刷新事件
                    EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_ORDER_REQUEST_FAIL));
                }

            }
        });

    }

    /**
     * 启动方法
     */
    public static void start(Context context, City localCity, InfoLite infoLite, Customer customer) {
        // The extra keys must match those read in init, and at least one of localCity and infoLite
        // must be non-null or init throws.
        Intent intent = new Intent(context, BuySSOrderNoProductActivity.class);
        intent.putExtra("local_city", localCity);
        intent.putExtra("infolite", infoLite);
        intent.putExtra("customer", customer);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void init() {
        // The steps run in order: read the extras, fall back to the stored primary customer,
        // derive customerCity from the customer's registered city, derive localCity from the
        // product, then fetch options if only the city is known.
        orderData = new OrderData();
        if (getIntent().hasExtra("local_city")) {
            localCity = (City) getSerializableExtra("local_city");
        }
        if (getIntent().hasExtra("infolite")) {
            productInfo = (InfoLite) getSerializableExtra("infolite");
        }
        if (getIntent().hasExtra("customer")) {
            customer = (Customer) getSerializableExtra("customer");
        }
        //没有传递参保人信息的情况，从本地读取
        if (objectIsNull(customer) && !TextUtils.isEmpty(ConfigStore.getConfigValue("primary_customer")))
            customer = JsonUtils.parseObject(ConfigStore.getConfigValue("primary_customer"), Customer.class);

        // customerCity is kept for onClick, which passes it to EditUserInfoActivity if the
        // customer later becomes null.
        if (customer != null) {
            customerCity = new City();
            customerCity.setName(customer.getRprCity());
            customerCity.setCityId(customer.getRprCityId());
        }

        if (localCity == null && productInfo != null) {
            localCity = new City();
            localCity.setName(productInfo.getCity());
            localCity.setCityId(productInfo.getCityId());
        }

        // The options are fetched asynchronously, and the range bar is then built from the
        // callback instead of initView.
        if (localCity != null && productInfo == null) {
            loadCityOptions(localCity);
        }
        // With neither extra there is no city whose options could be loaded.
        if (localCity == null && productInfo == null) {
            throw new IllegalStateException("localCity或infoLite至少传一个！");
        }
    }

    @Override
    protected void initView() {
        step3Tip = $T(R.id.tv_step3_tip);
        rangeBarTip = $T(R.id.tv_rangebar_tip);
        rangeBarNum = $T(R.id.tv_rangebar_num);
        rangeBar = $T(R.id.rangebar);
        myInfoLayout = $(R.id.ll_my_info);
        step4Tip = $T(R.id.tv_step4_tip);
        step4Arrow = $T(R.id.iv_step4_right_go);
        customerInfoView = $T(R.id.v_customer_info);
        nameText = $T(R.id.tv_name);
        idCardText = $T(R.id.tv_id_card);
        avatarImage = $T(R.id.iv_avatar);
        notesEdit = $T(R.id.et_notes);
        agreeServiceCheck = $(R.id.cb_agree_service);
        $(R.id.tv_customer_service);
        $(R.id.tv_buy_months_tip);
        $(R.id.tv_my_info);
        sendOrderButton = $(R.id.tv_send_order);
        // Built now only if productInfo was passed; otherwise it is built when the options load.
        if (productInfo != null) {
            initRangeBar();
        }
        // Runs whether or not a customer is known; the null case shows the prompt to fill in
        // details.
        updateCustomerInfo(customer);
        this.notesEdit.clearFocus();
        // The send button follows the agreement box; submitOrder also disables the button when a
        // request starts.
        agreeServiceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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
        switch (v.getId()) {
            case R.id.tv_buy_months_tip:
                AppUtils.createTipDialog(context, "购买月份", getString(R.string.start_time_tip));
                break;
            case R.id.ll_my_info:
                // Matches updateCustomerInfo: the row opens an editor only for a missing or
                // rejected customer, choosing EditUserInfoActivity for a primary customer and
                // EditOtherUserInfoActivity otherwise; any other tap does nothing.
                if (customer == null || customer.getStatus() == 5)//5 审核不通过
                {
                    if (customer == null) {
                        // customerCity is set only if init found a customer, so the registered
                        // city is passed along when one was known.
                        if (customerCity != null) {
                            EditUserInfoActivity.start(context, customerCity);
                        } else {
                            startActivity(EditUserInfoActivity.class);
                        }
                    } else if (customer.IsPrimary()) {
                        EditUserInfoActivity.start(context, customer);
                    } else {
                        EditOtherUserInfoActivity.start(context, customer);
                    }
                }
                break;
            case R.id.tv_my_info:
                AppUtils.createTipDialog(context, "个人信息", getString(R.string.user_info_tip));
                break;
            case R.id.tv_customer_service:
                BrowserActivity.startBrowser(Urls.serviceUrl, context);
                break;
            case R.id.tv_send_order:
                submitOrder();
                break;
        }
    }

    /**
     * greenrobot EventBus delivers posted events to onEvent methods by parameter type; a posted
     * Customer replaces the current one and redraws the insured-person section.
     */
    public void onEvent(Customer customer) {
        this.customer = customer;
        updateCustomerInfo(customer);
    }

    /**
     * A non-primary customer change carries its Customer inside the event and is handled the same
     * way.
     */
    public void onEvent(NotPrimaryCustomerChangeEvent event) {
        this.customer = event.getCustomer();
        updateCustomerInfo(customer);
    }
}
