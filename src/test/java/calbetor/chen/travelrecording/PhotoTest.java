/*
 * Checks the photo flow of a waypoint. Input's camera button starts captures whose content URIs
 * point under the project's photo folder. It covers how names like trip_0001_01 are numbered,
 * joined into the waypoint's picture field and kept across recreation. It also covers the
 * ShowPhoto list and the SinglePhoto screen that shares or deletes one photo. The helpers act out
 * each side by hand: snap writes a small jpeg and returns RESULT_OK as the camera would, cancel
 * returns RESULT_CANCELED, and delete confirms in SinglePhoto and hands its result back to
 * ShowPhoto.
 */
package calbetor.chen.travelrecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Jobs 7 and 8: taking photos from Input, and listing, sharing and deleting them. */
public class PhotoTest extends AppTestBase {

    /**
     * Content URI prefix the app's FileProvider gives for files under RECORD/photo/trip, so a file
     * name appended here is the capture target.
     */
    static final String URI = "content://calbetor.chen.travelrecording.fileprovider/travel_record/photo/trip/";

    @Test
    public void cameraSavesEachShotsNameAndCancellingDropsTheEmptyFile() throws IOException {
        Input input = waypoint();
        Intent shot = shoot(input);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // Input creates the target file, empty, before the camera writes to it, so
        // trip_0001_01.jpg exists with length 0.
        assertEquals(URI + "trip_0001_01.jpg", out(shot));
        assertEquals(0, photo("trip_0001_01").length());

        // After a successful shot, Input records the name and at once starts the next capture,
        // here for trip_0001_02, creating its empty file.
        Intent next = snap(input, shot, "trip_0001_01");
        assertEquals("trip_0001_01", pictures());
        assertEquals(URI + "trip_0001_02.jpg", out(next));
        assertTrue(photo("trip_0001_02").exists());
        // Cancelling a capture deletes the empty file made for it, so trip_0001_02.jpg is gone.
        cancel(input, next);
        assertFalse(photo("trip_0001_02").exists());

        // A new capture reuses the freed number 02; after one OK shot and a cancel the list reads
        // trip_0001_01、trip_0001_02.
        cancel(input, snap(input, shoot(input), "trip_0001_02"));
        assertEquals("trip_0001_01、trip_0001_02", pictures());
        assertFalse(photo("trip_0001_03").exists());

        shoot(input);
        // Input is recreated while the camera is open; the result is then delivered straight to
        // the new instance, which must still know the pending name trip_0001_03.
        screen.recreate();
        jpeg(photo("trip_0001_03"));
        screen.get().onActivityResult(Input.TAKE_PHOTO, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals("trip_0001_01、trip_0001_02、trip_0001_03", pictures());
        assertTrue(photo("trip_0001_04").exists());
        screen.recreate();
        // A cancel delivered to a recreated Input with a null data intent still deletes the
        // pending empty file.
        screen.get().onActivityResult(Input.TAKE_PHOTO, Activity.RESULT_CANCELED, null);
        assertFalse(photo("trip_0001_04").exists());
    }

    @Test
    public void photosListsEachPhotoAndSharesOrDeletesTheTappedOne() throws IOException {
        Input input = waypoint();
        cancel(input, snap(input, snap(input, shoot(input), "trip_0001_01"), "trip_0001_02"));
        ShowPhoto show = showPhotos(input);
        RecyclerView rows = show.findViewById(R.id.recyclerView_photo);
        assertEquals(2, rows.getChildCount());
        assertEquals("trip_0001_01", ((TextView) rows.getChildAt(0).findViewById(R.id.textView_photoName)).getText().toString());
        assertNotNull(((ImageView) rows.getChildAt(1).findViewById(R.id.imageview_photo)).getDrawable());

        rows.getChildAt(1).performClick();
        Intent open = shadowOf(show).getNextStartedActivity();
        assertEquals("trip_0001_02", open.getStringExtra("photoName"));
        assertEquals(photo("trip_0001_02").getPath(), open.getStringExtra("photoPath"));
        SinglePhoto single = Robolectric.buildActivity(SinglePhoto.class, open).setup().get();
        ((EditText) single.findViewById(R.id.edittext_share_content)).setText("Sunset");
        single.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(single).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + "|Sunset|" + URI + "trip_0001_02.jpg", send.getAction() + "|"
                + send.getStringExtra(Intent.EXTRA_TEXT) + "|" + send.getParcelableExtra(Intent.EXTRA_STREAM));

        delete(show, single, open);
        assertFalse(photo("trip_0001_02").exists());
        assertEquals("yes", shadowOf(single).getResultIntent().getStringExtra("delete_confirm"));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("trip_0001_01", pictures());
    }

