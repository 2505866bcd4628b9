// Replacement of the app's API server for tests and the start: payment starts, client reports and result queries (billing answers unpaid).
package com.garbedor.server;

import static com.garbedor.server.ApiServer.fail;
import static com.garbedor.server.ApiServer.ok;
import static com.garbedor.server.ApiServer.on;
import static com.garbedor.server.ApiServer.onAccount;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garbedor.server.ApiServer.Req;
import com.garbedor.server.State.Account;

/**
 * pay/{alipay,allinpay,weixin}/...: a start hands out the pay parameters (entity.PayParam, WxPayParam) of
 * a new payment number; the app's own report (stop) is kept but proves nothing, and the query answers
 * "not paid" (resultcode 602) until a test's own ApiServer.markPaid call.
 */
final class PayApi {

    private PayApi() {
    }

    static void register() {
        onAccount("GET", "pay/alipay/{uid}/app/start", (r, a) -> start(r, a, false));
        onAccount("GET", "pay/allinpay/{uid}/app/start/{user}", (r, a) -> start(r, a, false));
        onAccount("GET", "pay/weixin/{uid}/app/start", (r, a) -> start(r, a, true));
        onAccount("POST", "pay/alipay/{uid}/app/stop", PayApi::report);
        onAccount("POST", "pay/allinpay/{uid}/app/stop", PayApi::report);
        onAccount("POST", "pay/weixin/{uid}/app/stop", PayApi::report);
        onAccount("GET", "order/{uid}/query", PayApi::query);
        onAccount("GET", "housing_fund/order/{uid}/query", PayApi::query);
    }

    private static JSONObject start(Req r, Account a, boolean weixin) throws Exception {
        State s = ApiServer.state;
        JSONObject o = OrderApi.find(s, a, r.arg(1));
        if (o == null) {
            return fail("订单不存在");
        }
        if (!o.getBooleanValue("allow_payment")) {
            return fail("该订单不能支付");
        }
        String payNo = "P" + State.uid();
        o.put("_pay_no", payNo);
        JSONObject pay = new JSONObject(true);
        pay.put("order_uid", o.getString("uid"));
        pay.put("pay_no", payNo);
        pay.put("amount", o.getDoubleValue("remain_charge"));
        pay.put("title", o.getString("title"));
        pay.put("comment", o.getString("order_no"));
        pay.put("create_dt", System.currentTimeMillis());
        if (!weixin) {
            return ok(pay);
        }
        JSONObject wx = new JSONObject(true);
        wx.put("appid", "wx0000000000000000");
        wx.put("partnerid", "1900000000");
        wx.put("prepayid", "wx" + State.uid());
        wx.put("package", "Sign=WXPay");
        wx.put("noncestr", State.uid());
        wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The sign here hashes the JSON text of the fields above. WeChat Pay's app signature is
        // instead taken over the fields as sorted key=value pairs joined with the merchant's API
        // key. So unlike a live server, this stub hands out parameters that WeChat's check would
        // refuse.
        wx.put("sign", ApiServer.md5Hex(wx.toJSONString()).toUpperCase());
        wx.put("pay_param", pay);
        return ok(wx);
    }

    /** The app's report of what its pay SDK said; kept, the order stays as it is. */
    private static JSONObject report(Req r, Account a) {
        State s = ApiServer.state;
        JSONObject o = OrderApi.find(s, a, r.arg(1));
        if (o == null) {
            return fail("订单不存在");
        }
        JSONArray reports = o.getJSONArray("_pay_reports");
        if (reports == null) {
            reports = new JSONArray();
            o.put("_pay_reports", reports);
        }
        reports.add(r.json());
        return ok(o.getBooleanValue("_paid") ? "支付成功" : "支付结果确认中", null);
    }

    private static JSONObject query(Req r, Account a) {
        State s = ApiServer.state;
        JSONObject o = OrderApi.find(s, a, r.arg(1));
        if (o == null) {
            return fail("订单不存在");
        }
        if (o.getBooleanValue("_paid")) {
            return ok("支付成功", State.pub(o));
        }
        if (o.getIntValue("status") == 3) {
            return fail("订单已取消");
        }
        return fail("602", "订单尚未支付");
    }
}
