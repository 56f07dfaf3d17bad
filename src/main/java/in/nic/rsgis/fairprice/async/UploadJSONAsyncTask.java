/*
 * Uploads a route's prepared JSON behind a blocking progress dialog, then marks the route as
 * synced locally. doInBackground takes the URL, route ID and body, posts the body via
 * Utility.getResponse and parses the reply with Utility.parseSaveRouteResponse. onPostExecute
 * dismisses the dialog, calls DBManager.helper.updateIsSync on success and toasts the outcome. It
 * then starts SplashActivity and finishes the host on every outcome, adding IS_FROM=Dashboard when
 * the task came from the dashboard.
 */
package in.nic.rsgis.fairprice.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import in.nic.rsgis.fairprice.R;
import in.nic.rsgis.fairprice.SplashActivity;
import in.nic.rsgis.fairprice.database.DBManager;
import in.nic.rsgis.fairprice.model.APIResponse;
import in.nic.rsgis.fairprice.utility.Utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class UploadJSONAsyncTask extends AsyncTask<String, Integer, APIResponse> {

    Context context;
    /**
     * routeID is written in doInBackground and read in onPostExecute; AsyncTask orders these
     * callbacks so the value is visible there.
     */
    private String parentJSON, routeID, URL;
    private ProgressDialog dialog;
    private StringBuilder sb;
    private BufferedReader reader;
    private Intent intent;

    private DBManager dbManager;

    private boolean isFromDashboard;


    public UploadJSONAsyncTask(Context context, DBManager dbManager, boolean isFromDashboard) {
        this.context = context;
        this.dbManager = dbManager;
        this.isFromDashboard = isFromDashboard;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.submit_msg));
        // Not cancelable, so the user cannot dismiss it while the upload runs; onPostExecute
        // dismisses it before anything else.
        dialog.setCancelable(false);
        dialog.setIndeterminate(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.show();
    }

    @Override
    protected APIResponse doInBackground(String... args) {

        URL = args[0];
        routeID = args[1];
        parentJSON = args[2];
        // A null body skips the request and returns null, which onPostExecute shows as
        // server_error.
        if (parentJSON != null) {
            String serverResponse = Utility.getResponse(URL, parentJSON);

            if (serverResponse != null) {

                return Utility.parseSaveRouteResponse(serverResponse);
            }
        }
        return null;
    }

    /**
     * Sends input URL-encoded as a single formData field and returns the reply. Any exception is
     * returned as text starting with "Exception: " rather than thrown.
     */
    private String saveSample(String myURL, String input) {

        try {
            String urlParameters = URLEncoder.encode("formData", "UTF-8") + "=" + URLEncoder.encode(input, "UTF-8");
            java.net.URL url = new URL(myURL);
            URLConnection urlConn = url.openConnection();
            urlConn.setDoOutput(true);
            final OutputStreamWriter wr = new OutputStreamWriter(urlConn.getOutputStream());
            wr.write(urlParameters);
            wr.flush();

            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            StringBuilder sb = new StringBuilder();

            // Only the first line of the reply is read; any further lines are ignored.
            String line = reader.readLine();
            if (line != null) {

                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {

            return "Exception: " + e.getMessage();
        }

    }

    @Override
    protected void onPostExecute(APIResponse result) {
        super.onPostExecute(result);
        dialog.dismiss();
        if (result != null) {
            if (result.isStatus()) {
                // Mark the route as synced after a successful server response.
                int syncStatus = DBManager.helper.updateIsSync(routeID);
                // A return value above zero is treated as the route having been marked; zero or
                // less gives the sync-failed toast.
                if (syncStatus > 0) {

                    Toast.makeText(context, "Submitted Successfully!", Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(context, "DB SYNC Status Failed",  Toast.LENGTH_SHORT).show();
                }
            } else {

                Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
            }
        } else {

            Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
        }
        // Runs after every outcome, failure included, so the user always lands on SplashActivity
        // and this Activity closes.
        intent = new Intent(context, SplashActivity.class);
        if (isFromDashboard) {
            intent = new Intent(context, SplashActivity.class);
            intent.putExtra("IS_FROM", "Dashboard");
        }
        context.startActivity(intent);
        ((Activity) context).finish();
    }

}
