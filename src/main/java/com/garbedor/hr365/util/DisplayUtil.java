/*
 * Adds static helpers for display metrics and for checking lists. Instance methods such as display
 * width and height come from DeviceInfo.
 */
package com.garbedor.hr365.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * 屏幕尺寸(宽度见 DeviceInfo)和列表判断
 */
public class DisplayUtil extends DeviceInfo {

    public DisplayUtil(Context context) {
        super(context);
    }

    public static DisplayMetrics getDisplayManager(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * 列表不为空且有数据
     */
    public static boolean listIsOk(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
