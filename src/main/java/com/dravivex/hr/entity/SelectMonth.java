/*
 * One choice of month count with its charge, bound by fastjson; desc, id and charge use their
 * field names as keys.
 */
package com.dravivex.hr.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 选择月份
 */
public class SelectMonth {

    private String desc;
    private int id;
    /**
     * The key cnt_month maps to monthCnt; a missing key leaves 0.
     */
    @JSONField(name = "cnt_month")
    private int monthCnt;
    private double charge;

    public double getCharge() {
        return charge;
    }

    public String getDesc() {
        return desc;
    }

    public int getId() {
        return id;
    }

    public int getMonthCnt() {
        return monthCnt;
    }

    public void setCharge(double charge) {
        this.charge = charge;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMonthCnt(int monthCnt) {
        this.monthCnt = monthCnt;
    }
}
