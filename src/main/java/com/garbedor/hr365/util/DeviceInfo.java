/*
 * Reads identifiers, the network operator, build fields and screen size through the given context.
 * Telephony and Wi-Fi lookups are wrapped so that a thrown exception, such as a missing
 * permission, becomes "". The other calls pass the system's value through unchanged.
 */
package com.garbedor.hr365.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息。读不到的值(没有权限或没有该硬件)返回 ""。
 */
public class DeviceInfo {

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * Looked up anew on each call rather than cached.
     */
    private TelephonyManager getTelephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getSubscriberId() {
        try {
            return getTelephony().getSubscriberId();
        } catch (Exception e) {
            return "";
        }
    }

    public String getDeviceId() {
        try {
            return getTelephony().getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    public String getNetworkOperatorName() {
        try {
            return getTelephony().getNetworkOperatorName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Read straight from secure settings, with no catch around it.
     */
    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getLocalMacAddress() {
        try {
            // The Wi-Fi service is taken from the application context rather than the one passed
            // in.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null manager or null connection info throws inside the try and so yields "".
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Pixel size from the context's current resources, so it reflects the orientation at the time
     * of the call.
     */
    public int getDisplayWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getDisplayHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
