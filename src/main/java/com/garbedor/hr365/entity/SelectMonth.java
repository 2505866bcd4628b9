/*
 * Fastjson-bound bean for one selectable payment period; SelfServiceData keeps a list of these as
 * its payment types. Deserialization fills the fields through the setters and callers read them
 * back through the getters, with no logic beyond storage.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class SelectMonth implements Serializable {

    private double charge;
    private String desc;
    private int id;
    /**
     * Fastjson maps the JSON key cnt_month here; charge, desc and id above bind under their own
     * names.
     */
    @JSONField(name = "cnt_month")
    private int monthCnt;
    @JSONField(name = "month_desc")
    private String monthDesc;
    @JSONField(name = "sc_desc")
    private String scDesc;
    /**
     * Bound from total_charge and kept apart from charge; nothing in this class ties the two
     * values together.
     */
    @JSONField(name = "total_charge")
    private double totalCharge;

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

    public String getMonthDesc() {
        return monthDesc;
    }

    public String getScDesc() {
        return scDesc;
    }

    public double getTotalCharge() {
        return totalCharge;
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

    public void setMonthDesc(String monthDesc) {
        this.monthDesc = monthDesc;
    }

    public void setScDesc(String scDesc) {
        this.scDesc = scDesc;
    }

    public void setTotalCharge(double totalCharge) {
        this.totalCharge = totalCharge;
    }

}
