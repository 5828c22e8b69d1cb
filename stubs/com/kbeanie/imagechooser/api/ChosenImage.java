// Replacement for the image chooser library (stubs/), which no registry here serves.
package com.kbeanie.imagechooser.api;

/** A chosen image, copied to a file of the chooser's own. */
public class ChosenImage {

    private final String filePathOriginal;

    public ChosenImage(String filePathOriginal) {
        this.filePathOriginal = filePathOriginal;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }
}
