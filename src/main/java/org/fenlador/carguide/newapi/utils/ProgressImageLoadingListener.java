/*
 * Listens to an image loader and ties one progress bar to one load. The bar is shown and any
 * ImageView target is cleared when loading starts. The bar is hidden again on failure, completion
 * or cancellation. A null progress bar is allowed and is skipped in every callback.
 */
package org.fenlador.carguide.newapi.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ProgressImageLoadingListener implements ImageLoadingListener {

    private ProgressBar mProgressBar;

    public ProgressImageLoadingListener(ProgressBar progressBar) {
        mProgressBar = progressBar;
    }

    @Override
    public void onLoadingStarted(String s, View view) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        // Removes the earlier image so it is not shown while the new one loads.
        if (view != null && view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
    }

    /**
     * Every end state uses GONE, so the hidden bar also gives up its layout space.
     */
    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
