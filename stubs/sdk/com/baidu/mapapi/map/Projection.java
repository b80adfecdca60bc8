// Stand-in for the Baidu map SDK's Projection (not Baidu's code), written for this project:
// Web Mercator from the map's current centre and zoom to the MapView's pixels.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final BaiduMap map;
    private final View view;

    Projection(BaiduMap map, View view) {
        this.map = map;
        this.view = view;
    }

    public Point toScreenLocation(LatLng latLng) {
        MapStatus status = map.getMapStatus();
        double worldSize = 256 * Math.pow(2, status.zoom);
        double x = worldX(latLng, worldSize) - worldX(status.target, worldSize) + view.getWidth() / 2.0;
        double y = worldY(latLng, worldSize) - worldY(status.target, worldSize) + view.getHeight() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    private static double worldX(LatLng p, double worldSize) {
        return (p.longitude + 180) / 360 * worldSize;
    }

    private static double worldY(LatLng p, double worldSize) {
        // Clamped short of the poles, where the projection goes to infinity.
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