    @Test
    public void numberingContinuesAfterTheHighestNumberOfTheSameSite() throws IOException {
        Input first = waypoint();
        jpeg(photo("trip_0001_01"));
        jpeg(photo("trip_0001_03"));
        jpeg(photo("trip_0002_07"));
        Intent shot = shoot(first);
        assertEquals(URI + "trip_0001_04.jpg", out(shot));
        cancel(first, shot);
        back(screen);
        // A second waypoint, site 0002, is added at a new position after returning to Map.
        fix(25.1, 121.6);
        shot = shoot(addWaypoint().get());
        assertEquals(URI + "trip_0002_08.jpg", out(shot));
    }

    @Test
    public void deletingRemovesTheNameWhetherFirstMiddleLastOrAlone() throws IOException {
        Input input = waypoint();
        Intent shot = shoot(input);
        for (int i = 1; i <= 4; i++) {
            shot = snap(input, shot, "trip_0001_0" + i);
        }
        cancel(input, shot);
        ShowPhoto show = showPhotos(input);
        // Rows tapped in turn are 1, 0, 1, 0 of the shrinking list: from 01, 02, 03 and 04, row 1
        // removes 02, row 0 then removes 01, row 1 removes 04 and row 0 removes 03, leaving "".
        String[] left = {"trip_0001_01、trip_0001_03、trip_0001_04", "trip_0001_03、trip_0001_04", "trip_0001_03", ""};
        int[] rows = {1, 0, 1, 0};
        for (int i = 0; i < 4; i++) {
            RecyclerView list = show.findViewById(R.id.recyclerView_photo);
            list.findViewHolderForAdapterPosition(rows[i]).itemView.performClick();
            Intent open = shadowOf(show).getNextStartedActivity();
            delete(show, Robolectric.buildActivity(SinglePhoto.class, open).setup().get(), open);
            assertEquals(left[i], pictures());
            assertEquals(3 - i, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void photosWarnsOfNoPhotoAndOfAListedPhotoWhoseFileIsMissing() throws IOException {
        Input input = waypoint();
        showPhotos(input);
        // With no picture names recorded, opening the list only toasts no_picture.
        assertEquals(input.getString(R.string.no_picture), toast());

        cancel(input, snap(input, snap(input, shoot(input), "trip_0001_01"), "trip_0001_02"));
        // A listed name whose jpg is missing is skipped with a warning toast, so the list shows
        // one row instead of two.
        assertTrue(photo("trip_0001_01").delete());
        ShowPhoto show = showPhotos(input);
        assertEquals("WARNING:photo trip_0001_01.jpg does not exit!!", toast());
        assertEquals(1, ((RecyclerView) show.findViewById(R.id.recyclerView_photo)).getAdapter().getItemCount());

        // With invalid data not allowed, decoding the zero-byte file below gives a null bitmap in
        // both the list row and SinglePhoto.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        new FileOutputStream(photo("trip_0001_02")).close();
        show = showPhotos(input);
        RecyclerView rows = show.findViewById(R.id.recyclerView_photo);
        assertNull(((BitmapDrawable) ((ImageView) rows.getChildAt(0).findViewById(R.id.imageview_photo)).getDrawable()).getBitmap());
        rows.getChildAt(0).performClick();
        SinglePhoto single = Robolectric.buildActivity(SinglePhoto.class, shadowOf(show).getNextStartedActivity()).setup().get();
        assertNull(((BitmapDrawable) ((ImageView) single.findViewById(R.id.scale_img_photo)).getDrawable()).getBitmap());
    }

    @Test
    public void photoScreensComeBackAsTheyWereAfterRotation() throws IOException {
        Input input = waypoint();
        cancel(input, snap(input, snap(input, shoot(input), "trip_0001_01"), "trip_0001_02"));
        input.findViewById(R.id.imgBtn_photo).performClick();
        ActivityController<ShowPhoto> show = Robolectric.buildActivity(ShowPhoto.class, shadowOf(input).getNextStartedActivity()).setup();
        idle();
        ((RecyclerView) show.get().findViewById(R.id.recyclerView_photo)).getChildAt(1).performClick();
        SinglePhoto first = Robolectric.buildActivity(SinglePhoto.class, shadowOf(show.get()).getNextStartedActivity()).setup().get();
        // ShowPhoto is recreated while SinglePhoto is open, and the delete result is then passed
        // to the new instance with request code 100.
        show.recreate();
        confirmDelete(first);
        show.get().onActivityResult(100, shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());
        show.recreate();
        idle();
        RecyclerView rows = show.get().findViewById(R.id.recyclerView_photo);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("trip_0001_01", ((TextView) rows.getChildAt(0).findViewById(R.id.textView_photoName)).getText().toString());

        rows.getChildAt(0).performClick();
        ActivityController<SinglePhoto> single = Robolectric.buildActivity(SinglePhoto.class,
                shadowOf(show.get()).getNextStartedActivity()).setup();
        single.recreate();
        assertNotNull(((ImageView) single.get().findViewById(R.id.scale_img_photo)).getDrawable());
        single.get().findViewById(R.id.btn_share).performClick();
        Intent send = shadowOf(single.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(URI + "trip_0001_01.jpg", String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));

        // With the static deletePhoto cleared, SinglePhoto must still delete the file and remove
        // the name from the waypoint.
        ShowPhoto.deletePhoto = null; // as when the process was killed while the photo was open
        confirmDelete(single.get());
        assertFalse(photo("trip_0001_01").exists());
        assertEquals("", pictures());
    }

    /**
     * Controller of the Input screen opened by waypoint, kept so a test can return to Map with
     * back.
     */
    private ActivityController<Input> screen;

    /**
     * Opens project trip, supplies a position and adds the first waypoint, site 0001.
     */
    private Input waypoint() {
        launch();
        newProject("trip");
        fix(25.0, 121.5);
        return (screen = addWaypoint()).get();
    }

    private static File photo(String name) {
        return new File(RECORD, "photo/trip/" + name + ".jpg");
    }

    private static String out(Intent shot) {
        return String.valueOf(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    private static void jpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The picture list Input shows, checked against the waypoint's row. */
    private static String pictures() {
        String shown = String.valueOf(Input.pictureNo.getText());
        assertEquals(shown, DataSupport.findLast(InvPt.class).getPicture());
        return shown;
    }

    private static Intent shoot(Input input) {
        input.findViewById(R.id.imgBtn_camera).performClick();
        idle();
        // Input starts the camera with startActivityForResult; the returned intent is the capture
        // request carrying EXTRA_OUTPUT.
        return shadowOf(input).getNextStartedActivityForResult().intent;
    }

    /** Acts as the camera: writes the photo, returns OK and gives the capture Input starts next. */
    private static Intent snap(Input input, Intent shot, String name) throws IOException {
        jpeg(photo(name));
        shadowOf(input).receiveResult(shot, Activity.RESULT_OK, new Intent());
        idle();
        return shadowOf(input).getNextStartedActivityForResult().intent;
    }

    private static void cancel(Input input, Intent shot) {
        shadowOf(input).receiveResult(shot, Activity.RESULT_CANCELED, new Intent());
        idle();
    }

    private static ShowPhoto showPhotos(Input input) {
        input.findViewById(R.id.imgBtn_photo).performClick();
        ShowPhoto show = Robolectric.buildActivity(ShowPhoto.class, shadowOf(input).getNextStartedActivity()).setup().get();
        idle();
        return show;
    }

    private static void delete(ShowPhoto show, SinglePhoto single, Intent open) {
        confirmDelete(single);
        // Hands SinglePhoto's result to ShowPhoto as the answer to the intent that opened it,
        // which removes the row and the name.
        shadowOf(show).receiveResult(open, shadowOf(single).getResultCode(), shadowOf(single).getResultIntent());
        idle();
    }

    private static void confirmDelete(SinglePhoto single) {
        single.findViewById(R.id.btn_deletePhoto).performClick();
        idle();
        click(AlertDialog.BUTTON_POSITIVE);
        // Confirming delete must close SinglePhoto so its result can be read.
        assertTrue(single.isFinishing());
    }
}
