/*
 * Stand-in for the Naver map SDK (served by no registry): converts between map coordinates and
 * the map view's pixels (Web Mercator, 256 pixels a tile, the camera centre at the view's centre).
 */
package com.naver.maps.map;

import android.graphics.PointF;

import com.naver.maps.geometry.LatLng;

public class Projection {
    private final NaverMap map;

    Projection(NaverMap map) {
        this.map = map;
    }

    private double scale() {
        return 256.0 * Math.pow(2.0, map.getCameraPosition().zoom);
    }

    private static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double y(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    public PointF toScreenLocation(LatLng latLng) {
        LatLng c = map.getCameraPosition().target;
        double s = scale();
        return new PointF((float) (map.width() / 2.0 + (x(latLng.longitude) - x(c.longitude)) * s),
                (float) (map.height() / 2.0 + (y(latLng.latitude) - y(c.latitude)) * s));
    }

    public LatLng fromScreenLocation(PointF point) {
        LatLng c = map.getCameraPosition().target;
        double s = scale();
        double px = x(c.longitude) + (point.x - map.width() / 2.0) / s;
        double py = y(c.latitude) + (point.y - map.height() / 2.0) / s;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py))));
        return new LatLng(latitude, px * 360.0 - 180.0);
    }
}
