/*
 * Lets a user place a point on a map near their own position and hands it to PointCollection. Once
 * onStart connects the GoogleApiClient, onConnected starts fused location updates about once a
 * second. Each fix goes through updateUI, which stores it in mLat/mLng, fills the text fields and,
 * when online, centres a 100 m circle on it. The camera centre is tracked in myLat/myLng and
 * checked against the last fix to set rangeStatus, which the online submit path requires. Offline,
 * the map controls are dimmed and submit sends the raw fix instead of the camera centre.
 */
package in.nic.rsgis.fairprice;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import in.nic.rsgis.fairprice.connection.ConnectionDetector;
import in.nic.rsgis.fairprice.connection.WifiHotSpotManager;
import in.nic.rsgis.fairprice.database.DBManager;
import in.nic.rsgis.fairprice.session.SessionManager;
import in.nic.rsgis.fairprice.utility.DistanceCalculator;
import in.nic.rsgis.fairprice.utility.MapStateListener;
import in.nic.rsgis.fairprice.utility.TouchableMapFragment;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.text.DateFormat;
import java.util.Date;

public class GetLocation extends AppCompatActivity implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<LocationSettingsResult> {

    /**
     * Public static, so the values are shared by every instance and outlive this activity;
     * onCreate passes them to showMap.
     */
    public static double mLatitude, mLongitude;
    public TextView lat_long;
    Marker mapMarker;
    GoogleMap mGoogleMap;
    GoogleApiClient mGoogleApiClient;
    Location mCurrentLocation;
    LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    protected LocationSettingsRequest mLocationSettingsRequest;
    RelativeLayout content_frag;
    double distance;
    String gpText,fpsText;
    String mLastUpdateTime;
    private final static String TAG = GetLocation.class.getSimpleName();
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    /**
     * Both intervals are 1000 ms, so the fused provider is asked for a high-accuracy fix about
     * once a second and may deliver no faster than that.
     */
    private static final long INTERVAL = 1000L * 1;
    private static final long FASTEST_INTERVAL = 1000L * 1;
    /**
     * Set after the first camera animation to a fix, so later fixes don't pull the camera back
     * while the user is placing the point.
     */
    private boolean isAnimated;
    /**
     * Holds the result of the latest range check in the camera change listener. While false, the
     * online submit path answers "Out of range!". It starts false and only the camera listener
     * changes it.
     */
    private boolean rangeStatus;
    /**
     * Read once in onCreate from the session's "ONLINE" entry; together with a live connection
     * check it chooses between the camera-pin behaviour and the raw-fix behaviour.
     */
    private boolean conStatus;
    private boolean mapStatus;
    private ActionBarDrawerToggle mDrawerToggle;
    Toolbar toolbar;
    /**
     * Last fix position written by updateUI; stays 0.0 until the first fix, so a range check made
     * before then measures from latitude 0, longitude 0.
     */
    private Double mLat = 0.0;
    private Double mLng = 0.0;
    /**
     * Camera target written by the camera change listener; both still 0 means no camera position
     * has been seen yet, which the submit button answers with "Please wait...".
     */
    private double myLat = 0.0;
    private double myLng = 0.0;
    /**
     * Used as the request code both for the location settings resolution in onResult and for the
     * wifi permission request made on submit.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    TouchableMapFragment touchableMapFragment;
    private CardView offlineContainerCard,satelliteCard, myLocCard, submitCard, statusCard;
    private CardView backCard, radarCard;
    private ImageView submitlocationIV, satelliteIMG, myLocIMG;
    private View submitlocationView;
    private TextView gpTxt,workTypeTxt,latTxt, lngTxt, accuracyTxt, providerTxt, timeTxt,locationTxt;
    private Circle circle;
    private CardView locationCard;
    private View mapView;
    private WifiManager wifiManager;
    private SessionManager session;
    private DBManager dbManager;
    private ConnectionDetector detector;
    private float mAccuracy=0.0f;
    private String isFrom;
    private Tooltip.TooltipView tooltip;
    private Boolean iswifiStatus=false;
    private ImageView markerIV;

    /**
     * Builds the request used by both the settings check and requestLocationUpdates; it must run
     * before buildLocationSettingsRequest, which reads mLocationRequest.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_location);
        // initViews must come first: setupToolbar and everything below use the views it finds, and
        // it hides the map view until the online branch shows it again.
        initViews();
        setupToolbar();

        detector = new ConnectionDetector(GetLocation.this);
        dbManager=new DBManager(GetLocation.this);
        session =new SessionManager(this);
        conStatus=session.getBooleanEntity("ONLINE");
        Bundle bundle=getIntent().getExtras();

        // Created here, before onStart connects the GoogleApiClient, because startLocationUpdates
        // uses it as soon as onConnected fires.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (bundle != null) {
            isFrom=getIntent().getStringExtra("IS_FROM");
            gpText=getIntent().getStringExtra("subDistrict");
            fpsText=getIntent().getStringExtra("FPShop");
        }

        // Offline, the centre marker is hidden because the submitted point is the raw fix, not the
        // camera centre.
        if(!conStatus){
            markerIV.setVisibility(View.GONE);
        }

        gpTxt.setText(gpText);
        workTypeTxt.setText(fpsText);

        // Only the LocationServices API is added. This client serves the settings check and the
        // listener removal in stopLocationUpdates, while fixes themselves arrive through
        // mFusedLocationClient.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        // Order matters: the settings request wraps the location request, so the location request
        // must exist first.
        createLocationRequest();
        buildLocationSettingsRequest();

        // finish() only schedules the activity to close, so the rest of onCreate still runs after
        // Play services is found unavailable.
        if (!isGooglePlayServicesAvailable()) {
            finish();
        }

        findViewById(R.id.anchor_view);
        // Tooltip anchored below the centre marker; built in both modes but shown only in the
        // online branch below.
        tooltip = Tooltip.make(this,
                new Tooltip.Builder(101)
                        .anchor(markerIV, Tooltip.Gravity.BOTTOM)
                        .closePolicy(new Tooltip.ClosePolicy()
                                .insidePolicy(false, false)
                                .outsidePolicy(false, false), 5000)
                        .activateDelay(800)
                        .showDelay(300)
                        .text("Blue point is your current location which will be submitted to the server.")
                        .maxWidth(1400)
                        .withArrow(true)
                        .withOverlay(true)
                        .fadeDuration(200)
                        .fitToScreen(false)
                        .withStyleId(R.style.ToolTipLayoutCustomStyle)
                        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                        .build());

        // The map is requested in both modes; mapStatus is set true here and cleared again in the
        // online branch.
        showMap(mLatitude,mLongitude);
        mapStatus=true;

        // Online needs both a live connection and the session's ONLINE flag. If either is missing,
        // the offline layout shows the status cards and dims the satellite and my-location buttons
        // to 0.4 alpha and disables them.
        if (detector.isConnectingToInternet() && conStatus) {
            mapStatus=false;
            tooltip.show();
            locationCard.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.VISIBLE);
            offlineContainerCard.setVisibility(View.GONE);
        } else {
            touchableMapFragment.getView().setBackgroundColor(getResources().getColor(R.color.teal2));
            satelliteCard.setAlpha(0.4f);
            satelliteCard.setEnabled(false);
            locationCard.setVisibility(View.GONE);
            myLocCard.setAlpha(0.4f);
            myLocCard.setEnabled(false);
            offlineContainerCard.setVisibility(View.VISIBLE);
            statusCard.setVisibility(View.VISIBLE);
        }

        // Toggles only between normal and satellite; any other map type is left as it is, and
        // nothing happens before the map is ready.
        satelliteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Recentres on the last fix at zoom 17.5, the same zoom as the first automatic animation;
        // ignored until both the map and a fix exist.
        myLocCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGoogleMap != null && mCurrentLocation != null) {
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mCurrentLocation.getLatitude(),
                            mCurrentLocation.getLongitude()), 17.5f));
                }
            }
        });

        submitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception thrown while submitting is caught here and shown as a toast with
                // its message.
                try{
                    // Online path: the submitted point is the camera centre, not the fix. It needs
                    // a fix, an in-range centre and a seen camera position, checked in that order.
                    if (detector.isConnectingToInternet() && conStatus){
                        if (mCurrentLocation !=null) {
                            if(rangeStatus){
                                if(myLat == 0 && myLng == 0){
                                    Toast.makeText(GetLocation.this, "Please wait...", Toast.LENGTH_SHORT).show();
                                }else{
                                    Intent intent = new Intent(GetLocation.this, PointCollection.class);
                                    // Passing through Float rounds the coordinate to float
                                    // precision; a latitude near 28.6, for example, is held in
                                    // steps of about 0.000002 degrees, roughly 0.2 m.
                                    intent.putExtra("Lat", Double.parseDouble(String.valueOf(Float.parseFloat(String.valueOf(myLat)))));
                                    intent.putExtra("Lng", Double.parseDouble(String.valueOf(Float.parseFloat(String.valueOf(myLng)))));
                                    intent.putExtra("subDistrict", gpTxt.getText().toString());
                                    intent.putExtra("FPShop", workTypeTxt.getText().toString());
                                    // Whatever the distance, the Accuracy extra carries the last
                                    // fix's reported accuracy in metres.
                                    if(DistanceCalculator.getDistanceInMeterFrom2LatLng(mLat,mLng,myLat,myLng)<0.1){
                                        intent.putExtra("Accuracy", mCurrentLocation.getAccuracy());
                                    }else{
                                        intent.putExtra("Accuracy", mCurrentLocation.getAccuracy());
                                    }
                                    startActivity(intent);
                                    // finish() removes this activity, so it is not left on the
                                    // back stack under PointCollection.
                                    finish();
                                }
                            }else{
                                Toast.makeText(GetLocation.this, "Out of range!", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(GetLocation.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                        }

                    }else{
                        // Offline path: sends the fix's own coordinates and accuracy with no range
                        // check, since there is no camera pin.
                        if (mCurrentLocation !=null){
                            Intent intent = new Intent(GetLocation.this, PointCollection.class);
                            intent.putExtra("Lat", mCurrentLocation.getLatitude());
                            intent.putExtra("Lng", mCurrentLocation.getLongitude());
                            intent.putExtra("Accuracy", mCurrentLocation.getAccuracy());
                            intent.putExtra("subDistrict", gpTxt.getText().toString());
                            intent.putExtra("FPShop", workTypeTxt.getText().toString());
                            startActivity(intent);
                            finish();
                        }else if(mCurrentLocation == null){
                            // The request is made only when both wifi permissions are denied. It
                            // asks for CHANGE_WIFI_STATE and returns, so the user must tap submit
                            // again after granting it.
                            if (ActivityCompat.checkSelfPermission(GetLocation.this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED &&
                                    ActivityCompat.checkSelfPermission(GetLocation.this, Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(GetLocation.this, new String[]{Manifest.permission.CHANGE_WIFI_STATE}, REQUEST_CHECK_SETTINGS);
                                return;
                            }
                            // With no fix yet and wifi off, it calls configApState when isApOn
                            // reports true, then enables wifi and asks the user to wait.
                            if(!wifiManager.isWifiEnabled()){
                                if(WifiHotSpotManager.isApOn(GetLocation.this)){
                                    Toast.makeText(GetLocation.this, "Please make sure hotspot is off...", Toast.LENGTH_SHORT).show();
                                    WifiHotSpotManager.configApState(GetLocation.this);
                                }
                                wifiManager.setWifiEnabled(true);
                                Toast.makeText(GetLocation.this, "Please Wait...", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(GetLocation.this, "Please wait...", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(GetLocation.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(GetLocation.this, "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The back card, the back key and the toolbar home button all open the same confirmation
        // dialog.
        backCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToBack();
            }
        });

        // Each location in a batch is applied in turn, so the last one wins. The camera jumps to
        // the first fix that finds the map ready, once, at zoom 17.5, and later fixes leave the
        // user's panning alone.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                for (Location location : locationResult.getLocations()) {
                    mCurrentLocation = location;
                    if(!isAnimated && mGoogleMap != null){
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                                location.getLongitude()), 17.5f));
                        isAnimated=true;
                    }
                    updateUI();
                }
            }
        };
    }

    /**
     * requestCode is not checked, so a grant for any request, including the wifi request made on
     * submit, gets the same toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // This message is shown only when the permission was granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "SUCCESS", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Wraps mLocationRequest so checkLocationSettings can ask whether the device settings meet the
     * high-accuracy, one-second request; mLocationRequest must already be set.
     */
    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        offlineContainerCard=(CardView)findViewById(R.id.offline_container_card);
        satelliteCard = (CardView) findViewById(R.id.satellite_card);
        satelliteIMG = (ImageView) findViewById(R.id.satellite_img);
        myLocCard = (CardView) findViewById(R.id.my_loc_card);
        myLocIMG = (ImageView) findViewById(R.id.my_loc_img);
        statusCard = (CardView) findViewById(R.id.status_card);
        locationCard = (CardView) findViewById(R.id.custom_location_card);
        locationTxt = (TextView) findViewById(R.id.location_txt);
        submitlocationView = findViewById(R.id.submit_loc_view);
        submitlocationIV = (ImageView) findViewById(R.id.submit_loc_iv);
        submitCard = (CardView) findViewById(R.id.submit_card);
        backCard = (CardView) findViewById(R.id.back_card);
        // The map fragment's view starts hidden. Only the online branch of onCreate makes it
        // visible; offline it stays hidden and only its background colour changes.
        touchableMapFragment = (TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        mapView = touchableMapFragment.getView();
        mapView.setVisibility(View.GONE);
        content_frag = (RelativeLayout) findViewById(R.id.content_frag);
        gpTxt = (TextView) findViewById(R.id.gp_txt);
        workTypeTxt = (TextView) findViewById(R.id.work_type_txt);
        lat_long = (TextView)findViewById(R.id.lat_long);
        latTxt = (TextView) findViewById(R.id.lat_txt);
        lngTxt = (TextView) findViewById(R.id.lng_txt);
        accuracyTxt = (TextView) findViewById(R.id.accuracy_txt);
        timeTxt = (TextView) findViewById(R.id.time_txt);
        markerIV=(ImageView)findViewById(R.id.marker);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
    }

