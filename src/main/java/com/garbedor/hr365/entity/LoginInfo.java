/*
 * Holds the flags, lists and config versions that fastjson parses from a response. saveData copies
 * part of them into local config storage through AppUtils and updates push topics. The public
 * constants serve twice, as JSON keys in @JSONField and as storage keys in saveData, so renaming
 * one changes both the parsing and the stored name. The four version getters scan configVerList
 * for a given type. The object must be filled before saveData is called.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.push.PushUtil;

import java.util.Iterator;
import java.util.List;

public class LoginInfo {


    public static final String HAS_EXPERT_QUESTION = "has_expert_question";
    public static final String IS_GRAY = "is_gray";
    public static final String IS_PROXY = "is_proxy";
    public static final String REGISTER_LUCK_MONET_DESC = "register_user_red_envelope_desc";
    public static final String REGISTER_LUCK_MONEY_AMOUNT = "register_user_red_envelope_amount";
    public static final String DISABLE_ORDER_CREATE = "disable_order_create";
    public static final String DISABLE_ORDER_CREATE_MSG = "disable_order_create_msg";
    public static final String ARTICLE_LIST = "article_list";
    public static final String FAQ_LIST = "faq_list";
    public static final String MENU_ITEM_LIST = "menu_item_list";


    @JSONField(name = HAS_EXPERT_QUESTION)
    private boolean hasExpertQuestion;

    /**
     * Bound from register_first_login_red_envelope_open, a literal key rather than one of the
     * constants above.
     */
    @JSONField(name = "register_first_login_red_envelope_open")
    private boolean showLuckMoneyDialog;

    /**
     * Parsed from is_sales_rep but stored by saveData under IS_PROXY, so the JSON key and the
     * storage key differ for this flag.
     */
    @JSONField(name = "is_sales_rep")
    private boolean isProxy;

    @JSONField(name = IS_GRAY)
    private boolean isGray;
 @JSONField(name = DISABLE_ORDER_CREATE)
    private boolean disableOrderCreate;
 @JSONField(name = DISABLE_ORDER_CREATE_MSG)
    private String disableOrderCreateMsg;

@JSONField(name = ARTICLE_LIST)
    private List<Article> articleList;

@JSONField(name = FAQ_LIST)
    private List<Faq> faqList;

/**
 * Kept as raw text rather than a parsed list.
 */
