package org.fenlador.carlogin;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CRAuthenticatorServiceTest {

    /**
     * The namespace of the android: attributes in the authenticator's XML metadata.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    @Test
    public void theAuthenticatorOfTheAccountTypeTurnsDownAccountsAndTokensItDoesNotMake() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String accountType = context.getString(R.string.carlogin_account_type);

        // What the system looks up: the app's service for the authenticator action, and the account
        // type its metadata names
        Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(context.getPackageName());
        // GET_META_DATA fills serviceInfo.metaData. Without it, loadXmlMetaData returns null.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);
        // Exactly one service may answer the authenticator action for this package.
        assertEquals(1, services.size());
        ServiceInfo service = services.get(0).serviceInfo;
        assertEquals(CRAuthenticatorService.class.getName(), service.name);
        XmlResourceParser metadata = service.loadXmlMetaData(context.getPackageManager(),
                AccountManager.AUTHENTICATOR_META_DATA_NAME);
        // Skips START_DOCUMENT and anything else before the root element.
        while (metadata.next() != XmlPullParser.START_TAG) {
        }
        assertEquals("account-authenticator", metadata.getName());
        // accountType must be a resource reference. A missing attribute gives 0, and getString(0)
        // throws Resources.NotFoundException.
        assertEquals(accountType, context.getString(metadata.getAttributeResourceValue(ANDROID_NS, "accountType", 0)));

        // then binds it, holding the account manager's permission, and asks through its binder
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // The binder's Transport checks that the caller holds ACCOUNT_MANAGER, hence the grant
        // above. Within one process, asInterface gives the local object, so each call below has
        // answered before it returns.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(CRAuthenticatorService.class, intent).create().get().onBind(intent));
        Answer answer = new Answer();
        authenticator.addAccount(answer, accountType, null, null, new Bundle());
        // If the authenticator never called onResult, mResult is null and this throws a
        // NullPointerException.
        assertEquals(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, answer.mResult.getInt(AccountManager.KEY_ERROR_CODE));

        answer = new Answer();
        authenticator.getAuthToken(answer, new Account("Alex", accountType), "full", new Bundle());
        assertEquals(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, answer.mResult.getInt(AccountManager.KEY_ERROR_CODE));
    }

    /** The answer the authenticator gives the system. */
    private static class Answer extends IAccountAuthenticatorResponse.Stub {
        Bundle mResult;

        @Override
        public void onResult(Bundle result) {
            mResult = result;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            // AbstractAccountAuthenticator reports a thrown exception here. This test wants the
            // refusal as a result bundle, so reaching here fails it.
            throw new AssertionError("Error " + errorCode + ": " + errorMessage);
        }
    }
}
