/*
 * Serializable holder for a customer record bound by fastjson from snake_case JSON keys: identity,
 * contact, residence and status values, plus a selection flag. It has no logic beyond accessors.
 */
package com.dravivex.hr.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户信息
 */
public class Customer implements Serializable {
    /**
     * addDt is typed as Date, so fastjson converts the "add_dt" value while parsing instead of
     * keeping its text.
     */
    @JSONField(name="add_dt")
    private Date addDt;
    private int age;

    @JSONField(name="idcard")
    private String idCard;
    /**
     * isSelected has no JSONField, while isUserSelf is tied to "is_user_self"; their setters are
     * named setSelected and setUserSelf.
     */
    private boolean isSelected;

    @JSONField (name="is_user_self")
    private boolean isUserSelf;
    private String name;

    /**
     * orderCnt binds to "cnt_order" and phoneNumber to "mobile_phone_no", keys whose wording
     * differs from the field names.
     */
    @JSONField (name="cnt_order")
    private int orderCnt;

    @JSONField (name="mobile_phone_no")
    private String phoneNumber;

    @JSONField (name="rpr_city")
    private String rprCity;

    @JSONField (name="rpr_type")
    private int rprType;
    /**
     * sex is a String while status and rprType are ints; statusDesc holds the text from
     * "status_desc" separately from the numeric status.
     */
    private String sex;
    private int status;

    @JSONField (name="status_desc")
    private String statusDesc;
    private String uid;

    public Date getAddDt() {
        return addDt;
    }

    public int getAge() {
        return age;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getName() {
        return name;
    }

    public int getOrderCnt() {
        return orderCnt;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRprCity() {
        return rprCity;
    }

    public int getRprType() {
        return rprType;
    }

    public String getSex() {
        return sex;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getUid() {
        return uid;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isUserSelf() {
        return isUserSelf;
    }

    public void setAddDt(Date addDt) {
        this.addDt = addDt;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderCnt(int orderCnt) {
        this.orderCnt = orderCnt;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRprCity(String rprCity) {
        this.rprCity = rprCity;
    }

    public void setRprType(int rprType) {
        this.rprType = rprType;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserSelf(boolean isUserSelf) {
        this.isUserSelf = isUserSelf;
    }

}
