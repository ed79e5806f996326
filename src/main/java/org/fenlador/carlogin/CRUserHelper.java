/*
 * Keeps the signed-in user as an Android account of the library's type, treating the first account
 * of that type as current, and talks to the login server to create or refresh it. The callback
 * versions of signUserIn and verifyAuthorization run their synchronous namesakes on a new thread
 * and post a result code to a Handler that calls the CRLoginCallback. The synchronous paths use
 * requestSignIn for the POST and response checks, then createAccount or updateUser to store the
 * result. Login and password are stored encrypted under their own keys and the rest as encrypted
 * JSON, which getCurrentUser decrypts and parses.
 */
package org.fenlador.carlogin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class CRUserHelper
{
    /**
     * User-data keys for the encrypted login, password and serialized CRUser; renaming them leaves
     * data saved by existing accounts unread.
     */
    static final String KEY_USER_DATA_JSON = String.valueOf(new char[]{'k', 'e', 'y', '_', 'j', 's', 'o', 'n'});
    static final String KEY_USER_DATA_LOGIN = String.valueOf(new char[]{'k', 'e', 'y', '_', 'l', 'o', 'g', 'i', 'n'});
    static final String KEY_USER_DATA_PASSWORD = String.valueOf(new char[]{'k', 'e', 'y', '_', 'p', 'a', 's', 's'});

    /**
     * Characters that percentEncode replaces with %XX before they go into the form body or URL.
     */
    static final String EMAIL_PERCENT_ENCODING_PATTERN = "[!*'~`^|><();:@&=+$,/?%#\\[\\]-_{}\" ]";

    /**
     * Goes through getCurrentUser, so an account whose data cannot be decrypted or parsed is
     * removed as a side effect of this check.
     */
    public static boolean isUserExist(@NotNull Context context)
    {
        return getCurrentUser(context) != null;
    }

    /**
     * No user counts as expired, and a debug user stays valid only while debug mode is on. Any
     * other record expires once seven or more whole days lie between its stored date and now:
     * stored on day 0, it is valid on day 6 and expired on day 7. Math.abs counts a future date
     * the same way, and debug mode suppresses expiry altogether.
     */
    public static boolean isAuthorizationExpired(@NotNull Context context)
    {
        CRUser currentUser = getCurrentUser(context);

        if (currentUser == null)
        {
            return true;
        }

        if (currentUser.isDebugUser())
        {
            return !(CRLoginConfig.isInited() && CRLoginConfig.getInstance().mDebugIsOn);
        }

        boolean isOldAuthorization = Math.abs(Days.daysBetween(new DateTime(currentUser.getItsLastUpdateDate()), new DateTime()).getDays()) >= 7;

        return isOldAuthorization && !(CRLoginConfig.isInited() && CRLoginConfig.getInstance().mDebugIsOn);
    }

    public static String getAccountName(Context context)
    {
        if (isUserExist(context))
        {
            Account account = getCurrentAccount(context);
            return account != null ? account.name : null;
        }

        return null;
    }

    public static String getERightId(Context context)
    {
        if (isUserExist(context))
        {
            CRUser currentUser = getCurrentUser(context);
            return currentUser != null ? currentUser.getERightId() : null;
        }

        return null;
    }

    public static String getUsername(Context context)
    {
        if (isUserExist(context))
        {
            CRUser currentUser = getCurrentUser(context);
            return currentUser != null ? currentUser.getItsLogin() : null;
        }

        return null;
    }

    /**
     * The password comes from its own user-data entry, not the JSON; null when there is no account
     * or decryption fails.
     */
    public static String getUserPassword(Context context)
    {
        if (isUserExist(context))
        {
            CRLoginUtils utils = new CRLoginUtils(context);
            AccountManager am = AccountManager.get(context);
            Account account = getCurrentAccount(context);

            return account == null ? null : utils.decrypt(am.getUserData(account, KEY_USER_DATA_PASSWORD));
        }
        return null;
    }

    public static void verifyAuthorization(@NotNull final Context context, @NotNull final String clientId, @NotNull final CRLoginCallback callback)
    {
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread; the callback then runs there.
        final Handler handler = getHandler(callback, context);

        /*
         * Runnable implements separate Thread where we do Network I/O task.
         * This Thread is non-UI thread.
         */
        final Runnable runnable = new Runnable()
        {
            public void run()
            {
                try
                {
                    // True maps to VERIFY_SUCCESS, false to VERIFY_FAILURE, and a thrown
                    // CRLoginException passes its own code; other exceptions are not caught here.
                    if (verifyAuthorization(context, clientId))
                    {
                        handler.sendEmptyMessage(CRLoginException.VERIFY_SUCCESS);
                    }
                    else
                    {
                        handler.sendEmptyMessage(CRLoginException.VERIFY_FAILURE);
                    }
                }
                catch (CRLoginException e)
                {
                    handler.sendEmptyMessage(e.getErrorCode());
                }
            }
        };

        // Start the Thread that will start the network request.
        new Thread(runnable).start();
    }

    public static void signUserIn(@NotNull final Context context, @NotNull final String clientId, @NotNull final String username, @NotNull final String password, @NotNull final CRLoginCallback callback)
    {
        // Same Looper requirement and code mapping as the callback form of verifyAuthorization.
        final Handler handler = getHandler(callback, context);

        /*
         * Runnable implements separate Thread where we do Network I/O task.
         * This Thread is non-UI thread.
         */
        final Runnable runnable = new Runnable()
        {
            public void run()
            {
                try
                {
                    if (signUserIn(context, clientId, username, password))
                    {
                        handler.sendEmptyMessage(CRLoginException.VERIFY_SUCCESS);
                    }
                    else
                    {
                        handler.sendEmptyMessage(CRLoginException.VERIFY_FAILURE);
                    }
                }
                catch (CRLoginException e)
                {
                    handler.sendEmptyMessage(e.getErrorCode());
                }
            }
        };

        // Start the Thread that will start the network request.
        new Thread(runnable).start();
    }

    /**
     * Blocks until the account is removed, so it must run off the main thread; signUserIn calls it
     * from its worker thread. A failed removal is swallowed and leaves the account in place.
     */
    public static void signUserOut(@NotNull Context context)
    {
        AccountManager am = AccountManager.get(context);
        Account account = getCurrentAccount(context);

        if (account != null)
        {
            try
            {
                // Waits for the removal off the main thread, so an account of the same name can be added next
                am.removeAccount(account, null, null).getResult();
            }
            catch (Exception e)
            {
                // Ignore
            }
        }
    }

    static Handler getHandler(final CRLoginCallback callback, final Context context)
    {
        return new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                // msg.what holds a CRLoginException code. 0 calls success with the account name
                // read at delivery time; any other code calls failure with a new exception holding
                // only that code, so error text is dropped.
                if (msg.what == CRLoginException.VERIFY_SUCCESS)
                {
                    callback.success(getAccountName(context));
                }
                else
                {
                    callback.failure(new CRLoginException(msg.what));
                }
                return false;
            }
        });
    }

    /**
     * Re-checks the stored account against the server with its saved credentials. No account gives
     * false, and an unreadable login or password removes the account without waiting and gives
     * false. Otherwise the server result goes to updateUser, and requestSignIn's exceptions pass
     * up.
     */
    static boolean verifyAuthorization(Context context, String clientId) throws CRLoginException
    {
        CRLoginUtils utils = new CRLoginUtils(context);
        AccountManager am = AccountManager.get(context);
        Account account = getCurrentAccount(context);

        if (account == null)
        {
            return false;
        }

        String login = utils.decrypt(am.getUserData(account, KEY_USER_DATA_LOGIN));
        String pass = utils.decrypt(am.getUserData(account, KEY_USER_DATA_PASSWORD));

        if (login == null || login.isEmpty() || pass == null || pass.isEmpty())
        {
            am.removeAccount(account, null, null);
            return false;
        }

        CRUser crUser = requestSignIn(clientId, login, pass);

        return updateUser(context, crUser);
    }

    static boolean signUserIn(Context context, String clientId, String username, String password) throws CRLoginException
    {
        // The network is checked first, so a missing connection reports VERIFY_NETWORK_ERROR
        // before any existing account is touched.
        if (!isNetworkAvailable(context))
        {
            throw new CRLoginException(CRLoginException.VERIFY_NETWORK_ERROR);
        }

        // The old account is removed and awaited before sign-in, so the new one can be added even
        // under the same name; if sign-in then fails, the user stays signed out.
        if (getCurrentUser(context) != null)
        {
            signUserOut(context);
        }

        CRUser crUser = requestSignIn(clientId, username, password);
        CRLoginUtils utils = new CRLoginUtils(context);

        if (crUser != null)
        {
            crUser.setItsLogin(username);
            crUser.setItsPassword(password);
            crUser.setItsLastUpdateDate(utils.getLastUpdateDate());

            return createAccount(context, crUser);
        }

        return false;
    }

    /**
     * Order matters: getFirstName runs while itsLogin is still set, because a debug user's account
     * name comes from it. Login and password go into their own encrypted entries and are then
     * cleared, so Gson leaves them out of the JSON. The stored login is getItsLogin, the server
     * id. addAccountExplicitly returns false when the account cannot be added, for instance when
     * one of that name and type exists.
     */
    static boolean createAccount(Context context, CRUser crUser)
    {
        if (crUser != null)
        {
            CRLoginUtils utils = new CRLoginUtils(context);

            crUser.setItsLastUpdateDate(utils.getLastUpdateDate()); // Manually set new "lastUpdateDate"
            AccountManager am = AccountManager.get(context);
            Account account = new Account(crUser.getFirstName(), context.getString(R.string.carlogin_account_type));

            Bundle userData = new Bundle();

            userData.putString(KEY_USER_DATA_LOGIN, utils.encrypt(crUser.getItsLogin()));
            userData.putString(KEY_USER_DATA_PASSWORD, utils.encrypt(crUser.getItsPassword()));
            // Manually delete from user object "login" and "password" fields
            crUser.setItsLogin(null);
            crUser.setItsPassword(null);
            userData.putString(KEY_USER_DATA_JSON, utils.encrypt(new Gson().toJson(crUser)));

            return am.addAccountExplicitly(account, null, userData);
        }

        return false;
    }

    /**
     * Takes the first account of the library's type as current; null when there is none.
     */
    static Account getCurrentAccount(Context context)
    {
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType(context.getString(R.string.carlogin_account_type));

        return accounts.length == 0 ? null : accounts[0];
    }

    /**
     * Reading has side effects: if the JSON entry is missing, cannot be decrypted or fails to
     * parse, the account is removed without waiting and null is returned.
     */
    static CRUser getCurrentUser(Context context)
    {
        CRLoginUtils utils = new CRLoginUtils(context);
        AccountManager am = AccountManager.get(context);
        Account account = getCurrentAccount(context);

        if (account == null)
        {
            return null;
        }

        String json = utils.decrypt(am.getUserData(account, KEY_USER_DATA_JSON));
        if (json == null || json.isEmpty())
        {
            am.removeAccount(account, null, null);
            return null;
        }

        try
        {
            return new Gson().fromJson(json, new TypeToken<CRUser>()
            {
            }.getType());
        }
        catch (JsonParseException e)
        {
            am.removeAccount(account, null, null);
            return null;
        }
    }

    /**
     * Posts api_key, username and password form-encoded and parses the body as a CRUser. When the
     * config is set, its URL is used, and if it holds a format specifier, String.format fills it
     * with client id, encoded username and encoded password in that order. A template using only
     * %1$s therefore receives just the client id. Without a config, AUTH_URL is used.
     */
    static CRUser requestSignIn(String clientId, String username, String password) throws CRLoginException
    {
        HttpURLConnection con = null;
        DataOutputStream dos = null;
        CRLoginResponse response = new CRLoginResponse();
        CRUser crUser = null;

        String encodedUsername = percentEncode(username);
        String encodedPassword = percentEncode(password);

        String authUrl;

        if (CRLoginConfig.isInited())
        {
            authUrl = CRLoginConfig.getInstance().mUrl;

            if (authUrl != null && isStringASchema(authUrl))
            {
                authUrl = String.format(authUrl, clientId, encodedUsername, encodedPassword);
            }
        }
        else
        {
            authUrl = CRLoginResponse.AUTH_URL;
        }

        String urlParameters = String.format("api_key=%s&username=%s&password=%s", clientId, encodedUsername, encodedPassword);

        try
        {
            // Create connection:
            con = (HttpURLConnection) new URL(authUrl).openConnection();
            con.setConnectTimeout(3000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty(CRLoginUtils.HEADER_KEY_CONTENT_TYPE, CRLoginUtils.HEADER_VALUE_FORM_URLENCODED);
            con.setUseCaches(false);

            // Send request:
            dos = new DataOutputStream(con.getOutputStream());
            dos.write(urlParameters.getBytes("UTF-8"));

            // Read response:
            response.setResponseCode(con.getResponseCode());
            response.setResponseDesc(con.getResponseMessage());

            checkResponseStatus(response);

            crUser = new Gson().fromJson(new InputStreamReader(con.getInputStream(), CRLoginUtils.UTF8), new TypeToken<CRUser>()
            {
            }.getType());

            response.setUser(crUser);

            checkAuthFromResponse(response);
        }
        catch (Throwable e)
        {
            // In debug mode every failure, including rejected credentials or products, yields a
            // debug user with the typed credentials and no parsed user. Otherwise CRLoginException
            // codes pass through and anything else becomes VERIFY_SERVER_ERROR.
            if (CRLoginConfig.isInited() && CRLoginConfig.getInstance().mDebugIsOn)
            {
                crUser = new CRUser();
                crUser.setItsLogin(username);
                crUser.setItsPassword(password);
                crUser.setDebugUser(true);
            }
            else if (e instanceof CRLoginException)
            {
                throw (CRLoginException) e;
            }
            else
            {
                throw new CRLoginException(CRLoginException.VERIFY_SERVER_ERROR);
            }
        }
        finally
        {
            if (dos != null)
            {
                try
                {
                    dos.close();
                }
                catch (IOException e)
                {
                    // Ignore
                }
            }
            if (con != null)
            {
                con.disconnect();
            }
        }

        return crUser != null ? crUser : response.getUser();
    }

    /**
     * Example: "a b@c" becomes "a%20b%40c". Replacements contain only % and hex digits, so
     * appendReplacement's special handling of $ and backslash does not apply.
     */
    private static String percentEncode(String text)
    {
        // Replace reserved characters with their percent-encoded form so that the server
        // treats them as plain characters
        Matcher regexMatcher = Pattern.compile(EMAIL_PERCENT_ENCODING_PATTERN).matcher(text);
        StringBuffer resultString = new StringBuffer();

        while (regexMatcher.find())
        {
            regexMatcher.appendReplacement(resultString, encodeString(regexMatcher.group()));
        }
        regexMatcher.appendTail(resultString);

        return resultString.toString();
    }

    /**
     * Each char becomes % plus its code in hex, and the whole result is uppercased: [ is 91, hex
     * 5b, giving %5B.
     */
    private static String encodeString(String str)
    {
        if (str == null || str.isEmpty())
        {
            return "";
        }

        String result = "";

        for (char ch : str.toCharArray())
        {
            result += "%";
            result += Integer.toHexString(ch);
        }

        return result.toUpperCase();
    }

    /**
     * A null user removes the current account and returns false; no account returns false. If the
     * account name still matches getFirstName, only the JSON and its date are rewritten, and the
     * stored login and password stay. A changed name removes the old account without waiting and
     * creates a new one, which cannot collide with the old name.
     */
    static boolean updateUser(Context context, CRUser crUser)
    {
        CRLoginUtils utils = new CRLoginUtils(context);
        AccountManager am = AccountManager.get(context);
        Account account = getCurrentAccount(context);

        if (crUser == null)
        {
            if (account != null)
            {
                am.removeAccount(account, null, null);
            }

            return false;
        }

        if (account != null && account.name.equals(crUser.getFirstName()))
        {
            crUser.setItsLastUpdateDate(utils.getLastUpdateDate());
            am.setUserData(account, KEY_USER_DATA_JSON, utils.encrypt(new Gson().toJson(crUser)));

            return true;
        }
        else if (account == null)
        {
            return false;
        }
        else
        {
            // Remove old account
            am.removeAccount(account, null, null);

            // Create new Account
            return createAccount(context, crUser);
        }
    }

    /**
     * Status 500 and above maps to VERIFY_SERVER_ERROR. Any other non-200, for example 401 or 204,
     * maps to VERIFY_FAILURE, or to VERIFY_SERVER_ERROR in debug mode, where requestSignIn turns
     * it into a debug user anyway.
     */
    static void checkResponseStatus(CRLoginResponse crLoginResponse) throws CRLoginException
    {
        if (crLoginResponse.getResponseCode() >= 500)
        {
            throw new CRLoginException(CRLoginException.VERIFY_SERVER_ERROR);
        }
        else if (crLoginResponse.getResponseCode() != 200)
        {
            if (CRLoginConfig.isInited() && CRLoginConfig.getInstance().mDebugIsOn)
            {
                throw new CRLoginException(CRLoginException.VERIFY_SERVER_ERROR);
            }

            throw new CRLoginException(CRLoginException.VERIFY_FAILURE);
        }
    }

    /**
     * The product check comes first: no products, or none named CRO or CROG, gives NO_PRODUCT. A
     * CRO product that exists but is not ACTIVE gives EXPIRED_SUBSCRIPTION.
     */
    static void checkAuthFromResponse(CRLoginResponse crLoginResponse) throws CRLoginException
    {
        if (!crLoginResponse.getUser().isAnyProducts() || crLoginResponse.getUser().gotOnlyWrongProducts())
        {
            throw new CRLoginException(CRLoginException.VERIFY_FAILURE_NO_PRODUCT);
        }
        else if (crLoginResponse.getUser().isExpired())
        {
            throw new CRLoginException(CRLoginException.VERIFY_FAILURE_EXPIRED_SUBSCRIPTION);
        }
    }

    static boolean isNetworkAvailable(Context aContext)
    {
        ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // A connection still being set up counts as available.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    static boolean isStringASchema(String str)
    {
        // True when the text holds a java.util.Formatter specifier such as %s, %1$s or %.2f, which
        // decides whether requestSignIn formats the configured URL.
        return Pattern.compile("%(\\d+\\$)?([-#+ 0,(\\<]*)?(\\d+)?(\\.\\d+)?([tT])?([a-zA-Z%])").matcher(str).find();
    }
}
