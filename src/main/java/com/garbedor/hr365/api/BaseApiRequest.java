/*
 * Turns a parsed Result into a typed value. A subclass names T, and onSuccess reads that type back
 * at run time, parses data into it and hands it on. A false result passes its message to onError,
 * and a parse failure passes a fixed error text instead.
 */
package com.garbedor.hr365.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garbedor.hr365.entity.Result;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 旧接口请求的回调类型
 */
public class BaseApiRequest {

    /**
     * 把 Result 的 data 解析成 T(由子类声明的类型参数决定)交给 onResult; data 为带 "list" 的对象而 T 为 List 时取 list。
     * 失败时把 msg 交给 onError。
     */
    public abstract static class OnResultListener<T> extends ResultCallback {

        public abstract boolean onResult(T result);

        public abstract boolean onError(String error);

        @Override
        public void onSuccess(Result result) {
            if (!result.isResult()) {
                onError(result.getMsg());
                return;
            }
            T data;
            try {
                // T is read from the direct generic superclass. If the listener does not extend
                // OnResultListener directly with a concrete T, the cast fails and the parse-error
                // branch runs.
                Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                String json = result.getData();
                boolean wantsList = type instanceof ParameterizedType
                        && ((ParameterizedType) type).getRawType() == List.class;
                // For T = List<Item> and data {"list":[...]}, only the array under list is parsed;
                // data that is already an array is parsed as it is.
                if (wantsList && json != null && json.trim().startsWith("{")) {
                    json = JSONObject.parseObject(json).getString("list");
                }
                data = JSON.parseObject(json, type);
            } catch (Exception e) {
                e.printStackTrace();
                onError("数据解析错误");
                return;
            }
            onResult(data);
        }
    }
}
