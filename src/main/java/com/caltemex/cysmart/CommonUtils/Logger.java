/*
 * Writes info messages to the Android log under one fixed tag.
 */
package com.caltemex.cysmart.CommonUtils;

import android.util.Log;

/**
 * The app's log.
 */
public class Logger {
    private static final String TAG = "CySmart";

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
