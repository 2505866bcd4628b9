// Working replacement for the outside library's JSON helper: a thin fastjson wrapper.
// Callers test the result for null, so empty or unreadable text gives null instead of an exception.
package com.commons.support.json;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JsonUtils {

    public static <T> T parseObject(String text, Class<T> clazz) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            return JSON.parseObject(text, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            return JSON.parseArray(text, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJSONString(Object obj) {
        return JSON.toJSONString(obj);
    }
}
