/*
 * Abstract base for calculator screens that inflates one shared layout, reads the intent the
 * hosting CalculateActivity hands out for this subclass's caller id, and shows a "selected car"
 * panel filled either from a saved calculation or from a trim plus price. The selected car lives
 * in mSelectedCar: saveCarData rebuilds it from a trim, the image lookup callback later adds its
 * image link, and getSelectedCar exposes it. onViewCreated must run first, because the panel
 * methods work through mSelectedCarContainer. The fragment also watches the window's visible frame
 * to move focus when the keyboard closes, and it builds the input rows that subclasses add to
 * their content layout.
 */
package org.fenlador.carguide.activities.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.CalculateActivity;
import org.fenlador.carguide.async.LoadNewApiModelYearResponse;
import org.fenlador.carguide.interfaces.Calculator;
import org.fenlador.carguide.newapi.models.ModelYearResponse;
import org.fenlador.carguide.newapi.models.NewChromeTrim;
import org.fenlador.carguide.objects.SavedCalculation;
import org.fenlador.carguide.utils.AsyncTaskExecutor;
import org.fenlador.carguide.utils.CarTypefaces;
import org.fenlador.carguide.views.CalculatorInput;
import org.fenlador.carguide.views.CarsFontTextView;

public abstract class CalculatorFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {


    /**
     * Text pushed into mTextView by setText whenever that view exists.
     */
    String mText;
    CarsFontTextView mTextView;
    /**
     * Taken from CalculateActivity.getInputIndicator in onCreateView, so it stays null until a
     * view has been created while an activity was attached.
     */
    CarsFontTextView mEditIndicator;

    /**
     * Visible frame height seen by the previous onGlobalLayout pass. It starts at -1, so the first
     * pass only records a baseline. Reading the static constant before its declaration is legal,
     * because static finals are set before any instance field.
     */
    private int mLastFrameHeight = LAST_VISIBLE_DISPLAY_FRAME_HEIGHT_INIT;
    private static final int LAST_VISIBLE_DISPLAY_FRAME_HEIGHT_INIT = -1;

