/*
 * Background task that fetches the images for the model year of the first
 * ModelImageGalleryInterface and turns them into non-video GalleryItems. doInBackground builds the
 * request through HttpHelper, keeps it in a field and runs it synchronously, so onCancelled can
 * cancel a request that is still running. The result is null when there is no interface or no
 * positive model-year id. It is an empty list when the request or its image list is missing, and
 * otherwise the de-duplicated items in response order.
 */
package org.fenlador.carguide.newapi.async;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.fenlador.carguide.helpers.CarHttpRequest;
import org.fenlador.carguide.interfaces.ModelImageGalleryInterface;
import org.fenlador.carguide.newapi.helpers.HttpHelper;
import org.fenlador.carguide.newapi.models.CarImage;
import org.fenlador.carguide.newapi.models.ImagesResponse;
import org.fenlador.carguide.objects.GalleryItem;

public class NewApiGalleryImagesLoader extends
        AsyncTask<ModelImageGalleryInterface, Void, List<GalleryItem>> {

    private static final String TAG = NewApiGalleryImagesLoader.class
            .getSimpleName();

    /**
     * Set on the worker thread in doInBackground and read by onCancelled; it stays null if
     * cancellation happens before the request is built.
     */
    private CarHttpRequest<ImagesResponse> mImagesRequest;

    @Override
    protected List<GalleryItem> doInBackground(
            ModelImageGalleryInterface... params) {
        ModelImageGalleryInterface modelImageGalleryInterface = params[0];

        ImagesResponse imagesResponse = null;
        List<GalleryItem> newImagesItems;

        // A model-year id of zero or below means there is nothing to query; the null this returns
        // is distinct from the empty list returned after a failed request.
        if (null != modelImageGalleryInterface
                && modelImageGalleryInterface.getNewAPIModelYearId() > 0) {
            int modelYearId = modelImageGalleryInterface.getNewAPIModelYearId();
            newImagesItems = new ArrayList<>();
            mImagesRequest = HttpHelper
                    .getImagesByModelYearIdRequest(modelYearId);
            // HttpHelper may give no request, in which case imagesResponse stays null and an empty
            // list is returned below.
            if(null != mImagesRequest){
                imagesResponse = mImagesRequest.executeRequest();
            }

            if (null == imagesResponse
                || null == imagesResponse.getImages()) {
                    return newImagesItems;
            }

            for (CarImage image : imagesResponse.getImages()) {
                // Checked for each image, so a cancelled task returns the items built so far
                // instead of finishing the loop.
                if (isCancelled()) {
                    return newImagesItems;
                }
                if (!image.hasImage()) {
                    continue;
                }
                GalleryItem galleryItem = new GalleryItem();
                galleryItem.imageUrl = image
                        .getImageLinkForCurrentScreenDPWidth();
                // Only the screen-width URL is set at this point, so duplicates are detected by
                // GalleryItem equality before the remaining fields are filled.
                if (newImagesItems.contains(galleryItem)) {
                    continue;
                }
                galleryItem.isVideo = false;
                galleryItem.imageLargeUrl = image.getImageLinkForFullScreen();
                galleryItem.imageOriginalPath = image.getOriginalImageLink();
                newImagesItems.add(galleryItem);
            }

            return newImagesItems;
        } else {
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if(mImagesRequest != null) {
            mImagesRequest.cancelRequest();
        }
    }
}
