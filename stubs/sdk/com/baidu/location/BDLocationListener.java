// Stand-in for the Baidu location SDK's BDLocationListener (not Baidu's code), written for this
// project: receives the fixes of a LocationClient.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
