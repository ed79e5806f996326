package org.fenlador.carguide.activities;

import android.content.Intent;
import android.widget.ListView;

import com.android.vending.billing.InAppBillingService;

import org.fenlador.carguide.JobTestSupport;
import org.fenlador.carguide.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAdapterView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @After
    public void unpaid() {
        // Purchases stay in the store between tests unless they are cleared here.
        InAppBillingService.clearPurchases();
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        // Build & Buy is in the menu for a signed-in user, Manage Subscription for a subscriber
        JobTestSupport.signIn(JobTestSupport.startApp(), "active.driver@example.com", "open road 24!");
        // The drawer only lists Build & Buy and Manage Subscription in these states, so both are
        // set before Home is built.
        JobTestSupport.buySubscription();
        // A new Home is built so its drawer is made after the sign-in and the purchase.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // (what the login screen opened)
        shadowOf(home).clearNextStartedActivities();
        ShadowAdapterView<?> menu = shadowOf((ListView) home.findViewById(R.id.base_nav_list));

        // item -> the screen it starts (the store: a view of the app's page in it)
        Object[][] table = {
                {R.string.nav_research_car, BrandsTypesActivity.class.getName()},
                {R.string.nav_buying_guide, BuyingGuideListActivity.class.getName()},
                {R.string.nav_price_car, MakesModelsChromeTrimsActivity.class.getName()},
                {R.string.nav_calculators, CalculateActivity.class.getName()},
                {R.string.nav_saved_calculations, SavedCalculationsActivity.class.getName()},
                {R.string.nav_build_and_buy, BuildBuyInterActivity.class.getName()},
                {R.string.nav_how_we_test, HowWeTestActivity.class.getName()},
                {R.string.nav_privacy_policy, PrivacyPolicyActivity.class.getName()},
                {R.string.nav_eula, EULAActivity.class.getName()},
                {R.string.nav_manage_subs, Intent.ACTION_VIEW + " market://details?id=org.fenlador.carguide"},
        };
        for (Object[] row : table) {
            String item = home.getString((Integer) row[0]);
            // The drawer is opened again before each item, because choosing an item closes it.
            home.findViewById(R.id.abar_up).performClick();
            menu.clickFirstItemContainingText(item);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertNotNull(item + " started no screen", started);
            // Screens are compared by class name. The store entry has no component, so it is
            // compared as "action data".
            assertEquals(item, row[1], started.getComponent() != null ? started.getComponent().getClassName()
                    : started.getAction() + " " + started.getDataString());
        }
        // the copyright row: build year and version
        assertNotEquals(-1, menu.findIndexOfItemContainingText("© 2018 Car Guide · Version 2.5.7"));
    }
}
