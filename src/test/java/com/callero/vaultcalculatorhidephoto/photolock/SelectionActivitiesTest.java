/*
 * Robolectric tests for PhotosSelectionActivity and VidiosSelectionActivity, each started on the
 * album named Camera with a RoboCursor of real files. Cells are ticked with taps or select all,
 * then onLockClick starts the lock task, which is made to run inline, and the main looper is idled
 * so its results arrive. The tests check the copies in the static vault folders, one MediaStore
 * delete per locked file, the ImageManager or VideoManager record of each first path, the progress
 * count and the result. They also cover a failed copy, a name clash, nothing ticked and the back
 * arrow.
 */
package com.callero.vaultcalculatorhidephoto.photolock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.callero.vaultcalculatorhidephoto.photolock.databasemanager.ImageManager;
import com.callero.vaultcalculatorhidephoto.photolock.databasemanager.VideoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An album's photos or videos are ticked and locked into the vault. */
@RunWith(RobolectricTestRunner.class)
public class SelectionActivitiesTest {

    @Before
    public void runLockTasksInline() {
        // Replacing the AsyncTask executor with Runnable::run makes the lock task's background
        // work run on the calling thread, leaving only its main-thread callbacks to wait for the
        // looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The vault folders are fixed when their screen's class loads, so tests share them. */
    @After
    public void emptyTheVault() {
        for (String folder : new String[]{PhotosSelectionActivity.hideImage, VidiosSelectionActivity.hideVideo}) {
            File vault = new File(folder);
            File[] files = vault.listFiles();
            // listFiles gives null when the path is missing or is a plain file, as the failed-copy
            // test leaves it; delete then removes that plain file too.
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
            vault.delete();
        }
    }

    /** Gives the album's rows, newest first as MediaStore would sort them, and starts the screen. */
    private <T extends Activity> T start(Class<T> screen, Uri table, String... names) throws IOException {
        RoboCursor cursor = new RoboCursor();
        // Rows have only the DATA path and an _ID; the ids are the row positions 0, 1, 2 and so
        // on.
        cursor.setColumnNames(Arrays.asList(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID));
        List<Object[]> rows = new ArrayList<>();
        File album = new File(Environment.getExternalStorageDirectory(), "Camera");
        album.mkdirs();
        for (int i = 0; i < names.length; i++) {
            File file = new File(album, names[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Each file holds "content of" and its name, so a copy can be told apart from a
                // file already in the vault.
                out.write(("content of " + names[i]).getBytes());
            }
            rows.add(new Object[]{file.getPath(), i});
        }
        cursor.setResults(rows.toArray(new Object[0][]));
        // The resolver returns this cursor for queries on the given table.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(table, cursor);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("name", "Camera");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The cursor keeps the query's arguments: the album name from the intent's name extra is
        // the selection argument, and the order is descending.
        assertEquals("Camera", cursor.selectionArgs[0]);
        assertTrue(cursor.sortOrder.endsWith("DESC"));
        return activity;
    }

    private static void tap(GridView grid, int position) {
        // Clicks the cell view at this grid position, as a user tap would.
        grid.getChildAt(position).performClick();
    }

    @Test
    public void locksTickedPhotosIntoTheVault() throws IOException {
        // Rows come as b, a, c, so cell 0 is b.jpg, cell 1 is a.jpg and cell 2 is c.jpg.
        PhotosSelectionActivity activity = start(PhotosSelectionActivity.class,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "b.jpg", "a.jpg", "c.jpg");
        GridView grid = activity.findViewById(R.id.gridview);
        assertEquals(3, grid.getChildCount());
        // The banner container starts hidden on this screen.
        assertEquals(View.GONE, activity.findViewById(R.id.banner_container).getVisibility());

        tap(grid, 0);
        // Tapping c a second time unticks it, leaving b and a ticked.
        tap(grid, 2);
        tap(grid, 2);
        tap(grid, 1);
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.rememberMeCheckBox).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.rememberMeCheckBox).getVisibility());
        // Idling after the lock lets the task's results and the finish run.
        activity.onLockClick(null);
        shadowOf(Looper.getMainLooper()).idle();

