/*
 * Describes one voucher as returned by the server. Fastjson fills the fields from JSON, using the
 * annotated snake_case key where one is given and the field name otherwise. The getters and
 * setters only read and write those fields. No method checks or derives anything, so validity,
 * use, lock and deletion are whatever the server sent.
 */
package com.dravivex.hr.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

/**
 * 优惠券实体类
 */
public class LuckMoney {

    /**
     * code, title, denomination, amount, uid, status and type carry no annotation, so their JSON
     * keys are the field names themselves.
     */
    private String code;
    private String title;
    @JSONField(name = "user_id")
    private String userId;
    /**
     * Both denomination and amount are doubles, so fractional values are subject to binary
     * floating-point rounding.
     */
    private double denomination;
    @JSONField(name = "cost_type")
    private int costType;
    /**
     * The three Date fields are converted by fastjson when parsing; a missing key leaves them
     * null.
     */
    @JSONField(name = "start_dt")
    private Date startDt;
    @JSONField(name = "end_dt")
    private Date endDt;
    /**
     * valid_period is kept as raw text, separate from the start and end dates; nothing here
     * computes one from the others.
     */
    @JSONField(name = "valid_period")
    private String validPeriod;
    private double amount;
    @JSONField(name = "bussiness_type")
    private int bussinessType;
    /**
     * The boolean flags default to false when their key is absent from the JSON.
     */
    @JSONField(name = "is_lock")
    private boolean isLock;
    @JSONField(name = "create_dt")
    private Date createDt;
    @JSONField(name = "is_use")
    private boolean isUse;
    @JSONField(name = "is_del")
    private boolean isDel;
    private long uid;
    private int status;
    @JSONField(name = "is_grant")
    private boolean isGrant;
    @JSONField(name = "phone_no")
    private String phoneNo;
    /**
     * type and type_desc arrive as separate keys; nothing in this class keeps them consistent.
     */
    private int type;
    @JSONField(name = "type_desc")
    private String typeDesc;
    @JSONField(name = "is_valid")
    private boolean isValid;

    public double getAmount() {
        return amount;
    }

    public int getBussinessType() {
        return bussinessType;
    }

    public String getCode() {
        return code;
    }

    public int getCostType() {
        return costType;
    }

    public Date getCreateDt() {
        return createDt;
    }

    public double getDenomination() {
        return denomination;
    }

    public Date getEndDt() {
        return endDt;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public Date getStartDt() {
        return startDt;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    public long getUid() {
        return uid;
    }

    public String getUserId() {
        return userId;
    }

    public String getValidPeriod() {
        return validPeriod;
    }

    public boolean isDel() {
        return isDel;
    }

    public boolean isGrant() {
        return isGrant;
    }

    public boolean isLock() {
        return isLock;
    }

    public boolean isUse() {
        return isUse;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setBussinessType(int bussinessType) {
        this.bussinessType = bussinessType;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCostType(int costType) {
        this.costType = costType;
    }

    public void setCreateDt(Date createDt) {
        this.createDt = createDt;
    }

    /**
     * The boolean setters drop the is prefix from their names, while the field annotation keeps
     * the is_ prefix in the JSON key.
     */
    public void setDel(boolean del) {
        isDel = del;
    }

    public void setDenomination(double denomination) {
        this.denomination = denomination;
    }

    public void setEndDt(Date endDt) {
        this.endDt = endDt;
    }

    public void setGrant(boolean grant) {
        isGrant = grant;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setStartDt(Date startDt) {
        this.startDt = startDt;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUse(boolean use) {
        isUse = use;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public void setValidPeriod(String validPeriod) {
        this.validPeriod = validPeriod;
    }
}
