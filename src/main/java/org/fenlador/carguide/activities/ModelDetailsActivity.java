/*
 * Shows a car model in two tabs, new and used, from a ModelItem or CarByType passed in the extras,
 * and finishes at once when neither is present. With no newer model year and no CarByType, the
 * tabs are built straight away. Otherwise ModelYearLoader works in the background. It first
 * resolves a ModelItem from the CarByType when needed, then fetches the newer model year with its
 * images and videos, and onPostExecute stores the result and calls setupViews. setupViews picks
 * and disables tabs, and FragmentAdapter fills them from the shared fields mModelItem,
 * mNewApiModelYearResponse, mHasNewCars and mHasUsedCars. The activity also serves as the image
 * gallery interface, exposing the loaded model year data.
 */
package org.fenlador.carguide.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.fragments.MakesModelsListFragment;
import org.fenlador.carguide.activities.fragments.ModelDetailsMainFragment;
import org.fenlador.carguide.activities.fragments.UsedModelYearsSelectorFragment;
import org.fenlador.carguide.helpers.CarHttpRequest;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.SiteCatalystHelper;
import org.fenlador.carguide.interfaces.ModelImageGalleryInterface;
import org.fenlador.carguide.newapi.helpers.HttpHelper;
import org.fenlador.carguide.newapi.models.CarByType;
import org.fenlador.carguide.newapi.models.ImagesResponse;
import org.fenlador.carguide.newapi.models.ModelItem;
import org.fenlador.carguide.newapi.models.ModelYearResponse;
import org.fenlador.carguide.newapi.utils.Utils;
import org.fenlador.carguide.objects.Video;
import org.fenlador.carguide.utils.CarTypefaces;
import org.fenlador.carguide.views.CarsTabPageIndicator;
import org.fenlador.carguide.views.CarsViewPager;

public class ModelDetailsActivity extends BaseLoginCheckActivity implements ViewPager.OnPageChangeListener, ModelImageGalleryInterface {

    /**
     * New Cars tab position
     */
    public static final int TAB_POSITION_NEW_CARS  = 0;
    /**
     * Used Cars Tab position
     */
    public static final int TAB_POSITION_USED_CARS = 1;

    /**
     * Key to register ModelItem
     */
    public static final String KEY_MODEL_ITEM = CarConstants.PACKAGE_NAME + ".model_item";
    /**
     * Key to register - car by type
     */
    public static final String KEY_CAR_BY_TYPE_ITEM = CarConstants.PACKAGE_NAME + ".car_by_type";

    /**
     * Int extra naming the tab to open first; setupViews falls back to the new cars tab when it is
     * missing.
     */
    public static final String KEY_DEFAULT_FRAGMENT = CarConstants.PACKAGE_NAME + ".default_fragment";
    /**
     * Key to model year response
     */
    public static final String KEY_MODEL_YEAR_RESPONSE = CarConstants.PACKAGE_NAME + ".model_year_response";

    // model item
    private ModelItem        mModelItem;
    /**
     * Kept so onDestroy can cancel it, which in turn cancels its open HTTP requests.
     */
    private ModelYearLoader  mLoader;

    /**
     * Set only in onPostExecute. It is null when there is no newer model year, when the CarByType
     * lookup fails, or when the request returns nothing.
     */
    private ModelYearResponse mNewApiModelYearResponse;

    private CarsTabPageIndicator mTabPageIndicator;

    private CarsViewPager mViewPager;
    private View mProgressView;

    // if we have new or old car objects
    private boolean mHasNewCars, mHasUsedCars;

