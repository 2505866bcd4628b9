// Stand-in for the Baidu map SDK (a renderer): an icon for the map.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
