// Stand-in for the Baidu map SDK's navigation hand-off (host app): records the route request instead of
// opening the map app; a test reads it with getLastRequest().
package com.baidu.mapapi.navi;

import android.content.Context;

public class BaiduMapNavigation {

    private static NaviPara lastRequest;

    public static void openBaiduMapNavi(NaviPara para, Context context) throws BaiduMapAppNotSupportNaviException {
        // Overwrites any earlier request, so getLastRequest sees only the latest.
        lastRequest = para;
    }

    public static NaviPara getLastRequest() {
        return lastRequest;
    }
}
