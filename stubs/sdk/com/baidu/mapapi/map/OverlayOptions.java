// Stand-in for the Baidu map SDK's OverlayOptions (not Baidu's code), written for this project:
// base class of the descriptions passed to BaiduMap.addOverlay().
package com.baidu.mapapi.map;

public class OverlayOptions {
    OverlayOptions() {
    }
}
