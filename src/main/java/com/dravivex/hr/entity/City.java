/*
 * Serializable holder for one city entry bound by fastjson: an id, a name, two pinyin forms and
 * three boolean flags read from snake_case keys. There is no logic beyond accessors.
 */
package com.dravivex.hr.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class City implements Serializable {
    /**
     * The boolean getters use the "is" prefix (isCanThisMonthStarted, isEnablePay, isHasProduct),
     * so these JSONField names are what tie the fields to their JSON keys.
     */
    @JSONField(name ="can_this_month_started")
    private boolean canThisMonthStarted;

    @JSONField(name ="city_id")
    private int cityId;

    /**
     * enablePay is bound from "enable_payment", a key that differs from the field name in more
     * than case.
     */
    @JSONField(name ="enable_payment")
    private boolean enablePay;

    @JSONField(name ="has_product")
    private boolean hasProduct;

    /**
     * name and pinyin have no JSONField and bind by their own names, while pinyinLite comes from
     * "pinyin_lite".
     */
    private String name;

    private String pinyin;

    @JSONField(name ="pinyin_lite")
    private String pinyinLite;

    public int getCityId() {
        return cityId;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getPinyinLite() {
        return pinyinLite;
    }

    public boolean isCanThisMonthStarted() {
        return canThisMonthStarted;
    }

    public boolean isEnablePay() {
        return enablePay;
    }

    public boolean isHasProduct() {
        return hasProduct;
    }

    public void setCanThisMonthStarted(boolean canThisMonthStarted) {
        this.canThisMonthStarted = canThisMonthStarted;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setEnablePay(boolean enablePay) {
        this.enablePay = enablePay;
    }

    public void setHasProduct(boolean hasProduct) {
        this.hasProduct = hasProduct;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setPinyinLite(String pinyinLite) {
        this.pinyinLite = pinyinLite;
    }


}
