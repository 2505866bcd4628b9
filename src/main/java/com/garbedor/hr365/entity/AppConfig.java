/*
 * Carries the app settings returned by the server and persists them. The two text templates go
 * into AppUtils' config data under the RECOMMEND_TEMPLATE and SHARE_TEMPLATE keys, while the
 * service phone number and config version go to AppConfig2. The static readers only see what an
 * earlier saveAppConfig stored, not the fields of any instance.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.util.Logger;

import java.util.List;

/**
 * APP配置项
 */
public class AppConfig {
	public static final String RECOMMEND_TEMPLATE = "recommend_template";
	public static final String SHARE_TEMPLATE = "share_template";
	
	public static List<ShareConfig> getAllShareConfig() {
		// The saved share template must be JSON array text whose elements map to ShareConfig;
		// other text makes fastjson fail to parse it.
		return JSON.parseArray(getSavedShareTemplate(), ShareConfig.class);
	}
	
	public static String getSavedRecommendTemplate() {
		return AppUtils.getConfigData(RECOMMEND_TEMPLATE);
	}
	
	public static String getSavedShareTemplate() {
		return AppUtils.getConfigData(SHARE_TEMPLATE);
	}
	
	// APP配置项版本号
	@JSONField(name = "config_ver")
	private long configVer;
	
	// 入驻推荐话术
	@JSONField(name = "recommendappshare_templates")
	private String recommendTemplate;
	
	// 分享话术模版
	@JSONField(name = "share_templates")
	private String shareTemplate;
	
	// 客服电话
	@JSONField(name = "customer_service_phone_no")
	private String customerServicePhoneNo;
	
	public long getConfigVer() {
		return configVer;
	}
	
	public String getCustomerServicePhoneNo() {
		return customerServicePhoneNo;
	}
	
	public String getRecommendTemplate() {
		return recommendTemplate;
	}
	
	public String getShareTemplate() {
		return shareTemplate;
	}
	
	/**
	 * The template keys written here are the same constants the static getters read, so the two
	 * sides must keep using the same names.
	 */
	public void saveAppConfig() {
		Logger.log("save app config.");
		AppUtils.saveConfigData(RECOMMEND_TEMPLATE, recommendTemplate);
		AppUtils.saveConfigData(SHARE_TEMPLATE, shareTemplate);
		AppConfig2.setCustomerServicePhoneNo(customerServicePhoneNo);
		AppConfig2.setConfigVer(configVer);
	}
	
	public void setConfigVer(long configVer) {
		this.configVer = configVer;
	}
	
	public void setCustomerServicePhoneNo(String customerServicePhoneNo) {
		this.customerServicePhoneNo = customerServicePhoneNo;
	}
	
	public void setRecommendTemplate(String recommendTemplate) {
		this.recommendTemplate = recommendTemplate;
	}
	
	public void setShareTemplate(String shareTemplate) {
		this.shareTemplate = shareTemplate;
	}
}