@JSONField(name = MENU_ITEM_LIST)
    private String menuItemListStr;


    @JSONField(name = "actions")
    private List<Action> actions;

    @JSONField(name = "red_envelope_config")
    private RegisterLuckMoneyConfig registerLuckMoneyConfig;



    @JSONField(name = "config_version_list")
    private List<ConfigVer> configVerList;

    /**
     * Returns the version of the first entry whose type is 1, or 0 if configVerList is null or has
     * no such entry. For entries with type and version (2, 7), (1, 5), (1, 9), this returns 5;
     * later duplicates are ignored. A real version of 0 cannot be told apart from a missing one.
     */
    public long getAppConfigVer(){
        if (configVerList!=null){
            for (ConfigVer ver: configVerList){
                if (ver.getType()==1)
                    return ver.getConfigVer();
            }
        }
        return 0;
    }


    /**
     * Same scan as getAppConfigVer, for type 4; with the example list above it returns 0.
     */
    public long getOrderConfigVer(){
        if (configVerList!=null){
            for (ConfigVer ver: configVerList){
                if (ver.getType()==4)
                    return ver.getConfigVer();
            }
        }
        return 0;
    }



    /**
     * Same scan, for type 3.
     */
    public long getPayConfigVer(){
        if (configVerList!=null){
            for (ConfigVer ver: configVerList){
                if (ver.getType()==3)
                    return ver.getConfigVer();
            }
        }
        return 0;
    }



    /**
     * Same scan, for type 2; with the example list above it returns 7.
     */
    public long getCityConfigVer(){
        if (configVerList!=null){
            for (ConfigVer ver: configVerList){
                if (ver.getType()==2)
                    return ver.getConfigVer();
            }
        }
        return 0;
    }







    public List<Action> getActions() {
        return actions;
    }

    public List<Article> getArticleList() {
        return articleList;
    }

    public List<ConfigVer> getConfigVerList() {
        return configVerList;
    }

    public String getDisableOrderCreateMsg() {
        return disableOrderCreateMsg;
    }

    public List<Faq> getFaqList() {
        return faqList;
    }

    public String getMenuItemListStr() {
        return menuItemListStr;
    }

    public RegisterLuckMoneyConfig getRegisterLuckMoneyConfig() {
        return registerLuckMoneyConfig;
    }

    public boolean isDisableOrderCreate() {
        return disableOrderCreate;
    }


    public boolean isGray() {
        return isGray;
    }

    public boolean isHasExpertQuestion() {
        return hasExpertQuestion;
    }

    public boolean isProxy() {
        return isProxy;
    }

    public boolean isShowLuckMoneyDialog() {
        return showLuckMoneyDialog;
    }


    /**
     * showLuckMoneyDialog, menuItemListStr, actions and configVerList are never saved. If
     * registerLuckMoneyConfig is null, the amount and description are not saved.
     */
    public void saveData() {

        AppUtils.saveBooleanConfigData(HAS_EXPERT_QUESTION,hasExpertQuestion);
        AppUtils.saveBooleanConfigData(IS_GRAY, isGray);
        AppUtils.saveBooleanConfigData(IS_PROXY, isProxy);

        // Exactly one of the two topics is subscribed when isGray is set, chosen by
        // AppConfig2.testMode. Otherwise subscribeTopicNull is called for both names, whatever
        // testMode holds.
        if (isGray) {
            //开启运营后台 灰度组。
            if (AppConfig2.testMode) {
                PushUtil.subscribeTopic("dev_gray_user");
            } else {
                PushUtil.subscribeTopic("gray_user");
            }
        } else {
            PushUtil.subscribeTopicNull("dev_gray_user");
            PushUtil.subscribeTopicNull("gray_user");
        }
        // Both values are written on every call, so a key absent from the parsed data overwrites
        // any earlier stored value with null or false.
        AppUtils.saveConfigData(DISABLE_ORDER_CREATE_MSG, disableOrderCreateMsg);
        AppUtils.saveBooleanConfigData(DISABLE_ORDER_CREATE, disableOrderCreate);

        // The amount goes through saveIntConfigData and the description through saveConfigData.
        if (registerLuckMoneyConfig != null) {
            AppUtils.saveIntConfigData(REGISTER_LUCK_MONEY_AMOUNT, registerLuckMoneyConfig.getRegisterLuckMoneyAmount());
            AppUtils.saveConfigData(REGISTER_LUCK_MONET_DESC, registerLuckMoneyConfig.getRegisterLuckMoneyDesc());
        }

        // The lists are handed to savaObjConfigData under the same names used to parse them.
        AppUtils.savaObjConfigData(ARTICLE_LIST,articleList);
        AppUtils.savaObjConfigData(FAQ_LIST,faqList);

    }

    public void setActions(List<Action> actions) {
        this.actions = actions;
    }

    public void setArticleList(List<Article> articleList) {
        this.articleList = articleList;
    }

    public void setConfigVerList(List<ConfigVer> configVerList) {
        this.configVerList = configVerList;
    }

    public void setDisableOrderCreate(boolean disableOrderCreate) {
        this.disableOrderCreate = disableOrderCreate;
    }

    public void setDisableOrderCreateMsg(String disableOrderCreateMsg) {
        this.disableOrderCreateMsg = disableOrderCreateMsg;
    }

    public void setFaqList(List<Faq> faqList) {
        this.faqList = faqList;
    }

    public void setGray(boolean gray) {
        isGray = gray;
    }

    public void setHasExpertQuestion(boolean hasExpertQuestion) {
        this.hasExpertQuestion = hasExpertQuestion;
    }

    public void setIsProxy(boolean isProxy) {
        this.isProxy = isProxy;
    }

    public void setMenuItemListStr(String menuItemListStr) {
        this.menuItemListStr = menuItemListStr;
    }

    public void setRegisterLuckMoneyConfig(RegisterLuckMoneyConfig registerLuckMoneyConfig) {
        this.registerLuckMoneyConfig = registerLuckMoneyConfig;
    }

    public void setShowLuckMoneyDialog(boolean showLuckMoneyDialog) {
        this.showLuckMoneyDialog = showLuckMoneyDialog;
    }
}
