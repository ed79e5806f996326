/*
 * Shows one gallery image, in a fullscreen layout or in the item's own layout as the arguments
 * choose, and loads it through the image loader, acting as its own loading listener. In fullscreen
 * mode imageUrl loads first. Once it completes, fails or is cancelled, imageLargeUrl loads into
 * the same view, using the smaller bitmap as a placeholder when there is one and reporting
 * download progress on the bar. Outside fullscreen the bar is visible only while the single load
 * runs. Photo taps toggle the action bar of a FullScreenGalleryActivity, and taps on the root view
 * go to a listener set through addOnClickListener.
 */
package org.fenlador.carguide.activities.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import org.apache.commons.lang.StringUtils;
import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.FullScreenGalleryActivity;
import org.fenlador.carguide.objects.GalleryItem;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryItemFragment extends Fragment implements ImageLoadingListener, ImageLoadingProgressListener,
        PhotoViewAttacher.OnPhotoTapListener {


    /**
     * Argument keys that onCreateView reads, so arguments must be set before the fragment is
     * shown.
     */
    public static final String KEY_FULLSCREEN = "fullscreen_mode";
    public static final String KEY_GALLERY_ITEM = "gallery_item";

    private GalleryItem mGalleryItem;
    private boolean isFullScreen;
    private ImageView mImage;
    private ProgressBar mProgressBar;
    private View.OnClickListener mOnClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isFullScreen = getArguments().getBoolean(KEY_FULLSCREEN, false);
        // The item is read before prepareItem, because outside fullscreen the layout id comes from
        // the item.
        mGalleryItem = (GalleryItem) getArguments().getSerializable(KEY_GALLERY_ITEM);
        return prepareItem(isFullScreen, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        // The item chooses which image view in the layout to use; a PhotoView also gets this
        // fragment as its tap listener.
        mImage = mGalleryItem.getImageView(view);
        if (mImage != null && mImage instanceof PhotoView) {
            ((PhotoView) mImage).setOnPhotoTapListener(this);
        }
        mGalleryItem.fillView(view);
        startImageLoad();
        // The external listener is read at click time, so addOnClickListener can be called after
        // the view exists.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
            }
        });
    }


    private View prepareItem(boolean isFullScreen, LayoutInflater inflater, ViewGroup container){
        if (isFullScreen){
            return inflater.inflate(R.layout.carousel_item_fullscreen, container, false);
        }else{
            int layoutId = mGalleryItem.getLayoutResourceID();
            return inflater.inflate(layoutId, container, false);
        }
    }

    private void startImageLoad(){
        CarBuyerApplication.getImageLoader().displayImage(mGalleryItem.imageUrl, mImage, this);
    }

    public void addOnClickListener(View.OnClickListener onClickListener){
        mOnClickListener = onClickListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending load into an image view that is being torn down.
        if(mImage != null) CarBuyerApplication.getImageLoader().cancelDisplayTask(mImage);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // In fullscreen the bar is shown and reset to 0 only for a large-image load whose URL
        // differs from the preview's; the preview load itself shows no bar.
        if(!isFullScreen){
            if(mProgressBar != null) mProgressBar.setVisibility(View.VISIBLE);
            return;
        }
        if(mImage == null) return;
        if (imageUri.equals(mGalleryItem.imageLargeUrl) && !imageUri.equals(mGalleryItem.imageUrl)){
            if(mProgressBar != null){
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(0);
            }
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (view != null) {
            // Marks the view with "image-failed" both as tag and as content description.
            view.setTag("image-failed");
            view.setContentDescription("image-failed");
        }
        if(!isFullScreen){
            if(mProgressBar != null) mProgressBar.setVisibility(View.GONE);
            return;
        }
        // A failed preview still goes on to the large image, without a placeholder; a failed large
        // image just hides the bar.
        if (imageUri.equals(mGalleryItem.imageUrl)){
            largeImageLoad(null);
        }else{
            if(mProgressBar != null) mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (view != null) {
            // Tags the view with the item's original path when it has one, and with the loaded URI
            // otherwise.
            String imageOriginalPath = imageUri;
            if (mGalleryItem != null && StringUtils.isNotEmpty(mGalleryItem.imageOriginalPath)) {
                imageOriginalPath = mGalleryItem.imageOriginalPath;
            }
            view.setTag(imageOriginalPath);
            view.setContentDescription(imageOriginalPath);
        }

        if(!isFullScreen){
            if(mProgressBar != null) mProgressBar.setVisibility(View.GONE);
            return;
        }
        if (imageUri.equals(mGalleryItem.imageUrl)){
            // A finished preview becomes the placeholder for the large image.
            largeImageLoad(loadedImage);
        }else{
            if(mProgressBar != null) mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        if(!isFullScreen){
            if(mProgressBar != null) mProgressBar.setVisibility(View.GONE);
            return;
        }
        // A cancelled preview is handled like a failed one: the large image loads without a
        // placeholder.
        if (imageUri.equals(mGalleryItem.imageUrl)){
            largeImageLoad(null);
        }else{
            if(mProgressBar != null) mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
        if(!isFullScreen) return;
        if(mProgressBar != null){
            // Percentage of bytes received: 512 of 2048 gives 0.25 × 100 = 25.
            mProgressBar.setProgress((int)(((float)current / (float)total) * 100f));
        }
    }

    private void largeImageLoad(Bitmap previewImage){
        // When both URLs match, the preview already is the large image and nothing more loads.
        if(mGalleryItem.imageLargeUrl.equals(mGalleryItem.imageUrl)) return;
        DisplayImageOptions options = null;
        if (previewImage != null) {
            // Options are cloned from the defaults so that only the loading placeholder differs.
            options = new DisplayImageOptions.Builder().cloneFrom(CarBuyerApplication.getDefaultDisplayImageOptions()).showImageOnLoading(new BitmapDrawable(CarBuyerApplication.getContext().getResources(), previewImage)).build();
        }
        // This fragment is passed as both the loading and the progress listener, so
        // onProgressUpdate fires only for this large-image load.
        CarBuyerApplication.getImageLoader().displayImage(mGalleryItem.imageLargeUrl, mImage, options, this, this);
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        if (getActivity() != null && getActivity() instanceof FullScreenGalleryActivity){
            ((FullScreenGalleryActivity) getActivity()).toggleActionBar();
        }
    }

    /**
     * Same toggle as onPhotoTap, for taps that land outside the photo.
     */
    public void onOutsidePhotoTap() {
        if (getActivity() != null && getActivity() instanceof FullScreenGalleryActivity){
            ((FullScreenGalleryActivity) getActivity()).toggleActionBar();
        }
    }
}
