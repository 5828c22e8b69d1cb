/*
 * Robolectric tests that drive CameraActivity on two shadow cameras and a shadow accelerometer,
 * each starting from an empty vault folder. A photo reaches the vault through the activity's save
 * page: SaveImage shows it, cancel only closes the page, and save moves the file into
 * CameraActivity.hideImage, records its first path in ImageManager and ends the activity with
 * RESULT_OK. The controls test checks the flash label, camera switching, the grid overlay, the
 * icon rotation and that the sensor listener follows pause and resume.
 */
package com.callero.vaultcalculatorhidephoto.photolock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.callero.vaultcalculatorhidephoto.photolock.databasemanager.ImageManager;
import com.callero.vaultcalculatorhidephoto.photolock.fragment.CameraFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** A photo taken or picked goes into the vault; the camera controls work. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.SENSOR_SERVICE);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    @Before
    public void startWithTwoCamerasOnAFreshInstall() {
        // Two cameras, ids 0 and 1, with facing set to the id (0 is back and 1 is front in
        // Camera.CameraInfo), so switching has a second camera to open.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        shadowOf(sensors).addSensor(accelerometer);
        // The vault folder is a static path shared by all tests, so it is emptied and removed
        // here; a folder must be empty before delete removes it.
        File vault = new File(CameraActivity.hideImage);
        if (vault.exists()) {
            for (File file : vault.listFiles()) {
                file.delete();
            }
            vault.delete();
        }
        // setup runs create, start and resume, so the camera fragment has opened camera 0 before
        // each test.
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
    }

    private static Bitmap picture() {
        return Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
    }

    /** Presses save on the save page and checks that the photo at that path went into the vault. */
    private void saveAndCheckVault(String original) {
        // The save page is the latest dialog, and its shutter button is the save action.
        ShadowDialog.getLatestDialog().findViewById(R.id.shutterButton).performClick();
        String name = new File(original).getName();
        assertFalse(new File(original).exists());
        assertTrue(new File(CameraActivity.hideImage, name).exists());
        // ImageManager maps the vault name back to the path the photo had before it was moved.
        ImageManager records = new ImageManager(activity);
        assertEquals(original, records.originalPath(name));
        records.closeDB();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void takenPhotoIsSavedIntoTheVault() {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof CameraFragment);
        activity.SaveImage(picture());
        Dialog savePage = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) savePage.findViewById(R.id.ivCapturedImage)).getDrawable());
        savePage.findViewById(R.id.tvCancel).performClick();
        assertFalse(savePage.isShowing());
        assertFalse(activity.isFinishing());

        activity.SaveImage(picture());
        // The listing is not null, so the folder exists, but it holds no file while the save page
        // is open, the cancelled photo included.
        File[] taken = new File(Environment.getExternalStorageDirectory(), "Gallery Lock").listFiles();
        assertEquals(0, taken.length);
        saveAndCheckVault(activity.path);
        // The saved photo's path ends in the Gallery Lock folder with a name of IMG_, eight
        // digits, an underscore, six digits and .jpeg.
        assertTrue(activity.path.matches(".*/Gallery Lock/IMG_\\d{8}_\\d{6}\\.jpeg"));
    }

    @Test
    public void controlsDriveTheCamera() {
        TextView flash = activity.findViewById(R.id.flashButton);
        // One press shows on and two more show auto, as the label follows the flash mode the
        // camera cycles through.
        activity.findViewById(R.id.flashButton).performClick();
        assertEquals("on", flash.getText().toString());
        activity.findViewById(R.id.flashButton).performClick();
        activity.findViewById(R.id.flashButton).performClick();
        assertEquals("auto", flash.getText().toString());

        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // With two cameras the id steps as (id + 1) % 2, so it goes 0, 1 and back to 0.
        activity.findViewById(R.id.ivSwitchCamera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.ivSwitchCamera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        View grid = activity.findViewById(R.id.frmlayGrid);
        activity.findViewById(R.id.ivGrid).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        activity.findViewById(R.id.ivGrid).performClick();
        assertEquals(View.GONE, grid.getVisibility());

        // Gravity of 9.8 along x alone, as when the phone lies on its side, starts a rotation of
        // the gallery icon.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{9.8f, 0f, 0f}).build());
        assertTrue(activity.findViewById(R.id.ivGallary).getAnimation() instanceof RotateAnimation);

        // Pausing unregisters the activity from the sensor manager, and resuming registers it for
        // the accelerometer again.
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(activity));
        controller.resume();
        assertTrue(shadowOf(sensors).hasListener(activity, accelerometer));
    }

    @Test
    public void pickedGalleryImageIsSavedIntoTheVault() throws IOException {
        activity.findViewById(R.id.ivGallary).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertEquals("image/*", chooser.getType());

        // A real PNG is written so the picked file decodes as an image.
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/picked.png");
        picked.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picked)) {
            picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));

        // The picked file stays where it was; exactly one copy appears in myfolder, and that copy
        // is what goes into the vault.
        assertTrue(picked.exists());
        File[] copies = new File(Environment.getExternalStorageDirectory(), "myfolder").listFiles();
        assertEquals(1, copies.length);
        saveAndCheckVault(copies[0].getPath());
    }
}
