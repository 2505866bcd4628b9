/*
 * Holds the login response. Fastjson binds the annotated snake_case keys onto the fields. The two
 * config-version lookups scan the version list by type. saveData hands the payment switches, the
 * notify URLs and two more flags to AppUtils under key constants that reuse the same JSON key
 * strings. saveData only reads fields, so it passes meaningful values only after the object has
 * been filled, either by parsing or by the setters.
 */
package com.dravivex.hr.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.dravivex.hr.util.AppUtils;

import java.util.List;

public class LoginInfo {

    /**
     * Each key equals the JSON name on the matching field below, so a saved value and its response
     * key share one string.
     */
    public static final String NOTIFY_URL = "notify_url";
    public static final String IS_OPEN_ALI = "is_alipay_open";
    public static final String IS_OPEN_WECHAT = "is_weixinpay_open";
    public static final String IS_OPEN_ALLIN = "is_allinpay_open";
    public static final String ALLIN_PAY_NOTIFY_URL = "allinpay_notify_url";
    public static final String HAS_EXPERT_QUESTION = "has_expert_question";
    public static final String IS_GRAY = "is_gray";

    @JSONField(name = "config_version_list")
    private List<ConfigVer> configVerList;
    @JSONField(name = "actions")
    private List<Action> actions;
    /**
     * Read only through its getter; saveData does not pass on this flag, the version list or the
     * actions.
     */
    @JSONField(name = "register_first_login_red_envelope_open")
    private boolean showLuckMoneyDialog;
    @JSONField(name = "is_alipay_open")
    private boolean aliPayOpen;
    @JSONField(name = "is_weixinpay_open")
    private boolean wechatPayOpen;
    @JSONField(name = "is_allinpay_open")
    private boolean alinPayOpen;
    @JSONField(name = "has_expert_question")
    private boolean hasExpertQuestion;
    @JSONField(name = "is_gray")
    private boolean isGray;
    @JSONField(name = "notify_url")
    private String notifyUrl;
    @JSONField(name = "allinpay_notify_url")
    private String allinPayNotifyUrl;


    public List<Action> getActions() {
        return actions;
    }

    public String getAllinPayNotifyUrl() {
        return allinPayNotifyUrl;
    }

    public List<ConfigVer> getConfigVerList() {
        return configVerList;
    }

    /**
     * Returns the version of the first entry whose type is 2; a null list or no such entry gives
     * 0. For entries of type 1 with version 5 and type 2 with version 7, the result is 7.
     */
    public long getCityConfigVer() {
        if (configVerList != null) {
            for (ConfigVer ver : configVerList) {
                if (ver.getType() == 2) {
                    return ver.getConfigVer();
                }
            }
        }
        return 0;
    }

    /**
     * Same scan as getCityConfigVer but for type 1, so the list above gives 5; a second type-1
     * entry is never reached.
     */
    public long getAppConfigVer() {
        if (configVerList != null) {
            for (ConfigVer ver : configVerList) {
                if (ver.getType() == 1) {
                    return ver.getConfigVer();
                }
            }
        }
        return 0;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public boolean isAliPayOpen() {
        return aliPayOpen;
    }

    public boolean isAlinPayOpen() {
        return alinPayOpen;
    }

    public boolean isGray() {
        return isGray;
    }

    public boolean isHasExpertQuestion() {
        return hasExpertQuestion;
    }

    public boolean isShowLuckMoneyDialog() {
        return showLuckMoneyDialog;
    }

    public boolean isWechatPayOpen() {
        return wechatPayOpen;
    }

    /**
     * Passes the two URLs as strings, which are null if the response lacked them, and five
     * booleans, which default to false when their keys were absent.
     */
    public void saveData() {
        AppUtils.saveConfigData(NOTIFY_URL, getNotifyUrl());
        AppUtils.saveConfigData(ALLIN_PAY_NOTIFY_URL, getAllinPayNotifyUrl());
        AppUtils.saveBooleanConfigData(HAS_EXPERT_QUESTION, hasExpertQuestion);
        AppUtils.saveBooleanConfigData(IS_GRAY, isGray);

        AppUtils.saveBooleanConfigData(IS_OPEN_ALI, aliPayOpen);
        AppUtils.saveBooleanConfigData(IS_OPEN_WECHAT, wechatPayOpen);
        AppUtils.saveBooleanConfigData(IS_OPEN_ALLIN, alinPayOpen);
    }

    public void saveNotifyUrl() {
    }

    public void setActions(List<Action> actions) {
        this.actions = actions;
    }

    public void setAliPayOpen(boolean aliPayOpen) {
        this.aliPayOpen = aliPayOpen;
    }

    public void setAlinPayOpen(boolean alinPayOpen) {
        this.alinPayOpen = alinPayOpen;
    }

    public void setAllinPayNotifyUrl(String allinPayNotifyUrl) {
        this.allinPayNotifyUrl = allinPayNotifyUrl;
    }

    public void setConfigVerList(List<ConfigVer> configVerList) {
        this.configVerList = configVerList;
    }

    public void setGray(boolean isGray) {
        this.isGray = isGray;
    }

    public void setHasExpertQuestion(boolean hasExpertQuestion) {
        this.hasExpertQuestion = hasExpertQuestion;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setShowLuckMoneyDialog(boolean showLuckMoneyDialog) {
        this.showLuckMoneyDialog = showLuckMoneyDialog;
    }

    public void setWechatPayOpen(boolean wechatPayOpen) {
        this.wechatPayOpen = wechatPayOpen;
    }
}
