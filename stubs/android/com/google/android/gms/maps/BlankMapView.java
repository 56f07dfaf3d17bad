package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' map view: a plain blank view (no tiles are drawn) that
 * holds the map, answers getMapAsync once it is attached, and moves the camera when dragged.
 */
class BlankMapView extends View {

    private final GoogleMap map = new GoogleMap();
    private float lastX, lastY;

    BlankMapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE3));
    }

    void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /**
     * Dragging by one pixel moves the camera by the ground one pixel covers at the camera's zoom.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            LatLng target = map.getCameraPosition().target;
            double metersPerPixel = 156543.03392 * Math.cos(Math.toRadians(target.latitude)) / Math.pow(2, map.getCameraPosition().zoom);
            double latitude = target.latitude + (event.getY() - lastY) * metersPerPixel / 111320.0;
            double longitude = target.longitude - (event.getX() - lastX) * metersPerPixel / (111320.0 * Math.cos(Math.toRadians(target.latitude)));
            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /**
     * What a map fragment hands its callers: callbacks wait here until the fragment's view exists.
     */
    static class Holder {

        private BlankMapView view;
        private final List<OnMapReadyCallback> waiting = new ArrayList<>();

        View createView(Context context) {
            view = new BlankMapView(context);
            for (OnMapReadyCallback callback : waiting) {
                view.getMapAsync(callback);
            }
            waiting.clear();
            return view;
        }

        void getMapAsync(OnMapReadyCallback callback) {
            if (view != null) {
                view.getMapAsync(callback);
            } else {
                waiting.add(callback);
            }
        }
    }
}
