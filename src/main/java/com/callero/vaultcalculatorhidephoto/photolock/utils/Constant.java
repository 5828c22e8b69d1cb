/*
 * Gathers named strings and numbers used across the app. Most are final key strings, while
 * FLASH_MODE, GLOBAL_COUNT and MM_DIR_NAME are plain statics that any code can reassign.
 */
package com.callero.vaultcalculatorhidephoto.photolock.utils;

public class Constant {

    public static final String SHARED_PREFS = "APP_Calculatorlock";

    public static final String Password = "password";
    public static final String SECURITY_QUESTION = "SecurityQuestion";
    public static final String SECURITY_ANSWER = "SecurityAnswer";
    public static final String IS_DISABLE_LOCK = "is_disable";
    public static final String PARAM_VALID_SOUND = "param_valid_sound";
    public static final String PARAM_VALID_LOCKTYPE = "valid_locktype";
    public static final String PARAM_IS_ADS_REMOVE = "is_app_remove";


    public static String FLASH_MODE = "flash_mode";

    /**
     * Starts at zero each time the class loads.
     */
    public static int GLOBAL_COUNT = 0;

    public static String MM_DIR_NAME = "CalculatorLock";


}
