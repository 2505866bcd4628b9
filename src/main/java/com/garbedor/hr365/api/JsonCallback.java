/*
 * Adapts an async HTTP handler to a single JSONObject callback: the body is read as UTF-8 JSON,
 * and both a failed request and content that cannot be parsed arrive as null.
 */
package com.garbedor.hr365.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 接口回调(旧): 返回内容作为 JSONObject 交给 jsonCallback, 请求失败或内容无法解析时为 null
 */
public abstract class JsonCallback extends AsyncHttpResponseHandler {

    public abstract void jsonCallback(JSONObject obj);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        JSONObject obj = null;
        try {
            // A body that is not a JSON object leaves obj null instead of throwing out of the
            // handler.
            obj = JSON.parseObject(new String(responseBody, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsonCallback(obj);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        jsonCallback(null);
    }
}
