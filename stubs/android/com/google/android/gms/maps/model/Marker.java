package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' maps: a marker on the map.
 */
public class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    /**
     * The markers here carry no title, so there is no info window to show.
     */
    public void showInfoWindow() {
    }
}
