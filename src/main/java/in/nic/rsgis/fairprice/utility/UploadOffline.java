/*
 * Background service that sends routes saved offline to the server, one at a time. Each start
 * reads the stored IMEI and, unless an upload is already running, takes the first pending route
 * from the database, turns its stored row into the server's JSON and posts it with
 * UploadRoutesAsync. The task's result marks the route as synced and updates a notification, then
 * either uploads the next route or stops the service. The service and the task share the
 * isUploading flag and the notification fields, and both touch them on the main thread.
 */
package in.nic.rsgis.fairprice.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import in.nic.rsgis.fairprice.DashBoard;
import in.nic.rsgis.fairprice.R;
import in.nic.rsgis.fairprice.database.DBManager;
import in.nic.rsgis.fairprice.session.SessionManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadOffline extends Service {

    private NotificationManager notificationManager;

    private int numMessages = 0;

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;

    /**
     * Set to the pending-route count before each upload, so with three routes pending the first
     * upload uses ID 3. The build and update calls for one route share this ID, so the result
     * notice replaces the uploading notice.
     */
    private int notificationID;

    private Bitmap notificationLargeIcon;

    private NotificationCompat.Builder builder;

    private SharedPreferences userPrefs;

    private String userID;

    DBManager dbManager;

    private Notification notification;

    private int position = 0;

    private int count;

    /**
     * True from task creation until the task's onPostExecute, so a repeated start does not open a
     * second upload chain.
     */
    private boolean isUploading;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        userPrefs = getSharedPreferences(SessionManager.PREF_USER_CREDENTIALS, Context.MODE_PRIVATE);

        // Pending routes are looked up by the stored IMEI. With no login stored, nothing is
        // uploaded and the service stays idle. A start while an upload is running leaves that
        // chain to go on alone.
        userID = userPrefs.getString(SessionManager.KEY_IMEI, null);

        if (userID != null && !isUploading)
            uploadPendingRoutes();

        return super.onStartCommand(intent, flags, startId);
    }

    private void uploadPendingRoutes() {

        dbManager = new DBManager(this);

        // get all routes from database
        List<String> routeList = DBManager.helper.getAllRouteID(1, 0, userID);

        // Each entry is a JSON string with the route ID under "0" and its name under "1". Only the
        // first entry is sent here, and the rest follow from onPostExecute.
        if (routeList != null && routeList.size() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(routeList.get(0));

                notificationID = routeList.size();

                String routeID = jsonObject.getString("0");

                String routeName = jsonObject.getString("1");

                position++;

                String details = DBManager.helper.getRouteDetails(routeID);

                // If the stored details or the converted JSON are missing, the service stops
                // without a notification and the route is not marked synced.
                if (details != null) {

                    String parentJSON = createSubmitJson(details);

                    if (parentJSON != null) {

                        // The URL and the body become params[0] and params[1] of doInBackground.
                        new UploadRoutesAsync(this, routeID, routeName).execute(getString(R.string.API_BASE_URL) + getString(R.string.API_SAVE_ROUTE_PATH_TEST), parentJSON);
                    } else {
                        stopService(new Intent(this, UploadOffline.class));
                    }

                } else {
                    stopService(new Intent(this, UploadOffline.class));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                stopService(new Intent(this, UploadOffline.class));
            } catch (Exception e) {
                e.printStackTrace();
                stopService(new Intent(this, UploadOffline.class));
            }
        } else {
            stopService(new Intent(this, UploadOffline.class));
        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Decodes the large icon into a field that updateNotification reuses, and sets
     * mNotificationManager. updateNotification depends on both, which works because the task
     * constructor calls this method before any result arrives.
     */
    private void buildNotification(String title, String message) {

        notificationLargeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);

        // Creates an intent for the notification
        Intent intent = new Intent(this, DashBoard.class);

        // Creates the PendingIntent
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Indeterminate progress shows the upload as running until updateNotification replaces
        // this notice.
        mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_cloud_upload_signal)
                .setColor(getResources().getColor(R.color.btnRequest))
                .setContentTitle(title)
                .setLargeIcon(notificationLargeIcon)
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setProgress(100, 0, true);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(notificationID, mBuilder.build());
    }

    /**
     * A true status colours the notice teal and false uses the accent colour. Progress is set full
     * and determinate so the bar reads as finished.
     */
    private void updateNotification(String title, String message, boolean status) {

        int color;

        if (status)
            color = getResources().getColor(R.color.teal2);
        else
            color = getResources().getColor(R.color.colorAccent);

         /* Create an intent that will be fired when the user clicks the notification.
          * The app's DashBoard will open.
         */
        Intent intent = new Intent(this, DashBoard.class);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notice here share one PendingIntent
        // to DashBoard.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_cloud_upload_signal)
                .setColor(color)
                .setContentTitle(title)
                .setLargeIcon(notificationLargeIcon)
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setProgress(100, 100, false);

        mNotificationManager.notify(notificationID, mBuilder.build());

    }

    private int getNotificationIcon() {
        boolean whiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return whiteIcon ? R.drawable.app_icon : R.drawable.app_icon;
    }

    /**
     * Maps the stored row's numbered keys "1" to "14" onto the server's field names, skipping "0"
     * and "10" and always sending "active" as "1". A missing key makes get throw, and the
     * exception is caught and null returned, which uploadPendingRoutes treats as a reason to stop.
     */
    private String createSubmitJson(String jsonObj) {

        String parentJSON = null;

        try {
            /**************   Create JSONObject (parentJSON)    ******************/
            JSONObject parentObject = new JSONObject();

            /**************   Parse route details for sending to the server  ************************/
            JSONObject dcrJSONObject = new JSONObject(jsonObj);

            /**************   Put parentJSON details  ************************/
            parentObject.put("state_code", dcrJSONObject.get("1"));

            parentObject.put("district_code", dcrJSONObject.get("2"));

            parentObject.put("tehsil_code", dcrJSONObject.get("3"));

            parentObject.put("fps_id", dcrJSONObject.get("4"));

            parentObject.put("fps_name", dcrJSONObject.get("5"));

            parentObject.put("lattitude", dcrJSONObject.get("6"));

            parentObject.put("lagnitude", dcrJSONObject.get("7"));

            parentObject.put("accuracy", dcrJSONObject.get("8"));

            parentObject.put("captured_date_time", dcrJSONObject.get("9"));

            parentObject.put("active", "1");

            parentObject.put("authority_mobile_no", dcrJSONObject.get("11"));

            parentObject.put("authority_emei_no", dcrJSONObject.get("12"));

            parentObject.put("remark", dcrJSONObject.get("13"));

            parentObject.put("digital_payment", dcrJSONObject.get("14"));

            parentJSON = parentObject.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return parentJSON;
    }

    /**
     * An inner class, so it reads and sets the service's isUploading flag and calls its
     * notification methods directly.
     */
    class UploadRoutesAsync extends AsyncTask<String, Void, String> {

        private String URL;

        private String parentJSON;

        private Context context;

        private String routeID;

        private String routeName;

        private Intent intent;

        private boolean isFailed;

        public UploadRoutesAsync(Context context, String routeID, String routeName) {

            this.context = context;

            this.routeID = routeID;

            this.routeName = routeName;

            // Set here on the main thread before execute, so onStartCommand sees it at once.
            isUploading = true;

            buildNotification(context.getString(R.string.app_name), "FPS : " + routeName + " is uploading on server...");
        }

        @Override
        protected String doInBackground(String... params) {

            URL = params[0];

            parentJSON = params[1];

            try {

                // A null response, a reply without a status, or any exception all end as null,
                // which onPostExecute counts as a failed upload.
                if (parentJSON != null) {
                    // send request to the server
                    String response = Utility.getResponse(URL, parentJSON);

                    if (response != null) {
                        // get status (Success/ Failed)
                        return new JSONObject(response).getString("status");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            isUploading = false;

            if (result != null) {

                // Only an exact "Success" counts as success, and any other status text is shown in
                // the failure notice. If updateIsSync changes no row, the route stays unsynced and
                // a toast reports it.
                if (result.equals("Success")) {
                    // mark the route as synced in the database
                    if (DBManager.helper.updateIsSync(routeID) > 0)
                        updateNotification(context.getString(R.string.app_name), "FPS (" + routeName + ")location uploaded successfully " + result, true);
                    else {
                        Toast.makeText(context, "DB SYNC Status Failed", Toast.LENGTH_SHORT).show();
                        isFailed = true;
                    }
                } else {
                    // failed to save data
                    updateNotification(context.getString(R.string.app_name), "FPS (" + routeName + ") : " + result, false);
                    isFailed = true;
                }
            } else {
                updateNotification(context.getString(R.string.app_name), "FPS (" + routeName + ") : Failed to upload!", false);
                // Any failure stops the chain, so a route that failed is not sent again before the
                // next start.
                isFailed = true;
            }

            // With routes left and no failure, the next route is uploaded, and with none left the
            // service stops. After a failure with routes still left, it neither uploads nor stops,
            // and waits for the next start.
            int count = DBManager.helper.getAllRouteIDCount(1, 0);

            if (count > 0) {
                if (!isFailed)
                    uploadPendingRoutes();
            } else {
                stopService(new Intent(context, UploadOffline.class));
            }
        }
    }
}
