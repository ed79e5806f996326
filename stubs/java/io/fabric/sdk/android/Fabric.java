/*
 * A stand-in for Fabric of the Fabric SDK (io.fabric.sdk.android), which no registry here serves.
 * Written from its one caller, CarBuyerApplication: Fabric.with(Context, Kit...). Nothing is sent
 * anywhere; the kits it is given are named in the app's log.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "Started " + kit.getClass().getSimpleName());
        }
    }
}