    /**
     * Intent extra keys read by toggleIntent. A saved calculation takes precedence, and the trim
     * and the price count only when both are present.
     */
    public static final String KEY_MI_TRIM = CarConstants.PACKAGE_NAME + ".calculator.mi_chrome_trim";
    public static final String KEY_MI_PRICE = CarConstants.PACKAGE_NAME + ".calculator.mi_selected_price";
    public static final String KEY_SAVED_CALCULATION = CarConstants.PACKAGE_NAME + ".calculator.saved_calculation";
    /**
     * Set only when the intent carries a saved calculation; a trim-only intent leaves it
     * untouched.
     */
    SavedCalculation mSavedCalculation;
    /**
     * Summary of the car on show, or null when none is selected. saveCarData replaces it, and
     * toggleSelectedCar sets it straight to the saved calculation's own object.
     */
    SavedCalculation.SelectedCar mSelectedCar;
    View mSelectedCarContainer;
    /**
     * Pending model-year lookup for the shown trim. It is cancelled when another trim replaces it,
     * when the selection is cleared and in onDestroy.
     */
    LoadNewApiModelYearResponse mLoader;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener goes on the activity's decor view, not on the fragment's view, so it sees
        // the whole window shrink or grow when the keyboard opens or closes. onDestroy removes it
        // again; a view created again does not add it twice.
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeGlobalOnLayoutListener is the older name of the call; removeOnGlobalLayoutListener
        // exists from Jelly Bean on, and @SuppressLint silences lint about using the newer call.
        if (CarBuyerApplication.isPreJellyBean()) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        // Cancels the lookup started by toggleSelectedCarWithTrim so its callback does not run
        // against a destroyed fragment.
        if (mLoader != null){
            mLoader.cancel(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be a CalculateActivity; when no activity is attached, mEditIndicator keeps
        // its previous value.
        if (getActivity() != null) {
            mEditIndicator = ((CalculateActivity) getActivity()).getInputIndicator();
        }
        return inflater.inflate(R.layout.fragment_calculator, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container is looked up before toggleIntent runs, because every panel method goes
        // through it.
        mSelectedCarContainer = view.findViewById(R.id.relative_selected_texts_main);
        // The activity picks the intent by getCallerID, so each subclass receives its own extras.
        toggleIntent(((CalculateActivity) getActivity()).getIntentForCalculator(getCallerID()));
    }

    /**
     * Shows the given trim as the selected car, starts its image lookup and records it in
     * mSelectedCar. A null trim hides the panel, cancels pending image work and clears
     * mSelectedCar. This does nothing
     * until the view exists.
     */
    public void toggleSelectedCarWithTrim(NewChromeTrim newChromeTrim) {
        if (mSelectedCarContainer == null) {
            return;
        }
        // imgSelected may be null; both branches guard the image-loader call, but the loader below
        // is handed the view whichever it is.
        ImageView imgSelected = (ImageView) mSelectedCarContainer.findViewById(R.id.image_selected_car_profile);
        if (newChromeTrim == null) {
            mSelectedCarContainer.setVisibility(View.GONE);
            if (imgSelected != null) {
                CarBuyerApplication.getImageLoader().cancelDisplayTask(imgSelected);
            }
            if (mLoader != null) {
                mLoader.cancel(true);
            }
            saveCarData(null);
        } else {
            mSelectedCarContainer.setVisibility(View.VISIBLE);
            fillSelectedCarView(newChromeTrim.getModelYear() + " " + newChromeTrim.getMakeName() + " " +
                    newChromeTrim.getModelName(), newChromeTrim.getName(), newChromeTrim.getBasePriceString(), newChromeTrim.getInvoicePriceString());
            // The previous lookup is cancelled before it is replaced, so a slower lookup for an
            // earlier trim cannot set the image link on the new car.
            if (mLoader != null) {
                mLoader.cancel(true);
            }
            // Besides what the base loader does with imgSelected, this subclass stores the default
            // image link in mSelectedCar. A saved calculation can then redisplay the image through
            // toggleSelectedCar without a lookup. The callback reads the field when it runs, so
            // saveCarData being called after the task starts still gives it the new car.
            mLoader = new LoadNewApiModelYearResponse(imgSelected) {
                @Override
                protected void onPostExecute(ModelYearResponse modelYearResponse) {
                    super.onPostExecute(modelYearResponse);
                    // With no response or no model year, imgLink stays null and toggleSelectedCar
                    // later skips the image.
                    if (modelYearResponse != null && modelYearResponse.getModelYear() != null) {
                        mSelectedCar.imgLink = modelYearResponse.getModelYear().getDefaultImageLinkForCurrentScreenDPWidth();
                    }
                }
            };
            AsyncTaskExecutor.executeTask(mLoader, newChromeTrim);

            saveCarData(newChromeTrim);
        }
    }

    /**
     * Picks the panel content from the intent. Extras holding a saved calculation restore it.
     * Otherwise both a trim and a price of 0 or more are needed: a price of 25000 writes "25000"
     * into the price input and then shows the trim. Extras holding neither leave the panel
     * unchanged, while a null intent or one without extras hides the panel and clears the car.
     */
    protected void toggleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            SavedCalculation savedCalculation = (SavedCalculation) intent.getSerializableExtra(KEY_SAVED_CALCULATION);
            if (savedCalculation != null) {
                mSavedCalculation = savedCalculation;
                toggleSelectedCar(savedCalculation);
            } else {
                NewChromeTrim newChromeTrim = (NewChromeTrim) intent.getSerializableExtra(KEY_MI_TRIM);
                // -1 is the default returned when the price extra is absent, so the check below
                // rejects a missing price but accepts 0.
                int selectedPrice = intent.getIntExtra(KEY_MI_PRICE, -1);
                if (newChromeTrim != null && selectedPrice > -1) {
                    getCalculator().getPriceInput().setValue(String.valueOf(selectedPrice));
                    toggleSelectedCarWithTrim(newChromeTrim);
                }
            }
        } else {
            toggleSelectedCarWithTrim(null);
        }
    }

