/*
 * Robolectric tests for FullScreenViewActivity, started with an intent that carries the vault
 * paths under MediaObjects and the first page under Position. Items are small files under
 * .MyData/.Photos or .MyData/.Videos whose content is their own name, so they are not images. The
 * tests read the pages of the ViewPager, open a video through a shared content URI, tap and pinch
 * the image, answer the unhide and remove dialogs, and let the slideshow turn pages in real time.
 */
package com.callero.vaultcalculatorhidephoto.photolock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callero.vaultcalculatorhidephoto.photolock.databasemanager.ImageManager;
import com.callero.vaultcalculatorhidephoto.photolock.databasemanager.VideoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The vault viewer shows, unhides, deletes and slides through vault items. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenViewActivityTest {

    private final File storage = Environment.getExternalStorageDirectory();

    /**
     * Writes the file name as its content, which gives each vault file a known, non-zero length
     * for the size check of the shared video.
     */
    private String vaultFile(String folder, String name) throws IOException {
        File file = new File(storage, ".MyData/" + folder + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return file.getPath();
    }

    private FullScreenViewActivity start(int position, String... paths) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenViewActivity.class)
                .putExtra("MediaObjects", new ArrayList<>(Arrays.asList(paths)))
                .putExtra("Position", position);
        return Robolectric.buildActivity(FullScreenViewActivity.class, intent).setup().get();
    }

    private static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.pager);
    }

    /** The page of the pager that shows the view with this id. */
    private static View pageShowing(ViewPager pager, int id) {
        // Each page holds both an image view and a video view and shows one of them, so the first
        // page whose view with this id is visible is a page of that kind; neighbouring pages are
        // children too, so any loaded page can match.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View view = pager.getChildAt(i).findViewById(id);
            if (view.getVisibility() == View.VISIBLE) {
                return view;
            }
        }
        throw new AssertionError("no page shows " + id);
    }

    private static void answerDialog(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        // Idling the main looper runs any work the click queued on the main thread before the test
        // checks files and pages.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsPagesAndPlaysVideos() throws IOException {
        String photo = vaultFile(".Photos", "p.jpg");
        String video = vaultFile(".Videos", "v.mp4");
        FullScreenViewActivity activity = start(1, photo, video);
        // Two paths give two pages, and Position 1 opens on the video.
        assertEquals(2, pager(activity).getAdapter().getCount());
        assertEquals(1, pager(activity).getCurrentItem());
        pageShowing(pager(activity), R.id.fullScreenImageView);
        // The play indicator sits beside the video view in the same page layout.
        assertEquals(View.VISIBLE, ((View) pageShowing(pager(activity), R.id.videoImageView).getParent())
                .findViewById(R.id.videoIndicator).getVisibility());

        pageShowing(pager(activity), R.id.videoImageView).performClick();
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertEquals("video/*", played.getType());
        // The player gets a content URI with read permission granted, and querying it through the
        // resolver gives the file's display name and byte length.
        assertTrue((played.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor shared = activity.getContentResolver().query(played.getData(), null, null, null, null)) {
            shared.moveToFirst();
            assertEquals("v.mp4", shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(video).length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }

        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at one point make a tap; idling a full second lets the
        // double-tap timeout pass, so the detector reports a confirmed single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void singleTapOnImageTogglesTheBars() throws IOException {
        FullScreenViewActivity activity = start(0, vaultFile(".Photos", "p.jpg"));
        View image = pageShowing(pager(activity), R.id.fullScreenImageView);
        View top = activity.findViewById(R.id.ll_top_back);
        View bottom = activity.findViewById(R.id.ll_bottom_options);

        // The first tap hides both the top and bottom bars, and the second shows them again.
        tap(image);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        tap(image);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    private static MotionEvent fingers(int action, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Both pointers lie on the diagonal through (350, 350), pushed apart by spread on each
            // axis, so the span between them grows in proportion: spread 50 gives 100 on each
            // axis, spread 350 gives 700.
            coords[i].x = 350 + (i == 0 ? -spread : spread);
            coords[i].y = 350 + (i == 0 ? -spread : spread);
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomsTheImage() throws IOException {
        FullScreenViewActivity activity = start(0, vaultFile(".Photos", "p.jpg"));
        ImageView image = (ImageView) pageShowing(pager(activity), R.id.fullScreenImageView);
        float[] before = new float[9];
        image.getImageMatrix().getValues(before);

        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        // The second finger goes down as pointer index 1, encoded in the action bits above
        // ACTION_POINTER_INDEX_SHIFT, which starts the scale gesture.
        image.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50));
        // Moves in steps of 10 take the spread from 50 to 350, seven times the first span.
        for (int spread = 60; spread <= 350; spread += 10) {
            image.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, spread));
        }
        float[] after = new float[9];
        image.getImageMatrix().getValues(after);
        // a spread of more than four times zooms to the limit of four times
        assertEquals(4 * before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 0.001f);
    }

    @Test
    public void unhideMovesItemsBackToTheirFolder() throws IOException {
        String photo = vaultFile(".Photos", "p.jpg");
        String video = vaultFile(".Videos", "v.mp4");
        File album = new File(storage, "DCIM/Camera");
        // Only the photo has an ImageManager record, pointing into DCIM/Camera, so the two items
        // take different unhide paths.
        ImageManager images = new ImageManager(RuntimeEnvironment.getApplication());
        images.insertImage("p.jpg", new File(album, "p.jpg").getPath());
        FullScreenViewActivity activity = start(0, photo, video);

        activity.findViewById(R.id.unlockImagebutton).performClick();
        // Cancelling the confirmation leaves the photo in the vault.
        answerDialog(R.id.cancel);
        assertTrue(new File(photo).exists());

        activity.findViewById(R.id.unlockImagebutton).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertTrue(message.getText().toString().contains("out side of the Photo Vault"));
        answerDialog(R.id.ok);
        // After confirming, the photo is back in its recorded folder, its record reads as empty,
        // and its insert into the images table of MediaStore is the first one the resolver saw.
        assertFalse(new File(photo).exists());
        assertTrue(new File(album, "p.jpg").exists());
        assertEquals("", images.originalPath("p.jpg"));
        images.closeDB();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        // One item is left, so the viewer stays open with a single page.
        assertEquals(1, pager(activity).getAdapter().getCount());
        assertFalse(activity.isFinishing());

        // the video has no record, so it goes to the storage root
        activity.findViewById(R.id.unlockImagebutton).performClick();
        answerDialog(R.id.ok);
        assertTrue(new File(storage, "v.mp4").exists());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(1).getUri());
        // Unhiding the last item finishes the viewer with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removeDeletesFilesAndRecords() throws IOException {
        String photo = vaultFile(".Photos", "p.jpg");
        String video = vaultFile(".Videos", "v.mp4");
        VideoManager videos = new VideoManager(RuntimeEnvironment.getApplication());
        // Only the video has a VideoManager record, and the viewer opens on it at position 1.
        videos.insertVideo("v.mp4", new File(storage, "Movies/v.mp4").getPath());
        FullScreenViewActivity activity = start(1, photo, video);

        activity.findViewById(R.id.removeImagebutton).performClick();
        answerDialog(R.id.ok);
        // Removing deletes the file and its record, keeps the photo, and shrinks the pager to one
        // page.
        assertFalse(new File(video).exists());
        assertEquals("", videos.originalPath("v.mp4"));
        videos.closeDB();
        assertEquals(1, pager(activity).getAdapter().getCount());
        assertTrue(new File(photo).exists());

        activity.findViewById(R.id.removeImagebutton).performClick();
        answerDialog(R.id.ok);
        // Removing the last item deletes it and finishes the viewer.
        assertFalse(new File(photo).exists());
        assertTrue(activity.isFinishing());
    }

    /** The slideshow's timer runs in real time, so this waits for its turns. */
    private static void awaitPage(ViewPager pager, int page, long millis) throws InterruptedException {
        // Polls until the deadline, idling the main looper and sleeping 20 ms between checks; if
        // the page never comes, the final assertion reports the page the pager is on.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pager.getCurrentItem() == page) {
                return;
            }
            Thread.sleep(20);
        }
        assertEquals(page, pager.getCurrentItem());
    }

    @Test
    public void slideshowTurnsPagesUntilStopped() throws Exception {
        FullScreenViewActivity activity = start(0, vaultFile(".Photos", "a.jpg"),
                vaultFile(".Photos", "b.jpg"));
        ViewPager pager = pager(activity);
        activity.Slide();
        // The first turn must come within 8 s, and the wrap from the last page back to 0 within 5
        // s more.
        awaitPage(pager, 1, 8000);
        awaitPage(pager, 0, 5000);
        activity.Stop();
        // After Stop, 3.5 s pass with no turn, so the pager stays on page 0.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
    }
}
