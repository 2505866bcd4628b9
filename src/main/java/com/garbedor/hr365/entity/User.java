/*
 * Holds one user's account type, avatar address, id and name as a serializable bean. The
 * @JSONField names map snake_case JSON keys such as user_id onto these camelCase fields when
 * fastjson reads or writes it.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class User implements Serializable {

    // 账号类型
    @JSONField(name = "account_type")
    private int accountType;

    // 用户头像地址
    @JSONField(name = "user_avatar")
    private String userAvatar;

    // 用户id
    @JSONField(name = "user_id")
    private String userId;

    // 昵称
    @JSONField(name = "user_name")
    private String userName;

    /**
     * accountType is a primitive, so a missing account_type key leaves it 0 rather than null.
     */
    public int getAccountType() {
        return accountType;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
