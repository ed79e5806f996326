/*
 * Builds a swipeable gallery of a model year's videos and images, with a text page indicator and
 * an optional body-type spinner. runLoaderTask, started from onActivityCreated, either reads the
 * response already held by the activity's gallery interface or starts the videos loader, whose
 * completion starts the images loader. Each path ends in initGallery, which builds the pager
 * adapter, releases the loading wait and reveals the view. mGalleryItems keeps videos first and
 * images after, and mVideosCount marks that boundary: the page listener hides the spinner on video
 * pages, and onItemSelected swaps only the images. Pending loaders are cancelled in onDestroyView.
 */
package org.fenlador.carguide.activities.fragments;

import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.BaseActivity;
import org.fenlador.carguide.adapters.GalleryAdapter;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.SiteCatalystHelper;
import org.fenlador.carguide.interfaces.ModelImageGalleryInterface;
import org.fenlador.carguide.newapi.async.NewApiGalleryImagesLoader;
import org.fenlador.carguide.newapi.async.NewApiGalleryVideosLoader;
import org.fenlador.carguide.objects.GalleryItem;
import org.fenlador.carguide.utils.AsyncTaskExecutor;
import org.fenlador.carguide.utils.CarTypefaces;
import org.fenlador.carguide.views.CarsFontTextView;
import org.fenlador.carguide.views.CarsTextPagerIndicator;
import org.fenlador.carguide.views.ImageGalleryRelativeLayout;
import org.fenlador.carguide.views.VelocityViewPager;

