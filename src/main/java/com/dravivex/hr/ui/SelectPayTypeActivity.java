/*
 * Takes an Order from the "order" extra, shows its total and only the payment options whose config
 * flags are on, then starts the chosen payment. Each start method asks ApiClient to begin payment
 * for the order uid and hands the reply to a callback holding this activity. aliPay results return
 * through payResultHandler into aliPayResultHandle, wx results arrive as BaseResp events on
 * EventBus, and allinPay results come through onActivityResult with request code 1356. Each result
 * is reported back with the matching stop call, which reads payParam or wxPayParam, so those must
 * be set before any result arrives. On success onPaySuccess opens a completion page, posts close
 * and refresh events, and finishes.
 */
package com.dravivex.hr.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garbedor.hr365.R;
import com.dravivex.hr.BaseActivity;
import com.dravivex.hr.api.ApiClient;
import com.dravivex.hr.entity.Order;
import com.dravivex.hr.entity.PayParam;
import com.dravivex.hr.entity.WxPayParam;
import com.dravivex.hr.entity.msgevent.CloseActivity;
import com.dravivex.hr.entity.msgevent.PayStatus;
import com.dravivex.hr.entity.msgevent.RefreshEvent;
import com.dravivex.hr.util.AnalyticsHelper;
import com.dravivex.hr.util.AppUtils;
import com.dravivex.hr.util.LogUtil;
import com.dravivex.widget.pay.PayHelper;
import com.dravivex.widget.pay.PayResult;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONException;

import de.greenrobot.event.EventBus;

/**
 * 选择支付类型
 */
public class SelectPayTypeActivity extends BaseActivity {

    Order order;
    PayParam payParam;
    WxPayParam wxPayParam;

    View aliPayLayout;
    View allinPayLayout;
    View wechatLayout;

    /**
     * Filled in onCreate in the order alipay, wechat, bank.
     */
    ArrayList<RadioButton> radioButtons = new ArrayList<>();

