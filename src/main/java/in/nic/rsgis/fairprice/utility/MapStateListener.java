/*
 * The constructor registers a listener on the TouchableMapFragment that calls onMapTouched on a
 * press and onMapReleased on a release. It must be built after the fragment's onCreateView has
 * run, since setTouchListener hands the listener to the wrapper made there.
 */
package in.nic.rsgis.fairprice.utility;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;

/**
 * Passes the map fragment's presses and releases to onMapTouched and onMapReleased.
 */
public abstract class MapStateListener {

    public MapStateListener(GoogleMap map, TouchableMapFragment touchableMapFragment, Activity activity) {
        touchableMapFragment.setTouchListener(new TouchableWrapper.OnTouchListener() {
            @Override
            public void onTouch() {
                onMapTouched();
            }

            @Override
            public void onRelease() {
                onMapReleased();
            }
        });
    }

    public abstract void onMapTouched();

    public abstract void onMapReleased();

    public abstract void onMapUnsettled();

    public abstract void onMapSettled();
}
