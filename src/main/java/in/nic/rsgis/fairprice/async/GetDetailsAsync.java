/*
 * Downloads location master data and stores it locally. The block, GP and work-type tables are
 * recreated empty. Then, for each district code, the block list is fetched and saved, and for each
 * returned block code its GPs are fetched and saved. One work-type request follows. Storing
 * happens inside Utility's parse methods, which receive the context. On a true result,
 * onPostExecute waits 2.5 seconds, sets IS_API_DETAILS_AVAILABLE in the USER_CREDENTIALS
 * preferences and finishes the host. The context must be an Activity, since it is cast to one.
 */
package in.nic.rsgis.fairprice.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import in.nic.rsgis.fairprice.R;
import in.nic.rsgis.fairprice.database.DBManager;
import in.nic.rsgis.fairprice.utility.Utility;

import java.util.List;

import org.json.JSONObject;

public class GetDetailsAsync extends AsyncTask<String, Integer, Boolean> {

    private Context context;
    private List<String> districtCodeList;
    /**
     * Each flag holds only the outcome of the latest attempt of its kind, so a later success
     * overwrites an earlier failure and the reverse.
     */
    private boolean blockStatus, gpStatus, wtStatus;

    /**
     * Set in doInBackground and read on the UI thread in the delayed Runnable of onPostExecute.
     */
    private int role;
    public GetDetailsAsync(List<String> districtCodeList, Context context) {

        this.districtCodeList = districtCodeList;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // params layout: 0 base URL, 1 version, 2 block path, 3 GP path, 4 work-type path, 5
        // scheme id, 7 role. The block, GP and work-type paths are appended to the base URL.
        String url = params[0];
        String version = params[1];
        String blockURL = params[2];
        String gpURL = params[3];
        String wtURL = params[4];
        String scheme_id = params[5];
        // This parse is outside the try, so a non-numeric params[7] throws out of the task instead
        // of returning false.
        role = Integer.parseInt(params[7]);

        try {

            // The tables are emptied before any download, so a failed run leaves them empty or
            // partly filled rather than holding the earlier data.
            DBManager.helper.deleteCreateBlockTable();
            DBManager.helper.deleteCreateGPTable();
            DBManager.helper.deleteCreateWorkTypeTable();
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            // Example with districts A and B: A's block list is parsed (blockStatus true), then
            // B's parse returns null (blockStatus false). The result is false even though A's
            // blocks and GPs were stored.
            for (int i = 0; i < districtCodeList.size(); i++) {

                String districtCode = districtCodeList.get(i);
                String inputBlock = createBlockJson(districtCode);
                // A null body means JSON building failed; the district is skipped with only a log
                // line.
                if (inputBlock != null) {

                    Log.v("BLOCK_INPUT", inputBlock);
                    String blockResponse = Utility.getResponse(url + blockURL, inputBlock);
                    if (blockResponse != null) {

                        Log.v("BLOCK_RESPONSE", blockResponse);
                        List<String> blockList = Utility.parseBlockResponse(blockResponse, districtCode, context);
                        // A null block list marks this district as failed, and none of its blocks
                        // get a GP request.
                        if (blockList != null) {

                            blockStatus = true;
                            for (int j = 0; j < blockList.size(); j++) {

                                String blockCode = blockList.get(j);
                                String inputGP = createGPJson(blockCode);
                                if (inputGP != null) {

                                    Log.v("GP_INPUT", inputGP);
                                    String gpResponse = Utility.getResponse(url + gpURL, inputGP);
                                    Log.v("GP_RESPONSE", String.valueOf(gpResponse));
                                    if (Utility.parseGPResponse(gpResponse, blockCode, context)) {

                                        gpStatus = true;
                                        Log.v("GP_SAVED", "BLOCK_CODE : " + blockCode);
                                    } else {

                                        gpStatus = false;
                                        Log.v("GP_SAVE_FAILED", "BLOCK_CODE : " + blockCode);
                                    }
                                } else {

                                    Log.v("GP_INPUT_DATA", "INVALID BLOCK CODE" + blockCode);
                                }
                            }
                        } else {

                            blockStatus = false;
                            Log.v("BLOCK_SAVE_FAILED", "DISTRICT_CODE : " + districtCode);
                        }
                    }
                } else {

                    Log.v("BLOCK_INPUT_DATA", "INVALID DISTRICT CODE" + districtCode);
                }
            }

            // Sent once, after all districts, via getResponse1 without a body. A null response
            // leaves wtStatus unchanged, which is false on a new task.
            String workTypeResponse = Utility.getResponse1(url + wtURL);
            if (workTypeResponse != null) {

                Log.e("WORK_TYPE_RESPONSE", workTypeResponse);
                boolean workTypeStatus = Utility.parseWorkTypeResponse(workTypeResponse,context);
                if (workTypeStatus) {

                    wtStatus = workTypeStatus;
                    Log.v("WORK_TYPE_SAVED", "SAVED WORK TYPE!");
                } else {

                    Log.v("WORK_TYPE_SAVE_FAILED", "FAILED TO SAVE WORK TYPE!");
                    wtStatus = workTypeStatus;
                }
            }

            // True only when the last block, GP and work type saves each succeeded; an exception
            // gives false too.
            return blockStatus && gpStatus && wtStatus;
        } catch (Exception e) {

            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // doInBackground only returns boxed primitives, so unboxing here cannot meet null.
        if (result) {

            // The Handler is created on the UI thread, so the Runnable runs there after 2500 ms.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    context.getSharedPreferences("USER_CREDENTIALS", Context.MODE_PRIVATE).edit().putBoolean("IS_API_DETAILS_AVAILABLE", true).commit();

                    // Roles 0 and 1 both finish the Activity; any other role leaves it open,
                    // though the flag is still saved.
                    if(role == 0)
                    {
                        ((Activity)context).finish();
                    }else if(role == 1)
                    {
                        ((Activity)context).finish();
                    }
                }
            }, 2500);


        } else {  Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show(); }
    }

    /**
     * Returns {"block_code": blockCode} as a string, or null if building throws, which makes the
     * caller skip that block.
     */
    private String createGPJson(String blockCode) {

        String gpJSON = null;
        try {

            JSONObject parentJSON = new JSONObject();
            parentJSON.put("block_code", blockCode);
            gpJSON = parentJSON.toString();
        } catch (Exception e) {

            e.printStackTrace();
        }

        return gpJSON;
    }

    /**
     * Returns {"district_code": districtCode}, or null on failure, which makes the caller skip
     * that district.
     */
    private String createBlockJson(String districtCode) {

        String blockJSON = null;
        try {

            JSONObject parentJSON = new JSONObject();
            parentJSON.put("district_code", districtCode);
            blockJSON = parentJSON.toString();
        } catch (Exception e) {

            e.printStackTrace();
        }

        return blockJSON;
    }
}
