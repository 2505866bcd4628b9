/*
 * Holds the fields of a payment order as parsed by fastjson; the getters and setters only pass
 * values through.
 */
package com.dravivex.hr.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

/**
 * 支付参数
 */
public class PayParam {

    /**
     * pay_no and order_uid bind to these String fields; amount, comment and title use their field
     * names as JSON keys.
     */
    @JSONField(name = "pay_no")
    private String payNo;
    private double amount;
    private String comment;
    /**
     * create_dt is parsed into a Date by fastjson and stays null when the key is missing.
     */
    @JSONField(name = "create_dt")
    private Date createDt;
    private String title;
    @JSONField(name = "order_uid")
    private String orderUid;

    public double getAmount() {
        return amount;
    }

    public String getComment() {
        return comment;
    }

    public Date getCreateDt() {
        return createDt;
    }

    public String getOrderUid() {
        return orderUid;
    }

    public String getPayNo() {
        return payNo;
    }

    public String getTitle() {
        return title;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreateDt(Date createDt) {
        this.createDt = createDt;
    }

    public void setOrderUid(String orderUid) {
        this.orderUid = orderUid;
    }

    public void setPayNo(String payNo) {
        this.payNo = payNo;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
