/*
 * Shows an order's amount and payment breakdown, lets the user pick one payment channel (Alipay,
 * WeChat, or one of two bank rows that go through the allinpay assistant), asks the server to
 * start a payment, and hands the returned parameters to that channel's SDK. The outcome is
 * confirmed with the server in one of two ways: a direct SDK result (Alipay handler, WeChat
 * BaseResp event, onActivityResult), or a status query scheduled through pollHandler, which
 * onResume triggers on every return to the screen. The fields payParam or wxPayParam, payType,
 * isWeixinPay, needPollResult and pollCount are shared by all these paths and decide which query
 * runs and when it stops. On confirmed success, onPaySuccess opens a completion page, posts close
 * and refresh events, and finishes the activity.
 */
package com.garbedor.hr365.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.allinpay.appayassistex.APPayAssistEx;
import com.garbedor.hr365.R;
import com.garbedor.hr365.adapter.PayInfoAdapter;
import com.garbedor.hr365.api.AppConfig2;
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
import com.garbedor.hr365.ui.base.ContentLayout;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.Logger;
import com.garbedor.hr365.util.PayRequestUtils;
import com.garbedor.widget.TitleBar;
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

@ContentLayout(R.layout.activity_pay_order)
public class PayOrderActivity extends BaseRequestActivity {

	/**
	 * Read from the "order" extra in init; its uid starts every payment request, and its totals
	 * feed the display and the success URL. Only showOrderInfo checks it for null.
	 */
	private Order order;

	TextView totalChargeView;

	ListView payInfoListView;

	TextView payButton;

  private View aliLayout, wechatLayout, bankLayout, bankLayout1, bankLayout2;

	/**
	 * The five buttons form one exclusive group through the shared listener in initPayViews, not
	 * through a RadioGroup.
	 */
	private RadioButton aliPayRadio, wechatRadio, bankRadio, bankRadio1, bankRadio2;
	/**
	 * These configs are kept as fields because onClick later reads the WeChat limit and both bank
	 * types.
	 */
	private PayConfig wechatConfig;
	private PayConfig bankConfig1;
  private PayConfig bankConfig2;


  private ArrayList<RadioButton> radioButtons = new ArrayList<>();

