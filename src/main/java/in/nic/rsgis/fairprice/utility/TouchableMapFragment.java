/*
 * onCreateView returns a TouchableWrapper holding the map view that the parent fragment built, and
 * setTouchListener forwards to that wrapper. The wrapper exists only once onCreateView has run, so
 * setting a listener earlier would use a null field.
 */
package in.nic.rsgis.fairprice.utility;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment whose view is wrapped in a TouchableWrapper, so its touches can be watched.
 */
public class TouchableMapFragment extends SupportMapFragment {

    private TouchableWrapper touchableWrapper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        touchableWrapper = new TouchableWrapper(getActivity());
        touchableWrapper.addView(super.onCreateView(inflater, container, savedInstanceState));
        return touchableWrapper;
    }

    public void setTouchListener(TouchableWrapper.OnTouchListener onTouchListener) {
        touchableWrapper.setTouchListener(onTouchListener);
    }
}
