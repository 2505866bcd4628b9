package com.garbedor.hr365.entity;

import android.content.Context;
import android.text.TextUtils;

import com.commons.support.json.JsonUtils;
import com.commons.support.db.config.ConfigStore;

import java.io.Serializable;
import java.util.List;

/**
 * 小红点类
 */
public class RedDot implements Serializable {
    public static final String KEY = "redDots";
    public static final String TARGET_TAB_ORDER = "msgOrder";
    public static final String TARGET_TAB_MY = "msgMy";
    public static final String TARGET_MSG_CENTER_NOTIFY = "msgAnnouncement";
    public static final String TARGET_MSG_CENTER_CUSTOMER_SERVICE = "msgCustomerService";
    public static final String TARGET_MSG_CENTER_MSG = "msgMessage";
    public static final String TARGET_MSG_LUCK_MONEY = "msgRedPackage";
    public static final String TARGET_OTHER_ORDER_LIST = "msgOtherOrderList";
    public static final String TARGET_MY_ORDER_LIST = "msgMyOrderList";
    public static final String TARGET_TAB_NEWS = "msgNews";
    public static final String TARGET_TAB_MY_UPDATE = "msgMyUpdata";

    private int count;
    private String target;

    public static final String TARGET_TAB_FAQ = "";
    public static final String TARGET_TAB_MY_QUESTION = "msgMyQuestion";

    private int value;

    /**
     * 判断是否有某种的小红点
     * @param target 判断的类型
     */
    public static boolean hasRedDot(String target) {
        List<RedDot> redDots = ConfigStore.getListConfigData(KEY, RedDot.class);
        if(redDots != null) {
            for (RedDot dot: redDots) {
                if(target.equals(dot.getTarget()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Same as hasRedDot(target); the context is not needed.
     */
    public static boolean hasRedDot(String target, Context context) {
        return hasRedDot(target);
    }

    public static void saveRedDots(List<RedDot> redDots) {
        ConfigStore.saveObjConfigData(KEY, redDots);
    }

    public static void setHasReadRedDot(String Target) {
        List<RedDot> redDots = null;
        String dots = ConfigStore.getConfigValue(KEY);
        if(!TextUtils.isEmpty(dots)) {
            redDots = JsonUtils.parseArray(dots, RedDot.class);
        }

        if (redDots != null) {
            for (RedDot dot: redDots) {
                if(Target.equals(dot.getTarget())) {
                    redDots.remove(dot);
                    ConfigStore.saveObjConfigData(KEY, redDots);
                    break;
                }
            }
        }
    }

    /**
     * Same as setHasReadRedDot(target); the context is not needed.
     */
    public static void setHasReadRedDot(String target, Context context) {
        setHasReadRedDot(target);
    }

    public int getCount() {
        return count;
    }

    public String getTarget() {
        return target;
    }

    public int getValue() {
        return value;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
