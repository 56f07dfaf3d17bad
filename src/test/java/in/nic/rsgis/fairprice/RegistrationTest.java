/*
 * Tests sign-up from the splash screen. Each spinner is filled asynchronously from a server
 * response, so select waits for real entries before picking one by its text. In these tests,
 * districtSpinner lists states, blockSpinner districts and GPSpinner tehsils, and each choice
 * reloads the next spinner. Validation reports one missing field at a time, and a bare instance
 * checks how the registration body pads its codes.
 */
package in.nic.rsgis.fairprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;


/**
 * Sign up: states from the server, the state, district and tehsil cascade, the registration
 * and its validation.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends TestSupport {


    /**
     * Pressing sign up finishes the splash screen, and the intent it queued is then used to bring
     * up Registration.
     */
    private Registration openFromSplash() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.SignupBtn).performClick();
        TestSupport.waitFor(() -> splash.isFinishing());
        return TestSupport.next(splash, Registration.class);
    }

    /**
     * Waits until the adapter has more than its placeholder entry, then matches items by equality;
     * if no item matches, it throws an AssertionError that names the item.
     */
    private static void select(Spinner spinner, String item) throws Exception {
        TestSupport.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        TestSupport.settle();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /**
     * Reads the message from the text_status view of the latest dialog.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.text_status)).getText().toString();
    }

    @Test
    public void signUpRegistersTheDevice() throws Exception {
        Registration registration = openFromSplash();
        // Item 0 is a placeholder prompt, not a state.
        assertEquals("Select State", registration.districtSpinner.getAdapter().getItem(0));
        select(registration.districtSpinner, "Uttar Pradesh");
        select(registration.blockSpinner, "Lucknow");
        select(registration.GPSpinner, "Mohanlalganj");
        ((EditText) registration.findViewById(R.id.user_name)).setText("ravi_kumar");
        ((EditText) registration.findViewById(R.id.mobile_no)).setText("9876543210");
        registration.findViewById(R.id.Register).performClick();

        TestSupport.waitFor(() -> registration.isFinishing());
        assertEquals("Registration Successful.", ShadowToast.getTextOfLatestToast());
        TestSupport.next(registration, SplashActivity.class);
    }

    @Test
    public void validationNamesTheFirstMissingField() throws Exception {
        Registration registration = openFromSplash();
        // With nothing chosen, the state check fails first, and only that message is shown.
        registration.findViewById(R.id.Register).performClick();
        assertEquals("Please select your state.", dialogText());

        select(registration.districtSpinner, "Rajasthan");
        select(registration.blockSpinner, "Jaipur");
        select(registration.GPSpinner, "Sanganer");
        ((EditText) registration.findViewById(R.id.user_name)).setText("ravi_kumar");
        // The mobile number is empty, so the 10-digit message appears; no toast and a running
        // screen show that nothing was sent.
        registration.findViewById(R.id.Register).performClick();
        assertEquals("Mobile number must have 10 digits.", dialogText());
        TestSupport.settle();
        assertFalse(registration.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void districtWithoutTehsilsLeavesNoTehsilChosen() throws Exception {
        Registration registration = openFromSplash();
        select(registration.districtSpinner, "Rajasthan");
        select(registration.blockSpinner, "Jaipur");
        select(registration.GPSpinner, "Sanganer");
        // Changing the district after a tehsil was chosen reloads the tehsils, and Ajmer has none;
        // the earlier Sanganer choice must not survive, so Register complains about the tehsil.
        select(registration.blockSpinner, "Ajmer");
        TestSupport.waitFor(() -> registration.GPSpinner.getAdapter().getCount() < 2);
        TestSupport.settle();
        assertEquals("Select Tehsil", registration.GPSpinner.getAdapter().getItem(0));
        ((EditText) registration.findViewById(R.id.user_name)).setText("ravi_kumar");
        ((EditText) registration.findViewById(R.id.mobile_no)).setText("9876543210");
        registration.findViewById(R.id.Register).performClick();
        assertEquals("Please select your tehsil.", dialogText());
    }

    @Test
    public void registrationBodyPadsTheCodes() throws Exception {
        // createRegJson is private and takes six strings, so it is reached through reflection and
        // called on a bare instance outside any lifecycle.
        Method createRegJson = Registration.class.getDeclaredMethod("createRegJson",
                String.class, String.class, String.class, String.class, String.class, String.class);
        createRegJson.setAccessible(true);
        // The codes are zero-padded to widths 2, 3 and 5: "9" becomes "09", "57" becomes "057" and
        // "781" becomes "00781".
        JSONObject body = new JSONObject((String) createRegJson.invoke(new Registration(), "9", "57", "781", "ravi_kumar", "9876543210", "1"));
        assertEquals("09", body.getString("state_code"));
        assertEquals("057", body.getString("district_code"));
        assertEquals("00781", body.getString("tehsil_code"));
    }
}
