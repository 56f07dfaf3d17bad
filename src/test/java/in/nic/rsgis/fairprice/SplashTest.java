package in.nic.rsgis.fairprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/**
 * J1 launch, J3 log in, J4 continue.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends TestSupport {


    @Test
    public void launchShowsLoginAndSignupOrContinue() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.varLayout).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.ContinueBtn).getVisibility());

        RuntimeEnvironment.getApplication().getSharedPreferences("USER_CREDENTIALS", Context.MODE_PRIVATE)
                .edit().putBoolean("IS_LOGIN", true).commit();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.varLayout).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ContinueBtn).getVisibility());
    }

    @Test
    public void registeredImeiLogsInToItsShops() throws Exception {
        FPShop fpShop = TestSupport.logIn();
        Spinner shops = fpShop.findViewById(R.id.fpshop_type_spiner);
        assertEquals(3, shops.getAdapter().getCount());
        assertEquals("Gaon Sabha Ration Store", shops.getAdapter().getItem(1));
        assertEquals("Mohanlalganj", fpShop.subDistName.getText().toString());
    }

    @Test
    public void unknownImeiToastsAndStays() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.LoginBtn).performClick();
        TestSupport.waitFor(() -> "Something Went Wrong!!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(splash.isFinishing());
        assertTrue(splash.findViewById(R.id.LoginBtn).isEnabled());
    }

    @Test
    public void continueOpensFPShop() throws Exception {
        TestSupport.logIn();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.ContinueBtn).performClick();
        TestSupport.next(splash, FPShop.class);
    }
}
