/*
 * Plain holder for the token part of an activation response, bound by fastjson.
 * ActivateAccount.saveAccountInfo copies keys, device type, device token and timestamp into
 * ConfigStore, while randomCode is only carried. keys has no @JSONField, so it binds to the JSON
 * key of the same spelling.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class ActivateToken {
	
	private String keys;
	@JSONField(name = "device_token")
	private String deviceToken;
	@JSONField(name = "device_type")
	private int deviceType;
	@JSONField(name = "random_code")
	private String randomCode;
	@JSONField(name = "timestamp")
	private long timeStamp;
	
	public String getDeviceToken() {
		return deviceToken;
	}
	
	public int getDeviceType() {
		return deviceType;
	}
	
	public String getKeys() {
		return keys;
	}
	
	public String getRandomCode() {
		return randomCode;
	}
	
	public long getTimeStamp() {
		return timeStamp;
	}
	
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	
	public void setKeys(String keys) {
		this.keys = keys;
	}
	
	public void setRandomCode(String randomCode) {
		this.randomCode = randomCode;
	}
	
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
