/*
 * Holds account data bound by fastjson, where each JSONField ties a snake_case JSON key to a
 * field, and copies it into two shared preference stores. Fields are filled by JSON binding or the
 * setters, then saveAccountInfo writes identity and device values to MApplication.defaultPrefs and
 * token values to MApplication.pushPrefs, committing each editor in turn. publicTopic is readable
 * and settable but saveAccountInfo does not write it.
 */
package com.dravivex.hr.entity;

import android.content.SharedPreferences;

import com.alibaba.fastjson.annotation.JSONField;
import com.dravivex.hr.MApplication;
import com.dravivex.hr.util.LogUtil;

public class Account {
    @JSONField(name ="account_id")
    private String accountId;

    @JSONField(name ="account_type")
    private int accountType;

    @JSONField(name ="device_token")
    private String deviceToken;

    @JSONField(name ="device_type")
    private int deviceType;

    /**
     * keys and token have no JSONField, so fastjson binds them by their own field names.
     */
    private String keys;

    @JSONField(name ="public_token")
    private String publicToken;

    @JSONField(name ="public_topic")
    private String publicTopic;

    private String token;

    @JSONField(name ="user_avatar")
    private String userAvatar;

    @JSONField(name ="user_name")
    private String userName;

    @JSONField(name ="is_first_bind")
    private boolean isFirstBind;

    public String getAccountId() {
        return accountId;
    }

    public int getAccountType() {
        return accountType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getKeys() {
        return keys;
    }

    public String getPublicToken() {
        return publicToken;
    }

    public String getPublicTopic() {
        return publicTopic;
    }

    public String getToken() {
        return token;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isFirstBind() {
        return isFirstBind;
    }

    /**
     * 保存用户信息到SharedPreferences
     *
     */
    public void saveAccountInfo() {
        // The keys written here are the same ones ActivateAccount.saveAccountInfo writes, so both
        // update the same stored entries; "timestamp" is not written here, so any value already
        // stored under it is left in place.
        SharedPreferences.Editor edit = MApplication.defaultPrefs.edit();
        edit.putString("keys", keys);
        edit.putInt("account_type", accountType);
        edit.putString("account_id", accountId);
        edit.putString("user_name", userName);
        edit.putString("user_avatar", userAvatar);
        edit.putInt("device_type", deviceType);
        edit.putString("device_token", deviceToken);
        edit.putBoolean("is_first_bind",isFirstBind);
        // commit() writes synchronously on the calling thread before the push store is touched;
        // its boolean result is not checked.
        edit.commit();

        // In the push store, token is written under "push_topic" and publicToken under
        // "push_public_topic", the two keys ActivateAccount fills from its push token list.
        SharedPreferences.Editor pushEdit = MApplication.pushPrefs.edit();
        LogUtil.log("push token saved");
        pushEdit.putString("push_topic", token);
        pushEdit.putString("push_public_topic", publicToken);
        pushEdit.commit();
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setFirstBind(boolean isFirstBind) {
        this.isFirstBind = isFirstBind;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public void setPublicToken(String publicToken) {
        this.publicToken = publicToken;
    }

    public void setPublicTopic(String publicTopic) {
        this.publicTopic = publicTopic;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
