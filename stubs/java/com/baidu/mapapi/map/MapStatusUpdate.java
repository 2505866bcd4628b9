// Stand-in for the Baidu map SDK (a renderer): a change of map status, here the new status itself.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

    private final MapStatus mapStatus;

    MapStatusUpdate(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
    }

    MapStatus getMapStatus() {
        return mapStatus;
    }
}
