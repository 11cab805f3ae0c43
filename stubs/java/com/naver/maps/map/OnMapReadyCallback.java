/*
 * Stand-in for the Naver map SDK (served by no registry): told when a MapView's map is ready.
 */
package com.naver.maps.map;

public interface OnMapReadyCallback {
    void onMapReady(NaverMap naverMap);
}
