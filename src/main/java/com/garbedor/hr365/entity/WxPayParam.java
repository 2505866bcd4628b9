/*
 * Parses the server's WeChat payment order into camel-case fields, each bound to its lowercase
 * JSON key by @JSONField. A caller copies the first seven values into the payment request and
 * keeps payParam for reporting the result. Every value is kept as received text, so nothing here
 * converts or re-signs it.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * What the server returns to start a WeChat payment: the PayReq fields and the
 * pay record (payParam) the result is reported against.
 */
public class WxPayParam {
    @JSONField(name = "appid")
    private String appId;
    @JSONField(name = "partnerid")
    private String partnerId;
    @JSONField(name = "prepayid")
    private String prepayId;
    /**
     * package is a Java keyword, so the field is named packageStr and bound to the "package" key
     * here.
     */
    @JSONField(name = "package")
    private String packageStr;
    @JSONField(name = "noncestr")
    private String nonceStr;
    /**
     * Kept as a String, not a number, so it is passed on in its received form.
     */
    private String timestamp;
    private String sign;
    /**
     * Nested object from "pay_param", used after the payment rather than for starting it.
     */
    @JSONField(name = "pay_param")
    private PayParam payParam;

    public String getAppId() {
        return appId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getPackageStr() {
        return packageStr;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public PayParam getPayParam() {
        return payParam;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public void setPackageStr(String packageStr) {
        this.packageStr = packageStr;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setPayParam(PayParam payParam) {
        this.payParam = payParam;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
