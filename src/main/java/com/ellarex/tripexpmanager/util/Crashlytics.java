package com.ellarex.tripexpmanager.util;

import android.util.Log;

import com.ellarex.tripexpmanager.constant.Constants;

/**
 * Logs caught exceptions locally; no crash reporting service is used.
 */
public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e(Constants.LOG_TAG, "Caught exception", throwable);
    }
}
