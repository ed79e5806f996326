/*
 * Background task that fetches videos for the model of the first ModelImageGalleryInterface and
 * turns the usable ones into video GalleryItems. The request is built by HttpHelper from
 * getModelId. It is kept in a field so onCancelled can cancel it, and it runs synchronously. Null
 * is returned when there is no interface, when the generation's model-year id list is null or
 * empty, or when no request could be built. Otherwise a list, possibly empty, is sorted by
 * GalleryItem's natural order and returned.
 */
package org.fenlador.carguide.newapi.async;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.fenlador.carguide.helpers.CarHttpRequest;
import org.fenlador.carguide.interfaces.ModelImageGalleryInterface;
import org.fenlador.carguide.newapi.helpers.HttpHelper;
import org.fenlador.carguide.newapi.utils.Utils;
import org.fenlador.carguide.objects.GalleryItem;
import org.fenlador.carguide.objects.Video;

public class NewApiGalleryVideosLoader extends
        AsyncTask<ModelImageGalleryInterface, Void, List<GalleryItem>> {

    private static final String TAG = NewApiGalleryVideosLoader.class
            .getSimpleName();
    private CarHttpRequest<List<Video>> mVideosRequest;

    @Override
    protected List<GalleryItem> doInBackground(
            ModelImageGalleryInterface... params) {
        ModelImageGalleryInterface modelImageGalleryInterface = params[0];
        List<Video> videos = null;
        // The model-year id list acts only as a gate here; the request itself is keyed by
        // getModelId.
        if (null != modelImageGalleryInterface
                && null != modelImageGalleryInterface
                        .getCurrentGenerationModelYearsIds()
                && !modelImageGalleryInterface
                        .getCurrentGenerationModelYearsIds().isEmpty()) {
            List<GalleryItem> newVideosItems = new ArrayList<>();
            mVideosRequest = HttpHelper
                    .getBrightcoveVideoByModelIdRequest(modelImageGalleryInterface
                            .getModelId());
            if(null == mVideosRequest){
                return null;
            }
            videos = mVideosRequest.executeRequest();

            // A null or empty response still yields an empty list, not null, so callers can tell
            // "no videos" apart from "not queried".
            if (null != videos && !videos.isEmpty()) {
                for (Video video : videos) {
                    // Videos without sources or with a type that isValidVideoType rejects are
                    // dropped entirely.
                    if (video.sources == null || video.sources.isEmpty()
                            || !video.isValidVideoType()) {
                        continue;
                    }
                    // Sorts the video's own source list in place into reverse natural order, so
                    // the list held by the Video object is changed too.
                    Collections.sort(video.sources,
                            Collections.reverseOrder());
                    GalleryItem galleryItem = new GalleryItem();
                    galleryItem.videoPosition = Utils
                            .getVideoPosition(video);
                    galleryItem.isVideo = true;
                    galleryItem.imageUrl = video.getThumbnail();
                    galleryItem.video = video;
                    newVideosItems.add(galleryItem);
                }
            }
            // Collections.sort needs GalleryItem to be Comparable, and the final order of the
            // items comes from its compareTo.
            Collections.sort(newVideosItems);
            return newVideosItems;
        } else {
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (mVideosRequest != null) {
            mVideosRequest.cancelRequest();
        }
    }
}
