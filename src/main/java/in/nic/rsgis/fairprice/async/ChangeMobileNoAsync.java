/*
 * Sends a change-of-mobile-number request off the UI thread and reports the outcome with a toast.
 * doInBackground builds the JSON body with getChangeMobileNOJSON, posts it through
 * Utility.getResponse and parses the reply with Utility.parseChangeMobNoResponse. onPostExecute
 * shows the server's message when a reply was parsed, or the server_error string when the result
 * is null.
 */
package in.nic.rsgis.fairprice.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import in.nic.rsgis.fairprice.R;
import in.nic.rsgis.fairprice.model.APIResponse;
import in.nic.rsgis.fairprice.utility.Utility;

import org.json.JSONObject;

public class ChangeMobileNoAsync extends AsyncTask<String, Integer, APIResponse> {

    private Context context;

    public ChangeMobileNoAsync(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected APIResponse doInBackground(String... params) {

        // params holds, in order, the endpoint URL, user ID, old number, new number and timestamp.
        // If any of params[1] to params[4] is missing, the exception is thrown inside the try
        // below, caught, and ends as a null result.
        String url = params[0];
        try {

            String input = getChangeMobileNOJSON(params[1],params[2],params[3],params[4]);
            if (input != null) {

                Log.v("INPUT_DATA", input);
                String response = Utility.getResponse(url, input);
                if (response != null) {

                    Log.v("Change_MOB_RESPONSE", response);
                    return Utility.parseChangeMobNoResponse(response);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        // Reached when the body could not be built, the request gave no response, or anything
        // threw; onPostExecute turns null into the server_error toast.
        return null;
    }

    @Override
    protected void onPostExecute(APIResponse result) {
        super.onPostExecute(result);
        if (result != null) {

            // Both branches toast result.getMsg(), so success and failure differ only in the text
            // the server sent.
            if (result.isStatus()) {

                Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
            }
        } else {

            Toast.makeText(context,context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns {"user_id","old_mobile_no","new_mobile_no","timestamp"} as a string, or null if
     * building it throws, which makes doInBackground skip the request.
     */
    private String getChangeMobileNOJSON(String userID, String oldMobileNO,String newMobileNO,String timestamp) {

        String changeMobileNoJSON = null;
        try {

            JSONObject parentJSON = new JSONObject();
            parentJSON.put("user_id",userID);
            parentJSON.put("old_mobile_no",oldMobileNO);
            parentJSON.put("new_mobile_no",newMobileNO);
            parentJSON.put("timestamp",timestamp);
            changeMobileNoJSON = parentJSON.toString();
        } catch (Exception e) {

            e.printStackTrace();
        }

        return changeMobileNoJSON;
    }
}
