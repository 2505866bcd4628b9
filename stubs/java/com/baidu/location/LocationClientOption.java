// Stand-in for the Baidu location SDK (a device): the options an app sets on a LocationClient. The stand-in
// keeps them and does not act on them.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /**
         * Only Battery_Saving is defined here; the SDK's enum has further modes.
         */
        Battery_Saving
    }

    private LocationMode locationMode;
    private String coorType;
    private int scanSpan;
    private boolean needAddress;

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
