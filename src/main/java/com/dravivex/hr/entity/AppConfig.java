/*
 * Holds app configuration parsed by fastjson and moves it into storage. saveAppConfig stores the
 * two template strings through AppUtils.saveConfigData under RECOMMEND_TEMPLATE and
 * SHARE_TEMPLATE, and hands the phone number and version to AccountManager. The static getters
 * read the same keys back through AppUtils.getConfigData, and getAllShareConfig parses the stored
 * share template as a JSON array of ShareConfig.
 */
package com.dravivex.hr.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.dravivex.hr.manager.AccountManager;
import com.dravivex.hr.util.AppUtils;
import com.dravivex.hr.util.LogUtil;

import java.util.List;

/**
 * APP配置
 */
public class AppConfig {

    /**
     * These constants are the storage keys shared by saveAppConfig and the static readers, so
     * changing one value separates the writer from its reader.
     */
    public final static String RECOMMEND_TEMPLATE = "recommend_template";

    public final static String SHARE_TEMPLATE = "share_template";

    @JSONField(name ="config_ver")
    private long configVer;

    @JSONField(name ="customer_service_phone_no")
    private String customerServicePhoneNo;

    /**
     * recommendTemplate is bound from "recommendappshare_templates", a key that does not follow
     * the field name.
     */
    @JSONField(name ="recommendappshare_templates")
    private String recommendTemplate;

    @JSONField(name ="share_templates")
    private String shareTemplate;


    /**
     * 获取 存储分享模版
     */
    public static List<ShareConfig> getAllShareConfig() {
        // Each call parses the stored string again; no parsed list is kept between calls.
        List<ShareConfig> configList = JSON.parseArray(getSavedShareTemplate(), ShareConfig.class);
        return configList;
    }

    /**
     * 获取 存储推荐模版
     */
    public static String getSavedRecommendTemplate() {
        return AppUtils.getConfigData(RECOMMEND_TEMPLATE);
    }

    /**
     * 获取 存储分享模版
     */
    public static String getSavedShareTemplate() {
        return AppUtils.getConfigData(SHARE_TEMPLATE);
    }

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

    public void saveAppConfig() {
        LogUtil.log("save app config.");
        AppUtils.saveConfigData(RECOMMEND_TEMPLATE, recommendTemplate);
        AppUtils.saveConfigData(SHARE_TEMPLATE, shareTemplate);
        AccountManager.setCustomerServicePhoneNo(customerServicePhoneNo);
        AccountManager.setConfigVer(configVer);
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