    private CarByType mCarByType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mMenuEnabled = true;
        mHomeAsUpEnabled = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_model_details);

        // get passed model item
        mModelItem = (ModelItem)getIntent().getExtras().getSerializable(KEY_MODEL_ITEM);
        mCarByType = (CarByType)getIntent().getExtras().getSerializable(KEY_CAR_BY_TYPE_ITEM);

        // Without either object there is nothing to title or load, so the activity closes before
        // touching any views.
        if (mModelItem == null && mCarByType == null) { finish(); return; }

        // On the CarByType path both has-flags stay false here; the loader fills them once the
        // ModelItem is fetched.
        if (mCarByType != null) {
            setActionBarTitle(mCarByType.getName());
        } else {
            setActionBarTitle(mModelItem.getMakeName() + " " + mModelItem.getName());

            // do we have new cars
            mHasNewCars = mModelItem.getNewerModelYearItem() != null;
            // do we have old cars
            mHasUsedCars = mModelItem.getOldModelYearItem() != null;


        }

        mViewPager = (CarsViewPager)findViewById(R.id.pager_adapter_new_used_model);
        mTabPageIndicator = (CarsTabPageIndicator)findViewById(R.id.pager_tabs_new_used_model);
        mProgressView = findViewById(R.id.progress_view);

        // Only a ModelItem with no newer model year gets here, so there is no request to make. The
        // views fade in, the progress view fades out and the tabs are built directly.
        if (!mHasNewCars && mCarByType == null) {
            Utils.animateViewAlphaAppearance(mTabPageIndicator, 0f, 1f, 200);
            Utils.animateViewAlphaAppearance(mViewPager, 0f, 1f, 200);
            Utils.animateViewAlphaAppearance(mProgressView, 1f, 0f);

            setupViews();

            return;
        }
        // start new car loader
        mLoader = new ModelYearLoader();
        mLoader.execute();
    }

    /**
     * Method used to setup views
     */
    private void setupViews() {
        // The requested tab may be replaced below when it has no content.
        int fragmentIndex = getIntent().getIntExtra(KEY_DEFAULT_FRAGMENT, ModelDetailsActivity.TAB_POSITION_NEW_CARS);
        // Shown when the new-cars tab was asked for, or the car-by-type lookup found no model, and
        // the data did not load; RESULT_ERROR is handed to the caller as the result code.
        if (mNewApiModelYearResponse == null && mHasNewCars && (fragmentIndex == ModelDetailsActivity.TAB_POSITION_NEW_CARS || mModelItem == null)) {
            mTabPageIndicator.setVisibility(View.GONE);
            setResult(MakesModelsListFragment.RESULT_ERROR);
            finish();
            Toast.makeText(this, "Cannot load model details", Toast.LENGTH_SHORT).show();
            return;
        }
        // The adapter reads the shared fields when it creates each page, so they must be final
        // before this point.
        mViewPager.setAdapter(new FragmentAdapter(this, getFragmentManager()));
        mTabPageIndicator.setViewPager(mViewPager);
        mTabPageIndicator.setOnPageChangeListener(this);

        // Each tab without content is disabled and the selection moves to the other tab. For
        // example, a request for tab 0 with no new cars selects tab 1. If both tabs lack content,
        // position 0 sets 1 and position 1 then sets 0, so tab 0 is selected.
        for (int position = 0; position < mTabPageIndicator.getTabsCount(); ++position) {
            final TextView textView;
            if ((textView = mTabPageIndicator.getTabAsTextViewAt(position)) != null) {
                textView.setTypeface(CarTypefaces.getTypefaceByAssetsPath(this, R.string.path_typeface_roboto_medium));
                if (position == TAB_POSITION_NEW_CARS && !mHasNewCars) {
                    textView.setEnabled(false);
                    fragmentIndex = TAB_POSITION_USED_CARS;
                } else if (position == TAB_POSITION_USED_CARS && !mHasUsedCars) {
                    textView.setEnabled(false);
                    fragmentIndex = TAB_POSITION_NEW_CARS;
                }
            }
        }

        mTabPageIndicator.setCurrentItem(fragmentIndex);
        // Swiping is allowed only when both tabs have content; otherwise the pager stays on the
        // chosen tab.
        mViewPager.setPagingEnabled(mHasNewCars && mHasUsedCars);

        // The new cars view is tracked here for the first display and in onPageSelected for later
        // tab changes.
        if (fragmentIndex == TAB_POSITION_NEW_CARS) {
            FlurryHelper.trackModelDetailsPage(String.format("%s %s", mModelItem.getMakeName(),
            mModelItem.getName()));
            SiteCatalystHelper.trackModelDetailsPageViewed(String.format("%s:%s", mModelItem.getMakeName(),
                    mModelItem.getName()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling triggers onCancelled, which aborts each request the loader has created.
        if (mLoader != null) mLoader.cancel(true);
    }

    @Override
    public void onPageSelected(int position) {
        if (position == TAB_POSITION_NEW_CARS) {
            FlurryHelper.trackModelDetailsPage(String.format("%s %s", mModelItem.getMakeName(),
                    mModelItem.getName()));
            SiteCatalystHelper.trackModelDetailsPageViewed(String.format("%s:%s", mModelItem.getMakeName(),
                    mModelItem.getName()));
        }
    }

    /**
     * Select tab by it's index
     * @param index tab index
     */
    public void selectTab(int index) {

        if (mTabPageIndicator == null) return;

        // Indices below 0 or past the tab count are ignored, and so is a call made before onCreate
        // found the indicator.
        if (index >= TAB_POSITION_NEW_CARS && index < mTabPageIndicator.getTabsCount()) mTabPageIndicator.setCurrentItem(index);
    }

    /**
     * Returns ModelItem
     * @return mModelItem or null
     */
    public ModelItem getModelItem() {
        return mModelItem;
    }

    /**
     * Inner loader used to fetch model details
     */
    private class ModelYearLoader extends AsyncTask<Void, Void, ModelYearResponse> {
        /**
         * Requests are held in fields so onCancelled can abort whichever ones were created before
         * cancellation.
         */
        private CarHttpRequest<ModelYearResponse> mModelYearRequest;
        private CarHttpRequest<ImagesResponse> mImagesResponseRequest;
        private CarHttpRequest<List<Video>> mVideosRequest;
        private CarHttpRequest<ModelItem> mModelItemCarHttpRequest;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Utils.animateViewAlphaAppearance(mTabPageIndicator, 1f, 0f);
            Utils.animateViewAlphaAppearance(mViewPager, 1f, 0f);
            Utils.animateViewAlphaAppearance(mProgressView, 0f, 1f);
        }

        @Override
        protected ModelYearResponse doInBackground(Void... params) {
            ModelYearResponse modelYearResponse = null;

            // On the CarByType path, a failed model lookup sets mHasNewCars and returns null.
            // setupViews then finds a null response with new cars flagged and no ModelItem, and
            // takes its error exit.
            if (mCarByType != null) {
                mModelItemCarHttpRequest = HttpHelper.getModelItemByCarByTypeRequest(mCarByType);
                mModelItem = mModelItemCarHttpRequest.executeRequest();
                if (mModelItem == null) {
                    mHasNewCars = true;
                    return null;
                }
                // do we have new cars
                mHasNewCars = mModelItem.getNewerModelYearItem() != null;
                // do we have old cars
                mHasUsedCars = mModelItem.getOldModelYearItem() != null;
            }

            // nothing to load when there is no new model year
            if (mModelItem.getNewerModelYearItem() == null) return null;

            mModelYearRequest = HttpHelper.getModelYearByIdResponseRequest(mModelItem.getNewerModelYearItem().getModelYearId());
            if (mModelYearRequest != null) modelYearResponse = mModelYearRequest.executeRequest();

            // Without a model year the images and videos are not fetched, and the response is
            // passed on as it is.
            if (modelYearResponse == null || modelYearResponse.getModelYear() == null) return modelYearResponse;

            mImagesResponseRequest = HttpHelper.getImagesByModelYearIdRequest(modelYearResponse.getModelYear().getModelYearId());
            // The cancellation checks skip only executing the requests; they are still created, so
            // onCancelled can abort them.
            if (!this.isCancelled()) modelYearResponse.setImages(mImagesResponseRequest.executeRequest());
            mVideosRequest = HttpHelper.getBrightcoveVideoByModelIdRequest((int)mModelItem.getId());
            if (!this.isCancelled()) modelYearResponse.setVideosList(mVideosRequest.executeRequest());

            return modelYearResponse;
        }

        @Override
        protected void onPostExecute(ModelYearResponse newApiModelYearResponse) {
            super.onPostExecute(newApiModelYearResponse);
            // Stored before setupViews so the adapter and the gallery methods see the loaded data.
            mNewApiModelYearResponse = newApiModelYearResponse;

            Utils.animateViewAlphaAppearance(mTabPageIndicator, 0f, 1f, 200);
            Utils.animateViewAlphaAppearance(mViewPager, 0f, 1f, 200);
            Utils.animateViewAlphaAppearance(mProgressView, 1f, 0f);

            // This may finish the activity with RESULT_ERROR instead of showing the tabs.
            setupViews();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mModelYearRequest != null) mModelYearRequest.cancelRequest();
            if (mImagesResponseRequest != null) mImagesResponseRequest.cancelRequest();
            if (mVideosRequest != null) mVideosRequest.cancelRequest();
            if (mModelItemCarHttpRequest != null) mModelItemCarHttpRequest.cancelRequest();
        }
    }

    /**
     * Inner usual fragments adapter used to display the new cars and used cars tabs
     */
    class FragmentAdapter extends FragmentStatePagerAdapter {

        private Context mContext;

        public FragmentAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            final Bundle args = new Bundle();
            switch (position) {
                case TAB_POSITION_NEW_CARS:
                    // A plain empty Fragment fills a tab that has no content; that tab's title is
                    // disabled in setupViews.
                    if (!mHasNewCars) {
                        return new Fragment();
                    }
                    fragment = new ModelDetailsMainFragment();
                    // The new cars page gets the whole loaded response, images and videos
                    // included.
                    args.putSerializable(KEY_MODEL_YEAR_RESPONSE, mNewApiModelYearResponse);
                    break;
                case TAB_POSITION_USED_CARS:
                    if (!mHasUsedCars) {
                        return new Fragment();
                    }
                    fragment = new UsedModelYearsSelectorFragment();
                    args.putSerializable(UsedModelYearsSelectorFragment.KEY_MODEL_ITEM, mModelItem);
                    break;
                default:
                    return new Fragment();
            }
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every position other than the new cars one gets the used cars title.
            return position == TAB_POSITION_NEW_CARS ? mContext.getString(R.string.tab_new_cars_list) :
                    mContext.getString(R.string.tab_used_cars_list);
        }

        @Override
        public int getCount() {
            // There are always two pages, even when one of them only holds a placeholder.
            return 2;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {    }

    @Override
    public void onPageScrollStateChanged(int state) {    }

    @Override
    public int getNewAPIModelYearId() {
        // Returns 0 until a response with a model year has loaded.
        return mNewApiModelYearResponse != null && mNewApiModelYearResponse.getModelYear() != null
                ? mNewApiModelYearResponse.getModelYear().getModelYearId() : 0;
    }

    @Override
    public List<Integer> getCurrentGenerationModelYearsIds() {
        // All model years of the ModelItem are preferred. Without them, the single loaded id is
        // used when positive; otherwise the list stays empty.
        final List<Integer> currentGenerationModelYearsIds = new ArrayList<>();
        if (mModelItem != null && mModelItem.getModelYears() != null) {
            for (ModelItem.ModelYearItem modelYearItem : mModelItem.getModelYears()) {
                currentGenerationModelYearsIds.add(modelYearItem.getModelYearId());
            }
        } else if (getNewAPIModelYearId() > 0) {
            currentGenerationModelYearsIds.add(getNewAPIModelYearId());
        }
        return currentGenerationModelYearsIds;
    }

    @Override
    public ModelYearResponse getNewModelYearResponse() {
        return mNewApiModelYearResponse;
    }

    @Override
    public boolean showImages() {
        return true;
    }

    @Override
    public boolean showVideos() {
        return true;
    }

    @Override
    public int getModelId() {
        return (int)mModelItem.getId();
    }

    @Override
    public ModelImageGalleryInterface getImageGalleryInterface() {
        return this;
    }
}
