/*
 * Drives the map screen end to end through the AppTestBase helpers. Each test launches Map fresh,
 * opens a project with newProject where one is needed and feeds positions with fix(...). It covers
 * the permission request and first camera move, the drawer switches and map type spinner mirrored
 * into the map's settings, and track logging through GPSTrackingService into Gps rows and
 * polylines. It also covers history tracks and GPX export under RECORD, the readme screen and the
 * state kept across recreation. Results are read from toasts, views, LitePal rows and, by
 * reflection, private fields of the map object.
 */
package calbetor.chen.travelrecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PointOfInterest;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Jobs 1, 10, 11, 12, 13, 17 and 19: the map screen, its settings, tracks, readme and rotation. */
public class MapScreenTest extends AppTestBase {

    @Test
    public void startAsksForLocationThenMovesToTheLastFixAndReceivesFixes() {
        // Permission is denied before launch, so Map asks for it on start; request code 101 is the
        // one its result handler is given below.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launch();
        assertEquals(map.getString(R.string.title_activity_map), title());
        assertNotNull(map.findViewById(R.id.adView));
        // Map stores the process id under "PID" in the "data" preferences on start.
        assertEquals(android.os.Process.myPid(), map.getSharedPreferences("data", 0).getInt("PID", 0));
        assertNotNull(((DrawerLayout) map.findViewById(R.id.drawer_layout)).findViewById(R.id.zoom_button_switch));

        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
        map.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(map.getString(R.string.toast_no_location_permission), toast());
        // The location still reaches the shadow LocationManager, but with permission denied Map
        // has registered no listener, so currentGPS stays null.
        fix(24.5, 120.5);
        assertNull(map.currentGPS);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        map.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, the camera moves to the last known location, which is 24.5 from the
        // update sent while permission was denied, at zoom level 10.
        assertEquals(24.5, googleMap().getCameraPosition().target.latitude, 0);
        assertEquals(10, googleMap().getCameraPosition().zoom, 0);
        fix(25.0, 121.5);
        assertEquals(25.0, map.currentGPS.latitude, 0);
        assertEquals(121.5, map.currentGPS.longitude, 0);
    }

    @Test
    public void mapSettingsFollowTheDrawerSwitchesAndTheMapTypeSpinner() {
        launch();
        int[] switches = {R.id.zoom_button_switch, R.id.compass_switch, R.id.scroll_gestures_switch,
                R.id.zoom_gestures_switch, R.id.tilt_gestures_switch, R.id.rotate_gestures_switch,
                R.id.mylocation_button_switch};
        String[] settings = {"zoomControlsEnabled", "compassEnabled", "scrollGesturesEnabled",
                "zoomGesturesEnabled", "tiltGesturesEnabled", "rotateGesturesEnabled", "myLocationButtonEnabled"};
        Object ui = googleMap().getUiSettings();
        // Each switch is checked against its UiSettings flag both before and after one toggle, so
        // the initial state and the change are both mirrored.
        for (int i = 0; i < switches.length; i++) {
            Switch control = map.findViewById(switches[i]);
            assertEquals(settings[i], control.isChecked(), get(ui, settings[i]));
            control.toggle();
            assertEquals(settings[i], control.isChecked(), get(ui, settings[i]));
        }
        Switch layer = map.findViewById(R.id.mylocation_layer_switch);
        assertTrue(layer.isChecked() && (boolean) get(googleMap(), "myLocationEnabled"));
        layer.toggle();
        assertFalse(get(googleMap(), "myLocationEnabled"));

        // With automove off, the camera stays where it was instead of following the new position
        // at 25.0.
        fix(25.0, 121.5);
        assertEquals(25.051798, googleMap().getCameraPosition().target.latitude, 0);
        ((Switch) map.findViewById(R.id.map_automove)).setChecked(true);
        // With automove on, the camera follows the location, so the target latitude becomes 25.2.
        fix(25.2, 121.5);
        assertEquals(25.2, googleMap().getCameraPosition().target.latitude, 0);

        String[] types = map.getResources().getStringArray(R.array.map_type);
        int[] expected = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_HYBRID};
        // Runs from the last entry down to the first; Spinner calls its listener only when the
        // selection changes, so selecting position 0 first would test nothing.
        for (int i = types.length - 1; i >= 0; i--) {
            select(map, R.id.map_type, i);
            assertEquals(types[i], expected[i], (int) get(googleMap(), "mapType"));
        }

