// Stand-in for the Baidu map SDK (a renderer): the map's gesture settings, taken and not acted on.
package com.baidu.mapapi.map;

public class UiSettings {

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
