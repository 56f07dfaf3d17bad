package com.google.android.gms.location;

/**
 * Stand-in for Google Play services: a settings check, which here looks only at the GPS provider,
 * whatever requests it is about.
 */
public class LocationSettingsRequest {

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
