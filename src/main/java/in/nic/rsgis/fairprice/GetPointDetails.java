/*
 * Shows one route's details from the local database and draws its point on a map inside a
 * full-screen dialog. onCreate binds the views, sets up the toolbar and list, then reads the route
 * id passed in the intent. It parses that route's stored JSON into the header texts and a
 * one-element coordinate list, and builds the map dialog. The map loads asynchronously; once it is
 * ready and a location permission is held, it places numbered markers for each coordinate, joins
 * them with a polyline and centres the camera on the first one. The button only shows the prebuilt
 * dialog, and a long press on the map clears what was drawn.
 */
package in.nic.rsgis.fairprice;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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

import in.nic.rsgis.fairprice.database.DBManager;
import in.nic.rsgis.fairprice.model.PointDetails;
import in.nic.rsgis.fairprice.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPointDetails extends AppCompatActivity implements GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener{

    private String routeID;
    private RecyclerView recyclerView;

    private Button showMapBtn;
    private Dialog mapDialog;
    private GoogleMap mGoogleMap;
    private Toolbar toolbar;
    /**
     * Coordinates to draw; assigned in onCreate only when the route details parse, and read later
     * in onMapReady.
     */
    private List<LatLng> latLngList;

    /**
     * Collects the same points for the polyline; created in dialog_map and emptied by a long press
     * on the map.
     */
    private ArrayList<LatLng> arrayPoints = null;
    private PolylineOptions polylineOptions;

    private DBManager dbManager;

    private TextView gpTxt, routeTxt, workTypeTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_point_details);


        initViews();
        setupToolbar();
        setupRecyclerView();

        Bundle bundle = getIntent().getExtras();
        // Without extras the route id, the header texts and latLngList are all left unset.
        if(bundle != null){
            routeID = getIntent().getStringExtra("ROUTE_ID");
            if(routeID != null){
                dbManager = new DBManager(this);

                // Yields the route's record as a JSON string, or null when there is nothing to
                // show.
                String details = DBManager.helper.getRouteDetails(routeID);

                if(details != null){
                    try {
                        routeTxt.setText(getString(R.string.route) +" : "+ routeID);
                        // Keys "3" and "5" hold the GP code and the FPS name, "6" and "7" the
                        // point; a missing key throws, which leaves the remaining text views at
                        // their layout defaults.
                        JSONObject jsonObject = new JSONObject(details);
                        gpTxt.setText(jsonObject.getString("3"));
                        workTypeTxt.setText(jsonObject.getString("5"));
                        // The two values are joined as "lat,lng" so getLatLng can split them; for
                        // example "26.9" and "75.8" give LatLng(26.9, 75.8). A singleton list
                        // means exactly one marker, labelled 0.
                        latLngList = Collections.singletonList(getLatLng(jsonObject.getString("6") + "," + jsonObject.getString("7")));
                    }catch (JSONException je) {je.printStackTrace(); }
                    catch (Exception e){e.printStackTrace();}
                }
            }
        }

        // The listener only shows the dialog; it relies on dialog_map having already run at the
        // end of onCreate.
        showMapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mapDialog.show();
            }
        });

        // Built up front so the map fragment starts loading before the user asks for it.
        dialog_map();
    }

    private void setupRecyclerView(){

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // This lookup has to run before onCreate attaches the click listener, or the button
        // reference would be null.
        showMapBtn = (Button) findViewById(R.id.show_map_btn);

        recyclerView.setNestedScrollingEnabled(false);


    }


    private void setupToolbar() {

        setSupportActionBar(toolbar);

        // The toolbar becomes the action bar just above, so the up arrow shown here is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void initViews(){

        recyclerView = findViewById(R.id.point_recycler_view);
        toolbar = findViewById(R.id.toolbar);

        gpTxt = findViewById(R.id.gp_txt);
        routeTxt = findViewById(R.id.route_no_txt);
        workTypeTxt = findViewById(R.id.work_type_txt);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case   android.R.id.home:
                // The up arrow behaves like the back key.
                super.onBackPressed();
                break;
            default: break;
        }

        // Returns true for every item, so all menu selections are reported as handled here.
        return true;
    }


    //    only latlang will extract.
    private List<LatLng> getAllLocation(List<PointDetails> pointDetails) {

        // Converts each point's "lat,lng" string in list order; an empty input gives an empty
        // list.
        List<LatLng> latLngList = new ArrayList<>();

        for(int i=0; i<pointDetails.size(); i++){

            PointDetails point = pointDetails.get(i);

                latLngList.add(getLatLng(point.getLatLng()));

        }


        return latLngList;
    }

    private LatLng getLatLng(String pointLatLng) {

        // Only the first two parts are used. Fewer than two parts throw
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        String[] splitLatLngArray = pointLatLng.split(",");

        return new LatLng(Double.parseDouble(splitLatLngArray[0]),
                Double.parseDouble(splitLatLngArray[1]));
    }


    public void dialog_map() {

        // One dialog is created and reused, so the map keeps its state across show and dismiss.
        mapDialog = new Dialog(GetPointDetails.this, R.style.CustomDialog1);
        mapDialog.setContentView(R.layout.dialog_route_map);
        mapDialog.setCanceledOnTouchOutside(true);

        Window window = mapDialog.getWindow();
        // Together with the MATCH_PARENT layout, this makes the dialog cover the screen from the
        // top.
        window.getAttributes().gravity = Gravity.TOP;
        mapDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Set the width and height of the dialog to fill the parent width and height
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        ImageView up = mapDialog.findViewById(R.id.up);

        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing only hides the dialog; markers and the map type stay as they were for
                // the next show.
                mapDialog.dismiss();
            }
        });

        CardView satelliteCard = mapDialog.findViewById(R.id.satellite_card);
        final ImageView satelliteIMG = mapDialog.findViewById(R.id.satellite_img);

        satelliteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mGoogleMap is null until onMapReady runs, so taps before then are ignored.
                if (mGoogleMap != null) {
                    // Any other map type is left unchanged by a tap.
                    if (mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        // The icon background marks the mode: the accent colour for normal, teal2
                        // for satellite.
                        satelliteIMG.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    } else if (mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        satelliteIMG.setBackgroundColor(getResources().getColor(R.color.teal2));
                    }
                }
            }
        });


