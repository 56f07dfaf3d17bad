package com.google.android.gms.location;

/**
 * Stand-in for Google Play services: receives the fixes a FusedLocationProviderClient hands on.
 */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
