/*
 * Converts BD-09 to GCJ-02 by shifting the point, correcting its polar radius and angle, and
 * projecting it back to x and y.
 */
package com.garbedor.hr365.util;

/**
 * 坐标转换
 */
public class CoordinateConverter {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * 百度坐标(BD-09)转火星坐标(GCJ-02), 返回 "经度;纬度"
     */
    public static String bd09Togcj02(double lon, double lat) {
        double x = lon - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        // The doubles are joined with their default string form, with no rounding.
        return (z * Math.cos(theta)) + ";" + (z * Math.sin(theta));
    }
}
