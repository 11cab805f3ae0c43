/*
 * Stand-in for the Naver map SDK (served by no registry): a marker, shown as a child view of the
 * map's MapView at its position.
 */
package com.naver.maps.map.overlay;

import android.widget.ImageView;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.NaverMap;

public class Marker {
    private LatLng position;
    private OverlayImage icon;
    private ImageView view;

    public void setPosition(LatLng position) {
        this.position = position;
        if (view != null) {
            ((com.naver.maps.map.MapView) view.getParent()).layoutMarkers();
        }
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(OverlayImage icon) {
        this.icon = icon;
        if (view != null) {
            view.setImageBitmap(icon.bitmap);
        }
    }

    public void setMap(NaverMap map) {
        if (view == null) {
            view = new ImageView(map.getMapView().getContext());
            view.setTag(this);
            if (icon != null) {
                view.setImageBitmap(icon.bitmap);
            }
            map.getMapView().addView(view);
        }
        map.getMapView().layoutMarkers();
    }
}
