/*
 * Parses every response into one Result and sends both success and failure through deliver, so
 * subclasses implement only onSuccess(Result) and always see requestEnd set. When a cache key is
 * given, the raw body of any response that parsed is stored in the config store under that key.
 */
package com.garbedor.hr365.api;

import com.alibaba.fastjson.JSON;
import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.entity.Result;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 接口回调: 把服务端返回的 {"result","msg","data",...} 解析成 Result 交给 onSuccess(Result)。
 * 请求失败或返回无法解析时, 交出 result=false 并带 msg 的 Result。每次请求只回调一次, 回调的 Result 都已标记请求结束。
 */
public abstract class ResultCallback extends AsyncHttpResponseHandler {

    private static final String FAILURE_MSG = "网络请求失败，请稍后重试";

    /**
     * A null key, as the no-argument constructor gives, turns caching off.
     */
    private final String cacheKey;

    public ResultCallback() {
        this(null);
    }

    /**
     * @param cacheKey 成功返回的内容保存在 ConfigStore 中的键
     */
    public ResultCallback(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public abstract void onSuccess(Result result);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        Result result = null;
        try {
            result = JSON.parseObject(responseBody, Result.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A body that fastjson cannot parse, or that parses to null, is treated like a network
        // failure and is never cached.
        if (result == null) {
            result = failure();
        } else if (cacheKey != null) {
            // The body is cached even when its result is false, as long as it parsed; the bytes
            // are decoded with the platform default charset.
            ConfigStore.save(cacheKey, new String(responseBody));
        }
        deliver(result);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        deliver(failure());
    }

    private Result failure() {
        Result result = new Result();
        result.setResult(false);
        result.setMsg(FAILURE_MSG);
        return result;
    }

    private void deliver(Result result) {
        // The flag is set before the callback runs, on every path, including failures.
        result.setRequestEnd(true);
        onSuccess(result);
    }
}
