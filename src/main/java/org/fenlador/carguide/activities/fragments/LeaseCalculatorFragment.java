/*
 * Runs the lease version of the calculator screen, reusing LoanCalculatorFragment's lifecycle,
 * state saving and car-picker result handling with a LeaseCalculator in place of the loan one. The
 * parent's onCreateView calls the addCalculatorsViews defined here, so mLeaseCalculator exists
 * before onViewCreated loads a saved record into it. Saving, instance state and restoring all go
 * through the retrieveInputs and fillInputs defined here, so the residual, money factor,
 * acquisition and disposition fields survive a save or a rotation.
 */
package org.fenlador.carguide.activities.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Random;

import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.MILandingActivity;
import org.fenlador.carguide.activities.MakesModelsChromeTrimsActivity;
import org.fenlador.carguide.interfaces.Calculator;
import org.fenlador.carguide.objects.LeaseCalculator;
import org.fenlador.carguide.objects.SavedCalculation;

public class LeaseCalculatorFragment extends LoanCalculatorFragment {

    /**
     * A fixed seed gives the same sequence on every run, so the request code below is the same on
     * each launch; nextInt(999) + 601 keeps it between 601 and 1599.
     */
    private static final Random RANDOM = new Random(12344321);
    private static final int REQUEST_CODE_LEASE_SELECT_CAR = RANDOM.nextInt(999) + 601;

    private LeaseCalculator mLeaseCalculator;

    /**
     * Opens the make, model and trim picker tagged as started from the lease calculator; the
     * inherited onActivityResult handles the reply without checking the request code.
     */
    private View.OnClickListener mSelectCarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), MakesModelsChromeTrimsActivity.class);
            intent.putExtra(MILandingActivity.KEY_STARTED_FROM, MILandingActivity.StartedFrom.LEASE_CALCULATOR);
            startActivityForResult(intent, REQUEST_CODE_LEASE_SELECT_CAR);
        }
    };

    /**
     * Runs from the parent's onCreateView in place of the loan version, so only mLeaseCalculator
     * is created and the parent's loan calculator field stays null, which is why getCalculator is
     * overridden. Rows appear top to bottom in call order, so reordering these calls reorders the
     * form.
     */
    @Override
    protected void addCalculatorsViews(View view) {
        LinearLayout linearContent = (LinearLayout) view.findViewById(R.id.linear_content);

        mLeaseCalculator = new LeaseCalculator(this);

        new SelectACarToPriceRow(linearContent, mLeaseCalculator.getPriceInput(), mSelectCarClickListener).invoke();
        new TwoColumnRow(linearContent, mLeaseCalculator.getTermInput(), mLeaseCalculator.getResidualInput()).invoke();
        new TwoColumnRow(linearContent, mLeaseCalculator.getInterestInput(), mLeaseCalculator.getMoneyFactorInput(), true).invoke();
        new TwoColumnRow(linearContent, mLeaseCalculator.getMoneyDownInput(), mLeaseCalculator.getTradeInInput()).invoke();
        new TwoColumnRow(linearContent, mLeaseCalculator.getSalesTaxInput(), mLeaseCalculator.getAdditionalFeeInput()).invoke();
        new TwoColumnRow(linearContent, mLeaseCalculator.getAcquisitionInput(), mLeaseCalculator.getDispositionInput()).invoke();
        new SingleColumnRow(linearContent, mLeaseCalculator.setNotesTextIndicator(mEditIndicator)).invoke();
    }

    @Override
    public Calculator getCalculator() {
        return mLeaseCalculator;
    }

    /**
     * The parent restores the shared fields through getCalculator, which here returns the lease
     * calculator; the four lease-only fields follow, and a stored 0 shows as an empty field.
     */
    @Override
    protected void fillInputs(SavedCalculation savedCalculation) {
        super.fillInputs(savedCalculation);

        LeaseCalculator calculator = (LeaseCalculator) getCalculator();
        calculator.getMoneyFactorInput().setValue(formatValueBeforeInput(savedCalculation.getMoneyFactorInput()));
        calculator.getResidualInput().setValue(formatValueBeforeInput(savedCalculation.getResidualInput()));
        calculator.getDispositionInput().setValue(formatValueBeforeInput(savedCalculation.getDispositionInput()));
        calculator.getAcquisitionInput().setValue(formatValueBeforeInput(savedCalculation.getAcquisitionInput()));
    }

    /**
     * Copies the id and name of the calculation being edited onto the fresh snapshot so the result
     * keeps that identity; with no loaded calculation they stay as the builder leaves them.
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
     * The inherited onSaveInstanceState also calls this, so the rotation bundle holds the lease
     * fields and the computed monthly and total payments.
     */
    @Override
    protected SavedCalculation retrieveInputs() {
        // The lease type marks a lease record, matching getCallerID; the loan screen uses the loan
        // type.
        return new SavedCalculation.Builder()
                .setType(SavedCalculation.TYPE_CALCULATION_LEASE)
                .setPriceInput(mLeaseCalculator.getPriceInput().inputValue())
                .setTermInput(mLeaseCalculator.getTermInput().inputValue())
                .setInterestInput(mLeaseCalculator.getInterestInput().inputValue())
                .setMoneyDownInput(mLeaseCalculator.getMoneyDownInput().inputValue())
                .setTradeInInput(mLeaseCalculator.getTradeInInput().inputValue())
                .setSalesTaxInput(mLeaseCalculator.getSalesTaxInput().inputValue())
                .setAdditionalFeeInput(mLeaseCalculator.getAdditionalFeeInput().inputValue())
                .setNotesInput(mLeaseCalculator.getNotesInput().inputStringValue())
                .setMonthPaymentInput(mLeaseCalculator.getMonthlyPaid())
                .setTotalPaymentInput(mLeaseCalculator.getTotalPaid())
                .setResidualInput(mLeaseCalculator.getResidualInput().inputValue())
                .setMoneyFactorInput(mLeaseCalculator.getMoneyFactorInput().inputValue())
                .setDispositionInput(mLeaseCalculator.getDispositionInput().inputValue())
                .setAcquisitionInput(mLeaseCalculator.getAcquisitionInput().inputValue())
                .setSelectedCar(getSelectedCar())
                .build();
    }

    /**
     * The inherited onViewCreated passes this to CalculateActivity, marking the values as coming
     * from the lease screen.
     */
    @Override
    protected int getCallerID() {
        return SavedCalculation.TYPE_CALCULATION_LEASE;
    }

}