        ((GoogleMap.OnPoiClickListener) get(googleMap(), "onPoiClickListener"))
                .onPoiClick(new PointOfInterest(new LatLng(25.0, 121.5), "poi", "Taipei 101"));
        assertEquals("Taipei 101", toast());
    }

    @Test
    public void trackLoggingStartsTheServiceAndDrawsAndSavesEveryFixUntilSwitchedOff() {
        launch();
        // btn_track opens the track panel, which holds the logging and show-track switches used
        // below.
        map.findViewById(R.id.btn_track).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.track_table).getVisibility());
        newProject("trip");
        // Logging needs a current position, so one arrives before the switch is turned on; this
        // position itself is not stored.
        fix(25.0, 121.5);
        Switch logging = map.findViewById(R.id.trackLogging_switch);
        logging.setChecked(true);
        assertEquals(GPSTrackingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        String trackName = get(map, "trackName");

        // Three updates follow, but only two rows are saved: 25.002001 lies only 0.000001 degrees
        // from 25.002 and adds no row.
        fix(25.001, 121.5);
        fix(25.002, 121.5);
        fix(25.002001, 121.5);
        List<Gps> saved = DataSupport.findAll(Gps.class);
        assertEquals(2, saved.size());
        assertEquals(trackName, saved.get(1).getTkName());
        assertEquals(25.002, saved.get(1).getLatitude(), 0);
        // utcTime is ISO 8601 in UTC, e.g. 2024-01-31T08:15:00Z, the form the GPX export writes
        // into time elements.
        assertTrue(saved.get(1).getUtcTime().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
        List<Object> lines = onMap("polylines");
        assertEquals(1, lines.size());
        // The single live-track polyline holds the same two points that were stored.
        assertEquals(2, ((List<?>) get(lines.get(0), "points")).size());
        ((Switch) map.findViewById(R.id.showTrack_switch)).setChecked(false);
        assertFalse(get(lines.get(0), "visible"));

        // Turning logging off stops the service and removes the live line; a later update at 25.01
        // adds no row.
        logging.setChecked(false);
        assertEquals(GPSTrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, onMap("polylines").size());
        fix(25.01, 121.5);
        assertEquals(2, DataSupport.findAll(Gps.class).size());
    }

    /**
     * Logging checks for a project before a position: with neither the project toast appears, and
     * with a project but no position the no-GPS toast appears. Both times the switch flips back
     * off and no service starts.
     */
    @Test
    public void trackLoggingNeedsAProjectAndAFix() {
        launch();
        Switch logging = map.findViewById(R.id.trackLogging_switch);
        logging.setChecked(true);
        assertEquals(map.getString(R.string.toast_gps_noProject), toast());
        assertFalse(logging.isChecked());
        newProject("trip");
        logging.setChecked(true);
        assertEquals(map.getString(R.string.toast_noGPS), toast());
        assertFalse(logging.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void trackingServiceRunsInTheForegroundWithItsOwnLocationUpdates() {
        // Built directly rather than through Map, so it shows the service asks for its own
        // location updates and runs in the foreground as soon as it is created.
        ServiceController<GPSTrackingService> service = Robolectric.buildService(GPSTrackingService.class).create();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.notification_title), shadowOf(notification).getContentTitle());
        fix(25.0, 121.5);
        assertEquals(25.0, ((Location) get(service.get(), "currentLocation")).getLatitude(), 0);
        // Once destroyed, the service no longer receives updates, so its last location stays at
        // 25.0 after the update at 26.0.
        service.destroy();
        fix(26.0, 121.5);
        assertEquals(25.0, ((Location) get(service.get(), "currentLocation")).getLatitude(), 0);
    }

    @Test
    public void historyTracksLoadOneRedLinePerTrackAndExportAsGpx() throws Exception {
        launch();
        map.findViewById(R.id.btn_loadHistoryTrack).performClick();
        assertEquals(map.getString(R.string.toast_noProject), toast());
        newProject("trip");
        map.findViewById(R.id.btn_exportGPX).performClick();
        assertEquals(map.getString(R.string.toast_no_track_in_database), toast());
        logTrack(25.0, 25.001, 25.002);
        // Track names are made from the start time to the second, so the pause keeps the two
        // tracks from sharing one name and merging.
        Thread.sleep(1000);
        logTrack(26.0, 26.001);

        map.findViewById(R.id.btn_loadHistoryTrack).performClick();
        assertEquals(map.getString(R.string.map_load_history_track), toast());
        List<Object> lines = onMap("polylines");
        assertEquals(2, lines.size());
        for (Object line : lines) {
            List<LatLng> points = get(line, "points");
            assertEquals(android.graphics.Color.RED, (int) get(line, "color"));
            // Each logged point lies 0.001 degrees north of the one before, so the first two
            // points of each line differ by exactly that.
            assertEquals(points.get(0).latitude + 0.001, points.get(1).latitude, 1e-9);
        }
        map.findViewById(R.id.btn_removeHistoryTrack).performClick();
        assertEquals(0, onMap("polylines").size());
        assertEquals(map.getString(R.string.toast_historyTrack_off), toast());

        map.findViewById(R.id.btn_exportGPX).performClick();
        assertEquals(map.getString(R.string.toast_export_historyTrack_success), toast());
        String gpx = new String(Files.readAllBytes(new File(RECORD, "GPX/trip.gpx").toPath()), "UTF-8");
        assertTrue(gpx.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?><gpx version=\"1.1\""));
        assertTrue(gpx.endsWith("</trkseg></trk></gpx>"));
        // Two tracks give two <trk> elements; splitting on the tag gives one more piece than there
        // are matches.
        assertEquals(2, gpx.split("<trk>", -1).length - 1);
        List<Gps> points = DataSupport.findAll(Gps.class);
        // Each trkpt carries lat and lon, the stored UTC time and the Gps row id as its name, in
        // the order the points were logged.
        String first = "<trkpt lat=\"25.0\" lon=\"121.5\"><time>" + points.get(0).getUtcTime() + "</time><name>"
                + points.get(0).getId() + "</name></trkpt><trkpt lat=\"25.001\"";
        assertTrue(gpx.contains("<name>" + points.get(0).getTkName() + "</name><number>"));
        assertTrue(gpx, gpx.contains(first));
        assertTrue(gpx.indexOf("lat=\"25.001\"") < gpx.indexOf("lat=\"25.002\""));

        // Replacing the output file with a directory of the same name makes writing fail; the
        // toast Map then shows names trip.gpx.
        File file = new File(RECORD, "GPX/trip.gpx");
        assertTrue(file.delete() && file.mkdir());
        map.findViewById(R.id.btn_exportGPX).performClick();
        assertTrue(toast(), toast().contains("trip.gpx"));
    }

    @Test
    public void readmeOpensTheNoteScreen() {
        launch();
        menu(R.id.readme);
        // Menu item readme starts Note; open builds it from the intent Map started.
        ActivityController<Note> note = open(Note.class);
        View root = note.get().findViewById(android.R.id.content);
        assertEquals(map.getString(R.string.note_text), String.valueOf(
                ((TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) root).getChildAt(0)).getChildAt(0)).getText()));
    }

    @Test
    public void mapAndInputComeBackAsTheyWereAfterRotation() {
        launch();
        newProject("trip");
        fix(25.0, 121.5);
        ActivityController<Input> input = addWaypoint();
        ((TextView) input.get().findViewById(R.id.edittext_expense_content)).setText("Taxi");
        // The siteNo assigned on entry and the typed content both survive recreation of Input.
        input.recreate();
        idle();
        assertEquals("0001|Taxi", text(input.get(), R.id.textview_siteNo) + "|" + text(input.get(), R.id.edittext_expense_content));
        back(input);

        select(map, R.id.map_type, 3);
        ((Switch) map.findViewById(R.id.map_automove)).setChecked(true);
        ((Switch) map.findViewById(R.id.marker_draggable)).setChecked(true);
        map.findViewById(R.id.btn_track).performClick();
        // Recreation must keep the project title, the hybrid map type, automove, draggable markers
        // and the open track panel.
        controller.recreate();
        idle();
        map = controller.get();

        assertEquals("trip", title());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, (int) get(googleMap(), "mapType"));
        assertTrue(((Switch) map.findViewById(R.id.map_automove)).isChecked());
        assertTrue(get(marker("0001"), "draggable"));
        assertEquals(View.VISIBLE, map.findViewById(R.id.track_table).getVisibility());
    }

    /** Logs one track through the logging switch, one fix per latitude; tracks are named by the second. */
    private void logTrack(double... latitudes) {
        Switch logging = map.findViewById(R.id.trackLogging_switch);
        fix(latitudes[0] - 1, 121.5);
        logging.setChecked(true);
        for (double latitude : latitudes) {
            fix(latitude, 121.5);
        }
        logging.setChecked(false);
    }
}
