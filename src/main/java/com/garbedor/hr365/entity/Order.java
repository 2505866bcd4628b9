/*
 * Holds one social-insurance order as fastjson reads it from JSON and writes it back. Most fields
 * carry @JSONField, so a snake_case key such as "order_no" or "allow_payment" fills the camelCase
 * field through its setter; unannotated fields use their own name as the key. Nested Item rows
 * fill standardInfoList the same way, by their plain field names. Only plain get and set exist, so
 * a key absent from the JSON leaves its field at the Java default (null, 0, 0.0 or false).
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 社保订单
 */
public class Order implements Serializable {

    /**
     * The number shown to people, kept apart from uid, which is what getUid and getOrderId return.
     */
    @JSONField(name = "order_no")
    private String orderNo;
    /**
     * The order's key, read by both getUid and getOrderId.
     */
    private String uid;
    private String title;
    @JSONField(name = "service_desc")
    private String serviceDesc;
    private String url;
    /**
     * The amounts are doubles, so summing them carries binary rounding (0.1 + 0.2 gives
     * 0.30000000000000004); round or format them before showing or comparing.
     */
    @JSONField(name = "service_charge")
    private double serviceCharge;
    @JSONField(name = "service_url")
    private String serviceUrl;
    @JSONField(name = "insurance_charge")
    private double insuranceCharge;
    @JSONField(name = "total_charge")
    private double totalCharge;
    /**
     * A bare numeric code; its text and colour arrive separately in statusDesc and statusColor,
     * and nothing here maps one to the other.
     */
    private int status;
    /**
     * fastjson turns the create_dt value into a Date, whether it comes as epoch milliseconds or as
     * a date string in a format fastjson recognises.
     */
    @JSONField(name = "create_dt")
    private Date createDt;
    /**
     * The key allow_payment differs from the field name. The is-prefixed getter isAllowPay makes
     * the bean property allowPay, and this annotation ties it back to the server's key.
     */
    @JSONField(name = "allow_payment")
    private boolean allowPay;
    @JSONField(name = "sharelink")
    private String shareLink;
    @JSONField(name = "item_desc")
    private String itemDesc;
    @JSONField(name = "status_desc")
    private String statusDesc;
    private String comment;
    @JSONField(name = "payment_dt")
    private Date paymentDt;
    @JSONField(name = "status_color")
    private int statusColor;
    @JSONField(name = "payment_title")
    private String paymentTitle;
    /**
     * What must match the server is the annotated key cnt_month, not the field name, so renaming
     * the field alone keeps the mapping.
     */
    @JSONField(name = "cnt_month")
    private int monthCnt;
    /**
     * Unlike createDt and paymentDt, start_dt stays as the raw string the server sent; no date
     * parsing happens here.
     */
    @JSONField(name = "start_dt")
    private String startDt;
    /**
     * The JSON key is plain "name", filled into userName.
     */
    @JSONField(name = "name")
    private String userName;
    /**
     * No annotation, so the JSON key is "city" exactly.
     */
    private String city;

    /**
     * What the order allows or needs now; each flag switches a button in the order list.
     */
    @JSONField(name = "allow_cancel")
    private boolean allowCancel;
    @JSONField(name = "allow_remove")
    private boolean allowRemove;
    @JSONField(name = "allow_view_progress")
    private boolean allowViewProgress;
    @JSONField(name = "allow_warning")
    private boolean allowWarning;
    @JSONField(name = "need_modify_customer")
    private boolean needModifyCustomer;
    /**
     * The insured person's uid, the key EditOtherUserInfoActivity opens with.
     */
    @JSONField(name = "customer_uid")
    private String customerUid;
    /**
     * Lines shown under the title, each coloured by Item.color (1 black, 2 green, 3 red, 4 grey).
     */
    @JSONField(name = "standard_info_list")
    private List<Item> standardInfoList;
    /**
     * Amount taken off the total, shown as the discount on the pay screen.
     */
    private double deduction;
    /**
     * Key/value lines listed on the pay screen.
     */
    @JSONField(name = "pay_info_list")
    private List<PayInfo> payInfoList;
    /**
     * What is still to be paid; compared with the pay channel's limit.
     */
    @JSONField(name = "remain_charge")
    private double remainCharge;
    /**
     * The order type, passed on as orderType to the pay-completed page.
     */
    private int type;

