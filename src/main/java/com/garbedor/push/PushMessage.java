/*
 * Holds one push payload, which fastjson fills through the setters. getPushMessage returns null
 * instead of throwing when the text cannot be parsed, so callers must check for null.
 */
package com.garbedor.push;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 一条推送消息, JSON 字段: message, uxid, ref, url, appupdate, data, desc
 */
public class PushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String message;
    /**
     * uxid and ref stay 0 when absent from the JSON.
     */
    private int uxid;
    private int ref;
    private String url;
    private boolean checkApp;
    private String data;
    private String desc;
    /**
     * Not one of the listed JSON fields; it is filled through setMessageId.
     */
    private String messageId;

    /**
     * 解析推送内容, 无法解析时返回 null
     */
    public static PushMessage getPushMessage(String json) {
        try {
            return JSON.parseObject(json, PushMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getUxid() {
        return uxid;
    }

    public void setUxid(int uxid) {
        this.uxid = uxid;
    }

    public int getRef() {
        return ref;
    }

    public void setRef(int ref) {
        this.ref = ref;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The annotation on the setter maps the JSON key appupdate onto checkApp.
     */
    @JSONField(name = "appupdate")
    public void setCheckApp(boolean checkApp) {
        this.checkApp = checkApp;
    }

    /**
     * entity.Message 的 JSON
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
