/*
 * Shows a swipeable pager of video items for a used model, built from the gallery interface that
 * the host BaseActivity supplies. onViewCreated binds the pager and its text indicator, hides the
 * root view and calls runLoaderTask. runLoaderTask either reuses video items already held in the
 * interface's model-year response, or runs an AsyncTask that narrows model-year videos to the cars
 * of the current generation. Both paths copy the items into mGalleryItems as
 * ArchivedVideoGalleryItem and end in initGallery, which attaches the adapter, stops the loading
 * state and reveals the view only when at least one item exists.
 */
package org.fenlador.carguide.activities.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.BaseActivity;
import org.fenlador.carguide.adapters.GalleryAdapter;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.SiteCatalystHelper;
import org.fenlador.carguide.interfaces.ModelImageGalleryInterface;
import org.fenlador.carguide.newapi.async.NewApiGalleryVideosLoader;
import org.fenlador.carguide.newapi.helpers.HttpHelper;
import org.fenlador.carguide.newapi.models.Car;
import org.fenlador.carguide.newapi.models.ModelYearResponse;
import org.fenlador.carguide.newapi.utils.Utils;
import org.fenlador.carguide.objects.ArchivedVideoGalleryItem;
import org.fenlador.carguide.objects.GalleryItem;
import org.fenlador.carguide.utils.AsyncTaskExecutor;
import org.fenlador.carguide.views.CarsTextPagerIndicator;
import org.fenlador.carguide.views.ImageGalleryRelativeLayout;
import org.fenlador.carguide.views.VelocityViewPager;

public class UsedModelVideoGalleryFragment extends AbstractModelImageGallery {
    public final static String TAG = ModelImageGalleryFragment.class.getSimpleName();

    private VelocityViewPager mGallery;
    private CarsTextPagerIndicator mPagerIndicator;

    private ModelImageGalleryInterface mMyInterface;

    /**
     * Filled only by doVideos and read by initGallery. runLoaderTask replaces it with a new empty
     * list before each load, so it never carries items over from a previous run.
     */
    protected List<GalleryItem> mGalleryItems;

    private VelocityViewPager.OnPageChangeListener mOnPageChangeListener = new VelocityViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // A swipe is tracked once per fling, in the settling state, not on every drag frame.
            if (state == VelocityViewPager.SCROLL_STATE_SETTLING) {
                FlurryHelper.trackImageCarouselSwipe();
                SiteCatalystHelper.trackImageCarouselSwipe();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_used_model_video_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mGallery = (VelocityViewPager) view.findViewById(R.id.used_video_pager_gallery);
        mGallery.setIgnoreEndOfList(true);
        mPagerIndicator = (CarsTextPagerIndicator) view.findViewById(R.id.used_video_pager_indicator);
        // The indicator, not the pager, gets the page-change listener. The pager is handed to the
        // indicator later, in initGallery, once it has an adapter.
        mPagerIndicator.setOnPageChangeListener(mOnPageChangeListener);

        // The root stays hidden until initGallery finds at least one item, so an empty or failed
        // load shows no blank gallery.
        view.setVisibility(View.GONE);

        runLoaderTask();

    }

    @Override
    public void setCurrentItemForGallery(int position) {
    }

    /**
     * Does nothing when the activity is not a BaseActivity or supplies no interface: the view
     * stays hidden and loading never starts. When the interface turns videos off, initGallery runs
     * on an empty list and so only stops loading.
     */
    private void runLoaderTask() {
        mMyInterface = getMyInterface();

        if (mMyInterface != null) {
            if (getView() != null) {
                getView().setVisibility(View.GONE);
            }

            startLoading();

            mGalleryItems = new ArrayList<GalleryItem>();

            if (mMyInterface.showVideos()) {
                // A null response means model-year data has not been fetched yet, so the
                // background loader fetches and filters it. Otherwise the held video items are
                // used at once on this thread.
                if (mMyInterface.getNewModelYearResponse() == null) {
                    AsyncTaskExecutor.executeTask(getVideosLoader(), mMyInterface);
                } else {
                    if (mMyInterface.getNewModelYearResponse().hasVideos()) {
                        doVideos(mMyInterface.getNewModelYearResponse().getVideoItems());

                    }

                    initGallery();
                }
            } else {
                initGallery();
            }
        }
    }


    /**
     * Appends rather than replaces. Each source item's isVideo, imageUrl, video and videoPosition
     * are copied into a new ArchivedVideoGalleryItem, and a null or empty list adds nothing.
     */
    private void doVideos(List<GalleryItem> videos) {
        if (videos != null && !videos.isEmpty()) {
            for (GalleryItem item : videos) {
                ArchivedVideoGalleryItem archivedVideoGalleryItem = new ArchivedVideoGalleryItem();
                archivedVideoGalleryItem.isVideo = item.isVideo;
                archivedVideoGalleryItem.imageUrl = item.imageUrl;
                archivedVideoGalleryItem.video = item.video;
                archivedVideoGalleryItem.videoPosition = item.videoPosition;
                mGalleryItems.add(archivedVideoGalleryItem);
            }
        }
    }


