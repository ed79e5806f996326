/*
 * Fetches a trim's model year in the background and shows its default image in a given ImageView.
 * The view's tag ends up as the loaded URL, "image-failed" or "no-image". Construction clears the
 * view at once, and doInBackground runs the HTTP request built from the trim's model-year id.
 * onPostExecute then hands the screen-width image link to the shared image loader. Cancelling the
 * task clears the view and also cancels the request held in mRequest.
 */
package org.fenlador.carguide.async;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.helpers.CarHttpRequest;
import org.fenlador.carguide.newapi.helpers.HttpHelper;
import org.fenlador.carguide.newapi.models.ModelYearResponse;
import org.fenlador.carguide.newapi.models.NewChromeTrim;

public class LoadNewApiModelYearResponse extends AsyncTask<NewChromeTrim, Void, ModelYearResponse> {

	private ImageView mImageView;
	/**
	 * The request is kept so onCancelled, on the UI thread, can cancel the one doInBackground
	 * started. It stays null until then.
	 */
	private CarHttpRequest<ModelYearResponse> mRequest;

	public LoadNewApiModelYearResponse(ImageView imageView) {
		mImageView = imageView;
		// The view is blanked and tagged "no-image" before any fetch begins.
		cancelImageLoad();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ModelYearResponse doInBackground(NewChromeTrim... trims) {
		// Only the first trim is read, so executing with no arguments throws
		// ArrayIndexOutOfBoundsException.
		NewChromeTrim trim = trims[0];
		
		if(trim == null) {
			return null;
		}

		mRequest = HttpHelper.getModelYearByIdResponseRequest(trim.getModelYearId());
		// Checking isCancelled here skips the network call if the task was cancelled after the
		// request was built. The null result is then treated as having no image.
		return	(mRequest != null && !isCancelled()) ? mRequest.executeRequest() : null;
	}

	@Override
	protected void onPostExecute(ModelYearResponse result) {
		super.onPostExecute(result);

		// The image is shown only when the response, its model year and a default image are all
		// present; otherwise the else branch clears the view.
		if (result != null && result.getModelYear() != null && result.getModelYear().hasDefaultImage()) {
			if (mImageView != null) {
				String url = result.getModelYear().getDefaultImageLinkForCurrentScreenDPWidth();
				CarBuyerApplication.getImageLoader().displayImage(url, mImageView, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String url, View view) {

					}

					@Override
					public void onLoadingFailed(String url, View view, FailReason failReason) {
						// The failure tag replaces the "no-image" tag set earlier; success stores
						// the URL instead.
						view.setTag("image-failed");
					}

					@Override
					public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
						view.setTag(url);
					}

					@Override
					public void onLoadingCancelled(String url, View view) {

					}
				});
			}
		} else {
			cancelImageLoad();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Image loading on the view is stopped first, then the HTTP request is cancelled if one
		// was created.
		cancelImageLoad();

		if (mRequest != null) {
			mRequest.cancelRequest();
		}
	}

	private void cancelImageLoad() {
		if (mImageView != null) {
			CarBuyerApplication.getImageLoader().cancelDisplayTask(mImageView);
			mImageView.setImageDrawable(null);
			mImageView.setTag("no-image");
		}
	}
}
