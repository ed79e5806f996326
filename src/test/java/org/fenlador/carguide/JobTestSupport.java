package org.fenlador.carguide;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import com.android.vending.billing.InAppBillingService;

import org.fenlador.carguide.activities.BaseActivity;
import org.fenlador.carguide.activities.BaseBillingActivity;
import org.fenlador.carguide.activities.HomeActivity;
import org.fenlador.carguide.activities.LoginNewActivity;
import org.fenlador.carguide.activities.ModelDetailsActivity;
import org.fenlador.carguide.activities.ModelsByBrandActivity;
import org.fenlador.carguide.activities.SplashScreenActivity;
import org.fenlador.carguide.activities.fragments.MakesModelsListFragment;
import org.fenlador.carguide.newapi.helpers.HttpHelper;
import org.fenlador.carguide.newapi.models.Make;
import org.fenlador.carguide.objects.NavigationMenu;
import org.fenlador.carguide.views.CarsTabPageIndicator;
import org.fenlador.stubserver.StubServer;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the job tests share: the stand-in server, the start from the splash screen to Home, the
 * sign-in through the login screen, and waiting for work on background threads.
 */
public final class JobTestSupport {

    /**
     * Applies to each waitUntil call, counted from that call's start.
     */
    private static final long TIMEOUT_MS = 15000;

    private JobTestSupport() {
    }

    /**
     * The local stand-in for the app's servers (stubs/server), once per JVM.
     */
    public static void startServer() {
        try {
            StubServer.start();
        } catch (IOException e) {
            // The IOException is wrapped so callers need not declare it and the test fails at
            // once.
            throw new AssertionError("The stand-in server did not start", e);
        }
    }

