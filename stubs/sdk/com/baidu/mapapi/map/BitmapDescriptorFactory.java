// Stand-in for the Baidu map SDK's BitmapDescriptorFactory (not Baidu's code), written for this
// project: makes BitmapDescriptors.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
