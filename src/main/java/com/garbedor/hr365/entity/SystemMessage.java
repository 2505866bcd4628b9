/*
 * Parses system messages from server JSON, one per constructor call, and getPage wraps a list of
 * them with paging data into a Page. Each message holds an id, sender and receiver users, text and
 * a send date.
 */
package com.garbedor.hr365.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessage extends BaseEntity implements Serializable {
	
	private static final long serialVersionUID = 562992473997727357L;
	private int id;
	private EEBOUser fromUser;
	private EEBOUser toUser;
	private String content;
	private Date date;
	
	/**
	 * Each key is read only when present and non-null; errors from the JSON getters and the date
	 * parse propagate to the caller.
	 */
	public SystemMessage(JSONObject object)
			throws ParseException, JSONException {
		if(!object.isNull("id"))
			id = object.getInt("id");
		if(!object.isNull("from_user"))
			fromUser = new EEBOUser(object.getJSONObject("from_user"));
		if(!object.isNull("to_user"))
			toUser = new EEBOUser(object.getJSONObject("to_user"));
		if(!object.isNull("content"))
			content = object.getString("content");
		// send_at goes through the inherited parseCommentDate; when it is missing, null or empty
		// the date falls back to the current time.
		if(!object.isNull("send_at")) {
			String str = object.getString("send_at");
			if(!TextUtils.isEmpty(str)) {
				date = parseCommentDate(str);
			}
			else
				date = new Date();
		}
		else
			date = new Date();
	}
	
	public static Page<SystemMessage> getPage(JSONObject json) {
		Page<SystemMessage> page = new Page<SystemMessage>();
		try {
			// A missing or null list makes the method return null instead of an empty page.
			if(!json.isNull("list")) {
				JSONArray jsonArray = json.getJSONArray("list");
				int len = jsonArray.length();
				List<SystemMessage> list = new ArrayList<SystemMessage>();
				for(int i = 0; i < len; i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					SystemMessage sm = new SystemMessage(object);
					list.add(sm);
				}
				// p, totalpage and searchid are required, and the setters run only after all
				// reads, so any failure, including one bad message above, leaves a fresh Page with
				// no fields set, which is returned after the catch prints the error.
				int p = json.getInt("p");
				int totalPage = json.getInt("totalpage");
				int searchId = json.getInt("searchid");
				String sinceTime = json.isNull("sincetime") ? "" : json.getString("sincetime");
				page.setCurrentPage(p);
				page.setTotalPage(totalPage);
				page.setSid(searchId);
				page.setSinceTime(sinceTime);
				page.setDataList(list);
			}
			else
				page = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return page;
	}

	public String getContent() {
		return content;
	}

	public Date getDate() {
		return date;
	}

	public EEBOUser getFromUser() {
		return fromUser;
	}

	public int getId() {
		return id;
	}

	public EEBOUser getToUser() {
		return toUser;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setFromUser(EEBOUser fromUser) {
		this.fromUser = fromUser;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setToUser(EEBOUser toUser) {
		this.toUser = toUser;
	}
	
}
