package com.dravivex.hr.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

/**
 * 社保订单
 */
public class Order implements Serializable {

    @JSONField(name = "order_no")
    private String orderNo;
    /**
     * uid is a String here, unlike the long uid in LuckMoney.
     */
    private String uid;
    private String title;
    @JSONField(name = "service_desc")
    private String serviceDesc;
    private String url;
    @JSONField(name = "service_charge")
    private double serviceCharge;
    @JSONField(name = "service_url")
    private String serviceUrl;
    @JSONField(name = "insurance_charge")
    private double insuranceCharge;
    /**
     * totalCharge is taken from the server as sent. It is not computed from serviceCharge plus
     * insuranceCharge.
     */
    @JSONField(name = "total_charge")
    private double totalCharge;
    private int status;
    @JSONField(name = "create_dt")
    private Date createDt;
    /**
     * Bound to allow_payment, so the JSON key differs from the field name.
     */
    @JSONField(name = "allow_payment")
    private boolean allowPay;
    /**
     * The key sharelink has no underscore, unlike the other keys.
     */
    @JSONField(name = "sharelink")
    private String shareLink;
    @JSONField(name = "item_desc")
    private String itemDesc;
    @JSONField(name = "status_desc")
    private String statusDesc;
    private String comment;
    /**
     * Null when payment_dt is absent.
     */
    @JSONField(name = "payment_dt")
    private Date paymentDt;
    /**
     * A numeric colour value supplied by the server, paired with statusDesc.
     */
    @JSONField(name = "status_color")
    private int statusColor;
    @JSONField(name = "payment_title")
    private String paymentTitle;
    /**
     * Uses the same cnt_month key as SelectMonth.monthCnt.
     */
    @JSONField(name = "cnt_month")
    private int monthCnt;
    /**
     * startDt is a String here, not a Date, so fastjson does no date parsing and the text is kept
     * as sent.
     */
    @JSONField(name = "start_dt")
    private String startDt;
    /**
     * Bound to the plain key name.
     */
    @JSONField(name = "name")
    private String userName;
    private String city;

    public String getCity() {
        return city;
    }

    public String getComment() {
        return comment;
    }

    public Date getCreateDt() {
        return createDt;
    }

    public double getInsuranceCharge() {
        return insuranceCharge;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public int getMonthCnt() {
        return monthCnt;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public Date getPaymentDt() {
        return paymentDt;
    }

    public String getPaymentTitle() {
        return paymentTitle;
    }

    public double getServiceCharge() {
        return serviceCharge;
    }

    public String getServiceDesc() {
        return serviceDesc;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getStartDt() {
        return startDt;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusColor() {
        return statusColor;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getTitle() {
        return title;
    }

    public double getTotalCharge() {
        return totalCharge;
    }

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isAllowPay() {
        return allowPay;
    }

    public void setAllowPay(boolean allowPay) {
        this.allowPay = allowPay;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreateDt(Date createDt) {
        this.createDt = createDt;
    }

    public void setInsuranceCharge(double insuranceCharge) {
        this.insuranceCharge = insuranceCharge;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public void setMonthCnt(int monthCnt) {
        this.monthCnt = monthCnt;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPaymentDt(Date paymentDt) {
        this.paymentDt = paymentDt;
    }

    public void setPaymentTitle(String paymentTitle) {
        this.paymentTitle = paymentTitle;
    }

    public void setServiceCharge(double serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public void setServiceDesc(String serviceDesc) {
        this.serviceDesc = serviceDesc;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public void setStartDt(String startDt) {
        this.startDt = startDt;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalCharge(double totalCharge) {
        this.totalCharge = totalCharge;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
