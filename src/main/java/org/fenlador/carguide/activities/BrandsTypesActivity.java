package org.fenlador.carguide.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.fragments.MakesModelsListFragment;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.SiteCatalystHelper;
import org.fenlador.carguide.utils.CarTypefaces;
import org.fenlador.carguide.views.CarsTabPageIndicator;
import org.fenlador.carguide.views.CarsViewPager;

/**
 * Start of the ratings: the makes and the body types on two tabs. A make opens its models
 * (ModelsByBrandActivity), a body type the models of that type (MakesModelsActivity); the list
 * fragment's clicks do both.
 */
public class BrandsTypesActivity extends BaseActivity {

    /**
     * The extra CarActivitiesUtils.goBrandsTypesActivity(activity, true) sends.
     */
    public static final String KEY_SHOW_DIALOG = CarConstants.PACKAGE_NAME + ".show_dialog";

    /**
     * Tab positions as the adapter and the page listener use them. FragmentAdapter.getCount
     * returns 2, so only these two positions exist.
     */
    private static final int TAB_POSITION_MAKES = 0;
    private static final int TAB_POSITION_BODY_TYPES = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so they already hold when the base class's onCreate runs. The
        // other activities here do the same.
        mMenuEnabled = true;
        mHomeAsUpEnabled = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_brands_types);
        setActionBarTitle(R.string.title_makes_activty);

        CarsViewPager viewPager = (CarsViewPager) findViewById(R.id.pager_brands_types);
        CarsTabPageIndicator tabPageIndicator = (CarsTabPageIndicator) findViewById(R.id.pager_tabs_brands_types);
        viewPager.setAdapter(new FragmentAdapter(this, getFragmentManager()));
        tabPageIndicator.setViewPager(viewPager);
        // The indicator takes the pager's page listener, so the tab change is heard here.
        tabPageIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the body types tab is tracked on selection. The makes tab, shown first,
                // sends nothing here.
                if (position == TAB_POSITION_BODY_TYPES) {
                    FlurryHelper.trackCarTypesListViewed();
                    SiteCatalystHelper.trackCarTypesListViewed();
                }
            }
        });

        // Runs after setViewPager, once the indicator has its tabs from the adapter. A position
        // that gives no TextView keeps its own typeface.
        for (int i = 0; i < tabPageIndicator.getTabsCount(); i++) {
            TextView tab = tabPageIndicator.getTabAsTextViewAt(i);
            if (tab != null) {
                tab.setTypeface(CarTypefaces.getTypefaceByAssetsPath(this, R.string.path_typeface_roboto_medium));
            }
        }
    }

    private static class FragmentAdapter extends FragmentStatePagerAdapter {

        private Context mContext;

        public FragmentAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        @Override
        public Fragment getItem(int position) {
            // The list type goes into the arguments, so a fragment the manager recreates keeps it.
            // Position 0 gives MAKES; any other position gives BODY.
            Fragment fragment = new MakesModelsListFragment();
            Bundle args = new Bundle();
            args.putSerializable(MakesModelsListFragment.KEY_TYPE, position == TAB_POSITION_MAKES
                    ? MakesModelsListFragment.Type.MAKES : MakesModelsListFragment.Type.BODY);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mContext.getString(position == TAB_POSITION_MAKES ? R.string.tab_makes_list : R.string.tab_body_types_list);
        }

        @Override
        public int getCount() {
            // Must match the two tab positions above.
            return 2;
        }
    }
}
