/*
 * Plain fastjson-bound holder for a device token, device type, keys, a random code and a timestamp
 * from an activation response. ActivateAccount.saveAccountInfo stores every field except
 * randomCode in the default preferences.
 */
package com.dravivex.hr.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class ActivateToken {
    @JSONField(name ="device_token")
    private String deviceToken;

    @JSONField(name ="device_type")
    private int deviceType;

    private String keys;

    @JSONField(name ="random_code")
    private String randomCode;

    /**
     * timeStamp is a long bound from the JSON key "timestamp", and saveAccountInfo stores it
     * unchanged with putLong under the same key.
     */
    @JSONField(name ="timestamp")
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
