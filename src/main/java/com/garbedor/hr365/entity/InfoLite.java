/*
 * Holds one record parsed by fastjson: a city with its id, its options in list and its month
 * choices in serviceChargeList. Annotated fields take snake_case keys. The getters hand back the
 * stored list references, so changes a caller makes to a list show up in this object.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * Because the class is Serializable, writing an instance with non-null lists needs SelectMonth and
 * Option elements that are themselves Serializable, or NotSerializableException is thrown. No
 * serialVersionUID is declared, so the JVM computes one from the class shape.
 */
public class InfoLite implements Serializable {

    private String city;
    @JSONField(name = "city_id")
    private int cityId;
    private String desc;
    @JSONField(name = "end_date_desc")
    private String endDateDesc;
    private int id;
    /**
     * Parsed as a double, like serviceChargeDesc, so these keys must carry numbers rather than
     * text.
     */
    @JSONField(name = "min_pay_desc")
    private double minPayDesc;
    private String name;
    @JSONField(name = "service_charge_desc")
    private double serviceChargeDesc;
    @JSONField(name = "service_charge_list")
    private List<SelectMonth> serviceChargeList;
    @JSONField(name = "force_buy_housing_fund")
    private boolean forceBuyHousingFund;
    @JSONField(name = "can_this_month_started")
    private boolean canThisMonthStarted;
    /**
     * startedMonth is an int and canThisMonthStarted a boolean, each bound from its own key; they
     * stay 0 and false when the keys are missing.
     */
    @JSONField(name = "started_month")
    private int startedMonth;
    private List<Option> list;

    public String getCity() {
        return city;
    }

    public int getCityId() {
        return cityId;
    }

    public String getDesc() {
        return desc;
    }

    public String getEndDateDesc() {
        return endDateDesc;
    }

    public int getId() {
        return id;
    }

    public List<Option> getList() {
        return list;
    }

    public double getMinPayDesc() {
        return minPayDesc;
    }

    public String getName() {
        return name;
    }

    public double getServiceChargeDesc() {
        return serviceChargeDesc;
    }

    public List<SelectMonth> getServiceChargeList() {
        return serviceChargeList;
    }

    public int getStartedMonth() {
        return startedMonth;
    }

    public boolean isCanThisMonthStarted() {
        return canThisMonthStarted;
    }

    public boolean isForceBuyHousingFund() {
        return forceBuyHousingFund;
    }

    public void setCanThisMonthStarted(boolean canThisMonthStarted) {
        this.canThisMonthStarted = canThisMonthStarted;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityId(int city_id) {
        this.cityId = city_id;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEndDateDesc(String end_date_desc) {
        this.endDateDesc = end_date_desc;
    }

    public void setForceBuyHousingFund(boolean force_buy_old_security) {
        this.forceBuyHousingFund = force_buy_old_security;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setList(List<Option> list) {
        this.list = list;
    }

    public void setMinPayDesc(double min_pay_desc) {
        this.minPayDesc = min_pay_desc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServiceChargeDesc(double service_charge_desc) {
        this.serviceChargeDesc = service_charge_desc;
    }

    public void setServiceChargeList(List<SelectMonth> service_charge_list) {
        this.serviceChargeList = service_charge_list;
    }

    public void setStartedMonth(int started_month) {
        this.startedMonth = started_month;
    }
}
