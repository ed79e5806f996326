package org.fenlador.carguide.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.fenlador.carguide.UpdateService;
import org.fenlador.carguide.utils.CarLog;
import org.fenlador.carlogin.CRLoginConfig;

/**
 * The launcher: loads the configuration, has UpdateService refresh it, then starts the analytics
 * and the sign-in settings from it and opens HomeActivity; sent here because the configuration was
 * outdated, it returns to the screen that sent it instead.
 */
public class SplashScreenActivity extends Activity {

    private static final String TAG = "SplashScreenActivity";

    /**
     * The extra CarActivitiesUtils.startSplashScreen sets: finish back to the caller.
     */
    private static final String KEY_NAVIGATE_TO_PREVIOUS = ".navigate_to_previous";

    /**
     * Read once in onCreate. True means the caller is still on the back stack, so Home is not
     * started and finishing returns to it.
     */
    private boolean mNavigateToPrevious;

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with any other action are ignored; only FINISHED ends the wait.
            if (intent.getSerializableExtra(UpdateService.BROADCAST_UPDATE_ACTION) == UpdateService.UpdateAction.FINISHED) {
                // Without the server the service keeps the configuration it has and still reports
                // success; false means no configuration could be loaded at all.
                onConfigurationReady(intent.getBooleanExtra(UpdateService.BROADCAST_UPDATE_SUCCESS, false));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        mNavigateToPrevious = getIntent().getBooleanExtra(KEY_NAVIGATE_TO_PREVIOUS, false);

        // Loads the configuration before the service starts, since the service refreshes it from
        // there.
        CarConstants.init(getApplicationContext());
        // Registered before the service starts, so its broadcasts cannot be missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateReceiver,
                new IntentFilter(UpdateService.BROADCAST_UPDATE_INTENT_NAME));
        startService(new Intent(this, UpdateService.class));
    }

    private void onConfigurationReady(boolean success) {
        // Unregistered at once so that a second FINISHED broadcast cannot run this again.
        // onDestroy unregisters once more, and LocalBroadcastManager ignores a receiver that is no
        // longer registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateReceiver);
        if (!success) {
            CarLog.e(TAG, "No configuration could be loaded");
            // Finishes without opening any other screen.
            finish();
            return;
        }
        // Analytics and sign-in are set up only after the refresh, so they read the refreshed
        // values such as the login link.
        CarBuyerApplication.initFlurry();
        CRLoginConfig.init(CarConstants.getInstance().getLoginLink(), CarBuyerApplication.isTrackingDev());

        if (!mNavigateToPrevious) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
        // Must follow finish(): it replaces the default closing animation with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        // Covers the screen being destroyed before FINISHED arrives, so the receiver cannot call
        // onConfigurationReady on a dead activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateReceiver);
        super.onDestroy();
    }
}
