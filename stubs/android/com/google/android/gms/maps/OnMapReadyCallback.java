package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' maps: told when a map fragment's map can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
