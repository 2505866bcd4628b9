/*
 * Builds HTTPS base URLs from host names and resolves hosts through an HTTP DNS query, caching the
 * raw answer in ConfigStore.
 */
package com.garbedor.hr365.api;

import android.text.TextUtils;

import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.util.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class HostResolver {

	public static String getHostUrl(String url) {

		if (url.contains("dev") || url.contains("test")) {
			return "https://" + url + "/";
		} else {
			return "https://" + url + "/";
		}

	}

	// 通过 HTTP DNS 解析域名，并把结果保存到配置中
	public static void initHost(final String host) {
		if (TextUtils.isEmpty(host)) {
			return;
		}
		Logger.log("call init host");

		// The request is asynchronous, so initHost returns before any result is saved.
		new AsyncHttpClient().get("http://119.29.29.29/d?dn=" + host,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						if (!TextUtils.isEmpty(responseString)) {
							Logger.log(responseString);
							// The raw response text is stored with the host name itself as the
							// key; a failed or empty reply leaves any earlier value unchanged.
							ConfigStore.save(host, responseString);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}
				});

	}

}
