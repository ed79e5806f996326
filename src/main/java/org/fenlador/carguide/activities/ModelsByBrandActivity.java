/*
 * Loads every model of one brand in the background and shows them on two tabs, one for new cars
 * and one for used cars. The brand arrives as a serialized intent extra; without it the screen
 * closes at once. The load runs on a ModelsLoader task. When it ends, either the registered
 * ModelsLoadingInterface listeners get the result or, if none were ever registered, the pager and
 * its tab indicator are built from it. The haveNewCars and haveUsedCars flags are set by the
 * background scan and then decide which tabs are enabled, which tab opens first and what each page
 * holds.
 */
package org.fenlador.carguide.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.fragments.MakesModelsListFragment;
import org.fenlador.carguide.helpers.CarHttpRequest;
import org.fenlador.carguide.helpers.ResponseEntity;
import org.fenlador.carguide.interfaces.ModelsLoadingInterface;
import org.fenlador.carguide.interfaces.ModelsLoadingStarter;
import org.fenlador.carguide.newapi.helpers.HttpHelper;
import org.fenlador.carguide.newapi.models.ModelItem;
import org.fenlador.carguide.newapi.utils.Utils;
import org.fenlador.carguide.objects.BaseItem;
import org.fenlador.carguide.utils.AsyncTaskExecutor;
import org.fenlador.carguide.utils.CarTypefaces;
import org.fenlador.carguide.views.CarsTabPageIndicator;
import org.fenlador.carguide.views.CarsViewPager;

/**
 * Also serves as the ModelsLoadingStarter for listeners, which can restart the load through
 * startLoading.
 */
public class ModelsByBrandActivity extends BaseLoginCheckActivity implements ModelsLoadingStarter {

    private static final String TAG = "org.fenlador.carguide.activities.ModelsByBrandActivity";
    public static final String KEY_BASE_ITEM = CarConstants.PACKAGE_NAME + ".base_item";

    private static final int TAB_POSITION_NEW_CARS = 0;
    private static final int TAB_POSITION_USED_CARS = 1;

    private CarsViewPager mViewPager;
    private CarsTabPageIndicator mTabPageIndicator;
    private BaseItem mBaseItem;
    private ModelsLoader mModelsLoader;
    private View mProgressView;

    private List<ModelsLoadingInterface> mModelsLoadingInterfaces;

