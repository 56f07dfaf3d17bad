/*
 * Robolectric tests for location capture. TestSupport.openGetLocation opens the screen online or
 * offline, and TestSupport.giveFix feeds a fix to the device's LocationManager. Online, the map
 * draws a 100 m circle round the fix, and Submit sends the camera centre only while it stays
 * inside that circle. Offline, the marker is hidden and Submit sends the raw fix with its
 * accuracy, turning Wi-Fi on first if no fix exists yet. Map state is read through the
 * TouchableMapFragment, and touches come from drag; the last test pins the distance rule at its
 * boundary.
 */
package in.nic.rsgis.fairprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import in.nic.rsgis.fairprice.utility.DistanceCalculator;
import in.nic.rsgis.fairprice.utility.TouchableMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * Capture location, online and offline, with fixes given to the device's LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class GetLocationTest extends TestSupport {


    /**
     * getMapAsync delivers its callback through the main looper, so the looper is idled before the
     * one-element array, written by the lambda, is read.
     */
    private static GoogleMap map(GetLocation getLocation) {
        final GoogleMap[] map = new GoogleMap[1];
        TouchableMapFragment fragment = (TouchableMapFragment) getLocation.getSupportFragmentManager().findFragmentById(R.id.mapView);
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return map[0];
    }

    /**
     * Sends down, move and up at one x with y shifted by dy, so the touchable map sees a single
     * vertical drag and pans the camera.
     */
    private static void drag(View view, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
    }

    @Test
    public void onlineSubmitsTheCameraCentreWithinRange() throws Exception {
        GetLocation getLocation = TestSupport.openGetLocation(true);
        // Before any fix, Submit only shows an error toast.
        getLocation.findViewById(R.id.submit_card).performClick();
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());

        TestSupport.giveFix(26.8467, 80.9462);
        GoogleMap map = map(getLocation);
        assertEquals(1, map.getCircles().size());
        // The circle's 100 m radius is the same range the distance check uses.
        assertEquals(100.0, map.getCircles().get(0).getRadius(), 0);
        assertEquals(26.8467, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals("26.8467", ((TextView) getLocation.findViewById(R.id.lat_txt)).getText().toString());
        assertEquals("5.0 meters", ((TextView) getLocation.findViewById(R.id.accuracy_txt)).getText().toString());
        assertTrue(((TextView) getLocation.findViewById(R.id.location_txt)).getText().toString().startsWith("Lat: 26.8467"));

        // A 300-pixel drag carries the camera centre more than 100 m from the fix, so the status
        // turns to out of range and Submit refuses with a toast.
        drag(getLocation.findViewById(R.id.mapView), 300);
        TestSupport.settle();
        assertTrue(((TextView) getLocation.findViewById(R.id.location_txt)).getText().toString().startsWith("Out of range!"));
        getLocation.findViewById(R.id.submit_card).performClick();
        assertEquals("Out of range!", ShadowToast.getTextOfLatestToast());

        // Dragging back 250 leaves a net 50 pixels, with the centre north of the fix but in range;
        // the submitted Lat is that camera latitude, not the fix.
        drag(getLocation.findViewById(R.id.mapView), -250);
        TestSupport.settle();
        double cameraLat = map.getCameraPosition().target.latitude;
        assertTrue(cameraLat > 26.8467);
        getLocation.findViewById(R.id.submit_card).performClick();
        Intent intent = shadowOf(getLocation).peekNextStartedActivity();
        assertEquals(PointCollection.class.getName(), intent.getComponent().getClassName());
        assertEquals(cameraLat, intent.getDoubleExtra("Lat", 0), 1e-5);
        assertEquals("Gaon Sabha Ration Store", intent.getStringExtra("FPShop"));
    }

    @Test
    public void offlineSubmitsTheRawFixAndTurnsWifiOnWithoutOne() throws Exception {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so the later assertion shows that Submit without a fix turned it on.
        wifiManager.setWifiEnabled(false);
        GetLocation getLocation = TestSupport.openGetLocation(false);
        // The centre marker is hidden offline because the raw fix is submitted, not the camera
        // position.
        assertEquals(View.GONE, getLocation.findViewById(R.id.marker).getVisibility());
        getLocation.findViewById(R.id.submit_card).performClick();
        assertTrue(wifiManager.isWifiEnabled());
        assertEquals("Please Wait...", ShadowToast.getTextOfLatestToast());

        TestSupport.giveFix(26.8467, 80.9462);
        getLocation.findViewById(R.id.submit_card).performClick();
        Intent intent = shadowOf(getLocation).peekNextStartedActivity();
        assertEquals(PointCollection.class.getName(), intent.getComponent().getClassName());
        assertEquals(80.9462, intent.getDoubleExtra("Lng", 0), 0);
        assertEquals(5f, intent.getFloatExtra("Accuracy", 0), 0);
    }

    /**
     * GetLocation as FPShop's Next starts it online, before the system brings it up.
     */
    private static ActivityController<GetLocation> startedFromFPShop() throws Exception {
        // Returns a controller built from the intent FPShop really sent, not yet created, so each
        // test can drive the lifecycle step by step.
        FPShop fpShop = TestSupport.logIn();
        fpShop.workTypeSpinner.setSelection(1);
        TestSupport.settle();
        fpShop.findViewById(R.id.next_btn).performClick();
        return Robolectric.buildActivity(GetLocation.class, shadowOf(fpShop).getNextStartedActivity());
    }

    @Test
    public void pauseBeforeConnectingAndFixBeforeTheMapAreHandled() throws Exception {
        // Pausing before the location client has connected must not finish the activity.
        assertFalse(startedFromFPShop().create().start().resume().pause().get().isFinishing());

        // The first fix arrives after start, before resume and before the map exists; the text
        // fields still update, and a later fix reaches the map with one circle, not two.
        ActivityController<GetLocation> controller = startedFromFPShop().create().start();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TestSupport.giveFix(26.8467, 80.9462);
        assertEquals("26.8467", ((TextView) controller.get().findViewById(R.id.lat_txt)).getText().toString());
        controller.resume().visible();
        TestSupport.giveFix(26.8468, 80.9462);
        GoogleMap map = map(controller.get());
        assertEquals(1, map.getCircles().size());
        assertEquals(26.8468, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void backAsksThenReturnsToFPShop() throws Exception {
        GetLocation getLocation = TestSupport.openGetLocation(true);
        // Back shows a confirmation: No keeps the screen, and Yes returns to FPShop.
        getLocation.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.no_btn).performClick();
        assertFalse(getLocation.isFinishing());
        getLocation.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        TestSupport.next(getLocation, FPShop.class);
    }

    @Test
    public void rangeEndsAtOneHundredMetres() {
        // Degrees of latitude in 100 m: one degree is 3958.75 miles × 1609 m × π / 180 ≈ 111,171
        // m, so 100 m ≈ 0.0008995°.
        double hundredMetres = 100 / (3958.75 * 1609 * Math.PI / 180);
        // A point 0.1% inside the limit passes and one 0.1% outside fails, which pins the limit to
        // 100 m under this formula.
        assertTrue(DistanceCalculator.getDistanceStatusFrom2LatLng(26.0, 80.0, 26.0 + hundredMetres * 0.999, 80.0, 100.0));
        assertFalse(DistanceCalculator.getDistanceStatusFrom2LatLng(26.0, 80.0, 26.0 + hundredMetres * 1.001, 80.0, 100.0));
    }
}
