package org.fenlador.carguide;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import com.android.vending.billing.InAppBillingService;

import org.fenlador.carguide.activities.BaseActivity;
import org.fenlador.carguide.activities.BaseBillingActivity;
import org.fenlador.carguide.activities.HomeActivity;
import org.fenlador.carguide.activities.LoginNewActivity;
import org.fenlador.carguide.activities.SplashScreenActivity;
import org.fenlador.carguide.objects.NavigationMenu;
import org.fenlador.stubserver.StubServer;
import org.json.JSONException;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the job tests share: the stand-in server, the start from the splash screen to Home, the
 * sign-in through the login screen, and waiting for work on background threads.
 */
public final class JobTestSupport {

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
            throw new AssertionError("The stand-in server did not start", e);
        }
    }

    /**
     * Runs the main looper, sleeping a little between runs for the background threads, until the
     * condition holds; fails after a timeout.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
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
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no screen", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * The start, with the stand-in server up: the splash screen and the configuration refresh it
     * asks UpdateService for, then Home.
     */
    public static HomeActivity startApp() {
        startServer();
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Robolectric records a started service without running it.
        Intent service = shadowOf(splash).getNextStartedService();
        assertNotNull("The splash screen started no service", service);
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        waitUntil("the splash screen to finish", splash::isFinishing);
        return startNext(splash, HomeActivity.class);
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
        waitUntil("the sign-in answer", () -> !login.isWaitingForSomeone());
        return login;
    }

    /**
     * Chooses the item in the screen's navigation menu and opens the screen it started.
     */
    public static <T extends Activity> T openFromMenu(BaseActivity from, NavigationMenu item, Class<T> expected) {
        ListView menu = (ListView) from.findViewById(R.id.base_nav_list);
        for (int position = 0; position < menu.getCount(); position++) {
            if (menu.getItemAtPosition(position) == item) {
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
            InAppBillingService.addPurchase(BaseBillingActivity.SUBSCRIPTION_SKU, System.currentTimeMillis(), true);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
