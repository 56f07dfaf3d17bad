/*
 * Submits one captured record and, when the reply's status is "Success", marks the route as
 * synced. doInBackground reshapes the record JSON with createSubmitJson, posts it and stores the
 * reply's status string in a field. onPostExecute decides from that field, not from the Boolean
 * result. Any non-null status returns to SplashActivity and finishes the host. A null status, from
 * no response, an unparseable reply or a missing status key, shows a connectivity toast and stays
 * on the screen.
 */
package in.nic.rsgis.fairprice.async;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import in.nic.rsgis.fairprice.SplashActivity;
import in.nic.rsgis.fairprice.database.DBManager;
import in.nic.rsgis.fairprice.utility.Utility;

import org.json.JSONObject;

public class UserSubmitTask extends AsyncTask<String, String, Boolean> {

    Context context;
    DBManager dbManager;
    /**
     * status is written on the background thread and read in onPostExecute; null means no usable
     * reply arrived.
     */
    String status, routeID, jsonData;


    public UserSubmitTask(Context context, DBManager dbManager, String routeID) {
        this.context = context;
        this.dbManager = dbManager;
        this.routeID = routeID;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {

        // strings: 0 upload URL, 1 record JSON with values keyed by the strings "1" to "14".
        String uploadURL = strings[0];
        jsonData = createSubmitJson(strings[1]);
        try {
            String response = Utility.getResponse(uploadURL, jsonData);
            if (response != null) {

                JSONObject object = new JSONObject(response);
                // getString throws JSONException if the key is absent; the exception is caught
                // below and status stays null.
                status = object.getString("status");

                return true;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (status != null) {
            // Exact, case-sensitive match; any other status skips the sync update but still
            // navigates away.
            if (status.equals("Success")) {
                // Mark the route as synced after a successful server response.

                int syncStatus = DBManager.helper.updateIsSync(routeID);
                if (syncStatus > 0) {

                    Toast.makeText(context, "Submitted Successfully", Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(context, "DB SYNC Status Failed", Toast.LENGTH_LONG).show();
                }
            }

            context.startActivity(new Intent(context, SplashActivity.class));
            ((Activity) context).finish();

        } else {

            Toast.makeText(context, "Please Check Internet Connection!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps numbered keys to the server's field names, reading keys "1" to "9" and "11" to "14";
     * active is always sent as "1". A missing key makes get throw, so the method returns null
     * instead of a partial body.
     */
    private String createSubmitJson(String recordDetails) {

        String callerJSON = null;
        try {

            JSONObject parentJSON = new JSONObject();
            JSONObject object = new JSONObject(recordDetails);
            parentJSON.put("state_code", object.get("1"));
            parentJSON.put("district_code", object.get("2"));
            parentJSON.put("tehsil_code", object.get("3"));
            parentJSON.put("fps_id", object.get("4"));
            parentJSON.put("fps_name", object.get("5"));
            parentJSON.put("lattitude", object.get("6"));
            parentJSON.put("lagnitude", object.get("7"));
            parentJSON.put("accuracy", object.get("8"));
            parentJSON.put("captured_date_time", object.get("9"));
            parentJSON.put("active", "1");
            parentJSON.put("authority_mobile_no", object.get("11"));
            parentJSON.put("authority_emei_no", object.get("12"));
            parentJSON.put("remark", object.get("13"));
            parentJSON.put("digital_payment", object.get("14"));

            callerJSON = parentJSON.toString();
        } catch (Exception e) {

            e.printStackTrace();
        }

        return callerJSON;
    }


}
