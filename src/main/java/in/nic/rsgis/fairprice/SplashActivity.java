/*
 * Drives the launch screen: it reads saved login flags from the USER_CREDENTIALS preferences,
 * shows either a Continue button or a Login/Signup pair, and asks for location, phone state and
 * storage permissions. Each button first calls checkAppPermissions, and a tap does nothing more
 * until all four are granted. Login, and Continue without stored API details, post the device IMEI
 * through FPShopTask, which stores the returned user session and opens FPShop. Signup fetches the
 * state list through StateListTask and opens Registration with the IMEI. Both tasks read the
 * device ID in onPreExecute into the shared imei field that later steps use.
 */
package in.nic.rsgis.fairprice;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.nic.rsgis.fairprice.connection.ConnectionDetector;
import in.nic.rsgis.fairprice.database.DBManager;
import in.nic.rsgis.fairprice.model.DistrictDetails;
import in.nic.rsgis.fairprice.session.SessionManager;
import in.nic.rsgis.fairprice.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private SharedPreferences userPrefs;
    /**
     * Read once in onCreate; it picks which buttons are visible and decides what Signup and
     * Continue do, so a login made elsewhere is not seen until the activity is recreated.
     */
    private boolean isLoggedIn;
    private int userRole;
    private TextView appNameTxt, appBuildTxt, appDeveloperTxt;
    private Button LoginBtn, SignupBtn, ContinueBtn;
    private ImageView appLogoImg;
    private Intent intent;
    /**
     * When true, Continue opens FPShop at once without any network call.
     */
    private boolean isAPIDetailsAvailable;
    private final int PERMISSION_REQUEST_CODE_LOCATION = 1001;
    LinearLayout varLayout;
    ConnectionDetector detector;

    TelephonyManager telephonyManager;
    /**
     * Written by onPreExecute of either task on the UI thread, then read by
     * FPShopTask.doInBackground and passed as the IMEINumber extra to Registration; it stays null
     * until one task has started.
     */
    private String imei;
    public static DBManager dbManager;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Only used as the key that showClarificationDialog writes into the "configuration"
     * preferences.
     */
    String prefLocationPermissionKey = "isLocationPermissionDialogShown";
    /**
     * Stays false until the first answer to the four-permission request arrives; onResume checks
     * it before asking again.
     */
    private boolean isPermissionAnswered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initViews();

        detector = new ConnectionDetector(this);
        userPrefs = getSharedPreferences("USER_CREDENTIALS", Context.MODE_PRIVATE);
        // Both flags default to false, so a first run shows the Login/Signup layout and hides
        // Continue.
        isLoggedIn = userPrefs.getBoolean("IS_LOGIN", false);
        isAPIDetailsAvailable = userPrefs.getBoolean("IS_API_DETAILS_AVAILABLE", false);

        handleAnimation();
        if (isLoggedIn) {
            ContinueBtn.setVisibility(View.VISIBLE);
            varLayout.setVisibility(View.GONE);
        } else {
            ContinueBtn.setVisibility(View.GONE);
            varLayout.setVisibility(View.VISIBLE);
        }

        LoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so repeated taps cannot start a second FPShopTask; it is enabled again
                // by a missing permission, no connection, or FPShopTask.onPostExecute.
                LoginBtn.setEnabled(false);
                // A false result means a system permission request was just launched, so the user
                // must tap again after answering it.
                if (checkAppPermissions()) {
                    getFPShopList();
                } else {
                    Toast.makeText(getApplicationContext(), "Permissions are NOT granted.", Toast.LENGTH_LONG).show();
                    LoginBtn.setEnabled(true);
                }
            }
        });

        SignupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up is refused once a login is stored; the user is sent back to the login
                // path instead.
                if (isLoggedIn) {
                    Toast.makeText(getApplicationContext(), "You have Already Logged IN.\n Click Login Button.", Toast.LENGTH_LONG).show();
                } else {
                    if (checkAppPermissions()) {
                        getStatesList(v);
                    } else {
                        Toast.makeText(getApplicationContext(), "Permissions are NOT granted.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        ContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user with stored API details goes straight to FPShop, while one
                // without them triggers getFPShopList and leaves intent unassigned here, so
                // FPShopTask.onPostExecute does the navigation; a user who is not logged in goes
                // to Registration.
                if (checkAppPermissions()) {
                    if (isLoggedIn) {
                        if (isAPIDetailsAvailable) {
                            intent = new Intent(SplashActivity.this, FPShop.class);
                        } else {
                            getFPShopList();
                        }
                    } else {
                        intent = new Intent(SplashActivity.this, Registration.class);
                        intent.putExtra("IMEINumber", imei);
                    }
                    // Skips navigation when the branch above only started the background request.
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
                        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing copy of
                        // the target in the task, and finish removes the splash from the back
                        // stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }

            }
        });
    }

    public void getStatesList(View v) {
        try {
            // Without a connection no task is started; the toast explains why and the button is
            // enabled again.
            if (detector.isConnectingToInternet()) {
                // Api for getting District details

                String url = getString(R.string.API_BASE_URL) + getString(R.string.API_STATE_PATH);
                new StateListTask().execute(url);
            } else {
                Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_LONG).show();
                SignupBtn.setEnabled(true);
            }
        } catch (Exception e) {
            // Any exception while building the URL or starting the task is shown as a toast with
            // its message.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void getFPShopList() {
        // Called from Login and from Continue; on the no-connection path it enables LoginBtn
        // again, because the Login handler disabled it before calling here.
        if (detector.isConnectingToInternet()) {
            // Api for getting FPShop details

            String url = getString(R.string.API_BASE_URL) + getString(R.string.API_GET_FPSHOPS_PATH);
            new FPShopTask().execute(url);
        } else {
            Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_LONG).show();
            LoginBtn.setEnabled(true);
        }
    }


    private void initViews() {
        appNameTxt = (TextView) findViewById(R.id.app_name_txt);
        appBuildTxt = (TextView) findViewById(R.id.app_build_txt);
        appDeveloperTxt = (TextView) findViewById(R.id.app_developer_txt);
        appLogoImg = (ImageView) findViewById(R.id.app_logo_img);
        LoginBtn = (Button) findViewById(R.id.LoginBtn);
        SignupBtn = (Button) findViewById(R.id.SignupBtn);
        ContinueBtn = (Button) findViewById(R.id.ContinueBtn);
        varLayout = (LinearLayout) findViewById(R.id.varLayout);
    }

    /**
     * Logo, name and build texts slide down while the developer text and the Login and Signup
     * buttons slide up; ContinueBtn is not animated.
     */
    private void handleAnimation() {
        Animation move_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_down);
        Animation move_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_up);

        appLogoImg.startAnimation(move_down);
        appNameTxt.startAnimation(move_down);
        appBuildTxt.startAnimation(move_down);

        appDeveloperTxt.startAnimation(move_up);
        LoginBtn.startAnimation(move_up);
        SignupBtn.startAnimation(move_up);
    }

    private void setContinueAnimation() {
        appNameTxt.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));
        appBuildTxt.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));

        appDeveloperTxt.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));
        appLogoImg.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout));
    }

    /**
     * Checks four permissions and returns true only when none is missing; otherwise it asks for
     * just the missing ones under REQUEST_ID_MULTIPLE_PERMISSIONS and returns false.
     */
    private boolean checkAppPermissions() {
        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int phonestatepermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int writestorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readstorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        // For example, with location and phone state already granted but both storage permissions
        // denied, the list holds the two storage permissions and only those are requested.
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (phonestatepermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (writestorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readstorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            try {
                // The request is asynchronous; its answer arrives later in
                // onRequestPermissionsResult, so false is returned now.
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                return false;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        return true;
    }

    public void showClarificationDialog(final String permission, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permission Required");
        builder.setMessage("Please grant Location permission to use all features of this app");
        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Records in the "configuration" preferences that the explanation was accepted,
                // then asks for the single permission with the caller's request code.
                SharedPreferences prefs = getSharedPreferences("configuration", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(prefLocationPermissionKey, true);
                editor.apply();
                ActivityCompat.requestPermissions(SplashActivity.this, new String[]{permission}, requestCode);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getApplicationContext(), "This permission required", Toast.LENGTH_LONG).show();
            }
        });
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the code used by checkAppPermissions is handled; answers to any other request code
        // are ignored here.
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                // Answered once: resuming no longer asks again, the buttons still do.
                isPermissionAnswered = true;

                // Every entry starts as granted so permissions left out of this request, because
                // they were already held, pass the check below; e.g. if only READ_PHONE_STATE was
                // asked for and granted, all four read as granted.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initialize the map with all four permissions
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    // permissions[i] and grantResults[i] describe the same permission; an empty
                    // grantResults means the request was cancelled, and then nothing is checked.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for all four permissions
                    if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            ) {
                        // proceed ahead with flow
                    } else {
                        // Only a toast is shown; nothing is requested again until the next button
                        // tap.
                        Toast.makeText(this, "All permissions are required for app to run!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks again on every resume until the first answer arrives; the system permission dialog
        // itself pauses and resumes the activity, so without this flag a denial would be followed
        // by a new request each time the dialog closed.
        if (!isPermissionAnswered) {
            checkAppPermissions();
        }
    }

    private class FPShopTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The device ID is read before the background step, which reads the imei field through
            // createFPJson.
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean details = false;
            String strJson = createFPJson(imei);
            try {
                // The request body is the JSON built from the IMEI, e.g. {"imei":"123"}.
                String response = Utility.getResponse(params[0], strJson);
                if (response != null) {
                    Log.e("SERVER_RESPONSE", response);
                    JSONObject mainUserJsonObject = new JSONObject(response);
                    // The "user" entry is read as a string and parsed again as its own object, and
                    // the same string is later handed to SessionManager.
                    JSONObject userJSONObject = new JSONObject(mainUserJsonObject.getString("user"));
                    // This local imei is the one returned by the server and hides the imei field
                    // within this block.
                    String imei = userJSONObject.getString("mobile_imei");

                    // The server's mobile_imei read as the text "null" counts as no registered
                    // user, and the task reports failure.
                    if (imei.equals("null")) {
                        details = false;
                    } else {
                        SessionManager sessionManager = new SessionManager(SplashActivity.this);
                        // Success needs both the session to be saved and the work-type data to be
                        // parsed; because of &&, the parse is skipped when saving the session
                        // fails.
                        details = sessionManager.createUserSession(mainUserJsonObject.getString("user"))
                                && Utility.parseWorkTypeResponse(response, getApplicationContext());
                    }
                }

            } catch (Exception e) {
                // Any network or JSON error leaves details false, so onPostExecute shows the error
                // toast.
                e.printStackTrace();
            }
            return details;
        }

        @Override
        protected void onPostExecute(Boolean details) {
            super.onPostExecute(details);
            // The button is enabled again on both outcomes, because the Login handler disabled it
            // before starting this task.
            LoginBtn.setEnabled(true);
            if (!details) {
                Toast.makeText(getApplicationContext(), "Something Went Wrong!!", Toast.LENGTH_LONG).show();
            } else {
                startActivity(new Intent(SplashActivity.this, FPShop.class));
                finish();
            }
        }
    }

    /*FPShop*/
    private String createFPJson(String imei) {
        // Returns null if building the JSON throws; with a null IMEI, org.json's put removes the
        // key, so the body is {}.
        String jsonData = null;
        try {
            // create parent json object
            JSONObject fpShopPayLoad = new JSONObject();

            // set basic details
            fpShopPayLoad.put("imei", imei);

            jsonData = fpShopPayLoad.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonData;
    }



    private class StateListTask extends AsyncTask<String, String, DistrictDetails> {

        @Override
        protected void onPreExecute() {
            // Keeps Signup disabled while the request runs; onPostExecute enables it again on both
            // paths.
            SignupBtn.setEnabled(false);
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
            super.onPreExecute();
        }

        String timestamp;

        @Override
        protected DistrictDetails doInBackground(String... params) {
            // Starting from an empty object means a null response or any exception returns details
            // with no district ID, which onPostExecute treats as failure.
            DistrictDetails details = new DistrictDetails();
            try {
                // This request sends no body, unlike the shop request.
                String response = Utility.getResponse1(params[0]);
                if (response != null) {
                    Log.e("SERVER_RESPONSE", response);
                    details = Utility.parseDistrictResponse(response, getApplicationContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return details;
        }

        @Override
        protected void onPostExecute(DistrictDetails details) {
            super.onPostExecute(details);
            // A missing district ID is the failure signal, since doInBackground never returns null
            // itself.
            if (details == null || details.getDistrictID() == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.server_error), Toast.LENGTH_LONG).show();
                SignupBtn.setEnabled(true);
                return;
            }

            // Registration receives the IMEI read in onPreExecute; Signup is enabled again after
            // finish so the button works if this screen is shown again.
            intent = new Intent(SplashActivity.this, Registration.class);
            intent.putExtra("IMEINumber", imei);
            startActivity(intent);
            finish();
            SignupBtn.setEnabled(true);
        }
    }
}
