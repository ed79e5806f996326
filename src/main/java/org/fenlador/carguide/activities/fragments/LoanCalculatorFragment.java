/*
 * Drives the loan calculator screen: it adds input rows to the parent layout, loads a saved
 * calculation into them, and turns the current inputs into a SavedCalculation for saving and for
 * instance state. The car-picker row starts MakesModelsChromeTrimsActivity, its result goes
 * through toggleIntent, and a recalculation follows. LeaseCalculatorFragment overrides
 * addCalculatorsViews, getCalculator, fillInputs, retrieveInputs and getCallerID, so the lifecycle
 * methods here serve both screens.
 */
package org.fenlador.carguide.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Random;

import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.CalculateActivity;
import org.fenlador.carguide.activities.MILandingActivity;
import org.fenlador.carguide.activities.MakesModelsChromeTrimsActivity;
import org.fenlador.carguide.interfaces.Calculator;
import org.fenlador.carguide.objects.LoanCalculator;
import org.fenlador.carguide.objects.SavedCalculation;
import org.fenlador.carguide.views.CalculatorInputTypes;

public class LoanCalculatorFragment extends CalculatorFragment {

    /**
     * A fixed seed gives the same sequence on every run, so the request code below is the same on
     * each launch; nextInt(600) + 10 keeps it between 10 and 609.
     */
    private static final Random RANDOM = new Random(12344321);
    private static final int REQUEST_CODE_LOAN_SELECT_CAR = RANDOM.nextInt(600) + 10;
    /**
     * Bundle key for the serialized snapshot of inputs written in onSaveInstanceState.
     */
    private static final String KEY_STATE_TO_SAVE = "calculator_inputs_saved_state_values";

    private LoanCalculator mLoanCalculator;

