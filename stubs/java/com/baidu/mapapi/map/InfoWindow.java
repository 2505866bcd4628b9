// Stand-in for the Baidu map SDK (a renderer): a view shown above a map position, offset by yOffset pixels.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    /**
     * The view, position and offset are all ignored.
     */
    public InfoWindow(View view, LatLng position, int yOffset) {
    }
}
