/*
 * A stand-in for Crashlytics (com.crashlytics.android), the crash reporting service, which no
 * registry here serves. Written from its callers, CarBuyerApplication (new Crashlytics(), given to
 * Fabric.with) and UpdateService (Crashlytics.logException). Nothing is sent anywhere: what it is
 * given goes into the app's log through android.util.Log (not the app's CarLog: library code does
 * not reach into the app, and CarLog writes only in debuggable builds).
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception", throwable);
    }
}
