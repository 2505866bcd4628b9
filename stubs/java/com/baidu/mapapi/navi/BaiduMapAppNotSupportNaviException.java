// Stand-in for the Baidu map SDK's navigation hand-off (host app): the map app can't navigate. The stand-in
// never throws it.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {
}
