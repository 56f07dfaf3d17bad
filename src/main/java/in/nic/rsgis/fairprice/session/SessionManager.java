/*
 * Persists login details and the current route selection in two private SharedPreferences files,
 * one for credentials and one for details. createUserSession parses the server's login JSON into
 * the credentials file, and createDetailsSession writes route codes as ints into the details file.
 * The getXxxEntity readers read the credentials file and the getXxxEntity1 readers read the
 * details file, each with a fixed default. logoutUser wipes both files and goes back to the splash
 * screen. Both SharedPreferences handles are static and reassigned by every constructor, while
 * each instance keeps its own editors.
 */
package in.nic.rsgis.fairprice.session;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import in.nic.rsgis.fairprice.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {

    Context _context;

    // Shared preferences file name
    public static final String PREF_USER_CREDENTIALS = "USER_CREDENTIALS";

    /**
     * Static, so every SessionManager shares one handle, and each constructor reassigns it for the
     * context it is given.
     */
    private static SharedPreferences userCredentialsPrefs;

    /**
     * Used by clearUserCredentialsEditor. createUserSession replaces it with a fresh editor, so
     * edits queued on an older editor are not committed along with the login.
     */
    private SharedPreferences.Editor credentialEditor;

    public static final String PREF_MY_DETAILS = "MY_DETAILS";

    private static SharedPreferences detailsPrefs;

    private SharedPreferences.Editor detailsEditor;

    // All Shared Preferences Keys
    public static final String KEY_IS_LOGIN = "IS_LOGIN";

    public static final String KEY_IS_API_DETAILS_AVAILABLE = "IS_API_DETAILS_AVAILABLE";

    public static final String KEY_USER_ID = "USER_ID";

    public static final String KEY_USER_NAME = "USER_NAME";

    public static final String KEY_IMEI = "IMEI";

    public static final String KEY_ONLINE = "ONLINE";

    public static final String KEY_DISTRICT_CODE = "DISTRICT_CODE";

    public static final String KEY_DISTRICT_NAME = "DISTRICT_NAME";

    public static final String KEY_BLOCK_CODE = "BLOCK_CODE";

    public static final String KEY_BLOCK_NAME = "BLOCK_NAME";

    /**
     * The GP keys are stored under SUB_DISTRICT names, and createUserSession fills them from the
     * login's tehsil fields.
     */
    public static final String KEY_GP_CODE = "SUB_DISTRICT_CODE";

    public static final String KEY_GP_NAME = "SUB_DISTRICT_NAME";

    public static final String KEY_ROLE = "ROLE";

    public static final String KEY_TOKEN = "TOKEN";

    public static final String KEY_TIMESTAMP = "TIMESTAMP";

    //My Details
    public static final String KEY_ROUTE_ID = "ROUTE_ID";

    public static final String KEY_COUNT = "COUNT";

    public static final String KEY_WORK_TYPE = "WORK_TYPE";

    public static final String KEY_WORK_TYPE_NAME = "WORK_TYPE";

    // Constructor
    @SuppressLint("CommitPrefEdits")
    public SessionManager(Context cntx) {
        // The context is kept for logoutUser, which casts it to Activity, so a caller that may log
        // out must pass an Activity. The editors are opened here without a commit, hence the lint
        // suppression.
        this._context = cntx;

        // Initialize shared preferences for user credentials
        userCredentialsPrefs = cntx.getSharedPreferences(PREF_USER_CREDENTIALS, Context.MODE_PRIVATE);

        // Initialize shared preferences editor for user credential data
        credentialEditor = userCredentialsPrefs.edit();

        // Initialize shared preferences for route details
        detailsPrefs = cntx.getSharedPreferences(PREF_MY_DETAILS, Context.MODE_PRIVATE);

        // Initialize shared preferences editor for route details
        detailsEditor = detailsPrefs.edit();
    }

    public SharedPreferences getUserCredentialsPrefs() {
        return userCredentialsPrefs;
    }

    /**
     * Returns the editor as it is right now. createUserSession swaps it, so fetch it again rather
     * than keeping an old reference.
     */
    public SharedPreferences.Editor getUserCredentialsPrefsEditor() {
        return credentialEditor;
    }

    public SharedPreferences getDetailsPrefs() {
        return detailsPrefs;
    }

    public SharedPreferences.Editor getDetailsPrefsEditor() {
        return detailsEditor;
    }

    /*******************          User Session Details        ************************/

    public boolean createUserSession(String object) {

        // Login fields move down one level when stored: state_code goes to the district key,
        // district_code to the block key and tehsil_code to the GP key, and the names follow the
        // same pattern. The user ID key gets the mobile number, and the online and API flags start
        // as false.
        credentialEditor = userCredentialsPrefs.edit();

        // getString throws on any missing field. That skips the commit and drops the pending edits,
        // so a partial login is never saved, and false tells the caller.
        try {
            JSONObject jsonObject = new JSONObject(object);

            credentialEditor.putBoolean(KEY_IS_LOGIN, true);

            credentialEditor.putString(KEY_USER_NAME, jsonObject.getString("user_name"));

            credentialEditor.putString(KEY_USER_ID, jsonObject.getString("user_mobile_no"));

            credentialEditor.putString(KEY_IMEI, jsonObject.getString("mobile_imei"));

            credentialEditor.putBoolean(KEY_ONLINE, false);

            credentialEditor.putBoolean(KEY_IS_API_DETAILS_AVAILABLE, false);

            credentialEditor.putString(KEY_DISTRICT_CODE, jsonObject.getString("state_code"));

            credentialEditor.putString(KEY_BLOCK_CODE, jsonObject.getString("district_code"));

            credentialEditor.putString(KEY_GP_CODE, jsonObject.getString("tehsil_code"));

            credentialEditor.putString(KEY_TIMESTAMP, jsonObject.getString("created_date"));

            credentialEditor.putString(KEY_DISTRICT_NAME, jsonObject.getString("state_name"));

            credentialEditor.putString(KEY_BLOCK_NAME, jsonObject.getString("district_name"));

            credentialEditor.putString(KEY_GP_NAME, jsonObject.getString("tehsil_name"));

            //Commit the edits!
            credentialEditor.commit();
        } catch (JSONException je) {
            je.printStackTrace();
            // Drops the partly filled editor, so a later clearUserCredentialsEditor or caller
            // commit does not write half of the parsed login.
            credentialEditor = userCredentialsPrefs.edit();
            return false;
        }
        return true;
    }

    /*******************          Route Details        ************************/

    public void createDetailsSession(String routeID, int count, int districtID, int blockID, int gpID, int workTypeID) {

        // Writes to the details file, not the credentials file, so these int codes do not clash
        // with the string values kept under the same key names there. Read them with
        // getIntEntity1, because SharedPreferences.getInt throws ClassCastException when the
        // stored value is a string.
        detailsEditor = detailsPrefs.edit();

        detailsEditor.putString(KEY_ROUTE_ID, routeID);

        detailsEditor.putInt(KEY_COUNT, count);

        detailsEditor.putInt(KEY_DISTRICT_CODE, districtID);

        detailsEditor.putInt(KEY_BLOCK_CODE, blockID);

        detailsEditor.putInt(KEY_GP_CODE, gpID);

        detailsEditor.putInt(KEY_WORK_TYPE, workTypeID);

        // commit changes
        detailsEditor.commit();
    }

    /**
     * Reads the credentials file and returns null for a missing key, so callers must check the
     * result before using it.
     */
    public String getStringEntity(String key) {
        return userCredentialsPrefs.getString(key, null);
    }

    /**
     * Returns 0 both for a missing key and for a stored 0, so callers cannot tell the two apart.
     */
    public int getIntEntity(String key) {
        return userCredentialsPrefs.getInt(key, 0);
    }

    public boolean getBooleanEntity(String key) {
        return userCredentialsPrefs.getBoolean(key, false);
    }

    public String getStringEntity1(String key) {
        return detailsPrefs.getString(key, null);
    }

    public int getIntEntity1(String key) {
        return detailsPrefs.getInt(key, 0);
    }

    public boolean getBooleanEntity1(String key) {
        return detailsPrefs.getBoolean(key, false);
    }


    /*******************        Logout User        ************************/

    public void logoutUser() {

        // remove user credentials from shared preference
        clearUserCredentialsEditor();

        // remove route details from shared preference
        clearDetailsEditor();

        // After logout redirect user to Splash Activity
        Intent i = new Intent(_context, SplashActivity.class);

        // Both files are cleared before the splash starts, so it finds no login. CLEAR_TOP closes
        // any activities above an existing splash in its task. The calling Activity is then
        // finished, so Back does not return to it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Start the activity in a new task
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Launch splash activity
        _context.startActivity(i);

        ((Activity) _context).finish();
    }

    /**
     * Clears every key in the details file through the kept editor and commits synchronously. The
     * boolean that commit returns is ignored.
     */
    public void clearDetailsEditor() {
        // Clear all data from shared preference
        detailsEditor.clear();

        // commit changes
        detailsEditor.commit();
    }

    /**
     * Empties the credentials file, login flag included, so getBooleanEntity(KEY_IS_LOGIN) then
     * reads false.
     */
    public void clearUserCredentialsEditor() {
        // Clear all data from shared preference
        credentialEditor.clear();

        //Commit all the changes into shared preference
        credentialEditor.commit();
    }
}
