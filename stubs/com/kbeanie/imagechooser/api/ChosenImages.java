// Replacement for the image chooser library (stubs/), which no registry here serves.
package com.kbeanie.imagechooser.api;

/** Several chosen images; this replacement chooses one at a time, so it never makes one. */
public class ChosenImages {
}