    /**
     * Set to true by the background scan when at least one model has a newer or older model-year
     * item; nothing in this class clears them.
     */
    private boolean haveNewCars, haveUsedCars;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_models_by_brand);

        // A missing extra gives null, and the screen closes before any view is looked up or any
        // load starts.
        mBaseItem = (BaseItem) getIntent().getSerializableExtra(KEY_BASE_ITEM);

        if (mBaseItem == null) {
            finish();
            return;
        }

        setActionBarTitle(mBaseItem.getName());


        mViewPager = (CarsViewPager) findViewById(R.id.pager_adapter_models_by_brand);
        mTabPageIndicator = (CarsTabPageIndicator) findViewById(R.id.pager_tabs_models_by_brand);
        mProgressView = findViewById(R.id.progress_view);


        startLoader();
    }


    /**
     * Cancels any running load first, so only the newest task can deliver a result.
     */
    private void startLoader() {
        if (mModelsLoader != null) {
            mModelsLoader.cancel(true);
        }
        mModelsLoader = new ModelsLoader();
        AsyncTaskExecutor.executeTask(mModelsLoader);
    }


    /**
     * Method setups viewpager adapter to handle sliding fragments; And TabPageIndicator to slide,
     * and know which text is selected
     */

    private void setupViews(ResponseEntity<List<ModelItem>> all_models_response) {
        // Builds both pages from the same response; the adapter picks by the flags which list, if
        // any, each page gets.
        mViewPager.setAdapter(new FragmentAdapter(this, getFragmentManager(), mBaseItem, all_models_response));
        mTabPageIndicator.setViewPager(mViewPager);

        for (int i = 0; i < mTabPageIndicator.getTabsCount(); i++) {
            TextView tab = mTabPageIndicator.getTabAsTextViewAt(i);
            if (tab != null) {
                tab.setTypeface(CarTypefaces.getTypefaceByAssetsPath(this, R.string.path_typeface_roboto_medium));

                // Tabs whose data is missing stay visible but are disabled, so they cannot be
                // picked.
                if (i == TAB_POSITION_NEW_CARS && !haveNewCars) {
                    tab.setEnabled(false);
                }

                if (i == TAB_POSITION_USED_CARS && !haveUsedCars) {
                    tab.setEnabled(false);
                }
            }
        }

        // Opens on new cars when there are any, otherwise on used cars. If there are only used
        // cars, tab 0 is disabled, the pager starts on tab 1 and paging is off. If neither kind
        // exists, both tabs are disabled and tab 1 is shown.
        mTabPageIndicator.setCurrentItem(haveNewCars ? TAB_POSITION_NEW_CARS : TAB_POSITION_USED_CARS);

        /**
         * Disabling sliding on pager, if we have only New or Used cars chaptures;
         */
        mViewPager.setPagingEnabled(haveNewCars && haveUsedCars);
    }


    /**
     * Removing and then adding moves a listener already in the list to the end, so each listener
     * is kept once. The list is created on first use. From then on, a non-null list makes
     * ModelsLoader skip its own animations and view setup.
     */
    public synchronized ModelsLoadingStarter registerModelsLoadingInterface(ModelsLoadingInterface mli) {
        if (mModelsLoadingInterfaces == null) {
            mModelsLoadingInterfaces = new ArrayList<ModelsLoadingInterface>();
        }
        if (mModelsLoadingInterfaces.contains(mli)) {
            mModelsLoadingInterfaces.remove(mli);
        }

        mModelsLoadingInterfaces.add(mli);

        return this;
    }

    @Override
    public synchronized void startLoading() {
        startLoader();
    }

    /**
     * A null listener or an empty registry is ignored.
     */
    @Override
    public void unregisterListener(ModelsLoadingInterface mli) {
        if (mModelsLoadingInterfaces != null && mli != null) {
            mModelsLoadingInterfaces.remove(mli);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling the task also runs onCancelled, which stops the HTTP request if it has been
        // created.
        if (mModelsLoader != null) {
            mModelsLoader.cancel(true);
            mModelsLoader = null;
        }

        if (mModelsLoadingInterfaces != null) {
            mModelsLoadingInterfaces.clear();
            mModelsLoadingInterfaces = null;
        }
    }

    private class FragmentAdapter extends FragmentStatePagerAdapter {

        private Context mContext;

        private BaseItem mBaseItem;
        private ResponseEntity<List<ModelItem>> mResponseEntity;

        public FragmentAdapter(Context context, FragmentManager fm,
                               BaseItem baseItem, ResponseEntity<List<ModelItem>> all_models_response) {
            super(fm);
            this.mContext = context;
            this.mBaseItem = baseItem;
            this.mResponseEntity = all_models_response;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = new MakesModelsListFragment();
            Bundle args = new Bundle();

            // A page gets a models list only if its kind of car exists. Otherwise it gets a plain
            // Fragment with empty arguments.
            if (position == TAB_POSITION_NEW_CARS && haveNewCars) {
                args.putSerializable(MakesModelsListFragment.KEY_TYPE, MakesModelsListFragment.Type.MODELS);
                args.putSerializable(MakesModelsListFragment.KEY_BASE_ITEM, mBaseItem);
                args.putSerializable(MakesModelsListFragment.KEY_ALL_MODELS, mResponseEntity);

            } else if (position == TAB_POSITION_USED_CARS && haveUsedCars) {
                args.putSerializable(MakesModelsListFragment.KEY_TYPE, MakesModelsListFragment.Type.USED_MODELS_BY_BRAND);
                args.putSerializable(MakesModelsListFragment.KEY_BASE_ITEM, mBaseItem);
                args.putSerializable(MakesModelsListFragment.KEY_ALL_MODELS, mResponseEntity);

            } else {
                fragment = new Fragment();
            }

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than the new-cars tab gets the used-cars title.
            return mContext.getString(position == TAB_POSITION_NEW_CARS ? R.string.tab_new_cars_list : R.string.tab_used_cars_list);
        }

        @Override
        public int getCount() {
            // Always two pages, even when one of them holds an empty Fragment.
            return 2;
        }
    }


    /**
     * Fetches all models of the brand and sets the two availability flags off the main thread,
     * then hands the result to listeners or to setupViews.
     */
    private class ModelsLoader extends AsyncTask<Void, Void, ResponseEntity<List<ModelItem>>> {

        /**
         * Kept as a field so onCancelled can reach the request made in doInBackground.
         */
        private CarHttpRequest<ResponseEntity<List<ModelItem>>> mRequest;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // When listeners are registered, the views are left as they are and only the data is
            // delivered.
            if (mModelsLoadingInterfaces != null) {
                return;
            }

            Utils.animateViewAlphaAppearance(mTabPageIndicator, 1f, 0f);
            Utils.animateViewAlphaAppearance(mViewPager, 1f, 0f);
            Utils.animateViewAlphaAppearance(mProgressView, 0f, 1f);
        }

        @Override
        protected ResponseEntity<List<ModelItem>> doInBackground(Void... voids) {

            // A null request skips the call, and null is returned as the result.
            mRequest = HttpHelper.getAllModelsByMakeRequest((int) mBaseItem.getId(), false);

            ResponseEntity<List<ModelItem>> all_models_response = null;

            if (mRequest != null) {
                all_models_response = mRequest.executeRequest();
            }


            // A null response or a response with a null body leaves both flags unchanged.
            if (all_models_response != null && !all_models_response.isNullBody()) {
                /**
                 * Checking if we have at least one model with older/newer year on this Brand
                 * if yes ->  set fragment appreance
                 */
                for (ModelItem model : all_models_response.getBody()) {
                    if (model != null) {
                        if (model.getNewerModelYearItem() != null) {
                            haveNewCars = true;
                        }

                        if (model.getOldModelYearItem() != null) {
                            haveUsedCars = true;
                        }
                    }

                    // Stops scanning as soon as both kinds are found; a later model cannot change
                    // either flag.
                    if (haveNewCars && haveUsedCars) {
                        break;
                    }

                }
            }

            return all_models_response;
        }

        @Override
        protected void onPostExecute(ResponseEntity<List<ModelItem>> all_models_response) {
            super.onPostExecute(all_models_response);

            // Each non-null listener gets the result, which may be null, and setupViews is not
            // called in this case.
            if (mModelsLoadingInterfaces != null) {
                for (ModelsLoadingInterface mli : mModelsLoadingInterfaces) {
                    if (mli != null) {
                        mli.loadingFinished(all_models_response);
                    }
                }
                return;
            }

            // Fades the tabs and pager back in over 200 ms and hides the progress view, then
            // builds the pages.
            Utils.animateViewAlphaAppearance(mTabPageIndicator, 0f, 1f, 200);
            Utils.animateViewAlphaAppearance(mViewPager, 0f, 1f, 200);
            Utils.animateViewAlphaAppearance(mProgressView, 1f, 0f);

            setupViews(all_models_response);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            if (mRequest != null) {
                mRequest.cancelRequest();
            }
        }
    }


}
