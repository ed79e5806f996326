package org.fenlador.carguide.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import com.android.vending.billing.InAppBillingService;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.JobTestSupport;
import org.fenlador.carguide.R;
import org.fenlador.carguide.views.CarSubscriptionRenewalDialog;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @After
    public void unpaid() {
        // Both the store's purchases and the app's cached purchase are cleared, so the next test
        // starts unpaid.
        InAppBillingService.clearPurchases();
        CarBuyerApplication.setSubscriptionPurchase(null);
    }

    @Test
    public void theRatingsNeedALoginUntilTheStoreHasAPurchase() {
        HomeActivity home = JobTestSupport.startApp();
        home.findViewById(R.id.button_home_ratings).performClick();
        assertEquals(LoginNewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Manage Subscription is only in the drawer once there is a purchase (-1 means no row).
        assertEquals(-1, manageSubscriptionRow(home));

        JobTestSupport.buySubscription();
        // A new Home is built so it reads the purchase when it is created.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.button_home_ratings).performClick();
        assertEquals(BrandsTypesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNotEquals(-1, manageSubscriptionRow(home));
    }

    @Test
    public void aRenewalDaysAwayIsRemindedUntilNeverShowAgain() throws Exception {
        JobTestSupport.startServer();
        CarConstants.init(RuntimeEnvironment.getApplication());
        // bought, renewing, a year less seven and a half days ago
        InAppBillingService.addPurchase(BaseBillingActivity.SUBSCRIPTION_SKU,
                new DateTime().minusYears(1).plusDays(7).plusHours(12).getMillis(), true);
        HomeActivity home = homeAfterAnHour();

        // The reminder comes asynchronously, after the store and the server answer.
        JobTestSupport.waitUntil("the renewal reminder", () -> ShadowDialog.getLatestDialog() instanceof CarSubscriptionRenewalDialog);
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.subscription_renewal_description, 7),
                ((TextView) reminder.findViewById(R.id.dialog_description)).getText().toString());
        reminder.findViewById(R.id.dialog_never_show_again_button).performClick();
        assertFalse(reminder.isShowing());

        // A second Home with the same purchase must not remind again.
        homeAfterAnHour();
        // This waits until the store's answer is back, so the reminder check has had its chance to
        // run.
        JobTestSupport.waitUntil("the store's answer", () -> CarBuyerApplication.getSubscriptionPurchase() != null);
        // (time for a reminder to come from the server)
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the dismissed one, so no new reminder was shown.
        assertSame(reminder, ShadowDialog.getLatestDialog());
    }

    /** Home, an hour of the device's clock after the last check of the server's time. */
    private static HomeActivity homeAfterAnHour() {
        // Clearing the cached purchase makes Home ask the store again.
        CarBuyerApplication.setSubscriptionPurchase(null);
        // Two hours pass on the main looper's clock, which is past the hour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void buildAndBuyShowsSignedInAndContinuesToTheServiceLink() {
        HomeActivity home = JobTestSupport.startApp();
        // Build & Buy stays hidden until a user is signed in.
        assertEquals(View.GONE, home.findViewById(R.id.button_home_build_buy).getVisibility());
        JobTestSupport.signIn(home, "active.driver@example.com", "open road 24!");
        // A new Home is built so it reads the stored user.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View buildAndBuy = home.findViewById(R.id.button_home_build_buy);
        assertEquals(View.VISIBLE, buildAndBuy.getVisibility());

        buildAndBuy.performClick();
        BuildBuyInterActivity interstitial = JobTestSupport.startNext(home, BuildBuyInterActivity.class);
        interstitial.findViewById(R.id.button_build_buy_continue).performClick();
        Intent service = shadowOf(interstitial).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, service.getAction());
        // Continue opens the configured Build & Buy link as a view intent.
        assertEquals(CarConstants.getInstance().getBuildAndBuyLink(), service.getDataString());
    }

    private static int manageSubscriptionRow(HomeActivity home) {
        return shadowOf((ListView) home.findViewById(R.id.base_nav_list))
                .findIndexOfItemContainingText(home.getString(R.string.nav_manage_subs));
    }
}
