/*
 * Holds an activation response and spreads it into stored preferences. saveAccountInfo writes user
 * and device values to defaultPrefs, picks push topics by token type into pushPrefs, then sets
 * AccountManager's login flag from whether a user id is present. token, user and pushTokens are
 * all dereferenced without null checks, so each must be set before saveAccountInfo runs.
 */
package com.dravivex.hr.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.dravivex.hr.MApplication;
import com.dravivex.hr.manager.AccountManager;

import java.util.List;

/**
 * 用户信息
 */
public class ActivateAccount {
    @JSONField(name ="is_first")
    private boolean isFirst;

    @JSONField(name ="push_token_list")
    private List<PushToken> pushTokens;

    private ActivateToken token;

    private User user;

    public List<PushToken> getPushTokens() {
        return pushTokens;
    }

    public ActivateToken getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    public boolean isFirst() {
        return isFirst;
    }

    /**
     * 保存用户信息到首选项
     */
    public void saveAccountInfo(Context context) {
        // The context parameter is not used; both stores come from MApplication's static fields.
        SharedPreferences.Editor edit = MApplication.defaultPrefs.edit();
        edit.putString("keys", token.getKeys());
        edit.putInt("account_type", user.getAccountType());
        edit.putString("account_id", user.getUserId());
        edit.putString("user_name", user.getUserName());
        edit.putString("user_avatar", user.getUserAvatar());
        edit.putInt("device_type", token.getDeviceType());
        edit.putString("device_token", token.getDeviceToken());
        edit.putLong("timestamp", token.getTimeStamp());
        edit.putBoolean("is_first_bind",isFirst);
        edit.commit();

        SharedPreferences.Editor pushEdit = MApplication.pushPrefs.edit();
        // Types other than 1 and 2 are skipped. If two entries share a type, the later topic wins
        // because each put overwrites the key: types [2, 1, 2] with topics A, B, C store
        // push_topic C and push_public_topic B.
        for (PushToken pushToken : pushTokens) {
            if (pushToken.getType() == 2) {
                pushEdit.putString("push_topic", pushToken.getTopic());
            }
            if (pushToken.getType() == 1) {
                pushEdit.putString("push_public_topic", pushToken.getTopic());
            }
        }
        pushEdit.commit();

        // TextUtils.isEmpty treats null and "" alike, so a user with either id value leaves the
        // login flag false.
        if (TextUtils.isEmpty(user.getUserId())) {
            AccountManager.setLogin(false);
        }else {
            AccountManager.setLogin(true);
        }

    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public void setPushTokens(List<PushToken> pushTokens) {
        this.pushTokens = pushTokens;
    }

    public void setToken(ActivateToken token) {
        this.token = token;
    }

    public void setUser(User user) {
        this.user = user;
    }

}
