package com.belravel.common.android.util;

import android.util.Log;

/**
 * Verbose logging for the app's own messages.
 */
public class DLog {

    public static final String TAG = "Belravel";

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
