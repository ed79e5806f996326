package org.fenlador.carguide;

import android.app.AlertDialog;

import org.fenlador.carguide.activities.BrandsTypesActivity;
import org.fenlador.carguide.activities.HelpLoginActivity;
import org.fenlador.carguide.activities.HomeActivity;
import org.fenlador.carguide.activities.LoginNewActivity;
import org.fenlador.carlogin.CRUserHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts from the launcher through to Home, so the server and the configuration are up
 * before any sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    @Test
    public void aUserTheServiceKnowsIsStoredAndTheRatingsOpen() {
        HomeActivity home = JobTestSupport.startApp();

        // These credentials are an account the server accepts with a current subscription; signIn
        // returns the login screen as it stands after the attempt.
        LoginNewActivity login = JobTestSupport.signIn(home, "active.driver@example.com", "open road 24!");

        // On success the login closes and hands on to the ratings' first screen.
        assertTrue(login.isFinishing());
        assertEquals(BrandsTypesActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // the account carlogin keeps, under the user's first name
        assertEquals("Alex", CRUserHelper.getAccountName(login));
        // A fresh sign-in is stored with an authorization that is not yet expired.
        assertFalse(CRUserHelper.isAuthorizationExpired(login));
    }

    @Test
    public void aRefusedSignInShowsItsMessageAndStoresNoUser() {
        HomeActivity home = JobTestSupport.startApp();
        // user name, password, the message
        Object[][] refusals = {
                {"someone@example.com", "", R.string.login_error_failure},
                {"active.driver@example.com", "open road 25!", R.string.login_error_failure},
                {"lapsed.driver@example.com", "lapsed-2023", R.string.login_error_expired_subscription},
        };
        // Rows: an empty password, a password one character off the accepted one, and a lapsed
        // subscription, which has its own message. All sign in from the same Home.
        for (Object[] refusal : refusals) {
            LoginNewActivity login = JobTestSupport.signIn(home, (String) refusal[0], (String) refusal[1]);

            AlertDialog error = login.getErrorDialog();
            assertTrue(error.isShowing());
            // The user name is the assertion message, so a failing row names itself.
            assertEquals(refusal[0].toString(), login.getString((Integer) refusal[2]), shadowOf(error).getMessage().toString());
            assertFalse(CRUserHelper.isUserExist(login));
            // A refusal keeps the login open and starts nothing, so the user can try again.
            assertFalse(login.isFinishing());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }

    @Test
    public void theHelpScreenOpensFromTheLoginWithItsEmailAndPhoneLinks() {
        HomeActivity home = JobTestSupport.startApp();
        home.findViewById(R.id.button_home_ratings).performClick();
        LoginNewActivity login = JobTestSupport.startNext(home, LoginNewActivity.class);

        login.findViewById(R.id.login_help).performClick();
        HelpLoginActivity help = JobTestSupport.startNext(login, HelpLoginActivity.class);

        help.findViewById(R.id.help_email_link).performClick();
        assertEquals(CarConstants.getInstance().getEmailUsLink(), shadowOf(help).getNextStartedActivity().getDataString());
        help.findViewById(R.id.help_phone_link).performClick();
        assertEquals("tel:" + help.getString(R.string.cars_login_help_phone_link), shadowOf(help).getNextStartedActivity().getDataString());
        // The sign-in control is found by its shown text; going back to sign in only finishes the
        // help screen.
        JobTestSupport.withText(help.getWindow().getDecorView(), help.getString(R.string.help_login_sign_in)).performClick();
        assertTrue(help.isFinishing());
    }
}
