package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class Option implements Serializable {
    @JSONField(name = "allow_buy")
    private boolean allowBuy;
    private int cityId;
    private String comment;
    private int id;
    private boolean isSelect;
    private String name;
    @JSONField(name = "only_local_city_buy")
    private boolean onlyLocalCityBuy;
    @JSONField(name = "only_other_city_buy")
    private boolean onlyOtherCityBuy;

    public int getCityId() {
        return cityId;
    }

    public String getComment() {
        return comment;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isAllowBuy() {
        return allowBuy;
    }

    public boolean isOnlyLocalCityBuy() {
        return onlyLocalCityBuy;
    }

    public boolean isOnlyOtherCityBuy() {
        return onlyOtherCityBuy;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setAllowBuy(boolean allowBuy) {
        this.allowBuy = allowBuy;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnlyLocalCityBuy(boolean onlyLocalCityBuy) {
        this.onlyLocalCityBuy = onlyLocalCityBuy;
    }

    public void setOnlyOtherCityBuy(boolean onlyOtherCityBuy) {
        this.onlyOtherCityBuy = onlyOtherCityBuy;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
