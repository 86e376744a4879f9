/*
 * Sends messages to Logcat. The one-argument form uses a fixed tag, and the four-argument form
 * appends the throwable's stack trace on a new line at the given priority.
 */
package com.ss.union.game.sdk.common.util.logger;

import android.util.Log;

/**
 * Writes the SDK's messages to android.util.Log.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(int priority, String tag, String msg, Throwable t) {
        Log.println(priority, tag, msg + '\n' + Log.getStackTraceString(t));
    }
}
