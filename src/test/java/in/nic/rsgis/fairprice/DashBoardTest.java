/*
 * Robolectric tests for the pending-points dashboard, the UploadOffline service and the local
 * route table. Before each test, setUp stores this device's identifier and saves two unsynced
 * points. The fake server held in the inherited server field collects every record it receives,
 * and the assertions count those records. Uploads run off the main thread, so tests poll with
 * TestSupport.waitFor and TestSupport.settle before they check the server or the database. The
 * last two tests call DBManager.helper directly to pin the query rules the screens depend on: rows
 * are filtered by device and by sync flag.
 */
package in.nic.rsgis.fairprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.sun.net.httpserver.HttpServer;

import in.nic.rsgis.fairprice.action.DashboardAdapter;
import in.nic.rsgis.fairprice.database.DBManager;
import in.nic.rsgis.fairprice.model.RouteDetails;
import in.nic.rsgis.fairprice.utility.UploadOffline;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;


/**
 * Pending points, auto upload, point details, and the SAMPLE table rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DashBoardTest extends TestSupport {

    /**
     * A second device identifier, used to show that another device's pending rows are not listed
     * for this one.
     */
    private static final String OTHER_IMEI = "490154203237518";

    /**
     * Robolectric's application context; the preferences write and the connectivity broadcast both
     * go through it.
     */
    private Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // commit writes synchronously, so the identifier is stored before any activity under test
        // is built.
        context.getSharedPreferences("USER_CREDENTIALS", Context.MODE_PRIVATE).edit().putString("IMEI", TestSupport.IMEI).commit();
        // Rows come back in insertion order, so card 0 is the -01 point and card 1 is the -02
        // point, which the click tests rely on; both timestamps use the +0530 offset form.
        TestSupport.savePendingRecord("FPS-00781-01", "Ram Kumar Fair Price Shop", TestSupport.IMEI, "2026-12-17T09:15:00.000+0530");
        TestSupport.savePendingRecord("FPS-00781-02", "Gaon Sabha Ration Store", TestSupport.IMEI, "2026-12-17T10:30:00.000+0530");
    }

    private static RecyclerView list(DashBoard dashBoard) {
        return dashBoard.findViewById(R.id.dashboard_recycler_view);
    }

    @Test
    public void uploadSendsOnePointAndMarksItSynced() throws Exception {
        DashBoard dashBoard = Robolectric.buildActivity(DashBoard.class).setup().get();
        assertEquals(2, list(dashBoard).getAdapter().getItemCount());
        // Only the second card's upload button is clicked, so only FPS-00781-02 should reach the
        // server.
        list(dashBoard).getChildAt(1).findViewById(R.id.upload_btn).performClick();

        // The upload finishes asynchronously and the dashboard then finishes itself; waiting on
        // isFinishing keeps the checks from running before the request arrives.
        TestSupport.waitFor(() -> dashBoard.isFinishing());
        assertEquals(1, server.getRecords().size());
        assertEquals("FPS-00781-02", server.getRecords().get(0).get("fps_id").getAsString());
        // One point is still pending, which shows the uploaded point was marked synced rather than
        // left in the unsynced query.
        assertEquals(1, DBManager.helper.getAllRouteID(1, 0, TestSupport.IMEI).size());
        TestSupport.next(dashBoard, SplashActivity.class);
    }

    @Test
    public void deleteAsksThenRemovesThePoint() throws Exception {
        DashBoard dashBoard = Robolectric.buildActivity(DashBoard.class).setup().get();
        // Delete shows a confirmation dialog, and nothing is removed until its positive button is
        // pressed.
        list(dashBoard).getChildAt(0).findViewById(R.id.delete_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work queued by the confirmation before the result is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Deleting restarts DashBoard, so the count is read from the new instance.
        DashBoard reloaded = TestSupport.next(dashBoard, DashBoard.class);
        assertEquals(1, list(reloaded).getAdapter().getItemCount());
        assertNull(DBManager.helper.getRouteDetails("FPS-00781-01"));

        // Removing the last row directly must give the empty state: the list is hidden and the
        // status text explains why.
        DBManager.helper.deleteRouteDetails("FPS-00781-02");
        reloaded = Robolectric.buildActivity(DashBoard.class).setup().get();
        assertEquals(View.GONE, list(reloaded).getVisibility());
        assertEquals("No pending FPS points.", ((TextView) reloaded.findViewById(R.id.status_txt)).getText().toString());
    }

    @Test
    public void connectivityBroadcastUploadsEveryPendingPoint() throws Exception {
        // A connectivity change must start UploadOffline; the receiver runs on the main looper,
        // hence the idle before reading the started service.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadOffline.class.getName(), service.getComponent().getClassName());

        // Robolectric only records a started service, so the recorded intent is used to build and
        // start it by hand.
        Robolectric.buildService(UploadOffline.class, service).create().startCommand(0, 1);
        TestSupport.waitFor(() -> server.getRecords().size() == 2);
        // Both points leave the unsynced query, and two notifications are expected for the two
        // uploads.
        TestSupport.waitFor(() -> DBManager.helper.getAllRouteID(1, 0, TestSupport.IMEI).isEmpty());
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(notificationManager).getAllNotifications().size());
    }

    @Test
    public void refusedUploadIsNotSentAgainAndOverlappingStartsSendEachOnce() throws Exception {
        // Swaps the usual fake server for one that records each request body and answers every
        // request with a status of Failed.
        server.stop();
        List<String> bodies = new ArrayList<>();
        // Binds the host and port the app posts to, which the stopped fake server has just
        // released.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        refusing.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = "{\"status\":\"Failed\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        refusing.start();
        try {
            // Even after settling, only one request must arrive, so a refused point is not retried
            // within the same start.
            Robolectric.buildService(UploadOffline.class).create().startCommand(0, 1);
            TestSupport.waitFor(() -> bodies.size() == 1);
            TestSupport.settle();
            assertEquals(1, bodies.size());
        } finally {
            refusing.stop(0);
        }

        // The refused points are still pending, so a fresh accepting server now gets them; two
        // starts on one service instance must still give 2 records, not 4.
        server = TestSupport.setUpDevice();
        ServiceController<UploadOffline> service = Robolectric.buildService(UploadOffline.class).create();
        service.startCommand(0, 1);
        service.startCommand(0, 2);
        TestSupport.waitFor(() -> DBManager.helper.getAllRouteID(1, 0, TestSupport.IMEI).isEmpty());
        TestSupport.settle();
        assertEquals(2, server.getRecords().size());
    }

    @Test
    public void recycledCardWithABadTimestampKeepsNoEarlierHandlers() throws Exception {
        // This timestamp writes its offset with a colon, which the adapter does not accept: its
        // card shows an empty date and gets no handlers.
        TestSupport.savePendingRecord("FPS-00781-03", "Third Shop", TestSupport.IMEI, "2026-12-17T11:00:00.000+05:30");
        DashBoard dashBoard = Robolectric.buildActivity(DashBoard.class).setup().get();
        // Builds a separate adapter over the current pending rows so that one holder can be bound
        // twice directly.
        DashboardAdapter adapter = new DashboardAdapter(dashBoard, null, DBManager.helper.getAllRouteID(1, 0, TestSupport.IMEI));
        DashboardAdapter.MyViewHolder holder = adapter.onCreateViewHolder(list(dashBoard), 0);
        adapter.onBindViewHolder(holder, 0);
        assertTrue(holder.itemView.findViewById(R.id.upload_btn).hasOnClickListeners());
        // Rebinding the holder from row 0 to row 2 must drop the handlers from the first binding
        // instead of leaving them on a card that now shows another point.
        adapter.onBindViewHolder(holder, 2);
        // The card number is the position plus one, so position 2 shows "FPS Point 3".
        assertEquals("FPS Point 3 : (Third Shop)", holder.routeNoTxt.getText().toString());
        assertEquals("", holder.dateTxt.getText().toString());
        assertFalse(holder.itemView.findViewById(R.id.upload_btn).hasOnClickListeners());
        assertFalse(holder.itemView.findViewById(R.id.delete_btn).hasOnClickListeners());
        assertFalse(holder.itemView.hasOnClickListeners());
    }

    @Test
    public void cardOpensThePointDetailsWithItsMarker() throws Exception {
        DashBoard dashBoard = Robolectric.buildActivity(DashBoard.class).setup().get();
        // A click on the whole card, not on a button, opens GetPointDetails for that point.
        list(dashBoard).getChildAt(0).performClick();
        GetPointDetails details = TestSupport.next(dashBoard, GetPointDetails.class);
        assertEquals("FPS : FPS-00781-01", ((TextView) details.findViewById(R.id.route_no_txt)).getText().toString());
        assertEquals("00781", ((TextView) details.findViewById(R.id.gp_txt)).getText().toString());
        assertEquals("Ram Kumar Fair Price Shop", ((TextView) details.findViewById(R.id.work_type_txt)).getText().toString());

        // Exactly one marker is shown, at the saved coordinates, and the camera is centred on it.
        GoogleMap map = TestSupport.showMap(details);
        assertEquals(1, map.getMarkers().size());
        assertEquals(26.8467, map.getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(80.9462, map.getCameraPosition().target.longitude, 0);
    }

    @Test
    public void pendingRowsArePerDeviceAndLeaveOnceSynced() throws Exception {
        TestSupport.savePendingRecord("FPS-00521-01", "Sanganer Ration Shop", OTHER_IMEI, "2026-12-17T11:00:00.000+0530");
        // The third argument filters by device and the second by sync flag (0 pending, 1 synced);
        // each row is a JSON object keyed by column index, with "0" the id and "1" the name.
        List<String> mine = DBManager.helper.getAllRouteID(1, 0, TestSupport.IMEI);
        assertEquals(2, mine.size());
        assertEquals("FPS-00781-01", new JSONObject(mine.get(0)).getString("0"));
        assertEquals("Gaon Sabha Ration Store", new JSONObject(mine.get(1)).getString("1"));
        assertEquals(1, DBManager.helper.getAllRouteID(1, 0, OTHER_IMEI).size());

        // getRouteDetails uses a different key layout: "3" tehsil code, "5" name, "12" device. "3"
        // is "00781" even for an FPS-00521 id, so it comes from the saved record, not from the id.
        JSONObject row = new JSONObject(DBManager.helper.getRouteDetails("FPS-00521-01"));
        assertEquals("00781", row.getString("3"));
        assertEquals("Sanganer Ration Shop", row.getString("5"));
        assertEquals(OTHER_IMEI, row.getString("12"));

        // updateIsSync returns the number of rows changed, and the point moves from the pending
        // query to the synced one.
        assertEquals(1, DBManager.helper.updateIsSync("FPS-00781-01"));
        assertEquals(1, DBManager.helper.getAllRouteID(1, 0, TestSupport.IMEI).size());
        assertEquals(1, DBManager.helper.getAllRouteID(1, 1, TestSupport.IMEI).size());
        // delete returns the number of rows removed, so a repeated delete of a missing id gives 0
        // rather than failing.
        assertEquals(1, DBManager.helper.deleteRouteDetails("FPS-00521-01"));
        assertTrue(DBManager.helper.getAllRouteID(1, 0, OTHER_IMEI).isEmpty());
        assertEquals(0, DBManager.helper.deleteRouteDetails("FPS-00521-01"));
    }

    @Test
    public void routeRowsAreSavedUpdatedAndKeepTheirUser() {
        RouteDetails route = new RouteDetails();
        route.setUserID("9876543210");
        route.setGp("00781");
        // The last argument of saveRouteDetails selects which getAllRouteDetails query finds the
        // row; getUserID reads the user back by route id.
        assertTrue(DBManager.helper.saveRouteDetails("R1", route, 0));
        assertEquals("00781", DBManager.helper.getAllRouteDetails(0, 0).get(0).getGp());
        assertEquals("9876543210", DBManager.helper.getUserID("R1"));

        route.setGp("00782");
        // Updating with 1 moves the row: query (0, 0) now returns null rather than an empty list,
        // and in (1, 0) the row sits at index 2, after the two rows saved in setUp.
        assertEquals(1, DBManager.helper.updateRouteDetails("R1", route, 1));
        assertNull(DBManager.helper.getAllRouteDetails(0, 0));
        assertEquals("00782", DBManager.helper.getAllRouteDetails(1, 0).get(2).getGp());
    }
}
