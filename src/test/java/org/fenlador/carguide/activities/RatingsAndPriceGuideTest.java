package org.fenlador.carguide.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import java.util.concurrent.Callable;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.fragments.CalculatorFragment;
import org.fenlador.carguide.activities.fragments.LoanCalculatorFragment;
import org.fenlador.carguide.objects.BaseItem;
import org.fenlador.carguide.objects.BodyType;
import org.fenlador.stubserver.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ratings (by brand, by body type) and the price guide (make, model, trim, pricing), with the
 * data of the local stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingsAndPriceGuideTest {

    @Before
    public void setUp() throws Exception {
        // The server must run before any activity sends its first request.
        StubServer.start();
        // As the splash screen does at start
        CarConstants.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Purchases and the app's subscription are set through static calls and outlive the test.
        // Clearing them keeps a later test from starting as a subscriber.
        InAppBillingService.clearPurchases();
        CarBuyerApplication.setSubscriptionPurchase(null);
    }

    @Test
    public void ratingsByBrandReachModelDetails() throws Exception {
        BrandsTypesActivity brandsTypes = ratingsOfASubscriber();
        ListView makes = list(brandsTypes, R.string.tag_fragment_makes_list);
        Intent models = click(brandsTypes, makes, "Aurora");
        // Robolectric records a started activity without creating it, so each next screen is built
        // from its intent with start().
        assertEquals(ModelsByBrandActivity.class.getName(), models.getComponent().getClassName());

        ModelsByBrandActivity byBrand = start(ModelsByBrandActivity.class, models);
        Intent details = click(byBrand, list(byBrand, R.string.tag_fragment_models_list), "Breeze");
        assertEquals(ModelDetailsActivity.class.getName(), details.getComponent().getClassName());

        ModelDetailsActivity modelDetails = start(ModelDetailsActivity.class, details);
        assertFalse(modelDetails.isFinishing());
        assertEquals("Aurora Breeze", ((TextView) modelDetails.findViewById(R.id.abar_title)).getText().toString());
    }

    @Test
    public void ratingsByBodyTypeReachModelsOfThatType() throws Exception {
        BrandsTypesActivity brandsTypes = ratingsOfASubscriber();
        Intent byType = click(brandsTypes, list(brandsTypes, R.string.tag_fragment_body_type_list), "SUVs");
        assertEquals(MakesModelsActivity.class.getName(), byType.getComponent().getClassName());

        MakesModelsActivity makesModels = start(MakesModelsActivity.class, byType);
        assertFalse(makesModels.isFinishing());
        ListView models = list(makesModels, R.string.tag_fragment_models_by_body_type_list);
        assertEquals("SUVs", ((TextView) makesModels.findViewById(R.id.abar_title)).getText().toString());
        // The SUVs of the data, in the app's order (best score first)
        assertEquals("Aurora Summit, Corvan Trail, Bexley Ridge", names(models));
    }

    @Test
    public void priceGuideShowsTheTrimsPrices() throws Exception {
        MakesModelsChromeTrimsActivity trims = priceGuide(MILandingActivity.StartedFrom.NAVIGATION);
        Intent landing = pickTrim(trims);
        assertEquals(MILandingActivity.class.getName(), landing.getComponent().getClassName());

        MILandingActivity miLanding = start(MILandingActivity.class, landing);
        assertEquals("Aurora Breeze EX 4dr Sedan 1.5L turbo CVT", text(miLanding, R.id.text_mi_trim_name));
        assertEquals("$ 27,900", text(miLanding, R.id.text_mi_msrp_price));
        assertEquals("$ 26,210", text(miLanding, R.id.text_mi_invoice_price));
    }

    @Test
    public void calculatorGetsTheChosenTrimAndPrice() throws Exception {
        CalculateActivity calculator = start(CalculateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CalculateActivity.class));
        // If no page is a loan calculator, loan stays null and the click below throws. If several
        // match, the last one wins.
        CalculatorFragment loan = null;
        for (Fragment page : calculator.getFragmentManager().getFragments()) {
            if (page instanceof LoanCalculatorFragment) {
                loan = (CalculatorFragment) page;
            }
        }
        loan.getView().findViewById(R.id.link_calc_select_car).performClick();
        Intent selection = shadowOf(calculator).getNextStartedActivity();
        MakesModelsChromeTrimsActivity trims = start(MakesModelsChromeTrimsActivity.class, selection);
        Intent landing = pickTrim(trims);

        MILandingActivity miLanding = start(MILandingActivity.class, landing);
        miLanding.findViewById(R.id.linear_mi_invoice).performClick();
        // Choosing the invoice price ends the pricing screen with its result.
        assertTrue(miLanding.isFinishing());

        // The pricing's result goes through the price guide back to the calculator
        ShadowActivity landingShadow = shadowOf(miLanding);
        // Results are not passed between activities here, so the test hands each one back by hand.
        // The order matters: the price guide finishes with a result only after it has received the
        // pricing's result.
        shadowOf(trims).receiveResult(landing, landingShadow.getResultCode(), landingShadow.getResultIntent());
        assertTrue(trims.isFinishing());
        shadowOf(calculator).receiveResult(selection, shadowOf(trims).getResultCode(), shadowOf(trims).getResultIntent());
        // Runs the work the result posted before the views are read.
        idle();
        assertEquals("EX 4dr Sedan 1.5L turbo CVT", text(loan.getView(), R.id.text_selected_trim));
        // 26210 is the invoice price shown on the pricing screen, because the invoice row was the
        // one clicked. The delta of 0 requires an exact match.
        assertEquals(26210, loan.getCalculator().getPriceInput().inputValue(), 0);
    }

    private static MakesModelsChromeTrimsActivity priceGuide(MILandingActivity.StartedFrom startedFrom) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakesModelsChromeTrimsActivity.class);
        intent.putExtra(MILandingActivity.KEY_STARTED_FROM, startedFrom);
        return start(MakesModelsChromeTrimsActivity.class, intent);
    }

    /** Make -> model -> trim; returns the intent that opens the trim's pricing. */
    private static Intent pickTrim(MakesModelsChromeTrimsActivity trims) throws Exception {
        click(trims, list(trims, R.string.tag_fragment_makes_list), "Aurora");
        click(trims, list(trims, R.string.tag_fragment_models_list), "Breeze");
        return click(trims, list(trims, R.string.tag_fragment_chrome_list), "EX 4dr Sedan 1.5L turbo CVT");
    }

    // helpers, private to this test

    /** With a subscription bought in the store, Home's ratings button opens the ratings. */
    private static BrandsTypesActivity ratingsOfASubscriber() throws Exception {
        InAppBillingService.addPurchase(BaseBillingActivity.SUBSCRIPTION_SKU, System.currentTimeMillis(), true);
        // Home is built after the purchase is added, so the store's answers report the
        // subscription.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The store's answers, posted to the main looper, tell the screen of the subscription
        idle();
        home.findViewById(R.id.button_home_ratings).performClick();
        // Each call takes the next recorded intent, so a later call returns a later start or null.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BrandsTypesActivity.class.getName(), next.getComponent().getClassName());
        return start(BrandsTypesActivity.class, next);
    }

    private static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /** Waits for the list with this tag to show items, and returns it. */
    private static ListView list(final Activity activity, int tagResId) throws Exception {
        final String tag = activity.getString(tagResId);
        // An adapter may be in place before its data arrives, so the test waits until it has at
        // least one item.
        waitFor("list " + tag, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) activity.getWindow().getDecorView().findViewWithTag(tag);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        // The list is looked up again because the callable's local view is not kept.
        return (ListView) activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Clicks the item of this name; returns the intent of the activity that the click started, if any. */
    private static Intent click(Activity activity, ListView list, String name) {
        // The first item with a matching name is clicked. A fresh row is built with getView
        // because the list may not have laid out a child at that position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(name((BaseItem) list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                idle();
                // This is null when the click started no activity.
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        // fail throws, so this return only satisfies the compiler.
        fail(name + " not in " + names(list));
        return null;
    }

    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(names.length() > 0 ? ", " : "").append(name((BaseItem) list.getAdapter().getItem(i)));
        }
        return names.toString();
    }

    /** The name a list row shows: a body type's display name, another item's name. */
    private static String name(BaseItem item) {
        // A null item gives a null name, which never equals a searched name.
        return item instanceof BodyType ? ((BodyType) item).getDisplayName() : item == null ? null : item.getName();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10000 ms. Each round idles the main looper so that posted
        // responses reach the views.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
            Thread.sleep(20);
        }
    }
}
