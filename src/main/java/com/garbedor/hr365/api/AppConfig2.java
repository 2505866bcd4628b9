/*
 * Wraps ConfigStore in static getters and setters, each tied to one fixed string key, for the
 * login flag, config version counters, customer service phone number, uuid, first-use flag,
 * notification sound and last app version. sp2db copies older values from
 * MApplication.sharedPreferences into ConfigStore, once, using the presence of "uuid" as the
 * marker that the copy has been done. Test mode is the one exception: it lives in a static field
 * and is never persisted.
 */
package com.garbedor.hr365.api;

import android.content.Context;

import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.MApplication;

public class AppConfig2 {

    /**
     * 获取保存的键值
     */
    public static String getKey() {
        // Reads the same "keys" entry that setKey writes; sp2db seeds it with "none" when the old
        // preferences have no value.
        return ConfigStore.getConfigValue("keys");
    }


    // 用户是否已经登录
    public static boolean isLogin() {
        return ConfigStore.getBooleanConfigValue("user_is_login");
    }

    /**
     * 更新用户登录状态
     *
     * @param isLogin 是否登录
     */
    public static void setLogin(boolean isLogin) {
        ConfigStore.save("user_is_login", isLogin);
    }

    /**
     * 获取配置版本号
     */
    public static long getConfigVer() {
        // The version counters here and below are plain longs, and sp2db seeds each of them with 0
        // when the old preferences lack it.
        return ConfigStore.getLongConfigValue("config_ver");
    }


    /**
     * 保存配置版本号
     */
    public static void setConfigVer(long ver) {
        ConfigStore.save("config_ver", ver);
    }


    public static String getCustomerServicePhoneNo() {
        return ConfigStore.getConfigValue("customer_service_phone_no");
    }

    /**
     * 保存客服电话
     */
    public static void setCustomerServicePhoneNo(String phoneNo) {
        ConfigStore.save("customer_service_phone_no", phoneNo);
    }


    /**
     * 获取城市配置版本号
     */
    public static long getCityConfigVer() {
        return ConfigStore.getLongConfigValue("city_config_ver");
    }


    /**
     * 保存城市配置版本号
     */
    public static void setCityConfigVer(long ver) {
        ConfigStore.save("city_config_ver", ver);
    }


    public static long getPayConfigVer() {
        return ConfigStore.getLongConfigValue("pay_config_ver");
    }


    public static void setPayConfigVer(long ver) {
        ConfigStore.save("pay_config_ver", ver);
    }

    public static long getOrderConfigVer() {
        return ConfigStore.getLongConfigValue("order_config_ver");
    }


    public static void setOrderConfigVer(long ver) {
        ConfigStore.save("order_config_ver", ver);
    }


    /**
     * Only read here; within this class its value is written only by the sp2db migration.
     */
    public static long getTimestamp() {
        return ConfigStore.getLongConfigValue("timestamp");
    }


    // 唯一标识 uuid
    public static void saveUUID(String uuid) {
        // "uuid" is also the marker sp2db checks, so saving a uuid before sp2db runs makes sp2db
        // skip the whole copy.
        ConfigStore.save("uuid", uuid);
    }

    public static String getUUID() {
        return ConfigStore.getConfigValue("uuid");
    }


    /**
     * 判断是否是第一次使用
     */
    public static boolean isFirstUse() {
        // When migrated by sp2db, a missing old value becomes true, so a fresh install counts as
        // first use.
        return ConfigStore.getBooleanConfigValue("first_use_app");
    }


    /**
     * 保存已经不是第一次使用了
     */
    public static void setIsFirstUse() {
        // Only ever writes false; this class offers no way to set the flag back to true.
        ConfigStore.save("first_use_app", false);
    }

    public static boolean isTestMode() {
        return testMode;
    }

    /**
     * Public and not persisted, so it can be switched directly and resets to false on every
     * process start.
     */
    public static boolean testMode = false;

    // 推送通知是否响铃(未设置时响铃)
    public static boolean isOpenSound() {
        // A missing key counts as on: with no "open_sound" entry the result is true, and only a
        // stored false turns the sound off.
        return !ConfigStore.exist("open_sound") || ConfigStore.getBooleanConfigValue("open_sound");
    }

    public static String getLastVersion() {
        return ConfigStore.getConfigValue("last_version");
    }

    public static void saveLastVersion(Context context) {
        // Stores the version name reported for this context, which getLastVersion later returns.
        String v = AppUtils.getAppVersionName(context);
        ConfigStore.save("last_version", v);
    }


    /**
     * 保存键值
     */
    public static void setKey(String key) {
        ConfigStore.save("keys", key);
    }


    /***
     * 从以前的版本兼容的数据
     */
    public static void sp2db() {
        // sp2db itself saves "uuid" (defaulting to "none"), so after the first run this check
        // fails and later calls do nothing.
        if (!ConfigStore.exist("uuid")) {
            ConfigStore.save("user_is_login",
                    MApplication.sharedPreferences.getBoolean("user_is_login", false));
            ConfigStore.save(
                    "first_use_app",
                    MApplication.sharedPreferences
                            .getBoolean("first_use_app", true));
            ConfigStore.save("customer_service_phone_no",
                    MApplication.sharedPreferences.getString("customer_service_phone_no", ""));
            // The "none" defaults here and for "uuid" make sure both keys are written even when
            // the old preferences never held them.
            ConfigStore.save("keys", MApplication.sharedPreferences.getString("keys", "none"));
            // device_token, device_type and has_ask_question are copied as well, although this
            // class has no accessors for them.
            ConfigStore.save("device_token",
                    MApplication.sharedPreferences.getString("device_token", ""));
            ConfigStore.save("device_type",
                    MApplication.sharedPreferences.getInt("device_type", 0));
            ConfigStore.save("uuid",
                    MApplication.sharedPreferences.getString("uuid", "none"));
            ConfigStore.save("config_ver",
                    MApplication.sharedPreferences.getLong("config_ver", 0));
            ConfigStore.save("city_config_ver",
                    MApplication.sharedPreferences.getLong("city_config_ver", 0));
            ConfigStore.save("pay_config_ver",
                    MApplication.sharedPreferences.getLong("pay_config_ver", 0));
            ConfigStore.save("order_config_ver",
                    MApplication.sharedPreferences.getLong("order_config_ver", 0));
            ConfigStore.save("has_ask_question",
                    MApplication.sharedPreferences.getBoolean("has_ask_question", false));
            ConfigStore.save("timestamp",
                    MApplication.sharedPreferences.getLong("timestamp", 0));
        }
    }


}
