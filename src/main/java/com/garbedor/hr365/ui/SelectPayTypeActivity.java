/*
 * Lets the user pick a payment channel for an order passed in the launching intent, and carries
 * the chosen payment through to a result. Channel rows are shown or hidden from per-type PayConfig
 * entries, and the five radio buttons are kept mutually exclusive by hand. Pressing pay asks the
 * server for channel parameters, hands them to the Alipay helper, the WeChat SDK or the Allinpay
 * assist app, and then reports the outcome back to the server. When no direct result arrives, the
 * resume-driven pollHandler queries the order state with 10-second retries; payType, isWxPay,
 * needPollResult and pollCount are shared across these paths. Success opens a completion page in
 * BrowserActivity, posts close and refresh events, and finishes.
 */
package com.garbedor.hr365.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.allinpay.appayassistex.APPayAssistEx;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.DataApi;
import com.garbedor.hr365.api.ResultCallback;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.Order;
import com.garbedor.hr365.entity.PayConfig;
import com.garbedor.hr365.entity.PayParam;
import com.garbedor.hr365.entity.Result;
import com.garbedor.hr365.entity.WxPayParam;
import com.garbedor.hr365.entity.msgevent.CloseActivity;
import com.garbedor.hr365.entity.msgevent.GoToTabOrder;
import com.garbedor.hr365.entity.msgevent.PayStatus;
import com.garbedor.hr365.entity.msgevent.RefreshEvent;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.Logger;
import com.garbedor.hr365.util.PayRequestUtils;
import com.garbedor.widget.alipay.AliPayHelper;
import com.garbedor.widget.alipay.AliPayResult;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPayTypeActivity extends BaseRequestActivity {



    /**
     * Created lazily by queryOrderStatus and reused, so repeated polls show one dialog instead of
     * stacking new ones.
     */
    private Dialog payResultDialog;

    /**
     * Read from the "isFund" intent extra. startPayTypeActivity never sets that extra, so it stays
     * false when launched through that method; when true, the fund order endpoints are queried.
     */
    private boolean isFund;

    private View aliLayout;
    private View allinPay1Layout;
    private View allinPay2Layout;
    private View wechatLayout;
    private View bankLayout;

    private RadioButton alipayRadio;
    private RadioButton wechatRadio;
    private RadioButton bankRadio;
    private RadioButton bankRadio1;
    private RadioButton bankRadio2;

    /**
     * Holds every radio button so the shared check listener can uncheck all but the one just
     * checked.
     */
    private ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();

    /**
     * Built at field initialisation with the activity as context; initView and the WeChat success
     * path both register the app id before use.
     */
    private final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);

    /**
     * Chooses whether queryPayResult and onPaySuccess read order ids from wxPayParam's nested pay
     * param or from payParam.
     */
    private boolean isWxPay = false;
    /**
     * Empty until a channel's start request succeeds; pollHandler does nothing while it is empty,
     * so resuming before any payment triggers no query.
     */
    private String payType = "";
    /**
     * Gates the resume-time query. Paths that receive a direct result clear it so the query does
     * not run twice, and launches and still-processing answers set it again.
     */
    private boolean needPollResult = true;

    private PayParam payParam;
    private WxPayParam wxPayParam;

    private Order order;

    /**
     * Passes the order as a Serializable extra, which initView reads back under the same "order"
     * key.
     */
    public static void startPayTypeActivity(Context context, Order order) {
        Intent intent = new Intent(context, SelectPayTypeActivity.class);

        intent.putExtra("order", order);

        context.startActivity(intent);

    }

    @Override
    public int getViewRes() {
        return R.layout.activity_select_pay_type;
    }

    /**
     * Receives the raw Alipay result string in msg.obj. It clears needPollResult first, because a
     * direct answer makes the resume query unnecessary.
     */
    Handler aliPayHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            needPollResult = false;
            String rawResult = (String)msg.obj;
            AliPayResult aliPayResult = new AliPayResult(rawResult);
            aliPayResultHandle(aliPayResult);
            return true;
        }
    });


    /**
     * Kept as fields because onClick reads the WeChat limit and both bank types after initView
     * returns.
     */
    private PayConfig wechatConfig;
    private PayConfig bankConfig1;
    private PayConfig bankConfig2;

    /**
     * Fills in the total from the order, then uses each PayConfig to toggle its description text
     * (hidden when empty) and its row (hidden when the config is not open). Finally it wires the
     * radio buttons together.
     */
    @Override
    protected void initView() {
        isFund = getIntent().getBooleanExtra("isFund", false);
        setTitle("支付订单");
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");

        // May be null; the total text is then left unset, but later payment calls still
        // dereference order.
        order = (Order) getIntent().getSerializableExtra("order");
        TextView allPayPrice = (TextView) $(R.id.tv_all_pay);
        if (order != null) {
            allPayPrice.setText(AppUtils.getShowDouble(order.getTotalCharge()) + "元");
        }
        aliLayout = $(R.id.ll_ali);
        allinPay1Layout = $(R.id.ll_alin_1);
        allinPay2Layout = $(R.id.ll_alin_2);
        wechatLayout = $(R.id.ll_wechat);
        bankLayout = $(R.id.ll_bank);

        PayConfig payConfigAli = PayConfig.getPayConfig(PayConfig.TYPE_ALI);
        wechatConfig = PayConfig.getPayConfig(PayConfig.TYPE_WECHAT);
        bankConfig1 = PayConfig.getPayConfig(PayConfig.TYPE_BANK_1);
        bankConfig2 = PayConfig.getPayConfig(PayConfig.TYPE_BANK_2);
        Logger.log("payConfigBank1.getType()" + bankConfig1.getType());
        Logger.log("payConfigBank2.getType()" + bankConfig2.getType());
        final TextView wechatDescView = (TextView) $(R.id.tv_wechat_tip);
        final TextView aliDescView = (TextView) $(R.id.tv_ali_tip);
        final TextView bankDesc1View = (TextView) $(R.id.tv_bank1_tip);
        final TextView bankDesc2View = (TextView) $(R.id.tv_bank2_tip);

        if (!TextUtils.isEmpty(payConfigAli.getDesc())) {
            aliDescView.setText(payConfigAli.getDesc());
            aliDescView.setVisibility(View.VISIBLE);
        } else {
            aliDescView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(wechatConfig.getDesc())) {
            wechatDescView.setText(wechatConfig.getDesc());
            wechatDescView.setVisibility(View.VISIBLE);
        } else {
            wechatDescView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bankConfig1.getDesc())) {
            bankDesc1View.setText(bankConfig1.getDesc());
            bankDesc1View.setVisibility(View.VISIBLE);
        } else {
            bankDesc1View.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bankConfig2.getDesc())) {
            bankDesc2View.setText(bankConfig2.getDesc());
            bankDesc2View.setVisibility(View.VISIBLE);
        } else {
            bankDesc2View.setVisibility(View.GONE);
        }

        if (wechatConfig.isOpen()) {
            wechatLayout.setVisibility(View.VISIBLE);
        } else {
            wechatLayout.setVisibility(View.GONE);
        }
        if (payConfigAli.isOpen()) {
            aliLayout.setVisibility(View.VISIBLE);
        } else {
            aliLayout.setVisibility(View.GONE);
        }
        if (bankConfig1.isOpen()) {
            allinPay1Layout.setVisibility(View.VISIBLE);
        } else {
            allinPay1Layout.setVisibility(View.GONE);
        }
        if (bankConfig2.isOpen()) {
            allinPay2Layout.setVisibility(View.VISIBLE);
        } else {
            allinPay2Layout.setVisibility(View.GONE);
        }

        alipayRadio = (RadioButton) $(R.id.rb_alipay);
        wechatRadio = (RadioButton) $(R.id.rb_wechat);
        bankRadio = (RadioButton) $(R.id.rb_bank);
        bankRadio1 = (RadioButton) $(R.id.rb_bank_1);
        bankRadio2 = (RadioButton) $(R.id.rb_bank_2);

        radioButtons.add(alipayRadio);
        radioButtons.add(wechatRadio);
        radioButtons.add(bankRadio);
        radioButtons.add(bankRadio1);
        radioButtons.add(bankRadio2);

        // Only the Alipay row gets a listener here; the other rows are handled in onClick by view
        // id.
        aliLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alipayRadio.setChecked(true);
            }
        });

        // Unchecking the other buttons fires this listener again with b false, which does nothing,
        // so the loop does not recurse.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    for (RadioButton radioButton : radioButtons) {
                       // Buttons are matched by view id, so each button in the list needs a
                       // distinct id.
                       if (radioButton.getId() != compoundButton.getId()) {
                           radioButton.setChecked(false);
                       }
                    }
                }
            }
        };
        alipayRadio.setOnCheckedChangeListener(onCheckedChangeListener);
        wechatRadio.setOnCheckedChangeListener(onCheckedChangeListener);
        bankRadio.setOnCheckedChangeListener(onCheckedChangeListener);
        bankRadio1.setOnCheckedChangeListener(onCheckedChangeListener);
        bankRadio2.setOnCheckedChangeListener(onCheckedChangeListener);

        $(R.id.btn_pay);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 1356 that carry data are handled; anything else goes
        // straight to the superclass.
        if (1356 == requestCode && data != null) {
            try {
                // The assist app's answer is a JSON string under the "result" extra. A missing key
                // makes getString throw, and the catch then skips both the report and the flag
                // reset.
                JSONObject result = new JSONObject(data.getExtras().getString(
                        "result"));
                Logger.log(result.toString());
                String allinPayResult = result.getString("allinpay_pay_res");
                if (allinPayResult != null && allinPayResult.equals("allinpay_pay_success")) {
                    //支付成功，检查订单
                    pollCount = 0;
                    reportAllinPayResult(true, result);
                } else {
                    reportAllinPayResult(false, result);
                }

                // The direct answer has been handled, so the resume-time payResult query is
                // suppressed.
                needPollResult = false;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                // A new loading dialog is built on every press; the start methods show it and
                // their callbacks dismiss it.
                loadingDialog = AppUtils.createLoadingDialog(context, "加载中..");
                // The checks are independent ifs, but the exclusive-check listener means at most
                // one of them normally runs.
                if (alipayRadio.isChecked()) {
                    startAliPay();
                    needPollResult = true;
                }
                if (wechatRadio.isChecked()) {
                    if (AppUtils.isAppInstalled(context, "com.tencent.mm")) {
                        // Charges the smaller of the configured WeChat limit and the remaining
                        // charge. For example, limit 3000 with 5000 remaining sends 3000; limit
                        // 3000 with 2000 remaining sends 2000.
                        if (wechatConfig.getLimit() < order.getRemainCharge()) {
                            startWxPay(wechatConfig.getLimit());
                        } else {
                            startWxPay(order.getRemainCharge());
                        }

                        needPollResult = true;
                    } else {
                        showToast("该功能只支持微信用户使用");
                    }
                }
                if (bankRadio1.isChecked()) {
                    // Bank option 1 uses channel 1 and bank option 2 uses channel 0; each passes
                    // its own config type to the server.
                    startAllinPay(1, bankConfig1.getType());
                    // Without the assist app installed there will be no activity result, so
                    // polling is switched off.
                    if (!AppUtils.isAppInstalled(context,"com.allinpay.appayassistex")) {
                        needPollResult = false;
                    } else {
                        needPollResult = true;
                    }
                }
                if (bankRadio2.isChecked()) {
                    startAllinPay(0, bankConfig2.getType());
                    if (!AppUtils.isAppInstalled(context,"com.allinpay.appayassistex")) {
                        needPollResult = false;
                    } else {
                        needPollResult = true;
                    }
                }
                break;
            case R.id.ll_ali:
                alipayRadio.setChecked(true);
                break;
            case R.id.ll_wechat:
                wechatRadio.setChecked(true);
                break;
            case R.id.ll_alin_1:
                bankRadio1.setChecked(true);
                break;
            case R.id.ll_alin_2:
                bankRadio2.setChecked(true);
                break;
        }
    }



    /**
     * Finishes only when the posted status code is 0; other codes leave the screen open.
     */
    public void onEvent(PayStatus payStatus) {
        if (payStatus.getCode() == 0) {
            finish();
        }
    }

    /**
     * Takes the WeChat BaseResp from the event bus. It clears needPollResult because the direct
     * answer replaces the resume query, and treats only ERR_OK as paid.
     */
    public void onEvent(BaseResp resp) {
        needPollResult = false;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            reportWxPayResult(true);
        } else {
            reportWxPayResult(false);
        }
    }

    /**
     * Each resume resets the counter and schedules a what 0 poll after 200 ms. That poll queries
     * only if a payment was started and needPollResult is still set, for example after returning
     * from the payment app with no callback.
     */
    @Override
    public void onResume() {
        super.onResume();
        pollCount = 0;
        pollHandler.sendEmptyMessageDelayed(0, 200);
    }

    /**
     * 支付宝常用状态码
     *
     9000	订单支付成功
     8000	正在处理中
     */


    private void startAliPay() {
        // isRequesting blocks overlapping start requests; both callbacks clear it and dismiss the
        // dialog.
        if (!isRequesting) {
            isRequesting = true;
            loadingDialog.show();
            DataApi.getInstance(context).aliPayStart(order.getUid(), new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                    loadingDialog.dismiss();
                    isRequesting = false;
                    showToast("支付失败，请重试！");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    loadingDialog.dismiss();
                    isRequesting = false;
                    // The server's Result wrapper carries a success flag, a message and a data
                    // string that is parsed into PayParam.
                    com.garbedor.hr365.entity.Result result = JSON.parseObject(responseBody, com.garbedor.hr365.entity.Result.class);
                    if (result.isResult()) {
                        payParam = JSON.parseObject(result.getData(), PayParam.class);
                        isWxPay = false;
                        // payType is set before the helper is launched, so a resume during the
                        // Alipay flow already sees a non-empty type.
                        payType = "alipay";
                        launchAliPay();
                    } else {
                        showToast(result.getMsg());
                    }

                }
            });
        }
    }

    /**
     * amount is the capped value chosen in onClick. The server replies with WxPayParam fields that
     * are copied one to one into the SDK's PayReq.
     */
    private void startWxPay(double amount) {
        if (!isRequesting) {
            isRequesting = true;
            loadingDialog.show();
            DataApi.getInstance(context).wxPayStart(order.getUid(), amount, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                    loadingDialog.dismiss();
                    isRequesting = false;
                    showToast("支付失败，请重试！");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    loadingDialog.dismiss();
                    isRequesting = false;
                    Result result = JSON.parseObject(responseBody, Result.class);
                    if (result.isResult()) {

                        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
                        wxPayParam = JSON.parseObject(result.getData(), WxPayParam.class);

                        PayReq req = new PayReq();
                        req.appId = wxPayParam.getAppId();
                        req.partnerId = wxPayParam.getPartnerId();
                        req.prepayId = wxPayParam.getPrepayId();
                        req.packageValue = wxPayParam.getPackageStr();
                        req.nonceStr = wxPayParam.getNonceStr();
                        req.timeStamp = wxPayParam.getTimestamp();
                        req.sign = wxPayParam.getSign();
                        // sendReq only hands the request to the WeChat app; the outcome comes back
                        // later through onEvent(BaseResp) or, failing that, through the resume
                        // poll.
                        wxApi.sendReq(req);
                        isWxPay = true;
                        payType = "weixin";

                    } else {
                        showToast(result.getMsg());
                    }

                }
            });
        }
    }

    /**
     * Unlike the other two start methods, this one neither checks isRequesting nor shows the
     * loading dialog. PayRequestUtils.randomPaa builds the request JSON from payParam and channel,
     * and the assist app's reply arrives in onActivityResult.
     */
    private void startAllinPay(final int channel, int type)  {
        DataApi.getInstance(context).allinPayStart(order.getUid(), type, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (checkResult(result)) {
                    payParam = JSON.parseObject(result.getData(), PayParam.class);
                    JSONObject data = PayRequestUtils.randomPaa(payParam, channel);
                    Logger.log(data.toString());
                    APPayAssistEx.startPay(context, data.toString(), "00");
                    isWxPay = false;
                    payType = "apay";
                }
            }
        });
    }

    /**
     * Builds a notify_result JSON from the helper's memo, status and result, encodes it with
     * DataApi.encode, and sends it with the order uid and pay number. is_pay is true only for
     * status "9000". The reply is ignored.
     */
    private void reportAliPayResult(AliPayResult aliPayResult) {
        com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
        com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
        result.put("memo", aliPayResult.getMemo());
        result.put("resultStatus", aliPayResult.getResultStatus());
        result.put("result", aliPayResult.getResult());
        if (TextUtils.equals(aliPayResult.getResultStatus(), "9000")) {
            param.put("is_pay", true);
        } else {
            param.put("is_pay", false);
        }

        param.put("notify_result", DataApi.encode(result.toJSONString()));
        param.put("order_uid", payParam.getOrderUid());
        param.put("pay_no", payParam.getPayNo());

        DataApi.getInstance(context).aliPayStop(order.getUid(), param.toJSONString(), new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
            }
        });
    }



    /**
     * On success it navigates away first through onPaySuccess and then tells the server. On
     * failure a server message is toasted only if checkResult accepts the result.
     */
    private void reportWxPayResult(final boolean isPaySuccess) {

        isRequesting = false;
        if (isPaySuccess) {
            onPaySuccess(true, "weixin");
        }
        // Ids come from the pay param nested in wxPayParam, so this needs a prior successful
        // startWxPay.
        DataApi.getInstance(context).wxPayStop(wxPayParam.getPayParam().getOrderUid(), wxPayParam.getPayParam().getPayNo(), isPaySuccess, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                if (checkResult(result)) {
                    if (isPaySuccess) {

                    } else {
                        showToast(result.getMsg());
                    }
                }
            }
        });

    }



    /**
     * Builds the completion URL from the base URL, the type and the order uid. For example, type
     * "alipay" with uid "A1" gives mobileBaseUrl + "payment/alipay/completion/A1". The uid is
     * taken from wxPayParam when isWxPay is true, otherwise from payParam.
     */
    private void onPaySuccess(boolean isWxPay, String type) {
        Logger.log("this.type :" + payType);
        String url;
        if (isWxPay) {
            url = Urls.mobileBaseUrl + "payment/" + type + "/completion/" + wxPayParam.getPayParam().getOrderUid();
            AnalyticsEvents.payOrderSuccess(context, order, type);

        } else {
            url = Urls.mobileBaseUrl + "payment/" + type + "/completion/" + payParam.getOrderUid();
            AnalyticsEvents.payOrderSuccess(context, order, type);
        }


        BrowserActivity.startBrowser(url, context);

        showToast("支付成功！");

        Logger.log("===post close activity===");

        // Tells other screens to close and the order list to refresh before this activity finishes
        // itself.
        EventBus.getDefault().post(new CloseActivity());
        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_ORDER_LIST));
        finish();

    }

    /**
     * Reports to the server before branching, so every outcome, including failure, is sent back
     * with the raw status.
     */
    public void aliPayResultHandle(AliPayResult aliPayResult) {

        String resultStatus = aliPayResult.getResultStatus();
        reportAliPayResult(aliPayResult);

        isRequesting = false;
        if (TextUtils.equals(resultStatus, "9000")) {
            //支付成功
            onPaySuccess(false, "alipay");

        } else {
            if (TextUtils.equals(resultStatus, "8000")) {
                //正在处理中
                showToast("支付结果确认中!");
            } else {
                showToast("支付失败!");
            }
        }
    }

    /**
     * The helper posts its raw result string back through aliPayHandler.
     */
    private void launchAliPay() {
       AliPayHelper.pay(context,payParam, aliPayHandler);
    }

    /**
     * notify_result is "result=" followed by the encoded JSON from the assist app. It is sent with
     * payParam's order uid and pay number.
     */
    private void reportAllinPayResult(final boolean isPaySuccess, JSONObject result) {
        com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
        param.put("is_pay", isPaySuccess);
        param.put("notify_result", "result=" + DataApi.encode(result.toString()));
        param.put("order_uid", payParam.getOrderUid());
        param.put("pay_no", payParam.getPayNo());

        DataApi.getInstance(context).allinPayStop(payParam.getOrderUid(), param.toJSONString(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // The order query runs after a reported success whether or not the report request
                // itself succeeds, so the final state is still checked.
                if (isPaySuccess) {
                    queryOrderStatus();
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (isPaySuccess) {
                    queryOrderStatus();
                }
                Result result = JSON.parseObject(bytes, Result.class);
                if (result.isResult()) {
                    if (isPaySuccess) {

                    }
                } else {
                    showToast(result.getMsg());
                }
            }
        });
    }

    /**
     * Called back from the base request flow; it clears the same dialog and flag that the start
     * methods set.
     */
    @Override
    public void requestEnd() {
        loadingDialog.dismiss();
        isRequesting = false;
    }

    /**
     * 查询订单状态
     */
    private void queryOrderStatus() {
        // The dialog is created once and shown only if it is not already up, so retries through
        // queryOrderStatus reuse it.
        if (payResultDialog == null) {
            payResultDialog = AppUtils.createPayResultLoadingDialog(context);
        }
        if (!payResultDialog.isShowing()) {
            payResultDialog.show();
        }

        String orderUid = payParam.getOrderUid();
        String payNo = payParam.getPayNo();
        if (isFund) {
            DataApi.getInstance(context).queryFundOrderIsOk(orderUid, payNo, queryOrderCallback);
        } else {
            DataApi.getInstance(context).queryOrderIsOk(orderUid, payNo, queryOrderCallback);
        }

    }

    /**
     * Handles order queries from the Allinpay path. A true result counts as an "apay" success, and
     * code "602" is retried through a what 1 message after 10 seconds. When pollCount has reached
     * 3, the callback closes the screen, jumps to the order tab and refreshes instead.
     */
    AsyncHttpResponseHandler queryOrderCallback = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            payResultDialog.dismiss();
            showToast("获取支付结果失败，请重试！");
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            Result result = JSON.parseObject(bytes, Result.class);
            if (result.isResult()) {
                payResultDialog.dismiss();
                onPaySuccess(false, "apay");

            } else {
                Logger.log("result code is :" + result.getResultCode());
                if (TextUtils.equals(result.getResultCode(), "602")) {
                    if (pollCount == 3) {
                        EventBus.getDefault().post(new CloseActivity());
                        EventBus.getDefault().post(new GoToTabOrder());
                        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_ORDER_LIST));
                        finish();
                    } else {
                        pollHandler.sendEmptyMessageDelayed(1, 10 * 1000);
                    }
                } else {
                    showToast(result.getMsg());
                    payResultDialog.dismiss();
                }


            }
        }
    };

    private void queryPayResult() {
        loadingDialog = AppUtils.createLoadingDialog(context, "正在获取支付结果..");
        loadingDialog.show();
        // Cleared before the request, so later what 0 messages do not query again until a new
        // payment or a still-processing answer sets the flag.
        needPollResult = false;
        String orderUid;
        String payNo;
        // Picks the param object from the channel that was started last, as recorded by isWxPay.
        if (isWxPay) {
            orderUid = wxPayParam.getPayParam().getOrderUid();
            payNo = wxPayParam.getPayParam().getPayNo();
        } else {
            orderUid = payParam.getOrderUid();
            payNo = payParam.getPayNo();
        }

        if (isFund) {
            DataApi.getInstance(context).queryFundOrderIsOk(orderUid, payNo, queryPayResultCallback);
        } else {
            DataApi.getInstance(context).queryOrderIsOk(orderUid, payNo, queryPayResultCallback);
        }
    }

    /**
     * Handles the WeChat and Alipay resume query. On a true result, "weixin" goes through
     * reportWxPayResult(true), and "alipay" opens the success page and then reports a blank
     * AliPayResult built with the no-arg constructor. Any other payType only gets the dialog
     * dismissed.
     */
    AsyncHttpResponseHandler queryPayResultCallback = new AsyncHttpResponseHandler() {


        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            loadingDialog.dismiss();
            showToast("获取支付结果失败，请重试！");
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            Result result = JSON.parseObject(bytes, Result.class);
            if (result.isResult()) {
                loadingDialog.dismiss();
                if (payType.equals("weixin")) {
                    reportWxPayResult(true);
                } else if (payType.equals("alipay")) {
                    AliPayResult aliPayResult = new AliPayResult();
                    onPaySuccess(isWxPay, payType);
                    reportAliPayResult(aliPayResult);
                }
            } else {
                Logger.log("result code is :" + result.getResultCode());
                // For code "602" it sets needPollResult again and schedules another what 0 query
                // after 10 seconds, and that message goes through the pollCount limit in
                // pollHandler.
                if (TextUtils.equals(result.getResultCode(), "602")) {

                    loadingDialog.dismiss();
                    needPollResult = true;
                    pollHandler.sendEmptyMessageDelayed(0, 10*1000);

                } else {
                    showToast(result.getMsg());
                    loadingDialog.dismiss();
                }

            }
        }
    };

    /**
     * 轮询
     */

    int pollCount = 0;
    /**
     * what 0 messages run queryPayResult (WeChat and Alipay) and what 1 messages run
     * queryOrderStatus (Allinpay). Every message raises pollCount, and the fourth one since the
     * last reset stops polling: it hides both dialogs, and for what 1 it also closes the screen
     * and moves to the order tab.
     */
    Handler pollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            pollCount++;
            if (pollCount == 4) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                if (payResultDialog != null) {
                    payResultDialog.dismiss();
                }

                if (message.what == 1) {
                    EventBus.getDefault().post(new CloseActivity());
                    EventBus.getDefault().post(new GoToTabOrder());
                    EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_ORDER_LIST));
                    finish();
                }

            } else {
                // A what 0 message also needs needPollResult, so a poll that was already answered
                // directly does not query again; what 1 needs only a started payment.
                if (message.what == 0 && !TextUtils.isEmpty(payType) && needPollResult) {
                    queryPayResult();
                }
                if (message.what == 1 && !TextUtils.isEmpty(payType)) {
                    queryOrderStatus();
                }
            }

            return true;
        }
    });

}
