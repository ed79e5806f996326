/*
 * Shows a chrome make, model and trim picker by placing one MakesModelsListFragment in the content
 * area. The fragment is of type CHROME when a chrome model came in the intent extras, and of type
 * CHROME_MAKES otherwise. Each incoming intent, at creation or through onNewIntent, first reads
 * the started-from value and sets the action bar, then rebuilds the fragment from a cleared back
 * stack. When a trim is picked, startMILandingPage opens the landing screen. If the flow began in
 * a loan or lease calculator, the activity waits for that screen's result, passes any
 * non-cancelled result back to its own caller and finishes.
 */
package org.fenlador.carguide.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import java.util.Random;

import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.fragments.MakesModelsListFragment;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.SiteCatalystHelper;
import org.fenlador.carguide.interfaces.BaseFragmentListActivity;
import org.fenlador.carguide.newapi.models.NewChromeModel;
import org.fenlador.carguide.newapi.models.NewChromeTrim;
import org.fenlador.carguide.utils.CarActivitiesUtils;

public class MakesModelsChromeTrimsActivity extends BaseActivity implements BaseFragmentListActivity {

    public static final String TAG = "MakesModelsChromeTrimsActivity";
    public static final String KEY_CHROME_MODEL = CarConstants.PACKAGE_NAME + "." + TAG + ".chrome_model";

    /**
     * Seeding Random with a fixed value gives the same code on every run. nextInt(9099) yields 0
     * to 9098, so the code lies between 100 and 9198.
     */
    public static final int REQUEST_CODE_STARTED_FROM_CALCULATOR = new Random(13568879).nextInt(9099)+100;

    /**
     * Defaults to NAVIGATION, but toggleMenuBackButton overwrites it with whatever the extras
     * hold, which is null when the key is absent. For that reason getStartedFrom falls back to
     * NAVIGATION.
     */
    private MILandingActivity.StartedFrom mStartedFrom = MILandingActivity.StartedFrom.NAVIGATION;

    private NewChromeModel mNewChromeModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_makes_models);

        // This must run before runFirstFragment, because runFirstFragment copies mStartedFrom into
        // the fragment arguments.
        toggleMenuBackButton(getIntent().getExtras());

        runFirstFragment(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        toggleMenuBackButton(intent.getExtras());

        // Pops one entry for each entry counted at the start, so the new first fragment is not
        // left above screens from the previous flow.
        for (int i = getFragmentManager().getBackStackEntryCount(); i > 0; i--) {
            getFragmentManager().popBackStack();
        }

        runFirstFragment(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryHelper.trackMIWorkflow(mStartedFrom);
        SiteCatalystHelper.trackMiWorkflow(mStartedFrom);
    }

    /**
     * Commit fragment to screen
     * @param fragment fragment to be committed
     */
    @Override
    public void commitFragment(Fragment fragment, boolean addToBackStack) {
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.animator.right_slide_in, R.animator.right_slide_out, R.animator.left_slide_in, R.animator.left_slide_out);
        // The tag is always the MAKES type name and the back stack name is the list fragment's
        // TAG, whatever fragment type is committed.
        transaction.replace(R.id.content, fragment, MakesModelsListFragment.Type.MAKES.name());
        if (addToBackStack) transaction.addToBackStack(MakesModelsListFragment.TAG);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open navigation menu, then pops a stacked fragment, and
        // finishes the activity only when neither happened.
        if (closeNavMenuIfOpened()) return;
        if (getFragmentManager().popBackStackImmediate()) return;

        super.onBackPressed();
    }

    /**
     * Returns {@link org.fenlador.carguide.activities.MILandingActivity.StartedFrom} reference
     * @return mStartedFrom or NAVIGATION
     */
    public MILandingActivity.StartedFrom getStartedFrom() {
        return mStartedFrom != null ? mStartedFrom : MILandingActivity.StartedFrom.NAVIGATION;
    }

    // PRIVATE

    /**
     * Runs first fragment
     * @param intent source {@link android.content.Intent}
     */
    private void runFirstFragment(Intent intent) {
        final Bundle args = intent.getExtras();
        if (args != null) {
            // With no extras the previous chrome model is kept. With extras that lack the key, it
            // becomes null and the makes list is shown.
            mNewChromeModel = (NewChromeModel) args.getSerializable(KEY_CHROME_MODEL);
        }

        final Fragment makesModelsListFragment = new MakesModelsListFragment();
        final Bundle bundle = new Bundle();
        // For example, a model passed in the extras gives a CHROME list of that model's trims.
        // Without one, the user starts from the CHROME_MAKES list.
        if (mNewChromeModel != null) {
            bundle.putSerializable(MakesModelsListFragment.KEY_TYPE, MakesModelsListFragment.Type.CHROME);
            bundle.putSerializable(MakesModelsListFragment.KEY_CHROME_MODEL, mNewChromeModel);
        } else {
            bundle.putSerializable(MakesModelsListFragment.KEY_TYPE, MakesModelsListFragment.Type.CHROME_MAKES);
        }
        bundle.putSerializable(MILandingActivity.KEY_STARTED_FROM, mStartedFrom);
        makesModelsListFragment.setArguments(bundle);
        commitFragment(makesModelsListFragment, false);
    }

    /**
     * Toggles menu back button depending on {@link org.fenlador.carguide.activities.MILandingActivity.StartedFrom}
     * @param bundle input arguments
     */
    private void toggleMenuBackButton(Bundle bundle) {
        if (bundle != null) {
            mStartedFrom = (MILandingActivity.StartedFrom) bundle.getSerializable(MILandingActivity.KEY_STARTED_FROM);

            final boolean isStartedFromCalculator = mStartedFrom == MILandingActivity.StartedFrom.LEASE_CALCULATOR
            || mStartedFrom == MILandingActivity.StartedFrom.LOAN_CALCULATOR;
            // Starting from either calculator shows the up arrow and disables the menu; any other
            // value does the reverse. With null extras the flags keep their current values, but
            // the action bar is still rebuilt.
            mHomeAsUpEnabled = isStartedFromCalculator;
            mMenuEnabled = !isStartedFromCalculator;
        }
        setupAbar();
    }

    /**
     * Starts MILandingPage depending from which screen you came
     * @param chromeTrim chrome trim to be used to fetch details
     */
    public void startMILandingPage(NewChromeTrim chromeTrim) {
        final MILandingActivity.StartedFrom startedFrom = getStartedFrom();
        // Only the calculator flows use a request code, so onActivityResult can hand the landing
        // screen's result back toward the calculator.
        switch (startedFrom) {
            case LOAN_CALCULATOR:
            case LEASE_CALCULATOR:
                startActivityForResult(CarActivitiesUtils.getMILandingActivityIntent(this, chromeTrim, startedFrom),
                        REQUEST_CODE_STARTED_FROM_CALCULATOR);
                break;
            default:
                CarActivitiesUtils.goMILandingActivity(this, chromeTrim, startedFrom);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED is forwarded unchanged and this picker closes. A
        // cancel leaves the user on the picker.
        if (resultCode != RESULT_CANCELED) {
            setResult(resultCode, data);
            finish();
        }
    }
}
