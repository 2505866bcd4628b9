// Working replacement for the app's persistent key/value store (the outside library that held it can't be had):
// static, backed by the SharedPreferences file "config_store"; every value is kept as a string.
// init(Context) must run before any other call.
package com.commons.support.db.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.commons.support.json.JsonUtils;

import java.util.List;

public class ConfigStore {

    private static final String PREFS_NAME = "config_store";

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        if (prefs == null) {
            throw new IllegalStateException("ConfigStore.init(Context) has not been called");
        }
        return prefs;
    }

    /** Stores the value; a null value removes the key. Written with commit(), so the next read sees it. */
    public static void save(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static void save(String key, boolean value) {
        save(key, String.valueOf(value));
    }

    public static void save(String key, long value) {
        save(key, String.valueOf(value));
    }

    public static void save(String key, int value) {
        save(key, String.valueOf(value));
    }

    public static void save(Config config) {
        save(config.getKey(), config.getValue());
    }

    /** The stored string, or "" (never null) when the key is missing. */
    public static String getConfigValue(String key) {
        String value = prefs().getString(key, "");
        return value == null ? "" : value;
    }

    /** True only when the stored string is "true". */
    public static boolean getBooleanConfigValue(String key) {
        return Boolean.parseBoolean(getConfigValue(key).trim());
    }

    /** The stored number, or 0 when the key is missing or holds no number. */
    public static long getLongConfigValue(String key) {
        try {
            return Long.parseLong(getConfigValue(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static boolean exist(String key) {
        return prefs().contains(key);
    }

    /** Callers read getValue() straight away: a missing key gives a Config with an empty value. */
    public static Config getConfig(String key) {
        return new Config(key, getConfigValue(key));
    }

    public static void delete(String key) {
        prefs().edit().remove(key).commit();
    }

    /** Stores the object as its JSON text. */
    public static void saveObjConfigData(String key, Object obj) {
        save(key, JSON.toJSONString(obj));
    }

    /** The stored JSON read back as the class, or null when missing or unreadable. */
    public static <T> T getObjConfigData(String key, Class<T> clazz) {
        return JsonUtils.parseObject(getConfigValue(key), clazz);
    }

    /** The stored JSON array read back as a list of the class, or null when missing or unreadable. */
    public static <T> List<T> getListConfigData(String key, Class<T> clazz) {
        return JsonUtils.parseArray(getConfigValue(key), clazz);
    }
}
