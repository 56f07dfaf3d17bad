package in.nic.rsgis.fairprice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;


/**
 * Launch and its permission request, log in, continue.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends TestSupport {


    @Test
    public void launchShowsLoginAndSignupOrContinue() {
        // No IS_LOGIN is stored yet, so the login and signup layout shows and Continue stays
        // hidden.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.varLayout).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.ContinueBtn).getVisibility());

        // commit writes at once, so the flag is there when the second splash is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_CREDENTIALS", Context.MODE_PRIVATE)
                .edit().putBoolean("IS_LOGIN", true).commit();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.varLayout).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ContinueBtn).getVisibility());
    }

    @Test
    public void deniedPermissionsAreSaidToBeRequiredAndNotAskedAgainOnResume() {
        String[] four = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Overrides the grants made by setUpDevice for these four permissions.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(four);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // All four are requested together, in this order.
        assertArrayEquals(four, request.requestedPermissions);

        int[] denied = new int[four.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Robolectric does not answer permission requests, so the denial is delivered by hand.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals("All permissions are required for app to run!", ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        // The same request object means resuming did not ask again.
        assertSame(request, shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void registeredImeiLogsInToItsShops() throws Exception {
        FPShop fpShop = TestSupport.logIn();
        Spinner shops = fpShop.findViewById(R.id.fpshop_type_spiner);
        // Item 1 is the first shop, the one openGetLocation selects.
        assertEquals(3, shops.getAdapter().getCount());
        assertEquals("Gaon Sabha Ration Store", shops.getAdapter().getItem(1));
        // The registered tehsil's name is shown.
        assertEquals("Mohanlalganj", fpShop.subDistName.getText().toString());
    }

    @Test
    public void unknownImeiToastsAndStays() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.LoginBtn).performClick();
        TestSupport.waitFor(() -> "Something Went Wrong!!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(splash.isFinishing());
        // The splash stays open and Login can be tapped again.
        assertTrue(splash.findViewById(R.id.LoginBtn).isEnabled());
    }

    @Test
    public void continueOpensFPShop() throws Exception {
        // logIn stores the session, so this splash shows Continue.
        TestSupport.logIn();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.ContinueBtn).performClick();
        // next fails unless FPShop was the activity started.
        TestSupport.next(splash, FPShop.class);
    }
}