//        set google map
        arrayPoints = new ArrayList<>();
        MapFragment fm = (MapFragment) getFragmentManager().findFragmentById(R.id.map_view);
        fm.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                mGoogleMap = googleMap;

                // If neither location permission is granted, nothing is drawn and no long-press
                // handler is set.
                if (ActivityCompat.checkSelfPermission(GetPointDetails.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(GetPointDetails.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mGoogleMap.setMyLocationEnabled(true);
                    mGoogleMap.setTrafficEnabled(true);
                    mGoogleMap.setIndoorEnabled(true);
                    mGoogleMap.setBuildingsEnabled(true);
                    mGoogleMap.getUiSettings().setZoomControlsEnabled(true);

                    polylineOptions = new PolylineOptions();
                    polylineOptions.color(getResources().getColor(R.color.btnRequest));
                    polylineOptions.width(15);

                    // Marker labels are the list index drawn onto the pointer icon, so the first
                    // point reads "0".
                    for (int i = 0; i < latLngList.size(); i++) {
                        // Creating MarkerOptions
                        arrayPoints.add(latLngList.get(i));


                        Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                                .position(latLngList.get(i))
                                .icon(BitmapDescriptorFactory.fromBitmap(Utility.writeTextOnDrawable(R.drawable.ic_pointer1, String.valueOf(i), GetPointDetails.this))));
                        marker.showInfoWindow();
                    }
                    // The polyline is built after the loop so one line joins all points in list
                    // order; with a single point no segment is visible.
                    polylineOptions.addAll(arrayPoints);
                    mGoogleMap.addPolyline(polylineOptions);


                    // Centres on the first point, then animates the zoom to 19 at that centre.
                    CameraUpdate center = CameraUpdateFactory.newLatLng(latLngList.get(0));
                    CameraUpdate zoom = CameraUpdateFactory.zoomTo(19);

                    googleMap.moveCamera(center);
                    googleMap.animateCamera(zoom);

                    // Registered only after drawing, so a long press always has something to
                    // clear.
                    mGoogleMap.setOnMapLongClickListener(GetPointDetails.this);

                }

            }
        });

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Removes the markers and polyline from the map and empties arrayPoints; latLngList is
        // kept, and nothing here draws the points again.
        mGoogleMap.clear();
        arrayPoints.clear();
    }
}
