package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' maps: a circle on the map.
 */
public class Circle {

    private LatLng center;
    private final double radius;

    public Circle(CircleOptions options) {
        center = options.getCenter();
        radius = options.getRadius();
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
