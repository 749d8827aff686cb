/*
 * Static wrappers over android.util.Log that write at verbose, debug, info, warn and error levels
 * under one shared tag. Each one passes its text through buildMessage first.
 */
package com.daldaza.util;

import android.util.Log;

/**
 * Logger writes messages to the LogCat console through {@link android.util.Log}.
 *
 */
public class Logger {


    /**
     * The Logger DEBUG mode
     */
    public static final boolean DEBUG = false;

    /**
     * Every entry written here appears under this tag in LogCat.
     */
    protected static final String TAG = "DaldazaApp";

    public static void v(String msg) {
        Log.v(TAG, buildMessage(msg));
    }

    public static void v(String msg, Throwable thr) {
        Log.v(TAG, buildMessage(msg), thr);
    }

    public static void d(String msg) {
        Log.d(TAG, buildMessage(msg));
    }

    public static void d(String msg, Throwable thr) {
        Log.d(TAG, buildMessage(msg), thr);
    }

    public static void i(String msg) {
        Log.i(TAG, buildMessage(msg));
    }

    public static void i(String msg, Throwable thr) {
        Log.i(TAG, buildMessage(msg), thr);
    }

    public static void e(String msg) {
        Log.e(TAG, buildMessage(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, buildMessage(msg));
    }

    public static void w(String msg, Throwable thr) {
        Log.w(TAG, buildMessage(msg), thr);
    }

    public static void w(Throwable thr) {
        // Logs only the throwable, with no message text.
        Log.w(TAG, buildMessage(""), thr);
    }

    public static void e(String msg, Throwable thr) {
        Log.e(TAG, buildMessage(msg), thr);
    }

    /**
     * Returns an empty string for any input, so the logged text is always empty and only a passed
     * Throwable adds content.
     */
    protected static String buildMessage(String msg) {
        return "";
    }
}
