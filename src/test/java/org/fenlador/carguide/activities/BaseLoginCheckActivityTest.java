package org.fenlador.carguide.activities;

import android.app.Activity;
import android.content.Intent;

import org.fenlador.carguide.JobTestSupport;
import org.fenlador.carguide.activities.fragments.MakesModelsListFragment;
import org.fenlador.carguide.newapi.helpers.HttpHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A brand's models and a body type's are for signed-in subscribers: the screen checks the login
 * when it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLoginCheckActivityTest {

    /** A brand's models, for the first brand the server lists (as the brands list opens it). */
    private static ModelsByBrandActivity openModelsOfABrand() {
        // This is a real request to the server, so the app has to be started first.
        Intent intent = new Intent().putExtra(ModelsByBrandActivity.KEY_BASE_ITEM,
                HttpHelper.getAllMakesRequest(true).executeRequest().getBody().get(0));
        return Robolectric.buildActivity(ModelsByBrandActivity.class, intent).setup().get();
    }

    @Test
    public void withoutALoginTheScreenGoesToTheLoginThroughHome() {
        // Starting the app brings up the server and the configuration but signs nobody in.
        JobTestSupport.startApp();

        ModelsByBrandActivity models = openModelsOfABrand();

        assertGoesToTheLogin(models);

        // The models of a body type, as the body type list opens them
        Intent byType = new Intent()
                .putExtra(MakesModelsListFragment.KEY_TYPE, MakesModelsListFragment.Type.MODELS_BY_BODY)
                .putExtra(MakesModelsListFragment.KEY_BODY_TYPE, HttpHelper.getAllTypesRequest(true).executeRequest().getBody().get(0));
        // A body type's models need the same sign-in as a brand's.
        assertGoesToTheLogin(Robolectric.buildActivity(MakesModelsActivity.class, byType).setup().get());
    }

    private static void assertGoesToTheLogin(Activity screen) {
        // Without a login the screen finishes itself and starts Home, and Home then starts the
        // login.
        assertTrue(screen.isFinishing());
        HomeActivity home = JobTestSupport.startNext(screen, HomeActivity.class);
        assertEquals(LoginNewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
