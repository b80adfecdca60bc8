// Stand-in for the Baidu location SDK's BDLocation (not Baidu's code), written for this project:
// a location fix read from the host. No reverse geocoding, so city and address are null.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final double latitude;
    private final double longitude;

    BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }
}
