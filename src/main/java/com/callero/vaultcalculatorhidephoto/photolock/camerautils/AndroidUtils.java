package com.callero.vaultcalculatorhidephoto.photolock.camerautils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class AndroidUtils {

    /**
     * Asks Android's media scanner to scan the file at this path, so that gallery apps see it.
     */
    public static void scanSavedMediaFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
