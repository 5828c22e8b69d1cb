/*
 * Runs a camera screen that hosts a CameraFragment and lets the user either shoot a photo or pick
 * one from the gallery, then moves the chosen image into a hidden folder. A capture arrives
 * through SaveImage, which restarts the preview, builds a timestamped target path in saveImageData
 * and opens the full-screen dialog in sendBitmapToSavePage. A gallery pick returns through
 * onActivityResult and the ImageChooserManager into onImageChosen, which opens the same dialog
 * with the picked file's own path. On save, the dialog writes the bitmap to that path, renames the
 * file into hideImage, removes its MediaStore row, records it through ImageManager and finishes
 * with RESULT_OK. An accelerometer listener, registered in onResume and removed in onPause, turns
 * the control icons to follow how the device is held.
 */
package com.callero.vaultcalculatorhidephoto.photolock;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.callero.vaultcalculatorhidephoto.photolock.camerautils.AndroidUtils;
import com.callero.vaultcalculatorhidephoto.photolock.databasemanager.ImageManager;
import com.callero.vaultcalculatorhidephoto.photolock.fragment.CameraFragment;
import com.callero.vaultcalculatorhidephoto.photolock.utils.Globals;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraActivity extends AppCompatActivity implements ImageChooserListener, SensorEventListener {

    /**
     * Ends with a separator so a bare file name can be appended directly; the leading dots make
     * both folders hidden by Unix naming convention.
     */
    public static final String hideImage = Environment.getExternalStorageDirectory() + "/.MyData/.Photos/";
    File file;
    ImageView ivGrid;
    LinearLayout ivSwitchCamera;
    TextView tvBack, tvNext;
    TextView ivFlashButton;
    ImageView ivGallary, ivPreview, ivPreviewSmall, ivShutterButton;
    /**
     * Capture target written by saveImageData and read right after it inside SaveImage, so the two
     * calls must keep that order.
     */
    String path;
    String userid;
    ProgressDialog pd;
    FrameLayout frmlayGrid;
    Uri pictureURI;
    private String TAG = "CameraActivity";
    /**
     * Evaluated once when the activity object is constructed.
     */
    private boolean hasTwoCameras = Camera.getNumberOfCameras() > 1;
    private CameraFragment current = null;
    private CameraFragment ffc = null;
    private CameraFragment std = null;
    private boolean singleShot = false;
    final int RESULT_CAMERA2 = 1;
    final int RESULT_AVAIRY = 2;

    private ImageChooserManager imageChooserManager;
    private int chooserType;
    private String filePath;

    private SensorManager senSensorManager;
    private Sensor senAccelerometer;
    /**
     * Starting at 0 guarantees the very first accelerometer event passes the 1500 ms throttle in
     * onSensorChanged.
     */
    private long lastUpdate = 0;
    private float last_x, last_y, last_z;
    /**
     * Angle the icons currently show; rotate uses it as the starting angle, so it must be updated
     * only after rotate runs.
     */
    int mLastOrientation = 0;

    int height = 0;
    int width = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        ivPreview = findViewById(R.id.imagePreview);
        ivPreviewSmall = findViewById(R.id.ivPreviewSmall);
        ivGrid = findViewById(R.id.ivGrid);
        ivGallary = findViewById(R.id.ivGallary);
        ivSwitchCamera = findViewById(R.id.ivSwitchCamera);
        ivFlashButton = findViewById(R.id.flashButton);
        frmlayGrid = findViewById(R.id.frmlayGrid);
        senSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        senAccelerometer = senSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Grid click listener
        ivGrid.setOnClickListener(new GridClickListener());
        // Gallery click listener
        ivGallary.setOnClickListener(new GalleryClickListener());

        // Switch camera click listener
        ivSwitchCamera.setOnClickListener(new SwitchCameraClickListener());
        if (hasTwoCameras) {
            current = CameraFragment.newInstance();
            // The fragment goes into R.id.container, the same container SwitchCameraClickListener
            // later replaces it in.
            getSupportFragmentManager().beginTransaction().add(R.id.container, current).commit();
        } else {
            current = CameraFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.container, current).commit();
        }

        // Shutter button initialization
        ivShutterButton = findViewById(R.id.shutterButton);
        // Taking the picture is delegated to the fragment; the result comes back here through
        // SaveImage.
        ivShutterButton.setOnClickListener(new ShutterClickListener());

        // Flash button initialization
        ivFlashButton.setOnClickListener(new FlashClickListener());
    }


    /**
     * Builds a fresh picker manager per tap and registers this activity so the chosen image is
     * delivered to onImageChosen; choose() launches the picker and returns a path kept in
     * filePath. Any exception is only printed, so a failed launch leaves the screen unchanged.
     */
    private void chooseImage() {
        Log.e("Choose Image","Camera");
        chooserType = ChooserType.REQUEST_PICK_PICTURE;
        imageChooserManager = new ImageChooserManager(this,
                ChooserType.REQUEST_PICK_PICTURE, "myfolder", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            filePath = imageChooserManager.choose();
            Log.e("Choose Image","Camera --"+filePath);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("CAMERA", "OnActivityResult");
        Log.i("CAMERA", "File Path : " + filePath);
        Log.i("CAMERA", "Chooser Type: " + chooserType);
        // Cancelled or failed results are ignored entirely.
        if (resultCode == RESULT_OK) {
            if (requestCode == ChooserType.REQUEST_PICK_PICTURE) {
                // Recreates the manager when the field is null so submit always has an instance to
                // hand the result to.
                if (imageChooserManager == null) {
                    imageChooserManager = new ImageChooserManager(this,
                            ChooserType.REQUEST_PICK_PICTURE, "myfolder", true);

                }
                imageChooserManager.submit(requestCode, data);
            }else if (requestCode == 294) {
                if (imageChooserManager == null) {
                    imageChooserManager = new ImageChooserManager(this,
                            ChooserType.REQUEST_PICK_PICTURE, "myfolder", true);

                }
                imageChooserManager.submit(requestCode, data);
            }
        }
    }

    /**
     * MessageCallback returns false, so messages go on to the Handler's own handleMessage.
     */
    Handler handler = new Handler(new MessageCallback());

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        Sensor mySensor = sensorEvent.sensor;

        if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];

            long curTime = System.currentTimeMillis();

            // Throttle: at most one reading is processed per 1500 ms; samples inside the window
            // are dropped without updating last_x, last_y, last_z.
            if ((curTime - lastUpdate) > 1500) {
                long diffTime = (curTime - lastUpdate);
                lastUpdate = curTime;

                float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;

                int mOrientation = 0;

                // Thresholds of 5 against gravity near 9.8 pick the axis carrying most of it:
                // x=0.3, y=9.7 gives 0; x=-9.6, y=0.5 gives 270; x=0, y=-9.8 gives 180; x=9.6,
                // y=0.5 gives 90. A flat phone (x=0, y=0, z=9.8) matches none and leaves 0.
                if (x < 5 && x > -5 && y > 5) {
                    mOrientation = 0;
                } else if (x < -5 && y < 5 && y > -5) {
                    mOrientation = 270;
                } else if (x < 5 && x > -5 && y < -5) {
                    mOrientation = 180;
                } else if (x > 5 && y < 5 && y > -5) {
                    mOrientation = 90;
                }
                // Animates only on a change, so a steady hold does not restart the animations
                // every 1.5 seconds.
                if (mOrientation != mLastOrientation) {
                    rotate(mOrientation, ivGallary);
                    rotate(mOrientation, ivFlashButton);
                    rotate(mOrientation, ivGrid);
                    rotate(mOrientation, ivSwitchCamera);
                    rotate(mOrientation, ivPreviewSmall);
                }
                mLastOrientation = mOrientation;
                last_x = x;
                last_y = y;
                last_z = z;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterListener in onPause so the sensor is not read while the screen is
        // in the background.
        senSensorManager.registerListener(this, senAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        senSensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Animates from mLastOrientation to rotation about the view's centre over 500 ms at constant
     * speed, e.g. 0 to 90 turns the icon a quarter turn; fill-after keeps the final angle once the
     * animation ends.
     */
    public void rotate(float rotation, View view) {

        RotateAnimation anim = new RotateAnimation(mLastOrientation, rotation,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);
        anim.setDuration(500);
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        view.startAnimation(anim);

    }

    /**
     * Work runs on the UI thread because it touches the fragment preview and creates a dialog;
     * saveImageData must run first since it sets the path that sendBitmapToSavePage writes to.
     */
    public void SaveImage(final Bitmap image) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                current.restartPreview();
                saveImageData(image);
                sendBitmapToSavePage(image, path);
            }
        });
        handler.sendEmptyMessage(0);
    }

    class MessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    }

    /**
     * Only prepares the target: creates the directory if needed and builds a name like
     * IMG_yyyyMMdd_HHmmss.jpeg, so two captures in the same second get the same name. Returns null
     * and leaves path unchanged when the directory cannot be made or any exception occurs.
     */
    Uri saveImageData(Bitmap image) {
        Uri uri = null;
        try {
            File dir = new File(savedImageDirectory);
            if (!dir.exists())
                dir.mkdirs();

            if (dir.isDirectory()) {
                path = savedImageDirectory + File.separator + String.format("IMG_" + dateInFilename.format(new Date())) + ".jpeg";
                // The media scan is requested before any bytes are written to path; writing
                // happens later in the save dialog.
                AndroidUtils.scanSavedMediaFile(this, path);

                uri = Uri.fromFile(new File(path));
            }
        } catch (Exception e) {
        }

        return uri;
    }

    String savedImageDirectory = Environment.getExternalStorageDirectory()
            + File.separator + "Gallery Lock";
    /**
     * Used only from saveImageData, which runs on the UI thread here, so the single
     * SimpleDateFormat instance is not shared across threads.
     */
    Format dateInFilename = new SimpleDateFormat("yyyyMMdd_HHmmss");

    class FlashClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            current.changeFlashMode();
            // The fragment holds the flash state; the button text is refreshed from it after each
            // toggle.
            ivFlashButton.setText(current.getmFlashMode());
        }
    }

    class ShutterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            current.takePicture();
        }
    }

    class SwitchCameraClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            current.switchCamera();
            // Replacing the container with the same fragment instance re-attaches it so it
            // rebuilds for the newly selected camera.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, current).commit();
        }
    }

    class GalleryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            chooseImage();
        }
    }

    class GridClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Toggles the grid overlay between VISIBLE and GONE; GONE also frees its layout space.
            if (frmlayGrid.getVisibility() == View.VISIBLE)
                frmlayGrid.setVisibility(View.GONE);
            else
                frmlayGrid.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chosenImage != null) {
                    Log.e("onImageChosen","Camera --"+chosenImage.getFilePathOriginal());
                    file = new File(chosenImage.getFilePathOriginal());

                    // A missing file is skipped silently, so no dialog appears.
                    if (file.exists()) {
                        Globals.getInstance();
                        // Passes the picked file's original path, so saving re-encodes the bitmap
                        // as JPEG over that file before moving it into the hidden folder.
                        sendBitmapToSavePage(Globals.getBitmapFromPath(file.getAbsolutePath()), chosenImage.getFilePathOriginal());
                    }

                }

            }
        });
    }

    @Override
    public void onImagesChosen(ChosenImages chosenImages) {

    }

    @Override
    public void onError(String s) {
        Log.e("Image choose error : ", s);
    }


    // Shows the image; on save it is written to path, moved into the hidden folder and recorded in the database
    public void sendBitmapToSavePage(final Bitmap bm, final String path) {
        // A full-screen theme makes the preview cover the camera UI until the user saves or
        // cancels.
        final Dialog dialog = new Dialog(CameraActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.activity_image_save);
        ImageView tvCancel = dialog.findViewById(R.id.tvCancel);
        ImageView ivSave = dialog.findViewById(R.id.shutterButton);
        ImageView ivCapturedImage = dialog.findViewById(R.id.ivCapturedImage);
        ivCapturedImage.setImageBitmap(bm);

        // Cancel only closes the dialog; nothing is written, moved or recorded.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hidden folder must exist before renameTo, which fails if the target
                // directory is missing.
                new File(hideImage).mkdirs();
                try {
                    // Creates or truncates the file at path; for a capture this is the first time
                    // the file exists on disk.
                    FileOutputStream fos = new FileOutputStream(path);
                    try {
                        BufferedOutputStream bos = new BufferedOutputStream(fos);

                        // Quality 100 keeps the highest JPEG quality; this re-encodes even an
                        // image that was already a JPEG.
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                        bos.flush();

                        // Forces the written bytes to storage before the file is renamed further
                        // down.
                        fos.getFD().sync();

                        bos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ImageManager imageManager = new ImageManager(CameraActivity.this);
                        File file = new File(path);
                        Log.e(TAG, "Original File Path===>" + file.getPath());
                        Log.e(TAG, "Original File Name===>" + file.getName());
                        // renameTo returns false if the source is missing or the move crosses file
                        // systems; then the MediaStore row and database entry are left untouched.
                        if (file.renameTo(new File(hideImage + file.getName()))) {
                            try {
                                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()});
                                imageManager.insertImage(file.getName(), file.getPath());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        imageManager.closeDB();
                        setResult(Activity.RESULT_OK);
                        dialog.dismiss();
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ImageManager imageManager = new ImageManager(CameraActivity.this);
                        File file = new File(path);
                        Log.e(TAG, "Original File Path===>" + file.getPath());
                        Log.e(TAG, "Original File Name===>" + file.getName());
                        if (file.renameTo(new File(hideImage + file.getName()))) {
                            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()});
                            imageManager.insertImage(file.getName(), file.getPath());
                        }
                        imageManager.closeDB();
                        setResult(Activity.RESULT_OK);
                        dialog.dismiss();
                        finish();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ImageManager imageManager = new ImageManager(CameraActivity.this);
                    File file = new File(path);
                    Log.e(TAG, "Original File Path===>" + file.getPath());
                    Log.e(TAG, "Original File Name===>" + file.getName());
                    if (file.renameTo(new File(hideImage + file.getName()))) {
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()});
                        imageManager.insertImage(file.getName(), file.getPath());
                    }
                    imageManager.closeDB();
                    setResult(Activity.RESULT_OK);
                    dialog.dismiss();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    ImageManager imageManager = new ImageManager(CameraActivity.this);
                    File file = new File(path);
                    Log.e(TAG, "Original File Path===>" + file.getPath());
                    Log.e(TAG, "Original File Name===>" + file.getName());
                    if (file.renameTo(new File(hideImage + file.getName()))) {
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()});
                        imageManager.insertImage(file.getName(), file.getPath());
                    }
                    imageManager.closeDB();
                    setResult(Activity.RESULT_OK);
                    dialog.dismiss();
                    finish();
                }


                // Runs after the write attempt: moves the file into hideImage under the same name,
                // e.g. .../IMG_x.jpeg becomes hideImage + IMG_x.jpeg. The File object still holds
                // the pre-move path, so the MediaStore delete matches the old location and
                // insertImage receives the name together with that old path.
                ImageManager imageManager = new ImageManager(CameraActivity.this);
                File file = new File(path);
                Log.e(TAG, "Original File Path===>" + file.getPath());
                Log.e(TAG, "Original File Name===>" + file.getName());
                if (file.renameTo(new File(hideImage + file.getName()))) {
                    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()});
                    imageManager.insertImage(file.getName(), file.getPath());
                }
                // Closes the ImageManager database each time an instance is opened in this
                // handler.
                imageManager.closeDB();
                setResult(Activity.RESULT_OK);
                dialog.dismiss();
                finish();
            }
        });

        // The dialog is shown only after both listeners are attached, so a tap cannot reach an
        // unset button.
        dialog.show();

    }

}
