package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for com.crashlytics.android.Crashlytics (Fabric crash reporting; no registry serves it).
 * Only the member the app calls (util.AppLog): logException, which here logs through android.util.Log.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal exception", throwable);
    }
}
