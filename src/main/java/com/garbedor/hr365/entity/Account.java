/*
 * Holds one account's login data, filled by fastjson through the snake_case names in @JSONField,
 * and copies most of it into the application's shared preferences under those same names. keys and
 * token have no annotation, so they bind to JSON keys spelled like the fields. The static userType
 * is one process-wide value, not part of any instance and not part of what is saved.
 */
package com.garbedor.hr365.entity;

import android.content.SharedPreferences;

import com.alibaba.fastjson.annotation.JSONField;
import com.garbedor.hr365.MApplication;
import com.garbedor.hr365.util.Logger;

public class Account {

	@JSONField(name = "account_type")
	private int accountType;
	@JSONField(name = "account_id")
	private String accountId;
	@JSONField(name = "user_name")
	private String userName;
	@JSONField(name = "user_avatar")
	private String userAvatar;
	@JSONField(name = "device_type")
	private int deviceType;
	@JSONField(name = "device_token")
	private String deviceToken;

	private String keys;
	private String token;
	@JSONField(name = "public_token")
	private String publicToken;
	@JSONField(name = "public_topic")
	private String publicTopic;

	@JSONField(name = "is_first_bind")
	private boolean isFirstBind;

	/**
	 * The signed-in user's type; "3" gets its own no-order message.
	 */
	public static String userType;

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

	/** 记录登录成功信息 **/
	public void saveAccountInfo() {
		// Writes eight values in one editor batch: keys, account type and id, user name and
		// avatar, device type and token, and the first-bind flag. token, publicToken and
		// publicTopic are not stored, and token is only written to the log.
		SharedPreferences.Editor editor = MApplication.sharedPreferences.edit();
		editor.putString("keys", keys);
		editor.putInt("account_type", accountType);
		editor.putString("account_id", accountId);
		editor.putString("user_name", userName);
		editor.putString("user_avatar", userAvatar);
		editor.putInt("device_type", deviceType);
		editor.putString("device_token", deviceToken);
		editor.putBoolean("is_first_bind", isFirstBind);
		// commit() writes synchronously on the calling thread and returns whether the write
		// succeeded; that boolean is ignored here.
		editor.commit();
		Logger.log("push token is :" + token);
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