    @Override
    AsyncTask<ModelImageGalleryInterface, Void, List<GalleryItem>> getVideosLoader() {
        // doInBackground first takes the model-year video items from the parent loader. It then
        // fetches each current-generation model year by ID and gathers every car ID from it. For
        // example, years 10 and 11 holding cars 1, 2 and 3 give carsIds [1, 2, 3], and
        // Utils.pickVideoGalleryItemsByCarsIds then picks from the model-year items by those IDs.
        return new NewApiGalleryVideosLoader() {
            @Override
            protected List<GalleryItem> doInBackground(ModelImageGalleryInterface... params) {
                ModelImageGalleryInterface myInterface = params[0];
                List<GalleryItem> modelYearVideoItems = super.doInBackground(params);
                List<GalleryItem> usedVideoItems = new ArrayList<GalleryItem>();

                // With no interface, or if cancelled before or during the loop, the empty list is
                // returned. A model year whose response, model year or car list is null adds no
                // IDs.
                if (!isCancelled() && myInterface != null) {
                    List<Integer> carsIds = new ArrayList<Integer>();
                    for (Integer modelYearId : myInterface.getCurrentGenerationModelYearsIds()) {
                        if (isCancelled()) {
                            return usedVideoItems;
                        }

                        // The request blocks this background thread, so model years are fetched
                        // one after another, with one network call per ID.
                        ModelYearResponse modelYearResponse = HttpHelper.getModelYearByIdResponseRequest(modelYearId).executeRequest();

                        if (modelYearResponse != null && modelYearResponse.getModelYear() != null && modelYearResponse.getModelYear().getCars() != null) {
                            for (Car car : modelYearResponse.getModelYear().getCars()) {
                                carsIds.add(car.getCarId());
                            }
                        }

                    }

                    usedVideoItems = Utils.pickVideoGalleryItemsByCarsIds(modelYearVideoItems, carsIds);
                }

                return usedVideoItems;
            }

            // Runs on the UI thread and finishes the same way as the direct path: it copies the
            // items into mGalleryItems and then calls initGallery.
            @Override
            protected void onPostExecute(List<GalleryItem> galleryItems) {
                super.onPostExecute(galleryItems);
                doVideos(galleryItems);
                initGallery();
            }
        };
    }


    /**
     * The adapter is set before setViewPager, so the indicator reads a pager that already has
     * pages; this fragment is registered as the item click listener. The visibility check means a
     * view that is already visible is not laid out again or animated twice.
     */
    protected void initGallery() {
        if (mGalleryItems != null && !mGalleryItems.isEmpty()) {
            GalleryAdapter galleryAdapter = new GalleryAdapter(getFragmentManager(), mGalleryItems);
            galleryAdapter.addGalleryItemClickListener(this);
            mGallery.setAdapter(galleryAdapter);

            stopLoading();

            mPagerIndicator.setViewPager(mGallery);

            if (getView() != null && getView().getVisibility() != View.VISIBLE) {
                getView().setVisibility(View.VISIBLE);
                getView().requestLayout();

                if (getView() instanceof ImageGalleryRelativeLayout) {
                    // After a long idle the parent slides in from -height to 0 over 200 ms; the
                    // listener removes itself so this runs once.
                    if (wasIdleForTooLong()) {
                        ((ImageGalleryRelativeLayout) getView()).addListener(new ImageGalleryRelativeLayout.Listener() {
                            @Override
                            public void onChange(int width, int height) {
                                if (getView() == null || getView().getParent() == null) {
                                    return;
                                }

                                if (getView().getParent() instanceof View) {
                                    ((View) getView().getParent()).setTranslationY(-height);
                                    ((View) getView().getParent()).animate().translationY(0).setDuration(200).start();
                                }

                                ((ImageGalleryRelativeLayout) getView()).removeListener(this);
                            }
                        });
                    }
                }
            }
        } else {
            stopLoading();
        }
    }

    @Override
    ModelImageGalleryInterface getMyInterface() {
        return getActivity() != null && getActivity() instanceof BaseActivity ?
                ((BaseActivity) getActivity()).getImageGalleryInterface(
                        this) : null;
    }

    /**
     * Returns no image loader; this fragment fills its gallery from video items alone.
     */
    @Override
    AsyncTask<ModelImageGalleryInterface, Void, List<GalleryItem>> getImagesLoader() {
        return null;
    }

    @Override
    public int getSectionHeaderStringResourceId() {
        return R.string.section_header_archived_road_tests;
    }
}
