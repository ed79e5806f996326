package org.fenlador.carguide;

import org.fenlador.carguide.activities.HomeActivity;
import org.fenlador.carguide.helpers.SharedPreferencesHelper;
import org.fenlador.carlogin.CRLoginConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void theSplashScreenLoadsTheConfigurationThenOpensHome() {
        CRLoginConfig.deInit();

        HomeActivity home = JobTestSupport.startApp();

        assertFalse(home.isFinishing());
        // the refresh ended with a configuration, and the sign-in settings come from it
        assertNotNull(SharedPreferencesHelper.getInstance().getConfInfoDate());
        assertNotNull(CarConstants.getInstance());
        assertTrue(CRLoginConfig.isInited());
    }
}