    @Override
    public void onBackPressed() {
        goToBack();
    }

    /**
     * Bottom-anchored dialog. Yes starts FPShop and finishes this activity. No, the down arrow or
     * a touch outside only dismiss it.
     */
    private void goToBack(){
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_exit);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.getAttributes().gravity = Gravity.BOTTOM;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView down = (ImageView) dialog.findViewById(R.id.down);
        TextView messageTxt = (TextView) dialog.findViewById(R.id.message_txt);
        messageTxt.setText("Are you sure you want to go back?");
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final Button noButton = (Button) dialog.findViewById(R.id.no_btn);
        Button yesButton = (Button) dialog.findViewById(R.id.yes_btn);
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(GetLocation.this, FPShop.class));
                finish();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View paramView) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same bottom dialog style as goToBack; OK logs the session out through SessionManager and
     * finishes this activity without starting another one.
     */
    private void logoutAlert() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_logout);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.getAttributes().gravity = Gravity.BOTTOM;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView down = (ImageView) dialog.findViewById(R.id.down);
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final Button ok = (Button) dialog.findViewById(R.id.ok_btn);
        Button cancel = (Button) dialog.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View paramView) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                session.logoutUser();
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Haversine distance with the radius in miles (3958.75), so the arc comes out in miles and is
     * scaled by 1609. Example: A at 0,0 and B at 0.001,0 give a central angle of about 1.745e-5
     * rad, which is 0.0691 miles or about 111.2 m. A null latA or longA throws
     * NullPointerException on unboxing.
     */
    public static float distFrom2LocationsInMeter(Double latA, Double longA, double latB,
                                           double longB) {
        double earthRadius = 3958.75;
        double latDiff = Math.toRadians(latB - latA);
        double lngDiff = Math.toRadians(longB - longA);
        double a = Math.sin(latDiff /2) * Math.sin(latDiff /2) +
                Math.cos(Math.toRadians(latA)) * Math.cos(Math.toRadians(latB)) *
                        Math.sin(lngDiff /2) * Math.sin(lngDiff /2);
        // atan2 of sqrt(a) and sqrt(1-a) gives the central angle in radians, from 0 up to pi.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double dist = earthRadius * c;
        // metres per mile
        int meterConversion = 1609;
        return (float) (dist * meterConversion);
    }


    /**
     * Map setup is asynchronous and mGoogleMap is null until onMapReady, which is why map use
     * elsewhere checks it. Listeners are attached only when a location permission is held. Without
     * one, myLat and myLng stay 0 and the online submit keeps answering "Please wait...".
     */
    public void showMap(Double latitiue,Double longitude) {
        touchableMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                mGoogleMap = map;
                // Either fine or coarse location permission is enough to enable the blue location
                // dot and the listeners.
                if (ActivityCompat.checkSelfPermission(GetLocation.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(GetLocation.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mGoogleMap.setMyLocationEnabled(true);
                    mGoogleMap.setTrafficEnabled(true);
                    mGoogleMap.setIndoorEnabled(true);
                    mGoogleMap.setBuildingsEnabled(true);
                    // The map's own my-location button is turned off; recentring goes through
                    // myLocCard instead.
                    mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
                    mGoogleMap.getUiSettings().setZoomControlsEnabled(true);

                    // The coordinate card is hidden while the map is touched and shown again on
                    // release; the unsettled and settled events do nothing.
                    new MapStateListener(map, touchableMapFragment, GetLocation.this) {
                        @Override
                        public void onMapTouched() {
                            locationCard.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onMapReleased() {
                            locationCard.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onMapUnsettled() {

                        }

                        @Override
                        public void onMapSettled() {

                        }
                    };

                    // Each camera move updates the pin position and rangeStatus against the fix
                    // known at that moment. A new fix alone does not recompute rangeStatus; only a
                    // later camera move does.
                    mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            Log.e("Lati:", String.valueOf(cameraPosition.target.latitude));
                            Log.e("Lon:", String.valueOf(cameraPosition.target.longitude));

                            myLat = cameraPosition.target.latitude;
                            myLng = cameraPosition.target.longitude;

                            Log.e("LAT_LNG", "LAT: " + myLat + ", LNG : " + myLng);
                            // Checks the pin against the last fix with 100.0, the same value as
                            // the circle radius. In range shows the pin's coordinates; out of
                            // range shows its distance from the fix in metres.
                            if(DistanceCalculator.getDistanceStatusFrom2LatLng(mLat,mLng,myLat,myLng,100.0)){
                                rangeStatus=true;
                                locationTxt.setText("Lat: "+Float.parseFloat(String.valueOf(cameraPosition.target.latitude))+"\n"+"Long: "+Float.parseFloat(String.valueOf(cameraPosition.target.longitude)));
                            }else{
                                rangeStatus=false;
                                locationTxt.setText(getString(R.string.out_of_range)+"\n"+"Distance : "+Float.parseFloat(String.valueOf(DistanceCalculator.getDistanceInMeterFrom2LatLng(mLat,mLng,myLat,myLng)))+" m");
                            }

                        }
                    });
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting here leads to onConnected, which starts the first location updates; onStop
        // disconnects again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    /**
     * For any status other than SUCCESS it shows Play services' error dialog with request code 0
     * and returns false.
     */
    private boolean isGooglePlayServicesAvailable() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
            return false;
        }
        return true;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Starts updates for the first time after a connect; onResume restarts them only when the
        // client is already connected.
        startLocationUpdates();
    }

    /**
     * With neither location permission granted, nothing is requested and no fixes arrive.
     * Otherwise it starts a settings check and registers mLocationCallback; the null Looper gives
     * callbacks on the calling thread.
     */
    protected void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            checkLocationSettings();

            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null /* Looper */);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Assigned in onCreate; startLocationUpdates registers mLocationCallback on it and
     * stopLocationUpdates removes it.
     */
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Applies a fix the same way as the fused callback and also records the wall-clock time in
     * mLastUpdateTime; null locations are ignored.
     */
    @Override
    public void onLocationChanged(Location location) {
        if(location!=null){
            mCurrentLocation = location;
            if(!isAnimated && mGoogleMap != null){
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                        location.getLongitude()), 17.5f));
                isAnimated=true;
            }
            mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
            updateUI();
        }

    }


    /**
     * Copies the fix into mLat, mLng and mAccuracy, which the camera listener and submit button
     * read. The local mLastUpdateTime shadows the field, and the time shown is the fix's own
     * timestamp, not its arrival time.
     */
    private void updateUI() {
        if(mCurrentLocation!=null){
            mLat = mCurrentLocation.getLatitude();
            mLng = mCurrentLocation.getLongitude();
            mAccuracy = mCurrentLocation.getAccuracy();

            LatLng latLng = new LatLng(mLat,mLng);

            lat_long.setText("Latitude: "+mLat+"\n"+"Longitude: "+mLng);
            latTxt.setText(String.valueOf(mLat));
            lngTxt.setText(String.valueOf(mLng));
            accuracyTxt.setText(mCurrentLocation.getAccuracy()+" meters");
            String mLastUpdateTime = DateFormat.getTimeInstance().format(new Date(mCurrentLocation.getTime()));
            timeTxt.setText(mLastUpdateTime);

            // Offline, no circle is drawn even when the map exists.
            if(mGoogleMap != null && detector.isConnectingToInternet() && conStatus){
                // The circle is created once the map is ready and then only recentred, so its
                // radius and colour never change after the first fix that finds the map.
                if (circle != null) {
                    //circle exists, move it to the new position
                    updateMarkerWithCircle(latLng);
                } else {
                    //no circle, draw it with given position
                    drawMarkerWithCircle(latLng);
                }
            }

        }

    }

    /**
     * Only the centre moves; radius and stroke keep the values set when the circle was drawn.
     */
    private void updateMarkerWithCircle(LatLng latLng) {
        circle.setCenter(latLng);
    }

    private void drawMarkerWithCircle(LatLng latLng){
        // The 100 m radius matches the 100.0 passed to the range check in the camera listener.
        double radiusInMeters = 100.0;
        int strokeColor = 0xffff0000; //red outline
        CircleOptions circleOptions = new CircleOptions().center(latLng).radius(radiusInMeters).strokeColor(strokeColor).strokeWidth(3);
        // Runs from location updates, not from onMapReady; updateUI calls it only once the map is
        // ready.
        circle = mGoogleMap.addCircle(circleOptions);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop whenever the activity leaves the foreground; onResume restarts them.
        stopLocationUpdates();
    }

    /**
     * Removes two registrations: this activity as a LocationListener through FusedLocationApi when
     * the client is connected, and mLocationCallback from the fused client in every case.
     */
    protected void stopLocationUpdates() {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped while the client isn't connected; in that case onConnected starts the updates
        // instead.
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    /**
     * The check is asynchronous; its result arrives in onResult on this activity.
     */
    protected void checkLocationSettings() {
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(
                        mGoogleApiClient,
                        mLocationSettingsRequest
                );
        result.setResultCallback(this);
    }

    /**
     * Returns true only on SUCCESS. A recoverable error shows a non-cancelable dialog with request
     * code 1000; any other error shows a toast and finishes the activity.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST);
                dialog.show();
                dialog.setCancelable(false);
            } else {
                Toast.makeText(getApplicationContext(),
                        "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
                finish();
            }
            return false;
        }
        return true;
    }


    /**
     * Reports only whether the GPS provider is enabled, not whether a fix is available.
     */
    public boolean isGPSAvailable() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Settings opens the system location settings and leaves this activity running. Cancel returns
     * to FPShop and finishes this activity.
     */
    public void showSettingsAlert() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(GetLocation.this);

        alertDialog.setTitle("GPS Setting");

        alertDialog.setMessage("GPS is required for this action to record the your location! Please enable GPS from setting");

        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });


        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        startActivity(new Intent(getApplicationContext(), FPShop.class));
                        finish();
                    }
                });

        alertDialog.show();
    }
    /**
     * Returns true for every item, so the superclass never handles a menu selection here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goToBack();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * On SUCCESS it waits 5 s and calls startLocationUpdates again if still connected. That call
     * runs this check again, so while the settings stay satisfied the check and the update request
     * repeat every 5 s. RESOLUTION_REQUIRED opens the system dialog under REQUEST_CHECK_SETTINGS.
     * SETTINGS_CHANGE_UNAVAILABLE only logs.
     */
    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Log.i(TAG, "All location settings are satisfied.");
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Restart location updates after 5 s
                        try{
                            if(mGoogleApiClient.isConnected()) {
                                startLocationUpdates();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }, 5000);
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings ");
                // If the resolution intent can't be sent, the failure is only logged and no dialog
                // appears.
                try {
                    status.startResolutionForResult(GetLocation.this, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    Log.i(TAG, "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog " +
                        "not created.");
                break;
            default:
                break;
        }
    }
}
