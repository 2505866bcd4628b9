/*
 * Holds the contact and text parts of an ad, read from the object under an ad's "body" key. The
 * constructor needs a non-null json, and Ad only calls it when "body" is present and not null.
 * Each of the four keys is copied only when present and not JSON null; otherwise that field stays
 * null.
 */
package com.garbedor.hr365.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义广告包含的内容
 */
public class AdBody implements Serializable {

	private static final long serialVersionUID = 2554936385130495526L;
	private String call;
	private String subject;
	private String message;
	private String address;

	public AdBody(JSONObject json) throws JSONException {
		if (!json.isNull("call")) {
			call = json.getString("call");
		}
		if (!json.isNull("address")) {
			address = json.getString("address");
		}
		if (!json.isNull("subject")) {
			subject = json.getString("subject");
		}
		if (!json.isNull("message")) {
			message = json.getString("message");
		}
	}

	public String getAddress() {
		return address;
	}

	public String getCall() {
		return call;
	}

	public String getMessage() {
		return message;
	}

	public String getSubject() {
		return subject;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCall(String call) {
		this.call = call;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

}
