/*
 * Writes to the Android log under one fixed tag, so all messages can be filtered by it; d and log
 * both write at debug level, e and error both at error level.
 */
package com.norrira.library.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "Norrira";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
