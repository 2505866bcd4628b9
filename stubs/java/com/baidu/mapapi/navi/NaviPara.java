// Stand-in for the Baidu map SDK's navigation hand-off (host app): the route the app asks the map app for.
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviPara {

    public LatLng startPoint;
    public String startName;
    public LatLng endPoint;
    public String endName;
}