	/**
	 * Created when the activity object is constructed; the app id is registered in init and again
	 * before each WeChat request.
	 */
	private final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);

	/**
	 * Set only after a successful WeChat start; finishWxPay, the WeChat branch of onPaySuccess,
	 * and pollWxPayResult all read it, so they rely on that start having happened.
	 */
	private WxPayParam wxPayParam;

	/**
	 * Set by a successful Alipay or allinpay start; the reports, the status queries and the
	 * non-WeChat success URL read the order uid and pay number from it.
	 */
	private PayParam payParam;

	/**
	 * Tells pollWxPayResult whether to take ids from wxPayParam or from payParam.
	 */
	private boolean isWeixinPay = false;

	/**
	 * Stays "" until a start succeeds, then becomes "weixin", "alipay" or "apay"; pollHandler runs
	 * no query while it is empty, so resuming before any payment does nothing.
	 */
	private String payType = "";

	/**
	 * Gates the resume-time query. It is set when the pay button is tapped and cleared when an SDK
	 * result arrives directly, so only a return without such a result triggers polling.
	 */
	private boolean needPollResult = true;

	private TextView giftTipView;

	/**
	 * Created once in queryPayResult and reused by later queries and by pollHandler's timeout.
	 */
	private Dialog payResultDialog;

  // 初始化 layout
  private void initPayViews() {
    aliLayout = $(R.id.ll_ali);
    bankLayout1 = $(R.id.ll_alin_1);
    bankLayout2 = $(R.id.ll_alin_2);
    wechatLayout = $(R.id.ll_wechat);
    bankLayout = $(R.id.ll_bank);

    // Each channel row appears only if its config is open, and its tip text appears only if the
    // config's description is non-empty.
    PayConfig payConfigAli = PayConfig.getPayConfig(PayConfig.TYPE_ALI);
    wechatConfig = PayConfig.getPayConfig(PayConfig.TYPE_WECHAT);
    bankConfig1 = PayConfig.getPayConfig(PayConfig.TYPE_BANK_1);
    bankConfig2 = PayConfig.getPayConfig(PayConfig.TYPE_BANK_2);

    Logger.log("payConfigBank1.getType()" + bankConfig1.getType());
    Logger.log("payConfigBank2.getType()" + bankConfig2.getType());



    TextView tvWechat = $(R.id.tv_wechat_tip);

    TextView tvAli = $(R.id.tv_ali_tip);
    TextView tvBank1 = $(R.id.tv_bank1_tip);
    TextView tvBank2 = $(R.id.tv_bank2_tip);

    if (!TextUtils.isEmpty(payConfigAli.getDesc())) {
      tvAli.setText(payConfigAli.getDesc());
      tvAli.setVisibility(View.VISIBLE);
    } else {
      tvAli.setVisibility(View.GONE);
    }

    if (!TextUtils.isEmpty(wechatConfig.getDesc())) {
      tvWechat.setText(wechatConfig.getDesc());
      tvWechat.setVisibility(View.VISIBLE);
    } else {
      tvWechat.setVisibility(View.GONE);
    }

    if (!TextUtils.isEmpty(bankConfig1.getDesc())) {
      tvBank1.setText(bankConfig1.getDesc());
      tvBank1.setVisibility(View.VISIBLE);
    } else {
      tvBank1.setVisibility(View.GONE);
    }

    if (!TextUtils.isEmpty(bankConfig2.getDesc())) {
      tvBank2.setText(bankConfig2.getDesc());
      tvBank2.setVisibility(View.VISIBLE);
    } else {
      tvBank2.setVisibility(View.GONE);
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
      bankLayout1.setVisibility(View.VISIBLE);
    } else {
      bankLayout1.setVisibility(View.GONE);
    }

    if (bankConfig2.isOpen()) {
      bankLayout2.setVisibility(View.VISIBLE);
    } else {
      bankLayout2.setVisibility(View.GONE);
    }

    aliPayRadio = $(R.id.rb_alipay);
    wechatRadio = $(R.id.rb_wechat);
    bankRadio = $(R.id.rb_bank);
    bankRadio1 = $(R.id.rb_bank_1);
    bankRadio2 = $(R.id.rb_bank_2);

    radioButtons.add(aliPayRadio);
    radioButtons.add(wechatRadio);
    radioButtons.add(bankRadio);
    radioButtons.add(bankRadio1);
    radioButtons.add(bankRadio2);

    // Only the Ali row gets its own listener here; onClick also has cases for the row ids.
    aliLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        aliPayRadio.setChecked(true);
      }
    });

    // When a button becomes checked, every other button in the list is unchecked, compared by view
    // id. Those uncheck calls fire the listener with false, so it does not recurse. Example:
    // checking wechatRadio unchecks the Ali and all three bank buttons.
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        if (arg1) {
          for (RadioButton radioButton : radioButtons) {
            if (radioButton.getId() != arg0.getId()) {
              radioButton.setChecked(false);
            }
          }
        }
      }
    };

    aliPayRadio.setOnCheckedChangeListener(checkedChangeListener);
    wechatRadio.setOnCheckedChangeListener(checkedChangeListener);
    bankRadio.setOnCheckedChangeListener(checkedChangeListener);
    bankRadio1.setOnCheckedChangeListener(checkedChangeListener);
    bankRadio2.setOnCheckedChangeListener(checkedChangeListener);
  }

  /**
   * 微信支付开始
   */
  private void startWxPay(double amount) {
    // Guards against a second tap starting another order. isRequesting is reset in both HTTP callbacks
    // and in requestEnd.
    if(!isRequesting) {
      isRequesting = true;
      loadingDialog.show();
      // The amount is already capped by the WeChat limit in onClick.
      DataApi.getInstance(context).wxPayStart(order.getUid(), amount, new AsyncHttpResponseHandler() {

        @Override public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
            Throwable error) {
          loadingDialog.dismiss();
          isRequesting = false;
          showToast("支付失败，请重试！");
        }

        @Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
          loadingDialog.dismiss();
          isRequesting = false;
          // The data field holds WxPayParam JSON; its values are copied into a PayReq and sent to
          // WeChat. The outcome returns later through onEvent(BaseResp).
          Result result = JSON.parseObject(responseBody, Result.class);
          if (result.isResult()) {
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            wxPayParam = JSON.parseObject(result.getData(), WxPayParam.class);
            PayReq req = new PayReq();
            req.appId = wxPayParam.getAppId();
            req.partnerId = wxPayParam.getPartnerId();
            req.prepayId = wxPayParam.getPrepayId();
            req.packageValue = wxPayParam.getPackageStr();
            req.nonceStr = wxPayParam.getNonceStr();
            req.timeStamp = wxPayParam.getTimestamp();
            req.sign = wxPayParam.getSign();
            wxApi.sendReq(req);
            // Channel state is recorded only after the request is sent, so a failed start leaves
            // earlier values in place.
            isWeixinPay = true;
            payType = "weixin";
          } else {
            showToast(result.getMsg());
          }
        }
      });
    }
  }

  /**
   * allinpay 支付开始
   */
  private void startAllinPay(int mode, int type) {
    // The mode comes from onClick: 1 for the first bank row, 0 for the second. PayRequestUtils
    // builds the request JSON from the server's PayParam, and onActivityResult then reads the
    // allinpay outcome under request code 1356.
    DataApi.getInstance(context).allinPayStart(order.getUid(), type, new ResultCallback() {
      @Override public void onSuccess(Result result) {

        if (checkResult(result)) {
          Logger.log("allinPay..payParam=" + result.getData());
          payParam = JSON.parseObject(result.getData(), PayParam.class);
          //提交订单到allinpay 开始支付
          JSONObject data = PayRequestUtils.randomPaa(payParam, mode);
          Logger.log("allinPay..payData=" + data.toString());
          APPayAssistEx.startPay(context, data.toString(), "00");
          isWeixinPay = false;
          payType = "apay";
        }
      }
    });
  }

	/**
	 * is_pay is true only for status "9000", the same status aliPayResultHandle treats as success.
	 * The raw fields go in encoded as notify_result, ids come from payParam, and the server's
	 * reply is ignored.
	 */
	private void reportAliPayResult(AliPayResult aliPayResult) {
		com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
		com.alibaba.fastjson.JSONObject aliResultJson = new com.alibaba.fastjson.JSONObject();

		aliResultJson.put("memo", aliPayResult.getMemo());
		aliResultJson.put("resultStatus", aliPayResult.getResultStatus());
		aliResultJson.put("result", aliPayResult.getResult());
		if (TextUtils.equals(aliPayResult.getResultStatus(), "9000")) {
			json.put("is_pay", true);
		} else {
			json.put("is_pay", false);
		}
		json.put("notify_result", DataApi.encode(aliResultJson.toJSONString()));
		json.put("order_uid", payParam.getOrderUid());
		json.put("pay_no", payParam.getPayNo());
		DataApi.getInstance(context).aliPayStop(order.getUid(), json.toJSONString(), new ResultCallback() {
			@Override public void onSuccess(Result result) {
			}
		});
	}

	/**
	 * On success, onPaySuccess runs first and finishes the activity, but the wxPayStop report is
	 * still sent. On failure, only the report is sent, and the server's message is shown as a
	 * toast.
	 */
	private void finishWxPay(final boolean success) {
		isRequesting = false;
		if (success) {
			onPaySuccess(true, "weixin");

		}
		DataApi.getInstance(context)
				.wxPayStop(wxPayParam.getPayParam().getOrderUid(), wxPayParam.getPayParam().getPayNo(), success,
						new ResultCallback() {
							@Override public void onSuccess(Result result) {
								if (checkResult(result)) {
									if (!success) {
										showToast(result.getMsg());
									}
								}
							}
						});
	}

  /**
   * The parameter shadows the field. The two branches differ only in where the order uid comes
   * from (WeChat's nested param or payParam); payCharge, orderType and keys come from the order
   * and AppConfig2.
   */
  private void onPaySuccess(boolean isWeixinPay, String payChannel) {
    String url = null;
    Logger.log("this.type :" + payType);

    if (isWeixinPay) {
      url = Urls.h5BaseUrl + "app/view/order/payCompleted.html?t=1&uid=" +
              wxPayParam.getPayParam().getOrderUid() + "&payCharge=" + order.getTotalCharge() + "&orderType=" + order.getType() +
              "&keys=" + AppConfig2.getKey();
      AnalyticsEvents.payOrderSuccess(context, order, payChannel);
    } else {
      url = Urls.h5BaseUrl + "app/view/order/payCompleted.html?t=1&uid=" +
              payParam.getOrderUid() + "&payCharge=" + order.getTotalCharge() + "&orderType=" + order.getType() +
              "&keys=" + AppConfig2.getKey();
      AnalyticsEvents.payOrderSuccess(context, order, payChannel);
    }
    BrowserActivity.startBrowser(url, context);
    showToast("支付成功！");
    Logger.log("===post close activity===");
    EventBus.getDefault().post(new CloseActivity());
    EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_ORDER_LIST));
    finish();
	}

	/**
	 * notify_result is "result=" followed by the encoded assistant JSON. A successful payment
	 * starts queryPayResult whether the report's HTTP call succeeds or fails, so the server is
	 * still asked for the final status.
	 */
	private void reportAllinPayResult(final boolean success, JSONObject responseJson) {
		com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
		json.put("is_pay", success);
		json.put("notify_result", "result=" + DataApi.encode(responseJson.toString()));
		json.put("order_uid", payParam.getOrderUid());
		json.put("pay_no", payParam.getPayNo());
		DataApi.getInstance(context).allinPayStop(payParam.getOrderUid(), json.toJSONString(), new AsyncHttpResponseHandler() {
			@Override public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (success) {
					queryPayResult();
				}
			}

			@Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (success) {
					queryPayResult();

				}
				Result result = JSON.parseObject(responseBody, Result.class);
				if (result.isResult()) {
					if (success) {
					}
				} else {
					showToast(result.getMsg());
				}
			}
		});
	}

	private void showOrderInfo() {
		// With no order, the views keep their layout defaults.
		if (objectIsNull(order)) {
			return;
		}

		totalChargeView.setText(order.getTotalCharge() + "");
		// INVISIBLE rather than GONE keeps the tip's space in the layout.
		if (order.getDeduction() > 0) {
			giftTipView.setVisibility(View.VISIBLE);
			giftTipView.setText(" (已优惠" + AppUtils.getShowDouble(order.getDeduction()) + "元)");
		} else {
			giftTipView.setVisibility(View.INVISIBLE);
		}
		if (listNotEmpty(order.getPayInfoList())) {
			LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) payInfoListView.getLayoutParams();
			// The list is sized at 45dp per entry; for example, 3 entries give 135dp, converted to
			// pixels.
			para.height = AppUtils.dip2px(context, order.getPayInfoList().size() * 45);
			payInfoListView.setLayoutParams(para);
			PayInfoAdapter adapter = new PayInfoAdapter(context);
			payInfoListView.setAdapter(adapter);
			adapter.refresh(order.getPayInfoList());
		} else {
			payInfoListView.setVisibility(View.GONE);
		}
		payButton.setText("确认支付 ￥" + order.getTotalCharge());
	}

	/**
	 * Uses the same isRequesting guard as startWxPay.
	 */
	private void startAliPay() {
		if(!isRequesting) {
      isRequesting = true;
			loadingDialog.show();
			DataApi.getInstance(context).aliPayStart(order.getUid(), new AsyncHttpResponseHandler() {
				@Override public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					loadingDialog.dismiss();
          isRequesting = false;
					showToast("支付失败，请重试！");
				}

				@Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					loadingDialog.dismiss();
          isRequesting = false;
					Result result = JSON.parseObject(responseBody, Result.class);
					if (result.isResult()) {
						payParam = JSON.parseObject(result.getData(), PayParam.class);
						isWeixinPay = false;
						payType = "alipay";
						// Launched only after payParam is stored, since AliPayHelper reads it.
						launchAliPay();
					} else {
						showToast(result.getMsg());
					}
				}
			});
		}
	}

	private void launchAliPay() {
		AliPayHelper.pay(context, payParam, aliPayHandler);
	}

	/**
	 * msg.obj carries the Alipay result string. Clearing needPollResult stops the resume-time
	 * message from also querying the server.
	 */
	Handler aliPayHandler = new Handler(new Handler.Callback() {
		@Override public boolean handleMessage(Message msg) {
			needPollResult = false;
			String resultInfo = (String) msg.obj;
			AliPayResult aliPayResult = new AliPayResult(resultInfo);
			aliPayResultHandle(aliPayResult);
			return true;
		}
	});

	/**
	 * This is the allinpay confirmation path (message what 1). The dialog stays up across retries
	 * until a final answer arrives.
	 */
	private void queryPayResult() {
		if (payResultDialog == null) {
			payResultDialog = AppUtils.createPayResultLoadingDialog(context);
		}
		if (!payResultDialog.isShowing()) {
			payResultDialog.show();
		}
		String uid = payParam.getOrderUid();
		String payNo = payParam.getPayNo();
		DataApi.getInstance(context).queryOrderIsOk(uid, payNo, queryOrderCallback);
	}

	AsyncHttpResponseHandler queryOrderCallback = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			payResultDialog.dismiss();
			showToast("获取支付结果失败，请重试！");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			Result r = JSON.parseObject(responseBody, Result.class);
			// Result code "602" schedules another query in 10 seconds unless pollCount has reached
			// 3, in which case the screen gives up, switches to the order tab and finishes.
			// pollCount is shared with the resume-time what-0 message, which also increments it.
			if (r.isResult()) {
				payResultDialog.dismiss();
				onPaySuccess(false, "apay");
			} else {
				Logger.log("result code is :" + r.getResultCode());
				if (TextUtils.equals(r.getResultCode(), "602")) {
					if (pollCount == 3) {
						EventBus.getDefault().post(new CloseActivity());
						EventBus.getDefault().post(new GoToTabOrder());
						EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_ORDER_LIST));
						finish();
					} else {
						pollHandler.sendEmptyMessageDelayed(1, 10000);
					}
				} else {
					showToast(r.getMsg());
					payResultDialog.dismiss();
				}
			}

		}
	};


	/**
	 * This replaces loadingDialog with a new instance; later dismiss calls act on this one.
	 */
	private void pollWxPayResult() {
		loadingDialog = AppUtils.createLoadingDialog(context, "正在获取支付结果..");
		loadingDialog.show();
		// Cleared here, so a resume-time what-0 message starts no second query while this one
		// runs. A 602 answer sets it again for the retry.
		needPollResult = false;
		// The ids come from whichever start succeeded, chosen by isWeixinPay.
		String orderUid;
		String payNo;
		if (isWeixinPay) {
			orderUid = wxPayParam.getPayParam().getOrderUid();
			payNo = wxPayParam.getPayParam().getPayNo();
		} else {
			orderUid = payParam.getOrderUid();
			payNo = payParam.getPayNo();
		}
		DataApi.getInstance(context).queryOrderIsOk(orderUid, payNo, wxQueryCallback);
	}

	AsyncHttpResponseHandler wxQueryCallback = new AsyncHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			loadingDialog.dismiss();
			showToast("获取支付结果失败，请重试！");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			Result r = JSON.parseObject(responseBody, Result.class);
			if (r.isResult()) {
				loadingDialog.dismiss();
				// A confirmed payment is dispatched by channel: WeChat goes through finishWxPay,
				// and Alipay shows success and then reports with a freshly constructed
				// AliPayResult.
				if (payType.equals("weixin")) {
					finishWxPay(true);
				} else if (payType.equals("alipay")) {
					AliPayResult aliPayResult = new AliPayResult();
					onPaySuccess(isWeixinPay, payType);
					reportAliPayResult(aliPayResult);
				}
			} else {
				Logger.log("result code is :" + r.getResultCode());
				// The retry is a what-0 message, so pollHandler runs it only while payType is set
				// and needPollResult is true.
				if (TextUtils.equals(r.getResultCode(), "602")) {
					loadingDialog.dismiss();
					needPollResult = true;
					pollHandler.sendEmptyMessageDelayed(0, 10000);
				} else {
					showToast(r.getMsg());
					loadingDialog.dismiss();
				}

			}
		}

	};

	/**
	 * Counts pollHandler messages since the last reset in onResume or in a successful allinpay
	 * result.
	 */
	int pollCount = 0;

	Handler pollHandler = new Handler(new Handler.Callback() {
		@Override public boolean handleMessage(Message msg) {
			pollCount++;
			// The fourth message ends polling. For example, after a resume, the what-0 chain
			// queries at counts 1, 2 and 3 and stops at 4. Only what 1 also leaves the screen;
			// what 0 just stops scheduling.
			if (pollCount == 4) { //显示超时
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				if (payResultDialog != null) {
					payResultDialog.dismiss();
				}
        if (msg.what == 1) {
          EventBus.getDefault().post(new CloseActivity());
          EventBus.getDefault().post(new GoToTabOrder());
          EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_ORDER_LIST));
          finish();
        }
			} else {
				if (msg.what == 0 && !TextUtils.isEmpty(payType) && needPollResult) {
					pollWxPayResult();
				}

				if (msg.what == 1 && !TextUtils.isEmpty(payType)) {
					queryPayResult();
				}
			}
			return true;
		}
	});

  @Override protected void initView() {
    TitleBar titleBar = getTitleBar();
    titleBar.setTitle("支付订单");
    // The views must be assigned before showOrderInfo writes into them.
    totalChargeView = $T(R.id.tv_total_cnt);
    payInfoListView = $T(R.id.lv_list);
    payButton = $(R.id.btn_pay);
    giftTipView = $T(R.id.tv_order_gift_tip);
    $(R.id.tv_pay_help);
    showOrderInfo();
    initPayViews();
    titleBar.showLeftButton(false);
    // "Pay later" asks for confirmation first; the negative button has no listener, so it only
    // closes the dialog.
    titleBar.setRightButton("稍后支付", new View.OnClickListener() {
      @Override public void onClick(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage("您可以到【我的订单】或者【为他人买社保】完成支付");
        builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface arg0, int arg1) {
            finish();
          }
        }).setNegativeButton("现在支付", null);
        Dialog dialog = builder.create();
        // Skipped while the activity is finishing, when showing a dialog can fail.
        if (!isFinishing()) dialog.show();
      }
    });
  }

	public static void start(Context context, Order order) {
		Intent intent = new Intent(context, PayOrderActivity.class);
		// init reads this back with getSerializableExtra and casts it to Order.
		intent.putExtra("order", order);
		context.startActivity(intent);
	}

	@Override public void init() {
		super.init();
		order = (Order) getSerializableExtra("order");
		// The app id is registered before any WeChat request is sent.
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override public void onResume() {
		super.onResume();
		pollCount = 0;
    // Every return to the screen resets the counter and queues a what-0 check after 200 ms. This
    // is how returning from an SDK without a direct result leads to a status query.
    pollHandler.sendEmptyMessageDelayed(0, 200);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (1356 == requestCode) {
			if (data != null) {
				try {
					// The "result" extra is parsed as JSON; a missing or malformed value throws
					// JSONException, which is only printed.
					JSONObject json = new JSONObject(data.getExtras().getString("result"));
					Logger.log(json.toString());
					String resultMsg = json.getString("allinpay_pay_res");
					if (resultMsg != null && resultMsg.equals("allinpay_pay_success")) {
						//需要获取服务器端支付结果
						pollCount = 0;
						reportAllinPayResult(true, json);
					} else {
						reportAllinPayResult(false, json);
					}
					// Cleared for both outcomes, so the what-0 resume check does not also query.
					needPollResult = false;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void aliPayResultHandle(AliPayResult aliPayResult) {
		String resultStatus = aliPayResult.getResultStatus();
		// Every outcome is reported, including pending and failed ones. For "8000", the code shows
		// the "confirming" toast instead of success.
		reportAliPayResult(aliPayResult);
		isRequesting = false;
		if (TextUtils.equals(resultStatus, "9000")) {
			onPaySuccess(false, "alipay");
		} else {
			if (TextUtils.equals(resultStatus, "8000")) {
				showToast("支付结果确认中!");
			} else {
				showToast("支付失败!");
			}
		}
	}

	@Override public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_pay_help:
				BrowserActivity.startBrowser(Urls.h5BaseUrl + "app/view/order/payIssues.html", context);
				break;
			case R.id.btn_pay:
				// A new loading dialog is created on each tap. The checks below are separate ifs;
				// the exclusive listener leaves at most one of these buttons checked.
				loadingDialog = AppUtils.createLoadingDialog(context, "加载中..");
				if (aliPayRadio.isChecked()) {
					startAliPay();
					// The start request is asynchronous, so this flag is set before its response
					// arrives.
					needPollResult = true;
				}
				if (wechatRadio.isChecked()) {
					if (AppUtils.isAppInstalled(context, "com.tencent.mm")) {

            // The amount is the smaller of the WeChat limit and the remaining charge. For example,
            // with a limit of 500, a remaining 800 pays 500, and a remaining 300 pays 300.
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
          startAllinPay(1, bankConfig1.getType());
          // The server start runs either way, but resume-time polling is enabled only when the
          // allinpay assistant app is installed.
          if (!AppUtils.isAppInstalled(context, "com.allinpay.appayassistex")) {
            needPollResult = false;
          } else {
            needPollResult = true;
          }
				}

        if (bankRadio2.isChecked()) {
          startAllinPay(0, bankConfig2.getType());
          if (!AppUtils.isAppInstalled(context, "com.allinpay.appayassistex")) {
            needPollResult = false;
          } else {
            needPollResult = true;
          }
        }
				break;

			case R.id.ll_ali:
				aliPayRadio.setChecked(true);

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

	@Override public void requestEnd() {
		// Dismisses whichever loadingDialog is current; onClick and pollWxPayResult each replace
		// it.
		loadingDialog.dismiss();
    isRequesting = false;
	}

	public void onEvent(final PayStatus payStatus) {
		// Only code 0 closes the screen; any other code is ignored.
		if (payStatus.getCode() == 0) {
			finish();
		}
	}

	/**
	 * A direct WeChat result clears needPollResult so the resume check does not query again;
	 * ERR_OK alone counts as success.
	 */
	public void onEvent(BaseResp resp) {
		needPollResult = false;
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			finishWxPay(true);
		} else {
			finishWxPay(false);
		}
	}
}
