package org.fenlador.carguide;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.fenlador.carguide.activities.BuyingGuideListActivity;
import org.fenlador.carguide.activities.HomeActivity;
import org.fenlador.carguide.activities.SplashScreenActivity;
import org.fenlador.carguide.helpers.SharedPreferencesHelper;
import org.fenlador.carlogin.CRLoginConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void theSplashScreenLoadsTheConfigurationThenOpensHome() {
        // Clearing the sign-in settings first makes the last assertion prove that the start-up set
        // them up again.
        CRLoginConfig.deInit();

        HomeActivity home = JobTestSupport.startApp();

        assertFalse(home.isFinishing());
        // the refresh ended with a configuration, and the sign-in settings come from it
        assertNotNull(SharedPreferencesHelper.getInstance().getConfInfoDate());
        assertNotNull(CarConstants.getInstance());
        assertTrue(CRLoginConfig.isInited());
    }

    @Test
    public void aScreenResumedAfterTheDelayIsRefreshedThroughTheSplashScreen() {
        JobTestSupport.startServer();
        // The constants are set up directly, without the splash screen, so this screen can be
        // built on its own.
        CarConstants.init(RuntimeEnvironment.getApplication());
        ActivityController<BuyingGuideListActivity> screen = Robolectric.buildActivity(BuyingGuideListActivity.class).setup();

        // back before the configuration is outdated: nothing starts
        screen.pause();
        // 59 minutes is under the hour after which the configuration counts as outdated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        screen.resume();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());

        screen.pause();
        // 61 more minutes goes past the hour, so this resume restarts through the splash screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        screen.resume();
        Intent restart = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());

        // the splash screen refreshes the configuration and finishes back to the screen
        SplashScreenActivity splash = JobTestSupport.runSplashScreen(restart);
        // The splash screen finishes back to the screen that started it, so it must start nothing
        // of its own.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(CarConstants.isInstanceIsOutdated());
    }
}
