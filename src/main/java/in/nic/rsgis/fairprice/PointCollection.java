/*
 * Shows the location and shop passed in by the starting Intent and requires a digital payment
 * answer. It then builds one JSON record from the session's area codes, the shop id looked up by
 * name, the point, a capture time, the remark and the answer. savePoint stores the record before
 * anything else, and goes on only if that store succeeds. It then starts UserSubmitTask when the
 * session is online and a network is up, or returns to DashBoard otherwise. Back and the toolbar's
 * up arrow both lead to FPShop.
 */
package in.nic.rsgis.fairprice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import in.nic.rsgis.fairprice.action.CustomAlertDialog;
import in.nic.rsgis.fairprice.async.UserSubmitTask;
import in.nic.rsgis.fairprice.connection.ConnectionDetector;
import in.nic.rsgis.fairprice.database.DBManager;
import in.nic.rsgis.fairprice.session.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Shows the point GetLocation captured, takes the shop's remark and digital payment answer, and
 * saves the record as submitted and not synced. Online it is uploaded at once; offline it waits
 * on the DashBoard.
 */
public class PointCollection extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView gpTxt, workTypeTxt, latTxt, lngTxt, accuracyTxt;
    private EditText remarkET;
    private RadioGroup digitalPaymentRG;
    private Button saveBtn;
    private DBManager dbManager;
    private SessionManager session;
    private ConnectionDetector detector;
    private double lat, lng;
    private float accuracy;
    private String fpsName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_collection);
        // initViews must run before setSupportActionBar, since the toolbar field is null until it
        // is found here.
        initViews();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dbManager = new DBManager(this);
        session = new SessionManager(this);
        detector = new ConnectionDetector(this);

        // Missing extras fall back to 0, so a screen started without a point shows and saves 0.0
        // coordinates.
        lat = getIntent().getDoubleExtra("Lat", 0);
        lng = getIntent().getDoubleExtra("Lng", 0);
        accuracy = getIntent().getFloatExtra("Accuracy", 0);
        fpsName = getIntent().getStringExtra("FPShop");
        workTypeTxt.setText(fpsName);
        gpTxt.setText(getIntent().getStringExtra("subDistrict"));
        latTxt.setText("Latitude: " + lat);
        lngTxt.setText("Longitude: " + lng);
        accuracyTxt.setText("Accuracy: " + accuracy + " meters");

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RadioGroup reports -1 when no button is checked; without an answer savePoint is
                // not reached and nothing is stored.
                if (digitalPaymentRG.getCheckedRadioButtonId() == -1) {
                    CustomAlertDialog.showDialog(PointCollection.this, "Please say whether the shop takes digital payment.");
                } else {
                    savePoint();
                }
            }
        });
    }

    private void savePoint() {
        try {
            // The id is looked up from the shop name and reused below to pick the stored rows for
            // upload.
            String fpsId = DBManager.helper.getWorkTypeID(fpsName);
            JSONObject record = new JSONObject();
            record.put("state_code", session.getStringEntity(SessionManager.KEY_DISTRICT_CODE));
            record.put("district_code", session.getStringEntity(SessionManager.KEY_BLOCK_CODE));
            record.put("tehsil_code", session.getStringEntity(SessionManager.KEY_GP_CODE));
            record.put("fps_id", fpsId);
            record.put("fps_name", fpsName);
            record.put("lattitude", String.valueOf(lat));
            record.put("lagnitude", String.valueOf(lng));
            record.put("accuracy", String.valueOf(accuracy));
            // Device-local time with milliseconds and a numeric zone offset, ending for example in
            // 10:30:05.000+0530.
            record.put("captured_date_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date()));
            record.put("active", "1");
            record.put("authority_mobile_no", session.getStringEntity(SessionManager.KEY_USER_ID));
            record.put("authority_emei_no", session.getStringEntity(SessionManager.KEY_IMEI));
            record.put("remark", remarkET.getText().toString());
            // Any checked button other than the yes button gives No.
            record.put("digital_payment", digitalPaymentRG.getCheckedRadioButtonId() == R.id.payment_yes_RB ? "Yes" : "No");

            // Saved as submitted (1) and not synced, so it stays pending until an upload succeeds.
            if (!DBManager.helper.saveRouteDetails(record.toString(), 1)) {
                // A failed store shows the error and stays on this screen with the input kept, so
                // Save can be pressed again.
                CustomAlertDialog.showDialog(this, getString(R.string.error));
            } else if (session.getBooleanEntity(SessionManager.KEY_ONLINE) && detector.isConnectingToInternet()) {
                // Both the session's online flag and a live network are needed; the task gets the
                // URL and the stored rows for this shop id.
                new UserSubmitTask(this, dbManager, fpsId).execute(
                        getString(R.string.API_BASE_URL) + getString(R.string.API_SAVE_ROUTE_PATH_TEST),
                        DBManager.helper.getRouteDetails(fpsId));
            } else {
                Toast.makeText(this, "Saved offline. It will be uploaded when online.", Toast.LENGTH_LONG).show();
                // The activity finishes after opening DashBoard with IS_FROM set to FPShop, so
                // back does not return to the saved form.
                Intent intent = new Intent(this, DashBoard.class);
                intent.putExtra("IS_FROM", "FPShop");
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            // Any exception, from JSON, the lookup or the store, ends in the same error dialog.
            e.printStackTrace();
            CustomAlertDialog.showDialog(this, getString(R.string.error));
        }
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        gpTxt = (TextView) findViewById(R.id.gp_txt);
        workTypeTxt = (TextView) findViewById(R.id.work_type_txt);
        latTxt = (TextView) findViewById(R.id.lat_txt);
        lngTxt = (TextView) findViewById(R.id.lng_txt);
        accuracyTxt = (TextView) findViewById(R.id.accuracy_txt);
        remarkET = (EditText) findViewById(R.id.remark_et);
        digitalPaymentRG = (RadioGroup) findViewById(R.id.digital_payment_radio_group);
        saveBtn = (Button) findViewById(R.id.save_btn);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every item is reported handled, though only the home item does anything.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Opens FPShop anew and finishes instead of returning to the previous screen, so an
        // unsaved remark and answer are dropped.
        startActivity(new Intent(this, FPShop.class));
        finish();
    }
}
