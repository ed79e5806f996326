/*
 * Loan payment calculator. The constructor creates its eight inputs from their input types against
 * the given fragment, and getters expose them. The payment math reads inputs only through the
 * getters, so a subclass that overrides a getter changes which input is used. isValid gates both
 * results, which are 0 when price, term or interest is missing or invalid.
 */
package org.fenlador.carguide.objects;

import org.fenlador.carguide.activities.fragments.LoanCalculatorFragment;
import org.fenlador.carguide.interfaces.Calculator;
import org.fenlador.carguide.views.CalculatorInput;
import org.fenlador.carguide.views.CalculatorInputTypes;
import org.fenlador.carguide.views.CarsFontTextView;

public class LoanCalculator implements Calculator {

    private final CalculatorInput mPriceInput;
    private final CalculatorInput mTermInput;
    private final CalculatorInput mInterestInput;
    private final CalculatorInput mMoneyDownInput;
    private final CalculatorInput mTradeInInput;
    private final CalculatorInput mSalesTaxInput;
    private final CalculatorInput mAdditionalFeeInput;
    private final CalculatorInput mNotesInput;

    public LoanCalculator(LoanCalculatorFragment fragment) {
        mPriceInput = CalculatorInputTypes.PRICE.createInput(fragment);
        mTermInput = CalculatorInputTypes.LOAN_TERM.createInput(fragment);
        mInterestInput = CalculatorInputTypes.INTEREST_RATE.createInput(fragment);
        mMoneyDownInput = CalculatorInputTypes.MONEY_DOWN.createInput(fragment);
        mTradeInInput = CalculatorInputTypes.TRADE_IN_VALUE.createInput(fragment);
        mSalesTaxInput = CalculatorInputTypes.SALES_TAX.createInput(fragment);
        mAdditionalFeeInput = CalculatorInputTypes.ADD_L_FEES.createInput(fragment);
        mNotesInput = CalculatorInputTypes.NOTES.createInput(fragment);
    }

    @Override
    public CalculatorInput getPriceInput() {
        return mPriceInput;
    }

    public CalculatorInput getTermInput() {
        return mTermInput;
    }

    public CalculatorInput getInterestInput() {
        return mInterestInput;
    }

    public CalculatorInput getMoneyDownInput() {
        return mMoneyDownInput;
    }

    public CalculatorInput getTradeInInput() {
        return mTradeInInput;
    }

    public CalculatorInput getSalesTaxInput() {
        return mSalesTaxInput;
    }

    public CalculatorInput getAdditionalFeeInput() {
        return mAdditionalFeeInput;
    }

    public CalculatorInput getNotesInput() {
        return mNotesInput;
    }

    public CalculatorInput setNotesTextIndicator(CarsFontTextView indicator) {
        mNotesInput.setEditTextIndicator(indicator);
        return mNotesInput;
    }

    @Override
    public double getMonthlyPaid() {
        if (!isValid()) return 0;

        double finalPrice = getFinalPrice();
        double term = getTermInput().inputValue();
        double monthlyRate = getMonthlyInterestRate();

        // A zero rate would make the annuity formula compute 0 divided by 0, so the financed
        // amount is split evenly over the term instead.
        if (monthlyRate == 0) {
            return finalPrice / term;
        }

        // Annuity payment r*P/(1-(1+r)^-n). For example, P 20000 at 6% yearly (r 0.005) over n 60
        // months gives about 386.66.
        return monthlyRate * finalPrice / (1 - Math.pow(1 + monthlyRate, -1 * term));
    }

    @Override
    public double getTotalPaid() {
        if (!isValid()) return 0;
        // Money down and trade-in are added back because getFinalPrice subtracted them from the
        // financed amount; tax and fees are already inside the payments.
        return getMonthlyPaid() * getTermInput().inputValue()
                + getMoneyDownInput().inputValue()
                + getTradeInInput().inputValue();
    }

    public boolean isValid() {
        if (getPriceInput() == null
                || getTermInput() == null
                || getInterestInput() == null) {

            return false;
        }

        return getPriceInput().isValid()
                && getInterestInput().isValid()
                && getTermInput().isValid();
    }

    /**
     * Financed amount: price plus sales tax on the price as a percentage, plus fees, minus
     * trade-in and money down. For example, 20000 at 5% with 300 fees, 2000 trade-in and 1000 down
     * gives 18300.
     */
    private double getFinalPrice() {
        final double priceInputValue = getPriceInput().inputValue();

        return priceInputValue
                + getSalesTaxInput().inputValue() / 100 * priceInputValue
                + getAdditionalFeeInput().inputValue()
                - getTradeInInput().inputValue()
                - getMoneyDownInput().inputValue();
    }

    private double getMonthlyInterestRate() {
        // Turns a yearly percentage into a monthly fraction, so 6 becomes 0.005.
        return getInterestInput().inputValue() / 100f / 12;
    }
}