public class ModelImageGalleryFragment extends AbstractModelImageGallery
        implements AdapterView.OnItemSelectedListener {

    public static final String TAG = "ModelImageGalleryFragment";
    private CarsTextPagerIndicator mPagerIndicator;
    private Spinner mBodyTypesSpinner;
    private VelocityViewPager mGallery;
    /**
     * Copied from the response in initGallery; toggleSpiner shows the spinner on image pages only
     * when this is true.
     */
    private boolean mHasBodyTypes;
    private SpinnerAdapter mSpinnerAdapter;
    private Drawable mDropDownIcon;
    /**
     * Leading video items followed by the images of the current body type; runLoaderTask replaces
     * it with a new list.
     */
    protected List<GalleryItem> mGalleryItems;
    protected AsyncTask<ModelImageGalleryInterface, Void, List<GalleryItem>> mImagesLoader;
    protected AsyncTask<ModelImageGalleryInterface, Void, List<GalleryItem>> mVideosLoader;
    private ModelImageGalleryInterface mMyInterface;
    /**
     * Number of leading video items, set by doVideos; pager positions at or above it are images.
     */
    int mVideosCount;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onViewCreated because it needs the activity, and by now
        // onViewCreated has already looked up the pager, indicator and spinner that it uses.
        runLoaderTask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_model_image_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareDropDownIcon();
        mGallery = (VelocityViewPager) view.findViewById(R.id.pager_gallery);
        mGallery.setIgnoreEndOfList(true);

        mPagerIndicator = (CarsTextPagerIndicator) view.findViewById(R.id.pager_indicator);
        mPagerIndicator.setOnPageChangeListener(mOnPageChangeListener);

        mBodyTypesSpinner = (Spinner) view.findViewById(R.id.spinner);

        // Stays hidden until initGallery has items to show.
        view.setVisibility(View.GONE);
    }

    private void prepareDropDownIcon() {
        mDropDownIcon = getResources().getDrawable(R.drawable.icn_arrow_down_black);
        // Mutating gives this drawable its own state, so the tint below does not recolor other
        // drawables loaded from the same resource.
        mDropDownIcon = mDropDownIcon.mutate();
        DrawableCompat.setTint(mDropDownIcon, getResources().getColor(R.color.white));
        int iconSize = getResources().getDimensionPixelSize(R.dimen.cars_spinner_dropdown_icon_size);
        // Bounds must be set because buildView attaches the icon with setCompoundDrawables, which
        // draws at the drawable's own bounds.
        mDropDownIcon.setBounds(0, 0, iconSize, iconSize);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled AsyncTask does not call onPostExecute, so the loaders' callbacks never touch
        // views that have been torn down.
        if (mImagesLoader != null)
            mImagesLoader.cancel(true);

        if (mVideosLoader != null)
            mVideosLoader.cancel(true);
        CarBuyerApplication.getImageLoader().stop();

    }

    private void runLoaderTask() {
        mMyInterface = getMyInterface();
        // Without an interface there is no data, so the view stays hidden and startLoading is
        // never called.
        if (mMyInterface == null)
            return;
        if (getView() != null)
            getView().setVisibility(View.GONE);

        // Each later path ends in initGallery, which calls stopLoading to end this wait.
        startLoading();

        mGalleryItems = new ArrayList<>();

        // With no response yet, the videos loader runs and the method returns; the loader's
        // onPostExecute starts the images loader itself, so the image branch below is skipped
        // here.
        if (mMyInterface.showVideos()) {
            if (mMyInterface.getNewModelYearResponse() == null) {
                mVideosLoader = getVideosLoader();
                AsyncTaskExecutor.executeTask(mVideosLoader, mMyInterface);
                return;
            } else if (mMyInterface.getNewModelYearResponse().hasVideos())
                doVideos(mMyInterface.getNewModelYearResponse().getVideoItems());
        }

        if (mMyInterface.showImages()) {
            // A null response can only reach this point when videos are not shown, because the
            // video branch above returns in that case.
            if (mMyInterface.getNewModelYearResponse() == null) {
                mImagesLoader = getImagesLoader();
                AsyncTaskExecutor.executeTask(mImagesLoader, mMyInterface);
                return;
            } else if (mMyInterface.getNewModelYearResponse().hasImages()) {
                if (mMyInterface.getNewModelYearResponse().hasBodyTypes()) {
                    List<String> bodyTypes = mMyInterface.getNewModelYearResponse().getBodyTypes();
                    mSpinnerAdapter = new BodyTypesSpinnerAdapter(bodyTypes);
                    mBodyTypesSpinner.setVisibility(View.VISIBLE);
                    // The drop-down width and offset setters exist only from API 16, the first
                    // level above ICE_CREAM_SANDWICH_MR1.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        mBodyTypesSpinner.setDropDownWidth(getResources().getDisplayMetrics().widthPixels);
                        mBodyTypesSpinner.setDropDownVerticalOffset(getResources().getDimensionPixelSize(R.dimen.cars_spinner_height));
                    }
                    mBodyTypesSpinner.setAdapter(mSpinnerAdapter);
                    mBodyTypesSpinner.setOnItemSelectedListener(this);
                    // With one body type there is nothing to choose, so the spinner is shown but
                    // disabled.
                    mBodyTypesSpinner.setEnabled(mMyInterface.getNewModelYearResponse().getBodyTypes().size() > 1);
                    // The first body type is shown first.
                    doImages(mMyInterface.getNewModelYearResponse().getImagesByBodyType((String) mSpinnerAdapter.getItem(0)));
                } else {
                    mBodyTypesSpinner.setVisibility(View.GONE);
                    // The first entry of getBodyTypes() is still used as the key, so that list
                    // must hold at least one entry even when hasBodyTypes() is false.
                    doImages(mMyInterface.getNewModelYearResponse().getImagesByBodyType(
                            mMyInterface.getNewModelYearResponse().getBodyTypes().get(0)));
                }
            } else {
                mBodyTypesSpinner.setVisibility(View.GONE);
            }
        }
        if (mVideosCount > 0) {
            // The gallery starts on a video, so the spinner stays hidden and the first onItemSelected call is skipped
            mFirstSpinnerAppearance = true;
            mBodyTypesSpinner.setVisibility(View.GONE);
        }
        // doImages has already called initGallery when it added images; this call covers the
        // videos-only and no-image cases.
        initGallery();
    }


    @Override
    ModelImageGalleryInterface getMyInterface() {
        if (getActivity() != null && getActivity() instanceof BaseActivity)
            return ((BaseActivity) getActivity()).getImageGalleryInterface();
        return null;
    }

    private void doVideos(List<GalleryItem> videoItems) {
        // A null or empty list leaves both the items and mVideosCount unchanged.
        if (videoItems != null && !videoItems.isEmpty()) {
            mGalleryItems.addAll(videoItems);
            mVideosCount = videoItems.size();
        }
    }

    /**
     * Keeps the run of leading video items and replaces everything after it, so the previous body
     * type's images are dropped: [v1, v2, a1, a2] with [b1] becomes [v1, v2, b1]. A null or empty
     * list leaves the gallery as it was.
     */
    private void doImages(List<GalleryItem> images) {
        if (images != null && !images.isEmpty()) {
            List<GalleryItem> videos = new ArrayList<>();
            for (GalleryItem g : mGalleryItems) {
                if (g.isVideo)
                    videos.add(g);
                else
                    break;
            }
            mGalleryItems.clear();
            mGalleryItems.addAll(videos);
            mGalleryItems.addAll(images);
            initGallery();
        }
    }

    @Override
    AsyncTask<ModelImageGalleryInterface, Void, List<GalleryItem>> getVideosLoader() {
        return new NewApiGalleryVideosLoader() {
            @Override
            protected void onPostExecute(List<GalleryItem> galleryItems) {
                super.onPostExecute(galleryItems);
                doVideos(galleryItems);
                // Videos have been added by now; the images loader then finishes the gallery,
                // otherwise it is built from the videos alone.
                if (mMyInterface.showImages()) {
                    mImagesLoader = getImagesLoader();
                    AsyncTaskExecutor.executeTask(mImagesLoader, mMyInterface);
                } else
                    initGallery();
            }
        };
    }

    @Override
    AsyncTask<ModelImageGalleryInterface, Void, List<GalleryItem>> getImagesLoader() {
        return new NewApiGalleryImagesLoader() {
            @Override
            protected void onPostExecute(List<GalleryItem> galleryItems) {
                super.onPostExecute(galleryItems);
                doImages(galleryItems);
                // Needed even when doImages added nothing, so that stopLoading runs and any videos
                // are still shown.
                initGallery();
            }
        };
    }


    @Override
    public void setCurrentItemForGallery(int imagePosition) {
        if (mGallery != null)
            mGallery.setCurrentItem(imagePosition);
    }

    protected void initGallery() {
        // The early exit still calls stopLoading so the loading wait is released; the view stays
        // hidden.
        if (mGalleryItems == null || mGalleryItems.isEmpty() || mMyInterface == null || mMyInterface.getNewModelYearResponse() == null) {
            stopLoading();
            return;
        }
        mHasBodyTypes = mMyInterface.getNewModelYearResponse().hasBodyTypes();


        // A new adapter over the same list is built on every call, so it always reflects the
        // latest contents of mGalleryItems.
        GalleryAdapter galleryAdapter = new GalleryAdapter(getFragmentManager(),
                mGalleryItems);
        galleryAdapter.addGalleryItemClickListener(this);
        mGallery.setAdapter(galleryAdapter);
        stopLoading();
        // The indicator is bound again after the adapter changes so that its page count matches.
        mPagerIndicator.setViewPager(mGallery);

        // Only the first reveal animates; later rebuilds find the view already visible.
        if (getView() != null && getView().getVisibility() != View.VISIBLE) {
            getView().setVisibility(View.VISIBLE);
            getView().requestLayout();
            if (getView() instanceof ImageGalleryRelativeLayout && wasIdleForTooLong()) {
                ((ImageGalleryRelativeLayout) getView()).addListener(new ImageGalleryRelativeLayout.Listener() {
                    @Override
                    public void onChange(int width, int height) {
                        // The parent is moved up by the reported height and slides back to 0 over
                        // 200 ms; the listener removes itself so the animation plays only once.
                        if (getView() != null && getView().getParent() != null) {
                            if (getView().getParent() instanceof View) {
                                ((View) getView().getParent()).setTranslationY(-height);
                                ((View) getView().getParent()).animate().translationY(0).setDuration(200).start();
                            }
                            ((ImageGalleryRelativeLayout) getView()).removeListener(this);
                        }
                    }
                });
            }
        }
    }

    private boolean mFirstSpinnerAppearance;


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Consumes the single selection event marked by runLoaderTask when the gallery starts on a
        // video.
        if (mFirstSpinnerAppearance) {
            mFirstSpinnerAppearance = false;
            return;
        }
        int currentImageIndex = mGallery.getCurrentItem();
        doImages(mMyInterface.getNewModelYearResponse().getImagesByBodyType((String) mSpinnerAdapter.getItem(position)));
        // On an image page the pager jumps to the first image of the new body type; on a video
        // page it stays put. With 2 videos, page 4 becomes 2 and page 1 stays 1.
        mGallery.setCurrentItem(currentImageIndex >= mVideosCount ? mVideosCount : currentImageIndex);

        if (mVideosCount <= 0)
            mPagerIndicator.requestLayout();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Fixed list of body type labels; observer registration is a no-op because the list never
     * changes after construction.
     */
    private class BodyTypesSpinnerAdapter implements SpinnerAdapter {
        private List<String> mBodyTypes;

        BodyTypesSpinnerAdapter(List<String> bodyTypes) {
            mBodyTypes = bodyTypes;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = buildDropDownView(position, parent);
            }
            CarsFontTextView text = ((CarsFontTextView) convertView.findViewById(R.id.text));
            text.setText((String) getItem(position));

            // The currently selected body type is drawn in bold.
            if (mBodyTypesSpinner.getSelectedItemPosition() == position) {
                text.setCustomTypeface(CarTypefaces.getTypefaceByAssetsPath(parent.getContext(), R.string.path_typeface_roboto_bold));
            } else {
                text.setCustomTypeface(CarTypefaces.getTypefaceByAssetsPath(parent.getContext(), R.string.path_typeface_roboto_regular));
            }

            View spinnerArrow = convertView.findViewById(R.id.image_spinner_arrow);
            if (spinnerArrow != null)
                spinnerArrow.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

            View frameShadow = convertView.findViewById(R.id.frame_shadow);
            if (frameShadow != null)
                frameShadow.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

            return convertView;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        private CarsFontTextView buildView(int position, ViewGroup parent) {
            CarsFontTextView tv = (CarsFontTextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_item, parent, false);
            // The arrow icon is attached only when there is more than one body type, matching the
            // spinner's enabled state.
            tv.setCompoundDrawables(null, null, getCount() > 1 ? mDropDownIcon : null, null);
            return tv;
        }

        @Override
        public int getCount() {
            return mBodyTypes != null ? mBodyTypes.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mBodyTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, which is why hasStableIds returns false.
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = buildView(position, parent);

            convertView.setBackgroundResource(android.R.color.transparent);

            TextView textView = (TextView) convertView;
            textView.setText((String) getItem(position));

            // Resizes the spinner to its selected label: UNSPECIFIED specs ignore their size, so
            // the view measures to its own content, and the parent's width becomes that width plus
            // its horizontal padding.
            if (position == mBodyTypesSpinner.getSelectedItemPosition()) {
                convertView.measure(View.MeasureSpec.makeMeasureSpec(convertView.getMeasuredWidth(), View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(convertView.getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED));

                ViewGroup.LayoutParams lp = parent.getLayoutParams();
                lp.width = convertView.getMeasuredWidth() + parent.getPaddingLeft() + parent.getPaddingRight();
                parent.setLayoutParams(lp);
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Items of this type are never kept by the AdapterView's recycler.
            return Adapter.IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return mBodyTypes == null || mBodyTypes.isEmpty();
        }

        private View buildDropDownView(int position, ViewGroup parent) {
            // The drop-down list behind the rows is also made transparent.
            parent.setBackgroundResource(android.R.color.transparent);
            return LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.spinner_drop_down_item, parent, false);
        }
    }


    private VelocityViewPager.OnPageChangeListener mOnPageChangeListener = new VelocityViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Also called while dragging, so the spinner changes visibility as soon as the
            // left-hand page crosses the video/image boundary.
            toggleSpiner(position);
        }

        @Override
        public void onPageSelected(int position) {
            toggleSpiner(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Counts a swipe once, when the pager starts settling after a drag or fling.
            if (state == ViewPager.SCROLL_STATE_SETTLING) {
                FlurryHelper.trackImageCarouselSwipe();
                SiteCatalystHelper.trackImageCarouselSwipe();
            }
        }

        private void toggleSpiner(int position) {
            // Image pages show the spinner only when the model has body types; video pages always
            // hide it.
            if (position >= mVideosCount) {
                if (mHasBodyTypes && mBodyTypesSpinner != null && mBodyTypesSpinner.getVisibility() != View.VISIBLE) {
                    mBodyTypesSpinner.setVisibility(View.VISIBLE);
                }
            } else {
                if (mBodyTypesSpinner != null && mBodyTypesSpinner.getVisibility() != View.GONE) {
                    mBodyTypesSpinner.setVisibility(View.GONE);
                }
            }
        }
    };

}
