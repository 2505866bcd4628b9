// Stand-in for the Baidu map SDK (a renderer): a point of interest tapped on the map. The stand-in never
// reports taps, so it carries nothing.
package com.baidu.mapapi.map;

public class MapPoi {
}
