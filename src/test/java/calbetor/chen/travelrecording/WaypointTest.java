/*
 * These Robolectric tests cover the waypoint flow: adding from the map's floating button, editing
 * on the Input screen, deleting a waypoint with its photos, and how markers look, open and move.
 * Each waypoint is an InvPt row in the open project's database. The Input screen writes its fields
 * to that row as they change and also when it pauses or goes back. Map listeners and marker fields
 * are read or set by name through get and set, and the tests call them directly in place of real
 * taps and drags.
 */
package calbetor.chen.travelrecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Jobs 4, 5, 6 and 9: adding, editing and deleting waypoints, and their markers. */
public class WaypointTest extends AppTestBase {

    @Test
    public void addWaypointNeedsAFixThenSavesTheNextSiteWithTheLastCurrency() {
        launch();
        newProject("trip");
        // Without a location fix the button shows the no-GPS dialog, and no row is written.
        map.findViewById(R.id.floatingActionButton).performClick();
        assertEquals(map.getString(R.string.da_no_GPS), shadowOf(dialog()).getMessage());
        assertEquals(0, DataSupport.findAll(InvPt.class).size());

        fix(25.0, 121.5);
        ActivityController<Input> input = addWaypoint();
        assertEquals(map.getString(R.string.toast_add_wp), toast());
        // Site numbers are four digits, zero-padded, starting at 0001.
        assertEquals("0001", text(input.get(), R.id.textview_siteNo));
        InvPt first = DataSupport.findLast(InvPt.class);
        assertEquals("0001", first.getSiteNo());
        assertEquals(25.0, first.getLatitude(), 0);
        assertEquals(121.5, first.getLongitude(), 0);
        assertEquals("TWD", first.getCurrency());
        // The stored time has the yyyy-MM-dd HH:mm:ss shape, and Input shows the same string.
        assertTrue(first.getTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(first.getTime(), text(input.get(), R.id.textview_dateTime));

        // Index 1 of the currency spinner is USD. The next waypoint copies the last currency used
        // and gets the next site number, 0002.
        select(input.get(), R.id.spn_expense_currency, 1);
        pressBack(input.get());
        back(input);
        fix(25.1, 121.6);
        addWaypoint();
        InvPt second = DataSupport.findLast(InvPt.class);
        assertEquals("0002", second.getSiteNo());
        assertEquals("USD", second.getCurrency());
    }

    @Test
    public void editWaypointSavesWhatInputSetAndShowsItWhenReopened() {
        launch();
        newProject("trip");
        fix(25.0, 121.5);
        ActivityController<Input> input = addWaypoint();
        InvPt added = DataSupport.findLast(InvPt.class);
        Input screen = input.get();
        select(screen, R.id.spn_expense_CA, 1);
        select(screen, R.id.spn_expense_subCA, 2);
        select(screen, R.id.spn_expense_currency, 1);
        ((TextView) screen.findViewById(R.id.edittext_expense_content)).setText("Taxi");
        ((TextView) screen.findViewById(R.id.edittext_money)).setText("120.5");
        screen.findViewById(R.id.imgBtn_star3).performClick();

        // The row is read while Input is still in front, so each spinner, text and star change has
        // already been written.
        InvPt saved = DataSupport.find(InvPt.class, added.getId());
        String traffic = screen.getResources().getStringArray(R.array.selection_traffic)[2];
        // Category index 1 is Traffic, so the subcategory list becomes selection_traffic, and its
        // index 2 is what gets saved. The time and position stay as they were when added.
        assertEquals("Traffic|" + traffic + "|Taxi|USD|120.5|3|" + added.getTime() + "|25.0|121.5",
                saved.getCa() + "|" + saved.getSub_ca() + "|" + saved.getContent() + "|" + saved.getCurrency() + "|"
                        + saved.getExpense() + "|" + saved.getRating() + "|" + saved.getTime() + "|"
                        + saved.getLatitude() + "|" + saved.getLongitude());

        ((TextView) screen.findViewById(R.id.edittext_expense_content)).setText("Bus");
        // Back finishes Input and saves the content typed after the last save.
        pressBack(screen);
        assertTrue(screen.isFinishing());
        assertEquals("Bus", DataSupport.find(InvPt.class, added.getId()).getContent());
        back(input);

        Input reopened = tapInfoWindow("0001");
        assertEquals("0001", text(reopened, R.id.textview_siteNo));
        assertEquals(traffic, String.valueOf(((android.widget.Spinner) reopened.findViewById(R.id.spn_expense_subCA)).getSelectedItem()));
        assertEquals("USD|Bus|120.5", String.valueOf(((android.widget.Spinner) reopened.findViewById(R.id.spn_expense_currency)).getSelectedItem())
                + "|" + text(reopened, R.id.edittext_expense_content) + "|" + text(reopened, R.id.edittext_money));
        // A rating of 3 lights star 3 and leaves star 4 off.
        assertEquals(R.drawable.star_on, star(reopened, R.id.imgBtn_star3));
        assertEquals(R.drawable.star_off, star(reopened, R.id.imgBtn_star4));
    }

    @Test
    public void blankAmountIsStoredAsZeroAndShownBlank() {
        launch();
        newProject("trip");
        fix(25.0, 121.5);
        ActivityController<Input> input = addWaypoint();
        ((TextView) input.get().findViewById(R.id.edittext_money)).setText("50");
        // Pausing Input saves the amount typed so far.
        input.pause();
        assertEquals(50.0, DataSupport.findLast(InvPt.class).getExpense(), 0);
        ((TextView) input.get().findViewById(R.id.edittext_money)).setText("");
        input.resume().pause();
        // An emptied amount is stored as 0.0.
        assertEquals(0.0, DataSupport.findLast(InvPt.class).getExpense(), 0);
        // Input is destroyed and Map restarted so that Map is in front before the info window is
        // tapped.
        input.stop().destroy();
        controller.restart().resume();

        // A stored 0.0 shows as an empty amount field when reopened.
        assertEquals("", text(tapInfoWindow("0001"), R.id.edittext_money));
    }

    @Test
    public void deleteWaypointRemovesItsRowAndPhotosAfterConfirming() throws Exception {
        launch();
        newProject("trip");
        fix(25.0, 121.5);
        back(addWaypoint());
        fix(25.1, 121.6);
        ActivityController<Input> input = addWaypoint();
        File photos = new File(RECORD, "photo/trip");
        photos.mkdirs();
        // Photos are named project_site_index.jpg. Only the deleted site's photo should go.
        File own = new File(photos, "trip_0002_01.jpg");
        File other = new File(photos, "trip_0001_01.jpg");
        own.createNewFile();
        other.createNewFile();

        input.get().findViewById(R.id.btn_delete).performClick();
        // The looper is run so that the confirm dialog is showing before a button is clicked.
        idle();
        // Cancelling keeps both rows.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, DataSupport.findAll(InvPt.class).size());
        input.get().findViewById(R.id.btn_delete).performClick();
        idle();
        click(AlertDialog.BUTTON_POSITIVE);

        // The toast is built from the site label, the site number and the success text.
        assertEquals(map.getString(R.string.da_siteNo) + "0002" + map.getString(R.string.da_delete_invPt_success), toast());
        assertTrue(input.get().isFinishing());
        assertFalse(own.exists());
        assertTrue(other.exists());
        assertEquals("0001", DataSupport.findAll(InvPt.class).get(0).getSiteNo());
        assertEquals(1, DataSupport.findAll(InvPt.class).size());
        // Site 1000 is a prefix of 10000. Deleting 1000 must leave trip_10000_01.jpg in place.
        Map.dbAddPtData("1000", "TWD", 121.5, 25.0, "2024-05-01 08:00:00");
        Map.dbAddPtData("10000", "TWD", 121.5, 25.0, "2024-05-01 09:00:00");
        File longer = new File(photos, "trip_10000_01.jpg");
        longer.createNewFile();
        back(input);
        assertEquals("[0001, 1000, 10000]", shown().toString());

        Input prefix = tapInfoWindow("1000");
        prefix.findViewById(R.id.btn_delete).performClick();
        idle();
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(longer.exists());
    }

    @Test
    public void markersFollowRatingAndSwitchesAndTheirInfoWindowShowsTheRecord() {
        launch();
        newProject("trip");
        fix(25.0, 121.5);
        ActivityController<Input> input = addWaypoint();
        ((TextView) input.get().findViewById(R.id.edittext_money)).setText("120");
        input.get().findViewById(R.id.imgBtn_star5).performClick();
        back(input);
        fix(25.1, 121.6);
        input = addWaypoint();
        ((TextView) input.get().findViewById(R.id.edittext_money)).setText("12.5");
        back(input);

        assertEquals("[0001, 0002]", shown().toString());
        // Rating 5 gives the marker_star5 icon. An unrated waypoint gets marker_star1, matching
        // its default rating of 1.
        assertEquals(R.drawable.marker_star5, (int) get(get(marker("0001"), "icon"), "resourceId"));
        assertEquals(R.drawable.marker_star1, (int) get(get(marker("0002"), "icon"), "resourceId"));
        View window = ((GoogleMap.InfoWindowAdapter) get(googleMap(), "infoWindowAdapter")).getInfoWindow(marker("0001"));
        String date = DataSupport.findAll(InvPt.class).get(0).getTime().substring(0, 10);
        assertEquals("0001", ((TextView) window.findViewById(R.id.info_title)).getText().toString());
        // The info content is the date, a line with a colon, then the currency and amount. A whole
        // 120 prints without a decimal part, while 12.5 keeps it.
        assertEquals(date + "\n:\nTWD 120\n", ((TextView) window.findViewById(R.id.info_content)).getText().toString());
        // The same window also comes from the activity's own getInfoWindow.
        window = map.getInfoWindow(marker("0002"));
        assertTrue(((TextView) window.findViewById(R.id.info_content)).getText().toString().endsWith("TWD 12.5\n"));

        map.findViewById(R.id.btn_showMarkerInfo).performClick();
        // The info button adds a second entry per waypoint. The next press turns that off again.
        assertEquals("[0001, 0002, 0001, 0002]", shown().toString());
        map.findViewById(R.id.btn_showMarkerInfo).performClick();
        ((Switch) map.findViewById(R.id.marker_draggable)).setChecked(true);
        // The draggable switch applies to markers that already exist.
        assertTrue(get(marker("0002"), "draggable"));
        ((Switch) map.findViewById(R.id.marker_show_switch)).setChecked(false);
        // Turning the show switch off removes every marker.
        assertEquals(0, shown().size());
    }

    @Test
    public void draggingAMarkerAsksThenMovesTheWaypointOrPutsTheMarkerBack() throws Exception {
        launch();
        newProject("trip");
        fix(25.0, 121.5);
        back(addWaypoint());
        GoogleMap.OnMarkerDragListener drag = get(googleMap(), "onMarkerDragListener");

        Marker marker = marker("0001");
        set(Marker.class, marker, "position", new LatLng(24.0, 120.0));
        drag.onMarkerDragEnd(marker);
        // Cancelling puts the marker back at 25.0 and leaves the row unchanged.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(25.0, marker("0001").getPosition().latitude, 0);
        assertEquals(25.0, DataSupport.findLast(InvPt.class).getLatitude(), 0);

        marker = marker("0001");
        set(Marker.class, marker, "position", new LatLng(24.0, 120.0));
        drag.onMarkerDragEnd(marker);
        // Confirming moves the stored position and keeps the currency.
        click(AlertDialog.BUTTON_POSITIVE);
        InvPt moved = DataSupport.findLast(InvPt.class);
        assertEquals(24.0, moved.getLatitude(), 0);
        assertEquals(120.0, moved.getLongitude(), 0);
        assertEquals("TWD", moved.getCurrency());
    }

    /**
     * Calls the map's info-window click listener for the marker with this site number, then
     * returns the Input screen it opened.
     */
    private Input tapInfoWindow(String site) {
        ((GoogleMap.OnInfoWindowClickListener) get(googleMap(), "onInfoWindowClickListener"))
                .onInfoWindowClick(marker(site));
        return open(Input.class).get();
    }

    /**
     * Returns the resource the star's drawable was made from, so that star_on can be told from
     * star_off.
     */
    private static int star(Input screen, int id) {
        return shadowOf(((ImageButton) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