    private View.OnClickListener mSelectCarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), MakesModelsChromeTrimsActivity.class);
            intent.putExtra(MILandingActivity.KEY_STARTED_FROM, MILandingActivity.StartedFrom.LOAN_CALCULATOR);
            startActivityForResult(intent, REQUEST_CODE_LOAN_SELECT_CAR);
        }
    };

    /**
     * The inputs exist only once addCalculatorsViews has run, so getCalculator returns null until
     * this method finishes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        addCalculatorsViews(view);

        return view;
    }

    /**
     * Runs after onCreateView, so the calculator exists when fillWithSavedCalculation writes into
     * it. The host is cast to CalculateActivity and told which calculator type produced the
     * values.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fillWithSavedCalculation();

        if (getActivity() != null) {
            ((CalculateActivity) getActivity()).updatedCalculationsFromFragment(this, getCallerID());
        }
    }

    protected void addCalculatorsViews(View view) {
        LinearLayout linearContent = (LinearLayout) view.findViewById(R.id.linear_content);

        mLoanCalculator = new LoanCalculator(this);

        new SelectACarToPriceRow(linearContent, mLoanCalculator.getPriceInput(), mSelectCarClickListener).invoke();
        new TwoColumnRow(linearContent, mLoanCalculator.getTermInput(), mLoanCalculator.getInterestInput()).invoke();
        new TwoColumnRow(linearContent, mLoanCalculator.getMoneyDownInput(), mLoanCalculator.getTradeInInput()).invoke();
        new TwoColumnRow(linearContent, mLoanCalculator.getSalesTaxInput(), mLoanCalculator.getAdditionalFeeInput()).invoke();
        new SingleColumnRow(linearContent, mLoanCalculator.setNotesTextIndicator(mEditIndicator)).invoke();
    }

    /**
     * Stores the whole input set as one SavedCalculation rather than per-view state, so the values
     * come back through fillInputs.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_STATE_TO_SAVE, retrieveInputs());
    }

    /**
     * Called after onViewCreated, so values from the bundle replace those just loaded from
     * mSavedCalculation; with no bundle or no stored snapshot the inputs are left alone.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_STATE_TO_SAVE) && savedInstanceState.getSerializable(KEY_STATE_TO_SAVE) != null)
            fillInputs((SavedCalculation) savedInstanceState.getSerializable(KEY_STATE_TO_SAVE));
    }

    /**
     * The request code is not checked. RESULT_OK with data goes to toggleIntent, and a
     * RuntimeException there clears the car and shows a toast; RESULT_OK with no data does the
     * same; any other result code leaves the selection as it was. In every case the update
     * listener is invoked with null to recompute payments.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                toggleIntent(data);
            } catch (RuntimeException e) {
                showFailedGetCarDataMessage();
            }
        } else if (resultCode == Activity.RESULT_OK) {
            showFailedGetCarDataMessage();
        }

        new CalculatorInputTypes.UpdateCalculationListener(this).invoke(null);
    }

    @Override
    public Calculator getCalculator() {
        return mLoanCalculator;
    }

    /**
     * For a new calculation this does nothing and leaves the inputs at their defaults.
     */
    protected void fillWithSavedCalculation() {

        if (mSavedCalculation == null) {
            return;
        }

        fillInputs(mSavedCalculation);
    }

    /**
     * Term is narrowed to int so the int overload formats it without a decimal part, e.g. 36 as
     * "36". Notes are set as stored, with no zero check.
     */
    protected void fillInputs(SavedCalculation savedCalculation) {
        LoanCalculator calculator = (LoanCalculator) getCalculator();
        calculator.getPriceInput().setValue(formatValueBeforeInput(savedCalculation.getPriceInput()));
        calculator.getTermInput().setValue(formatValueBeforeInput((int) savedCalculation.getTermInput()));
        calculator.getInterestInput().setValue(formatValueBeforeInput(savedCalculation.getInterestInput()));
        calculator.getMoneyDownInput().setValue(formatValueBeforeInput(savedCalculation.getMoneyDownInput()));
        calculator.getTradeInInput().setValue(formatValueBeforeInput(savedCalculation.getTradeInInput()));
        calculator.getSalesTaxInput().setValue(formatValueBeforeInput(savedCalculation.getSalesTaxInput()));
        calculator.getAdditionalFeeInput().setValue(formatValueBeforeInput(savedCalculation.getAdditionalFeeInput()));
        calculator.getNotesInput().setValue(savedCalculation.getNotesInput());
    }

    /**
     * Zero maps to an empty string so the field shows blank instead of "0.0"; other values use
     * Double.toString, e.g. 25000.0 becomes "25000.0".
     */
    protected String formatValueBeforeInput(double inputValue) {
        return inputValue != 0.0 ? String.valueOf(inputValue) : "";
    }

    protected String formatValueBeforeInput(int inputValue) {
        return inputValue != 0 ? String.valueOf(inputValue) : "";
    }

    /**
     * Keeps the id and name of the calculation being edited on the new snapshot; a new calculation
     * keeps whatever the builder sets.
     */
    @Override
    public SavedCalculation saveCalculation() {

        SavedCalculation savedCalculation = retrieveInputs();

        if (mSavedCalculation != null) {

            savedCalculation.setId(mSavedCalculation.getId());
            savedCalculation.setName(mSavedCalculation.getName());
        }

        return savedCalculation;
    }

    /**
     * Captures the computed monthly and total payments and the selected car along with the inputs;
     * serves both saving and onSaveInstanceState.
     */
    protected SavedCalculation retrieveInputs() {
        // The loan type marks a loan record, matching getCallerID.
        return new SavedCalculation.Builder()
                .setType(SavedCalculation.TYPE_CALCULATION_LOAN)
                .setPriceInput(mLoanCalculator.getPriceInput().inputValue())
                .setTermInput(mLoanCalculator.getTermInput().inputValue())
                .setInterestInput(mLoanCalculator.getInterestInput().inputValue())
                .setMoneyDownInput(mLoanCalculator.getMoneyDownInput().inputValue())
                .setTradeInInput(mLoanCalculator.getTradeInInput().inputValue())
                .setSalesTaxInput(mLoanCalculator.getSalesTaxInput().inputValue())
                .setAdditionalFeeInput(mLoanCalculator.getAdditionalFeeInput().inputValue())
                .setNotesInput(mLoanCalculator.getNotesInput().inputStringValue())
                .setMonthPaymentInput(mLoanCalculator.getMonthlyPaid())
                .setTotalPaymentInput(mLoanCalculator.getTotalPaid())
                .setSelectedCar(getSelectedCar())
                .build();
    }

    /**
     * Clears the selected car by passing null, then tells the user the price lookup failed.
     */
    private void showFailedGetCarDataMessage() {
        toggleSelectedCarWithTrim(null);
        Toast.makeText(getActivity(), "Failed to get price data", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int getCallerID() {
        return SavedCalculation.TYPE_CALCULATION_LOAN;
    }
}
