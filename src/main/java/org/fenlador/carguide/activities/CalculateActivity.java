package org.fenlador.carguide.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.fragments.CalculatorFragment;
import org.fenlador.carguide.activities.fragments.LeaseCalculatorFragment;
import org.fenlador.carguide.activities.fragments.LoanCalculatorFragment;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.SiteCatalystHelper;
import org.fenlador.carguide.objects.SavedCalculation;
import org.fenlador.carguide.utils.CarActivitiesUtils;
import org.fenlador.carguide.utils.CarUtils;
import org.fenlador.carguide.views.CalculatorInputTypes;
import org.fenlador.carguide.views.CarsFontTextView;
import org.fenlador.carguide.views.CarsTabPageIndicator;
import org.fenlador.carguide.views.CarsViewPager;

/**
 * The loan and lease calculators on two tabs, with the monthly and total payment of the shown one
 * and the button that saves it. The tab positions are the calculators' caller ids and calculation
 * types: 0 loan, 1 lease.
 */
public class CalculateActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * The calculator to show, and the one that takes the intent's saved calculation or trim.
     */
    public static final String KEY_DEFAULT_CALCULATOR = CarConstants.PACKAGE_NAME + ".default_calculator";

    /**
     * Request code for the save dialog that onClick starts.
     */
    private static final int REQUEST_CODE_SAVE_CALCULATION = 1;

    private CarsViewPager mViewPager;
    private CarsTabPageIndicator mTabPageIndicator;
    private CarsFontTextView mInputIndicator;
    private CarsFontTextView mMonthlyText;
    private CarsFontTextView mTotalText;

    /**
     * The calculators' fragments by caller id, as they report their views.
     */
    private final SparseArray<CalculatorFragment> mFragments = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mMenuEnabled = true;
        mHomeAsUpEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculate);
        setActionBarTitle(R.string.nav_calculators);

        // The fragments read the indicator when they make their views, so it is found first.
        mInputIndicator = (CarsFontTextView) findViewById(R.id.text_calculator_input_indicator);
        mMonthlyText = (CarsFontTextView) findViewById(R.id.text_calculator_monthly);
        mTotalText = (CarsFontTextView) findViewById(R.id.text_calculator_total);
        findViewById(R.id.button_calculator_save).setOnClickListener(this);

        mViewPager = (CarsViewPager) findViewById(R.id.pager_calculators);
        mTabPageIndicator = (CarsTabPageIndicator) findViewById(R.id.pager_tabs_calculators);
        // Only a fresh start selects the intent's tab. A restored activity keeps the page the
        // pager saved.
        setupCalculators(savedInstanceState == null);
    }

    /**
     * A new pager adapter makes new fragments, which take the current intent.
     */
    private void setupCalculators(boolean selectDefault) {
        mViewPager.setAdapter(new CalculatorsAdapter(this, getFragmentManager()));
        mTabPageIndicator.setViewPager(mViewPager);
        // setViewPager ignores the pager it already has, so a new adapter needs its tabs rebuilt.
        mTabPageIndicator.notifyDataSetChanged();
        mTabPageIndicator.setOnPageChangeListener(this);
        if (selectDefault) {
            mTabPageIndicator.setCurrentItem(getDefaultCalculator(getIntent()));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A saved calculation or a trim replaces both calculators; a bare intent keeps what was
        // typed.
        if (intent.hasExtra(CalculatorFragment.KEY_SAVED_CALCULATION) || intent.hasExtra(CalculatorFragment.KEY_MI_TRIM)) {
            // The intent is replaced before the adapter is rebuilt, so the new fragments read it
            // through getIntentForCalculator. The old fragments' entries are dropped so that none
            // of them is used before the new ones report.
            setIntent(intent);
            mFragments.clear();
            setupCalculators(true);
        } else if (intent.hasExtra(KEY_DEFAULT_CALCULATOR)) {
            // A bare intent only switches the tab and keeps the current intent and inputs.
            mTabPageIndicator.setCurrentItem(getDefaultCalculator(intent));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tracks whichever tab is shown at start, not only the default.
        trackCalculatorViewed(mViewPager.getCurrentItem());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Inputs restored after a restart do not recalculate by themselves.
        updateCurrentCalculation();
    }

    private int getDefaultCalculator(Intent intent) {
        // Without the extra the loan calculator is the default (TYPE_CALCULATION_LOAN), so a bare
        // intent goes to loan.
        return intent.getIntExtra(KEY_DEFAULT_CALCULATOR, SavedCalculation.TYPE_CALCULATION_LOAN);
    }

    public CarsFontTextView getInputIndicator() {
        return mInputIndicator;
    }

    /**
     * @return the intent for the calculator it names, null for the other one
     */
    public Intent getIntentForCalculator(int callerId) {
        // Example: with the extra set to 1, the lease calculator (caller id 1) gets the intent and
        // the loan calculator (0) gets null. A bare onNewIntent does not call setIntent, so the
        // older intent is still the one used.
        return getDefaultCalculator(getIntent()) == callerId ? getIntent() : null;
    }

    public void updatedCalculationsFromFragment(CalculatorFragment fragment, int callerId) {
        mFragments.put(callerId, fragment);
        // Only the shown calculator writes the totals. A report from the other tab is only
        // recorded.
        if (callerId == mViewPager.getCurrentItem()) {
            updateCurrentCalculation();
        }
    }

    public void updateCalculate(String monthly, String total) {
        mMonthlyText.setText(monthly);
        mTotalText.setText(total);
    }

    public void showToolTipDialog(CalculatorInputTypes type) {
        type.getDialog(this).show();
    }

    private CalculatorFragment getCurrentCalculator() {
        return mFragments.get(mViewPager.getCurrentItem());
    }

    private void updateCurrentCalculation() {
        CalculatorFragment fragment = getCurrentCalculator();
        if (fragment != null) {
            // Does nothing until the shown calculator has reported itself.
            new CalculatorInputTypes.UpdateCalculationListener(fragment).invoke(null);
        }
    }

    private void trackCalculatorViewed(int position) {
        // Every position other than loan counts as lease.
        if (position == SavedCalculation.TYPE_CALCULATION_LOAN) {
            FlurryHelper.trackLoanCalculatorViewed();
            SiteCatalystHelper.trackLoanCalculatorViewed();
        } else {
            FlurryHelper.trackLeaseCalculatorViewed();
            SiteCatalystHelper.trackLeaseCalculatorViewed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.button_calculator_save) {
            return;
        }
        CalculatorFragment fragment = getCurrentCalculator();
        // Nothing to save until the shown calculator has reported itself.
        if (fragment == null) {
            return;
        }
        CarUtils.hideSoftwareKeyboard(this);
        CarActivitiesUtils.goSaveCalculationDialogActivityForResult(this, fragment.saveCalculation(),
                REQUEST_CODE_SAVE_CALCULATION);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // After a tab change the totals show the new calculator's numbers.
        updateCurrentCalculation();
        trackCalculatorViewed(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private static class CalculatorsAdapter extends FragmentStatePagerAdapter {

        private final Context mContext;

        CalculatorsAdapter(Context context, FragmentManager fragmentManager) {
            super(fragmentManager);
            mContext = context;
        }

        @Override
        public Fragment getItem(int position) {
            // The positions are the calculation types, so this order must agree with the
            // SavedCalculation constants.
            return position == SavedCalculation.TYPE_CALCULATION_LOAN ? new LoanCalculatorFragment()
                    : new LeaseCalculatorFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mContext.getString(position == SavedCalculation.TYPE_CALCULATION_LOAN ? R.string.header_loan
                    : R.string.header_lease);
        }
    }
}