    /**
     * 微信支付接口
     */
    final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);

    /**
     * Chooses where queryPayResult reads the order uid and pay number: wxPayParam when true,
     * payParam otherwise.
     */
    boolean useWxPayParam = false;

    String payType = "";

    /**
     * Starts true and is cleared as soon as any BaseResp event is delivered.
     */
    boolean awaitingWxResult = true;

    /**
     * Passed to PayHelper.pay in doPay, so the SDK's result comes back through this handler.
     */
    Handler payResultHandler = new ResultHandler(this);

    /**
     * The Order travels as a Serializable extra under "order", the key onCreate reads it back
     * from.
     */
    public static void startPayTypeActivity(Context context, Order order) {
        Intent intent = new Intent(context, SelectPayTypeActivity.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_pay_type);

        setTitle("\u652f\u4ed8\u8ba2\u5355");

        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        order = (Order) getIntent().getSerializableExtra("order");

        TextView totalTextView = (TextView) findViewById(R.id.tv_all_pay);
        // Without an order the total keeps the layout's text, yet the start methods call
        // order.getUid(), so this screen expects an order to be passed.
        if (order != null) {
            // Formats with two decimals, e.g. a total of 99.5 shows as "99.50".
            totalTextView.setText(String.format("%.2f", order.getTotalCharge()));
        }

        aliPayLayout = findViewById(R.id.ll_ali);
        allinPayLayout = findViewById(R.id.ll_alin);
        wechatLayout = findViewById(R.id.ll_wechat);

        // Each option's row is shown only when its config flag is true; with all three flags
        // false, no option is offered.
        if (AppUtils.getBooleanConfigData("is_weixinpay_open")) {
            wechatLayout.setVisibility(View.VISIBLE);
        } else {
            wechatLayout.setVisibility(View.GONE);
        }

        if (AppUtils.getBooleanConfigData("is_alipay_open")) {
            aliPayLayout.setVisibility(View.VISIBLE);
        } else {
            aliPayLayout.setVisibility(View.GONE);
        }

        if (AppUtils.getBooleanConfigData("is_allinpay_open")) {
            allinPayLayout.setVisibility(View.VISIBLE);
        } else {
            allinPayLayout.setVisibility(View.GONE);
        }

        RadioButton rbATypes = (RadioButton) findViewById(R.id.rb_alipay);
        RadioButton rbWTypes = (RadioButton) findViewById(R.id.rb_wechat);
        RadioButton rbCTypes = (RadioButton) findViewById(R.id.rb_bank);

        radioButtons.add(rbATypes);
        radioButtons.add(rbWTypes);
        radioButtons.add(rbCTypes);

        // Each row's listener is given the radio button of that same row.
        aliPayLayout.setOnClickListener(new AliPayLayoutClickListener(this, rbATypes));

        allinPayLayout.setOnClickListener(new AllinPayLayoutClickListener(this, rbCTypes));

        wechatLayout.setOnClickListener(new WechatLayoutClickListener(this, rbWTypes));

        // A single listener instance is attached to all three buttons.
        RadioCheckedListener rbCl = new RadioCheckedListener(this);
        rbATypes.setOnCheckedChangeListener(rbCl);
        rbWTypes.setOnCheckedChangeListener(rbCl);
        rbCTypes.setOnCheckedChangeListener(rbCl);

        // The pay button's listener receives all three buttons together with the activity.
        findViewById(R.id.btn_pay).setOnClickListener(new PayButtonClickListener(this, rbATypes, rbWTypes, rbCTypes));
    }

    //支付宝支付，开始
    final void startAliPay() {
        // The busy check drops repeated taps while a start request is pending; busy is cleared
        // again in aliPayResultHandle for aliPay and in postWxPayResult for wx.
        if (!busy) {
            busy = true;
            loadingDialog.show();
            ApiClient.getInstance(context).aliPayStart(order.getUid(), new AliPayStartCallback(this));
        }
    }

    final void startAllinPay() {
        ApiClient.getInstance(context).allinPayStart(order.getUid(), new AllinPayStartCallback(this));
    }

    final void startWxPay() {
        if (!busy) {
            busy = true;
            loadingDialog.show();
            ApiClient.getInstance(context).wxPayStart(order.getUid(), new WxPayStartCallback(this));
        }
    }

    final void doPay() {
        // Uses the payParam already held by the activity; the outcome returns through
        // payResultHandler.
        PayHelper.pay(context, payParam, payResultHandler);
    }

    public void aliPayResultHandle(PayResult payResult) {

        // postAliPayResult runs first, so a report is sent whatever the status, and busy is
        // cleared before any tip or navigation; "9000" takes the success path, "8000" shows the
        // first tip, and any other value shows the second.
        String resultStatus = payResult.getResultStatus();

        postAliPayResult(payResult);

        busy = false;

        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            onPaySuccess(false, "alipay");
        } else {
            if (TextUtils.equals(resultStatus, "8000")) {
                showTip("\u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d!");
            } else {
                showTip("\u652f\u4ed8\u5931\u8d25!");
            }
        }
    }

    final void queryPayResult(boolean useWxPayParam) {

        // Creates a fresh loading dialog that replaces the field, so later uses of loadingDialog
        // act on this one. The branch below reads the field this.useWxPayParam, while the
        // parameter of the same name is only passed on to QueryOrderCallback.
        loadingDialog = AppUtils.createLoadingDialog(context, "\u6b63\u5728\u83b7\u53d6\u652f\u4ed8\u7ed3\u679c..");
        loadingDialog.show();

        String orderUid;
        String payNo;

        if (this.useWxPayParam) {
            orderUid = wxPayParam.getPayParam().getOrderUid();
            payNo = wxPayParam.getPayParam().getPayNo();
        } else {
            orderUid = payParam.getOrderUid();
            payNo = payParam.getPayNo();
        }

        ApiClient.getInstance(context).queryOrderIsOk(orderUid, payNo, new QueryOrderCallback(this, useWxPayParam));
    }

    /**
     * 上传支付返回数据
     *
     * @param result
     */
    private void postWxPayResult(boolean result) {
        // busy is cleared before the report is sent, so the wx path is unlocked while wxPayStop is
        // still in flight; the same result flag goes to both wxPayStop and its callback.
        busy = false;
        ApiClient.getInstance(context).wxPayStop(wxPayParam.getPayParam().getOrderUid(), wxPayParam.getPayParam().getPayNo(), result, new WxPayStopCallback(this, result));
    }

    /**
     * 上传支付返回数据
     *
     * @param payParam
     */
    private void postAliPayResult(PayResult payParam) {

        // The body carries the SDK's memo, status and result as a JSON string encoded with
        // ApiClient.encode under notify_result, is_pay set true only for "9000", and the order uid
        // and pay number from the activity's payParam field, not from the PayResult parameter of
        // that name.
        JSONObject json = new JSONObject();

        JSONObject notifyResult = new JSONObject();
        notifyResult.put("memo", payParam.getMemo());
        notifyResult.put("resultStatus", payParam.getResultStatus());
        notifyResult.put("result", payParam.getResult());

        if (TextUtils.equals(payParam.getResultStatus(), "9000")) {
            json.put("is_pay", true);
        } else {
            json.put("is_pay", false);
        }


        json.put("notify_result", ApiClient.encode(notifyResult.toJSONString()));
        json.put("order_uid", this.payParam.getOrderUid());
        json.put("pay_no", this.payParam.getPayNo());

        // The uid argument comes from order, while the body's order_uid comes from payParam.
        ApiClient.getInstance(context).aliPayStop(order.getUid(), json.toJSONString(), new AliPayStopCallback(this));
    }

    private void onPaySuccess(boolean isWxPay, String type) {

        LogUtil.log("this.type :" + this.payType);

        // The completion URL is the base URL plus "page/paymentcompletion/" plus the order uid
        // from the param matching isWxPay, e.g. uid "A1" gives base + "page/paymentcompletion/A1".
        // The same uid and its amount go to analytics with the type label, then the browser opens,
        // CloseActivity and RefreshEvent(3) are posted, and the screen finishes.
        String statisticUrl;

        if (isWxPay) {
            statisticUrl = getBaseUrl() + "page/paymentcompletion/" + wxPayParam.getPayParam().getOrderUid();
            AnalyticsHelper.payOrderSuccess(wxPayParam.getPayParam().getOrderUid(), wxPayParam.getPayParam().getAmount(), type);
        } else {
            statisticUrl = getBaseUrl() + "page/paymentcompletion/" + payParam.getOrderUid();
            AnalyticsHelper.payOrderSuccess(payParam.getOrderUid(), payParam.getAmount(), type);
        }

        BrowserActivity.startBrowser(statisticUrl, context);

        showTip("\u652f\u4ed8\u6210\u529f\uff01");

        LogUtil.log("===post close activity===");

        EventBus.getDefault().post(new CloseActivity());
        EventBus.getDefault().post(new RefreshEvent(3));
        finish();
    }

    private void postAllinPayResult(boolean isSuccess, org.json.JSONObject result) {

        JSONObject json = new JSONObject();

        json.put("is_pay", isSuccess);

        // Unlike the aliPay report, notify_result here is prefixed with "result=" and wraps the
        // whole SDK JSON; both the body and the call use payParam's order uid.
        json.put("notify_result", "result=" + ApiClient.encode(result.toString()));
        json.put("order_uid", this.payParam.getOrderUid());
        json.put("pay_no", this.payParam.getPayNo());

        ApiClient.getInstance(context).allinPayStop(this.payParam.getOrderUid(), json.toJSONString(), new AllinPayStopCallback(this, isSuccess));

    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 通联支付返回结果
        if (1356 == requestCode && data != null) {
            // Only request code 1356 with non-null data is handled. The "result" extra is parsed
            // as JSON, and only an exact "allinpay_pay_success" in "allinpay_pay_res" counts as
            // success; any other value is reported as a failure. Unparseable text or a missing key
            // throws JSONException, which is printed, and then nothing is reported.
            try {
                org.json.JSONObject allinPayJsonResult = new org.json.JSONObject(data.getExtras().getString("result"));
                LogUtil.log(allinPayJsonResult.toString());
                String allinPayRes = allinPayJsonResult.getString("allinpay_pay_res");

                if (allinPayRes != null && allinPayRes.equals("allinpay_pay_success")) {
                    postAllinPayResult(true, allinPayJsonResult);
                } else {
                    postAllinPayResult(false, allinPayJsonResult);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs for every request code, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard prevents a second registration on a repeated onStart, which EventBus would
        // reject with an exception.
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

    public void onEvent(PayStatus event) {
        // Only code 0 closes this screen; other codes are ignored.
        if (event.getCode() == 0) {
            finish();
        }
    }

    /**
     * 微信支付
     *
     * @param baseResp
     */
    public void onEvent(BaseResp baseResp) {

        // errCode 0 is reported as success and every other code as failure, both through
        // postWxPayResult.
        awaitingWxResult = false;

        if (baseResp.errCode == 0) {
            postWxPayResult(true);
        } else {
            postWxPayResult(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a message to resumeHandler 200 ms after every resume, including the first one.
        resumeHandler.sendEmptyMessageDelayed(0, 200);
    }

    /**
     * Though declared below onResume, this field is initialised at construction along with the
     * other field initialisers, before any lifecycle method runs.
     */
    Handler resumeHandler = new ResumeHandler(this);

}