    /**
     * Shows a car restored from a saved calculation, taking the already formatted strings from
     * SelectedCar rather than from a trim. A null car hides the panel. The image is shown only
     * when a non-empty link was stored, and any earlier display task on the view is cancelled
     * first so it cannot overwrite the new image.
     */
    protected void toggleSelectedCar(SavedCalculation savedCalculation) {
        mSelectedCar = savedCalculation.getSelectedCar();
        if (mSelectedCar == null) {
            toggleSelectedCarWithTrim(null);
        } else {
            fillSelectedCarView(mSelectedCar.year + " " + mSelectedCar.make + " " + mSelectedCar.model, mSelectedCar.trimName, mSelectedCar.msrp, mSelectedCar.invoice);
            ImageView imgSelected = (ImageView) mSelectedCarContainer.findViewById(R.id.image_selected_car_profile);
            if (imgSelected != null && mSelectedCar.imgLink != null && !mSelectedCar.imgLink.isEmpty()) {
                CarBuyerApplication.getImageLoader().cancelDisplayTask(imgSelected);
                CarBuyerApplication.getImageLoader().displayImage(mSelectedCar.imgLink, imgSelected);
            }
        }
    }

    /**
     * The four text views must exist in the container; msrp and invoice arrive as ready-made
     * strings and are shown as given.
     */
    protected void fillSelectedCarView(String modelName, String trimName, String msrp, String invoice) {
        CarsFontTextView txtSelectedModel = (CarsFontTextView) mSelectedCarContainer.findViewById(R.id.text_selected_make_model);
        CarsFontTextView txtSelectedTrim = (CarsFontTextView) mSelectedCarContainer.findViewById(R.id.text_selected_trim);
        CarsFontTextView txtSelectedMsrp = (CarsFontTextView) mSelectedCarContainer.findViewById(R.id.text_selected_msrp);
        CarsFontTextView txtSelectedInvoice = (CarsFontTextView) mSelectedCarContainer.findViewById(R.id.text_selected_invoice);

        txtSelectedModel.setText(modelName);
        txtSelectedTrim.setText(trimName);
        txtSelectedMsrp.setText(msrp);
        txtSelectedInvoice.setText(invoice);
    }

    /**
     * Rebuilds mSelectedCar from the trim, turning the model year into a string. imgLink is left
     * unset here; the lookup callback fills it later. A null trim clears the selection.
     */
    private void saveCarData(NewChromeTrim newChromeTrim) {
        if (newChromeTrim != null) {
            mSelectedCar = new SavedCalculation.SelectedCar();
            mSelectedCar.make = newChromeTrim.getMakeName();
            mSelectedCar.model = newChromeTrim.getModelName();
            mSelectedCar.trimName = newChromeTrim.getName();
            mSelectedCar.year = String.valueOf(newChromeTrim.getModelYear());
            mSelectedCar.invoice = newChromeTrim.getInvoicePriceString();
            mSelectedCar.msrp = newChromeTrim.getBasePriceString();
        } else {
            mSelectedCar = null;
        }
    }

    /**
     * Returns the field itself rather than a copy, and null when no car is selected.
     */
    public SavedCalculation.SelectedCar getSelectedCar() {
        return mSelectedCar;
    }

    /**
     * Id passed to CalculateActivity.getIntentForCalculator to choose the intent meant for this
     * calculator.
     */
    protected abstract int getCallerID();

    /**
     * Stores the text even when no text view exists yet, and returns this so calls can be chained.
     */
    public CalculatorFragment setText(String text) {
        mText = text;
        if (mTextView != null) mTextView.setText(mText);
        return this;
    }