        String album = new File(Environment.getExternalStorageDirectory(), "Camera").getPath();
        assertTrue(new File(PhotosSelectionActivity.hideImage, "b.jpg").exists());
        assertTrue(new File(PhotosSelectionActivity.hideImage, "a.jpg").exists());
        assertFalse(new File(PhotosSelectionActivity.hideImage, "c.jpg").exists());
        // One MediaStore delete per locked file, two here.
        assertEquals(2, shadowOf(activity.getContentResolver()).getDeleteStatements().size());
        ImageManager records = new ImageManager(activity);
        assertEquals(album + "/a.jpg", records.originalPath("a.jpg"));
        assertEquals("", records.originalPath("c.jpg"));
        records.closeDB();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress message starts with done over total, 2/2 after both files.
        assertTrue(shadowOf(progress).getMessage().toString().startsWith("2/2"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locksAllVideosAndRecordsThemAsVideos() throws IOException {
        VidiosSelectionActivity activity = start(VidiosSelectionActivity.class,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "v1.mp4", "v2.mp4");
        GridView grid = activity.findViewById(R.id.gridview);
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.videoIndicator).getVisibility());

        // Select all toggles: three presses end with every cell ticked, while two presses, as in
        // the nothing-ticked test, leave none.
        activity.onSelectAllClick(null);
        activity.onSelectAllClick(null);
        activity.onSelectAllClick(null);
        activity.onLockClick(null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new File(VidiosSelectionActivity.hideVideo, "v1.mp4").exists());
        assertTrue(new File(VidiosSelectionActivity.hideVideo, "v2.mp4").exists());
        assertEquals(2, shadowOf(activity.getContentResolver()).getDeleteStatements().size());
        VideoManager records = new VideoManager(activity);
        // Videos are recorded by VideoManager under their vault name, with the album path as the
        // original.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Camera/v2.mp4").getPath(),
                records.originalPath("v2.mp4"));
        records.closeDB();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedCopyLeavesTheOriginalOutOfTheVault() throws IOException {
        // With a plain file at each vault path, copying into the folder fails for both screens.
        for (String folder : new String[]{PhotosSelectionActivity.hideImage, VidiosSelectionActivity.hideVideo}) {
            new File(folder).getParentFile().mkdirs();
            new File(folder).createNewFile(); // a file where the vault folder should be
        }
        PhotosSelectionActivity photos = start(PhotosSelectionActivity.class,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg");
        photos.onSelectAllClick(null);
        photos.onLockClick(null);
        VidiosSelectionActivity videos = start(VidiosSelectionActivity.class,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "v.mp4");
        videos.onSelectAllClick(null);
        videos.onLockClick(null);
        shadowOf(Looper.getMainLooper()).idle();

        // A failed copy issues no MediaStore delete and writes no record in either manager.
        assertTrue(shadowOf(photos.getContentResolver()).getDeleteStatements().isEmpty());
        ImageManager images = new ImageManager(photos);
        assertEquals("", images.originalPath("a.jpg"));
        images.closeDB();
        VideoManager records = new VideoManager(videos);
        assertEquals("", records.originalPath("v.mp4"));
        records.closeDB();
    }

    @Test
    public void aNameAlreadyInTheVaultIsNotOverwritten() throws IOException {
        File earlier = new File(PhotosSelectionActivity.hideImage, "a.jpg");
        earlier.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(earlier)) {
            out.write("hidden before".getBytes());
        }
        PhotosSelectionActivity activity = start(PhotosSelectionActivity.class,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg");
        activity.onSelectAllClick(null);
        activity.onLockClick(null);
        shadowOf(Looper.getMainLooper()).idle();

        // The file already in the vault keeps its content; the new copy gets a 1_ prefix, and its
        // record is stored under that new name.
        assertEquals("hidden before", new String(Files.readAllBytes(earlier.toPath())));
        File added = new File(PhotosSelectionActivity.hideImage, "1_a.jpg");
        assertEquals("content of a.jpg", new String(Files.readAllBytes(added.toPath())));
        ImageManager records = new ImageManager(activity);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Camera/a.jpg").getPath(),
                records.originalPath("1_a.jpg"));
        records.closeDB();
    }

    @Test
    public void lockWithNothingTickedOnlyAsks() throws IOException {
        PhotosSelectionActivity activity = start(PhotosSelectionActivity.class,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "unticked.jpg");
        activity.onSelectAllClick(null);
        activity.onSelectAllClick(null);
        activity.onLockClick(null);

        // With nothing ticked the screen shows a toast, stays open and copies nothing.
        assertEquals("Select at least one file", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(new File(PhotosSelectionActivity.hideImage, "unticked.jpg").exists());
    }

    @Test
    public void backArrowClosesTheScreen() throws IOException {
        // No names give an empty album, which the back arrow still closes.
        VidiosSelectionActivity activity = start(VidiosSelectionActivity.class,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        activity.findViewById(R.id.tbBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
