/*
 * Holds the result of a device activation or login, bound by fastjson: a token block, the user,
 * the push tokens and a first-time flag. saveAccountInfo spreads it across ConfigStore, the push
 * library and AppConfig2's login state. It uses the same key strings as Account's
 * shared-preference save.
 */
package com.garbedor.hr365.entity;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.util.Logger;
import com.garbedor.push.PushUtil;

import java.util.List;

public class ActivateAccount {
	
	@JSONField(name = "is_first")
	private boolean isFirst;
	private ActivateToken token;
	private User user;
	@JSONField(name = "push_token_list")
	private List<PushToken> pushTokens;
	
	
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
	
	/** 记录登录成功信息 **/
	public void saveAccountInfo(Context context) {
		// token, user and pushTokens must all be set before this is called. If one of them is
		// null, this method throws NullPointerException partway through, possibly after some
		// values are already saved.
		Logger.log("Save account info!");
		ConfigStore.save("keys", token.getKeys());
		ConfigStore.save("account_type", user.getAccountType());
		ConfigStore.save("account_id", user.getUserId());
		ConfigStore.save("user_name", user.getUserName());
		ConfigStore.save("user_avatar", user.getUserAvatar());
		ConfigStore.save("device_type", token.getDeviceType());
		ConfigStore.save("device_token", token.getDeviceToken());
		ConfigStore.save("timestamp", token.getTimeStamp());
		ConfigStore.save("is_first_bind", isFirst);
		// update push topic alias
		for (PushToken pt : pushTokens) {
			// Only entries of type 2 set the alias, and each matching entry calls setAlias in list
			// order.
			if (pt.getType() == 2) {
				PushUtil.setAlias(pt.getTopic());
			}
		}
		
		// TextUtils.isEmpty is true for null as well as "", so a missing user id counts as logged
		// out. Only the logged-in branch records HAS_REGISTER and the user account.
		if (TextUtils.isEmpty(user.getUserId())) {
			AppConfig2.setLogin(false);
			PushUtil.subscribeLoginTopic(false);
		} else {
			AppConfig2.setLogin(true);
			ConfigStore.save("HAS_REGISTER", true);
			PushUtil.setUserAccount(user.getUserId());
			PushUtil.subscribeLoginTopic(true);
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
