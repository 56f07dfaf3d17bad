/*
 * Posts a route approval request and reacts to the parsed reply. The caller passes a ready URL and
 * body. doInBackground sends them via Utility.getResponse and parses the reply with
 * Utility.parseRouteApprovalResponse. On success the task toasts submit_success, opens
 * AdminDashBoard and finishes the current Activity. A false status toasts submit_failed and stays,
 * and a null result shows server_error.
 */
package in.nic.rsgis.fairprice.async;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import in.nic.rsgis.fairprice.AdminDashBoard;
import in.nic.rsgis.fairprice.R;
import in.nic.rsgis.fairprice.model.APIResponse;
import in.nic.rsgis.fairprice.utility.Utility;

public class SubmitStatus extends AsyncTask<String, Integer, APIResponse> {

    private Context context;
    private boolean isApproved;

    public SubmitStatus(Context context,boolean isApproved) {
        this.context = context;
        this.isApproved = isApproved;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected APIResponse doInBackground(String... params) {

        APIResponse response = null;
        try {

            // A null URL or body skips the network call, leaving a null result and the
            // server_error toast.
            if (params[0] != null && params[1] != null) {

                String serverResponse = Utility.getResponse(params[0], params[1]);
                if (serverResponse != null) {
                    // Stays null when there is no response; an exception from parsing is caught
                    // below with the same effect.
                    response = Utility.parseRouteApprovalResponse(serverResponse);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(APIResponse result) {
        super.onPostExecute(result);
        if (result != null) {
            if (result.isStatus()) {

                Toast.makeText(context, context.getString(R.string.submit_success), Toast.LENGTH_SHORT).show();
                // The context is cast to Activity to close this screen after starting the
                // dashboard, so the task must be created with an Activity.
                context.startActivity(new Intent(context, AdminDashBoard.class));
                ((Activity) context).finish();
            } else {

                Toast.makeText(context, context.getString(R.string.submit_failed), Toast.LENGTH_SHORT).show();
            }
        } else {

            Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
        }
    }
}
