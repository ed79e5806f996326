/*
 * A base for activities that use DownloadVideoService. A subclass calls doBindDownloadService and
 * is told through bindDownloadServiceCompleted once the connection exists. It reads the service
 * through getDownloadVideoService and hears unbindDownloadServiceCompleted on a disconnect or an
 * unbind. mIsDownloadServiceBound keeps unbindService from being called twice, and onDestroy
 * unbinds if a binding is still open.
 */
package org.fenlador.carguide.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.fenlador.carguide.DownloadVideoService;

public abstract class VRVideoRelatedActivity extends BaseActivity {

    private DownloadVideoService mDownloadVideoService;
    private boolean mIsDownloadServiceBound = false;

    abstract void bindDownloadServiceCompleted();

    abstract void unbindDownloadServiceCompleted();

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            mDownloadVideoService = ((DownloadVideoService.ServiceBinder) binder).getService();
            // getDownloadVideoService returns null until this callback runs and again after a
            // disconnect or an unbind, so callers must check it.
            bindDownloadServiceCompleted();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mDownloadVideoService = null;
            unbindDownloadServiceCompleted();
        }
    };

    protected void doBindDownloadService() {

        bindService(new Intent(this, DownloadVideoService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        // The flag is set as soon as the bind is requested, before onServiceConnected, so an
        // unbind is possible while the service is still null.
        mIsDownloadServiceBound = true;
    }

    protected void doUnbindService() {

        if (mIsDownloadServiceBound) {
            unbindService(mServiceConnection);
            mIsDownloadServiceBound = false;
            // An unbind reports no disconnect, so the service is dropped here
            mDownloadVideoService = null;
            unbindDownloadServiceCompleted();
        }
    }

    protected DownloadVideoService getDownloadVideoService() {

        return mDownloadVideoService;
    }

    protected void stopDownloadVideoService() {

        doUnbindService();
        // Unbinding first drops this activity's connection; stopService then requests the service
        // to stop.
        stopService(new Intent(this, DownloadVideoService.class));
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // doUnbindService checks the flag again, so repeated calls are harmless.
        if (mIsDownloadServiceBound) doUnbindService();
    }

}
