/*
 * Describes an advertisement parsed by hand from org.json objects. A constructor reads one ad, and
 * two list readers turn an "adlist" array into Ad objects, each also building an AdBody from its
 * "body" object. The JSON "link" value lands in url, so link stays unset unless setLink is called.
 */
package com.garbedor.hr365.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告
 */
public class Ad implements Serializable {

	private static final long serialVersionUID = 1L;
	private String img;
	private String link;
	private int id;
	private boolean canClose;
	private String url;
	private int type;
	private List<Ad> ads;
	private AdBody body;
	private String title;

	public Ad() {
		super();
	}

	/**
	 * A null json leaves every field at its default. Each key is read only when present and not
	 * JSON null, so absent keys keep their defaults. A JSONException, such as from a wrongly typed
	 * value, stops parsing and keeps only the fields read before it.
	 */
	public Ad(JSONObject json) {
		if (json == null) {
			return;
		}
		try {
			if (!json.isNull("canclose")) {
				canClose = json.getBoolean("canclose");
			}
			if (!json.isNull("id")) {
				id = json.getInt("id");
			}
			if (!json.isNull("link")) {
				url = json.getString("link");
			}
			if (!json.isNull("type")) {
				type = json.getInt("type");
			}
			if (!json.isNull("img")) {
				img = json.getString("img");
			}
			if (!json.isNull("body")) {
				body = new AdBody(json.getJSONObject("body"));
			}
			if (!json.isNull("title")) {
				title = json.getString("title");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static form: the caller gets a fresh list and no instance changes. It throws JSONException
	 * when "adlist" is missing or not an array, and an empty array gives an empty list.
	 */
	public static ArrayList<Ad> getAds(JSONObject json) throws JSONException {
		JSONArray array = json.getJSONArray("adlist");
		int len = array.length();
		ArrayList<Ad> ads = new ArrayList<Ad>();

		for (int i = 0; i < len; i++) {
			ads.add(new Ad(array.getJSONObject(i)));
		}
		return ads;
	}

	public List<Ad> constructWapperAd(JSONObject json) throws JSONException {
		JSONArray adArray = json.getJSONArray("adlist");
		int len = adArray.length();
		// Unlike getAds(JSONObject), this replaces this object's own ads list, which getAds() then
		// returns.
		ads = new ArrayList<Ad>();

		for (int i = 0; i < len; i++) {
			ads.add(new Ad(adArray.getJSONObject(i)));
		}

		return ads;
	}

	public List<Ad> getAds() {
		return ads;
	}

	public AdBody getBody() {
		return body;
	}

	public int getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getLink() {
		return link;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public boolean isCanClose() {
		return canClose;
	}

	public void setAds(List<Ad> ads) {
		this.ads = ads;
	}

	public void setBody(AdBody body) {
		this.body = body;
	}

	public void setCanClose(boolean canClose) {
		this.canClose = canClose;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "adid:" + getId() + " adimg:" + getImg();
	}

}
