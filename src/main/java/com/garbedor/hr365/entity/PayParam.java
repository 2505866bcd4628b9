package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class PayParam {

    private double amount;
    private String comment;
    @JSONField(name = "create_dt")
    private Date createDt;
    @JSONField(name = "order_uid")
    private String orderUid;
    @JSONField(name = "pay_no")
    private String payNo;
    private String title;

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
