/*
 * Robolectric tests for the shop-selection screen reached through TestSupport.logIn. Its header
 * shows the registered user's area, and Next refuses to continue until a shop is chosen. The
 * drawer opens DashBoard, and Exit leaves only after a confirmation.
 */
package in.nic.rsgis.fairprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * Choose shop: the user's area and shops, the shop check, Next, the drawer and Exit.
 */
@RunWith(RobolectricTestRunner.class)
public class FPShopTest extends TestSupport {


    @Test
    public void nextNeedsAShopThenOpensGetLocationWithIt() throws Exception {
        FPShop fpShop = TestSupport.logIn();
        assertEquals("Welcome,\nravi_kumar", fpShop.userTxt.getText().toString());
        assertEquals("Uttar Pradesh", fpShop.stateName.getText().toString());
        assertEquals("Lucknow", fpShop.districtName.getText().toString());

        // With no shop selected, Next shows the error dialog instead of starting an activity.
        fpShop.findViewById(R.id.next_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please select a Fair Price Shop.", ((TextView) dialog.findViewById(R.id.text_status)).getText().toString());

        // settle lets the spinner's selection listener run before Next reads the choice; the
        // chosen shop's name and sub-district travel as intent extras.
        fpShop.workTypeSpinner.setSelection(2);
        TestSupport.settle();
        fpShop.findViewById(R.id.next_btn).performClick();
        // peek leaves the intent queued so that TestSupport.next can still consume it.
        Intent intent = shadowOf(fpShop).peekNextStartedActivity();
        assertEquals("Ram Kumar Fair Price Shop", intent.getStringExtra("FPShop"));
        assertEquals("Mohanlalganj", intent.getStringExtra("subDistrict"));
        TestSupport.next(fpShop, GetLocation.class);
    }

    @Test
    public void drawerOpensDashboardAndExitAsksFirst() throws Exception {
        FPShop fpShop = TestSupport.logIn();
        ListView drawer = fpShop.findViewById(R.id.left_drawer);
        // Drawer entry 2 opens DashBoard.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        TestSupport.next(fpShop, DashBoard.class);

        // Logs in again, since the first screen has already been left.
        fpShop = TestSupport.logIn();
        fpShop.findViewById(R.id.exit_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only the yes button of the confirmation finishes the screen.
        dialog.findViewById(R.id.yes_btn).performClick();
        assertTrue(fpShop.isFinishing());
    }
}
