/*
 * Stand-in for the Naver map SDK (served by no registry): a view that hands its map to a callback
 * and shows each marker as a child view at the marker's projected position. It draws no tiles,
 * so the lifecycle calls that its host activity forwards have nothing to start or release.
 */
package com.naver.maps.map;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.naver.maps.map.overlay.Marker;

public class MapView extends FrameLayout {
    private final NaverMap map = new NaverMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /** Places each marker's view at its position on the map. */
    public void layoutMarkers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof Marker) {
                PointF p = map.getProjection().toScreenLocation(((Marker) child.getTag()).getPosition());
                child.setX(p.x);
                child.setY(p.y);
            }
        }
    }
}
