/*
 * Runs the map screen of a travel log. It stores waypoints (InvPt rows) and GPS track points (Gps
 * rows) in a per-project LitePal database, draws them on a Google Map, and exports them to text or
 * GPX files. The static projectName and currentDatabase decide which database every DataSupport
 * call reads; a null projectName means no project is open, and most actions then refuse with a
 * toast. Fixes from the fused location client go to onLocationChanged, which stores currentGPS,
 * can move the camera, and while logging extends the blue line and saves a Gps row. Permission
 * requests branch by request code so the grant callback resumes the same action, and UI flags
 * survive recreation through the saved bundle and are reapplied in onMapReady.
 */
package calbetor.chen.travelrecording;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.LitePal;
import org.litepal.LitePalDB;
import org.litepal.crud.DataSupport;

/**
 * The activity implements the map, spinner, API-client, location, info-window, marker-drag and
 * point-of-interest callbacks itself, so this instance is passed directly as the listener wherever
 * one is registered.
 */
public class Map extends AppCompatActivity
        implements OnMapReadyCallback, AdapterView.OnItemSelectedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnPoiClickListener {

    /**
     * There are four request codes. The _2 variants mark requests whose grant must continue into
     * location updates or project selection, instead of the my-location layer or project creation;
     * onRequestPermissionsResult dispatches on them.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 100;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION = 200;
    private static final int REQUEST_LOCATION_PERMISSION_2 = 101;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_2 = 201;
    private GoogleMap mMap;
    private DrawerLayout mDrawerLayout;
    /**
     * This is static, so the open project's database handle outlives a single activity instance;
     * it is replaced whenever a project is created, loaded or restored.
     */
    protected static LitePalDB currentDatabase;
    /**
     * A null value means no project is open. It is set from the new-project dialog, the load
     * dialog or the saved bundle, and cleared when a project is deleted or exit is confirmed.
     */
    private static String projectName;
    /**
     * It is set to "true" in onCreate and changed to "no" after the first jump of the camera to
     * the last known location, so later reconnects only resume updates.
     */
    private String firstLaunch;
    private Switch zoom_button_switch, compass_switch, scroll_gestures_switch, zoom_gestures_switch, tilt_gestures_switch, rotate_gestures_switch, mylocation_layer_switch, mylocation_button_switch, map_automove_switch, mapMarker_show_switch, mapMarker_draggable_switch, trackLogging_switch, showTrack_switch;
    private Button btn_loadHistoryTrack, btn_removeHistoryTrack, btn_exportGPX;
    private ImageButton imgBtn_showMarkerInfo, imgBtn_track;
    private UiSettings uiSettings;
    /**
     * These mirror the switches and toggle buttons. The marker, track and camera code reads these
     * flags rather than the widgets, and onSaveInstanceState writes them out.
     */
    private boolean map_moving, marker_show, marker_draggable, show_markerInfo, show_trackControl, track_logging, show_current_track;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * Holds the latest fix from onLocationChanged. It stays null until the first fix arrives,
     * which blocks adding a waypoint and starting a track until then.
     */
    protected LatLng currentGPS;
    protected InvPt invPt2Input;
    /**
     * markers holds the rating-icon markers and markerTexts the number-label markers, one per
     * InvPt row at the time they were built. Each array is rebuilt whole and set to null when
     * cleared.
     */
    private Marker[] markers;
    private Marker[] markerTexts;
    /**
     * currentTrack is the blue line of the session being logged, redrawn from trkPts on every fix.
     * historyTracks holds one red line per stored track name.
     */
    private Polyline currentTrack, historyTracks[];
    private ArrayList<LatLng> trkPts;
    private TableLayout track_table;
    /**
     * A timestamp string taken when logging starts. Every Gps row saved in that session carries
     * it, and it is the key that groups rows into tracks for drawing and export.
     */
    private String trackName;
    private Toolbar toolbar;
    /**
     * The spinner position of the current map type. onItemSelected keeps it up to date so it can
     * be saved and reselected after recreation.
     */
    private int restoreMapTypePosition;
    private String restoreProjectName;
    /**
     * Becomes "yes" only when onCreate received a bundle. onCreateOptionsMenu and onMapReady each
     * check it and the menu code sets it back to "no", so the map-side restore runs only if the
     * flag still reads "yes" when onMapReady runs.
     */
    private String restoreStatus = "no";
    /**
     * Boxed copies of the saved flags, held until onMapReady can apply them to the switches.
     */
    private Boolean restoreMap_moving, restoreMarker_show, restoreMarker_draggable, restoreShow_trackControl, restoreTrack_logging, restoreShow_current_track;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //deal with saved bundle
        if (savedInstanceState != null) {
            // The bundle is read before super.onCreate. An empty saved projectName means no
            // project was open, so in that case the static name is left unchanged.
            restoreProjectName = savedInstanceState.getString("projectName");
            restoreMap_moving = savedInstanceState.getBoolean("map_moving");
            restoreMarker_show = savedInstanceState.getBoolean("marker_show");
            restoreMarker_draggable = savedInstanceState.getBoolean("marker_draggable");
            restoreShow_trackControl = savedInstanceState.getBoolean("show_trackControl");
            restoreShow_current_track = savedInstanceState.getBoolean("show_current_track");
            restoreTrack_logging = savedInstanceState.getBoolean("track_logging");
            restoreMapTypePosition = savedInstanceState.getInt("mapTypePosition");
            if (!"".equals(restoreProjectName)) {
                projectName = restoreProjectName;
            }
            restoreStatus = "yes";
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady, and mMap stays null until then, so every path that
        // touches the map depends on that callback having run.
        mapFragment.getMapAsync(this);
        //set toolbar/actionbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //set navigation drawer
        mDrawerLayout = findViewById(R.id.drawer_layout);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        }
        //set floatingActionButton
        FloatingActionButton floatingActionButton = findViewById(R.id.floatingActionButton);
        // Adding a waypoint needs both an open project and a first GPS fix; each missing condition
        // gets its own warning dialog.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check if projectName exist
                if (projectName == null) {
                    new AlertDialog.Builder(Map.this, android.R.style.Theme_Dialog)
                            .setTitle(R.string.da_warning)
                            .setMessage(R.string.da_no_project)
                            .show();
                } else {
                    //check current GPS status
                    if (currentGPS == null) {
                        new AlertDialog.Builder(Map.this, android.R.style.Theme_Dialog)
                                .setTitle(R.string.da_warning)
                                .setMessage(R.string.da_no_GPS)
                                .show();
                    } else {
                        addData();
                        Toast.makeText(Map.this, getString(R.string.toast_add_wp), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Reset on every creation, so a recreated activity also moves the camera to the last known
        // location once.
        firstLaunch = "true";
        // Views must be bound before processControllers attaches listeners to them and before
        // onMapReady wires the switches.
        processViews();
        processControllers();
        //initial Google Map API client and location request
        configGoogleApiClient();
        // The client built just above is only connected in onStart. onConnected then starts the
        // permission check and the location updates, using the request configured here.
        configLocationRequest();

        //access to default database
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // only when storage permission has been granted
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                // On API 23 and above, the default database is opened only when storage permission
                // is already held; below API 23 it is opened directly.
                LitePal.useDefault();
            }
        } else {
            LitePal.useDefault();
        }
        //save process ID
        int PID = android.os.Process.myPid();
        // Stores this process id under the key PID in the data preferences. Confirming exit
        // overwrites it with 0.
        savePIDtoSharePreference(PID);
    }

    /**
     * Binds every drawer switch and track control to its field, then builds an ad request with a
     * set of registered test devices and loads it into the banner.
     */
    private void processViews() {
        zoom_button_switch = findViewById(R.id.zoom_button_switch);
        compass_switch = findViewById(R.id.compass_switch);
        scroll_gestures_switch = findViewById(R.id.scroll_gestures_switch);
        zoom_gestures_switch = findViewById(R.id.zoom_gestures_switch);
        tilt_gestures_switch = findViewById(R.id.tilt_gestures_switch);
        rotate_gestures_switch = findViewById(R.id.rotate_gestures_switch);
        mylocation_layer_switch = findViewById(R.id.mylocation_layer_switch);
        mylocation_button_switch = findViewById(R.id.mylocation_button_switch);
        map_automove_switch = findViewById(R.id.map_automove);
        mapMarker_show_switch = findViewById(R.id.marker_show_switch);
        mapMarker_draggable_switch = findViewById(R.id.marker_draggable);
        imgBtn_showMarkerInfo = findViewById(R.id.btn_showMarkerInfo);
        imgBtn_track = findViewById(R.id.btn_track);
        track_table = findViewById(R.id.track_table);
        trackLogging_switch = findViewById(R.id.trackLogging_switch);
        showTrack_switch = findViewById(R.id.showTrack_switch);
        btn_loadHistoryTrack = findViewById(R.id.btn_loadHistoryTrack);
        btn_removeHistoryTrack = findViewById(R.id.btn_removeHistoryTrack);
        btn_exportGPX = findViewById(R.id.btn_exportGPX);
        //set initial ad
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("773D0BE322F9BC291AD23EFEA31FAF9A")
                .addTestDevice("61FB92C8A50B6F95F9F44BE1910BAFA0")
                .addTestDevice("2AFCD6A16EA18F7ABC36DF7C6BD89B91")
                .build();

        adView.loadAd(adRequest);
    }

    /**
     * Attaches click handlers for the label toggle, the track-panel toggle and the three
     * history-track buttons. The drawer switches are wired later in onMapReady because they act on
     * uiSettings, which exists only once the map is ready.
     */
    private void processControllers() {
        imgBtn_showMarkerInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label toggle needs an open project and at least one built marker. A null
                // markers array and an empty one both give the no-waypoint toast, and the flag
                // flips only when the labels are actually rebuilt.
                if (projectName != null) {
                    if (markers != null) {
                        if (markers.length > 0) {
                            show_markerInfo = !show_markerInfo;
                            if (show_markerInfo) {
                                setMarkerText(show_markerInfo);
                                imgBtn_showMarkerInfo.setImageResource(R.drawable.ic_show_info_on);
                            } else {
                                setMarkerText(show_markerInfo);
                                imgBtn_showMarkerInfo.setImageResource(R.drawable.ic_show_info);
                            }
                        } else {
                            Toast.makeText(Map.this, getString(R.string.toast_no_wayPoint), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Map.this, getString(R.string.toast_no_wayPoint), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Map.this, getString(R.string.toast_noProject), Toast.LENGTH_SHORT).show();
                }
            }
        });
        imgBtn_track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows or hides the track table. The state is saved as show_trackControl so
                // the panel reopens after recreation.
                show_trackControl = !show_trackControl;
                if (show_trackControl) {
                    track_table.setVisibility(View.VISIBLE);
                } else {
                    track_table.setVisibility(View.GONE);
                }
            }
        });
        btn_loadHistoryTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Gps query runs before the project check, against whichever database is
                // current. History tracks load only if a project is open and the query returned
                // rows.
                List<Gps> gps_whole = DataSupport.findAll(Gps.class);
                if (projectName != null) {
                    if (gps_whole.size() > 0) {
                        loadHistoryTrack();
                        Toast.makeText(Map.this, getString(R.string.map_load_history_track), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Map.this, getString(R.string.toast_no_track_in_database), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Map.this, getString(R.string.toast_noProject), Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_removeHistoryTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no history tracks are drawn.
                if (historyTracks != null) {
                    removeHistoryTrack();
                    Toast.makeText(Map.this, getString(R.string.toast_historyTrack_off), Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_exportGPX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same guards as loading: an open project and at least one stored Gps
                // row.
                List<Gps> gps_whole = DataSupport.findAll(Gps.class);
                if (projectName != null) {
                    if (gps_whole.size() > 0) {
                        if (exportHistoryTrackToGPX()) {
                            Toast.makeText(Map.this, getString(R.string.toast_export_historyTrack_success), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Map.this, getString(R.string.toast_no_track_in_database), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Map.this, getString(R.string.toast_noProject), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Creates the next waypoint at currentGPS and opens Input to fill it in. Site numbers are
     * four-digit, zero-padded strings one above the last row: an empty table gives "0001", and a
     * last siteNo of "0041" gives "0042". The currency is carried over from that last row, with
     * TWD used for the first waypoint.
     */
    private void addData() {

        List<InvPt> whole_data = DataSupport.findAll(InvPt.class);
        String savedSiteNo;
        String defaultCurrency;
        if (whole_data.size() == 0) {
            savedSiteNo = String.format("%04d", 1);
            defaultCurrency = "TWD";
        } else {
            InvPt lastData = DataSupport.findLast(InvPt.class);
            // The next number comes from the row findLast returns, not from a scan for the largest
            // siteNo, and parseInt needs that row's siteNo to be numeric.
            int newSiteNo = Integer.parseInt(lastData.getSiteNo()) + 1;
            savedSiteNo = String.format("%04d", newSiteNo);
            defaultCurrency = String.valueOf(lastData.getCurrency());
        }
        //get Calendar instance
        Calendar cal = Calendar.getInstance();
        String dateText = DateFormat.format("yyyy-MM-dd kk:mm:ss", cal.getTime()).toString();


        // The row is saved before Input opens, so leaving Input without changes still leaves this
        // default waypoint in the database.
        invPt2Input = dbAddPtData(savedSiteNo, defaultCurrency, currentGPS.longitude, currentGPS.latitude, dateText);
        //call input page and send new data
        Intent intent = new Intent(Map.this, Input.class);
        // The extras keys end with a colon; the receiving activity must use the same strings.
        intent.putExtra("invPt2Input:", invPt2Input);
        intent.putExtra("projectName:", projectName);
        //turnning action from mapActivity to inputActivity
        startActivity(intent);

    }

    /**
     * A static helper that saves a waypoint with placeholder values: empty category, sub-category,
     * content and picture, and rating "1", which initialMapMarkers draws with the one-star icon.
     * Expense is not set here. It returns the saved instance so the caller can pass it on.
     */
    protected static InvPt dbAddPtData(String siteNo, String currency, double Longitude, double Latitude, String time) {
        InvPt invPoint = new InvPt();
        invPoint.setSiteNo(siteNo);
        invPoint.setLongitude(Longitude);
        invPoint.setLatitude(Latitude);
        invPoint.setTime(time);
        invPoint.setCurrency(currency);
        invPoint.setCa("");
        invPoint.setSub_ca("");
        invPoint.setContent("");
        invPoint.setRating("1");
        invPoint.setPicture("");
        invPoint.save();
        return invPoint;
    }

    /**
     * Builds the client at most once; the null check keeps a second call from replacing a client
     * that may already be connected.
     */
    private synchronized void configGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    /**
     * Rebuilt from scratch on each call so the displacement filter follows track_logging. With
     * logging on, fixes come on the 2000 ms interval but only after at least 3 m of movement; with
     * it off, the interval alone applies. The new request takes effect only after
     * processLocationUpdate passes it in again.
     */
    private void configLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(2000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        if (track_logging) {
            locationRequest.setSmallestDisplacement(3); //meter
        }
    }


    /**
     * Used by the my-location layer switch. If the permission is already held, or the device is
     * below API 23, the switch is applied at once; otherwise the grant callback applies it.
     */
    public void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        } else {
            processMyLocation();
        }
    }

    /**
     * Runs on every connection of the client. Once permission is settled, it moves the camera to
     * the last known location only on the first pass, then always registers for updates.
     */
    public void requestPermission2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION_2);
        } else {
            if (firstLaunch.equals("true")) {
                processLastLocation();
                firstLaunch = "no";
            }
            processLocationUpdate();
        }
    }

    /**
     * Gate for the new-project dialog. WRITE_EXTERNAL_STORAGE is requested because project
     * databases are placed on external storage.
     */
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION
                );
            } else {
                createNewProject();
            }
        } else {
            createNewProject();
        }
    }

    /**
     * The same gate for the load-project dialog, with its own request code so a grant resumes
     * selectOldProject.
     */
    public void requestStoragePermission2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_2
                );
            } else {
                selectOldProject();
            }
        } else {
            selectOldProject();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Each request asks for a single permission, so only grantResults[0] is examined.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                processMyLocation();
            } else {
                Toast.makeText(this, getString(R.string.toast_no_location_permission), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_LOCATION_PERMISSION_2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (firstLaunch.equals("true")) {
                    processLastLocation();
                    firstLaunch = "no";
                }
                processLocationUpdate();
            } else {
                Toast.makeText(this, getString(R.string.toast_no_location_permission), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.toast_external_storage_permission_success), Toast.LENGTH_SHORT).show();
                createNewProject();
            } else {
                Toast.makeText(this, getString(R.string.toast_no_external_storage_permission), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.toast_external_storage_permission_success), Toast.LENGTH_SHORT).show();
                selectOldProject();
            } else {
                Toast.makeText(this, getString(R.string.toast_no_external_storage_permission), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // Codes not issued by this class fall through to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reconnecting triggers onConnected, which resumes location updates after onStop
        // disconnected the client.
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }

    }
    @Override
    public void onRestart() {
        super.onRestart();
        // On return from another activity, markers and labels are rebuilt from the database so
        // changes saved there, such as an edited or newly added waypoint, appear on the map.
        initialMapMarkers(marker_show, marker_draggable);
        setMarkerText(show_markerInfo);

    }

    @Override
    public void onStop() {
        // While a track is being logged the client stays connected, so fixes keep arriving and
        // being saved with the activity in the background.
        if (!track_logging) {
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // On API 26 and above a tracking service runs while logging, so it is stopped here along
        // with the client.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (track_logging) {
                stopGPSTrackingService();
            }
        }
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens a confirmation dialog instead of leaving. Every other key keeps its default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 获取AlertDialog的Builder
            AlertDialog.Builder closeAPPbuilder = new AlertDialog.Builder(this, android.R.style.Theme_Dialog);

            closeAPPbuilder.setTitle(R.string.da_closeAPP_confirm);
            closeAPPbuilder.setMessage(R.string.da_closeAPP_confirm_message);
            closeAPPbuilder.setPositiveButton(R.string.da_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming exit writes 0 as the stored PID, removes the default
                    // travelrecording database files, clears the static project name and finishes.
                    savePIDtoSharePreference(0);
                    delDB("travelrecording");
                    projectName = null;
                    finish();
                }
            });
            closeAPPbuilder.setNegativeButton(R.string.da_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            closeAPPbuilder.show();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.toolbar, menu);
        // The map-type spinner is the action view of a menu item, so it exists only after this
        // inflation; this activity is its selection listener.
        MenuItem menuMapSelect = menu.findItem(R.id.map_select);
        menuMapSelect.setActionView(R.layout.map_spinner);
        View view = menuMapSelect.getActionView();
        Spinner spinner = view.findViewById(R.id.map_type);
        spinner.setOnItemSelectedListener(this);
        ArrayAdapter<CharSequence> maptypes = ArrayAdapter.createFromResource(this, R.array.map_type, android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(maptypes);
        // After recreation the saved position, 0 to 3, is reselected, which calls onItemSelected
        // to reapply the map type; the flag is then set back to "no".
        if (restoreStatus.equals("yes")) {
            switch (restoreMapTypePosition) {
                case 0:
                    spinner.setSelection(0);
                    break;
                case 1:
                    spinner.setSelection(1);
                    break;
                case 2:
                    spinner.setSelection(2);
                    break;
                case 3:
                    spinner.setSelection(3);
                    break;
                default:
                    break;
            }

            restoreStatus = "no";
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button opens the drawer that holds the map switches and track controls.
                mDrawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.new_project:
                //new project
                //check if storage permission is granted
                requestStoragePermission();
                break;
            case R.id.old_project:
                //load old project
                requestStoragePermission2();
                // Label display is switched off as soon as the load is requested, before a project
                // is chosen: the labels are hidden along with the flag and the icon.
                if (show_markerInfo){
                    show_markerInfo = !show_markerInfo;
                    setMarkerText(show_markerInfo);
                    imgBtn_showMarkerInfo.setImageResource(R.drawable.ic_show_info);

                }
                break;
            case R.id.export_project:
                if (projectName != null) {
                    //alertdialog to confirm export task
                    AlertDialog.Builder exportDatabaseBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Dialog);
                    exportDatabaseBuilder.setTitle(getString(R.string.da_export_confirm_title));
                    exportDatabaseBuilder.setMessage(getString(R.string.da_export_confirm_message));
                    exportDatabaseBuilder.setPositiveButton(getString(R.string.da_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog1, int which) {
                            // Writes the file at the path shown in the toast:
                            // Documents/TravelRecord/ plus the project name and .txt.
                            if (exportDataToTXT()) {
                                Toast.makeText(Map.this, getString(R.string.toast_export_project_success) + "\n" + "Documents/TravelRecord/" + projectName + ".txt", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    exportDatabaseBuilder.setNegativeButton(getString(R.string.da_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog2, int which) {

                        }
                    });
                    exportDatabaseBuilder.show();

                } else {
                    Toast.makeText(Map.this, getString(R.string.toast_export_noProject), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.delete:
                if (projectName != null) {
                    // 获取AlertDialog的Builder
                    AlertDialog.Builder deleteProjectBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Dialog);

                    deleteProjectBuilder.setTitle(getString(R.string.da_delete_confirm_title));
                    deleteProjectBuilder.setMessage(getString(R.string.da_delete_confirm_message));
                    // Deleting removes the project's database files, then returns everything to
                    // the default database: the default title, no labels, no markers and no
                    // history lines.
                    deleteProjectBuilder.setPositiveButton(getString(R.string.da_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog1, int which) {
                            //delete project
                            delDB(projectName);
                            Toast.makeText(Map.this, getString(R.string.toast_delete_project_success), Toast.LENGTH_SHORT).show();
                            //switch back to the default database
                            projectName = null;
                            toolbar.setTitle(getString(R.string.title_activity_map));
                            LitePal.useDefault();
                            if (show_markerInfo) {
                                show_markerInfo = !show_markerInfo;
                                setMarkerText(show_markerInfo);
                                imgBtn_showMarkerInfo.setImageResource(R.drawable.ic_show_info);

                            }
                            clearMapMarkers();
                            clearMarkerTexts();
                            if (historyTracks != null) {
                                removeHistoryTrack();
                            }
                        }
                    });
                    deleteProjectBuilder.setNegativeButton(getString(R.string.da_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    deleteProjectBuilder.show();
                } else {
                    Toast.makeText(this, getString(R.string.toast_delete_noProject), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.readme:
                startActivity(new Intent(Map.this, Note.class));
                break;
            case R.id.project_statistics:
                //check if project exist
                if (projectName != null) {
                    Intent intent = new Intent(Map.this, Statistics.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getString(R.string.toast_statistics_noProject), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order of the map_type array: 0 normal, 1 terrain, 2 satellite, 3
        // hybrid. Any other position leaves the map type unchanged.
        if (position == 0) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            restoreMapTypePosition = 0;
        } else if (position == 1) {
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            restoreMapTypePosition = 1;
        } else if (position == 2) {
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            restoreMapTypePosition = 2;
        } else if (position == 3) {
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            restoreMapTypePosition = 3;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Add a hidden marker and move the camera
        LatLng defaultSite = new LatLng(25.051798, 121.563557);
        // A hidden marker at a fixed position and a zoom-10 camera give the map a starting view
        // before any location is known; the marker is never made visible.
        mMap.addMarker(new MarkerOptions().position(defaultSite).title("Default Site").visible(false));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultSite, 10));
        uiSettings = mMap.getUiSettings();
        // set switches
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // One listener serves all thirteen switches and tells them apart by identity.
                // Gesture and control switches write straight to uiSettings; the rest update flags
                // and rebuild markers or tracks.
                if (buttonView == zoom_button_switch) {
                    uiSettings.setZoomControlsEnabled(isChecked);
                } else if (buttonView == compass_switch) {
                    uiSettings.setCompassEnabled(isChecked);
                } else if (buttonView == scroll_gestures_switch) {
                    uiSettings.setScrollGesturesEnabled(isChecked);
                } else if (buttonView == zoom_gestures_switch) {
                    uiSettings.setZoomGesturesEnabled(isChecked);
                } else if (buttonView == tilt_gestures_switch) {
                    uiSettings.setTiltGesturesEnabled(isChecked);
                } else if (buttonView == rotate_gestures_switch) {
                    uiSettings.setRotateGesturesEnabled(isChecked);
                } else if (buttonView == mylocation_layer_switch) {
                    // The layer switch does not pass isChecked on; processMyLocation reads the
                    // switch itself once permission is settled.
                    requestPermission();
                } else if (buttonView == mylocation_button_switch) {
                    uiSettings.setMyLocationButtonEnabled(isChecked);
                } else if (buttonView == map_automove_switch) {
                    map_moving = map_automove_switch.isChecked();
                } else if (buttonView == mapMarker_show_switch) {
                    // Visibility and draggability are set on each Marker when it is built, so
                    // changing either one rebuilds all markers, but only when a project is open.
                    marker_show = mapMarker_show_switch.isChecked();
                    if (projectName != null) {
                        initialMapMarkers(marker_show, marker_draggable);
                    }
                } else if (buttonView == mapMarker_draggable_switch) {
                    marker_draggable = mapMarker_draggable_switch.isChecked();
                    if (projectName != null) {
                        initialMapMarkers(marker_show, marker_draggable);
                    }
                }
                else if (buttonView == trackLogging_switch) {
                    // The location request is rebuilt and registered again first, so the 3 m
                    // displacement filter is added or removed before the next fix.
                    track_logging = trackLogging_switch.isChecked();
                    configLocationRequest();
                    // Without the location permission no updates can be asked for, and no fix
                    // comes, so logging is refused below.
                    if (ContextCompat.checkSelfPermission(Map.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        processLocationUpdate();
                    }
                    if (track_logging == true) {
                        if (projectName != null) {
                            if (currentGPS != null) {
                                //getTrackName
                                Calendar cal = Calendar.getInstance();
                                // The start time becomes the track's name and ties every Gps row
                                // of this session together.
                                trackName = DateFormat.format("yyyy-MM-dd kk:mm:ss", cal.getTime()).toString();
                                //turn on image button
                                imgBtn_track.setImageResource(R.drawable.ic_track_on);
                                //start GPS tracking service on Oreo and above
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startGPSTrackingService();
                                }
                            } else {
                                Toast.makeText(Map.this, getString(R.string.toast_noGPS), Toast.LENGTH_SHORT).show();
                                // Unchecking the switch re-enters this listener with logging off,
                                // which runs the stop branch below as well.
                                trackLogging_switch.setChecked(false);
                                track_logging = false;
                            }
                        } else {
                            Toast.makeText(Map.this, getString(R.string.toast_gps_noProject), Toast.LENGTH_SHORT).show();
                            trackLogging_switch.setChecked(false);
                            track_logging = false;
                        }
                    } else {
                        imgBtn_track.setImageResource(R.drawable.ic_track);
                        //stop GPS tracking service
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            stopGPSTrackingService();
                        }
                        // Stopping discards the blue line and its point list. The saved Gps rows
                        // remain and can be drawn again as history.
                        if (currentTrack != null) {
                            currentTrack.remove();
                            currentTrack = null;
                            trkPts = null;
                        }

                    }
                } else if (buttonView == showTrack_switch) {
                    // Only shows or hides the existing line; drawCurrentTrack also passes this
                    // flag to each redraw.
                    show_current_track = showTrack_switch.isChecked();
                    if (currentTrack != null) {
                        currentTrack.setVisible(show_current_track);
                    }
                }


            }
        };
        // Listeners are attached before initialMapControllers, so every setChecked there that
        // changes a switch's state runs this listener. That is how marker_show and
        // show_current_track receive their initial values.
        zoom_button_switch.setOnCheckedChangeListener(onCheckedChangeListener);
        compass_switch.setOnCheckedChangeListener(onCheckedChangeListener);
        mylocation_button_switch.setOnCheckedChangeListener(onCheckedChangeListener);
        mylocation_layer_switch.setOnCheckedChangeListener(onCheckedChangeListener);
        scroll_gestures_switch.setOnCheckedChangeListener(onCheckedChangeListener);
        zoom_gestures_switch.setOnCheckedChangeListener(onCheckedChangeListener);
        tilt_gestures_switch.setOnCheckedChangeListener(onCheckedChangeListener);
        rotate_gestures_switch.setOnCheckedChangeListener(onCheckedChangeListener);
        map_automove_switch.setOnCheckedChangeListener(onCheckedChangeListener);
        mapMarker_show_switch.setOnCheckedChangeListener(onCheckedChangeListener);
        mapMarker_draggable_switch.setOnCheckedChangeListener(onCheckedChangeListener);
        trackLogging_switch.setOnCheckedChangeListener(onCheckedChangeListener);
        showTrack_switch.setOnCheckedChangeListener(onCheckedChangeListener);
        //config uiSettings and all switches to default setting
        initialMapControllers();
        //config map setting
        mMap.setInfoWindowAdapter(this);
        // This activity supplies the whole info window and handles taps on it, marker drags and
        // point-of-interest taps.
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnMarkerDragListener(this);
        mMap.setOnPoiClickListener(this);
        // After recreation with an open project, the database is reselected by name and the saved
        // flags overwrite the defaults just set. Setting the switches runs the listener again for
        // any switch whose state changes.
        if (restoreStatus.equals("yes")) {
            //get proper database and valid in default
            if ((projectName != null) && (!projectName.equals(""))) {
                currentDatabase = LitePalDB.fromDefault(projectName);
                LitePal.use(currentDatabase);
                toolbar.setTitle(projectName);
                marker_show = restoreMarker_show;
                marker_draggable = restoreMarker_draggable;
                map_moving = restoreMap_moving;
                show_current_track = restoreShow_current_track;
                track_logging = restoreTrack_logging;
                show_trackControl = restoreShow_trackControl;
                map_automove_switch.setChecked(map_moving);
                mapMarker_show_switch.setChecked(marker_show);
                mapMarker_draggable_switch.setChecked(marker_draggable);
                trackLogging_switch.setChecked(track_logging);
                showTrack_switch.setChecked(show_current_track);
                initialMapMarkers(marker_show, marker_draggable);
                if (show_trackControl) {
                    track_table.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Sets the gesture and control switches from the map's current settings and the other switches
     * to fixed defaults: camera follow off, markers shown and not draggable, logging off, current
     * track shown, my-location button on.
     */
    private void initialMapControllers() {
        zoom_button_switch.setChecked(uiSettings.isZoomControlsEnabled());
        compass_switch.setChecked(uiSettings.isCompassEnabled());
        scroll_gestures_switch.setChecked(uiSettings.isScrollGesturesEnabled());
        zoom_gestures_switch.setChecked(uiSettings.isZoomGesturesEnabled());
        tilt_gestures_switch.setChecked(uiSettings.isTiltGesturesEnabled());
        rotate_gestures_switch.setChecked(uiSettings.isRotateGesturesEnabled());
        map_automove_switch.setChecked(false);
        mapMarker_show_switch.setChecked(true);
        mapMarker_draggable_switch.setChecked(false);
        trackLogging_switch.setChecked(false);
        showTrack_switch.setChecked(true);
        uiSettings.setMyLocationButtonEnabled(true);
        mylocation_button_switch.setChecked(uiSettings.isMyLocationButtonEnabled());
        setShowMyLocationToDefault();
    }

    /**
     * Turns on the my-location layer only where the permission is already held or not needed;
     * otherwise the layer switch is left as it was.
     */
    private void setShowMyLocationToDefault() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // only when location permission has been granted
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
                mylocation_layer_switch.setChecked(true);
            }
        } else {
            mMap.setMyLocationEnabled(true);
            mylocation_layer_switch.setChecked(true);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Every connection, including reconnects from onStart, goes through the permission check
        // before updates are requested.
        requestPermission2();

    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("mapActivity", "onConnectionSuspended: " + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("mapActivity", "onConnectionFailed: " + connectionResult.getErrorMessage());
    }

    @Override
    public void onLocationChanged(Location location) {
        // The current zoom is truncated to an integer, so a camera at zoom 15.7 follows the fix at
        // 15; bearing and tilt are reset to 0.
        int zoomLevel = (int) mMap.getCameraPosition().zoom;
        double longitude = location.getLongitude();
        double latitude = location.getLatitude();
        // currentGPS is updated on every fix whatever the switches say. Camera follow and track
        // logging each depend on their own flag, and logging also needs an open project.
        currentGPS = new LatLng(latitude, longitude);
        if (map_moving) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(currentGPS)
                    .zoom(zoomLevel)
                    .bearing(0)
                    .tilt(0)
                    .build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        //if track logging switch is on keep tracking new GPS location since it changed
        if (track_logging) {
            //if project exist
            if (projectName != null) {
                //draw polyline
                drawCurrentTrack(currentGPS, show_current_track);
                //save location to database
                saveTrackToDatabase(currentGPS, trackName);
            }
        }

    }

    /**
     * Needs the location permission; callers reach it only after checking or being granted it.
     */
    private void processMyLocation() throws SecurityException {
        mMap.setMyLocationEnabled(mylocation_layer_switch.isChecked());
    }

    private void processLocationUpdate() throws SecurityException {
        // Called after each change to locationRequest so the new settings take effect.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    private void processLastLocation() throws SecurityException {
        // getLastLocation can return null when no fix is available, and then the camera stays
        // where onMapReady put it.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (lastLocation != null) {
            int zoomLevel = (int) mMap.getCameraPosition().zoom;
            double longitude = lastLocation.getLongitude();
            double latitude = lastLocation.getLatitude();
            LatLng latLng = new LatLng(latitude, longitude);
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(zoomLevel)
                    .bearing(0)
                    .tilt(0)
                    .build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Inflates a fresh view on each call. Rating markers and label markers both carry the
        // siteNo as their title, so either one opens this window.
        View viewInfoWindow = getLayoutInflater().inflate(R.layout.info_window, null);
        TextView tvInfoTitle = viewInfoWindow.findViewById(R.id.info_title);
        TextView tvInfoContent = viewInfoWindow.findViewById(R.id.info_content);
        // get marker name
        String siteNo = marker.getTitle();
        // Reads the first InvPt whose siteNo equals the marker title. The time shown keeps only
        // the text before the last space, dropping the clock time from the stored timestamp.
        List<InvPt> markerContent = DataSupport.where("siteNo = ?", siteNo).find(InvPt.class);
        //remove time again after the empty space
        String infoTime = markerContent.get(0).getTime().substring(0, markerContent.get(0).getTime().lastIndexOf(" "));
        //if expense is an integer then remove number after decimal point
        String stringExpense;
        // Whole amounts lose the decimal part: 120.0 is shown as "120", while 12.5 stays "12.5".
        if (markerContent.get(0).getExpense() == (int) markerContent.get(0).getExpense()) {
            stringExpense = String.valueOf((int) markerContent.get(0).getExpense());
        } else {
            stringExpense = String.valueOf(markerContent.get(0).getExpense());
        }
        //set markerContent
        String displayContent = "".concat(infoTime) + "\n" +
                "".concat(markerContent.get(0).getSub_ca() + ":").concat(markerContent.get(0).getContent()) + "\n" +
                "".concat(markerContent.get(0).getCurrency()).concat(" " + stringExpense) + "\n";
        // The content has three lines: the date; the sub-category and the content joined by a
        // colon; and the currency followed by the amount.
        tvInfoTitle.setText(siteNo);
        tvInfoContent.setText(displayContent);

        return viewInfoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The map consults this only when getInfoWindow returns null, which never happens here.
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Opens Input with the stored record for editing, using the same extras keys as addData.
        List<InvPt> currentWayPt = DataSupport.where("siteNo = ?", marker.getTitle()).find(InvPt.class);

        Intent intent = new Intent(Map.this, Input.class);
        //pass data needed to edit
        intent.putExtra("invPt2Input:", currentWayPt.get(0));
        intent.putExtra("projectName:", projectName);
        //turnning action from mapActivity to inputActivity
        startActivity(intent);
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

        marker.getPosition();

    }
    @Override
    public void onMarkerDrag(Marker marker) {

    }
    @Override
    public void onMarkerDragEnd(final Marker marker) {
        // Position and title are captured as finals so the dialog buttons can use them after the
        // drag has ended.
        final LatLng marker_drag_end = marker.getPosition();
        final String name = marker.getTitle();
        // 获取AlertDialog的Builder
        AlertDialog.Builder checkLocationChangeBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Dialog);

        checkLocationChangeBuilder.setTitle(getString(R.string.da_siteNo) + name + getString(R.string.da_location_change));
        checkLocationChangeBuilder.setMessage(getString(R.string.da_location_change_message));
        checkLocationChangeBuilder.setPositiveButton(getString(R.string.da_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new InvPt holding only the new coordinates is applied with updateAll to every
                // row with that siteNo. The labels are then rebuilt so they move to the new
                // position too.
                InvPt locationChangeWayPt = new InvPt();
                locationChangeWayPt.setLatitude(marker_drag_end.latitude);
                locationChangeWayPt.setLongitude(marker_drag_end.longitude);
                locationChangeWayPt.updateAll("siteNo = ?", name);
                setMarkerText(show_markerInfo);
            }
        });
        checkLocationChangeBuilder.setNegativeButton(getString(R.string.da_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Cancelling rebuilds all markers from the database, which puts the dragged marker
                // back at its stored position.
                initialMapMarkers(marker_show, marker_draggable);
            }
        });
        checkLocationChangeBuilder.show();
    }

    /**
     * Replaces every rating marker with one per stored InvPt. Ratings "1" to "5" pick the matching
     * star icon, and any other value gets the default marker. The anchor (0.5, 1) puts the icon's
     * bottom centre on the point. The parameters shadow the fields of the same names.
     */
    private void initialMapMarkers(boolean marker_show, boolean marker_draggable) {
        clearMapMarkers();
        List<InvPt> LocationsData = DataSupport.findAll(InvPt.class);

        //set different icon by rating
        BitmapDescriptor iconRating5 = BitmapDescriptorFactory.fromResource(R.drawable.marker_star5);
        BitmapDescriptor iconRating4 = BitmapDescriptorFactory.fromResource(R.drawable.marker_star4);
        BitmapDescriptor iconRating3 = BitmapDescriptorFactory.fromResource(R.drawable.marker_star3);
        BitmapDescriptor iconRating2 = BitmapDescriptorFactory.fromResource(R.drawable.marker_star2);
        BitmapDescriptor iconRating1 = BitmapDescriptorFactory.fromResource(R.drawable.marker_star1);
        // markers[i] matches LocationsData[i], and the array length equals the row count, so an
        // empty project leaves a zero-length array rather than null.
        markers = new Marker[LocationsData.size()];

        for (int i = 0; i < LocationsData.size(); i++) {
            if (LocationsData.get(i).getRating().equals("5")) {
                markers[i] = mMap.addMarker(new MarkerOptions().position(new LatLng(LocationsData.get(i).getLatitude(), LocationsData.get(i).getLongitude()))
                        .title(LocationsData.get(i).getSiteNo())
                        .visible(marker_show)
                        .icon(iconRating5)
                        .anchor(0.5f, 1f)
                        .draggable(marker_draggable));
            } else if (LocationsData.get(i).getRating().equals("4")) {
                markers[i] = mMap.addMarker(new MarkerOptions().position(new LatLng(LocationsData.get(i).getLatitude(), LocationsData.get(i).getLongitude()))
                        .title(LocationsData.get(i).getSiteNo())
                        .visible(marker_show)
                        .icon(iconRating4)
                        .anchor(0.5f, 1f)
                        .draggable(marker_draggable));
            } else if (LocationsData.get(i).getRating().equals("3")) {
                markers[i] = mMap.addMarker(new MarkerOptions().position(new LatLng(LocationsData.get(i).getLatitude(), LocationsData.get(i).getLongitude()))
                        .title(LocationsData.get(i).getSiteNo())
                        .visible(marker_show)
                        .icon(iconRating3)
                        .anchor(0.5f, 1f)
                        .draggable(marker_draggable));
            } else if (LocationsData.get(i).getRating().equals("2")) {
                markers[i] = mMap.addMarker(new MarkerOptions().position(new LatLng(LocationsData.get(i).getLatitude(), LocationsData.get(i).getLongitude()))
                        .title(LocationsData.get(i).getSiteNo())
                        .visible(marker_show)
                        .icon(iconRating2)
                        .anchor(0.5f, 1f)
                        .draggable(marker_draggable));
            } else if (LocationsData.get(i).getRating().equals("1")) {
                markers[i] = mMap.addMarker(new MarkerOptions().position(new LatLng(LocationsData.get(i).getLatitude(), LocationsData.get(i).getLongitude()))
                        .title(LocationsData.get(i).getSiteNo())
                        .visible(marker_show)
                        .icon(iconRating1)
                        .anchor(0.5f, 1f)
                        .draggable(marker_draggable));
            } else {
                markers[i] = mMap.addMarker(new MarkerOptions().position(new LatLng(LocationsData.get(i).getLatitude(), LocationsData.get(i).getLongitude()))
                        .title(LocationsData.get(i).getSiteNo())
                        .visible(marker_show)
                        .draggable(marker_draggable));
            }
        }
    }

    /**
     * Removes each marker from the map and drops the array, so later code sees null until the next
     * rebuild.
     */
    private void clearMapMarkers() {
        if (markers != null) {
            for (int i = 0; i < markers.length; i++) {
                markers[i].remove();
            }
            markers = null;
        }
    }

    private void clearMarkerTexts() {
        if (markerTexts != null) {
            for (int i = 0; i < markerTexts.length; i++) {
                markerTexts[i].remove();
            }
            markerTexts = null;
        }
    }

    /**
     * Builds one text marker per InvPt showing its siteNo, drawn from a TextView through
     * IconGenerator. zIndex 1 keeps the labels above the rating markers. Labels are rebuilt even
     * when hidden, so show_markerInfo only decides visibility.
     */
    private void setMarkerText(boolean show_markerInfo) {
        clearMarkerTexts();
        List<InvPt> LocationsData = DataSupport.findAll(InvPt.class);
        markerTexts = new Marker[LocationsData.size()];

        for (int i = 0; i < LocationsData.size(); i++) {
            TextView textMarker = new TextView(Map.this);
            textMarker.setText(LocationsData.get(i).getSiteNo());
            IconGenerator iconFactory = new IconGenerator(this);
            iconFactory.setContentView(textMarker);
            Bitmap mMarker = iconFactory.makeIcon();
            markerTexts[i] = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(LocationsData.get(i).getLatitude(), LocationsData.get(i).getLongitude()))
                    .visible(show_markerInfo)
                    .title(LocationsData.get(i).getSiteNo())
                    .icon(BitmapDescriptorFactory.fromBitmap(mMarker))
                    .zIndex(1));

        }
    }

    /**
     * Lists project names from the external databases folder. For ".../databases/trip.db", the
     * name is the text after the last slash minus its last three characters, "trip", and the part
     * after the last dot, "db", has no dash, so it is kept. "trip.db-journal" also passes the
     * filter, but its part "db-journal" contains a dash, so it is dropped. Names containing
     * travelrecording, the default database, are excluded.
     */
    private List<String> getProjectList() {
        //fetch databases file folder objects
        FilenameFilter filter = new FilenameFilter() {
            private String[] filter = {".db"};

            @Override
            public boolean accept(File dir, String filename) {
                for (int i = 0; i < filter.length; ++i) {
                    if (filename.contains(filter[i]))
                        return true;
                }
                return false;
            }

        };

        String filesPath = String.valueOf(getExternalFilesDir("/databases/"));
        File[] allFiles = new File(filesPath).listFiles(filter);
        //create array list to storage file names
        List<String> names = new ArrayList<>();

        for (File file : allFiles) {
            int begin = file.toString().lastIndexOf("/") + 1;
            int end = file.toString().length() - 3;
            String projShortName = file.toString().substring(begin, end);

            int begin2 = file.toString().lastIndexOf(".") + 1;
            int end2 = file.toString().length();
            String backUpFileName = file.toString().substring(begin2, end2);

            if (!backUpFileName.contains("-") && !projShortName.contains("travelrecording")) {
                names.add(projShortName);
            }
        }
        return names;
    }

    /**
     * Shows a name dialog. On OK the name must be new and non-blank; then a database of that name
     * is created on external storage and made current.
     */
    private void createNewProject() {
        //packaging an create new project dialog
        final View newProjectDialogView = getLayoutInflater().inflate(R.layout.open_project, null);
        final AlertDialog.Builder newProjectNameBuilder = new AlertDialog.Builder(this);
        // 获取AlertDialog的Builder
        newProjectNameBuilder.setView(newProjectDialogView).setTitle(getString(R.string.da_new_project_title));
        // 标题
        newProjectNameBuilder.setPositiveButton(getString(R.string.da_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText newProjectName = newProjectDialogView.findViewById(R.id.newProjectName);
                String newName = newProjectName.getText().toString();
                //check if project exist
                if (checkProjectExist(newName)) {
                    Toast.makeText(Map.this, getString(R.string.toast_project_exist), Toast.LENGTH_SHORT).show();
                } else {
                    //check if name is blank
                    if (newName.equals("")) {
                        Toast.makeText(Map.this, getString(R.string.toast_project_blank_warn), Toast.LENGTH_SHORT).show();
                    } else {//not blank
                        //create project
                        projectName = newName;
                        Toast.makeText(Map.this, getString(R.string.toast_create_project_success), Toast.LENGTH_SHORT).show();
                        //create project database by name
                        currentDatabase = LitePalDB.fromDefault(projectName);
                        //use default function to access database
                        currentDatabase.setExternalStorage(true);
                        // The config is built from the default one under the new name with
                        // external storage enabled. LitePal.use then sends every later DataSupport
                        // call to that database.
                        LitePal.use(currentDatabase);
                        //change toolbar tittle
                        toolbar.setTitle(projectName);
                        //clear all maker from map
                        if (historyTracks != null) {
                            // A new project starts empty, so the previous project's history lines,
                            // labels and markers are removed and the label toggle is reset.
                            removeHistoryTrack();
                        }
                        clearMarkerTexts();
                        clearMapMarkers();
                        if (show_markerInfo) {
                            show_markerInfo = !show_markerInfo;
                            imgBtn_showMarkerInfo.setImageResource(R.drawable.ic_show_info);
                        }
                    }
                }
            }
        });
        newProjectNameBuilder.setNegativeButton(getString(R.string.da_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(Map.this, getString(R.string.da_cancel), Toast.LENGTH_SHORT).show();
            }
        });
        newProjectNameBuilder.show();
    }

    /**
     * Checks for <external files dir>/databases/<name>.db, the same folder getProjectList and
     * delDB use.
     */
    private boolean checkProjectExist(String projectName) {
        //Check database name is exist
        String projectFullName = projectName + ".db";
        //get app external file folder path
        File filesPath = new File(String.valueOf(getExternalFilesDir(null)));
        //create file path and name which DI wants to access
        String filePathName = filesPath.toString().concat("/databases/").concat(projectFullName);
        //reflect to file object
        File projectFile = new File(filePathName);
        //return file exist
        return projectFile.exists();
    }

    /**
     * Writes the current project's waypoints one per line, eleven fields joined by $ in this
     * order: siteNo, time, longitude, latitude, ca, sub_ca, content, currency, expense, rating,
     * picture. The file is overwritten each time, lines end in CRLF, and the header comes from the
     * m_export_txt_header resource. A write that fails shows its error and returns false.
     */
    private boolean exportDataToTXT() {
        File rootFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);

        // mkdir creates only one level, so the Documents folder and its TravelRecord subfolder are
        // each created in turn.
        if (!rootFolder.exists()) {
            rootFolder.mkdir();
        }
        File exportFolder = new File(rootFolder.getPath().concat("/TravelRecord/"));
        if (!exportFolder.exists()) {
            exportFolder.mkdir();
        }

        String path = exportFolder.getPath().concat("/").concat(projectName).concat(".txt");
        //extract database file
        try (FileWriter fileWriter = new FileWriter(path, false);
             BufferedWriter bufWriter = new BufferedWriter(fileWriter)) {
            bufWriter.write(getString(R.string.m_export_txt_header));
            bufWriter.write("\r\n");
            List<InvPt> whole_data = DataSupport.findAll(InvPt.class);
            for (InvPt invPt : whole_data) {
                bufWriter.write(invPt.getSiteNo()
                        .concat("$").concat(invPt.getTime())
                        .concat("$").concat(String.valueOf(invPt.getLongitude()))
                        .concat("$").concat(String.valueOf(invPt.getLatitude()))
                        .concat("$").concat(invPt.getCa())
                        .concat("$").concat(String.valueOf(invPt.getSub_ca()))
                        .concat("$").concat(String.valueOf(invPt.getContent()))
                        .concat("$").concat(invPt.getCurrency())
                        .concat("$").concat(String.valueOf(invPt.getExpense()))
                        .concat("$").concat(invPt.getRating())
                        .concat("$").concat(invPt.getPicture()));
                bufWriter.write("\r\n");
            }

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(Map.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Deletes the named database and its side files from the external databases folder: the .db,
     * -shm and -wal files on API 28 and above, and the .db and -journal files below it. A missing
     * file just makes File.delete return false.
     */
    private void delDB(String dataName) {
        File delDB = new File(String.valueOf(getExternalFilesDir("/databases/")).concat("/").concat(dataName).concat(".db"));
        File delJnl = new File(String.valueOf(getExternalFilesDir("/databases/")).concat("/").concat(dataName).concat(".db-journal"));
        File delShm = new File(String.valueOf(getExternalFilesDir("/databases/")).concat("/").concat(dataName).concat(".db-shm"));
        File delWal = new File(String.valueOf(getExternalFilesDir("/databases/")).concat("/").concat(dataName).concat(".db-wal"));

        Log.d("database", String.valueOf(delDB));
        //delete the database together with its side files
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                delDB.delete();
                delShm.delete();
                delWal.delete();
            } else {
                delDB.delete();
                delJnl.delete();
            }

    }


    /**
     * Fills a spinner with the names from getProjectList. On OK, the current database switches to
     * the chosen project and its markers are drawn.
     */
    private void selectOldProject() {
        //get project list(name)
        List<String> names = getProjectList();

        //create a dialog to show all project names and select
        //open select_project file.
        final View selectProjectDialogView = getLayoutInflater().inflate(R.layout.select_project, null);
        final Spinner spinner = selectProjectDialogView.findViewById(R.id.select_project_spinner);
        //set spinner adapter to database names list array.part
        spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names));

        // 获取AlertDialog的Builder
        AlertDialog.Builder selectProjectBuilder = new AlertDialog.Builder(this);

        selectProjectBuilder.setView(selectProjectDialogView).setTitle(getString(R.string.da_load_project_title));
        // 标题

        selectProjectBuilder.setPositiveButton(getString(R.string.da_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //select and turn to map view activity
                if (names.size() == 0) {
                    // With no projects the spinner is empty, so OK only reports that none exist.
                    Toast.makeText(Map.this, getString(R.string.da_no_oldProject_exist), Toast.LENGTH_SHORT).show();
                } else {
                    projectName = spinner.getSelectedItem().toString();
                    currentDatabase = LitePalDB.fromDefault(projectName);
                    currentDatabase.setExternalStorage(true);
                    LitePal.use(currentDatabase);
                    toolbar.setTitle(projectName);
                    Log.d("initial", "oldProject"+String.valueOf(marker_show));
                    // Markers are built with the current switch flags, then labels with the
                    // current label flag. If labels were on, they are rebuilt hidden and the
                    // toggle icon is reset, so a freshly loaded project always starts with labels
                    // off.
                    initialMapMarkers(marker_show, marker_draggable);
                    setMarkerText(show_markerInfo);


                    if (historyTracks != null) {
                        removeHistoryTrack();
                    }
                    if (show_markerInfo) {
                        show_markerInfo = !show_markerInfo;
                        setMarkerText(show_markerInfo);
                        imgBtn_showMarkerInfo.setImageResource(R.drawable.ic_show_info);
                    }

                    Toast.makeText(Map.this, "".concat(projectName) + ":" + getString(R.string.toast_load_project_success), Toast.LENGTH_SHORT).show();

                }
            }
        });
        selectProjectBuilder.setNegativeButton(getString(R.string.da_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(Map.this, getString(R.string.toast_load_project_cancel), Toast.LENGTH_SHORT).show();
            }
        });
        selectProjectBuilder.show();
    }

    /**
     * Removes the previous line and draws a new one through every point collected so far, so each
     * fix redraws the whole session: after three fixes the line has three vertices. trkPts is
     * created on the first fix and set back to null when logging stops.
     */
    private void drawCurrentTrack(LatLng latLng, boolean show_current_track) {
        //remove current track
        if (currentTrack != null) {
            currentTrack.remove();
        }
        //initial trkpt in ArrayList<LatLng>
        if (trkPts == null) {
            trkPts = new ArrayList<>();
        }
        //update track point to currentGPS
        trkPts.add(latLng);
        PolylineOptions ploptions = new PolylineOptions();
        ploptions.addAll(trkPts);
        ploptions.color(Color.BLUE);
        ploptions.visible(show_current_track);
        currentTrack = mMap.addPolyline(ploptions);
        currentTrack.setWidth(10);

    }

    /**
     * Saves one Gps row per fix under the session's track name with two time strings. The first is
     * local time in the same format as waypoints. The second is the time shifted back by the time
     * zone's offset to UTC and formatted with a T separator and a literal Z; the GPX export writes
     * it as the point time.
     */
    private void saveTrackToDatabase(LatLng currentGPS, String trackName) {
        //save GPS location
        //get time
        Calendar cal = Calendar.getInstance();
        String dateText = DateFormat.format("yyyy-MM-dd kk:mm:ss", cal.getTime()).toString();
        cal.add(Calendar.MILLISECOND,-cal.getTimeZone().getOffset(cal.getTimeInMillis()));
        String utcDateText = DateFormat.format("yyyy-MM-dd'T'kk:mm:ss'Z'", cal.getTime()).toString();

        Gps gpsData = new Gps();
        gpsData.setTkName(trackName);
        gpsData.setLatitude(currentGPS.latitude);
        gpsData.setLongitude(currentGPS.longitude);
        gpsData.setTime(dateText);
        gpsData.setUtcTime(utcDateText);
        gpsData.save();
    }

    /**
     * Draws every stored track in red. Track names are collected in a HashSet, so each appears
     * once but in no fixed order; each track's points are queried ordered by id, which is the
     * order they were saved.
     */
    private void loadHistoryTrack() {
        //clear history tracks before load tracks
        removeHistoryTrack();
        Set<String> trackNamesSet = new HashSet<>();
        List<Gps> gps_whole = DataSupport.findAll(Gps.class);
        for (Gps track : gps_whole) {
            trackNamesSet.add(track.getTkName());
        }
        //check track numbers
        Toast.makeText(Map.this, String.valueOf(trackNamesSet.size()) + " track(s)", Toast.LENGTH_SHORT).show();
        List<String> trackNames = new ArrayList<>(trackNamesSet);
        // historyTracks[i] pairs with trackNames[i]. removeHistoryTrack ran first, so earlier red
        // lines never pile up.
        historyTracks = new Polyline[trackNames.size()];
        for (int i = 0; i < trackNames.size(); i++) {
            List<Gps> trackPoint = DataSupport.where("tkName = ?", trackNames.get(i)).order("id").find(Gps.class);
            List<LatLng> trkPts = new ArrayList<>();
            for (Gps track : trackPoint) {
                trkPts.add(new LatLng(track.getLatitude(), track.getLongitude()));
            }

            historyTracks[i] = mMap.addPolyline(new PolylineOptions()
                    .addAll(trkPts)
                    .color(Color.RED)
                    .width(10)
                    .visible(true));
            trkPts.clear();
        }
    }

    /**
     * Removes all red lines and sets the array to null, which callers use as the test for no drawn
     * history.
     */
    private void removeHistoryTrack() {
        if (historyTracks != null) {
            for (int i = 0; i < historyTracks.length; i++) {
                historyTracks[i].remove();
            }
            historyTracks = null;
        }

    }

    /**
     * Writes every stored track to Documents/TravelRecord/GPX/ as <projectName>.gpx, a GPX 1.1
     * document on a single line. Each track becomes a trk element with its name, its number and
     * one trkseg. A write that fails shows its error and returns false.
     */
    private boolean exportHistoryTrackToGPX() {
        Set<String> trackNamesSet = new HashSet<>();
        List<Gps> gps_whole = DataSupport.findAll(Gps.class);
        for (Gps track : gps_whole) {
            trackNamesSet.add(track.getTkName());
        }
        List<String> trackNames = new ArrayList<>(trackNamesSet);

        //create TXT and GPX folder if not exist
            File rootFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);

            if (!rootFolder.exists()) {
                rootFolder.mkdir();
            }
            File txtFolder = new File(rootFolder.getPath().concat("/TravelRecord/"));
            if (!txtFolder.exists()) {
                txtFolder.mkdir();
            }
            File gpxFolder = new File(txtFolder.getPath().concat("/GPX/"));
            if (!gpxFolder.exists()) {
                gpxFolder.mkdir();
            }


        //create GPX file
        String path = gpxFolder.getPath().concat("/").concat(projectName).concat(".gpx");
        //extract database file
        try (FileWriter fileWriter = new FileWriter(path, false);
             BufferedWriter bufWriter = new BufferedWriter(fileWriter)) {

            //set file head
            bufWriter.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>"
                    + "<gpx "
                    + "version=\"1.1\" "
                    + "creator=\"TravelRecord APP V1.0\">"
                    );

            // The number written for each track is its index i in the unordered name list, so
            // numbering can differ between exports.
            for (int i = 0; i < trackNames.size(); i++) {
                String trackName = trackNames.get(i);
            //writer write track name, series number
            bufWriter.append("<trk>"
                    + "<name>"
                    + trackName
                    + "</name>"
                    + "<number>"
                    + String.valueOf(i)
                    + "</number>"
                    + "<trkseg>");

                // Track points are appended in id order, matching loadHistoryTrack. Each trkpt
                // carries lat and lon, the shifted time string as time, and the row id as name.
                List<Gps> trackPoint = DataSupport.where("tkName = ?", trackName).order("id").find(Gps.class);
                for (Gps track : trackPoint) {
                    bufWriter.append("<trkpt "
                            + "lat=\""
                            + String.valueOf(track.getLatitude())
                            + "\""
                            + " "
                            + "lon=\""
                            + String.valueOf(track.getLongitude())
                            + "\">"
                            + "<time>"
                            + track.getUtcTime()
                            + "</time>"
                            + "<name>"
                            + String.valueOf(track.getId())
                            + "</name>"
                            + "</trkpt>");
                }
            //writer write end of segment and track end
            bufWriter.append("</trkseg>" + "</trk>");
            }
        //writer write end of file
        bufWriter.append("</gpx>");

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(Map.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * Writes the PID with apply, so the write completes in the background; 0 is written when exit
     * is confirmed.
     */
    private void savePIDtoSharePreference(int PID) {
        SharedPreferences preferences = getSharedPreferences("data", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("PID", PID);
        editor.apply();
    }
    /**
     * Returns the stored PID, or 0 when none has been stored.
     */
    private int getPIDFromSharePreference(){
        SharedPreferences preferences = getSharedPreferences("data", MODE_PRIVATE);
        return preferences.getInt("PID",0);
    }

    @Override
    public void onPoiClick(PointOfInterest pointOfInterest) {
        // Tapping a point of interest only shows its name.
        Toast.makeText(Map.this, pointOfInterest.name, Toast.LENGTH_SHORT).show();
    }

    /**
     * Started only on API 26 and above, when logging begins. It is stopped when logging ends or
     * the activity is destroyed.
     */
    private void startGPSTrackingService() {
        Intent intent = new Intent(Map.this, GPSTrackingService.class);
        startService(intent);
    }

    private void stopGPSTrackingService() {
        Intent intent = new Intent(Map.this, GPSTrackingService.class);
        stopService(intent);
    }

    /**
     * Saves the values onCreate reads back. A missing project is stored as an empty string, which
     * onCreate treats as no project.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (projectName != null) {
            outState.putString("projectName", projectName);
        } else {
            outState.putString("projectName", "");
        }
        outState.putBoolean("marker_show", marker_show);
        outState.putBoolean("marker_draggable", marker_draggable);
        outState.putBoolean("map_moving", map_moving);
        outState.putBoolean("show_trackControl", show_trackControl);
        outState.putBoolean("track_logging", track_logging);
        outState.putBoolean("show_current_track", show_current_track);
        // The map type is saved as its spinner position so onCreateOptionsMenu can reselect it.
        outState.putInt("mapTypePosition", restoreMapTypePosition);
    }
}
