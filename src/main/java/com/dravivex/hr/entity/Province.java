/*
 * Holds one province with its cities nested under city_list, so parsing a province also builds its
 * City list.
 */
package com.dravivex.hr.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 省份
 */
public class Province {

    @JSONField(name = "city_id")
    private int cityId;
    /**
     * pinyin and name have no annotation and bind by field name; pinyinLite and cityId take their
     * snake_case keys.
     */
    private String pinyin;
    @JSONField(name = "pinyin_lite")
    private String pinyinLite;
    private String name;
    /**
     * Package-private, unlike the other fields; a missing city_list leaves it null, so callers of
     * getCities must allow for that.
     */
    @JSONField(name = "city_list")
    List<City> cities;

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
