package com.callero.vaultcalculatorhidephoto.photolock.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Process-wide helpers.
 */
public class Globals {

    private static Globals instance;

    public static Globals getInstance() {
        if (instance == null) {
            instance = new Globals();
        }
        return instance;
    }

    /**
     * Decodes the image file at this path, or gives null when it is no image.
     */
    public static Bitmap getBitmapFromPath(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