    public String getCity() {
        return city;
    }

    public String getComment() {
        return comment;
    }

    public String getCustomerUid() {
        return customerUid;
    }

    public Date getCreateDt() {
        return createDt;
    }

    public double getDeduction() {
        return deduction;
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

    /**
     * The order's id is its uid.
     */
    @JSONField(serialize = false)
    public String getOrderId() {
        // serialize = false keeps fastjson from writing this alias as an extra "orderId" key
        // beside "uid" when an order is turned back into JSON.
        return uid;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public List<PayInfo> getPayInfoList() {
        return payInfoList;
    }

    public Date getPaymentDt() {
        return paymentDt;
    }

    public String getPaymentTitle() {
        return paymentTitle;
    }

    public double getRemainCharge() {
        return remainCharge;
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

    public List<Item> getStandardInfoList() {
        return standardInfoList;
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

    public int getType() {
        return type;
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

    public boolean isAllowCancel() {
        return allowCancel;
    }

    public boolean isAllowPay() {
        return allowPay;
    }

    public boolean isAllowRemove() {
        return allowRemove;
    }

    public boolean isAllowViewProgress() {
        return allowViewProgress;
    }

    public boolean isAllowWarning() {
        return allowWarning;
    }

    public boolean isNeedModifyCustomer() {
        return needModifyCustomer;
    }

    public void setAllowCancel(boolean allowCancel) {
        this.allowCancel = allowCancel;
    }

    /**
     * fastjson reaches this setter through the allow_payment key, because the annotation sits on
     * the allowPay field that the setter's name matches.
     */
    public void setAllowPay(boolean allowPay) {
        this.allowPay = allowPay;
    }

    public void setAllowRemove(boolean allowRemove) {
        this.allowRemove = allowRemove;
    }

    public void setAllowViewProgress(boolean allowViewProgress) {
        this.allowViewProgress = allowViewProgress;
    }

    public void setAllowWarning(boolean allowWarning) {
        this.allowWarning = allowWarning;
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

    public void setCustomerUid(String customerUid) {
        this.customerUid = customerUid;
    }

    public void setDeduction(double deduction) {
        this.deduction = deduction;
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

    public void setNeedModifyCustomer(boolean needModifyCustomer) {
        this.needModifyCustomer = needModifyCustomer;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through
     * getPayInfoList.
     */
    public void setPayInfoList(List<PayInfo> payInfoList) {
        this.payInfoList = payInfoList;
    }

    public void setPaymentDt(Date paymentDt) {
        this.paymentDt = paymentDt;
    }

    public void setPaymentTitle(String paymentTitle) {
        this.paymentTitle = paymentTitle;
    }

    public void setRemainCharge(double remainCharge) {
        this.remainCharge = remainCharge;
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

    /**
     * Keeps the reference as given; a null here means no standard info lines rather than an empty
     * list, so readers should check for null.
     */
    public void setStandardInfoList(List<Item> standardInfoList) {
        this.standardInfoList = standardInfoList;
    }

    public void setStartDt(String startDt) {
        this.startDt = startDt;
    }

    /**
     * Changing the code alone leaves statusDesc and statusColor as they were; update all three
     * together to keep them consistent.
     */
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

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Also changes what getOrderId returns, since both getters read uid.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * One line of the order's standard info: title and value, drawn in the colour coded by color.
     */
    public static class Item implements Serializable {
        private int color;
        private String title;
        private String value;

        public int getColor() {
            return color;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        /**
         * Stores any int; codes outside the documented set are kept as given.
         */
        public void setColor(int color) {
            this.color = color;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * The value is kept as text even when it shows a number or a date, so no parsing happens
         * on read.
         */
        public void setValue(String value) {
            this.value = value;
        }
    }
}
