package com.garbedor.hr365.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * App请求结果集封装
 */
public class Result {

    private String msg;
    @JSONField(name = "errormsg")
    private String errorMsg;
    /**
     * data is kept as a raw JSON string and parsed again on every getDataInt or getDataStr call.
     */
    private String data;
    private boolean result;
    @JSONField(name = "resultcode")
    private String resultCode;
    /**
     * Set by the response handler once the request is over, success or failure. Not part of the
     * JSON envelope.
     */
    @JSONField(serialize = false, deserialize = false)
    private boolean requestEnd;

    public String getData() {
        return data;
    }

    /**
     * Returns 0 when data is null or empty, or when the key is missing. Data that is not a JSON
     * object throws.
     */
    public int getDataInt(String name) {
        if (!TextUtils.isEmpty(data))
            return JSON.parseObject(data).getIntValue(name);
        return 0;
    }

    /**
     * Returns "" when data is null or empty, but null when data parses and the key is missing.
     */
    public String getDataStr(String name) {
        if (!TextUtils.isEmpty(data))
            return JSON.parseObject(data).getString(name);
        return "";
    }

    /**
     * Parses data as a Page and fills its data list from the "list" array, one clazz per item.
     * Returns null when data is null or empty.
     */
    public <T> Page<T> getPage(Class<T> clazz) {
        if (TextUtils.isEmpty(data))
            return null;
        @SuppressWarnings("unchecked")
        Page<T> page = JSON.parseObject(data, Page.class);
        if (page != null && !TextUtils.isEmpty(page.getListStr()))
            page.setDataList(JSON.parseArray(page.getListStr(), clazz));
        return page;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getMsg() {
        return msg;
    }

    public String getResultCode() {
        return resultCode;
    }

    public boolean isRequestEnd() {
        return requestEnd;
    }

    public boolean isResult() {
        return result;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequestEnd(boolean requestEnd) {
        this.requestEnd = requestEnd;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }
}
