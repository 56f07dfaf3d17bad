/*
 * Shows a single route's points so an admin can approve or reject the route, and plots those
 * points on a map inside a full-screen dialog. onCreate reads a serialized RouteDetails from the
 * intent, fills in the route id and the GP and work-type names looked up through DBManager, lists
 * the points with PointAdapter, and turns each point's "lat,lng" string into a LatLng. It then
 * builds the map dialog, whose map draws numbered markers and a connecting line once it is ready.
 * Approve submits at once, while reject first collects remarks; both paths go through
 * submitRouteStatus, which builds JSON through Utility and starts SubmitStatus when a connection
 * is available. Back and the toolbar home button both open AdminDashBoard and finish this screen.
 */
package in.nic.rsgis.fairprice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import in.nic.rsgis.fairprice.action.PointAdapter;
import in.nic.rsgis.fairprice.async.SubmitStatus;
import in.nic.rsgis.fairprice.connection.ConnectionDetector;
import in.nic.rsgis.fairprice.database.DBManager;
import in.nic.rsgis.fairprice.model.PointDetails;
import in.nic.rsgis.fairprice.model.RouteDetails;
import in.nic.rsgis.fairprice.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdminPointDetails extends AppCompatActivity implements GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, View.OnClickListener {

    private Toolbar toolbar;
    private TextView routeIDTxt, gpTxt, workTypeTxt;
    private RecyclerView recyclerView;
    private DBManager dbManager;
    private RouteDetails routeDetails;
    private String routeID;
    private GoogleMap mGoogleMap;
    private Dialog mapDialog;
    private PolylineOptions polylineOptions;
    /**
     * Points currently drawn as the route line; it is filled in onMapReady and emptied by a long
     * press on the map.
     */
    private ArrayList<LatLng> arrayPoints = null;
    /**
     * Stays null when the route has no points, and onMapReady uses that to skip markers, line,
     * camera move and the long-press listener.
     */
    private List<LatLng> latLngList;
    private LinearLayout approvalRejectionLayout;
    private Button approveBtn, rejectBtn, showMapBtn;
    private ConnectionDetector detector;
    /**
     * Filled from the reject dialog and read by submitRouteStatus. It is cleared only when JSON
     * building fails, so otherwise it keeps the last entered text, and an approve sends whatever
     * it holds (null before any reject).
     */
    private String remarks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_point_details);
        initViews();
        setupToolbar();
        Bundle bundle = getIntent().getExtras();
        // Every route-specific view, plus the detector and dbManager, is set up only when the
        // intent carries extras.
        if (bundle != null) {
            detector = new ConnectionDetector(AdminPointDetails.this);
            dbManager = new DBManager(AdminPointDetails.this);
            // The route arrives as a Serializable extra under the key ROUTE_DETAILS.
            routeDetails = (RouteDetails) getIntent().getSerializableExtra("ROUTE_DETAILS");
            if (routeDetails != null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setNestedScrollingEnabled(false);
                routeIDTxt.setText(getString(R.string.route) + " : " + routeDetails.getRouteID());
                // The GP code is turned into a display name through the database helper; when the
                // lookup gives null or an empty string, the view keeps its layout text.
                String gp = dbManager.helper.getGPName(routeDetails.getGp());
                if (gp != null && gp.length() > 0) {
                    gpTxt.setText(gp);
                }
                String workType = dbManager.helper.getWorkTypeName(routeDetails.getWorkType());
                if (workType != null) {
                    workTypeTxt.setText(workType);
                }
                // The adapter and latLngList are built only for a non-empty point list, so an
                // empty route shows no rows and no map markers.
                if (routeDetails.getPointDetailsList() != null && routeDetails.getPointDetailsList().size() > 0) {
                    recyclerView.setAdapter(new PointAdapter(AdminPointDetails.this, routeDetails.getPointDetailsList(), routeDetails.getRouteID()));
                    latLngList = getAllLocation(routeDetails.getPointDetailsList());
                }
            }
        }
        approveBtn.setOnClickListener(AdminPointDetails.this);
        rejectBtn.setOnClickListener(AdminPointDetails.this);
        showMapBtn.setOnClickListener(AdminPointDetails.this);
        // Runs after the extras are parsed because the map callback reads latLngList. The dialog
        // is built once here and only shown later by the map button.
        dialog_map();
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getResources().getString(R.string.point_details));
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        routeIDTxt = (TextView) findViewById(R.id.route_no_txt);
        gpTxt = (TextView) findViewById(R.id.gp_txt);
        workTypeTxt = (TextView) findViewById(R.id.work_type_txt);
        recyclerView = (RecyclerView) findViewById(R.id.point_recycler_view);
        approvalRejectionLayout = (LinearLayout) findViewById(R.id.approval_rejection_layout);
        // Forced visible here, so this screen always shows the approve and reject controls.
        approvalRejectionLayout.setVisibility(View.VISIBLE);
        approveBtn = (Button) findViewById(R.id.approve_btn);
        rejectBtn = (Button) findViewById(R.id.reject_btn);
        showMapBtn = (Button) findViewById(R.id.show_map_btn);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goToBack();
                break;

        }
        return true;
    }

    @Override
    public void onBackPressed() {
        goToBack();
    }

    /**
     * Opens a new dashboard instead of returning to an earlier one, then finishes this screen so
     * back navigation does not come here again.
     */
    private void goToBack() {
        startActivity(new Intent(AdminPointDetails.this, AdminDashBoard.class));
        finish();
    }

    /**
     * Keeps the input order, so element i of the result matches point i in the list and the marker
     * labelled i.
     */
    private List<LatLng> getAllLocation(List<PointDetails> pointDetailsList) {
        List<LatLng> latLngList = new ArrayList<>();
        for (int i = 0; i < pointDetailsList.size(); i++) {
            PointDetails details = pointDetailsList.get(i);
            latLngList.add(getLatLng(details.getLatLng()));
        }
        return latLngList;
    }

    /**
     * Splits on the comma and parses both halves, for example "22.57,88.36" gives latitude 22.57
     * and longitude 88.36. Surrounding spaces are allowed by parseDouble. A string without a comma
     * throws ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException.
     */
    private LatLng getLatLng(String latLng) {
        String[] splitLatLngArray = latLng.split(",");
        double lat = Double.parseDouble(splitLatLngArray[0]);
        double lng = Double.parseDouble(splitLatLngArray[1]);
        return new LatLng(lat, lng);
    }

    public void dialog_map() {
        mapDialog = new Dialog(this, R.style.CustomDialog1);
        mapDialog.setContentView(R.layout.dialog_route_map);
        mapDialog.setCanceledOnTouchOutside(true);
        Window window = mapDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Top gravity combined with a MATCH_PARENT size makes the dialog cover the whole screen.
        lp.gravity = Gravity.TOP;
        mapDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView up = (ImageView) mapDialog.findViewById(R.id.up);
        up.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mapDialog.dismiss();
            }
        });
        CardView satelliteCard = (CardView) mapDialog.findViewById(R.id.satellite_card);
        final ImageView satelliteIMG = (ImageView) mapDialog.findViewById(R.id.satellite_img);
        satelliteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipped until onMapReady has set mGoogleMap. It switches only between normal and
                // satellite and recolours the icon to show the current mode; any other map type is
                // left unchanged.
                if (mGoogleMap != null) {
                    if (mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        satelliteIMG.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    } else if (mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        satelliteIMG.setBackgroundColor(getResources().getColor(R.color.teal2));
                    }
                }
            }
        });
        arrayPoints = new ArrayList<>();
        // The map fragment is found through the activity's fragment manager after the dialog
        // content is set, and it loads asynchronously.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_view);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                mGoogleMap.setTrafficEnabled(true);
                mGoogleMap.setIndoorEnabled(true);
                mGoogleMap.setBuildingsEnabled(true);
                mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
                polylineOptions = new PolylineOptions();
                polylineOptions.color(getResources().getColor(R.color.btnRequest));
                polylineOptions.width(15);
                // With no points, nothing is drawn and the long-press listener is never
                // registered.
                if (latLngList != null) {
                    for (int i = 0; i < latLngList.size(); i++) {
                        arrayPoints.add(latLngList.get(i));
                        // Labels start at String.valueOf(i), so the first point is marked "0" and
                        // the fifth "4".
                        Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                                .position(latLngList.get(i))
                                .icon(BitmapDescriptorFactory.fromBitmap(Utility.writeTextOnDrawable
                                        (R.drawable.ic_pointer1, String.valueOf(i), AdminPointDetails.this))));
                        marker.showInfoWindow();
                    }
                    polylineOptions.addAll(arrayPoints);
                    mGoogleMap.addPolyline(polylineOptions);
                    // The camera jumps to the first point, then animates to zoom level 19.5.
                    CameraUpdate center = CameraUpdateFactory.newLatLng(latLngList.get(0));
                    CameraUpdate zoom = CameraUpdateFactory.zoomTo(19.5f);
                    googleMap.moveCamera(center);
                    googleMap.animateCamera(zoom);
                    mGoogleMap.setOnMapLongClickListener(AdminPointDetails.this);
                }
            }
        });
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Removes every marker and the route line from the map and empties arrayPoints; latLngList
        // is left unchanged.
        mGoogleMap.clear();
        arrayPoints.clear();
    }

    @Override
    public void onClick(View view) {

        // One handler serves all three buttons, which onCreate registers with this activity, and
        // it dispatches on the view id.
        switch (view.getId()) {

            case R.id.approve_btn:
                // Approval skips the remarks dialog, so the remarks field is sent as it currently
                // is.
                submitRouteStatus(true);
                break;
            case R.id.reject_btn:
                showRemarksDialog();
                break;
            case R.id.show_map_btn:
                mapDialog.show();
                break;
        }
    }

    private void showRemarksDialog() {
        final Dialog dialog = new Dialog(AdminPointDetails.this, R.style.CustomDialog1);
        dialog.setContentView(R.layout.dialog_remark);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView down = (ImageView) dialog.findViewById(R.id.down);
        down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final EditText remarksET = (EditText) dialog.findViewById(R.id.remark_et);
        Button submitBtn = (Button) dialog.findViewById(R.id.submit_btn);
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Stored in the field because submitRouteStatus reads it from there; an empty box
                // gives "" rather than null.
                remarks = remarksET.getText().toString();
                submitRouteStatus(false);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Needs the detector and routeDetails from onCreate. It builds the approval JSON from the
     * route id, the decision, the stored user id and token, the current time formatted as
     * day-month-year and 24-hour time, and the remarks.
     */
    private void submitRouteStatus(boolean isApprove) {
        if (detector.isConnectingToInternet()) {
            /*Get Route Approval JSON*/
            String parenJSON = Utility.getRouteApprovalJSON(
                    routeDetails.getRouteID(), isApprove,
                    getSharedPreferences("USER_CREDENTIALS", Context.MODE_PRIVATE).getString("USER_ID", null),
                    getSharedPreferences("USER_CREDENTIALS", Context.MODE_PRIVATE).getString("TOKEN", null),
                    new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()), remarks);
            // A null JSON result shows an error toast and clears remarks instead of sending
            // anything.
            if (parenJSON != null) {
                // SubmitStatus is given isApprove along with the URL and JSON body.
                new SubmitStatus(AdminPointDetails.this, isApprove).execute(
                        getString(R.string.API_BASE_URL) + getString(R.string.API_SAVE_ROUTE_PATH_TEST),
                        parenJSON);
            } else {
                remarks = null;
                Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        } else {
            // When offline, only a toast is shown, and remarks keep their value for a later
            // attempt.
            Toast.makeText(this, getString(R.string.con_error), Toast.LENGTH_SHORT).show();
        }
    }
}
