/*
 * Holds mutable static ints that any class can read and change. They return to these defaults each
 * time the class loads.
 */
package com.callero.vaultcalculatorhidephoto.photolock.utils;

public class GlobalClass {

    public static int globalvar = 0;

    public static int PARAM_VALID_BACKGROUND = 0;
    public static int PARAM_VALID_THEME = 0;
    public static int PARAM_VALID_SOUND = 1;

    public static int PARAM_VALID_EDAPPLOCK = 1;
    public static int LIST_POSITION = 0;

}
