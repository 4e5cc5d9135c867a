/*
 * Writes error messages to the Android log under one fixed tag.
 */
package com.midevio.saas.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "saas";

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
