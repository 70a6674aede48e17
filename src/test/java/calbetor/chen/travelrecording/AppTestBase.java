/*
 * Runs the whole app under Robolectric the way a user would. Before each test it empties a private
 * storage folder, points external storage at it, grants location and storage permissions and
 * clears Map's static project state. Helpers launch Map, drive its menu and the latest
 * AlertDialog, feed positions through the shadow LocationManager and move between screens with the
 * pause, stop, restart and resume order of a device. Fields the app keeps private, such as the
 * map's markers and polylines, are read by reflection through get, set and field. Every helper
 * that triggers work idles the main looper, so a check made right after one sees the finished
 * result.
 */
package calbetor.chen.travelrecording;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;

/**
 * Runs the app as a user does: launches Map with the permissions granted, opens projects through
 * the menu and its dialogs, feeds fixes to Android's LocationManager and reads what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Absolute path under the build folder that serves as external storage; the app writes its
     * record folder, GPX files and photos beneath RECORD.
     */
    static final File STORAGE = new File("target/storage").getAbsoluteFile();
    static final File RECORD = new File(STORAGE, "Documents/TravelRecord");

    Application app;
    ActivityController<Map> controller;
    Map map;

    @Before
    public void setUpStorageAndPermissions() throws Exception {
        // Files.walk lists each directory before its contents, so reverse order deletes children
        // first; File.delete fails on a directory that is not empty.
        if (STORAGE.exists()) {
            try (var files = Files.walk(STORAGE.toPath())) {
                files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        // Both the plain and the public external directories resolve to STORAGE, so either lookup
        // the app uses lands in the same folder.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        set(Map.class, null, "projectName", null);
        // Together with the reflective clear of projectName just above, this leaves Map with no
        // open project or database, whatever a previous test left in these static fields.
        Map.currentDatabase = null;
    }

    Map launch() {
        // setup() runs create, start, resume and the first layout; idling afterwards lets posted
        // work such as the map callback finish before the test reads anything.
        controller = Robolectric.buildActivity(Map.class).setup();
        idle();
        return map = controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void fix(double latitude, double longitude) {
        // Moves the main looper's clock ten seconds ahead first, so each simulated location
        // arrives later than the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamps the location with the current clock, so it is not older than the time the looper
        // was just advanced to.
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        // The shadow LocationManager passes the location to every registered listener and also
        // keeps it as the provider's last known location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    void menu(int id) {
        shadowOf(map).clickMenuItem(id);
        idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void click(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    void newProject(String name) {
        menu(R.id.new_project);
        ((EditText) dialog().findViewById(R.id.newProjectName)).setText(name);
        click(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Selects the spinner entry equal to name; if no entry matches, the dialog's default selection
     * is what gets confirmed.
     */
    void loadProject(String name) {
        menu(R.id.old_project);
        Spinner spinner = dialog().findViewById(R.id.select_project_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(name)) {
                spinner.setSelection(i);
            }
        }
        click(AlertDialog.BUTTON_POSITIVE);
    }

    String title() {
        return String.valueOf(((Toolbar) map.findViewById(R.id.toolbar)).getTitle());
    }

    /** Taps the floating button and returns the Input screen it starts. */
    ActivityController<Input> addWaypoint() {
        map.findViewById(R.id.floatingActionButton).performClick();
        idle();
        return open(Input.class);
    }

    /** Starts the screen that Map asked for, Map going to the background as on a device. */
    <T extends android.app.Activity> ActivityController<T> open(Class<T> type) {
        // Takes the intent Map most recently started and builds that screen from it, so the extras
        // Map put in reach the new activity.
        Intent intent = shadowOf(map).getNextStartedActivity();
        // Map pauses before the new screen is set up and stops only afterwards, the same order a
        // device uses when one activity covers another.
        controller.pause();
        ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
        controller.stop();
        idle();
        return started;
    }

    /** Leaves a screen that Map started and brings Map back. */
    void back(ActivityController<?> screen) {
        screen.pause();
        // Map restarts and resumes before the leaving screen stops and is destroyed, again the
        // device order, so Map's onRestart and onResume logic runs.
        controller.restart().resume();
        screen.stop().destroy();
        idle();
    }

    static void pressBack(android.app.Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    static void select(android.app.Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        idle();
    }

    static String text(android.app.Activity screen, int view) {
        return String.valueOf(((TextView) screen.findViewById(view)).getText());
    }

    /** The first shown marker with that title. */
    Marker marker(String title) {
        // Markers that were hidden rather than removed stay in the list, so only visible ones are
        // matched. When none matches, an AssertionError fails the test.
        for (Marker marker : this.<Marker>onMap("markers")) {
            if (title.equals(marker.getTitle()) && (boolean) get(marker, "visible")) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    File databases() {
        return app.getExternalFilesDir("databases");
    }

    GoogleMap googleMap() {
        return get(map, "mMap");
    }

    /** What the stand-in map holds: "markers" or "polylines". */
    <T> List<T> onMap(String what) {
        // Reads a private list field of the GoogleMap object by name, so callers choose the
        // element type through T.
        return get(googleMap(), what);
    }

    /** The titles of the markers the map shows. */
    List<String> shown() {
        List<String> titles = new java.util.ArrayList<>();
        for (Object marker : onMap("markers")) {
            // The unchecked cast in get lets the Boolean field unbox straight into the if
            // condition.
            if (get(marker, "visible")) {
                titles.add(get(marker, "title"));
            }
        }
        return titles;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) {
        try {
            return (T) field(owner.getClass(), name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Passing a null owner sets a static field, as setUpStorageAndPermissions does for Map's
     * projectName.
     */
    static void set(Class<?> type, Object owner, String name, Object value) throws ReflectiveOperationException {
        field(type, name).set(owner, value);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // Walks up the hierarchy until Object's superclass, which is null, so a field declared in
        // a parent class is still found and made accessible.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
