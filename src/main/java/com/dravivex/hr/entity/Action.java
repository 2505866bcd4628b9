/*
 * Serializable holder for an int action code, a message bound from the JSON key "message", and a
 * target string, with only accessors.
 */
package com.dravivex.hr.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class Action implements Serializable {

    /**
     * action and target have no JSONField, so fastjson binds them by their field names.
     */
    private int action;

    @JSONField(name = "message")
    private String msg;

    private String target;

    public int getAction() {
        return action;
    }

    public String getMsg() {
        return msg;
    }

    public String getTarget() {
        return target;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTarget(String target) {
        this.target = target;
    }

}
