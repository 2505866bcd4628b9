// Stand-in for the Baidu map SDK (a renderer): the description of something added on the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
