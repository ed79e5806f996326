package org.fenlador.carguide.activities;

import android.widget.ListView;

import com.android.vending.billing.InAppBillingService;

import org.fenlador.carguide.JobTestSupport;
import org.fenlador.carguide.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @After
    public void unpaid() {
        InAppBillingService.clearPurchases();
    }

    @Test
    public void theRatingsNeedALoginUntilTheStoreHasAPurchase() {
        HomeActivity home = JobTestSupport.startApp();
        home.findViewById(R.id.button_home_ratings).performClick();
        assertEquals(LoginNewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(-1, manageSubscriptionRow(home));

        JobTestSupport.buySubscription();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.button_home_ratings).performClick();
        assertEquals(BrandsTypesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNotEquals(-1, manageSubscriptionRow(home));
    }

    private static int manageSubscriptionRow(HomeActivity home) {
        return shadowOf((ListView) home.findViewById(R.id.base_nav_list))
                .findIndexOfItemContainingText(home.getString(R.string.nav_manage_subs));
    }
}
