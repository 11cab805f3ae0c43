/*
 * Stand-in for the Naver map SDK (served by no registry): the map of a MapView, with its camera,
 * its projection and the listeners told when the camera has moved.
 */
package com.naver.maps.map;

import com.naver.maps.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class NaverMap {
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final MapView view;
    private CameraPosition camera = new CameraPosition(new LatLng(37.5666, 126.9784), 14.0);
    private final List<OnCameraIdleListener> idleListeners = new ArrayList<>();

    NaverMap(MapView view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, camera.zoom);
        view.layoutMarkers();
        for (OnCameraIdleListener listener : new ArrayList<>(idleListeners)) {
            listener.onCameraIdle();
        }
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListeners.add(listener);
    }

    public MapView getMapView() {
        return view;
    }

    int width() {
        return view.getWidth() > 0 ? view.getWidth() : 1080;
    }

    int height() {
        return view.getHeight() > 0 ? view.getHeight() : 1080;
    }
}
