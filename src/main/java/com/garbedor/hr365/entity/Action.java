/*
 * Serializable holder for an action code, a target string and a message; msg is bound to the JSON
 * key "message" rather than to its field name.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class Action implements Serializable {
	private int action;
	private String target;
	@JSONField(name = "message")
	private String msg;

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
