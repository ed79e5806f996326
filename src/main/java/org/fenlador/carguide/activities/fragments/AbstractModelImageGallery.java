/*
 * A base gallery fragment that tracks two things for subclasses. It records whether its view
 * currently exists, set in onViewCreated and cleared in onDestroyView, and how long the last
 * loading phase lasted, timed by a StopWatch that startLoading starts and stopLoading reads.
 * Clicking an item opens VideoPlayerActivity for a video, or FullScreenGalleryActivity with the
 * whole list and the position for an image. A position returned from the full-screen screen is
 * handed back through setCurrentItemForGallery. Subclasses supply the video and image loader tasks
 * and the interface they run with.
 */
package org.fenlador.carguide.activities.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.time.StopWatch;
import org.fenlador.carguide.activities.FullScreenGalleryActivity;
import org.fenlador.carguide.activities.VideoPlayerActivity;
import org.fenlador.carguide.interfaces.GalleryItemClickListener;
import org.fenlador.carguide.interfaces.ModelImageGalleryInterface;
import org.fenlador.carguide.objects.GalleryItem;
import org.fenlador.carguide.utils.CarLog;

public abstract class AbstractModelImageGallery extends SectionFragment implements GalleryItemClickListener{
    /**
     * Non-null only between startLoading and stopLoading.
     */
    private StopWatch mIdleTimer;
    /**
     * Elapsed milliseconds of the last finished loading phase; reset to 0 whenever a new phase
     * starts.
     */
    private long mIdleTime;
    private boolean mViewIsActive;

    @Override
    protected void startLoading() {
        super.startLoading();

        mIdleTimer = new StopWatch();
        mIdleTimer.start();
        mIdleTime = 0;
    }

    @Override
    protected void stopLoading() {
        super.stopLoading();

        // The null check makes a repeated stopLoading do nothing. StopWatch.stop throws
        // IllegalStateException if the watch is not running; that exception is caught here and
        // leaves both fields as they were.
        try {
            if (mIdleTimer != null) {
                mIdleTimer.stop();
                mIdleTime = mIdleTimer.getTime();
                mIdleTimer = null;
            }
        } catch (IllegalStateException ignored) {}
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewIsActive = true;

        CarLog.d("AbstractModelImageGallery", "onViewCreated called: viewIsActive = true");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mViewIsActive = false;

        CarLog.d("AbstractModelImageGallery", "onDestroyView called: viewIsActive = false");
    }

    abstract public void setCurrentItemForGallery(int selectedItem);
    abstract AsyncTask<ModelImageGalleryInterface, Void, List<GalleryItem>> getVideosLoader();
    abstract AsyncTask<ModelImageGalleryInterface, Void, List<GalleryItem>> getImagesLoader();
    abstract ModelImageGalleryInterface getMyInterface();

    @Override
    public int getSectionHeaderStringResourceId() {
        return 0;
    }

    @Override
    public void itemClick(ArrayList<GalleryItem> galleryItems, int position) {
        // position must be a valid index into galleryItems, or get throws.
        if (galleryItems.get(position).isVideo) {
            Intent videoPlayerIntent = new Intent(getActivity(), VideoPlayerActivity.class);
            videoPlayerIntent.putExtra(VideoPlayerActivity.KEY_VIDEO_OBJECT, galleryItems.get(position).video);
            startActivity(videoPlayerIntent);
        } else {
            Intent fullScreenImageIntent = new Intent(getActivity(), FullScreenGalleryActivity.class);
            // The full list goes along with the position so that the full-screen screen can page
            // through it; its KEY_SELECTED_ITEM result is read in onActivityResult.
            fullScreenImageIntent.putExtra(FullScreenGalleryActivity.KEY_GALLERY_ITEMS, galleryItems);
            fullScreenImageIntent.putExtra(FullScreenGalleryActivity.KEY_SELECTED_ITEM, position);

            startActivityForResult(fullScreenImageIntent, FullScreenGalleryActivity.REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Data is null when the full-screen screen finishes without a result intent.
        if (requestCode == FullScreenGalleryActivity.REQUEST_CODE && data != null && data.getExtras() != null)
            setCurrentItemForGallery(data.getExtras().getInt(FullScreenGalleryActivity.KEY_SELECTED_ITEM, 0));
    }

    public boolean isGalleryActive() {
        return mViewIsActive;
    }

    /**
     * True when the last loading phase lasted 500 ms or more: 499 gives false, 500 gives true.
     * Before the first stopLoading, mIdleTime is 0, so the result is false.
     */
    public boolean wasIdleForTooLong() {
        return mIdleTime >= 500;
    }
}
