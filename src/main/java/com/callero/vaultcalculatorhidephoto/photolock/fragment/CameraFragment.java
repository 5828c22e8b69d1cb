package com.callero.vaultcalculatorhidephoto.photolock.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.callero.vaultcalculatorhidephoto.photolock.CameraActivity;

import java.io.IOException;
import java.util.List;

/**
 * Shows the preview of a camera (android.hardware.Camera) and takes pictures for CameraActivity.
 * The camera is opened when the fragment starts and released when it stops.
 */
public class CameraFragment extends Fragment implements SurfaceHolder.Callback {

    private static final String TAG = "CameraFragment";
    private Camera camera;
    private int cameraId = 0;
    private SurfaceHolder surfaceHolder;

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView preview = new SurfaceView(getActivity());
        preview.getHolder().addCallback(this);
        return preview;
    }

    @Override
    public void onStart() {
        super.onStart();
        openCamera();
    }

    @Override
    public void onStop() {
        releaseCamera();
        super.onStop();
    }

    private void openCamera() {
        camera = Camera.open(cameraId);
        restartPreview();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Starts the preview again, as it stops when a picture is taken; it waits for the surface.
     */
    public void restartPreview() {
        if (camera == null || surfaceHolder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "Preview failed", e);
        }
    }

    /**
     * Hands the JPEG that the camera takes, decoded, to CameraActivity.SaveImage.
     */
    public void takePicture() {
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null && getActivity() != null) {
                    ((CameraActivity) getActivity()).SaveImage(bitmap);
                }
            }
        });
    }

    /**
     * Sets the next of the flash modes that the camera offers, after the last the first.
     */
    public void changeFlashMode() {
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes == null || modes.isEmpty()) {
            return;
        }
        parameters.setFlashMode(modes.get((modes.indexOf(parameters.getFlashMode()) + 1) % modes.size()));
        camera.setParameters(parameters);
    }

    public String getmFlashMode() {
        return camera.getParameters().getFlashMode();
    }

    /**
     * Opens the next camera (back and front on most phones) in place of the current one.
     */
    public void switchCamera() {
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        releaseCamera();
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        openCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        restartPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
