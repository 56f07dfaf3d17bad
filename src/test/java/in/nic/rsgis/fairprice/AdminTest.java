/*
 * Robolectric tests for the admin side. They cover AdminDashBoard's list, refresh, offline text,
 * back and logout, and AdminPointDetails' approve and reject against the server object inherited
 * from TestSupport. They also cover PointAdapter rebinding and the private grouping in
 * GetSubmittedRoutesAsync. setUp stores a USER_ID before each test, and records reach the server
 * through submit rather than through PointCollection. TestSupport's settle, waitFor and next
 * helpers carry the asynchronous steps between screens.
 */
package in.nic.rsgis.fairprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import in.nic.rsgis.fairprice.action.PointAdapter;
import in.nic.rsgis.fairprice.async.GetSubmittedRoutesAsync;
import in.nic.rsgis.fairprice.model.PointDetails;
import in.nic.rsgis.fairprice.model.RouteDetails;
import in.nic.rsgis.fairprice.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/**
 * Route validation, approve and reject, and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminTest extends TestSupport {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // commit writes synchronously, so the id is in place before any activity reads the file.
        context.getSharedPreferences("USER_CREDENTIALS", Context.MODE_PRIVATE).edit().putString("USER_ID", "9000000001").commit();
    }

    /**
     * Sends a point to the server as UserSubmitTask does.
     */
    private void submit(String fpsId, String captured, String remark) {
        // Uses the same keys that PointCollection.savePoint builds; remark is spliced in raw, so
        // it must hold no quote or backslash.
        String record = "{\"state_code\":\"09\",\"district_code\":\"157\",\"tehsil_code\":\"00781\",\"fps_id\":\"" + fpsId
                + "\",\"fps_name\":\"Shop\",\"lattitude\":\"26.8467\",\"lagnitude\":\"80.9462\",\"accuracy\":\"5.0\","
                + "\"captured_date_time\":\"" + captured + "\",\"active\":\"1\",\"authority_mobile_no\":\"9876543210\","
                + "\"authority_emei_no\":\"" + TestSupport.IMEI + "\",\"remark\":\"" + remark + "\",\"digital_payment\":\"No\"}";
        // The answer is ignored; tests check the record through the dashboard or
        // server.getRecords().
        Utility.getResponse(context.getString(R.string.API_BASE_URL) + context.getString(R.string.API_SAVE_ROUTE_PATH_TEST), record);
    }

    private static AdminDashBoard openDashboard() throws Exception {
        AdminDashBoard dashBoard = Robolectric.buildActivity(AdminDashBoard.class).setup().get();
        TestSupport.settle();
        return dashBoard;
    }

    private static int cards() {
        RecyclerView.Adapter adapter = AdminDashBoard.adminDashboardRV.getAdapter();
        // A list without an adapter counts as 0, so waitFor can poll before loading has finished.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Test
    public void dashboardListsSubmittedPointsAndRefreshes() throws Exception {
        AdminDashBoard dashBoard = openDashboard();
        // With nothing submitted yet, the dashboard shows its empty-list text.
        assertEquals("No submitted points found.", ((TextView) dashBoard.findViewById(R.id.status_txt)).getText().toString());

        submit("FPS-00781-01", "2026-12-17T09:15:00.000+0530", "Near the school");
        submit("FPS-00781-02", "2026-12-17T10:30:05.000+0530", "Closed on Sunday");
        // The refresh button reloads the list; waitFor polls until both submissions appear as
        // cards.
        dashBoard.findViewById(R.id.refresh_fab).performClick();
        TestSupport.waitFor(() -> cards() == 2);
        TestSupport.settle();
        TextView second = AdminDashBoard.adminDashboardRV.getChildAt(1).findViewById(R.id.route_no_txt);
        // The card number follows list position and the bracket holds the capture time as
        // yyyyMMdd_HHmmss, so a 10:30:05 capture ends in _103005.
        assertEquals("Route 2 : (20261217_103005)", second.getText().toString());
        // The same capture, shown on a 12-hour clock with seconds.
        assertEquals("10:30:05 AM", ((TextView) AdminDashBoard.adminDashboardRV.getChildAt(1).findViewById(R.id.time_txt)).getText().toString());

        dashBoard.onBackPressed();
        // Back asks for confirmation first, and the yes button finishes the dashboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        assertTrue(dashBoard.isFinishing());
    }

    @Test
    public void offlineShowsTheConnectionError() throws Exception {
        // Removing the active network makes the connection check fail, so the dashboard shows its
        // offline text instead of a list.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AdminDashBoard dashBoard = openDashboard();
        assertEquals("No internet connection.", ((TextView) dashBoard.findViewById(R.id.status_txt)).getText().toString());
    }

    @Test
    public void approveAndRejectLeaveTheList() throws Exception {
        TestSupport.logIn();
        submit("FPS-00781-01", "2026-12-17T09:15:00.000+0530", "Near the school");
        submit("FPS-00781-02", "2026-12-17T10:30:05.000+0530", "Closed on Sunday");
        AdminDashBoard dashBoard = openDashboard();
        TestSupport.waitFor(() -> cards() == 2);
        TestSupport.settle();
        AdminDashBoard.adminDashboardRV.getChildAt(0).findViewById(R.id.container_card).performClick();
        // next returns the activity that dashBoard started, here the details of the first card.
        AdminPointDetails details = TestSupport.next(dashBoard, AdminPointDetails.class);
        assertEquals("Ram Kumar Fair Price Shop", ((TextView) details.findViewById(R.id.work_type_txt)).getText().toString());
        RecyclerView points = details.findViewById(R.id.point_recycler_view);
        assertEquals("Near the school", ((TextView) points.getChildAt(0).findViewById(R.id.remark_txt)).getText().toString());

        GoogleMap map = TestSupport.showMap(details);
        // One submitted point gives one marker and one polyline.
        assertEquals(1, map.getMarkers().size());
        assertEquals(1, map.getPolylines().size());

        details.findViewById(R.id.approve_btn).performClick();
        TestSupport.waitFor(() -> details.isFinishing());
        assertEquals("Submitted successfully.", ShadowToast.getTextOfLatestToast());
        // Records are indexed in submission order, so get(0) is the first shop's point.
        assertEquals("approved", server.getRecords().get(0).get("approval").getAsString());
        dashBoard = TestSupport.next(details, AdminDashBoard.class);
        // After approval the details screen leads to a new dashboard, which lists one card fewer.
        TestSupport.waitFor(() -> cards() == 1);
        TestSupport.settle();

        AdminDashBoard.adminDashboardRV.getChildAt(0).findViewById(R.id.container_card).performClick();
        AdminPointDetails second = TestSupport.next(dashBoard, AdminPointDetails.class);
        // Rejecting opens a remark dialog, and its text reaches the server as approval_remark.
        second.findViewById(R.id.reject_btn).performClick();
        Dialog remarkDialog = ShadowDialog.getLatestDialog();
        ((EditText) remarkDialog.findViewById(R.id.remark_et)).setText("Wrong shop");
        remarkDialog.findViewById(R.id.submit_btn).performClick();
        TestSupport.waitFor(() -> second.isFinishing());
        assertEquals("rejected", server.getRecords().get(1).get("approval").getAsString());
        assertEquals("Wrong shop", server.getRecords().get(1).get("approval_remark").getAsString());
    }

    @Test
    public void recycledPointRowShowsNoEarlierDateOrRemark() throws Exception {
        PointDetails first = new PointDetails();
        first.setTimestamp("20261217_091500");
        // The comment is stored URL-encoded and the adapter shows it decoded.
        first.setComment("Near%20the%20school");
        // The second point is empty, with a null timestamp and comment.
        PointAdapter adapter = new PointAdapter(context, Arrays.asList(first, new PointDetails()), "R1");
        PointAdapter.MyViewHolder holder = adapter.onCreateViewHolder(openDashboard().findViewById(R.id.recycler_view), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("09:15:00 AM", holder.timeTxt.getText().toString());
        assertEquals("Near the school", holder.remarkTxt.getText().toString());
        // Rebinding the same holder to the empty point must clear date, time and remark rather
        // than keep the first point's text.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", holder.dateTxt.getText().toString());
        assertEquals("", holder.timeTxt.getText().toString());
        assertEquals("", holder.remarkTxt.getText().toString());
    }

    @Test
    public void logoutClearsBothPreferenceFilesAndOpensTheSplash() throws Exception {
        // MY_DETAILS is seeded so the test can see logout empty it as well.
        context.getSharedPreferences("MY_DETAILS", Context.MODE_PRIVATE).edit().putString("ROUTE_ID", "R1").commit();
        AdminDashBoard dashBoard = openDashboard();
        dashBoard.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertTrue(context.getSharedPreferences("USER_CREDENTIALS", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(context.getSharedPreferences("MY_DETAILS", Context.MODE_PRIVATE).getAll().isEmpty());
        TestSupport.next(dashBoard, SplashActivity.class);
    }

    @Test
    public void interleavedRowsGroupByRouteInOrder() throws Exception {
        List<RouteDetails> rows = new ArrayList<>();
        // Rows arrive interleaved as R1, R2, R1, one point per server row.
        for (String[] row : new String[][]{{"R1", "p1"}, {"R2", "p2"}, {"R1", "p3"}}) {
            PointDetails point = new PointDetails();
            point.setComment(row[1]);
            RouteDetails details = new RouteDetails();
            details.setRouteID(row[0]);
            details.setPointDetailsList(Arrays.asList(point));
            rows.add(details);
        }
        // The grouping method is private, so it is reached by reflection.
        Method group = GetSubmittedRoutesAsync.class.getDeclaredMethod("getFilteredRouteDetails", List.class);
        group.setAccessible(true);
        // Only the grouping is called, so the constructor's other arguments are null.
        List<RouteDetails> routes = (List<RouteDetails>) group.invoke(new GetSubmittedRoutesAsync(context, null, null, null), rows);
        // Routes keep first-seen order and each keeps its points in row order, so R1 collects p1
        // then p3.
        assertEquals(2, routes.size());
        assertEquals("R1", routes.get(0).getRouteID());
        assertEquals("p1", routes.get(0).getPointDetailsList().get(0).getComment());
        assertEquals("p3", routes.get(0).getPointDetailsList().get(1).getComment());
        assertEquals("p2", routes.get(1).getPointDetailsList().get(0).getComment());
    }
}
