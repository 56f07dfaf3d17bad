package in.nic.rsgis.fairprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import in.nic.rsgis.fairprice.async.ChangeMobileNoAsync;
import in.nic.rsgis.fairprice.async.ChangePasswordAsync;
import in.nic.rsgis.fairprice.async.GetDetailsAsync;
import in.nic.rsgis.fairprice.async.UploadJSONAsyncTask;
import in.nic.rsgis.fairprice.database.DBManager;
import in.nic.rsgis.fairprice.model.APIResponse;
import in.nic.rsgis.fairprice.model.APIRouteDetails;
import in.nic.rsgis.fairprice.session.SessionManager;
import in.nic.rsgis.fairprice.utility.Utility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/**
 * The answers of the server as Utility reads them, the user session they fill, and the account
 * and data calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest extends TestSupport {

    /**
     * The Robolectric application, shared by the parsers, the database, the session and the tasks
     * below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        new DBManager(context);
    }

    /**
     * Each list parser gets at least one good answer and one bad one: good answers must be stored,
     * and bad ones give null or false.
     */
    @Test
    public void listParsersStoreGoodAnswersAndRefuseBadOnes() {
        // Of the two state entries, the returned value carries "08", the last one. The lookup on
        // the next line shows that the first entry was stored as well.
        assertEquals("08", Utility.parseDistrictResponse("{\"status\":\"Success\",\"data\":[{\"state_code\":\"09\",\"state_name\":\"Uttar Pradesh\"},"
                + "{\"state_code\":\"08\",\"state_name\":\"Rajasthan\"}]}", context).getDistrictID());
        assertEquals("09", DBManager.helper.getDistrictID("Uttar Pradesh"));
        // A "Failed" status gives null, not an empty result.
        assertNull(Utility.parseDistrictResponse("{\"status\":\"Failed\"}", context));

        // The codes come back in answer order. The names are stored under the parent code "09",
        // and the next assertion reads the first stored name.
        assertEquals(Arrays.asList("157", "146"), Utility.parseBlockResponse("{\"data\":[{\"district_code\":\"157\",\"district_name\":\"Lucknow\"},"
                + "{\"district_code\":\"146\",\"district_name\":\"Kanpur Nagar\"}]}", "09", context));
        assertEquals(Arrays.asList("Lucknow"), DBManager.helper.getBlockList("09").subList(0, 1));
        // Text that is not JSON gives null rather than throwing.
        assertNull(Utility.parseBlockResponse("not json", "09", context));

        assertTrue(Utility.parseGPResponse("{\"data\":[{\"tehsil_code\":\"00781\",\"tehsil_name\":\"Mohanlalganj\"}]}", "157", context));
        assertEquals("Mohanlalganj", DBManager.helper.getGPName("00781"));
        // An empty data array counts as a failure.
        assertFalse(Utility.parseGPResponse("{\"data\":[]}", "157", context));

        assertTrue(Utility.parseWorkTypeResponse("{\"data\":[{\"fps_id\":\"F1\",\"fps_name\":\"Shop One\"}]}", context));
        // Only "Shop Two" is left after two good answers, so a good answer replaces the stored
        // list instead of adding to it.
        assertTrue(Utility.parseWorkTypeResponse("{\"data\":[{\"fps_id\":\"F2\",\"fps_name\":\"Shop Two\"}]}", context));
        assertEquals(Arrays.asList("Shop Two"), DBManager.helper.getWorkTypeList());
        // An answer with no data array gives false and leaves the stored list as it was, as the
        // next line checks.
        assertFalse(Utility.parseWorkTypeResponse("{\"user\":{}}", context));
        assertEquals(Arrays.asList("Shop Two"), DBManager.helper.getWorkTypeList());
    }

    /**
     * The outcome parsers map "status":"Success" to true and "message" to getMsg.
     */
    @Test
    public void outcomeParsersReadStatusAndMessage() {
        APIResponse success = Utility.parseRouteApprovalResponse("{\"status\":\"Success\",\"message\":\"Updated\"}");
        assertTrue(success.isStatus());
        assertEquals("Updated", success.getMsg());
        APIResponse failure = Utility.parseSaveRouteResponse("{\"status\":\"Failed\",\"message\":\"Unknown route\"}");
        assertFalse(failure.isStatus());
        assertEquals("Unknown route", failure.getMsg());
        // A non-JSON answer gives null instead of a failed APIResponse.
        assertNull(Utility.parseChangeMobNoResponse("<html>"));

        // One data entry becomes one route, and its lat_lng becomes that route's first point.
        APIRouteDetails routes = Utility.parseSubmittedRoutesResponse("{\"status\":\"Success\",\"data\":[{\"route_id\":\"20261217_091500\","
                + "\"gp\":\"00781\",\"work_type\":\"F1\",\"lat_lng\":\"26.8,80.9\",\"timestamp\":\"20261217_091500\",\"comment\":\"Near\"}]}");
        assertTrue(routes.isStatus());
        assertEquals("F1", routes.getRouteDetailsList().get(0).getWorkType());
        assertEquals("26.8,80.9", routes.getRouteDetailsList().get(0).getPointDetailsList().get(0).getLatLng());
        // An entry holding only route_id makes the whole parse null, so an answer with a missing
        // field is rejected as a whole.
        assertNull(Utility.parseSubmittedRoutesResponse("{\"status\":\"Success\",\"data\":[{\"route_id\":\"R\"}]}"));

        // The first occurrence of each value is kept, in order: R1, R2, R1 gives R1, R2.
        assertEquals(Arrays.asList("R1", "R2"), Utility.removeDuplicate(new ArrayList<>(Arrays.asList("R1", "R2", "R1"))));
    }

    /**
     * The login flag is set only when the user object carries every field the session needs.
     */
    @Test
    public void userSessionIsStoredWholeOrNotAtAll() throws Exception {
        SessionManager sessionManager = new SessionManager(context);
        JSONObject user = new JSONObject("{\"user_name\":\"ravi_kumar\",\"user_mobile_no\":\"9876543210\",\"mobile_imei\":\"1\",\"state_code\":\"09\","
                + "\"district_code\":\"157\",\"tehsil_code\":\"00781\",\"created_date\":\"2026-12-01\",\"state_name\":\"Uttar Pradesh\","
                + "\"district_name\":\"Lucknow\"}");
        // Without tehsil_name the login flag stays false.
        sessionManager.createUserSession(user.toString());
        assertFalse(sessionManager.getBooleanEntity(SessionManager.KEY_IS_LOGIN));

        // put returns the same JSONObject, so this is the first object with tehsil_name added.
        sessionManager.createUserSession(user.put("tehsil_name", "Mohanlalganj").toString());
        assertTrue(sessionManager.getBooleanEntity(SessionManager.KEY_IS_LOGIN));
        // KEY_USER_ID holds user_mobile_no, not user_name.
        assertEquals("9876543210", sessionManager.getStringEntity(SessionManager.KEY_USER_ID));
        // KEY_DISTRICT_CODE holds the state_code value "09", not the district_code "157".
        assertEquals("09", sessionManager.getStringEntity(SessionManager.KEY_DISTRICT_CODE));
        // KEY_GP_NAME holds tehsil_name.
        assertEquals("Mohanlalganj", sessionManager.getStringEntity(SessionManager.KEY_GP_NAME));
    }

    @Test
    public void accountAndDataCallsPostToTheGivenUrls() throws Exception {
        // Holds "path body" for each request in arrival order. The indexes read below rely on the
        // calls running one after another.
        List<String> bodies = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        HttpServer account = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        account.createContext("/", exchange -> {
            bodies.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            // /blocks, /gps and /fps get list answers. Every other path, including /password and
            // /mobile, gets a Success answer with the message "Changed".
            String answer = path.equals("/blocks") ? "{\"data\":[{\"district_code\":\"157\",\"district_name\":\"Lucknow\"}]}"
                    : path.equals("/gps") ? "{\"data\":[{\"tehsil_code\":\"00781\",\"tehsil_name\":\"Mohanlalganj\"}]}"
                    : path.equals("/fps") ? "{\"data\":[{\"fps_id\":\"F1\",\"fps_name\":\"Shop One\"}]}"
                    : "{\"status\":\"Success\",\"message\":\"Changed\"}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The exact length is sent, so the client reads the whole body. The try block below
            // closes the body, which ends the exchange.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        account.start();
        String base = "http://127.0.0.1:" + account.getAddress().getPort();
        try {
            // The task's toast shows the server's message, so waiting for "Changed" waits for the
            // whole round trip.
            new ChangePasswordAsync(context).execute(base + "/password", "9000000001", "old", "new", "17-12-2026 10:00:00");
            TestSupport.waitFor(() -> "Changed".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(bodies.get(0).startsWith("/password ") && bodies.get(0).contains("\"new_pass\":\"new\""));

            // Without the reset, the wait below would be met at once by the previous "Changed"
            // toast.
            ShadowToast.reset();
            new ChangeMobileNoAsync(context).execute(base + "/mobile", "9000000001", "9000000001", "9000000002", "17-12-2026 10:00:00");
            TestSupport.waitFor(() -> "Changed".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(bodies.get(1).contains("\"new_mobile_no\":\"9000000002\""));

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The base ends in "/" and the next three arguments are the path names, so the
            // requests go to /blocks, /gps and /fps.
            new GetDetailsAsync(Arrays.asList("09"), activity).execute(base + "/", "1", "blocks", "gps", "fps", "1", "", "1");
            // Five requests in all: the two account calls, then blocks, gps and fps at indexes 2,
            // 3 and 4.
            TestSupport.waitFor(() -> bodies.size() == 5);
            TestSupport.settle();
            assertEquals(Arrays.asList("Shop One"), DBManager.helper.getWorkTypeList());
            assertEquals("Mohanlalganj", DBManager.helper.getGPName("00781"));
            // The gps request carries the block code "157" from the blocks answer, so the calls
            // are chained and not independent.
            assertEquals("/gps {\"block_code\":\"157\"}", bodies.get(3));
            // Advances the main looper's clock by 2.6 s so that work posted with a delay up to
            // that long runs before the flag and the finishing are checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
            SharedPreferences userPrefs = context.getSharedPreferences("USER_CREDENTIALS", 0);
            assertTrue(userPrefs.getBoolean("IS_API_DETAILS_AVAILABLE", false));
            assertTrue(activity.isFinishing());
        } finally {
            // stop(0) closes at once. Once it is stopped, the same base URL no longer answers.
            account.stop(0);
        }
        Activity unanswered = Robolectric.buildActivity(Activity.class).setup().get();
        new GetDetailsAsync(Arrays.asList("09"), unanswered).execute(base + "/", "1", "blocks", "gps", "fps", "1", "", "1");
        // The same call to the stopped server must end in the server_error toast.
        TestSupport.waitFor(() -> context.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));

        // Stores a pending record through DBManager.helper, as PointCollection would, for the
        // upload below.
        TestSupport.savePendingRecord("FPS-00781-01", "Ram Kumar Fair Price Shop", TestSupport.IMEI, "2026-12-17T09:15:00.000+0530");
        Activity dashboard = Robolectric.buildActivity(Activity.class).setup().get();
        String record = "{\"fps_id\":\"FPS-00781-01\",\"captured_date_time\":\"2026-12-17T09:15:00.000+0530\",\"tehsil_code\":\"00781\","
                + "\"lattitude\":\"26.8\",\"lagnitude\":\"80.9\",\"remark\":\"\"}";
        new UploadJSONAsyncTask(dashboard, null, true).execute(context.getString(R.string.API_BASE_URL)
                + context.getString(R.string.API_SAVE_ROUTE_PATH_TEST), "FPS-00781-01", record);
        TestSupport.waitFor(() -> dashboard.isFinishing());
        assertEquals("Submitted Successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getRecords().size());
        // The uploaded record is no longer listed as pending for this IMEI.
        assertTrue(DBManager.helper.getAllRouteID(1, 0, TestSupport.IMEI).isEmpty());
        // The screen that opens next is told it came from "Dashboard".
        assertEquals("Dashboard", shadowOf(dashboard).getNextStartedActivity().getStringExtra("IS_FROM"));
    }
}
