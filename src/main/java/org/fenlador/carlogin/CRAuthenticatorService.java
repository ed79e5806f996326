/*
 * Exposes CRAuthenticator to the system as a bound service: it is built once in onCreate from the
 * application context, and each bind returns its binder.
 */
package org.fenlador.carlogin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CRAuthenticatorService extends Service
{
    private CRAuthenticator mAuthenticator;

    @Override
    public void onCreate()
    {
        super.onCreate();
        mAuthenticator = new CRAuthenticator(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mAuthenticator.getIBinder();
    }
}
