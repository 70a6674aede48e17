/*
 * These Robolectric tests drive the Map screen through its options menu to check creating,
 * loading, exporting and deleting projects, the statistics screen, and exit. Each test calls
 * launch() and then works through shared helpers that pick menu items, click dialog buttons, and
 * read the last toast, the title and the shown markers. Each project is a database file named
 * after it in the databases folder. Waypoints are read back through LitePal's DataSupport, so each
 * query reads whichever database the app has open. Checks cover both the screen and what lands on
 * disk: database files, exported text under RECORD, and the PID preference.
 */
package calbetor.chen.travelrecording;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Jobs 2, 3, 14, 15, 16 and 18: the project menu, exit, and the rules they rest on. */
public class ProjectTest extends AppTestBase {

    @Test
    public void newProjectAsksForStorageThenCreatesAndOpensItsDatabase() {
        // Storage is denied first so that the menu item has to ask for it. The test then grants
        // the permission and feeds the result back by hand, because Robolectric does not answer a
        // permission request on its own.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();
        menu(R.id.new_project);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 200 is passed as the request code. A granted result here is what brings up the
        // new-project name dialog read on the next line.
        map.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ((TextView) dialog().findViewById(R.id.newProjectName)).setText("trip");
        click(AlertDialog.BUTTON_POSITIVE);

        assertEquals(map.getString(R.string.toast_create_project_success), toast());
        assertEquals("trip", title());
        // The project is stored as trip.db, and a waypoint added afterwards is stored in it, which
        // the row count below confirms.
        assertTrue(new File(databases(), "trip.db").exists());
        fix(25.0, 121.5);
        addWaypoint();
        assertEquals(1, DataSupport.findAll(InvPt.class).size());
    }

    @Test
    public void newProjectRefusesAnExistingOrBlankNameAndAMissingPermission() {
        launch();
        // A blank name only warns. The no-project dialog from the floating button shows that no
        // project was opened.
        newProject("");
        assertEquals(map.getString(R.string.toast_project_blank_warn), toast());
        map.findViewById(R.id.floatingActionButton).performClick();
        assertEquals(map.getString(R.string.da_no_project), shadowOf(dialog()).getMessage());

        newProject("trip");
        newProject("other");
        // Repeating a name is refused with a toast, and the open project stays "other" rather than
        // switching back to trip.
        newProject("trip");
        assertEquals(map.getString(R.string.toast_project_exist), toast());
        assertEquals("other", title());
        // The export file is named after the open project, which shows that the refused duplicate
        // left "other" open.
        menu(R.id.export_project);
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(RECORD, "other.txt").exists());

