package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' maps: a marker to add. Its icon is taken and not drawn.
 */
public class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
