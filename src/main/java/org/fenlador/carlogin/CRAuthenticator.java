/*
 * Provides the account-manager authenticator for this library's account type without creating
 * accounts or issuing tokens itself. addAccount and getAuthToken answer with an
 * unsupported-operation error bundle, and the other callbacks return null. CRUserHelper adds
 * accounts directly through AccountManager.addAccountExplicitly, which does not go through
 * addAccount.
 */
package org.fenlador.carlogin;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

class CRAuthenticator extends AbstractAccountAuthenticator
{
    private Context mContext;

    public CRAuthenticator(Context context)
    {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException
    {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException
    {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType)
    {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException
    {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException
    {
        // Adding an account through this path, from system settings or another app, is refused.
        // The error code and message go back to the AccountManager caller as the result bundle.
        Bundle result = new Bundle();
        result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
        result.putString(AccountManager.KEY_ERROR_MESSAGE, "Unsupported!!!");
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType)
    {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException
    {
        // No token is issued, so a caller asking for one gets the same unsupported-operation
        // error. CRUserHelper instead reads credentials back from the account's user data.
        Bundle bundle = new Bundle();
        bundle.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
        bundle.putString(AccountManager.KEY_ERROR_MESSAGE, "Unsupported!!!");
        return bundle;
    }
}
