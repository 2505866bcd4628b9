/*
 * Builds the signed payment request from a PayParam: fixed protocol fields, the order data from
 * the server, and a signMsg computed over all of them. The signature must be computed last because
 * it covers every field put before it. Any field added after it would not be part of the signed
 * text.
 */
package com.garbedor.hr365.util;

import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.api.Urls;
import com.garbedor.hr365.entity.PayParam;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * 通联支付请求: 把服务端返回的支付参数组装成支付插件(APPayAssistEx.startPay)要的 JSON
 */
public class PayRequestUtils {

    private static final String MERCHANT_ID = "YOUR_ALLINPAY_MERCHANT_ID";

    private static final String MERCHANT_KEY = "YOUR_ALLINPAY_MERCHANT_KEY";

    /**
     * @param payParam 服务端返回的支付参数
     * @param mode     支付方式(所选银行通道)
     */
    public static JSONObject randomPaa(PayParam payParam, int mode) {
        JSONObject request = new JSONObject();
        try {
            // A missing creation time falls back to now, and that time also appears in the signed
            // orderDatetime.
            Date createDt = payParam.getCreateDt() != null ? payParam.getCreateDt() : new Date();
            request.put("inputCharset", "1");
            request.put("receiveUrl", Urls.apiBaseUrl + "payment/allinpay/app/notify");
            request.put("version", "v1.0");
            request.put("signType", "0");
            request.put("merchantId", MERCHANT_ID);
            request.put("orderNo", payParam.getPayNo());
            // The amount is sent in cents: 12.34 gives Math.round(1233.99...) = 1234, so "1234".
            request.put("orderAmount", String.valueOf(Math.round(payParam.getAmount() * 100)));
            request.put("orderCurrency", "0");
            request.put("orderDatetime", new SimpleDateFormat("yyyyMMddHHmmss").format(createDt));
            request.put("productName", payParam.getTitle());
            request.put("ext1", payParam.getOrderUid());
            request.put("payType", String.valueOf(mode));

            // 签名: 各字段按放入顺序以 key=value& 连接, 再接商户密钥, 取 MD5
            StringBuilder source = new StringBuilder();
            Iterator<String> keys = request.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                source.append(key).append('=').append(request.getString(key)).append('&');
            }
            source.append("key=").append(MERCHANT_KEY);
            // The digest from AppUtils.md5 is upper-cased before it is stored.
            request.put("signMsg", AppUtils.md5(source.toString()).toUpperCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }
}
