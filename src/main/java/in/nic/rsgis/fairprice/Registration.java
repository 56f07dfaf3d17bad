/*
 * Runs a registration screen where the user picks a district, a block and a GP from three chained
 * spinners, types a name and a mobile number, and submits. Picking a district starts a background
 * request with its code, then refills the block spinner from DBManager.helper. Picking a block
 * does the same for the GP spinner. The chosen IDs, the name and the number live in shared fields,
 * and "-1" marks the prompt row. On submit the code validates, posts a registration JSON, stores
 * the session only when the server answers "Success", and returns to SplashActivity in every case.
 */
package in.nic.rsgis.fairprice;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import in.nic.rsgis.fairprice.action.CustomAlertDialog;
import in.nic.rsgis.fairprice.database.DBManager;
import in.nic.rsgis.fairprice.session.SessionManager;
import in.nic.rsgis.fairprice.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Registration extends AppCompatActivity {
    private DBManager dbManager;
    public Spinner districtSpinner;
    public Spinner blockSpinner;
    public Spinner GPSpinner;
    private EditText mobileNo,user_Name;
    private Button registerBtn;
    /**
     * Read from the launching intent's "IMEINumber" extra; stays null when the intent has no
     * extras, and is sent as mobile_imei either way.
     */
    private String IMEINumber;
    private List<String> districtList, blockList, gpList;
    /**
     * Written by the spinner listeners and the click handler on the main thread, then read by
     * UserRegistrationTask in the background; "-1" means the prompt row is selected.
     */
    private String districtID, blockID, gpID, uName, mNumber;
    /**
     * When one of these is not "-1", the matching spinner preselects the entry whose name
     * DBManager.helper returns for that ID; otherwise it selects row 0.
     */
    private String districtSessionID = "-1", blockSessionID = "-1", gpSessionID = "-1";
    /**
     * Each refill builds a new adapter and sets it on the spinner rather than changing the old
     * adapter's list.
     */
    private ArrayAdapter<String> blockAdapter, gpAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        try {
            initViews();
            Bundle params = getIntent().getExtras();
            if (params != null) {
                IMEINumber = getIntent().getStringExtra("IMEINumber");
            }
            // Constructed before the first DBManager.helper call below.
            dbManager = new DBManager(getApplicationContext());
            districtList = DBManager.helper.getDistrictList();
            // Sorted before the prompt is inserted, so the prompt stays at index 0 and the
            // listeners can treat position 0 as "nothing chosen".
            Collections.sort(districtList);
            if (districtList == null) {
                districtList = new ArrayList<>();
                districtList.add(0, getString(R.string.select_district));
            } else if (districtList.size() > 0) {
                // A non-empty list gets the prompt in front, for example ["Alpha","Beta"] becomes
                // [prompt,"Alpha","Beta"]; an empty non-null list gets no prompt row.
                districtList.add(0, getString(R.string.select_district));
            }
            ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, districtList);
            districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            districtSpinner.setAdapter(districtAdapter);
            districtSpinner.setPrompt(getString(R.string.select_district));
            if (districtSessionID != "-1") {
                districtSpinner.setSelection(districtList.indexOf(DBManager.helper.getDistrictName(districtSessionID)));
            } else {
                districtSpinner.setSelection(0);
            }
            districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A real entry: the visible name is mapped back to its ID, and the blocks for
                    // that ID are requested.
                    if (position > 0) {
                        districtID = DBManager.helper.getDistrictID(parent.getSelectedItem().toString());
                        getDistrictList(districtID);
                        Log.v("DISTRICT_SPINER", "DISTRICT_ID : "+districtID);
                    } else if (position == 0) {
                        // Back on the prompt: the block spinner is reset to a one-row list holding
                        // only its prompt, so no block from the old district stays selectable.
                        districtID = "-1";
                        blockList = null;
                        if (blockList == null) {
                            blockList = new ArrayList<String>();
                            blockList.add(0, getString(R.string.select_block));
                        }
                        blockAdapter = new ArrayAdapter<String>(Registration.this, android.R.layout.simple_spinner_item, blockList);
                        blockAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        blockSpinner.setAdapter(blockAdapter);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            blockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Sends the block ID as "district_code" to the sub-district endpoint; the GP
                    // spinner is refilled when that request finishes.
                    if (position > 0) {
                        blockID = DBManager.helper.getBlockID(parent.getSelectedItem().toString());
                        getSubDistList(String.valueOf(blockID));
                        Log.v("DISTRICT_SPINER", "BLOCK : "+blockID);
                    } else if (position == 0) {
                        // The GP spinner is cut back to its prompt row in the same way the
                        // district listener resets the block spinner.
                        blockID = "-1";
                        gpList = null;
                        if (gpList == null) {
                            gpList = new ArrayList<String>();
                            gpList.add(0, getString(R.string.select_gp));
                        }
                        gpAdapter = new ArrayAdapter<String>(Registration.this, android.R.layout.simple_spinner_item, gpList);
                        gpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        GPSpinner.setAdapter(gpAdapter);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            GPSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position > 0) {
                        gpID = DBManager.helper.getGPID(parent.getSelectedItem().toString());
                    } else if (position == 0) {
                        gpID = "-1";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            registerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captured on the main thread before the task starts, because the background
                    // task reads these fields instead of the views.
                    uName = user_Name.getText().toString();
                    mNumber = mobileNo.getText().toString();
                    if (isValidate()) {
                        // Disabled so repeated taps cannot send duplicate registrations;
                        // UserRegistrationTask.onPostExecute enables it again.
                        registerBtn.setEnabled(false);
                        new UserRegistrationTask().execute(getString(R.string.API_BASE_URL) + getString(R.string.API_REGISTRATION_PATH));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts stateId as "state_code" to the district endpoint; the district listener passes its
     * districtID here, and the completed task fills the block spinner.
     */
    public void getDistrictList(String stateId) {
        new GetDistrictList().execute(getString(R.string.API_BASE_URL) + getString(R.string.API_DISTRICT_PATH), stateId);
    }

    public void getSubDistList(String block) {
        new GetSubDistList().execute(getString(R.string.API_BASE_URL) + getString(R.string.API_SUBDIST_PATH), block);
    }

    /**
     * Builds {"state_code": state}; returns null if building the JSON throws.
     */
    private String createDistrictJson(String state) {
        String districtJson = null;
        try {
            JSONObject parentJSON = new JSONObject();
            parentJSON.put("state_code", state);
            districtJson = parentJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return districtJson;
    }

    private String createBlockJson(String districtCode) {
        String blockJson = null;
        try {
            JSONObject parentJSON = new JSONObject();
            parentJSON.put("district_code", districtCode);
            blockJson = parentJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blockJson;
    }

    /**
     * The district, block and GP IDs are sent under state_code, district_code and tehsil_code.
     * Worked example: dID "7" becomes "07", bID "12" becomes "012" and "5" becomes "005", and tID
     * "123" becomes "00123"; IDs already at or above those widths pass unchanged. A short ID that
     * is not numeric throws NumberFormatException, which is caught, and null is returned.
     */
    private String createRegJson(String dID, String bID, String tID, String uname, String mNumber, String imei) {
        String userRegJson = null;
        try {
            // Zero-pad the codes to the widths the server expects
            if(dID.length() == 1) {
                dID = String.format("%02d", Integer.parseInt(dID));
            }
            if(bID.length() <= 2) {
                bID = String.format("%03d", Integer.parseInt(bID));
            }
            if(tID.length() <= 4) {
                tID = String.format("%05d", Integer.parseInt(tID));
            }
            JSONObject parentJSON = new JSONObject();
            parentJSON.put("state_code", dID);
            parentJSON.put("district_code", bID);
            parentJSON.put("tehsil_code", tID);
            parentJSON.put("user_name", uname);
            parentJSON.put("user_mobile_no", mNumber);
            parentJSON.put("mobile_imei", imei);
            parentJSON.put("approval_status", "1");
            parentJSON.put("remark", "No remarks");
            // Formatted in the device's default locale and time zone; Z adds a numeric offset such
            // as +0530.
            parentJSON.put("created_date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date()));
            userRegJson = parentJSON.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userRegJson;
    }

    /**
     * Returns false and shows one dialog for the first failing check, in the order district,
     * block, GP, name, number. The name needs at least five characters, each a letter, digit or
     * underscore, so "ram_12" passes while "ram" or "ram 12" fails. The number must be exactly ten
     * digits, so "9876543210" passes and "98765 4321" fails.
     */
    private boolean isValidate() {
        Boolean userCheck = false, numberCheck = false;
        boolean isValid = true;
        if ((uName.length() >= 5) && Pattern.matches("\\w+", uName)) {
            userCheck = true;
        } if ((mNumber.length() == 10) && Pattern.matches("\\d+", mNumber)) {
            numberCheck = true;
        } if ((districtID == "-1") || (blockID == "-1") || (gpID == "-1") || (!userCheck) || (!numberCheck)) {
            if (districtID == "-1") {
                CustomAlertDialog.showDialog(this, getString(R.string.district_error));
            } else if (blockID == "-1") {
                CustomAlertDialog.showDialog(this, getString(R.string.block_error));
            }  else if (gpID == "-1") {
                CustomAlertDialog.showDialog(this, getString(R.string.gp_error));
            } else if (!userCheck) {
                CustomAlertDialog.showDialog(this, getString(R.string.userName_error));
            } else if (!numberCheck) {
                CustomAlertDialog.showDialog(this, getString(R.string.mobileNo_error));
            }
            isValid = false;
        }
        return isValid;
    }

    private void initViews() {
        // The district spinner is bound to the layout's state_spinner id, the block spinner to
        // district_spinner, and the GP spinner to subdist_spinner.
        districtSpinner = (Spinner) findViewById(R.id.state_spinner);
        blockSpinner = (Spinner) findViewById(R.id.district_spinner);
        GPSpinner = (Spinner) findViewById(R.id.subdist_spinner);
        user_Name = (EditText) findViewById(R.id.user_name);
        mobileNo = (EditText) findViewById(R.id.mobile_no);
        registerBtn = (Button) findViewById(R.id.Register);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * params[0] is the endpoint URL and params[1] the code to post. The list returned by
     * doInBackground is not used by onPostExecute, which reloads the blocks from DBManager.helper.
     */
    private class GetDistrictList extends AsyncTask<String, String, List> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<String> doInBackground(String... params) {
            String state_code = params[1];
            String districtJson = createDistrictJson(params[1]);
            List<String> blockDetails = new ArrayList<>();
            try {
                // Runs off the main thread; a null response or any exception leaves the empty list
                // as the result.
                String response = Utility.getResponse(params[0], districtJson);
                if (response != null) {
                    Log.e("SERVER_RESPONSE", response);
                    blockDetails = Utility.parseBlockResponse(response, state_code, getApplicationContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return blockDetails;
        }

        @Override
        protected void onPostExecute(List details) {
            super.onPostExecute(details);
            // Uses districtID as it is when the task finishes, so the block list follows the
            // latest district chosen, not necessarily the one that started this request.
            blockList = DBManager.helper.getBlockList(districtID);
            Collections.sort(blockList);
            if (blockList.size() == 0 || blockList == null) {
                blockList = new ArrayList<String>();
                blockList.add(0, getString(R.string.select_block));
                // An empty block list leaves only the prompt and shows a "NO Data" toast.
                Toast.makeText(getApplicationContext(), "NO Data", Toast.LENGTH_LONG).show();
            } else if (blockList.size() > 0) {
                blockList.add(0, getString(R.string.select_block));
            }
            blockAdapter = new ArrayAdapter<String>(Registration.this, android.R.layout.simple_spinner_item, blockList);
            blockAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            blockSpinner.setAdapter(blockAdapter);
            // Re-enabled explicitly so the user can pick a block after the refill.
            blockSpinner.setEnabled(true);
            if (blockSessionID != "-1") {
                blockSpinner.setSelection(blockList.indexOf(DBManager.helper.getBlockName(blockSessionID)));
            } else {
                blockSpinner.setSelection(0);
            }
            blockSpinner.setPrompt(getString(R.string.select_block));
        }
    }

    /**
     * Same flow as GetDistrictList, for the GP level. The Boolean from Utility.parseGPResponse is
     * passed to onPostExecute but not used there; the GP names are reloaded for the current
     * blockID.
     */
    private class GetSubDistList extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String zone_code = params[1];
            String subdistJson = createBlockJson(params[1]);
            Boolean status = false;
            try {
                String response = Utility.getResponse(params[0], subdistJson);
                if (response != null) {
                    Log.e("SERVER_RESPONSE", response);
                    status = Utility.parseGPResponse(response, zone_code, getApplicationContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean details) {
            super.onPostExecute(details);
            // Reads blockID at completion time, like the block refill reads districtID.
            gpList = DBManager.helper.getGPList(blockID);
            Collections.sort(gpList);
            try {
                if (gpList == null) {
                    gpList = new ArrayList<String>();
                    gpList.add(0, getString(R.string.select_gp));
                } else {
                    // An empty list gets the prompt too, so the GP listener resets gpID.
                    gpList.add(0, getString(R.string.select_gp));
                }
                Log.v("GP_LIST_SIZE", "SIZE :"+gpList.size());
                gpAdapter = new ArrayAdapter<String>(Registration.this, android.R.layout.simple_spinner_item, gpList);
                gpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                GPSpinner.setAdapter(gpAdapter);
                // A -1 index from indexOf, when the saved GP name is not in the list, is handed
                // straight to setSelection.
                if (gpSessionID != "-1") {
                    GPSpinner.setSelection(gpList.indexOf(DBManager.helper.getGPName(gpSessionID)));
                } else {
                    GPSpinner.setSelection(0);
                }
                GPSpinner.setPrompt(getString(R.string.select_gp));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The status field carries the server's answer from doInBackground to onPostExecute; it stays
     * null when there is no response or the parse fails.
     */
    private class UserRegistrationTask extends AsyncTask<String, String, Boolean> {

        String status;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            JSONObject object;
            // Built from the shared fields at run time, and the same string is saved as the
            // session when registration succeeds.
            String regJson = createRegJson(districtID, blockID, gpID, uName, mNumber, IMEINumber);
            try {
                String response = Utility.getResponse(params[0], regJson);
                if (response != null) {
                    Log.e("SERVER_RESPONSE", response);
                    object = new JSONObject(response);
                    // getString throws if the response has no "status" key; the catch below then
                    // leaves status null, so onPostExecute reports failure.
                    status = object.getString("status");
                    SessionManager sessionManger = new SessionManager(Registration.this);
                    // Earlier stored details are cleared, and the new session written with the
                    // request JSON, only when the server reports "Success".
                    if ("Success".equals(status) && sessionManger.getDetailsPrefs() != null) {
                        sessionManger.clearDetailsEditor();
                    }
                    if ("Success".equals(status)) {
                        sessionManger.createUserSession(regJson);
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every path returns true, and onPostExecute decides on status instead of this value.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean details) {
            super.onPostExecute(details);
            // Success and failure only change the toast; in both cases the button is enabled
            // again, SplashActivity is started and this screen finishes.
            if ("Success".equals(status)) {
                Toast.makeText(getApplicationContext(), "Registration Successful.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong. Registration Failed.!! ", Toast.LENGTH_LONG).show();
            }
            registerBtn.setEnabled(true);
            startActivity(new Intent(Registration.this, SplashActivity.class));
            finish();
        }
    }
}
