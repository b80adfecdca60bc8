// Stand-in for the Baidu map SDK's Overlay (not Baidu's code), written for this project:
// base class of the things drawn on the map.
package com.baidu.mapapi.map;

public class Overlay {
    Overlay() {
    }
}
