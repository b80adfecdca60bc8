// Stand-in for the Baidu map SDK's MapStatusUpdate (not Baidu's code), written for this project:
// a change to apply to the current map status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final LatLng target;   // null: keep the current centre
    final float zoom;      // NaN: keep the current zoom
    final float zoomBy;    // added to the zoom after that

    MapStatusUpdate(LatLng target, float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }
}
