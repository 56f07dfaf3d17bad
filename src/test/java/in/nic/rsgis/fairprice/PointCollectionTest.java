/*
 * Tests the final save screen in both modes, each opened with TestSupport.openPointCollection.
 * Online, a save posts one record, whose fields are checked key by key against the values gathered
 * on the earlier screens, and no pending row is left. Offline, a save first needs an answer on
 * digital payment, then opens DashBoard showing the point as pending, and the server receives
 * nothing.
 */
package in.nic.rsgis.fairprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import in.nic.rsgis.fairprice.database.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * Record the point: online it reaches the server at once (through UserSubmitTask's key
 * mapping) and is synced; offline it stays pending on the DashBoard.
 */
@RunWith(RobolectricTestRunner.class)
public class PointCollectionTest extends TestSupport {


    @Test
    public void onlinePointReachesTheServerAndIsSynced() throws Exception {
        PointCollection pointCollection = TestSupport.openPointCollection(true);
        assertEquals("Gaon Sabha Ration Store", ((TextView) pointCollection.findViewById(R.id.work_type_txt)).getText().toString());
        ((EditText) pointCollection.findViewById(R.id.remark_et)).setText("Opens at 9");
        // The payment answer is required, and the yes button is sent as "Yes".
        pointCollection.findViewById(R.id.payment_yes_RB).performClick();
        pointCollection.findViewById(R.id.save_btn).performClick();

        // The post runs in the background and the screen finishes only afterwards, so the test
        // waits on isFinishing.
        TestSupport.waitFor(() -> pointCollection.isFinishing());
        assertEquals("Submitted Successfully", ShadowToast.getTextOfLatestToast());
        TestSupport.next(pointCollection, SplashActivity.class);
        assertEquals(1, server.getRecords().size());
        JsonObject record = server.getRecords().get(0);
        // Codes keep their leading zeros ("09", "00781") and are compared as strings; the accuracy
        // too is sent as the string "5.0".
        assertEquals("09", record.get("state_code").getAsString());
        assertEquals("157", record.get("district_code").getAsString());
        assertEquals("00781", record.get("tehsil_code").getAsString());
        assertEquals("FPS-00781-02", record.get("fps_id").getAsString());
        assertEquals("Gaon Sabha Ration Store", record.get("fps_name").getAsString());
        assertEquals(26.8467, record.get("lattitude").getAsDouble(), 1e-5);
        assertEquals(80.9462, record.get("lagnitude").getAsDouble(), 1e-5);
        assertEquals("5.0", record.get("accuracy").getAsString());
        assertEquals("9876543210", record.get("authority_mobile_no").getAsString());
        assertEquals(TestSupport.IMEI, record.get("authority_emei_no").getAsString());
        assertEquals("Opens at 9", record.get("remark").getAsString());
        assertEquals("Yes", record.get("digital_payment").getAsString());
        // After a successful online save no pending row remains for this device.
        assertTrue(DBManager.helper.getAllRouteID(1, 0, TestSupport.IMEI).isEmpty());
    }

    @Test
    public void offlinePointNeedsAPaymentAnswerAndStaysPending() throws Exception {
        PointCollection pointCollection = TestSupport.openPointCollection(false);
        // With no payment answer, Save shows the dialog and stays on the screen.
        pointCollection.findViewById(R.id.save_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please say whether the shop takes digital payment.", ((TextView) dialog.findViewById(R.id.text_status)).getText().toString());

        pointCollection.findViewById(R.id.payment_no_RB).performClick();
        pointCollection.findViewById(R.id.save_btn).performClick();
        // An offline save opens DashBoard with a single pending card, numbered from 1.
        DashBoard dashBoard = TestSupport.next(pointCollection, DashBoard.class);
        RecyclerView list = dashBoard.findViewById(R.id.dashboard_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("FPS Point 1 : (Gaon Sabha Ration Store)",
                ((TextView) list.getChildAt(0).findViewById(R.id.route_no_txt)).getText().toString());
        assertTrue(server.getRecords().isEmpty());
    }
}
