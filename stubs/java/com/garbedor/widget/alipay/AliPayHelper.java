// Stand-in for the Alipay payment SDK (billing): no payment is ever made; every pay request is
// answered as cancelled (resultStatus 6001), i.e. unpaid.
package com.garbedor.widget.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garbedor.hr365.entity.PayParam;
import com.garbedor.hr365.util.Logger;

public class AliPayHelper {

    /** resultStatus the SDK reports when the user leaves the payment without paying. */
    private static final String STATUS_CANCELLED = "6001";

    /**
     * Posts to handler a message whose obj is the raw result string, as the SDK's pay task does:
     * here always "cancelled", with nothing paid.
     */
    public static void pay(Context context, PayParam payParam, Handler handler) {
        Logger.log("AliPay stand-in: pay " + (payParam == null ? "" : payParam.getPayNo()) + " not paid");
        Message msg = handler.obtainMessage();
        msg.obj = "resultStatus={" + STATUS_CANCELLED + "};memo={用户取消支付};result={}";
        handler.sendMessage(msg);
    }
}
