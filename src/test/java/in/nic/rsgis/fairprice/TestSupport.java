package in.nic.rsgis.fairprice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import in.nic.rsgis.fairprice.database.DBManager;
import in.nic.rsgis.fairprice.utility.Utility;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/**
 * The device as the tests set it up: permissions granted, an IMEI, and the API stand-in running
 * around each test of a class that extends this one.
 */
public abstract class TestSupport {

    public static final String IMEI = "356938035643809";

    protected ApiServer server;

    @Before
    public void startDevice() throws Exception {
        server = setUpDevice();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Grants the app's permissions, gives the device its IMEI and starts the API stand-in.
     */
    public static ApiServer setUpDevice() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ApiServer server = new ApiServer();
        server.start();
        return server;
    }

    /**
     * Registers the device's IMEI with the stand-in for a user of tehsil Mohanlalganj.
     */
    public static void register() {
        String body = "{\"state_code\":\"09\",\"district_code\":\"157\",\"tehsil_code\":\"00781\",\"user_name\":\"ravi_kumar\","
                + "\"user_mobile_no\":\"9876543210\",\"mobile_imei\":\"" + IMEI + "\",\"created_date\":\"2026-12-01T10:00:00.000+0530\"}";
        Context context = RuntimeEnvironment.getApplication();
        Utility.getResponse(context.getString(R.string.API_BASE_URL) + context.getString(R.string.API_REGISTRATION_PATH), body);
    }

    /**
     * Registers, then logs in from the splash as the user does; returns the FPShop screen it opens.
     */
    public static FPShop logIn() throws InterruptedException {
        register();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.LoginBtn).performClick();
        waitFor(() -> splash.isFinishing());
        return next(splash, FPShop.class);
    }

    /**
     * GetLocation as FPShop's Next opens it for the first shop listed (Gaon Sabha Ration Store),
     * online or offline.
     */
    public static GetLocation openGetLocation(boolean online) throws Exception {
        FPShop fpShop = logIn();
        fpShop.findViewById(online ? R.id.online_RB : R.id.offline_RB).performClick();
        fpShop.workTypeSpinner.setSelection(1);
        settle();
        fpShop.findViewById(R.id.next_btn).performClick();
        GetLocation getLocation = next(fpShop, GetLocation.class);
        settle();
        return getLocation;
    }

    /**
     * Gives the device's GPS a fix with 5 m accuracy.
     */
    public static void giveFix(double lat, double lng) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        settle();
    }

    /**
     * PointCollection as GetLocation's Submit opens it after a fix at 26.8467, 80.9462.
     */
    public static PointCollection openPointCollection(boolean online) throws Exception {
        GetLocation getLocation = openGetLocation(online);
        giveFix(26.8467, 80.9462);
        getLocation.findViewById(R.id.submit_card).performClick();
        return next(getLocation, PointCollection.class);
    }

    /**
     * Saves a pending record for the shop as PointCollection saves it.
     */
    public static void savePendingRecord(String fpsId, String fpsName, String imei, String captured) throws Exception {
        new DBManager(RuntimeEnvironment.getApplication());
        JSONObject record = new JSONObject();
        record.put("state_code", "09").put("district_code", "157").put("tehsil_code", "00781").put("fps_id", fpsId)
                .put("fps_name", fpsName).put("lattitude", "26.8467").put("lagnitude", "80.9462").put("accuracy", "5.0")
                .put("captured_date_time", captured).put("active", "1").put("authority_mobile_no", "9876543210")
                .put("authority_emei_no", imei).put("remark", "Near the school").put("digital_payment", "Yes");
        assertTrue(DBManager.helper.saveRouteDetails(record.toString(), 1));
    }

    /**
     * Taps Show map on a point details screen and returns the map of the dialog it opens.
     */
    public static GoogleMap showMap(Activity details) throws InterruptedException {
        details.findViewById(R.id.show_map_btn).performClick();
        settle();
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) details.getFragmentManager().findFragmentById(R.id.map_view)).getMapAsync(googleMap -> map[0] = googleMap);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Lets the screen settle, as a user waits for it: half a second of main looper and server calls.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The activity the given one started last, brought up as the system would.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " but was " + intent, intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }
}
