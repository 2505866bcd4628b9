/*
 * Acts as a BDLocationListener that copies latitude, longitude, province, city and address from
 * each non-null fix into its own fields. It then hands itself to the LocationResultListener, which
 * reads the values through the getters. Every fix overwrites the fields, which hold 0 and null
 * before the first one arrives.
 */
package com.garbedor.widget.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * Receives location fixes from the Baidu LocationClient, keeps the last one and passes it on to a
 * LocationResultListener.
 */
public class LocationResult implements BDLocationListener {

    public interface LocationResultListener {
        void result(LocationResult locationResult);
    }

    private final LocationResultListener listener;
    private double lat;
    private double lon;
    private String province;
    private String city;
    private String address;

    public LocationResult(LocationResultListener listener) {
        this.listener = listener;
    }

    /** A null fix is ignored. */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) {
            return;
        }
        lat = location.getLatitude();
        lon = location.getLongitude();
        province = location.getProvince();
        city = location.getCity();
        address = location.getAddrStr();
        // The listener gets this same object, so values read from it later reflect whichever fix
        // arrived last.
        if (listener != null) {
            listener.result(this);
        }
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }
}
