/*
 * Holds one record as fastjson parses it: two double amounts, three dates, five boolean state
 * flags, ids and texts. It has only plain getters and setters and no logic. Annotated fields bind
 * snake_case keys, and the rest bind by their own names.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class LuckMoney {
    private double amount;

    /**
     * The key is bussiness_type, spelled the same as the field.
     */
    @JSONField(name = "bussiness_type")
    private int bussinessType;
    private String code;

    @JSONField(name = "cost_type")
    private int costType;

    /**
     * create_dt, start_dt and end_dt are parsed into java.util.Date. The getters return the same
     * Date objects, so a caller that changes one changes this record.
     */
    @JSONField(name = "create_dt")
    private Date createDt;
    /**
     * denomination is a second double beside amount; nothing in this class relates the two.
     */
    private double denomination;

    @JSONField(name = "end_dt")
    private Date endDt;

    /**
     * The five boolean flags pair isX() getters with setX() setters that drop the is prefix, as
     * isDel and setDel. Keep each getter and setter name matched when renaming one, since the pair
     * forms one bean property.
     */
    @JSONField(name = "is_del")
    private boolean isDel;

    @JSONField(name = "is_grant")
    private boolean isGrant;

    @JSONField(name = "is_lock")
    private boolean isLock;

    @JSONField(name = "is_use")
    private boolean isUse;

    @JSONField(name = "is_valid")
    private boolean isValid;

    @JSONField(name = "phone_no")
    private String phoneNo;

    @JSONField(name = "start_dt")
    private Date startDt;
    /**
     * status, type and costType are plain ints with no named values in this class.
     */
    private int status;
    private String title;
    private int type;

    @JSONField(name = "type_desc")
    private String typeDesc;
    /**
     * uid is a long, while userId is a String bound from user_id; the two are separate fields, and
     * neither is derived from the other.
     */
    private long uid;

    @JSONField(name = "user_id")
    private String userId;

    /**
     * validPeriod stays text and is not computed from startDt or endDt.
     */
    @JSONField(name = "valid_period")
    private String validPeriod;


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
