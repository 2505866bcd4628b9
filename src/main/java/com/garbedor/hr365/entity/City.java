/*
 * Describes a city or province as sent by the server and bound by fastjson, with snake_case names
 * mapped through @JSONField. Besides the name and pinyin forms, it carries per-city flags for
 * products, the calculator, special service, landing, online payment and hot listing. The fields
 * are plain read and write values with no logic.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 使用的省市
 */
public class City implements Serializable {
	
	@JSONField(name = "city_id")
	private int cityId;
	private String name;
	@JSONField(name = "pinyin_lite")
	private String pinyinLite;
	private String pinyin;
	@JSONField(name = "has_product")
	private boolean hasProduct; // 该省是否有我们的产品
	@JSONField(name = "is_support_calculator")
	private boolean supportCalculator; // 是否支持这个城市算税
	@JSONField(name = "is_support_special_service")
	private boolean supportSpecialService; // 是否支持人事外包服务的特殊城市
	@JSONField(name = "is_hot")
	private boolean isHot;
	@JSONField(name = "is_landing")
	private boolean isLanding; // 是否支持落地
	@JSONField(name = "enable_payment")
	private boolean enablePay; // 是否支持该城市在线支付
	private String myPinyin;
	
	public int getCityId() {
		return cityId;
	}
	
	public String getMyPinyin() {
		return myPinyin;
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
	
	public boolean isEnablePay() {
		return enablePay;
	}
	
	public boolean isHasProduct() {
		return hasProduct;
	}
	
	public boolean isHot() {
		return isHot;
	}
	
	public boolean isLanding() {
		return isLanding;
	}
	
	public boolean isSupportCalculator() {
		return supportCalculator;
	}
	
	public boolean isSupportSpecialService() {
		return supportSpecialService;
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
	
	public void setIsHot(boolean isHot) {
		this.isHot = isHot;
	}
	
	public void setIsLanding(boolean isLanding) {
		this.isLanding = isLanding;
	}
	
	public void setMyPinyin(String myPinyin) {
		this.myPinyin = myPinyin;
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
	
	public void setSupportCalculator(boolean supportCalculator) {
		this.supportCalculator = supportCalculator;
	}
	
	public void setSupportSpecialService(boolean supportSpecialService) {
		this.supportSpecialService = supportSpecialService;
	}
}
