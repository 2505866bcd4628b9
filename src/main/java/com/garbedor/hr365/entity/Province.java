package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 省类，包括其下的城市列表
 */
public class Province {
    @JSONField(name = "city_list")
    List<City> cities;
    @JSONField(name = "city_id")
    private int cityId;
    private String name;
    private String pinyin;
    @JSONField(name = "pinyin_lite")
    private String pinyinLite;

    public List<City> getCities() {
        return cities;
    }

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

    public void setCities(List<City> cities) {
        this.cities = cities;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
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
