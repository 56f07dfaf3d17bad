package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services' location entry points, over the platform LocationManager.
 */
public class LocationServices {

    public static final Object API = new Object();

    public static final Settings SettingsApi = new Settings();

    public static final FusedApi FusedLocationApi = new FusedApi();

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static class Settings {
        /**
         * SUCCESS when the GPS provider is on, SETTINGS_CHANGE_UNAVAILABLE when it is off.
         */
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            int statusCode = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE;
            return new PendingResult<>(new LocationSettingsResult(new Status(statusCode)));
        }
    }

    public static class FusedApi {
        /**
         * No listener is ever registered through this API here, so there is nothing to remove; as
         * with Play services, the client must be connected.
         */
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
        }
    }
}
