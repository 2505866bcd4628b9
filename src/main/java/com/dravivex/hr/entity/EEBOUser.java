/*
 * Builds a serializable user from an org.json JSONObject, reading user_id, user_name, user_avatar
 * and account_type only when each is present and not null. Some keys differ from the fields they
 * fill: user_id fills accountId and user_avatar fills avater.
 */
package com.dravivex.hr.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EEBOUser implements Serializable {

    private static final long serialVersionUID = 7593679106136757944L;

    private String accountId;

    private int accountType;

    private String avater;

    private String username;

    public EEBOUser(JSONObject json) throws JSONException {
        if (!json.isNull("user_id"))
            this.accountId = json.getString("user_id");
        if (!json.isNull("user_name"))
            this.username = json.getString("user_name");
        if (!json.isNull("user_avatar"))
            this.avater = json.getString("user_avatar");
        // A missing or null "account_type" leaves accountType at 0, while a value that cannot be
        // read as an int makes getInt throw JSONException out of the constructor.
        if (!json.isNull("account_type"))
            this.accountType = json.getInt("account_type");
    }

    public String getAccountId() {
        return accountId;
    }

    public int getAccountType() {
        return accountType;
    }

    public String getAvater() {
        return avater;
    }

    public String getUsername() {
        return username;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setAvater(String avater) {
        this.avater = avater;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
