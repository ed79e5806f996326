package org.fenlador.carguide.helpers;

import android.os.Handler;

import com.squareup.okhttp.Call;

/**
 * Base class which helps to manage requests in convenient
 * and thread-safe way.
 */
public abstract class CarHttpRequest<T> {

    /**
     * Read by isCanceled without the lock; volatile, so another thread sees the latest value.
     */
    private volatile boolean canceled;
    private Call mCall;

    protected CarHttpRequest() {
        canceled = false;
    }

    /**
     * Checks if this request was canceled.
     * @return true if it was, otherwise - false.
     */
    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Returns call associated with this request.
     * @return call instance.
     */
    public synchronized Call getCall() {
        return mCall;
    }

    /**
     * Assigns a call.
     * @param call call
     */
    public synchronized void setCall(Call call) {
        mCall = call;
        // Assigning a new call clears any earlier cancellation, so the request can be reused after
        // a cancel.
        canceled = false;
    }

    /**
     * Creates a call and execute an http request.
     * @return response value.
     */
    public abstract T executeRequest();

    /**
     * Creates a request.
     * @return instance of CarHttpRequest.
     */
    protected abstract CarHttpRequest<T> buildRequest();

    /**
     * Cancels the associated request.
     */
    public synchronized void cancelRequest(){
        // Nothing to cancel before a call is assigned; the canceled flag then stays false.
        if (mCall == null) return;
        canceled = true;
        // The cancel itself runs later on the looper of the calling thread, so this method needs a
        // thread with a Looper; the flag is set at once. It cancels the call of this moment, not
        // one that setCall assigns before the posted task runs.
        final Call call = mCall;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                call.cancel();
            }
        });
    }
}
