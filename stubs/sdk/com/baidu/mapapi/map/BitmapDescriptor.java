// Stand-in for the Baidu map SDK's BitmapDescriptor (not Baidu's code), written for this project:
// an image for the map, kept as a drawable resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
