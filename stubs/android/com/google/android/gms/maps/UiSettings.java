package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' maps: the map's control flags, taken and not drawn.
 */
public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
