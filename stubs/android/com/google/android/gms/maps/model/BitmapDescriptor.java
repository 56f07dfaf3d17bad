package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' maps: a marker's image, which is not drawn.
 */
public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