    @Override
    public void onGlobalLayout() {

        // Global layout passes reach the decor view while the fragment has no activity or no view,
        // so those passes are skipped.
        if (getActivity() == null || getView() == null) {
            return;
        }

        Rect r = new Rect();
        View decorView = getActivity().getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(r);
        // The keyboard shrinks the visible frame. A rise larger than KEYBOARD_HEIGHT_DIFF since
        // the last pass counts as the keyboard closing: from 1000 to 1600 px is a rise of 600,
        // which counts when the threshold is below 600.
        int frameHeight = r.bottom - r.top;
        if (mLastFrameHeight != LAST_VISIBLE_DISPLAY_FRAME_HEIGHT_INIT) {
            if (frameHeight - mLastFrameHeight > CarConstants.KEYBOARD_HEIGHT_DIFF) {
                //Keyboard closed
                View view = getView().findViewById(R.id.linear_content);
                if (view != null) {
                    view.requestFocus();
                } else {
                    getView().clearFocus();
                }
            }
        }
        // The height is recorded on every pass, shrinks included, so each check compares against
        // the previous pass only.
        mLastFrameHeight = frameHeight;
    }

    public abstract SavedCalculation saveCalculation();

    /**
     * Must be usable by the time onViewCreated runs, because toggleIntent reaches the price input
     * through it.
     */
    public abstract Calculator getCalculator();

