/*
 * Zooms its image by pinching. Every touch event goes to both a scale detector and a gesture
 * detector. Each pinch step multiplies a shared scale, kept between 1 and MAX_SCALE, into the
 * image matrix about the fingers' focus point, and taps reach only the listener set on the gesture
 * detector.
 */
package com.callero.vaultcalculatorhidephoto.photolock.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a pinch, from its fitted size up to MAX_SCALE times, and passes the
 * single and double taps it sees to the listener given to setOnDoubleTapListener.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float scale = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        gestureDetector.setOnDoubleTapListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true claims the gesture from its first event, so the later moves and pointer
        // events keep arriving here.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Clamps the step so the running scale stays in range: at scale 3 a factor of 2
            // becomes min(2, 4/3), ending at 4; at scale 1.2 a factor of 0.5 becomes 1/1.2, ending
            // at 1.
            float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
            scale *= factor;
            Matrix matrix = new Matrix(getImageMatrix());
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
            return true;
        }
    }
}