    /**
     * Runs the main looper, sleeping a little between runs for the background threads, until the
     * condition holds; fails after a timeout.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Wall-clock time, because background threads run in real time.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // LocalBroadcastManager delivers through the main looper, so broadcasts and callbacks
            // queued by background threads only arrive when the looper runs here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that holds on the last run still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                // Gives background threads time to run between looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Opens the screen that the given one started last, after checking its class.
     */
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no screen", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the screen is laid out
        // and clickable.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * The start, with the stand-in server up: the splash screen and the configuration refresh it
     * asks UpdateService for, then Home.
     */
    public static HomeActivity startApp() {
        return startNext(runSplashScreen(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)), HomeActivity.class);
    }

    /**
     * The splash screen with this intent, with the stand-in server up, through the configuration
     * refresh it asks UpdateService for, until it finishes.
     */
    public static SplashScreenActivity runSplashScreen(Intent intent) {
        // The server must be up first, because UpdateService fetches from it.
        startServer();
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        // Robolectric records a started service without running it.
        Intent service = shadowOf(splash).getNextStartedService();
        assertNotNull("The splash screen started no service", service);
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        // Run by hand with the recorded intent as start id 1; this is what makes the refresh
        // happen.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        // The splash screen finishes on failure too, so callers must check what it started, as
        // startNext does.
        waitUntil("the splash screen to finish", splash::isFinishing);
        return splash;
    }

    /**
     * From Home's ratings button (not subscribed: the login screen) through the login screen; it
     * returns that screen once the sign-in has its answer.
     */
    public static LoginNewActivity signIn(HomeActivity home, String username, String password) {
        // carlogin salts its encryption of the stored account with the device id, which
        // Robolectric leaves unset; the JVM's PBEWithMD5AndDES takes an 8-byte salt only.
        Settings.Secure.putString(home.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e");
        home.findViewById(R.id.button_home_ratings).performClick();
        final LoginNewActivity login = startNext(home, LoginNewActivity.class);
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_sign_in).performClick();
        // Only waits for an answer. A failed sign-in returns here as well, so the caller checks
        // the result on the returned screen.
        waitUntil("the sign-in answer", () -> !login.isWaitingForSomeone());
        return login;
    }

    /**
     * Chooses the item in the screen's navigation menu and opens the screen it started.
     */
    public static <T extends Activity> T openFromMenu(BaseActivity from, NavigationMenu item, Class<T> expected) {
        ListView menu = (ListView) from.findViewById(R.id.base_nav_list);
        for (int position = 0; position < menu.getCount(); position++) {
            // Compared by identity, so item must be the same instance the menu holds.
            if (menu.getItemAtPosition(position) == item) {
                // No row view is passed, so the menu's listener receives null as the view.
                menu.performItemClick(null, position, menu.getItemIdAtPosition(position));
                return startNext(from, expected);
            }
        }
        throw new AssertionError(item + " is not in the menu");
    }

    /**
     * The store stand-in sells the subscription, bought now and renewing; a test that calls this
     * calls InAppBillingService.clearPurchases() in its @After.
     */
    public static void buySubscription() {
        try {
            // Bought now and auto-renewing, so daysRenewalFrom gives about 365 days.
            InAppBillingService.addPurchase(BaseBillingActivity.SUBSCRIPTION_SKU, System.currentTimeMillis(), true);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The input of the calculator field with this (upper-case) title, the first under this view,
     * or null.
     */
    public static EditText calculatorField(View view, String title) {
        View label = withText(view, title);
        // The title's grandparent is taken as the field's container, and the input is looked up
        // there.
        return label == null ? null : (EditText) ((View) label.getParent().getParent()).findViewById(R.id.calculator_field_input);
    }

    /**
     * The first view under this one (itself included) that shows exactly this text, or null.
     */
    public static View withText(View view, String text) {
        // contentEquals compares the shown characters exactly, so case and spacing must match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first: the first match in child order wins.
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * After the start and the sign-in with the stand-in's active account: the models of the make
     * with this name, from the server's list of makes (ModelsByBrandActivity), on the new or the
     * used tab, and there the model with this name clicked; it returns the model's details once
     * they are loaded.
     */
    public static ModelDetailsActivity openModel(String makeName, boolean used, String modelName) {
        signIn(startApp(), "active.driver@example.com", "open road 24!");
        Make make = null;
        // The make comes from the server's list, not from the screen. There is no break, so the
        // last make with this name wins.
        for (Make listed : HttpHelper.getAllMakesRequest(false).executeRequest().getBody()) {
            if (makeName.equals(listed.getName())) {
                make = listed;
            }
        }
        assertNotNull("The server lists no make " + makeName, make);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelsByBrandActivity.class)
                .putExtra(ModelsByBrandActivity.KEY_BASE_ITEM, make);
        final ModelsByBrandActivity models = Robolectric.buildActivity(ModelsByBrandActivity.class, intent).setup().get();
        final MakesModelsListFragment.Type type = used
                ? MakesModelsListFragment.Type.USED_MODELS_BY_BRAND : MakesModelsListFragment.Type.MODELS;
        final ListView[] list = new ListView[1];
        // The screen holds a fragment for each tab. The one whose KEY_TYPE matches is picked once
        // its view and adapter exist.
        waitUntil("the models of " + makeName, () -> {
            for (Fragment fragment : models.getFragmentManager().getFragments()) {
                if (fragment instanceof MakesModelsListFragment && fragment.getView() != null
                        && type == fragment.getArguments().get(MakesModelsListFragment.KEY_TYPE)) {
                    list[0] = ((MakesModelsListFragment) fragment).getListView();
                }
            }
            return list[0] != null && list[0].getAdapter() != null;
        });
        ((CarsTabPageIndicator) models.findViewById(R.id.pager_tabs_models_by_brand)).getTabAsTextViewAt(used ? 1 : 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Rows show make and model joined by one space.
        View row = withText(list[0], makeName + " " + modelName);
        assertNotNull(makeName + " lists no model " + modelName, row);
        // Only an attached row has a position; any other gives INVALID_POSITION.
        int position = list[0].getPositionForView(row);
        list[0].performItemClick(row, position, list[0].getItemIdAtPosition(position));
        final ModelDetailsActivity details = startNext(models, ModelDetailsActivity.class);
        final ViewPager pager = (ViewPager) details.findViewById(R.id.pager_adapter_new_used_model);
        // The details count as loaded once the pager has an adapter and at least one page view.
        waitUntil("the details of " + modelName, () -> pager.getAdapter() != null && pager.getChildCount() > 0);
        return details;
    }
}
