package org.fenlador.carguide.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Toast;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.SharedPreferencesHelper;
import org.fenlador.carguide.helpers.SiteCatalystHelper;
import org.fenlador.carguide.objects.SavedCalculation;
import org.fenlador.carguide.utils.CarActivitiesUtils;
import org.fenlador.carguide.utils.CarUtils;
import org.fenlador.carguide.views.CarsFontButton;
import org.fenlador.carguide.views.CarsFontEditText;
import org.fenlador.carguide.views.CarsFontTextView;

/**
 * This activity provides UI for saving calculation as an object and naming it. <br>
 * Saves (including overwrites) saved calculation in SharedPreferences by triggering SharedPreferencesHelper <br>
 * If saved calculation with the same name already exists, shows warning message and prevents from saving <br>
 */
public class SaveCalculationActivity extends Activity implements View.OnClickListener, TextWatcher,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Marks that no frame position has been recorded yet, so the first layout never counts as a
     * keyboard hide.
     */
    private static final int LAST_VISIBLE_DISPLAY_FRAME_HEIGHT_INIT = -1;

    public static final String KEY_SAVED_CALCULATION = CarConstants.PACKAGE_NAME
            + ".savedCalculation";

    private CarsFontTextView mWarningMessage;
    private CarsFontEditText mEditCalculationName;
    private CarsFontButton mSaveButton;
    private CarsFontButton mCancelButton;

    private SavedCalculation mSavedCalculation;

    //used for keyboard height calculation
    private int mLastFrameHeight = LAST_VISIBLE_DISPLAY_FRAME_HEIGHT_INIT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_save_calculation);

        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (getIntent().getExtras() != null) {
            mSavedCalculation = (SavedCalculation) getIntent().getSerializableExtra(
                    KEY_SAVED_CALCULATION);
        }

        if (mSavedCalculation == null) {
            Toast.makeText(this, "Unable to retrieve calculation data", Toast.LENGTH_SHORT).show();

            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        prepareViews();
    }

    /**
     * Prepares layout views
     */
    private void prepareViews() {
        mWarningMessage = (CarsFontTextView) findViewById(R.id.text_warning);
        mEditCalculationName = (CarsFontEditText) findViewById(R.id.edit_calculation_name);
        mEditCalculationName.addTextChangedListener(this);
        mSaveButton = (CarsFontButton) findViewById(R.id.button_save);
        mCancelButton = (CarsFontButton) findViewById(R.id.button_cancel);

        mSaveButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        // Disabled until the name field has a name
        mSaveButton.setEnabled(false);

        // A new calculation (id 0) or an unnamed one gets a default name from the selected car's
        // make and model.
        if(mSavedCalculation.getId() == 0l || mSavedCalculation.getName() == null) {
            if(mSavedCalculation.getSelectedCar() != null) {
                mEditCalculationName.setText(String.format("%s %s", mSavedCalculation.getSelectedCar().make, mSavedCalculation.getSelectedCar().model));
            }
        } else {
            mEditCalculationName.setText(mSavedCalculation.getName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resuming cancels the teardown begun in onPause; an outdated instance restarts from the
        // splash screen.
        CarConstants.stopDeInitProcedure();

        if(CarConstants.isInstanceIsOutdated()) {
            CarActivitiesUtils.startSplashScreen(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        CarConstants.startDeInitProcedure();
    }

    @Override
    protected void onStart() {
        super.onStart();

        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The older listener removal method is needed before Jelly Bean, where the newer name is
        // unavailable.
        if(CarBuyerApplication.isPreJellyBean()) {
            getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    private void toggleWarning(boolean toggle) {
        mWarningMessage.setVisibility(toggle ? View.VISIBLE : View.INVISIBLE);
        mSaveButton.setEnabled(!toggle && !mSavedCalculation.getName().isEmpty());
        toggleEditError(toggle);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void toggleEditError(boolean toggle) {
        Resources resources = CarBuyerApplication.getContext().getResources();
        Drawable background;

        if(toggle) {
            background = resources.getDrawable(R.drawable.ic_edit_text_background_error);
        } else {
            background = resources.getDrawable(R.drawable.ic_edit_text_background);
        }

        if(CarBuyerApplication.isPreJellyBean()) {
            mEditCalculationName.setBackgroundDrawable(background);
        } else {
            mEditCalculationName.setBackground(background);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_save:
                saveCalculation();
                break;
            case R.id.button_cancel:
                CarUtils.hideSoftwareKeyboard(this);
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * This method shows warning message if saved calculation with the same name
     * already exists.
     * <br> on successful save calculation is stored in SharedPreferences
     * saves calculation in SharedPreferences
     */
    private void saveCalculation() {
        long prevSavedId = mSavedCalculation.getId();
        // The id is the hash of the name, so a changed name means a new id; a different name with
        // an equal hash would count as the same calculation.
        if(prevSavedId != mSavedCalculation.getName().hashCode()) {
            mSavedCalculation.setId(mSavedCalculation.getName().hashCode()); //set new id if name changed

            //check if new name is overwriting other saved calculation ID
            if(SharedPreferencesHelper.getInstance().isSavedCalculationExist(mSavedCalculation)) {
                toggleWarning(true);

                // Restoring the id keeps the later comparison and the analytics decision based on
                // the original id.
                mSavedCalculation.setId(prevSavedId); //revert id back if name is overwriting
                return;
            }
        }

        //Call to Preferences helper to save this calculation object
        if (SharedPreferencesHelper.getInstance().saveCalculation(mSavedCalculation)) {
            trackSaveEvent(prevSavedId);

            setResult(RESULT_OK);
            finish();
        } else {
            // Restored so a retry compares against the original id again.
            mSavedCalculation.setId(prevSavedId);

            CarUtils.hideSoftwareKeyboard(this);
            Toast.makeText(this, "Failed to save calculation", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This method reports proper event to analytics
     */
    private void trackSaveEvent(long previousId) {
        // Id 0 means the calculation had never been saved before.
        if (previousId == 0) {   //new calculation
            FlurryHelper.trackNewCalculationSaved(mSavedCalculation.getName());
            SiteCatalystHelper.trackNewCalculationSaved(mSavedCalculation.getName());
        } else if (previousId == mSavedCalculation.getName().hashCode()) {  //no rename (update)
            FlurryHelper.trackCalculationUpdated(mSavedCalculation.getName());
            SiteCatalystHelper.trackCalculationUpdated(mSavedCalculation.getName());
        } else {  //name has been changed
            FlurryHelper.trackCalculationRenamed(mSavedCalculation.getName());
            SiteCatalystHelper.trackCalculationRenamed(mSavedCalculation.getName());
        }
    }

    /**
     * TextWatcher interface listener method
     * Used to disable save/overwrite button when calculation name is empty and update
     * button text when calculation name changes correspondingly
     * @param editable Editable object to provide current text with
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // The name is stored trimmed, so a name of only spaces counts as empty and disables
        // saving.
        mSavedCalculation.setName(editable.toString().trim());

        if(!mSavedCalculation.getName().isEmpty() && !mSaveButton.isEnabled()) {
            mSaveButton.setEnabled(true);
        } else if (mSavedCalculation.getName().isEmpty()) {
            mSaveButton.setEnabled(false);
        }

        // Any edit clears the duplicate-name warning and re-enables the save button for a name
        // that is not empty.
        if(mWarningMessage.getVisibility() == View.VISIBLE) {
            toggleWarning(false);
        }

        // Matching the stored id means the same name as the existing save, so the action is an
        // overwrite.
        if(mSavedCalculation.getId() != 0l
                && mSavedCalculation.getName().hashCode() == mSavedCalculation.getId()) {
            mSaveButton.setText(getString(R.string.button_overwrite));
        } else {
            mSaveButton.setText(getString(R.string.button_save));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Listener that detects when keyboard hides on screen to clear edit text focus
     * and to get out of processed edit field
     */
    @Override
    public void onGlobalLayout() {
        int[] screenLocation = new int[]{0, 0};
        getWindow().getDecorView().getLocationOnScreen(screenLocation);
        // Only the window's vertical screen position is tracked; a rise above KEYBOARD_HEIGHT_DIFF
        // between layouts is taken as the keyboard closing.
        int currentFrameHeight = screenLocation[1];

        if((mLastFrameHeight != LAST_VISIBLE_DISPLAY_FRAME_HEIGHT_INIT)
                && (currentFrameHeight - mLastFrameHeight > CarConstants.KEYBOARD_HEIGHT_DIFF)) { //keyboard's just hid
            mEditCalculationName.clearFocus();
        }

        mLastFrameHeight = currentFrameHeight;
    }

    @Override
    public void finish() {
        super.finish();

        // Applied after super.finish so the fade replaces the default close transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
