/*
 * Posts or gets over HttpURLConnection and hands back the body as text, with null standing for any
 * failure or non-200 answer. The area parsers turn each "data" row into a model object, store it
 * and return what was stored. parseAPIResponse and parseSubmittedRoutesResponse map the status
 * word to a boolean. Two small helpers draw text on a marker bitmap and drop repeated strings.
 */
package in.nic.rsgis.fairprice.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import in.nic.rsgis.fairprice.database.DBManager;
import in.nic.rsgis.fairprice.model.APIDetails;
import in.nic.rsgis.fairprice.model.APIResponse;
import in.nic.rsgis.fairprice.model.APIRouteDetails;
import in.nic.rsgis.fairprice.model.BlockDetails;
import in.nic.rsgis.fairprice.model.DistrictDetails;
import in.nic.rsgis.fairprice.model.GPDetails;
import in.nic.rsgis.fairprice.model.PointDetails;
import in.nic.rsgis.fairprice.model.RouteDetails;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server calls and the parsing of their answers. Lists come under "data", outcomes under "status"
 * ("Success" or another word) and "message". The parsers that store rows open a DBManager on the
 * context they get and write through DBManager.helper.
 */
public class Utility {

    /**
     * Posts the JSON body and returns the answer's body, or null on any failure.
     */
    public static String getResponse(String url, String json) {
        try {
            // POST with a JSON content type; setDoOutput must be set before getOutputStream, or
            // the body cannot be written.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(json.getBytes("UTF-8"));
            outputStream.close();
            return readBody(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Exceptions are printed and swallowed, so callers get null for an unreachable host just
        // as for a bad answer.
        return null;
    }

    /**
     * GET version of getResponse.
     */
    public static String getResponse1(String url) {
        try {
            // A new HttpURLConnection defaults to GET, so no method is set.
            return readBody((HttpURLConnection) new URL(url).openConnection());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String readBody(HttpURLConnection connection) throws Exception {
        // Any status other than 200, even another 2xx, returns null without reading the body.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        InputStream inputStream = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // Reads 4096-byte chunks until read returns -1 and decodes only once at the end, so a
        // UTF-8 character split across two chunks stays whole.
        while ((read = inputStream.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        inputStream.close();
        return body.toString("UTF-8");
    }

    /**
     * Stores the states in DISTRICT and returns the last one stored, or null when none was.
     */
    public static DistrictDetails parseDistrictResponse(String response, Context context) {
        // Stays null when data is empty or no row is stored; if only some rows are stored, the
        // last one stored is returned.
        DistrictDetails details = null;
        try {
            // A missing or non-array data throws, is caught, and leaves details as set so far.
            JSONArray data = new JSONObject(response).getJSONArray("data");
            new DBManager(context);
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                DistrictDetails districtDetails = new DistrictDetails();
                // Server states go in as DistrictDetails: state_code becomes the id and state_name
                // the name.
                districtDetails.setDistrictID(object.getString("state_code"));
                districtDetails.setDistrictName(object.getString("state_name"));
                if (DBManager.helper.saveDistrictDetails(districtDetails)) {
                    details = districtDetails;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return details;
    }

    /**
     * Stores the districts of stateCode in BLOCK and returns their codes, or null on a bad answer.
     */
    public static List<String> parseBlockResponse(String response, String stateCode, Context context) {
        try {
            JSONArray data = new JSONObject(response).getJSONArray("data");
            new DBManager(context);
            // Only rows the store accepts are listed, so an empty data array gives an empty list.
            // A row missing a key throws and returns null, even though earlier rows were already
            // stored.
            List<String> codeList = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                BlockDetails blockDetails = new BlockDetails();
                blockDetails.setDistrictID(stateCode);
                blockDetails.setBlockID(object.getString("district_code"));
                blockDetails.setBlockName(object.getString("district_name"));
                if (DBManager.helper.saveBlockDetails(blockDetails)) {
                    codeList.add(blockDetails.getBlockID());
                }
            }
            return codeList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores the tehsils of districtCode in GP and tells whether any was stored.
     */
    public static boolean parseGPResponse(String response, String districtCode, Context context) {
        boolean status = false;
        try {
            JSONArray data = new JSONObject(response).getJSONArray("data");
            new DBManager(context);
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                GPDetails gpDetails = new GPDetails();
                gpDetails.setBlockID(districtCode);
                gpDetails.setGpID(object.getString("tehsil_code"));
                gpDetails.setGpName(object.getString("tehsil_name"));
                // The save call comes before || so it runs for every row; written the other way
                // round, rows after the first success would not be saved.
                status = DBManager.helper.saveGPDetails(gpDetails) || status;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Replaces the rows of WORK_TYPE with the answer's FPS shops and tells whether any was stored.
     * A bad answer leaves the table as it was.
     */
    public static boolean parseWorkTypeResponse(String response, Context context) {
        boolean status = false;
        try {
            JSONArray data = new JSONObject(response).getJSONArray("data");
            new DBManager(context);
            // The table is cleared only after data has parsed, but a row missing fps_id later
            // stops the loop and leaves only the rows before it.
            DBManager.helper.deleteCreateWorkTypeTable();
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                APIDetails apiDetails = new APIDetails();
                apiDetails.setID(object.getString("fps_id"));
                apiDetails.setName(object.getString("fps_name"));
                status = DBManager.helper.saveWorkTypeDetails(apiDetails) || status;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    public static APIResponse parseChangeMobNoResponse(String response) {
        return parseAPIResponse(response);
    }

    public static APIResponse parseChangePasswordResponse(String response) {
        return parseAPIResponse(response);
    }

    public static APIResponse parseRouteApprovalResponse(String response) {
        return parseAPIResponse(response);
    }

    public static APIResponse parseSaveRouteResponse(String response) {
        return parseAPIResponse(response);
    }

    private static APIResponse parseAPIResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            APIResponse apiResponse = new APIResponse();
            // Exact, case-sensitive match: success or SUCCESS gives false.
            apiResponse.setStatus("Success".equals(object.getString("status")));
            // message falls back to the status text; a missing status throws and the method
            // returns null.
            apiResponse.setMsg(object.optString("message", object.getString("status")));
            return apiResponse;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * One RouteDetails per row, each with its one point; the caller groups them by route.
     */
    public static APIRouteDetails parseSubmittedRoutesResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            APIRouteDetails routeDetails = new APIRouteDetails();
            routeDetails.setStatus("Success".equals(object.getString("status")));
            routeDetails.setMessage(object.optString("message", object.getString("status")));
            List<RouteDetails> routeDetailsList = new ArrayList<>();
            JSONArray data = object.optJSONArray("data");
            // A missing data array gives an empty list while status and message are still set.
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject row = data.getJSONObject(i);
                PointDetails pointDetails = new PointDetails();
                // lat_lng and route_id are required, and a row without either throws so the whole
                // result is null. The other fields read as empty strings when absent.
                pointDetails.setLatLng(row.getString("lat_lng"));
                pointDetails.setTimestamp(row.optString("timestamp"));
                pointDetails.setComment(row.optString("comment"));
                RouteDetails details = new RouteDetails();
                details.setRouteID(row.getString("route_id"));
                details.setGp(row.optString("gp"));
                details.setWorkType(row.optString("work_type"));
                // Copied into an ArrayList, since the list Collections.singletonList returns
                // cannot be added to.
                details.setPointDetailsList(new ArrayList<>(Collections.singletonList(pointDetails)));
                routeDetailsList.add(details);
            }
            routeDetails.setRouteDetailsList(routeDetailsList);
            return routeDetails;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The body that approves or rejects a route, or null when it can't be built.
     */
    public static String getRouteApprovalJSON(String routeID, boolean isApprove, String userID, String token, String timestamp, String remarks) {
        try {
            JSONObject parentJSON = new JSONObject();
            parentJSON.put("route_id", routeID);
            // is_approved goes out as a JSON boolean, not a string.
            parentJSON.put("is_approved", isApprove);
            parentJSON.put("user_id", userID);
            parentJSON.put("token", token);
            parentJSON.put("timestamp", timestamp);
            parentJSON.put("remarks", remarks);
            return parentJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A mutable copy of the drawable's bitmap with the text drawn at its centre.
     */
    public static Bitmap writeTextOnDrawable(int drawableId, String text, Context context) {
        // decodeResource's bitmap may be immutable and a Canvas needs a mutable one, hence the
        // ARGB_8888 copy.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text height is half the bitmap's: a 48-pixel marker gets 24-pixel text.
        paint.setTextSize(bitmap.getHeight() / 2f);
        Canvas canvas = new Canvas(bitmap);
        // ascent is negative, so (height - descent - ascent) / 2 centres the glyphs vertically:
        // height 48, ascent -18 and descent 5 put the baseline at 30.5.
        canvas.drawText(text, bitmap.getWidth() / 2f, (bitmap.getHeight() - paint.descent() - paint.ascent()) / 2f, paint);
        return bitmap;
    }

    /**
     * Keeps the first of each value, in order.
     */
    public static List<String> removeDuplicate(List<String> list) {
        // The LinkedHashSet keeps insertion order: [a, b, a, c] becomes [a, b, c].
        return new ArrayList<>(new LinkedHashSet<>(list));
    }
}
