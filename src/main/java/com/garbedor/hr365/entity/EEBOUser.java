/*
 * Holds the signed-in account's id, name, avatar and account type, read from an org.json object in
 * the constructor; the setters can change them afterwards.
 */
package com.garbedor.hr365.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EEBOUser implements Serializable {
    /**
     * A fixed serial version keeps Java-serialized instances readable across builds while the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 7593679106136757944L;
    private String accountId;
    private int accountType;
    private String avater;
    private String username;

    /**
     * Copies each key only when isNull reports it present and not JSON null. An absent key leaves
     * its field null, or 0 for account_type. A value that getInt cannot read as a number raises
     * JSONException, which goes to the caller.
     */
    public EEBOUser(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("user_id")) {
            this.accountId = jsonObject.getString("user_id");
        }
        if (!jsonObject.isNull("user_name")) {
            this.username = jsonObject.getString("user_name");
        }
        if (!jsonObject.isNull("user_avatar")) {
            this.avater = jsonObject.getString("user_avatar");
        }
        if (!jsonObject.isNull("account_type")) {
            this.accountType = jsonObject.getInt("account_type");
        }
    }


    public String getAccountId() {
        return this.accountId;
    }

    public int getAccountType() {
        return this.accountType;
    }

    public String getAvater() {
        return this.avater;
    }

    public String getUsername() {
        return this.username;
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
