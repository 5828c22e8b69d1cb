// Replacement for the image chooser library (stubs/), which no registry here serves.
package com.kbeanie.imagechooser.api;

public class ChooserType {

    /** The request code with which the chooser is started, and which {@code submit} expects. */
    public static final int REQUEST_PICK_PICTURE = 291;
}