        // A denied result is fed in with no pending request, and it still gives the no-permission
        // toast.
        map.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(map.getString(R.string.toast_no_external_storage_permission), toast());
    }

    @Test
    public void loadProjectListsTheSavedProjectsAndDrawsTheChosenOnesMarkers() {
        launch();
        newProject("alpha");
        fix(25.0, 121.5);
        back(addWaypoint());
        newProject("beta");
        // A newly created project starts with no markers, even though alpha has one.
        assertEquals(0, shown().size());

        loadProject("alpha");
        Spinner spinner = dialog().findViewById(R.id.select_project_spinner);
        // Only alpha and beta are listed. The default database is left out.
        assertEquals(2, spinner.getCount());
        assertEquals("alpha", title());
        assertEquals("[0001]", shown().toString());
        // The toast after loading starts with the project name and a colon.
        assertTrue(toast().startsWith("alpha:"));
    }

    @Test
    public void projectListLeavesOutTheDefaultDatabaseAndSideFilesAndReportsNone() throws Exception {
        launch();
        menu(R.id.old_project);
        click(AlertDialog.BUTTON_POSITIVE);
        // With only the default database present, the list is empty, and confirming gives the
        // no-old-project toast instead of opening anything.
        assertEquals(map.getString(R.string.da_no_oldProject_exist), toast());

        newProject("alpha");
        // SQLite journal and WAL side files must not show up as projects. beta.db-wal counts even
        // though no beta.db exists.
        new File(databases(), "alpha.db-journal").createNewFile();
        new File(databases(), "beta.db-wal").createNewFile();
        menu(R.id.old_project);
        Spinner spinner = dialog().findViewById(R.id.select_project_spinner);
        assertEquals(1, spinner.getCount());
        assertEquals("alpha", spinner.getItemAtPosition(0));
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(map.getString(R.string.toast_load_project_cancel), toast());
    }

    @Test
    public void exportTxtWritesTheHeaderAndOneLineOfElevenFieldsPerWaypoint() throws Exception {
        launch();
        newProject("trip");
        fix(25.0, 121.5);
        back(addWaypoint());
        fix(25.5, 121.0);
        addWaypoint();
        menu(R.id.export_project);
        click(AlertDialog.BUTTON_POSITIVE);

        String text = new String(Files.readAllBytes(new File(RECORD, "trip.txt").toPath()), StandardCharsets.UTF_8);
        // The -1 limit keeps the trailing empty string. Four parts therefore mean a header and two
        // waypoint lines, each ending in CRLF.
        String[] lines = text.split("\r\n", -1);
        assertEquals(4, lines.length);
        assertEquals("", lines[3]);
        assertEquals("siteNo$time$longitude$latitude$ca$sub_ca$content$currency$expense$rating$picture", lines[0]);
        // The dollar sign is escaped because split takes a regex. The -1 limit keeps empty
        // trailing fields such as the blank picture.
        String[] fields = lines[2].split("\\$", -1);
        assertEquals(11, fields.length);
        InvPt second = DataSupport.findLast(InvPt.class);
        // Longitude comes before latitude in the file. An untouched waypoint exports TWD, an
        // expense of 0.0 and a rating of 1.
        assertArrayEquals(new String[]{"0002", second.getTime(), "121.0", "25.5", "", "", "", "TWD", "0.0", "1", ""}, fields);

        File file = new File(RECORD, "trip.txt");
        // A directory replaces the file of the same name, so the second export cannot write. The
        // toast still names trip.txt, but it is not the success message.
        assertTrue(file.delete() && file.mkdir());
        menu(R.id.export_project);
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(toast(), toast().contains("trip.txt") && !toast().startsWith(map.getString(R.string.toast_export_project_success)));
    }

    @Test
    public void deleteProjectRemovesItsFilesAndReturnsToTheDefaultDatabase() {
        launch();
        newProject("trip");
        fix(25.0, 121.5);
        back(addWaypoint());
        map.findViewById(R.id.btn_showMarkerInfo).performClick();
        // After the info button, shown() lists each waypoint twice. Deletion below has to clear
        // both entries.
        assertEquals("[0001, 0001]", shown().toString());
        menu(R.id.delete);
        click(AlertDialog.BUTTON_POSITIVE);

        assertEquals(map.getString(R.string.toast_delete_project_success), toast());
        assertFalse(new File(databases(), "trip.db").exists());
        // Deleting the open project falls back to the default title and database.
        assertEquals(map.getString(R.string.title_activity_map), title());
        assertEquals(0, shown().size());
        // This query now runs against the default database, which holds no waypoints.
        assertEquals(0, DataSupport.findAll(InvPt.class).size());
    }

    @Test
    public void statisticsShowTheTotalAndCategorySumsAndTheTripDate() {
        launch();
        newProject("trip");
        fix(25.0, 121.5);
        ActivityController<Input> input = addWaypoint();
        // Index 3 of the category spinner is the one counted as a meal, since the expected meal
        // sum is 80. The second waypoint keeps its default category, so its 20.5 counts only
        // toward the total: 80 + 20.5 = 100.5.
        select(input.get(), R.id.spn_expense_CA, 3);
        ((TextView) input.get().findViewById(R.id.edittext_money)).setText("80");
        back(input);
        fix(25.1, 121.5);
        input = addWaypoint();
        ((TextView) input.get().findViewById(R.id.edittext_money)).setText("20.5");
        back(input);
        menu(R.id.project_statistics);

        Statistics stats = open(Statistics.class).get();
        assertEquals("100.5|0.0|80.0", text(stats, R.id.textview_sum_expenses) + "|"
                + text(stats, R.id.textview_traffic_expense) + "|" + text(stats, R.id.textview_meal_expense));
        // Every waypoint falls on one day, so the trip period is that single yyyy-MM-dd date.
        assertEquals(DataSupport.findLast(InvPt.class).getTime().substring(0, 10), text(stats, R.id.textview_trip_period));
    }

    @Test
    public void statisticsSumEachCurrencyApartAndSpanTheFirstToTheLastDate() {
        launch();
        newProject("trip");
        String[] categories = map.getResources().getStringArray(R.array.selection_expenseCA);
        // Worked sums: TWD is 10 traffic plus 5.5 others, or 15.5. USD is 7 traffic.
        seed("0001", "TWD", "2024-05-01 08:00:00", categories[1], 10);
        seed("0002", "USD", "2024-05-02 09:00:00", categories[1], 7);
        seed("0003", "TWD", "2024-05-03 10:00:00", categories[5], 5.5);
        menu(R.id.project_statistics);
        Statistics stats = open(Statistics.class).get();

        Spinner currency = stats.findViewById(R.id.spn_statistic_currency);
        // Two distinct currencies give two spinner entries.
        assertEquals(2, currency.getCount());
        String[] rows = {"TWD|15.5|10.0|0.0|5.5", "USD|7.0|7.0|0.0|0.0"};
        for (int i = 0; i < 2; i++) {
            select(stats, R.id.spn_statistic_currency, i);
            String shown = currency.getSelectedItem() + "|" + text(stats, R.id.textview_sum_expenses) + "|"
                    + text(stats, R.id.textview_traffic_expense) + "|" + text(stats, R.id.textview_meal_expense)
                    + "|" + text(stats, R.id.textview_others_expense);
            // The test does not fix the order of the currencies, so each selection may match
            // either expected row.
            assertTrue(shown, shown.equals(rows[0]) || shown.equals(rows[1]));
        }
        // The period runs from the earliest date to the latest date across all currencies.
        assertEquals("2024-05-01~2024-05-03", text(stats, R.id.textview_trip_period));
    }

    private static void seed(String site, String currency, String time, String category, double expense) {
        // This inserts a row directly, without the UI, in the order site, currency, longitude,
        // latitude, time.
        Map.dbAddPtData(site, currency, 121.5, 25.0, time);
        InvPt change = new InvPt();
        change.setCa(category);
        change.setExpense(expense);
        // LitePal's updateAll writes only fields set to non-default values. The other columns keep
        // their inserted values.
        change.updateAll("siteNo = ?", site);
    }

    @Test
    public void menuActionsWithoutAProjectGiveTheirToasts() {
        launch();
        menu(R.id.export_project);
        assertEquals(map.getString(R.string.toast_export_noProject), toast());
        menu(R.id.delete);
        assertEquals(map.getString(R.string.toast_delete_noProject), toast());
        menu(R.id.project_statistics);
        assertEquals(map.getString(R.string.toast_statistics_noProject), toast());
        // None of the three items starts another screen when no project is open.
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    @Test
    public void exitAsksThenStoresPidZeroDeletesTheDefaultDatabaseAndFinishes() {
        launch();
        // At launch, the current process id is stored under PID.
        assertEquals(android.os.Process.myPid(), map.getSharedPreferences("data", 0).getInt("PID", 0));
        newProject("trip");
        pressBack(map);
        // Pressing back only asks. The activity keeps running until the exit is confirmed.
        assertFalse(map.isFinishing());
        click(AlertDialog.BUTTON_POSITIVE);

        assertTrue(map.isFinishing());
        // The -1 default lets a stored 0 be told apart from a missing key.
        assertEquals(0, map.getSharedPreferences("data", 0).getInt("PID", -1));
        // Exit deletes the default database but keeps the project's own file, and leaves no
        // project open.
        assertFalse(new File(databases(), "travelrecording.db").exists());
        assertTrue(new File(databases(), "trip.db").exists());
        menu(R.id.export_project);
        assertEquals(map.getString(R.string.toast_export_noProject), toast());
    }
}