    /**
     * Builds a padded, full-width horizontal row without attaching it; the parent only supplies
     * the context. A weight sum of 2 lets two weight-1 children, such as the link from
     * getPriceCarLink, split the width equally.
     */
    protected LinearLayout buildEmptyRow(LinearLayout parent) {
        LinearLayout row = new LinearLayout(parent.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(params);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setWeightSum(2);
        int padding = CarBuyerApplication.getContext().getResources().getDimensionPixelSize((R
                .dimen.cars_calc_row_padding));
        row.setPadding(padding, padding, padding, padding);
        return row;
    }

    /**
     * Transparent wrapper that lets the "or" image sit over a row; like buildEmptyRow, it is not
     * added to the parent.
     */
    protected RelativeLayout buildEmptyRelativeRow(LinearLayout parent) {
        RelativeLayout layout = new RelativeLayout(parent.getContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setBackgroundResource(android.R.color.transparent);
        return layout;
    }

    /**
     * The image is centred in the relative row and added after the row, so it is drawn on top,
     * between the two columns.
     */
    protected ImageView prepareOrImage(RelativeLayout parent) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView image = new ImageView(parent.getContext());
        image.setLayoutParams(params);
        int topPadding = CarBuyerApplication.getContext().getResources().getDimensionPixelSize
                (R.dimen.cars_calc_or_top_padding);
        image.setPadding(0, topPadding, 0, 0);
        image.setImageResource(R.drawable.or_divider);
        return image;
    }

    /**
     * Link that takes half of a weight-sum-2 row (width 0, weight 1). setCompoundDrawables draws a
     * drawable with the bounds it already has, so bounds are set to the intrinsic size first. The
     * fixed id lets other code find the link.
     */
    protected CarsFontTextView getPriceCarLink(LinearLayout parent) {
        CarsFontTextView linkCarSelection = new CarsFontTextView(parent.getContext());
        linkCarSelection.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout
                .LayoutParams.MATCH_PARENT, 1f));
        linkCarSelection.setText("Select a car to price");
        linkCarSelection.setBackgroundResource(R.drawable.selector_trim_card);
        linkCarSelection.setTextColor(getResources().getColor(R.color.link_color));
        Drawable nextDrawable = getResources().getDrawable(R.drawable.ic_next);
        if (nextDrawable != null) {
            nextDrawable.setBounds(0, 0, nextDrawable.getIntrinsicWidth(), nextDrawable
                    .getIntrinsicHeight());
            linkCarSelection.setCompoundDrawables(null, null, nextDrawable, null);
        }
        linkCarSelection.setMaxLines(2);
        linkCarSelection.setCustomTypeface(CarTypefaces.getTypefaceByAssetsPath(CarBuyerApplication
                .getContext(), R.string.path_typeface_roboto_medium));
        linkCarSelection.setGravity(Gravity.CENTER);
        int leftmostPadding = CarBuyerApplication.getContext().getResources().getDimensionPixelSize(R.dimen.cars_calc_link_left_padding);
        int topMostPadding = CarBuyerApplication.getContext().getResources().getDimensionPixelSize(R.dimen.cars_calc_link_top_padding);
        linkCarSelection.setPadding(leftmostPadding, topMostPadding, 0, 0);
        linkCarSelection.setTextSize(14f);
        linkCarSelection.setId(R.id.link_calc_select_car);
        return linkCarSelection;
    }

    /**
     * Builds one row holding two inputs, each adding its own view. With the "or" flag set, the row
     * is wrapped in a relative layout with the divider image over its centre. The three-argument
     * constructor leaves the flag false.
     */
    protected class TwoColumnRow {
        private LinearLayout mContent;
        private CalculatorInput mLeft;
        private CalculatorInput mRight;
        private boolean mOrImage;

        public TwoColumnRow(LinearLayout content, CalculatorInput left, CalculatorInput right) {
            mContent = content;
            mLeft = left;
            mRight = right;
        }

        public TwoColumnRow(LinearLayout content, CalculatorInput left, CalculatorInput right,
                            boolean needsOrImage) {
            mContent = content;
            mLeft = left;
            mRight = right;
            mOrImage = needsOrImage;
        }

        /**
         * Each call creates and adds new views, so calling it twice adds two rows.
         */
        public void invoke() {
            LinearLayout row = buildEmptyRow(mContent);
            mLeft.buildView(row);
            mRight.buildView(row);
            if (mOrImage) {
                RelativeLayout relativeRow = buildEmptyRelativeRow(mContent);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                                .WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                // The row's linear layout params are replaced with relative ones, because its
                // parent becomes the RelativeLayout.
                row.setLayoutParams(params);
                relativeRow.addView(row);
                relativeRow.addView(prepareOrImage(relativeRow));
                mContent.addView(relativeRow);
            } else {
                mContent.addView(row);
            }
        }
    }

    protected class SingleColumnRow {
        private LinearLayout mContent;
        private CalculatorInput mLeft;

        public SingleColumnRow(LinearLayout content, CalculatorInput left) {
            mContent = content;
            mLeft = left;
        }

        /**
         * Adds one padded row in which a single input builds its view.
         */
        public void invoke() {
            LinearLayout row = buildEmptyRow(mContent);
            mLeft.buildView(row);
            mContent.addView(row);
        }
    }

    /**
     * First row of a calculator: the price input on the left, a "select a car" link on the right
     * and the "or" image centred over both. The inner row gets calc_first_row_id.
     */
    protected class SelectACarToPriceRow {
        private LinearLayout mContent;
        private CalculatorInput mPriceInput;
        private final View.OnClickListener mSelectCarClickListener;

        public SelectACarToPriceRow(LinearLayout content, CalculatorInput priceInput, View
                .OnClickListener selectCarClickListener) {
            mContent = content;
            mPriceInput = priceInput;
            mSelectCarClickListener = selectCarClickListener;
        }

        public void invoke() {
            RelativeLayout relativeRow = buildEmptyRelativeRow(mContent);
            LinearLayout linearRow = buildEmptyRow(mContent);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout
                    .LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            linearRow.setId(R.id.calc_first_row_id);
            linearRow.setLayoutParams(params);
            mPriceInput.buildView(linearRow);
            View selectionLink = getPriceCarLink(linearRow);
            selectionLink.setOnClickListener(mSelectCarClickListener);
            linearRow.addView(selectionLink);
            relativeRow.addView(linearRow);
            relativeRow.addView(prepareOrImage(relativeRow));
            mContent.addView(relativeRow);
        }
    }
}
